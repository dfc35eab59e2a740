/*
 * Queue connection factory management view; it adds nothing to the general factory interface.
 */
package jeus.jms.server.mbean;

public interface JMSQueueConnectionFactoryResourceMBean extends JMSConnectionFactoryResourceMBean {
}
