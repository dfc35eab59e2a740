/*
 * Management interface for a destination: its identity (name, export name, type, queue or topic),
 * the destination object itself, and the names of its durable subscriber and consumer resources.
 */
package jeus.management.j2ee.jms;

import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.management.j2ee.J2EEResourceMBean;
import jeus.management.j2ee.StatisticsProvider;

public interface JMSDestinationResourceMBean
        extends J2EEResourceMBean, StatisticsProvider {

    public String getName();

	public String getExportName();

    public int getType();

    public boolean isQueue();

    public boolean isTopic();

	public DestinationImpl getDestination();

	public String[] getJMSDurableSubscriberResourceNames();
	public String[] getJMSConsumerResourceNames();
}
