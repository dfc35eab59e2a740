package jeus.jms.server.manager;

import java.util.ArrayList;
import java.util.Vector;

import javax.jms.JMSException;

import jeus.jms.common.jms.destination.QueueImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.jms.message.MessageInfo;
import jeus.jms.common.jms.message.TextMessageImpl;
import jeus.jms.common.util.MaxHeap;
import jeus.jms.common.util.ThreadPool;
import jeus.jms.server.JMSServer;
import jeus.jms.server.jms.JMSSessionConnector;
import jeus.jms.server.message.MessageCheck;
import jeus.jms.server.transaction.txContext;
import jeus.util.Logger;

/*
 * Queue manager that extends QueueManager.
 * Mulitple consumers can listen to this queue. Message will be sent to specific
 * consumer in roundrobin. Only one consumer will receive single message. But
 * message will be stored until it is acknowledged.
 */

public class QueueMRManager extends QueueManager {
	/**
	 * list for anonymous consumer
	 */
	private ArrayList consumerList = new ArrayList();
	/**
	 * next consumer ID to receive message when round-robin is used for receiving message
	 */
	private int nextConsumerNumber = 0;
	/**
	 * how long to wait in milliseconds until resend it. When a new consumer is added, it is the interval to check Queue and sending delivered message.
	 */
	private static long AutoRedeliverInterval = ThreadPool.getLongParamValue("jeus.jms.server.Queue.AutoRedeliverInterval", -1L);
	/**
	 * When one of consumers closes, it tries to send non-acked messages if it is true. 
	 */
	private static final boolean SendRemainingOnConsumerClose = ThreadPool.getBooleanParamValue("jeus.jms.server.Queue.SendRemainingOnConsumerClose", false);
	/**
	 * is ready to receive time-out message ?
	 */
	private boolean isRegistered = false;
	
	public QueueMRManager(QueueImpl destination, int DBOUT_MESSAGE_SIZE) {
		super(destination, DBOUT_MESSAGE_SIZE);
	}

	/**
	 * add a new consumer.
	 */
	public void addJMSConsumer(ManagerConnector consumer) 
	  throws JMSException {
		synchronized(consumerList) {			
			_addJMSConsumer(consumer);
		}
	}


	private void _addJMSConsumer(ManagerConnector consumer) 
	  throws JMSException {
		consumer.setDestination(destination);
		consumerList.add(consumer);
		// Registration happens once per manager while any consumer exists. The default interval of
		// -1 disables it.
		if ((AutoRedeliverInterval > 0) && (! isRegistered)) {
			QueueEventEntry qEventEntry = new QueueEventEntry(destination.toString(), AutoRedeliverInterval, true, this);
			try {
				EventManager.instance.add(qEventEntry);
				isRegistered = true;
			} catch(JMSException ex) {
				Logger.directLog("[QueueMRManager] for " + destination.toString() + 
						" could not register itself to EventManager:" + ex.getMessage());
			}
		} 
		MaxHeap storedMsgs = messageTable.getNonAckedMessages();
		int _storedMsgSize = storedMsgs.size();
		JMSServer.log(destination, "[QueueMRManager] " + destination.getName() + " added consumer " + consumer + 
		", total number of consumers :" + consumerList.size() +
		", total number of messages:" + _storedMsgSize);

		for (int i=0; i<_storedMsgSize; i++) {
			MessageImpl _msg = (MessageImpl) storedMsgs.get();
			// Messages with status 2 are dropped from storage rather than delivered.
			if (_msg.getStatus() == 2) {
				removeExpiredMessage(_msg.getJMSMessageID());
				continue;
			} 
			// with other consumers present, messages already being delivered
			// are not sent again until their delivery times out
			if ( (consumerList.size() > 1) )  {
				if (_msg.getStatus() == 3) {
					if (! (MessageCheck.isStartDeliverTimeout(_msg, AutoRedeliverInterval))) {
						continue;
					} 
				}
				try {
					if (_msg.getJMSRedelivered()) {
						if (! MessageCheck.isDeliveredTimeout(_msg, AutoRedeliverInterval) ) {
							continue;
						}
					}
				} catch (JMSException ex) {
					// If the redelivered flag cannot be read, the message is still sent.
					try {
						JMSServer.log("[QueueMRManager] could not check delivered timeout for message " + _msg.getJMSMessageID()+ ", so keep sending it");
					} catch(JMSException ex2){};
				}
			}

			if (MessageCheck.isNotExpiredMessage(_msg)) {
				// Status 3 and the start send time are set before delivery, because
				// isStartDeliverTimeout checks them when the next consumer is added.
				_msg.setStatus(3);
				_msg.setJMS_JEUS_StartSendTime(System.currentTimeMillis());
				if (consumer.deliver(_msg, _msg.getJMSRedelivered())) {
				};
			} else {
				removeExpiredMessage(_msg.getJMSMessageID());
			}
		}
	}

