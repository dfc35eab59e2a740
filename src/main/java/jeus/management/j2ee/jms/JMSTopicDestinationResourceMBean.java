/*
 * Marker interface typing the topic destination MBean. It adds nothing to the destination
 * interface.
 */
package jeus.management.j2ee.jms;

public interface JMSTopicDestinationResourceMBean extends JMSDestinationResourceMBean {
}
