/*
 * Hands each message to one subscription manager at a time, in turn. The constructor and updated()
 * copy the map's managers into an array, so updated() must run after the map changes or new
 * managers are never tried. distribute() scans the array from lastDistributed to the end, then
 * from index 0, and stops at the first manager that accepts. After a successful distribution,
 * lastDistributed points one past the manager that accepted. Subclasses change only the acceptance
 * test or the starting index.
 */
package jeus.jms.server.message;

import java.util.Map;
import java.util.Random;

import jeus.jms.server.manager.AbstractSubscriptionManager;
import jeus.util.LinkedHashMap;

public interface MessageDistributor {
	public void updated();

	public boolean distribute(ServerMessage handle);

	static class SimpleQueueDistributor implements MessageDistributor {
		private Map managers;
		protected AbstractSubscriptionManager iteration[];
		protected int lastDistributed;

		public SimpleQueueDistributor(Map managers) {
			this.managers = managers;
			iteration = (AbstractSubscriptionManager[])
			    managers.values()
			    .toArray(new AbstractSubscriptionManager[0]);
		}

		@Override
		public void updated() {
			iteration = (AbstractSubscriptionManager[])
			    managers.values()
			    .toArray(new AbstractSubscriptionManager[0]);
		}

		@Override
		public boolean distribute(ServerMessage message) {
			return distribute(iteration, message);
		}

		protected boolean distribute(
		    AbstractSubscriptionManager[] iteration, ServerMessage message) {

			if (iteration.length == 0)
				return false;

			// A start index past the end of the array, which can happen after updated() shrinks
			// it, is reset to 0. A start equal to the length only empties the first pass, and the
			// second pass then scans every manager.
			lastDistributed =
			    (lastDistributed > iteration.length) ? 0 : lastDistributed;

			// iterates from lastDistributed to the end, then wraps around from 0
			return (iterate(iteration, lastDistributed, iteration.length, message)
			    || iterate(iteration, 0, lastDistributed, message));
		}

		protected boolean isSelected(AbstractSubscriptionManager manager,
		    ServerMessage message) {
			return manager.enqueueMessage(message);
		}

		private boolean iterate(AbstractSubscriptionManager[] iteration, int from,
		    int to, ServerMessage message) {

			for (int i = from; i < to; i++) {
				if (isSelected(iteration[i], message)) {
					// The next message starts its search at the manager after this one.
					lastDistributed = i + 1;
					return true;
				}
			}

			return false;
		}
	}

	static class WeightedQueueDistributor extends SimpleQueueDistributor {
		public WeightedQueueDistributor(LinkedHashMap managers) { super(managers); }

		@Override
		protected boolean isSelected(AbstractSubscriptionManager manager,
		    ServerMessage message) {

			// Because of short-circuit evaluation, a manager that fails checkLoadable() is never
			// offered the message, and only an accepted message is added to its load.
			boolean selected =
			    (manager.checkLoadable() && manager.enqueueMessage(message));

			if (selected) manager.increaseLoaded();

			return selected;
		}
	}

	static class RandomQueueDistributor extends SimpleQueueDistributor {
		private Random random = new Random(System.currentTimeMillis());

		public RandomQueueDistributor(LinkedHashMap managers) { super(managers); }

		@Override
		public boolean distribute(ServerMessage handle) {
			// The array is read once, so a concurrent updated() cannot swap it between the length
			// check and the scan. With a random start of 2 among 5 managers, indexes 2 to 4 are
			// scanned, then 0 to 1.
			AbstractSubscriptionManager[] current = iteration;
			if (current.length == 0) return false;

			lastDistributed = random.nextInt(current.length);
			return super.distribute(current, handle);
		}
	}
}
