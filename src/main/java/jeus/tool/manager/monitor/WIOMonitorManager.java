/*
 * Chooses and creates the monitor object for a tree context type. System and node types both get a
 * NodeMonitor. Each engine type maps to its own engine monitor class, built either from the name
 * alone or from a node name plus the name. An unrecognized type yields null, so callers must check
 * the result.
 */
package jeus.tool.manager.monitor;

import jeus.tool.manager.WIOParameters;

public class WIOMonitorManager {

    /**
     * The type is used only for this test and to pick the engine monitor; system and node types
     * both map to a NodeMonitor built from name.
     */
    public Object getMonitor(int type, String name) {
        // system or node
        if(type == WIOParameters.CONTEXT_TYPE_SYSTEM || type == WIOParameters.CONTEXT_TYPE_NODE) {
            return loadSystemMonitor(name);
        }
        else {
            return loadEngineMonitor(type, name);
        }
    }

    /**
     * Same dispatch as the two-argument form, except nodeName is passed on to engine monitors; for
     * system and node types it is dropped.
     */
    public Object getMonitor(int type, String nodeName, String name) {
        // system or node
        if(type == WIOParameters.CONTEXT_TYPE_SYSTEM || type == WIOParameters.CONTEXT_TYPE_NODE) {
            return loadSystemMonitor(name);
        }
        else {
            return loadEngineMonitor(type, nodeName, name);
        }
    }
        
    public Object loadSystemMonitor(String name) {
        return new NodeMonitor(name);
    }

    public Object loadEngineMonitor(int type, String name) {
        // Engine groups use the given name for both constructor arguments. This test stands apart
        // from the else-if chain below, but it returns first, so it never falls through.
        if(type == WIOParameters.CONTEXT_TYPE_ENGINE_GROUP) {
            return new EngineGroupMonitor(name, name);
        }
        if(type == WIOParameters.CONTEXT_TYPE_EJB_ENGINE) {
            return new EJBEngineMonitor(name);
        }
        else if(type == WIOParameters.CONTEXT_TYPE_JMS_ENGINE) {
            return new JMSEngineMonitor(name);
        }
        else if(type == WIOParameters.CONTEXT_TYPE_WEB_ENGINE) {
            return new WEBEngineMonitor(name);
        }
        else if(type == WIOParameters.CONTEXT_TYPE_WS_ENGINE) {
            return new WSEngineMonitor(name);
        }
        else if(type == WIOParameters.CONTEXT_TYPE_JPS_ENGINE) {
            return new JPSEngineMonitor(name);
        }
        else if(type == WIOParameters.CONTEXT_TYPE_ENGINE_CONTAINER) {
            return new EngineContainerMonitor(name);
        }
        else {
            return null;
        }
    }

    /**
     * Mirrors the single-name variant but passes nodeName to each engine monitor; here the JPS
     * engine type and unknown types both return null.
     */
    public Object loadEngineMonitor(int type, String nodeName, String name) {
        if(type == WIOParameters.CONTEXT_TYPE_ENGINE_GROUP) {
            return new EngineGroupMonitor(name, name);
        }
        if(type == WIOParameters.CONTEXT_TYPE_EJB_ENGINE) {
            return new EJBEngineMonitor(nodeName, name);
        }
        else if(type == WIOParameters.CONTEXT_TYPE_JMS_ENGINE) {
            return new JMSEngineMonitor(nodeName, name);
        }
        else if(type == WIOParameters.CONTEXT_TYPE_WEB_ENGINE) {
            return new WEBEngineMonitor(nodeName, name);
        }
        else if(type == WIOParameters.CONTEXT_TYPE_WS_ENGINE) {
            return new WSEngineMonitor(nodeName, name);
        }
        else if(type == WIOParameters.CONTEXT_TYPE_JPS_ENGINE) {
            return null;
        }
        else if(type == WIOParameters.CONTEXT_TYPE_ENGINE_CONTAINER) {
            return new EngineContainerMonitor(nodeName, name);
        }
        else {
            return null;
        }
    }
}