	/**
	 * send mesage synchronously. All connection threads will wait until the job is finished, there are many factors to make contention.
	 */
	public void sendMessage(MessageImpl message) 
	  throws JMSException {		  	
		synchronized (consumerList) {
			_sendMessage(message);
		}
	}

	/**
	 * send mesage. No need to set JMSRedelivered
	 */
	public void sendMessageTx(MessageImpl message, txContext _txCxt) {
		synchronized (consumerList) {
			ManagerConnector consumer = getCurrentConsumer(message);
			if (consumer != null) {
				try {
					// Unlike _sendMessage, the message is stored only when a consumer was
					// selected, is not written to the database and is never marked delivered here.
					messageTable.addNonAckedMessage(message);
					//it does not know whether it will be sent
					if (consumer.deliver(message, false)) {
					}
				} catch (JMSException ex) {
					JMSServer.log("[QueueMRManager] sendMessageTx problem in sending message to consumer ", ex);
				}
			}
		}
	}


	private void _sendMessage(MessageImpl message) 
	  throws JMSException {			
		ManagerConnector consumer = getCurrentConsumer(message);
		JMSServer.log("[JMS] QueueMRManager.sendMessage message:" + message + ", "
				+ message.getJMSMessageID() + ", queue:"
				+ destination.getName() + ", "
				+ this
				+ ", " + (message instanceof TextMessageImpl ? ((TextMessageImpl)message).getText() : "Not Text")
				+ ", isClosed:" + isClosed + ", " 
				+ (consumer == null ? " null Consumer" : " consumer of " 
						+ "(" + consumer.getGConsumerID() + ")"
				));
		if (! isClosed) {
			JMSServer.log(destination, 4172, new String[]{destination.getName(), message.getJMSMessageID()}, 2);
			//we do not check whether consumer exists or not
			if ((message.getJMSDeliveryMode() == 2) && (JMSServer.isStorable())) {
				messageTable.addMessageToDB(message);				
			}
			messageTable.addNonAckedMessage(message);
			if (consumer != null) {
				//it does not check whether it will be sent
				try {
					// Marked delivered only when deliver returns true. On an exception, every
					// consumer is tried in list order instead.
					if (consumer.deliver(message, false)) {
						messageTable.setMessageDelivered(message);
					}
				} catch(Exception ex) {
					//delivery failed, so try the other consumers
					try {
						trySendMessage(message);
					} catch (Exception ex2) {}					
				}
			}
			//could be sent or not. It doesn't matter.
			message.notifyProcessMessage();
		} else {
			message.notifyProcessMessage();
		}
	}

	/**
	 * tries every consumer in turn until one accepts the message.
	 * it is only marked as delivered when a consumer accepted it
	 */
	private void trySendMessage(MessageImpl _msg) {
		// Java monitors are reentrant, so this lock can be taken again while _sendMessage already
		// holds it.
		synchronized (consumerList) {
			try {
				int totalSize = consumerList.size();
				for (int i=0; i<totalSize; i++) {
					ManagerConnector msgCon = (ManagerConnector) consumerList.get(i);
					if (msgCon != null) {
						try {
							if (msgCon.deliver(_msg, false)) {
								messageTable.setMessageDelivered(_msg);
								_msg.setJMS_JEUS_LastSentTime(System.currentTimeMillis());
								return;
							}
						} catch (Exception ex2) {
							//ignore it
						}
					} 
				}
			} catch (Exception ex) {
				//ignore it
			}
		}
	}

	public void removeJMSConsumer(ManagerConnector consumer) {
		synchronized(consumerList) {
			_removeJMSConsumer(consumer);
		}
	}


