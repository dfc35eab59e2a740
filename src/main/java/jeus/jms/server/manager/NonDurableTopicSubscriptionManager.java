/*
 * Non-durable topic subscription that accepts messages only while active. On shutdown, or on
 * consumer close when not clustered, it unregisters from its topic manager. In both cases it then
 * acknowledges every queued message and syncs its message store.
 */
package jeus.jms.server.manager;

import javax.jms.InvalidSelectorException;

import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;

public class NonDurableTopicSubscriptionManager extends TopicSubscriptionManager {
	public NonDurableTopicSubscriptionManager(EntityID entityID, TopicManager manager, String selector, boolean noLocal,
			boolean cluster) throws InvalidSelectorException {
		super(entityID, manager, selector, noLocal, cluster);

		initialize();
	}

	void initialize() {
		// Assigned before super.initialize() runs, so the parent's setup finds it set.
		this.messages = new SubscriptionMessageManager(this.entityID);

		super.initialize();
	}

	final boolean isSelectedMessage(ServerMessage msg) {
		return isActive() && super.isSelectedMessage(msg);
	}

	public void consumerClosed() {
		super.consumerClosed();

		if (!cluster)
			manager.removeSubscriber(entityID);

		msgQueue.acknowledgeAll();
		this.messages.sync();
	}

	public void shutdown() {
		super.shutdown();

		manager.removeSubscriber(entityID);

		msgQueue.acknowledgeAll();
		this.messages.sync();
	}

	String createName() {
		StringBuffer buf = new StringBuffer(32);

		buf.append(cluster ? "CNDTSM" : "NDTSM");
		buf.append("[").append(entityID.getReferenceID());
		buf.append(':');

		buf.append(this.destination);
		// With no consumer and noLocal off, the name reads NDTSM[<reference>:<destination>][---].
		// A clustered one starts with CNDTSM.
		buf.append(noLocal ? (":NC" + this.connectionID) : "");
		buf.append("]");

		buf.append("[").append(consumer == null ? "---" : consumer.toString()).append("]");

		return buf.toString();
	}
}
