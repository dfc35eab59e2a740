/*
 * Monitor manager for a whole cluster, created from a node name alone; JeusMonitorFactory builds
 * it for the CLUSTER type, and its constructor keeps that name as the host name.
 */
package jeus.tool.monitorapi;

import java.util.Vector;

import jeus.server.NodeControllerStub;
import jeus.tool.monitorapi.exceptions.MonitorException;
import jeus.tool.monitorapi.monitorinfo.MonitorInfo;

public class ClusterMonitorManager implements MonitorManager {
	private String HOST_NAME = "";
	private NodeControllerStub controller = new NodeControllerStub();
	private static final String NODE_NAME = "name";

	public ClusterMonitorManager(String nodeName) {
		HOST_NAME = nodeName;
	}

	public MonitorInfo getMonitorInfo() throws MonitorException {
		return null;
	}
	
	private Vector getNodeList() {
		return null;
	}
	
}
