/*
 * Adapts a MessageHandler to RemoteCall. Arriving messages go to the handler; a JMSException from
 * handling goes to handleException with this descriptor's observer ID set on the message.
 * isArrived always returns false, and both cancel methods do nothing.
 */
package jeus.jms.common.util;

import javax.jms.JMSException;

import jeus.jms.common.message.MessageContainer;

public class CallBackDescriptor implements RemoteCall {
	private final MessageHandler handler;
	private final int observerID;

	public CallBackDescriptor(MessageHandler handler, int observerID) {
		this.handler = handler;
		this.observerID = observerID;
	}

	public boolean messageArrived(MessageContainer message) {
		try {
			handler.handleMessage(message);
			return true;
		} catch (JMSException e) {
			// The observer ID is set only on this failure path; returning false reports that
			// handling failed.
			message.setObserverID(observerID);
			handler.handleException(message, e);
			return false;
		}
	}

	public boolean messageFailed(MessageContainer message, JMSException e) {
		handler.handleException(message, e);
		// Returns true after passing the failure to the handler.
		return true;
	}

	public boolean isArrived() {
		return false;
	}

	public void cancelByException(JMSException e) {
	}

	public void cancel() {
	}

	public String toString() {
		return "CB:" + observerID  + ":" + handler;
	}
}
