/*
 * Snapshot of one engine container: its name, the names of its live engines and an array of
 * connection pool infos. Each pool getter scans that array for the first entry whose name equals
 * the argument and falls back to -1 or false when the array is null, empty or has no match. The
 * three engine getters pick engines by a name marker, build the matching manager with an empty
 * host name and return its info.
 */
package jeus.tool.monitorapi.monitorinfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import jeus.jdbc.connectionpool.CPInfo;
import jeus.tool.monitorapi.EJBEngineMonitorManager;
import jeus.tool.monitorapi.JMSEngineMonitorManager;
import jeus.tool.monitorapi.ServletEngineMonitorManager;

public class EngineContainerMonitorInfo implements MonitorInfo, Serializable {
	/**
	 * Names of engines counted as alive; the setter stores the given Vector itself, and
	 * getAliveEngineList and the engine getters need it non-null while the check and count methods
	 * treat null as empty.
	 */
	Vector engineList = new Vector();
	/**
	 * Pool snapshots in setter order; lookups by name return the first entry that matches.
	 */
	CPInfo[] cpInfos = null;
	private String CONTAINER_NAME = "";
	
	public EngineContainerMonitorInfo() { }
	
	public void setEngineList(Vector list) {
		engineList = list;
	}
	
	public void setContainerName(String containerName) {
		CONTAINER_NAME = containerName;
	}
	
	public void setCPInfos(CPInfo[] infos) {
		cpInfos = infos;
	}
	
	public boolean checkEngineAlive(String engineName) {
		if (engineList != null && engineList.contains(engineName))
			return true;
		else
			return false;
	}	

	public String getContainerName() {
		return CONTAINER_NAME;
	}
	
	public int getAliveEngineCount() {
		if (engineList == null)
			return 0;
		else
			return engineList.size();
	}
	
	public Iterator getAliveEngineList() {
		return engineList.iterator();
	}	

	/**
	 * Reads only the first pool, whatever its name: for pools A with 3 idle and B with 5 idle the
	 * result is 3.
	 */
	public int getIdleDBConnectionCount() {
		if (cpInfos == null || cpInfos.length == 0) {
			return -1;
		} else {
			CPInfo oneInfo = cpInfos[0];
			return oneInfo.getIdle();
		}
	}
	
	/**
	 * -1 means either that no pools were set or that no pool has that name; a null cpName matches
	 * nothing.
	 */
	public int getIdleDBConnectionCount(String cpName){
		if (cpInfos == null || cpInfos.length == 0) {
			return -1;
		} else {
			for (int i = 0; i < cpInfos.length; i++) {
				CPInfo oneInfo = cpInfos[i];
				if (oneInfo.getName().equals(cpName))
					return oneInfo.getIdle();
			}
			return -1;
		}
	}
	
	public int getMaxDBConnectionCount(String cpName){
		if (cpInfos == null || cpInfos.length == 0) {
			return -1;
		} else {
			for (int i = 0; i < cpInfos.length; i++) {
				CPInfo oneInfo = cpInfos[i];
				if (oneInfo.getName().equals(cpName))
					return oneInfo.getMax();
			}
			return -1;
		}
	}
	
	public int getMinDBConnectionCount(String cpName){
		if (cpInfos == null || cpInfos.length == 0) {
			return -1;
		} else {
			for (int i = 0; i < cpInfos.length; i++) {
				CPInfo oneInfo = cpInfos[i];
				if (oneInfo.getName().equals(cpName))
					return oneInfo.getMin();
			}
			return -1;
		}
	}
	
	/**
	 * false covers no pools, an unknown name and a pool that is really not waiting, so callers
	 * cannot tell these apart.
	 */
	public boolean getWaitingDBConnection(String cpName){
		if (cpInfos == null || cpInfos.length == 0) {
			return false;
		} else {
			for (int i = 0; i < cpInfos.length; i++) {
				CPInfo oneInfo = cpInfos[i];
				if (oneInfo.getName().equals(cpName))
					return oneInfo.isWaiting();
			}
			return false;
		}
	}
	
	public boolean getWorkingDBConnection(String cpName){
		if (cpInfos == null || cpInfos.length == 0) {
			return false;
		} else {
			for (int i = 0; i < cpInfos.length; i++) {
				CPInfo oneInfo = cpInfos[i];
				if (oneInfo.getName().equals(cpName))
					return oneInfo.isWorking();
			}
			return false;
		}
	}
			
