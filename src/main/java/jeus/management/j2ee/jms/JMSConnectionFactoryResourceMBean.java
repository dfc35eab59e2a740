/*
 * Management interface for a connection factory resource: its descriptor, and whether it serves
 * queues or topics.
 */
package jeus.management.j2ee.jms;

import jeus.descriptor.jms.ConnectionFactoryDescriptor;
import jeus.management.j2ee.J2EEResourceMBean;

public interface JMSConnectionFactoryResourceMBean extends J2EEResourceMBean{
	ConnectionFactoryDescriptor getConnectionFactoryDescriptor();
	boolean isQueue();
	boolean isTopic();
}
