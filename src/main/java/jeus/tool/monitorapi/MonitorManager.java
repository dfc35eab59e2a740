/*
 * Common type the factory returns for every monitor kind, yielding a MonitorInfo snapshot.
 */
package jeus.tool.monitorapi;

import jeus.tool.monitorapi.exceptions.MonitorException;
import jeus.tool.monitorapi.monitorinfo.MonitorInfo;

public interface MonitorManager {
	/**
	 * Gets monitor info
	 */
	MonitorInfo getMonitorInfo() throws MonitorException;
}
