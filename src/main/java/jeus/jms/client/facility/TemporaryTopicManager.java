/*
 * Fan-out form of the temporary destination manager: each message is offered to every registered
 * consumer and delivered to those that accept it. distribute returns true even when no consumer
 * accepts the message, so nothing is parked. The consumer list is guarded by the manager's lock.
 */
package jeus.jms.client.facility;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jeus.jms.client.facility.consumer.JeusLocalMessageConsumer;
import jeus.jms.client.facility.consumer.LocalMessageConsumerFacility;
import jeus.jms.common.destination.TemporaryDestination;
import jeus.jms.common.message.ClientMessage;

public class TemporaryTopicManager extends TemporaryDestinationManager {
	private List consumers;

	public TemporaryTopicManager(TemporaryDestination destination) {
		super(destination);

		consumers = new LinkedList();
	}

	synchronized boolean distribute(ClientMessage message) {
		JeusLocalMessageConsumer consumer;

		Iterator it = consumers.iterator();
		while ( it.hasNext() ) {
			// Each entry is cast to JeusLocalMessageConsumer, so a facility of any other type
			// fails here with ClassCastException.
			consumer = (JeusLocalMessageConsumer) it.next();
			if ( consumer.isAcceptable(message) ) consumer.handleMessage(message);
		}
		return true;
	}

	public synchronized void addConsumer(LocalMessageConsumerFacility facility) {
		consumers.add(facility);
	}

	public synchronized void removeConsumer(LocalMessageConsumerFacility facility) {
		consumers.remove(facility);
	}

	public synchronized boolean consumerAttatched() {
		return !consumers.isEmpty();
	}
}
