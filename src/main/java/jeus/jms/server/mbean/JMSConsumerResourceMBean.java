package jeus.jms.server.mbean;

/**
 * 
 * JMSConsumerResourceMBean interface has attributes of the JMSConsumer
 * defined by MBean specification.
 * 
 */
public interface JMSConsumerResourceMBean extends JMSEndPointResourceMBean {
	// return the name of the JMSConsumerResource
	public String getName();
	// return whether the subscription of the consumer is durable
	public boolean isDurable();
	// return whether the consumer is ConnectionConsumer
	public boolean isConnectionConsumer();
	// return the destination name of the subscription that this consumer belongs to
	public String getDestinationName();
	// return digest string
	public String getDigest();
}
