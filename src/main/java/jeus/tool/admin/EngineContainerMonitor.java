/*
 * Monitors one engine container on a node. lookup resolves and caches the container's controller
 * through JNDI. refresh copies the engine list, pool and connector info, VM memory and application
 * data into the fields that the getters return; refreshCPInfos and refreshCMInfos each update one
 * of these sets. checkRunning sets status from the node controller's container list. The control
 * methods forward pool and connector commands and return SUCCESS or FAIL text. A failed fetch sets
 * controller to null so the next lookup reconnects.
 */
package jeus.tool.admin;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import jeus.connector.CMInfo;
import jeus.jdbc.connectionpool.CPInfo;
import jeus.jndi.jns.common.NamingServerException;
import jeus.jndi.jns.local.JNSLocal;
import jeus.server.NodeControllerStub;
import jeus.server.enginecontainer.EngineContainerController;
import jeus.tool.common.StatusMonitorValue;

/*
 * This class is used to monitor the server engine container.
 */

public class EngineContainerMonitor {
	
	public static final String STATUS_RUNNING = "Running";
	public static final String STATUS_NOT_RUNNING = "Not Running";
	public static final String STATUS_ABNORMAL = "Abnormal";
	
	protected String engineContainerName = null;
	protected String nodeName;
	protected String status = STATUS_NOT_RUNNING;
	protected CPInfo[] cpInfos = null;
	protected CMInfo[] cmInfos = null;

	protected EngineContainerController controller = null;
	private Vector engineList = new Vector();
	/**
	 * Engine monitors supplied through setEngineMonitors; this class only stores and returns the
	 * table.
	 */
	Hashtable engineMonitors = new Hashtable();
	/**
	 * Memory figures in bytes from the last successful refresh; they are zero when the container
	 * could not be reached.
	 */
	long totMemory, freeMemory;
	Vector appList = null;
	Hashtable applicationInfo = null;

	public EngineContainerMonitor(String node, String engineContainerName){
		this.nodeName = node;
		this.engineContainerName = engineContainerName;
	}
	
	public EngineContainerMonitor(String engineContainerName){
		this.engineContainerName = engineContainerName;
	}
	
	public EngineContainerMonitor(String node, String engineContainerName, boolean nodeBooted){
		this.nodeName = node;
		this.engineContainerName = engineContainerName;
		if(nodeBooted)
			refresh();
	}
	
	public EngineContainerMonitor(String engineContainerName, boolean nodeBooted){
		this.engineContainerName = engineContainerName;
		if(nodeBooted)
			refresh();
	}
	
	/**
	 * The JNDI context is kept between lookups so it can be closed before a new one is opened.
	 */
	InitialContext ctx = null;
	
	/**
	 * Does nothing while a controller is cached. Otherwise it resolves engineContainerName, and
	 * leaves controller null without throwing when the name is unknown or the naming server
	 * reports an error.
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
				
				Object obj = ctx.lookup(engineContainerName);
				controller = (EngineContainerController)obj;
			} catch (NameNotFoundException ne) {
				controller = null;
				return;
			} catch (Exception e) {
				// Any other failure leads to one retry with a default InitialContext built only
				// from system properties. The old context is closed and the local naming service
				// stopped first. A failure in the retry is swallowed and controller stays null.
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
						Object obj = ctx.lookup(engineContainerName);
						controller = (EngineContainerController)obj;
					}
				} catch (NameNotFoundException ne) {
				} catch (Exception ee) {
				}
			}
		}
	}
	
	/**
	 * If the controller is missing or any call fails, every cached value is reset except
	 * engineList, which keeps the list from the last successful fetch.
	 */
	public void refresh() {
		try {
			lookup();
			if(controller == null) {
				status = STATUS_NOT_RUNNING;
				controller = null;
				cmInfos = null;
				cpInfos = null;
				appList = null;
				applicationInfo = null;
				totMemory = 0;
				freeMemory = 0;
				return;
			}
			engineList = controller.getEngineList();
			cpInfos = controller.getCPInfo();
			cmInfos = controller.getCMInfo();
			totMemory = controller.getVMInfo().getTotalMemory();
			freeMemory = controller.getVMInfo().getFreeMemory();
			appList = controller.getApplicationList();
			applicationInfo = controller.getApplicationInfo();
			status = STATUS_RUNNING;
		} catch (Exception ex) {
			status = STATUS_NOT_RUNNING;
			appList = null;
			applicationInfo = null;
			controller = null;
			cpInfos = null;
			cmInfos = null;
			totMemory = 0;
			freeMemory = 0;
		}
	}
	
