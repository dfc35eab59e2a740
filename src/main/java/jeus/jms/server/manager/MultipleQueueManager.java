/*
 * Manages a queue destination whose messages go either to the local subscription group or through
 * a policy-chosen distributor over the managers map. The local group is itself registered in that
 * map, so local and cluster subscriptions share one distributor. Local subscribers join the group,
 * and each change in its size is pushed to the callbacks. Cluster subscribers go straight into the
 * map, weighted by the local group size.
 */
package jeus.jms.server.manager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jms.JMSException;

import jeus.jms.common.destination.JeusQueue;
import jeus.jms.server.AbstractConsumer;
import jeus.jms.server.JMSClusterEntry;
import jeus.jms.server.message.MessageDistributor;
import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;
import jeus.util.LinkedHashMap;
import jeus.util.logging.JeusLevel;

/**
 * For Queue
 */
public class MultipleQueueManager extends QueueManager {
	// cache
	private byte policy;

	// instance
	private MessageDistributor distributor;
	private SubscriptionGroupManager locals;

	// resource
	private LinkedHashMap managers;

	public MultipleQueueManager(JeusQueue queue) {
		super(queue);

		initialize(queue);
	}

	private void initialize(JeusQueue queue) {
		// Order matters here. The map must exist before createDistributor wraps it, and locals
		// before initializeDistributor weights it. The distributor must exist before
		// addClusterSubscription calls updated on it.
		this.managers = new LinkedHashMap();

		this.locals = new SubscriptionGroupManager(this, queue.getLocalDistributeType());
		this.managerName = "MQM" + "[" + this.destination.getLocalName() + "]";

		initializeDistributor(queue);

		addClusterSubscription(locals);
	}

	private void initializeDistributor(JeusQueue queue) {
		policy = queue.getDistributeType();
		distributor = createDistributor();

		// Only policy 1 seeds the group weight, as local weight times queue preference; for
		// example, 3 times 2 gives 6.
		if (policy == 1) {
			locals.setInitialWeight(ClusterManager.getLocalWeight() * queue.getPreference());
		}
	}

	SubscriptionManager addSubscriber(EntityID entityID, String selector, boolean noLocal, boolean cluster)
			throws JMSException {
		checkClosed();

		SubscriptionManager manager = new QueueSubscriptionManager(entityID, this, selector, cluster);
		addSubscriptionManager(cluster, manager);

		return manager;
	}

	void removeSubscriber(EntityID entityID) {
		locals.removeSubscriber(entityID);

		// Reports the reduced local group size to the callbacks.
		callbacks.changeRequest(locals.getSize());

		// remove from any Subscription : both local and remote
		SubscriptionUtil.removeSubscription(entityID);
	}

	// for change callback to distributed-manager
	public void registerCallback(int type, JMSClusterEntry callback) {
		super.registerCallback(type, callback);

		// Sends the current local size at registration.
		callbacks.changeRequest(locals.getSize());
	}

	boolean distribute(ServerMessage msg) {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ---- [MultipleQueueManager/distribute] " + msg);

		msg.startDistribute();

		try {
			// The finally makes endDistribute run even when distribution throws. Locally consumed
			// messages bypass the policy distributor.
			return msg.isLocalConsume() ? locals.distribute(msg) : distributor.distribute(msg);
		} finally {
			msg.endDistribute();
		}
	}

	public void shutdown() {
		// Proceeds only when closed.commit(false, true) succeeds.
		if (!closed.commit(false, true))
			return;

		// Shuts down a copy of the registered managers, including the local group, then empties
		// the map.
		List subscriptions = new ArrayList(managers.values());

		for (Iterator values = subscriptions.iterator(); values.hasNext();) {
			AbstractSubscriptionManager manager = (AbstractSubscriptionManager) values.next();
			manager.shutdown();
		}
		managers.clear();

		clearResources();
	}

	public List getJMSConsumers() {
		ArrayList v = new ArrayList();

		List subscriptions = new ArrayList(managers.values());

		for (Iterator values = subscriptions.iterator(); values.hasNext();) {
			AbstractSubscriptionManager manager = (AbstractSubscriptionManager) values.next();

			if (manager.isGroupManager()) {
				// the group manager stands for the local subscriptions
				v.addAll(locals.getJMSConsumers());
			} else {
				SubscriptionManager sm = (SubscriptionManager) manager;
				AbstractConsumer consumer = sm.getMessageConsumer();

				if (consumer != null)
					v.add(consumer);
			}
		}

		return v;
	}

	private synchronized void addSubscriptionManager(boolean cluster, SubscriptionManager manager) {
		if (cluster)
			addClusterSubscription(manager);
		else
			addSubscription(manager);
	}

	private void addClusterSubscription(AbstractSubscriptionManager manager) {
		if (logger.isLoggable(JeusLevel.DEV) && (manager != locals))
			logger.debug(" ---- [MultipleQueueManager/addClusterSubscription] " + manager);

		managers.put(manager.getEntityID(), manager);
		// The weight is set to the current local group size before the distributor hears of the
		// change.
		manager.setWeight(this.locals.getSize());

		distributor.updated();
	}

	private void addSubscription(SubscriptionManager manager) {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ---- [MultipleQueueManager/addSubscription] " + manager);

		locals.addSubscriptionManager(manager);
		// Recomputes the group weight from its new size before the callbacks and the group see the
		// update.
		this.locals.setWeightOnSize();

		this.callbacks.changeRequest(locals.getSize());

		this.locals.updated();
	}

	public byte getDistributionPolicy() {
		return this.policy;
	}

	private MessageDistributor createDistributor() {
		// Policies 1 and 2 share the weighted distributor, 4 picks randomly, and any other value
		// falls back to the simple one. All of them read the managers map.
		switch (this.policy) {
		case 1:
		case 2: {
			return new MessageDistributor.WeightedQueueDistributor(managers);
		}
		case 4: {
			return new MessageDistributor.RandomQueueDistributor(managers);
		}

		default: {
			return new MessageDistributor.SimpleQueueDistributor(managers);
		}
		}
	}

}
