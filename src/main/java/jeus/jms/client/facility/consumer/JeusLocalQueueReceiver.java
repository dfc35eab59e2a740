/*
 * Queue-typed local consumer: casts the manager's destination to Queue, never uses noLocal, and
 * uses ".LQMC" in its name.
 */
package jeus.jms.client.facility.consumer;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.Session;

import jeus.jms.client.facility.TemporaryDestinationManager;

public class JeusLocalQueueReceiver extends JeusLocalMessageConsumer implements QueueReceiver {

	/**
	 * Same object as the inherited destination, typed as a Queue; getQueue refuses once the
	 * consumer is closed.
	 */
	private Queue queue;

	public JeusLocalQueueReceiver(Session session, TemporaryDestinationManager manager, String selector) {
		 super(session, manager, selector, false);
		 queue = (Queue) manager.getDestination();
	}

	public Queue getQueue() throws JMSException {
		checkClosed();
		return queue;
	}

	String getPartialIdentity() {
		return ".LQMC";
	}
}
