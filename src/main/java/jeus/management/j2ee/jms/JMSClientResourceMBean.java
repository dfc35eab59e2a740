/*
 * Management interface for a JMS client resource, adding host address, port and the names of its
 * connection resources to the statistics, managed-object and state contracts.
 */
package jeus.management.j2ee.jms;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StateManageable;
import jeus.management.j2ee.StatisticsProvider;

public interface JMSClientResourceMBean
    extends StatisticsProvider, J2EEManagedObjectMBean, StateManageable {

    public String getHostAddress();

    public int getPort();

	public String[] getJMSConnectionResourceNames();
}
