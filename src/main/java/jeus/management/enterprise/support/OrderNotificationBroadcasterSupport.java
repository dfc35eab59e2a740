/*
 * Keeps its own list of listener registrations next to the superclass's, so that
 * sendNotificationByLIFO can walk them newest first. Adding and removing update both lists, the
 * superclass first, so a ListenerNotFoundException thrown there leaves this list untouched.
 */
package jeus.management.enterprise.support;

import java.util.ArrayList;
import java.util.List;

import javax.management.ListenerNotFoundException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

/**
 * A notification broadcaster that can also deliver a notification to its listeners in the
 * reverse order of their registration, so that the listener registered last hears first (e.g.
 * about a server stopping).
 */
public class OrderNotificationBroadcasterSupport extends NotificationBroadcasterSupport {

	/**
	 * The arguments of one addNotificationListener call, kept to replay delivery in reverse order.
	 */
	private static class Registration {
		final NotificationListener listener;
		final NotificationFilter filter;
		final Object handback;

		Registration(NotificationListener listener, NotificationFilter filter, Object handback) {
			this.listener = listener;
			this.filter = filter;
			this.handback = handback;
		}
	}

	private final List<Registration> registrations = new ArrayList<Registration>();

	public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) {
		super.addNotificationListener(listener, filter, handback);
		synchronized (registrations) {
			registrations.add(new Registration(listener, filter, handback));
		}
	}

	public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
		super.removeNotificationListener(listener);
		synchronized (registrations) {
			// Drops every registration of the listener, scanning from the end so that removing
			// index i does not shift the entries still to be visited.
			for (int i = registrations.size() - 1; i >= 0; i--) {
				if (registrations.get(i).listener == listener) {
					registrations.remove(i);
				}
			}
		}
	}

	public void removeNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
			throws ListenerNotFoundException {
		super.removeNotificationListener(listener, filter, handback);
		synchronized (registrations) {
			for (int i = registrations.size() - 1; i >= 0; i--) {
				Registration r = registrations.get(i);
				// Listener, filter and handback are matched by identity; the break removes only
				// the newest match, so a triple added twice keeps one entry.
				if (r.listener == listener && r.filter == filter && r.handback == handback) {
					registrations.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Delivers the notification to each listener whose filter accepts it, last registered
	 * first, in the calling thread.
	 */
	public void sendNotificationByLIFO(Notification notification) {
		Registration[] copy;
		synchronized (registrations) {
			// Delivery works on a copy, so listeners run without the lock held and may add or
			// remove registrations meanwhile.
			copy = registrations.toArray(new Registration[registrations.size()]);
		}
		for (int i = copy.length - 1; i >= 0; i--) {
			Registration r = copy[i];
			// A null filter accepts every notification.
			if (r.filter == null || r.filter.isNotificationEnabled(notification)) {
				handleNotification(r.listener, notification, r.handback);
			}
		}
	}
}
