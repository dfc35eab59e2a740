/*
 * Holds the names of live engine containers in a group; the setter stores the given Vector, and
 * lookups compare names with equals.
 */
package jeus.tool.monitorapi.monitorinfo;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class GroupMonitorInfo implements MonitorInfo, Serializable {
	Vector containerList = new Vector();

	public GroupMonitorInfo() { }

	public void setEngineContainerList(Vector list) {
		containerList = list;
	}
	
	public boolean checkContainerAlive(String containerName) {
		if (containerList != null && containerList.contains(containerName))
			return true;
		else
			return false;
	}
	
	/**
	 * A null list counts as 0 containers, while getAliveContainerList needs it non-null.
	 */
	public int getAliveContainerCount() {
		if (containerList == null)
			return 0;
		else
			return containerList.size();
	}
	
	public Iterator getAliveContainerList() {
		return containerList.iterator();
	}
}
