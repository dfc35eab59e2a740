/*
 * Monitor manager for one EJB engine, keyed by the node name and by the engine name taken from the
 * first element of the argument array.
 */
package jeus.tool.monitorapi;

import javax.naming.InitialContext;

import jeus.ejb.ejbserver.containerinfo.EJBInfo;
import jeus.server.EngineController;
import jeus.tool.monitorapi.exceptions.MonitorException;
import jeus.tool.monitorapi.monitorinfo.MonitorInfo;

public class EJBEngineMonitorManager implements MonitorManager {

	private String HOST_NAME = "";
	private String ENGINE_NAME = "";
	private EngineController controller = null;
	private InitialContext ctx = null;
	private EJBInfo ejbInfo = null;
	
	public EJBEngineMonitorManager(String nodeName, String[] args){
		HOST_NAME = nodeName;
		// args needs at least one element; an empty array throws ArrayIndexOutOfBoundsException
		// and a null array throws NullPointerException.
		ENGINE_NAME = args[0];
	}

	public MonitorInfo getMonitorInfo() throws MonitorException {
		return null;
	}
	
	private void lookup() throws Exception {
	}

}
