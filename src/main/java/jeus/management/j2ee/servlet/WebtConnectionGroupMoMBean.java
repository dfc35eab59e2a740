/*
 * Sets out the JMX operations for a WebtoB connection group: its size, availability, name, type,
 * active flag, connection checks and pool information, plus statistics.
 */
package jeus.management.j2ee.servlet;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;

import tmax.webt.io.WebtConnectionPoolInfo;

public interface WebtConnectionGroupMoMBean extends J2EEManagedObjectMBean, StatisticsProvider {
		
	int size();
	int available();
	String getName();
	String getType();
	boolean isActive();
	void checkConnections(boolean checkAlive);
	WebtConnectionPoolInfo getConnectionPoolInfo();
}
