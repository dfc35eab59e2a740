/*
 * Marker interface typing the queue connection factory MBean. It adds nothing to the factory
 * interface.
 */
package jeus.management.j2ee.jms;

public interface JMSQueueConnectionFactoryResourceMBean extends JMSConnectionFactoryResourceMBean {
}