	private void _removeJMSConsumer(ManagerConnector consumer) {
		// The count logged is taken before the removal.
		JMSServer.log(destination, "[QueueMRManager]  " + destination.getName()
				+ " removed consumer " + consumer
				+ ", total number of consumers :" + consumerList.size());

		try {
			boolean isRemoved = consumerList.remove(consumer);
			if (! isRemoved) {
				JMSServer.log("[QueueMRManager] (" + this + ") could not remove consumer. " +
				"Probably not existent consumer");
			}
		} catch (Exception ex) {}

		// With no consumers left, timed redelivery stops. isRegistered is reset so the next added
		// consumer registers again.
		if (consumerList.size() == 0) {
			try {
				EventManager.instance.remove(destination.toString());
				isRegistered = false;
			} catch(JMSException ex) {
				JMSServer.log("[QueueMRManager] for " + destination.toString() + 
						 " could not deregister from EventManager" );
			}

		} else {
			//at least one consumer, so send non-acked timeout message
			//immediately send messages
			if (SendRemainingOnConsumerClose) sendNonAckedTimeoutMessage();
		}
	}

	public void close() 
	  throws JMSException {	
		// Closing the base manager comes first, then each consumer manager, then the message
		// table.
		super.isCloseSuper();
		synchronized (consumerList) {
			try {
				int _totalSize = consumerList.size();
				for (int i=0; i<_totalSize; i++) {
					ManagerConnector msgCon = (ManagerConnector) consumerList.get(i);
					if (msgCon != null) {
						msgCon.closeManager();
					}
				}
			} catch(Exception ex) {
			}
			// messageTable and messageQueue are nulled under the same lock that the send and add
			// paths take.
			if (messageTable != null) messageTable.close();
			messageQueue = null;
			messageTable = null;
		}	
		
		// Deregistration happens only if registration succeeded.
		if (AutoRedeliverInterval > 0) {
			if (isRegistered) {
				try {
					EventManager.instance.remove(destination.toString());
					isRegistered = false;
				} catch(Exception ex) {
					Logger.directLog("[QueueMRManager] for " + destination.toString() + 
							 " could not deregister itself to EventManager:" + ex.getMessage() );
				}
			}
		}
	}

	/**
	 * get the consumers of this queue
	 */
	public ArrayList getJMSConsumers() {
		synchronized (consumerList) {
			// A shallow copy, so callers such as dumpStatus can iterate without holding the lock.
			return (ArrayList) consumerList.clone();			
		}
	}

	/**
	 * send non-acked messages once again If there are more than one redelivered messages, it should not both set jmsredelivered.
	 * Make sure old stowage is removed for this queue before calling this, Otherwise they
	 * would not be removed.
	 */
	void sendNonAckedTimeoutMessage() {
		synchronized (consumerList) {
			MaxHeap storedMsgs = messageTable.getNonAckedMessages();
			int _storedMsgSize = storedMsgs.size();
			JMSServer.log("[QueueMRManager] try to send non-acked messages for " + destination + ", total number of non-acked messages:" + _storedMsgSize +
							", total number of consumers :" + consumerList.size());
			for (int i=0; i<_storedMsgSize; i++) {
				MessageImpl _msg = (MessageImpl) storedMsgs.get(i);
				if (_msg.getStatus() == 2) {
					try {
						removeExpiredMessage(_msg.getJMSMessageID());
					} catch(JMSException ex) {
						try {
							JMSServer.log("[QueueMRManager] could not remove acknowledged message for "+ _msg.getJMSMessageID() + ", concluding it is already removed from storage." + ex.getMessage());
						} catch (JMSException ex2) {};
					}
					continue;
				} else {
					//redelivered messages are sent again only after their delivery timed out
					try {			
						// Redelivered messages are skipped until their delivery timed out. If that
						// check fails, the message is still sent.
						if (_msg.getJMSRedelivered()) {
							if (! MessageCheck.isDeliveredTimeout(_msg, AutoRedeliverInterval) ) {
								continue;
							}					
						}
					} catch (JMSException ex) {}
					
					try {
						if (MessageCheck.isNotExpiredMessage(_msg)) {
							ManagerConnector current_conumser = getCurrentConsumer(_msg);
							// Marked delivered with a fresh last sent time only when the chosen
							// consumer accepted it.
							if (current_conumser != null && current_conumser.deliver(_msg, _msg.getJMSRedelivered())) {
								messageTable.setMessageDelivered(_msg);
								_msg.setJMS_JEUS_LastSentTime(System.currentTimeMillis());
							}
						} else {
							removeExpiredMessage(_msg.getJMSMessageID());
						}
					} catch (JMSException ex) {
						try {
							JMSServer.log("[JMS] QueueRMManager could not send delivered time-out message for " + _msg.getJMSMessageID());
						} catch(JMSException ex2) {};
					}
				}
			}
		}
	}

