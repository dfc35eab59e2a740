/*
 * Queue flavour of the message producer. Its QueueSender methods forward to the inherited
 * destination-based send and getDestination, and it supplies the ".QS" tag used in the producer's
 * name.
 */
package jeus.jms.client.facility.producer;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.Session;

import jeus.jms.common.destination.DestinationIdentity;

/**
 * <code>JeusQueueSender</code> represents a queue sender facility.
 */
public class JeusQueueSender extends JeusMessageProducer implements QueueSender {

	public JeusQueueSender(Session session, DestinationIdentity queue, int producerID) {
		super(session, queue, producerID);
	}

	public Queue getQueue() throws JMSException {
		return (Queue) getDestination();
	}

	public void send(Queue queue, Message message) throws JMSException {
		// The cast selects the inherited send(Destination, Message). Without it, the call would
		// resolve to this method and recurse forever.
		send((javax.jms.Destination) queue, message);
	}

	public void send(Queue queue, Message message, int deliveryMode, int priority, long timeToLive)
			throws JMSException {
		send((javax.jms.Destination) queue, message, deliveryMode, priority, timeToLive);
	}

	String getProperty() {
		// Session "S1" with producer ID 3 gives the name "S1.QS3".
		return ".QS";
	}
}
