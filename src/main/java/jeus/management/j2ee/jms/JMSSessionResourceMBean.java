/*
 * Management view of a session: its consumer MBean names, its server-session status, the
 * connection-consumer flag and, through StatisticsProvider, statistics.
 */
package jeus.management.j2ee.jms;

import jeus.management.j2ee.J2EEResourceMBean;
import jeus.management.j2ee.StatisticsProvider;

public interface JMSSessionResourceMBean extends J2EEResourceMBean, StatisticsProvider {
	public String[] getJMSEndPointConsumerNames();
	public boolean isServerSession();
	public boolean isConnectionConsumer();
}
