/*
 * Monitors a web server engine through the inherited controller, cast to WebServerProxy, and
 * caches its node descriptor and its array of server descriptors. refresh and refreshWSInfo both
 * call lookup, fetch both descriptors and set status to "Running", or on an exception set "Not
 * Running" and clear the descriptors. refresh also drops the controller on failure and then runs
 * checkRunning. Constructors refresh only when the node is booted.
 */
package jeus.tool.admin;

import jeus.tool.admin.config.EngineCommandConfig;
import jeus.tool.common.StatusMonitorValue;
import jeus.webserver.NodeDescriptor;
import jeus.webserver.SvrDescriptor;
import jeus.webserver.WebServerProxy;

public class WSMonitor extends EngineMonitor{

    public static final String CMD_RELOAD = "Reload";

    private WebServerProxy ws = null;
    private NodeDescriptor node = null;
    private SvrDescriptor[] svrs = null;

    public WSMonitor(String nodeName, String engineName, boolean isNodeBooted){
	super(nodeName, engineName);
	if(isNodeBooted)
	    refresh();
    }

    public WSMonitor(String nodeName, String engineContainerName, String engineName, boolean isNodeBooted){
	super(nodeName, engineContainerName, engineName);
	if(isNodeBooted)
	    refresh();
    }

    public WSMonitor(String nodeName, String engineName, 
		      EngineCommandConfig engineCommand, boolean isNodeBooted){
	super(nodeName, engineName, engineCommand);
	if(isNodeBooted)
	    refresh();
    }

    public WSMonitor(String nodeName, String engineContainerName, 
		      String engineName, EngineCommandConfig engineCommand, boolean isNodeBooted){
	super(nodeName, engineContainerName, engineName, engineCommand);
	if(isNodeBooted)
	    refresh();
    }

    public void refreshWSInfo(){
	try{
	    lookup();
	    // With no controller, the method returns and leaves status and the cached descriptors
	    // unchanged.
	    if(controller == null) return;

	    node = ((WebServerProxy)controller).getNodeDescriptor();
	    svrs = ((WebServerProxy)controller).getAllSvr();

	    status = "Running";

	}catch(Exception ex){
	    status = "Not Running";
	    node = null;
	    svrs = null;
	}
    }

    public void refresh(){
	try{
	    lookup();
	    // Returning here also skips checkRunning, because it sits after the try block.
	    if(controller == null) return;

	    node = ((WebServerProxy)controller).getNodeDescriptor();
	    svrs = ((WebServerProxy)controller).getAllSvr();

	    status = "Running";
	}catch(Exception ex){
	    status = "Not Running";
	    controller = null;
	    node = null;
	    svrs = null;
	}
	checkRunning();
    }

    /**
     * Status "Not Running" gives value 0, and a missing controller or a failing getStatus call
     * gives value 5.
     */
    public StatusMonitorValue getMonitorStatus(){
	if(status != null && status.equalsIgnoreCase("Not Running"))
	    return new StatusMonitorValue(0);
	if(controller == null)
	    return new StatusMonitorValue(5);

	try{
	    return controller.getStatus();
	}catch(Exception e){
	    return new StatusMonitorValue(5);
	}
    }

    public NodeDescriptor getNodeInfo(){
	return node;
    }

    public SvrDescriptor[] getSvrsInfo(){
	return svrs;
    }
}