	public int getCurrentDBConnectionCount(String cpName) {
		if (cpInfos == null || cpInfos.length == 0) {
			return -1;
		} else {
			for (int i = 0; i < cpInfos.length; i++) {
				CPInfo oneInfo = cpInfos[i];
				if (oneInfo.getName().equals(cpName))
					return oneInfo.getSize();
			}
			return -1;
		}
	}

	/**
	 * Names come back in array order; a null array gives an empty iterator instead of throwing.
	 */
	public Iterator getDBConnectionList() {
		ArrayList nameList = new ArrayList();

		if (cpInfos != null) {
			for(int i = 0; i < cpInfos.length; i++) {
				CPInfo oneInfo = cpInfos[i];			
				nameList.add(oneInfo.getName());
			}
		}

		return nameList.iterator();
	}

	public ServletEngineMonitorInfo getServletEngineMonitorInfo() {
		Iterator engineIter = engineList.iterator();
		ServletEngineMonitorInfo servletEngMonitorInfo = new ServletEngineMonitorInfo();
		boolean notExist = true;

		try {
			while(engineIter.hasNext()) {
				String engineName = (String)engineIter.next();
				// indexOf must be above 0, so the marker has to follow at least one character:
				// "c1_servlet" matches at index 2 while "_servlet" alone does not. When several
				// engines match, each one's info replaces the previous and only the last is
				// returned.
				if(engineName.indexOf("_servlet") > 0) {
					notExist = false;
					String[] arg = new String[]{engineName};
					ServletEngineMonitorManager servletMng = new ServletEngineMonitorManager("", arg);
					servletEngMonitorInfo = (ServletEngineMonitorInfo)servletMng.getMonitorInfo();
				}
			}

			if(notExist == false)
				return servletEngMonitorInfo;
			else
				return null;
		} catch(Exception e) {
			// On any exception the most recently held info is returned, which starts as an empty
			// ServletEngineMonitorInfo.
			return servletEngMonitorInfo;
		}
	}

	public JMSEngineMonitorInfo getJMSEngineMonitorInfo() {
		Iterator engineIter = engineList.iterator();
		ArrayList jmsEngineMonitorList = new ArrayList();
		JMSEngineMonitorInfo jmsEngMonitorInfo = new JMSEngineMonitorInfo();
		boolean notExist = true;

		try {
			while(engineIter.hasNext()) {
				String engineName = (String)engineIter.next();
				// Same selection as the servlet getter with the "_jms" marker; the last matching
				// engine's info is returned, null when none matches.
				if(engineName.indexOf("_jms") > 0) {
					notExist = false;
					String[] arg = new String[]{engineName};
					JMSEngineMonitorManager jmsMng = new JMSEngineMonitorManager("", arg);
					jmsEngMonitorInfo = (JMSEngineMonitorInfo)jmsMng.getMonitorInfo();
					jmsEngineMonitorList.add(jmsEngMonitorInfo); 
				}
			}
		
			if(notExist == false)
				return jmsEngMonitorInfo;
			else
				return null;
			} catch(Exception e) {
				return jmsEngMonitorInfo;
			}
	}

	public EJBEngineMonitorInfo getEJBEngineMonitorInfo() {
		Iterator engineIter = engineList.iterator();
		EJBEngineMonitorInfo ejbEngMonitorInfo = new EJBEngineMonitorInfo();
		boolean notExist = true;

		try { 
			while(engineIter.hasNext()) { 
				String engineName = (String)engineIter.next();
				// Same rule with the "_ejb" marker: the last match wins.
				if(engineName.indexOf("_ejb") > 0) { 
					notExist = false; 
					String[] arg = new String[]{engineName};
					EJBEngineMonitorManager ejbMng = new EJBEngineMonitorManager("", arg);
					ejbEngMonitorInfo = (EJBEngineMonitorInfo)ejbMng.getMonitorInfo();
				}
			}
		
			if(notExist == false)
				return ejbEngMonitorInfo;
			else
				return null;
		} catch(Exception e) {
			return ejbEngMonitorInfo;
		}
	} 
}
