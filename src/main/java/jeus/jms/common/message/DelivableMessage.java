/*
 * Holds the routing IDs that travel with a JMS message: observer, connection, session, consumer
 * and a long GConsumerID, each -1 until set. JwriteExternal and JreadExternal move four of them
 * through DataIO in the same order, and setInnerData copies all five into another instance.
 */
package jeus.jms.common.message;

import java.io.IOException;
import java.io.Serializable;

import jeus.management.j2ee.statistics.TimeStatisticImpl;

public class DelivableMessage implements Serializable {
	private int observerID = -1;
	private int connectionID = -1;
	private int sessionID = -1;
	private int consumerID = -1;
	private long GConsumerID = -1;

	/**
	 * Marked transient, so Java serialization drops these send-timing values.
	 */
	public transient long sendStartTime;
	public transient TimeStatisticImpl sendTimeStat;

	/**
	 * Writes observer, connection, session and consumer in that order; JreadExternal reads the
	 * same order, and GConsumerID is not part of this pair.
	 */
	public void JwriteExternal(DataIO dio) throws IOException {
		dio.writeInt(observerID);
		dio.writeInt(connectionID);
		dio.writeInt(sessionID);
		dio.writeInt(consumerID);
	}

	public void JreadExternal(DataIO dio) throws IOException {
		observerID = dio.getInt();
		connectionID = dio.getInt();
		sessionID = dio.getInt();
		consumerID = dio.getInt();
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

	public String toString() {
		return (new StringBuffer().append("connectionID:").append(connectionID)
				.append(", GConsumerID:").append(GConsumerID).append(
						", observerID:").append(observerID).append(", ").append(
						super.toString())).toString();
	}

	/**
	 * Copies the five IDs into the given object and leaves its transient timing fields untouched.
	 */
	public void setInnerData(DelivableMessage cloneObject) {
		cloneObject.observerID = this.observerID;
		cloneObject.connectionID = this.connectionID;
		cloneObject.sessionID = this.sessionID;
		cloneObject.consumerID = this.consumerID;
		cloneObject.GConsumerID = this.GConsumerID;
	}
}
