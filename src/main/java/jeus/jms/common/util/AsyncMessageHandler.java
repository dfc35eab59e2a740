/*
 * Records messages handed to a listener but not yet acknowledged, and turns listener outcomes into
 * acknowledge, recover or notify events sent through the source queue. messageConsuming adds a
 * message before delivery. messageConsumed acknowledges one message at a time in auto and dups-ok
 * modes. The session-level acknowledge, recoverLocal and recoverRemote act on the whole recorded
 * list. A transacted acknowledge keeps the list and moves ackIndex past what it sent, so the next
 * one sends only newer messages; any non-transacted clear empties the list.
 */
package jeus.jms.common.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.jms.MessageListener;
import javax.jms.Session;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.client.facility.consumer.ClientMessageQueue;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.admin.MessageHandleEvent;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

public class AsyncMessageHandler {
	private int sessionID;
	/**
	 * Position in consumed of the first message not yet covered by a transacted acknowledge.
	 */
	private int ackIndex;
	private LinkedList consumed;
	private ClientMessageQueue source;
	private final JeusLogger logger;

	public AsyncMessageHandler(int sessionID, ClientMessageQueue source) {
		this.sessionID = sessionID;
		this.source = source;
		logger = source.getLogger();
		consumed = new LinkedList();
	}

	public void messageConsuming(int ackMode, ClientMessage message) {
		if (logger.isLoggable(JeusLevel.DEBUG))
			logger.debug(" ++++ [AsyncMessageHandler/messageConsuming] " + source + " : " + message.getMessageID() + " -> " + this + " in ackmode " + ackMode);
		consumed.add(message);
	}

	public void onMessage(MessageListener listener, ClientMessage message) {
		if (logger.isLoggable(JeusLevel.DEBUG))
			logger.debug(" ++++ [AsyncMessageHandler/onMessage] " + source + " : " + message.getMessageID() + " -> " + listener.getClass());
	}

	public void messageConsumed(int ackMode, ClientMessage message) {
		if (logger.isLoggable(JeusLevel.DEBUG))
			logger.debug(" ++++ [AsyncMessageHandler/messageConsumed] " + source + " : " + message.getMessageID() + " <- " + this + " in ackmode " + ackMode);
		switch (ackMode) {
		case Session.AUTO_ACKNOWLEDGE:
		case Session.DUPS_OK_ACKNOWLEDGE:
			// remove returns false for a message already cleared or never recorded, so no
			// acknowledge goes out for it; dups-ok acknowledges are marked delayed.
			if (consumed.remove(message))
				acknowledge(message, (ackMode == Session.DUPS_OK_ACKNOWLEDGE));
			break;
		}
	}

	public void handleRuntimeException(int ackMode, RuntimeException e, ClientMessage message) {
		if (logger.isLoggable(JeusLevel.DEBUG))
			logger.debug(" ++++ [AsyncMessageHandler/handleRuntimeException] " + source + " : " + message.getMessageID() + " -> " + this);
		switch (ackMode) {
		case Session.SESSION_TRANSACTED:
		case Session.CLIENT_ACKNOWLEDGE:
			logger.log(Level.SEVERE, "runtime exception is ocurred in message listener for message " + message, e);
			break;
		case Session.AUTO_ACKNOWLEDGE:
		case Session.DUPS_OK_ACKNOWLEDGE:
			// A message no longer recorded, or delivered more times than its limit, is reported
			// with event code 52 instead of being redelivered. For example, with a limit of 3, a
			// delivery count of 4 sends the event, while 2 recovers it locally.
			if (!consumed.remove(message) || (message.getDeliveryCount() > getRecoveryLimit(message))) {
				MessageHandleEvent event = MessageUtil.createEventMessage((byte) 52, message);
				source.sendNotifyMessage(event);
			} else
				source.recover(message);
			break;
		}
	}

	private int getRecoveryLimit(ClientMessage message) {
		int limit = message.getRecoveryCount();
		// A positive per-message recovery count wins; zero or below falls back to the server
		// default.
		return limit > 0? limit : JMSServerEntry.RECOVERY_LIMIT;
	}

	private void acknowledge(ClientMessage message, boolean delayed) {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ++++ [AsyncMessageHandler/acknowledge] " + source + " : " + message.getMessageID());
		MessageHandleEvent event = source.createMessageEvent((byte) 50, message);
		event.setDelayed(delayed);
		notifyEvent(event);
	}

	public void acknowledge(boolean transacted) {
		// Nothing arrived since the last transacted acknowledge, e.g. 5 recorded with ackIndex 5,
		// so no event is sent.
		if (ackIndex >= consumed.size())
			return;
		// Only messages from ackIndex on are included; with 5 recorded and ackIndex 3 the last two
		// are sent.
		List target = consumed.subList(ackIndex, consumed.size());
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ++++ [AsyncMessageHandler/acknowledge] " + source + " : " + (transacted? "transacted " : "not transacted ") + getMessageIDs(target));
		MessageHandleEvent event = source.createMessageEvent((byte) 50, target);
		event.setTransacted(transacted);
		notifyEvent(event);
		clearConsumed(transacted);
	}

	public void recoverLocal() {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ++++ [AsyncMessageHandler/recoverLocal] " + source + " : " + getMessageIDs(consumed));
		// Hands every recorded message back to the source, including ones already sent in a
		// transacted acknowledge, then empties the list.
		source.recover(consumed);
		clearConsumed(false);
	}

	public void recoverRemote() {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ++++ [AsyncMessageHandler/recoverRemote] " + source + " : " + getMessageIDs(consumed));
		MessageHandleEvent event = source.createMessageEvent((byte) 49, consumed);
		notifyEvent(event);
		clearConsumed(false);
	}

	public void clearConsumed(boolean transacted) {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.debug(" ++++ [AsyncMessageHandler/clearConsumed] " + source + " : " + (transacted? "transacted " : "not transacted ") + this);
		if (transacted)
			ackIndex = consumed.size();
		else {
			consumed.clear();
			ackIndex = 0;
		}
	}

	public boolean isEmpty() {
		return consumed.isEmpty();
	}

	private void notifyEvent(MessageHandleEvent event) {
		event.setSessionID(sessionID);
		source.sendNotifyMessage(event);
	}

	private String getMessageIDs(List consumed) {
		StringBuffer buf = new StringBuffer();
		buf.append("[");
		Iterator i = consumed.iterator();
		// Same as a plain hasNext loop; a comma goes only between IDs, so two messages give "[id1,
		// id2]".
		for (boolean first = i.hasNext(); first; first = i.hasNext()) {
			ClientMessage o = (ClientMessage)i.next();
			buf.append(o.getMessageID());
			if (i.hasNext())
				buf.append(", ");
		}
		buf.append("]");
		return buf.toString();
	}

	public String toString() {
		return getMessageIDs(consumed);
	}
}
