/*
 * Monitor manager for one engine container, keyed by the node name and by the container name given
 * as the first argument.
 */
package jeus.tool.monitorapi;

import javax.naming.InitialContext;

import jeus.server.NodeControllerStub;
import jeus.tool.monitorapi.exceptions.MonitorException;
import jeus.tool.monitorapi.monitorinfo.MonitorInfo;

public class EngineContainerMonitorManager implements MonitorManager {

	private String HOST_NAME = "";
	private String CONTAINER_NAME = "";
	private NodeControllerStub nodecontroller = new NodeControllerStub();
	private InitialContext ctx = null;
	
	public EngineContainerMonitorManager(String nodeName, String[] arg) {
		HOST_NAME = nodeName;
		// arg must hold at least one element, or construction throws before the object exists.
		CONTAINER_NAME = arg[0];
	}

	public MonitorInfo getMonitorInfo() throws MonitorException {
		return null;
	}
	
	private void lookup() throws Exception {
	}

}
