/*
 * Base for monitors of a single engine on a node. It holds the node, engine and container names, a
 * status string and a cached EngineController. lookup resolves engineName through JNDI and caches
 * the controller, and checkRunning asks the node controller whether the engine is listed in its
 * container. Subclasses implement refresh to pull engine-specific data through the controller and
 * to set status.
 */
package jeus.tool.admin;

import java.util.Properties;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import jeus.jndi.jns.common.NamingServerException;
import jeus.jndi.jns.local.JNSLocal;
import jeus.server.EngineController;
import jeus.server.NodeControllerStub;
import jeus.tool.admin.config.EngineCommandConfig;

/*
 * This class is used to monitor the server engines - EJB ServerEngine or Servlet Engine.
 */

public abstract class EngineMonitor{
	
	public static final String TYPE_EJB = "ejb";
	public static final String TYPE_SERVLET = "servlet";
	public static final String TYPE_JMS = "jms";
	public static final String TYPE_WS = "ws";
	
	public static final String STATUS_RUNNING = "Running";
	public static final String STATUS_NOT_RUNNING = "Not Running";
	public static final String STATUS_ABNORMAL = "Abnormal";

	protected String nodeName = null;
	protected String engineName = null;
	protected String engineContainerName = null;
	protected EngineCommandConfig engineCommand = null;
	protected String status = STATUS_NOT_RUNNING;
	
	/**
	 * Cached stub from lookup; when it is null, the next lookup resolves it again.
	 */
	protected EngineController controller = null;
	
	/**
	 * Subclasses fill their cached data and set status here; EJBMonitor's constructors call it
	 * when the node is booted.
	 */
	public abstract void refresh();
	
	public EngineMonitor(String node, String engineName){
		this.nodeName = node;
		this.engineName = engineName;
	}
	
	public EngineMonitor(String node, String engineContainerName, String engineName){
		this.nodeName = node;
		this.engineContainerName = engineContainerName;
		this.engineName = engineName;
	}
	
	public EngineMonitor(String node, String engineContainerName, String engineName, EngineCommandConfig engineCommand){
		this.nodeName = node;
		this.engineContainerName = engineContainerName;
		this.engineName = engineName;
		this.engineCommand = engineCommand;
	}
	
	public EngineMonitor(String node, String engineName, EngineCommandConfig engineCommand){
		this.nodeName = node;
		this.engineName = engineName;
		this.engineCommand = engineCommand;
	}
	
	public EngineCommandConfig getEngineCommandConfig(){
		return engineCommand;
	}
	
	/**
	 * Returns the part before the first engine-type marker found, checked in the order ejb,
	 * servlet, jms, ws, jps, and only at positions after the first character. For example,
	 * node1_ejb_engine gives node1, and a name with no such marker gives an empty prefix.
	 */
	protected String getNodeName(){
		int index = 0;
		if (engineName.indexOf("_ejb_") > 0)
			index = engineName.indexOf("_ejb_");
		else if (engineName.indexOf("_servlet_") > 0)
			index = engineName.indexOf("_servlet_");
		else if (engineName.indexOf("_jms_") > 0)
			index = engineName.indexOf("_jms_");
		else if (engineName.indexOf("_ws_") > 0)
			index = engineName.indexOf("_ws_");
		else if (engineName.indexOf("_jps_") > 0)
			index = engineName.indexOf("_jps_");

		if(index == -1) 
			return null;
		return engineName.substring(0,index);
	}
	
	public String getNode() {
		return nodeName;
	}
	
	/**
	 * Opens a node controller connection and always disconnects it. Status is set from whether
	 * engineName appears among the engines the node lists for engineContainerName, and any failure
	 * gives Not Running.
	 */
	public void checkRunning() {
		try {
			NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
			Vector engineList;
			try {
				engineList = nodeController.getEngineList(engineContainerName);
			} finally {
				nodeController.disconnect();
			}
			if(engineList.contains(engineName))
				status = STATUS_RUNNING;
			else
				status = STATUS_NOT_RUNNING;
		} catch(Exception ex) {
			status = STATUS_NOT_RUNNING;
		}
	}
	
	InitialContext ctx = null;
	
	/**
	 * Works like the container monitor's lookup but resolves engineName. Its retry catches
	 * Throwable, so Errors are swallowed as well, and controller stays null when every attempt
	 * fails.
	 */
	public void lookup() throws Exception{
		if(controller == null) {
			try {
				Properties props = new Properties();
				try {
					// An unset factory property selects JEUSContextFactory, and the provider URL is
					// still set.
					if (!"jeus.jndi.JNSContextFactory".equals(System.getProperty("java.naming.factory.initial")))
						props.put("java.naming.factory.initial", "jeus.jndi.JEUSContextFactory");
					props.put("java.naming.provider.url", nodeName);
				} catch(Throwable p){
					props.put("java.naming.factory.initial", "jeus.jndi.JEUSContextFactory");
				}
				
				if (ctx != null) {
					try {
						ctx.close();
					} catch (Exception ce) {}
				}
				ctx = new InitialContext(props);
				Object obj = ctx.lookup(engineName);
				controller = (EngineController)obj;
			} catch (NameNotFoundException ne) {
				controller = null;
				return;
			} catch (Exception e) {
				if (e instanceof NamingServerException) {
					controller = null;
					return;
				}
				// retry with a fresh default context
				try {
					if (ctx != null) {
						try {
							ctx.close();
							JNSLocal.stop();
							ctx = null;
						} catch (Exception eee) {}
					}
					
					ctx = new InitialContext();
					
					if (ctx == null) {
						controller = null;
						return;
					} else {
						Object obj = ctx.lookup(engineName);
						controller = (EngineController)obj;
					}
				} catch (NameNotFoundException ne) {
				} catch (Exception ee) {
				} catch (Throwable t) {
				}
			}
		}
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getEngineName() {
		return engineName;
	}
	
	public String toString(){
		return engineName;
	}
}
