/*
 * Delivers one queued item to one client: a JMS message goes through a MessageDispatcher, and
 * anything else goes to the client entry as an admin message. setMessage, setEntry and
 * setDispatcher must be called before run. The runnable registers itself on each message, so
 * processing is reported back through notifyProcessMessage.
 */
package jeus.jms.server.dispatcher;

import javax.jms.JMSException;

import jeus.jms.common.admin.AdminMessage;
import jeus.jms.common.admin.MessageEntry;
import jeus.jms.common.admin.PersistentReceivedMessage;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.server.JMSClientEntry;
import jeus.jms.server.JMSServer;

public class DispatchRunnable implements Runnable, MessageProcessNotifier {
	private Object message;
	private MessageDispatcher dispatcher;
	private JMSClientEntry entry;
	private boolean isBroadCasting;

	public void setMessage(Object obj) {
		message = obj;
	}

	/**
	 * Does nothing once JMSServer reports it is out of service. An item that is not a MessageImpl
	 * is cast to AdminMessage, so any other type fails here.
	 */
	public void run() {
		if (JMSServer.isService() == false)
			return;

		if (message instanceof MessageImpl) {
			MessageImpl msg = (MessageImpl) message;
			msg.setDispatcher(this);
			msg.setClientEntryID(entry.getEntryID());
			dispatcher.sendMessage(msg, isBroadCasting);
		} else {
			entry.sendAdminMessage((AdminMessage) message);
		}

	}// end run method

	public void setEntry(JMSClientEntry entry, boolean _isBroadCasting) {
		this.entry = entry;
		this.isBroadCasting = _isBroadCasting;
	}

	public void setDispatcher(MessageDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public void sendAdminMessage(AdminMessage message) {
		try {
			entry.sendData(message);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}// end of sendAdminMessage

	/**
	 * Acknowledges only messages with a non-negative observer ID. It sends the client a
	 * PersistentReceivedMessage carrying the message's JMS ID and that observer ID. Send errors
	 * are printed, not thrown.
	 */
	public void notifyProcessMessage(MessageImpl message) throws JMSException {
		int observerID = message.getObserverID();
		if (observerID >= 0) {
			JMSServer.log(4060, 2);
			MessageEntry adminMessage = new PersistentReceivedMessage(message
					.getJMSMessageID());
			adminMessage.setObserverID(message.getObserverID());
			sendAdminMessage(adminMessage);
		}
	}// end of notifyProcessMessage

}// end of DispatchRunnable class
