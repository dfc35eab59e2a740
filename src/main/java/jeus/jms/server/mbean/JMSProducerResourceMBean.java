/*
 * Adds the producer's name and digest to the endpoint statistics view.
 */
package jeus.jms.server.mbean;

public interface JMSProducerResourceMBean extends JMSEndPointResourceMBean {
    public String getName();

    public String getDigest();
}
