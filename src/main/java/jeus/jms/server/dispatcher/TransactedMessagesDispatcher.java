/*
 * Waits until every message of a produced batch is reported processed, storing each message ID in
 * the slot that matches the message's position in the batch. On the last report it sends one
 * commit reply to the client. The reply is a GlobalTransactionCommitMessage or a
 * LocalTransactionCommitMessage depending on isGlobalTx, and an attached txContext is told of
 * completion first. txMessageSender pushes one message through the dispatcher under a transaction
 * context.
 */
package jeus.jms.server.dispatcher;

import java.util.Vector;

import javax.jms.JMSException;

import jeus.jms.common.admin.GlobalTransactionCommitMessage;
import jeus.jms.common.admin.LocalTransactionCommitMessage;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.server.JMSClientEntry;
import jeus.jms.server.transaction.txContext;

/**
 * Gathers the messageIDs of the produced messages as each one is processed,
 * and sends a transaction commit message to the client once all are done.
 */
public class TransactedMessagesDispatcher implements MessageProcessNotifier {
	private Vector producedMessages;
	/**
	 * Same length and order as producedMessages; each slot stays null until its message is
	 * reported.
	 */
	private String[] messageIDs;
	private int notifiedCount;
	private JMSClientEntry clientEntry;
	private int ObserverID;
	private txContext curTxCxt;
	private boolean isGlobalTx;

	public TransactedMessagesDispatcher(Vector _producedMessages, JMSClientEntry _clientEntry, int _ObserverID, txContext _curTxCxt) {
		this(_producedMessages, _clientEntry, _ObserverID, _curTxCxt, false);
	}
	
	public TransactedMessagesDispatcher(Vector _producedMessages, JMSClientEntry _clientEntry, int _ObserverID) {
		this(_producedMessages, _clientEntry, _ObserverID, false);
	}
	
	public TransactedMessagesDispatcher(Vector _producedMessages, JMSClientEntry _clientEntry, int _ObserverID, txContext _curTxCxt, boolean _isGlobalTx) {
		producedMessages = _producedMessages;
		clientEntry = _clientEntry;
		messageIDs = new String[producedMessages.size()];
		ObserverID = _ObserverID;
		curTxCxt = _curTxCxt;
		isGlobalTx = _isGlobalTx;
	}// end of TransactedMessagesDispatcher constructor
	
	/**
	 * This form leaves curTxCxt null, so completion sends the reply without notifying any
	 * transaction context.
	 */
	public TransactedMessagesDispatcher(Vector _producedMessages, JMSClientEntry _clientEntry, int _ObserverID, boolean _isGlobalTx) {
		producedMessages = _producedMessages;
		clientEntry = _clientEntry;
		messageIDs = new String[producedMessages.size()];
		ObserverID = _ObserverID;
		isGlobalTx = _isGlobalTx;
	}// end of TransactedMessagesDispatcher constructor

	public void notifyProcessMessage(MessageImpl message) throws JMSException {
		// The position comes from the vector's equals-based search, and it fixes the slot that
		// receives the ID.
		int objPos = producedMessages.indexOf(message);
		if (objPos < 0) {
			System.out
					.println("[JMS] TransactedMessageDispatcher error in notifyProcessMessage, not existent message "
							+ message);
		} else {
			messageIDs[objPos] = message.getJMSMessageID();
			notifiedCount++;
			// In a batch of three, the third accepted report sends the reply. Reports for messages
			// outside the batch are printed and not counted.
			if (notifiedCount == messageIDs.length) {
				if(curTxCxt != null)
					curTxCxt.notifyCompleted(true);
				
				Object responseMsg;
				if (isGlobalTx) {
					GlobalTransactionCommitMessage globalTransactionCommitMessage = new GlobalTransactionCommitMessage();
					globalTransactionCommitMessage.messageIDs = messageIDs;
					globalTransactionCommitMessage.setObserverID(ObserverID);
					responseMsg = globalTransactionCommitMessage;
				} else {
					LocalTransactionCommitMessage localTransactionCommitMessage = new LocalTransactionCommitMessage(null, null,
							messageIDs);
					localTransactionCommitMessage.setObserverID(ObserverID);
					responseMsg = localTransactionCommitMessage;
				}
				try {
					// The transaction context has already been told of completion, so a failed
					// send is only printed.
					clientEntry.sendData(responseMsg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}// end of notifyProcessMessage

	// sends a message through the dispatcher within the given transaction context
	public static class txMessageSender implements Runnable {
		MessageDispatcher dispatcher;
		MessageImpl msg;
		txContext txCxt;

		public txMessageSender(MessageDispatcher _dispatcher, MessageImpl _msg, txContext _txCxt) {
			dispatcher = _dispatcher;
			msg = _msg;
			txCxt = _txCxt;
		}

		public void run() {
			dispatcher.sendMessage(msg, txCxt);
		}
	}
}// end of TransactedMessagesDispatcher class
