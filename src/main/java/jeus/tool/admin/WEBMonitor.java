/*
 * Monitors a web container engine through the inherited controller, cast to WebContainerControl.
 * Each refresh method calls lookup and then fetches one or more snapshots: container log, thread
 * state, config and static info. On success it sets status to RUNNING; on any exception it sets
 * "Not Running" and clears what it was fetching. refresh fetches all four snapshots together and,
 * while the engine is still running, confirms this with checkRunning, dropping everything if that
 * check fails. Constructors refresh only when the node is booted, so the getters return null until
 * a refresh succeeds. setContainerConfig and execCommand report their outcome as strings instead
 * of throwing.
 */
package jeus.tool.admin;

import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.common.WebContainerAdminConstants;
import jeus.servlet.common.WebContainerControl;
import jeus.servlet.common.WebContainerInfo;
import jeus.servlet.common.WebStaticInfo;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.tool.admin.config.EngineCommandConfig;
import jeus.tool.common.StatusMonitorValue;
import jeus.util.JeusException;

public class WEBMonitor extends EngineMonitor implements WebContainerAdminConstants{

    public static final String CMD_THREAD_POOL = "Thread Pool";
    public static final String CMD_RELOAD = "Reload";
    public static final String CMD_RESTART = "Restart";
    public static final String CMD_RESUME = "Resume";
    public static final String CMD_SUSPEND = "Suspend";
    public static final String CMD_TERMINATE = "Terminate";
    public static final String RUNNING = "Running";
    public static final String SUSPENDED = "Suspended";
    public static final String TERMINATED = "Terminated";

    /**
     * The four cached snapshots below are null until a refresh succeeds, and are reset to null
     * when one fails.
     */
    private WebContainerInfo containerInfo = null;
    private Hashtable threadStateInfo = null;
    private WebContainerDescriptor configInfo = null;
    private WebStaticInfo staticInfo = null;

    public WEBMonitor(String nodeName, String engineName, boolean isNodeBooted){
	super(nodeName, engineName);
	if(isNodeBooted)
	    refresh();
    }

    public WEBMonitor(String nodeName, String engineContainerName, String engineName, boolean isNodeBooted){
	super(nodeName, engineContainerName, engineName);
	if(isNodeBooted)
	    refresh();
    }

    public WEBMonitor(String nodeName, String engineName, 
		      EngineCommandConfig engineCommand, boolean isNodeBooted){
	super(nodeName, engineName, engineCommand);
	if(isNodeBooted)
	    refresh();
    }

    public WEBMonitor(String nodeName, String engineContainerName, 
		      String engineName, EngineCommandConfig engineCommand, boolean isNodeBooted){
	super(nodeName, engineContainerName, engineName, engineCommand);
	if(isNodeBooted)
	    refresh();
    }

    public void refreshContainerInfo(){
	try{
	    lookup();

	    // With no controller, this method returns without changing status or the cached data, so
	    // values from an earlier refresh remain.
	    if(controller == null) return;

	    // request all six container log sections
	    int flags = 0x0;
	    flags |= 1;
	    flags |= 2;
	    flags |= 4;
	    flags |= 8;
	    flags |= 0x10;
	    flags |= 0x20;

	    // The combined flag value is 1+2+4+8+16+32 = 63.
	    containerInfo = ((WebContainerControl)controller).getContainerLog(flags);
	    status = RUNNING;
	}catch(Exception ex){
	    status = "Not Running";
	    containerInfo = null;
	}
    }

    /**
     * Passes 4 and an empty Vector exactly as shown; a failure clears only threadStateInfo.
     */
    public void refreshThreadStateInfo(){
	try{
	    lookup();

	    if(controller == null) return;

	    threadStateInfo = ((WebContainerControl)controller).
		getThreadState(4, new Vector());
	    status = RUNNING;
	}catch(Exception ex){
	    status = "Not Running";
	    threadStateInfo = null;
	}
    }

    /**
     * Also called after setContainerConfig so the cached descriptor reflects the change.
     */
    public void refreshConfigInfo(){
	try{
	    lookup();

	    if(controller == null) return;

	    configInfo = ((WebContainerControl)controller).
		getConfigInfo(1024, new Hashtable());
	    status = RUNNING;
	}catch(Exception ex){
	    status = "Not Running";
	    configInfo = null;
	}
    }

    public void refreshStaticInfo(){
	try{
	    lookup();

	    if(controller == null) return;

	    staticInfo = ((WebContainerControl)controller).getStaticInfo();
	    status = RUNNING;
	}catch(Exception ex){
	    status = "Not Running";
	    staticInfo = null;
	}
    }