	/**
	 * Opens a new node controller connection on each call and disconnects it in finally, even when
	 * the list query throws. Status depends only on whether engineContainerName appears in the
	 * node's container list; controller is not touched.
	 */
	public void checkRunning() {
		try {
			NodeControllerStub nodeController = new NodeControllerStub();
			nodeController.connectTo(nodeName);
			Vector containerList;
			try {
				containerList = nodeController.getContainerList(nodeName);
			} finally {
				nodeController.disconnect();
			}
			if(containerList.contains(engineContainerName))
				status = STATUS_RUNNING;
			else
				status = STATUS_NOT_RUNNING;
		} catch(Exception ex) {
			status = STATUS_NOT_RUNNING;
		}
	}
	
	public void refreshCMInfos() {
		try {
			lookup();
			if(controller == null) {
				controller = null;
				cmInfos = null;
				status = STATUS_NOT_RUNNING;
				return;
			}
			cmInfos = controller.getCMInfo();
			status = STATUS_RUNNING;
		} catch (Exception ex) {
			controller = null;
			status = STATUS_NOT_RUNNING;
			cmInfos = null;
		}
	}
	
	public void refreshCPInfos() {
		try {
			lookup();
			if(controller == null) {
				controller = null;
				status = STATUS_NOT_RUNNING;
				cpInfos = null;
				return;
			}
			cpInfos = controller.getCPInfo();
			status = STATUS_RUNNING;
		} catch (Exception ex) {
			controller = null;
			status = STATUS_NOT_RUNNING;
			cpInfos = null;
		}
	}
	
	public void setEngineMonitors(Hashtable value){
		engineMonitors = value;
	}
	
	public Hashtable getEngineMonitors(){
		return engineMonitors;
	}
	
	public CPInfo[] getCPInfos() {
		return cpInfos;
	}
	
	public CMInfo[] getCMInfos() {
		return cmInfos;
	}
	
	public Vector getEngineList(){
		return engineList;
	}
	
	public Vector getApplicationList(){
		return appList;
	}
	
	public Hashtable getApplicationInfo(){
		return applicationInfo;
	}
	
	/**
	 * Calls checkRunning first, so each call contacts the node. A container that is not listed
	 * gives code 0, and no controller or a failing status call gives code 5.
	 */
	public StatusMonitorValue getMonitorStatus() {
		checkRunning();
		if (getStatus() != null && getStatus().equalsIgnoreCase(STATUS_NOT_RUNNING))
			return new StatusMonitorValue(0);
		if (controller == null) 
			return new StatusMonitorValue(5);
		try {
			return controller.getStatus();
		} catch (Exception e) {
			return new StatusMonitorValue(5);
		}
	}
	
	/**
	 * Accepts only the exact command Update, and needs controller to have been set by an earlier
	 * lookup or refresh. Any exception is returned as FAIL text.
	 */
	public String updateCP(String command, String cpName, Hashtable updateInfo) {
		if (command == null || !command.equals("Update"))
			return "FAIL : command mismatch";
		try {
			controller.updateCP(cpName, updateInfo);
			return "SUCCESS";
		} catch(Exception e) {
			return "FAIL : "+ e.getMessage();
		}
	}

	/**
	 * Commands are matched case-sensitively. A null command throws inside the try and comes back
	 * as FAIL text.
	 */
	public String controlCM(String command, String cmName){
		if(controller == null){
			return "FAIL : can't get CMInfo. refresh node and try again";
		}else{
			try{
				if(command.equals("Enable"))
					controller.enableCM(cmName);
				else if(command.equals("Disable"))
					controller.disableCM(cmName);
				else if(command.equals("Shrink"))
					controller.shrinkCM(cmName);
				else if(command.equals("Resync"))
					controller.resyncCM(cmName);
				return "SUCCESS";
			}catch(Exception e){
				return "FAIL : "+e.toString();
			}
		}
	}
	
	/**
	 * Same dispatch as controlCM, applied to connection pools.
	 */
	public String controlCP(String command, String cpName){
		if(controller == null){
			return "FAIL : can't get CPInfo. refresh node and try again";
		}else{
			try{
				if(command.equals("Enable"))
					controller.enableCP(cpName);
				else if(command.equals("Disable"))
					controller.disableCP(cpName);
				else if(command.equals("Shrink"))
					controller.shrinkCP(cpName);
				else if(command.equals("Resync"))
					controller.resyncCP(cpName);
				return "SUCCESS";
			}catch(Exception e){
				return "FAIL : "+e.toString();
			}
		}
	}
	
	public String getStatus(){
		return status;
	}

	public String getEngineContainerName(){
		return engineContainerName;
	}
	
	public long getVMFreeMemory(){
		return freeMemory;
	}
	
	public long getVMTotMemory(){
		return totMemory;
	}
	
	/**
	 * Uses integer division: a total of 268435456 and free of 67108864 give 201326592 / 1024 =
	 * 196608. After a failed refresh both are zero, giving 0.
	 */
	public long getVMUseMemoryKB(){
		return (totMemory-freeMemory)/1024;
	}
	
	public String toString(){
		return engineContainerName;
	}
}
