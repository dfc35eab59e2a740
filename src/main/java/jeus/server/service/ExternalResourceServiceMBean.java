package jeus.server.service;

import javax.management.ObjectName;

import jeus.xml.binding.jeusDD.JmsSourceType;
import jeus.xml.binding.jeusDD.JtmaxType;
import jeus.xml.binding.jeusDD.TmaxClusterType;
import jeus.xml.binding.jeusDD.TmaxMonitorType;
import jeus.xml.binding.jeusDD.TmaxType;

/**
 * ExternalResourceServiceMBean
 *
 *
 */
public interface ExternalResourceServiceMBean extends JEUSServiceMBean {
	/**
	 * make Mbean and binding IBM MQ Connection Factory to JNDI Tree when descriptor is changed
	 */
	public javax.management.ObjectName bindMQ(JmsSourceType mqSrcType);

	/**
	 * make Mbean and binding Tmax Connection Factory to JNDI Tree when descriptor is changed
	 */
	public javax.management.ObjectName bindTmax(TmaxType tmaxType);

	/**
	 * make Mbean and binding TmaxCluster Connection Factory to JNDI Tree when descriptor is changed
	 */
	public javax.management.ObjectName bindClusterTmax(TmaxClusterType tmaxClusterType);

	/**
	 * make Mbean and binding Jtmax Connection Factory to JNDI Tree when descriptor is changed
	 */
	public javax.management.ObjectName bindJtmax(JtmaxType jtmaxType);

	/**
	 * Starts the Tmax connection pool monitor using the interval, check-alive and failback
	 * settings after defaults are filled in. A failure reaches the caller as an unchecked exception;
	 * the bind methods above return null on failure.
	 */
	public void startTmaxMonitor(TmaxMonitorType monitor);

}
