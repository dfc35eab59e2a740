/*
 * A JMX notification whose timestamp is taken from the clock at construction, so callers supply
 * only the type, source, sequence number and message.
 */
package jeus.management.j2ee;

import javax.management.Notification;

/**
 * The notification a JEUS managed object emits.
 */
public class J2eeNotificationImpl extends Notification {
	private static final long serialVersionUID = -2519012683427049516L;

	public static final String NOTIFICIATION_CLASS_NAME = J2eeNotificationImpl.class.getName();

	public J2eeNotificationImpl(String type, Object source, long sequenceNumber, String message) {
		super(type, source, sequenceNumber, System.currentTimeMillis(), message);
	}
}
