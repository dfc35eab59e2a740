/*
 * Holds the per-producer send defaults and checks them. Every getter and setter first calls
 * checkClosed, which subclasses implement, so a closed producer rejects both reads and writes. The
 * fields are protected so subclasses can read them directly.
 */
package jeus.jms.client.facility.producer;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;

/**
 * The settings a producer applies to the messages it sends (delivery mode, priority, time to
 * live) and its message ID and timestamp hints, with the JMS defaults.
 */
public abstract class AbstractProducer implements MessageProducer {
	/**
	 * These match the JMS defaults: persistent delivery, priority 4, and a time to live of 0,
	 * which means no expiry.
	 */
	protected int deliveryMode = DeliveryMode.PERSISTENT;

	protected int priority = Message.DEFAULT_PRIORITY;

	protected long timeToLive = Message.DEFAULT_TIME_TO_LIVE;

	protected boolean disableMessageID;

	protected boolean disableMessageTimestamp;

	public void setDisableMessageID(boolean value) throws JMSException {
		checkClosed();
		disableMessageID = value;
	}

	public boolean getDisableMessageID() throws JMSException {
		checkClosed();
		return disableMessageID;
	}

	public void setDisableMessageTimestamp(boolean value) throws JMSException {
		checkClosed();
		disableMessageTimestamp = value;
	}

	public boolean getDisableMessageTimestamp() throws JMSException {
		checkClosed();
		return disableMessageTimestamp;
	}

	public void setDeliveryMode(int deliveryMode) throws JMSException {
		checkClosed();
		// Any value other than the two DeliveryMode constants throws before the field changes, so
		// a failed call keeps the old mode.
		if (deliveryMode != DeliveryMode.PERSISTENT && deliveryMode != DeliveryMode.NON_PERSISTENT)
			throw new JMSException("invalid delivery mode " + deliveryMode);
		this.deliveryMode = deliveryMode;
	}

	public int getDeliveryMode() throws JMSException {
		checkClosed();
		return deliveryMode;
	}

	public void setPriority(int priority) throws JMSException {
		checkClosed();
		// JMS priorities run from 0 to 9 inclusive. A value of 10 or -1 throws and keeps the
		// previous priority.
		if (priority < 0 || priority > 9)
			throw new JMSException("invalid priority " + priority);
		this.priority = priority;
	}

	public int getPriority() throws JMSException {
		checkClosed();
		return priority;
	}

	public void setTimeToLive(long timeToLive) throws JMSException {
		// There is no range check here: a negative value is stored as given.
		checkClosed();
		this.timeToLive = timeToLive;
	}

	public long getTimeToLive() throws JMSException {
		checkClosed();
		return timeToLive;
	}

	abstract void checkClosed() throws JMSException;
}
