/*
 * Abstract consumer that intercepts acknowledgement admin messages before the inherited handling.
 * Operation 50 carries one message ID and operation 66 carries several. Each ID is passed, with
 * the event's transacted flag, to handleAcknowlege, which subclasses implement. Any other
 * operation falls through to AbstractConsumer.
 */
package jeus.jms.server;

import java.util.Iterator;

import javax.jms.JMSException;

import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.MultipleMessageHandleEvent;
import jeus.jms.common.message.admin.SingleMessageHandleEvent;
import jeus.jms.server.manager.SubscriptionManager;

public abstract class JMSConsumer extends AbstractConsumer {
	
	public JMSConsumer(SubscriptionManager manager, long connectionID, int consumerID) {
		super(manager, connectionID, consumerID);
	}
	
	public void handleMessage(MessageContainer packet) throws JMSException {
		AdminMessage message = (AdminMessage)packet;
		switch(message.getOperationID()) {
		case 50:
			acknowledge((SingleMessageHandleEvent)message);
			break;
		case 66:
			acknowledge((MultipleMessageHandleEvent)message);
			break;
		default:
			super.handleMessage(message);
		}
	}
	
	/**
	 * IDs are acknowledged in iterator order. A failure stops the loop, so earlier IDs stay
	 * acknowledged and later ones are not processed.
	 */
	private void acknowledge(MultipleMessageHandleEvent message)
		throws JMSException {
		boolean transacted = message.isTransacted();
		Iterator it = message.getMessageIterator();
		while (it.hasNext()) {
			MessageID messageID = (MessageID)it.next();
			handleAcknowlege(transacted, messageID);
		}
	}
	
	private void acknowledge(SingleMessageHandleEvent message)
		throws JMSException {
		boolean transacted = message.isTransacted();
		MessageID messageID = message.getMessageID();		
		handleAcknowlege(transacted, messageID);
	}
	
	/**
	 * Called once per acknowledged message ID, with the transacted flag of the event that carried
	 * it.
	 */
	abstract void handleAcknowlege(boolean transacted, MessageID chid) throws JMSException;
}
