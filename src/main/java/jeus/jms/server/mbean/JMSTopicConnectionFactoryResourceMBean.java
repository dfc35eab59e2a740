/*
 * Marker interface for topic factory beans, adding nothing to its parent.
 */
package jeus.jms.server.mbean;

public interface JMSTopicConnectionFactoryResourceMBean
	extends JMSConnectionFactoryResourceMBean {
}
