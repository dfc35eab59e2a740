package jeus.tool.manager.monitor;

import java.io.Serializable;

/**
 * The address of one monitored object: the monitor that is asked (its context type and name, e.g.
 * an engine), and the object within it (its context type and the names on the path to it, e.g.
 * a module and a bean; null when the monitor itself is meant).
 */
public class HowToGet implements Serializable {
	private int monitorType;
	private String monitorName;
	private int myType;
	private String[] myNames;

	public HowToGet(int monitorType, String monitorName, int myType, String[] myNames) {
		this.monitorType = monitorType;
		this.monitorName = monitorName;
		this.myType = myType;
		this.myNames = myNames;
	}

	public int getMonitorType() {
		return monitorType;
	}

	public String getMonitorName() {
		return monitorName;
	}

	public int getMyType() {
		return myType;
	}

	public String[] getMyNames() {
		return myNames;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(monitorType).append(':').append(monitorName).append('/').append(myType);
		if (myNames != null) {
			for (int i = 0; i < myNames.length; i++)
				sb.append('/').append(myNames[i]);
		}
		return sb.toString();
	}
}
