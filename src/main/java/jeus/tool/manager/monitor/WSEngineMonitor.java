/*
 * Looks up a WebtoB engine's controller through JNDI at construction, keeps its node descriptor
 * and server list, and renders them as an XML tree for the admin monitor. Construction runs lookup
 * first. Only when a controller is found are the descriptors fetched and status set true, and any
 * failure leaves status false with the kept objects cleared. isWorking reports that status, and
 * both getMonitorObject forms build the XML from the node and svrs fields set at construction.
 */
package jeus.tool.manager.monitor;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import jeus.jndi.jns.common.NamingServerException;
import jeus.jndi.jns.local.JNSLocal;
import jeus.server.EngineController;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.webserver.NodeDescriptor;
import jeus.webserver.SvrDescriptor;
import jeus.webserver.WebServerProxy;

/** 
 *  Monitor for the WebtoB engine.
 */
public class WSEngineMonitor implements AdminMonitor {

    // WebtoB engine type
    int type = 5;
    String name;
    /**
     * Set by lookup; it stays null when no engine was found, which both constructors treat as not
     * running.
     */
    EngineController controller = null;
    private WebServerProxy ws = null;
    private NodeDescriptor node = null;
    private SvrDescriptor[] svrs = null;
    /**
     * True only after the controller, node descriptor and server list were all obtained without
     * error.
     */
    boolean status = false;
    Vector childMonitors = new Vector();
    InitialContext ctx = null;

    String machineName;
    String GROUP_NAME;

    /**
     * Same steps as the single-name constructor, but machineName is set first so lookup uses it as
     * the naming provider URL instead of the connected system host.
     */
    public WSEngineMonitor(String machineName, String name) {
	this.machineName = machineName;
	this.name = name;
	try {  
	    lookup();
	    if(controller == null) {
		status = false;
		return;
	    }
	    // The controller must be a WebServerProxy; a ClassCastException here lands in the catch
	    // below and marks the monitor off.
	    node = ((WebServerProxy)controller).getNodeDescriptor();
	    svrs = ((WebServerProxy)controller).getAllSvr();
	    status = true;
	    makeMonitorTree();
	} catch(Exception ex) {
	    ex.printStackTrace();
	    status = false;
	    controller = null;
	    node = null;
	    svrs = null;
	}
    }

    /**
     * Leaves machineName null, so lookup falls back to the connected system host ID for the
     * provider URL.
     */
    public WSEngineMonitor(String name) {
	this.name = name;
	try {  
	    lookup();
	    if(controller == null) {
		status = false;
		return;
	    }
	    node = ((WebServerProxy)controller).getNodeDescriptor();
	    svrs = ((WebServerProxy)controller).getAllSvr();
	    status = true;
	    makeMonitorTree();
	} catch(Exception ex) {
	    ex.printStackTrace();
	    status = false;
	    controller = null;
	    node = null;
	    svrs = null;
	}
    }

    public void makeMonitorTree() {
    }

    /**
     * Does nothing once controller is set. It builds naming properties, looks up name and casts
     * the result to EngineController. A missing name is printed and leaves controller null, and a
     * NamingServerException clears it. Any other failure closes the current context, stops
     * JNSLocal and retries once with a default InitialContext, swallowing every error of that
     * retry.
     */
    public void lookup() throws Exception {
	if(controller == null) {
	    try {
		Properties props = new Properties();
		try {
		    // The JEUS factory is used unless the system property already names the JNS factory.
		    // If the property is unset, the JEUS factory is used and the provider URL is still set.
		    if(!"jeus.jndi.JNSContextFactory".equals(System.getProperty("java.naming.factory.initial"))) { props.put("java.naming.factory.initial", "jeus.jndi.JEUSContextFactory"); }
		    
		    if(machineName != null) {
			props.put("java.naming.provider.url", machineName);
		    } else {
			props.put("java.naming.provider.url", WIOParameters.CONNECTED_SYSTEM_HOST_ID());
		    }

		} catch(Throwable t) { 
		    props.put("java.naming.factory.initial", "jeus.jndi.JEUSContextFactory");
		}
		ctx = new InitialContext(props);

		controller = (EngineController)ctx.lookup(name);
	    } catch(NameNotFoundException e) {
		System.out.println("Cannot find engine [" + name + "]"); 
		e.printStackTrace();
	    } catch(Exception e) {
		if(e instanceof NamingServerException) {
		    controller = null;
		} else {
		    // retry with a fresh default context
		    try {
			if(ctx != null) {
			    try {
				ctx.close();
				JNSLocal.stop();
				ctx = null;
			    } catch(Exception eee) { }
			}
			ctx = new InitialContext();

			if(ctx == null) {
			    controller = null;
			    return;
			}	
			controller = (EngineController)ctx.lookup(name);
		    } catch(NameNotFoundException ee) {
		    } catch(Exception ee) {
		    } catch(Throwable t) {
		    }
		}
	    }
	}
    }												
    