	/**
	 * get the next consumer in round-robin order that accepts the message.
	 * If there were no such consumers, it returns null.
	 */
	private ManagerConnector getCurrentConsumer(MessageImpl msg) {		
		try {
			ManagerConnector msgCon = null;
			int totalSize = consumerList.size();
			for (int i=0; i < totalSize; i++) {
				if (nextConsumerNumber >= totalSize) {
					nextConsumerNumber = totalSize-1;
				}
				msgCon = (ManagerConnector) consumerList.get(nextConsumerNumber++);
				if (nextConsumerNumber >= totalSize) {
					nextConsumerNumber = 0;
				}
				if (msgCon != null) {
					// A null message means any present consumer will do; recover relies on this.
					if (msg == null) return msgCon;
					if (msgCon.isSelectedMessage(msg)) {
						return msgCon;
					}
				}
			}
			return null;
		} catch (Exception ex) {
			return null;
		}
	}
	
	
	/**
	 * overwritten to consider timeout while redelivered after being sent
	 * however it just means check whether it need to be updated in DB
	 * which means at least AutoRedeliverInterval is guaranteed
	 */
	
	public void notifyDelivered(MessageImpl message, ManagerConnector consumer) throws JMSException {
		//JMS_JEUS_LastSentTime should be increated for check time-out
		//So setting here
		message.setJMS_JEUS_LastSentTime(System.currentTimeMillis());
		super.notifyDelivered(message, consumer);
	}
	

	/**
	 * tell global recover to consumers
	 * every consumer should recover unack message including 
	 * processed messages that were just unsubscribed
	 */
	public void recover(String messageID) {
		synchronized(consumerList) {
			// With no receivers, the message is only flagged as not delivered, and recovery ends
			// here.
			if (consumerList.size() == 0) {
				JMSServer.log(destination, "[QueueMRManager] There is no receiver registered currently for the queue(" + destination.getName() + "), so has nothing to do with global recover for the queue");
				try {
					notifyDelivered(messageID, false);
				} catch(JMSException ex) {					
					JMSServer.log("[JMS] QueueMRManager could not set message for " + messageID + " to be delivered while recovering");
					ex.printStackTrace();
				}
				return;
			}	
			// Recovery goes to one consumer chosen round-robin, not to all of them.
			ManagerConnector consumer = getCurrentConsumer(null);
			if (!(consumer instanceof JMSSessionConnector) ) {
				JMSServer.log("[QueueManager] Internal error in doing global recover. The registered consumer(" + consumer.getClass().getName() + ") is not JMSSessionConnector");
			}
			try {
				((JMSSessionConnector)consumer).recover(messageID);
			} catch(JMSException ex) {				
				JMSServer.log(destination, "[QueueManager] Problem in doing global recover for the queue(" + destination.getName() + ") and messageID(" + messageID + ")");

			}
		}
	}
	
	
	public void dumpStatus() {
		ArrayList consumers = this.getJMSConsumers();
		JMSServer.log(destination.getName() + " has total consumers of " + consumers.size(), 2);
		try {
			for(int i=0;i<consumers.size();i++){
				ManagerConnector connector = (ManagerConnector)consumers.get(i);
				JMSServer.log(i+"th consumer:"+connector);			
			}
		} catch(Throwable e){
			JMSServer.log(destination.getName() + " got problem in retreiving conusmers info ", 3, e); 
		}
		
		try {
			//it is good to show delivered info in dumping
			Vector msgInfos = getMessageInfo("true");
			JMSServer.log(destination.getName() + " has total messages of " + msgInfos.size(), 2);
			for (int i=0; i< msgInfos.size(); i++) {
				MessageInfo info = (MessageInfo)msgInfos.elementAt(i);
				JMSServer.log(i+"th message:"+info.messageID+", "+info.getMessageType()+", createdTime:"+ info.createdTime + ", delivered: " + info.delivered);
			}
		} catch(JMSException e) {
			JMSServer.log(destination.getName() + " got problem in retreiving message info ", 3, e); 
		}
	}
}
