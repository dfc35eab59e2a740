/*
 * Monitor manager for one server group, keyed by the node name and by the group name read from
 * arg[0], which must exist.
 */
package jeus.tool.monitorapi;

import jeus.server.NodeControllerStub;
import jeus.tool.monitorapi.exceptions.MonitorException;
import jeus.tool.monitorapi.monitorinfo.MonitorInfo;

public class GroupMonitorManager implements MonitorManager {
	private String HOST_NAME = "";
	private String GROUP_NAME = "";
	private NodeControllerStub controller = new NodeControllerStub();
	
	public GroupMonitorManager(String nodeName, String[] arg){
		HOST_NAME = nodeName;
		GROUP_NAME = arg[0];	
	}
	
	public MonitorInfo getMonitorInfo() throws MonitorException {
		return null;
	}

}
