/*
 * Wraps a DelivableMessage together with its own routing IDs, all -1 until set, so a package is
 * addressed apart from the message it carries. JMSMessageRestoration fills these IDs from the
 * stream and copies GConsumerID onto the wrapped message.
 */
package jeus.jms.common.message;

import java.io.Serializable;

import jeus.management.j2ee.statistics.TimeStatisticImpl;

public class DelivablePackage implements Serializable {
	private int observerID = -1;
	private int connectionID = -1;
	private int sessionID = -1;
	private int consumerID = -1; // local consumer id.
	private long GConsumerID = -1;
	public boolean redelivered = false;

	private DelivableMessage message = null;

	/**
	 * Marked transient, so Java serialization drops these send-timing values.
	 */
	public transient long sendStartTime;
	public transient TimeStatisticImpl sendTimeStat;

	public DelivablePackage(DelivableMessage message) {
		this.message = message;
	}

	public DelivableMessage getMessage() {
		return this.message;
	}

	public void setMessage(DelivableMessage _message) {
		this.message = _message;
	}

	public void setConnectionID(int id) {
		connectionID = id;
	}

	public int getConnectionID() {
		return connectionID;
	}

	public void setSessionID(int id) {
		sessionID = id;
	}

	public int getSessionID() {
		return sessionID;
	}

	public void setConsumerID(int id) {
		consumerID = id;
	}

	public int getConsumerID() {
		return consumerID;
	}

	public void setGConsumerID(long id) {
		GConsumerID = id;
	}

	public long getGConsumerID() {
		return GConsumerID;
	}

	public void setObserverID(int id) {
		observerID = id;
	}

	public int getObserverID() {
		return observerID;
	}

}
