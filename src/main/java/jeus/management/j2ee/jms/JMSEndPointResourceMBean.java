/*
 * Management interface for JMS endpoint MBeans, such as the producer one. It reports the
 * destination and whether it is a queue or topic, the durable-subscriber link and the average send
 * time, and, through StatisticsProvider, statistics.
 */
package jeus.management.j2ee.jms;

import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.management.j2ee.J2EEResourceMBean;
import jeus.management.j2ee.StatisticsProvider;

public interface JMSEndPointResourceMBean extends J2EEResourceMBean, StatisticsProvider {
	public boolean isQueue();
	public boolean isTopic();
	public DestinationImpl getDestination();
	public String getDestinationResourceObjectName();
	public boolean isDurable();
	public String getDurableSubscriberResourceObjectName();
	public long getSendTimeAvg();
}
