/*
 * Marker interface typing the producer MBean. It adds nothing to the endpoint interface.
 */
package jeus.management.j2ee.jms;

public interface JMSProducerResourceMBean extends JMSEndPointResourceMBean {
}
