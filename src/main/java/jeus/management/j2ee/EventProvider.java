package jeus.management.j2ee;

import javax.management.NotificationEmitter;

/**
 * A managed object that emits notifications (JSR-77 EventProvider); a proxy of it takes
 * notification listeners.
 */
public interface EventProvider extends NotificationEmitter {
	/** The types of the notifications this object emits. */
	String[] getEventTypes();
}
