/*
 * Consumer management interface; it adds nothing to the endpoint interface.
 */
package jeus.management.j2ee.jms;

public interface JMSConsumerResourceMBean
    extends JMSEndPointResourceMBean {
}
