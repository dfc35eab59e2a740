/*
 * Manages a queue that has at most one subscription at a time. addSubscriber replaces the current
 * subscription, distribute offers each message to it, and receiverRegistable reports whether a new
 * receiver may register.
 */
package jeus.jms.server.manager;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;

import jeus.jms.common.destination.JeusQueue;
import jeus.jms.server.AbstractConsumer;
import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;
import jeus.util.logging.JeusLevel;

public class SingleQueueManager extends QueueManager {
	private EntityID subscriberID;

	private SubscriptionManager manager;

	public SingleQueueManager(JeusQueue queue) {
		super(queue);
		this.managerName = new StringBuffer().append("SQM[").append(destination.getLocalName()).append("]").toString();
	}

	synchronized SubscriptionManager addSubscriber(EntityID entityID, String selector, boolean noLocal, boolean cluster)
			throws JMSException {
		checkClosed();
		subscriberID = entityID;
		manager = new QueueSubscriptionManager(entityID, this, selector, cluster);
		return manager;
	}

	synchronized void removeSubscriber(EntityID entityID) {
		// Only the most recently added subscriber is removed; any other ID is ignored.
		if (subscriberID.equals(entityID)) {
			SubscriptionUtil.removeSubscription(entityID);
			callbacks.suspend();
			manager = null;
		}
	}

	synchronized boolean distribute(ServerMessage message) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(new StringBuffer().append(" ---- [SingleQueueManager/distribute] ").append(message)
					.toString());
		}
		message.startDistribute();
		try {
			// Returns false when there is no subscriber or when it refuses the message.
			// endDistribute runs in finally, so it pairs with startDistribute even if the enqueue
			// throws.
			return manager != null && manager.enqueueMessage(message);
		} finally {
			message.endDistribute();
		}
	}

	public synchronized void shutdown() {
		if (!closed.commit(false, true)) {
			return;
		}
		if (manager != null) {
			manager.shutdown();
		}
		clearResources();
	}

	public byte getDistributionPolicy() {
		return 98;
	}

	public synchronized List getJMSConsumers() {
		ArrayList list = new ArrayList(1);
		if (manager != null && manager.isActive()) {
			AbstractConsumer consumer = manager.getMessageConsumer();
			if (consumer != null)
				list.add(consumer);
		}
		return list;
	}

	public synchronized boolean receiverRegistable() {
		// A new receiver may register when there is no subscription or the current one is
		// inactive.
		return manager == null || !manager.isActive();
	}
}
