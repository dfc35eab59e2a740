/*
 * Monitor manager for one node; the constructor keeps only the node name and never reads the
 * array, so a null array, as ClusterMonitorInfo passes, is accepted.
 */
package jeus.tool.monitorapi;

import jeus.server.NodeControllerStub;
import jeus.tool.monitorapi.exceptions.MonitorException;
import jeus.tool.monitorapi.monitorinfo.MonitorInfo;

public class NodeMonitorManager implements MonitorManager {
	private String HOST_NAME = "";
	private NodeControllerStub controller = new NodeControllerStub();
	
	public NodeMonitorManager(String nodeName, String[] arg){
		HOST_NAME = nodeName;
	}

	public MonitorInfo getMonitorInfo() throws MonitorException {
		return null;
	}
}
