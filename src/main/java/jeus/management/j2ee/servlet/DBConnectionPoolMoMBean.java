/*
 * Management interface that adds a readable and writable block duration to the statistics provider
 * and managed-object contracts.
 */
package jeus.management.j2ee.servlet;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;

public interface DBConnectionPoolMoMBean extends StatisticsProvider,
		J2EEManagedObjectMBean {

	public void setBlockDuration(long blockDuration);

	public long getBlockDuration();
}
