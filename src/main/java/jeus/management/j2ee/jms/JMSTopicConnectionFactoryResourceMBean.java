/*
 * Marker interface typing the topic connection factory MBean. It adds nothing to the factory
 * interface.
 */
package jeus.management.j2ee.jms;

public interface JMSTopicConnectionFactoryResourceMBean extends JMSConnectionFactoryResourceMBean {
}
