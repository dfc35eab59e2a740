/*
 * Topic flavour of the message producer. Each publish overload forwards to the matching inherited
 * send, getTopic casts the producer's destination, and ".TP" is its tag in producer names.
 */
package jeus.jms.client.facility.producer;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

import jeus.jms.common.destination.DestinationIdentity;

/**
 * <code>JeusTopicPublisher</code> represents a topic publisher facility.
 */
public class JeusTopicPublisher extends JeusMessageProducer implements TopicPublisher {

	public JeusTopicPublisher(Session session, DestinationIdentity topic, int producerID) {
		super(session, topic, producerID);
	}

	public Topic getTopic() throws JMSException {
		return (Topic) getDestination();
	}

	public void publish(Message message) throws JMSException {
		send(message);
	}

	public void publish(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
		send(message, deliveryMode, priority, timeToLive);
	}

	public void publish(Topic topic, Message message) throws JMSException {
		// Topic is a Destination, and this class declares no send that takes a Topic. The call
		// therefore resolves to the inherited send(Destination, Message) without the cast that
		// JeusQueueSender needs.
		send(topic, message);
	}

	public void publish(Topic topic, Message message, int deliveryMode, int priority, long timeToLive)
			throws JMSException {
		send(topic, message, deliveryMode, priority, timeToLive);
	}

	String getProperty() {
		// Session "S1" with producer ID 3 gives the name "S1.TP3".
		return ".TP";
	}
}