    public boolean isWorking() {
	return status;
    }

    public int getType() {
	return type;
    }

    public String getName() {
	return name;
    }

    public Enumeration elements() {
	return childMonitors.elements();
    }

    public HowToGet getHowToGet() {
        // Uses this monitor's type for both type arguments and supplies no name path; the engine
        // is addressed by its name alone.
        return new HowToGet(type, name, type, null);
    }

    public XMLTree generateXMLTree(NodeDescriptor nodeInfo, SvrDescriptor[] svrs) {
	XMLTree wsEngineTree = new XMLTree("ws-engine-monitor");

	XMLTree statusTree = new XMLTree("status");
	wsEngineTree.addElement(statusTree);

	// Tests the node field and isWorking, not the nodeInfo argument; either a null node or a
	// failed construction yields a tree holding only status OFF.
	if(node == null || isWorking() == false) {
	    statusTree.setValue("OFF");
	    return wsEngineTree;
	}

	statusTree.setValue("ON");

	XMLTree	nodeTree = new XMLTree("webtob-node");
	XMLUtil.constructSubtree(nodeTree, "hth-count", String.valueOf(nodeInfo.getHthCount()));
	XMLUtil.constructSubtree(nodeTree, "node-port", String.valueOf(nodeInfo.getNodePort()));
	XMLUtil.constructSubtree(nodeTree, "port", String.valueOf(nodeInfo.getPort()));
	XMLUtil.constructSubtree(nodeTree, "jsv-port", String.valueOf(nodeInfo.getJsvPort()));
	XMLUtil.constructSubtree(nodeTree, "ssl-flag", String.valueOf(nodeInfo.getSslFlag()));
	
	wsEngineTree.addElement(nodeTree);

	// With no server list the tree ends after webtob-node. Otherwise one svr-info element follows
	// per server, so two servers give status, webtob-node and two svr-info children in that order.
	if(svrs == null)   return wsEngineTree;
	for(int i = 0; i < svrs.length; i++) {
	    SvrDescriptor svrdesc = svrs[i];
	    XMLTree svrTree = new XMLTree("svr-info");
	    XMLUtil.constructSubtree(svrTree, "svr-name", String.valueOf(svrdesc.getSvrName()));
	    XMLUtil.constructSubtree(svrTree, "status", String.valueOf(svrdesc.getStatus()));
	    XMLUtil.constructSubtree(svrTree, "count", String.valueOf(svrdesc.getCount()));
	    XMLUtil.constructSubtree(svrTree, "min-proc", String.valueOf(svrdesc.getMinProc()));
	    XMLUtil.constructSubtree(svrTree, "max-proc", String.valueOf(svrdesc.getMaxProc()));
	    XMLUtil.constructSubtree(svrTree, "average", String.valueOf(svrdesc.getAvg()));
	    wsEngineTree.addElement(svrTree);
	}

	return wsEngineTree;
    }
    
    public Object getMonitorObject() {
	return generateXMLTree(node, svrs);
    }

    public Object getMonitorObject(HowToGet thisway) {
        // Only a request whose own type is the WebtoB engine type gets data; any other type
        // returns null.
        int mytype = thisway.getMyType();

        if(mytype == WIOParameters.CONTEXT_TYPE_WS_ENGINE) {
            return generateXMLTree(node, svrs);
        }
        else {
            return null;
        }
    }

    
    public String getMachineName() {
	return machineName;
    }
    public void setMachineName(String val) {
	machineName = val;
    }
    public void setGroupName(String val) {
	GROUP_NAME = val;
    }
    public String getGroupName() {
	return GROUP_NAME;
    }
}