    /**
     * Unlike the single-snapshot refresh methods, a missing controller here marks the engine not
     * running and clears all four snapshots.
     */
    public void refresh(){
	try{
	    lookup();

	    if(controller == null) {
		status = "Not Running";
		containerInfo = null;
		threadStateInfo = null;
		configInfo = null;
		staticInfo = null;
		return;
	    }

	    // request all six container log sections
	    int flags = 0x0;
	    flags |= 1;
	    flags |= 2;
	    flags |= 4;
	    flags |= 8;
	    flags |= 0x10;
	    flags |= 0x20;

	    containerInfo = ((WebContainerControl)controller).getContainerLog(flags);
	    staticInfo = ((WebContainerControl)controller).getStaticInfo();
	    configInfo = ((WebContainerControl)controller).getConfigInfo(1024, new Hashtable());
	    threadStateInfo = ((WebContainerControl)controller).getThreadState(4, new Vector());
	    status = RUNNING;
	}catch(Exception ex){
	    // Also drops the controller on failure, which the single-snapshot refresh methods do not
	    // do.
	    controller = null;
	    status = "Not Running";
	    containerInfo = null;
	    threadStateInfo = null;
	    configInfo = null;
	    staticInfo = null;
	}
	// status equals RUNNING only when the try block completed; checkRunning may then switch it to
	// "Not Running", and in that case everything is dropped.
	if(status.equals(RUNNING)){
	    checkRunning();
	    if(status.equals("Not Running")){
		controller = null;
		containerInfo = null;
		threadStateInfo = null;
		configInfo = null;
		staticInfo = null;
	    }
	}
    }

    /**
     * A status of "Not Running" (compared case-insensitively) maps to value 0, and a missing
     * controller or a failed getStatus call maps to value 5; in every other case the controller's
     * own value is returned.
     */
    public StatusMonitorValue getMonitorStatus(){
	if(status != null && status.equalsIgnoreCase("Not Running"))
	    return new StatusMonitorValue(0);
	if(controller == null)
	    return new StatusMonitorValue(5);

	try{
	    return controller.getStatus();
	}catch(JeusException je){
	    return new StatusMonitorValue(5);
	}catch(Exception e){
	    return new StatusMonitorValue(5);
	}
    }

    /**
     * Applies the params with mode 0 and then rereads the config; because refreshConfigInfo
     * swallows its own errors, SUCCESS can be returned even when that reread fails.
     */
    public String setContainerConfig(Hashtable params){
	try{
	    lookup();

	    if(controller == null)
		return new StringBuffer().append("Connection to ").append(engineName).
		    append(" is closed, command can't be performed").toString();

	    ((WebContainerControl)controller).setContainerConfig(0, params);
	    refreshConfigInfo();

	}catch(Exception ex){
	    return new StringBuffer().append("Fail to modify container configuration. : ").
		append(ex.toString()).toString();
	}
	return "SUCCESS";
    }

    /**
     * Maps Suspend to 0, Resume to 1, Reload to 2 and Restart to 4; any other string, including
     * Terminate and Thread Pool, maps to 3. A null cmd throws NullPointerException here, before
     * the try block.
     */
    public String execCommand(String cmd, String[] args){
	int cmdType;
	if(cmd.equals(CMD_SUSPEND)) cmdType = 0;
	else if(cmd.equals(CMD_RESTART)) cmdType = 4;
	else if(cmd.equals(CMD_RESUME)) cmdType = 1;
	else if(cmd.equals(CMD_RELOAD)) cmdType = 2;
	else cmdType = 3;

	try{
	    lookup();

	    if(controller == null)
		return new StringBuffer().append("Connection to ").append(engineName).
		    append(" is closed, command can't be performed").toString();

	    boolean result  = ((WebContainerControl)controller).execCommand(cmdType, args);
	    if(!result){
		return "FAIL";
	    }
	}catch(Exception e){
	    // The exception text is appended straight after FAIL, with no separator.
	    return new StringBuffer().append("FAIL").append(e.toString()).toString();
	}
	return "SUCCESS";
    }

    public WebContainerInfo getContainerLog(){
	return containerInfo;
    }

    public WebContainerDescriptor getConfigInfo(){
	return configInfo;
    }

    public WebStaticInfo getStaticInfo(){
	return staticInfo;
    }

    public Hashtable getThreadStateInfo(){
	return threadStateInfo;
    }
}
