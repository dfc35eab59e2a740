/*
 * Records one durable subscriber: client id, subscription name, destination name, message
 * selector, whether delivery is synchronous, whether the subscriber and its client id are active,
 * and how many messages are waiting for it. The fields are public and each setter assigns one
 * field directly.
 */
package jeus.descriptor.jms;

import java.io.Serializable;

public class DurableSubscriberDescriptor implements Serializable, JMSDescriptorClass
{
	public String clientID;
	public String name;
    public String destName;
	public String selector;
	public boolean isSyncReceive;
	public boolean isActive;
	public int messageInQueue;
	public boolean isActiveClientID;

    public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

    public void setDestinationName(String name) {
		this.destName = name;
	}

    public String getDestinationName() {
		return destName;
	}

	public void setClientID(String name) {
		this.clientID = name;
	}

	public String getClientID() {
		return clientID;
	}

	public void setSelector(String selector) {
		this.selector = selector;
	}

	public String getSelector() {
		return selector;
	}

	/**
	 * Returns the subscription name, which is null until setName is called.
	 */
	public String toString() {
		return name;
	}


	public void setActivity( boolean active) {
		isActive = active;
	}

	public boolean isActive() {
		return isActive;
	}

	/**
	 * true means synchronous receive; the value is the one returned by isSyncReceive.
	 */
	public void setReceiveMode(boolean isSync) {
		this.isSyncReceive = isSync;
	}

	public boolean isSyncReceive() {
		return isSyncReceive;
	}

	/**
	 * Stored in messageInQueue as the number of messages waiting for this subscriber.
	 */
	public void setMessageNumber(int number) {
		messageInQueue = number;
	}

	public int getMessageNumber() {
		return messageInQueue;
	}

	public void setClientIDActivity(boolean activity) {
		isActiveClientID = activity;
	}

	public boolean isActiveClientID() {
		return isActiveClientID;
	}
}
