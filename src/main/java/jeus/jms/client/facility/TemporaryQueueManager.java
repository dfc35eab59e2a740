/*
 * Single-consumer form of the temporary destination manager. distribute delivers a message to the
 * one consumer when it is set and accepts the message; otherwise the message is parked in a local
 * list. Setting a consumer hands the parked messages back to the executor and starts execution
 * again. All consumer state is guarded by the manager's lock.
 */
package jeus.jms.client.facility;

import java.util.LinkedList;

import javax.jms.JMSException;

import jeus.jms.client.facility.consumer.LocalMessageConsumerFacility;
import jeus.jms.common.destination.TemporaryDestination;
import jeus.jms.common.message.ClientMessage;

public class TemporaryQueueManager extends TemporaryDestinationManager {
	private LinkedList messages;

	private LocalMessageConsumerFacility consumer;

	public TemporaryQueueManager(TemporaryDestination destination) {
		super(destination);

		messages = new LinkedList();
	}

	/**
	 * Returns false when the message is parked, either because there is no consumer or because the
	 * consumer does not accept it.
	 */
	synchronized boolean distribute(ClientMessage message) throws JMSException {
		if ( consumer == null || !consumer.isAcceptable(message) ) {
			logger.debug(" ++++++ [TemporaryQueueManager/distribute] message queued " + message.getMessageID());
			messages.add(message);
			return false;
		}
		logger.debug(" ++++++ [TemporaryQueueManager/distribute] message delivered " + message.getMessageID() + " to " + consumer);
		consumer.handleMessage(message);
		return true;
	}

	public synchronized void setConsumer(LocalMessageConsumerFacility consumer) {
		this.consumer = consumer;
		
		if (consumer == null) {
			return;
		}

		if (messages.isEmpty()) {
			return; 
		} 

		// The parked messages are handed back to the executor before the list is cleared, so none
		// is held in both places, and execution is then restarted.
		execution.recover(messages);
		messages.clear();
		
		execution.startExecution();
	}

	public synchronized void unsetConsumer() {
		consumer = null;
	}

	public void addConsumer(LocalMessageConsumerFacility facility) {
		setConsumer(facility);
	}

	/**
	 * Unsets the current consumer whichever facility is passed.
	 */
	public void removeConsumer(LocalMessageConsumerFacility facility) {
		unsetConsumer();
	}

	public synchronized boolean consumerAttatched() {
		return consumer != null;
	}

}
