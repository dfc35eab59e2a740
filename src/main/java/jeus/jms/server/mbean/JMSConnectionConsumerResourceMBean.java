/*
 * Reuses every consumer attribute for connection consumers without adding any.
 */
package jeus.jms.server.mbean;

public interface JMSConnectionConsumerResourceMBean extends JMSConsumerResourceMBean {

}
