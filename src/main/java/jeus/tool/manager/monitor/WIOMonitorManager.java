package jeus.tool.manager.monitor;

public class WIOMonitorManager {

    /**
     * Types 1 and 8 both give a NodeMonitor built from the name. Every other code goes to the
     * engine factory, which returns null for codes it has no branch for.
     */
    public Object getMonitor(int type, String name) {
        // system or node
        if(type == 1 || type == 8) {
            return loadSystemMonitor(name);
        }
        else {
            return loadEngineMonitor(type, name);
        }
    }

    /**
     * This matches the single-name form, but nodeName is dropped for the system and node types.
     */
    public Object getMonitor(int type, String nodeName, String name) {
        // system or node
        if(type == 1 || type == 8) {
            return loadSystemMonitor(name);
        }
        else {
            return loadEngineMonitor(type, nodeName, name);
        }
    }
        
    public Object loadSystemMonitor(String name) {
        NodeMonitor nm = new NodeMonitor(name);
        return nm;
    }

    public Object loadEngineMonitor(int type, String name) {
        if(type == 10) {
            // The group monitor gets the same name for both of its arguments.
            return new EngineGroupMonitor(name, name);
        }
        if(type == 2) {
            return new EJBEngineMonitor(name);
        }
        else if(type == 3) {
            return new JMSEngineMonitor(name);
        }
        else if(type == 4) {
            return new WEBEngineMonitor(name);
        }
        else if(type == 5) {
            return new WSEngineMonitor(name);
        }
        else if(type == 1203) {
            return new JPSEngineMonitor(name);
        }
        else if(type == 9) {
            return new EngineContainerMonitor(name);
        }
        else {
            return null;
        }
    }

    /**
     * This is the node-qualified variant. Type 10 still ignores nodeName, and type 1203 gives null
     * here, while the single-name form builds a JPS monitor for it.
     */
    public Object loadEngineMonitor(int type, String nodeName, String name) {
        if(type == 10) {
            return new EngineGroupMonitor(name, name);
        }
        if(type == 2) {
            return new EJBEngineMonitor(nodeName, name);
        }
        else if(type == 3) {
            return new JMSEngineMonitor(nodeName, name);
        }
        else if(type == 4) {
            return new WEBEngineMonitor(nodeName, name);
        }
        else if(type == 5) {
            return new WSEngineMonitor(nodeName, name);
        }
        else if(type == 1203) {
            return null;
        }
        else if(type == 9) {
            return new EngineContainerMonitor(nodeName, name);
        }
        else {
            return null;
        }
    }
}
