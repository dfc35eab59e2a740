/*
 * Client-side message consumer that turns JMS receive calls and listener changes into admin
 * messages, sent through its session with its consumer ID attached. Setting a listener switches
 * the consumer to asynchronous mode, and clearing it switches back to synchronous mode; each of
 * these messages is kept in stateStorage. The receive variants encode their mode in one timeout
 * value: -2 waits with no limit, -1 does not wait, and zero or more waits that long. A received
 * message gets the consumer IDs from the reply, is made read-only, and is reported to the session.
 * close either closes the consumer on the server or, for one never registered, only clears local
 * state.
 */
package jeus.jms.common.jms.consumer;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.common.admin.AdminMessage;
import jeus.jms.common.admin.AsynchronousReceiveMessage;
import jeus.jms.common.admin.CloseConsumerMessage;
import jeus.jms.common.admin.SynchronousReceiveMessage;
import jeus.jms.common.admin.SynchronousRequestMessage;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.jms.session.SessionImpl;
import jeus.jms.common.state.StateStorage;
import jeus.jms.common.util.ThreadPool;
import jeus.util.ErrorMsgManager;

public class MessageConsumerImpl implements MessageConsumer {
	private SessionImpl session;
	private String messageSelector;
	private MessageListener listener;

	/**
	 * Stays -1 until the session assigns an ID; close uses its sign to tell whether the server
	 * knows this consumer.
	 */
	private int consumerID = -1;
	/**
	 * True only while close runs; during that time receive calls return null instead of throwing.
	 */
	private boolean isClosedCalled;
	protected boolean isClosed = false;
	
	/**
	 * Records the listener-mode admin messages sent by setMessageListener.
	 */
	public StateStorage stateStorage = new StateStorage();

    /**
     * Read once at class load and false unless the parameter is set. When true, every synchronous
     * receive uses the session's default reply wait instead of one derived from the timeout.
     */
    static final boolean ReceiveTimeout = ThreadPool.getBooleanParamValue("jeus.jms.client.receiveTimeout", false);

	public MessageConsumerImpl() {
		initStateStorage();
	}

	public MessageConsumerImpl(String messageSelector) {
		this.messageSelector = messageSelector;
		initStateStorage();
	}

	/**
	 * Both constructors call this, so the storage is prepared before setMessageListener adds any
	 * state.
	 */
	private void initStateStorage(){
		// listener set / listener remove states
		stateStorage.addSelectStates((byte) 94, (byte) 95);
	}
	
    public void setSession(SessionImpl session) { this.session = session; }
	public void setConsumerID(int consumerID) { this.consumerID = consumerID; }

	/**
	 * Each send stamps the consumer ID first, so messages sent before setConsumerID carry -1.
	 */
	public AdminMessage sendAdminMessageWithObserver(AdminMessage message) throws JMSException {
		message.setConsumerID(consumerID);
		return session.sendAdminMessageWithObserver(message);
	}

	public AdminMessage sendAdminMessageWithObserver(AdminMessage message, long moreTimeout) throws JMSException {
		message.setConsumerID(consumerID);
		return session.sendAdminMessageWithObserver(message, moreTimeout);
	}

	public void sendAdminMessage(AdminMessage message) throws JMSException {
		message.setConsumerID(consumerID);
		session.sendAdminMessage(message);
	}

	/** Common MessageConsumer Interface */
	public String getMessageSelector() throws JMSException {
		if (isClosed == true) throw new javax.jms.IllegalStateException(
                ErrorMsgManager.getLocalizedString(4211));
		return messageSelector;
	}

	public MessageListener getMessageListener() throws JMSException {
		if (isClosed == true) throw new javax.jms.IllegalStateException(
                ErrorMsgManager.getLocalizedString(4211));
		return listener;
	}

	/**
	 * The listener is stored before the server is told. Passing null sends the synchronous-mode
	 * message instead of the asynchronous one.
	 */
	public void setMessageListener(MessageListener listener) throws JMSException {
		if (isClosed == true) throw new javax.jms.IllegalStateException(
                ErrorMsgManager.getLocalizedString(4212));
		this.listener = listener;

		if ( listener!= null ){
			AsynchronousReceiveMessage message = new AsynchronousReceiveMessage();
			sendAdminMessage(message);
			stateStorage.addState(message);
		} else{
			SynchronousReceiveMessage message = new SynchronousReceiveMessage();
			sendAdminMessage(message);
			stateStorage.addState(message);
		}
	}

	public Message receive() throws JMSException {
		// -2 asks the server to wait with no limit.
		return sendSynchronousRequestMessage(-2);
	}

	public Message receive(long timeout) throws JMSException {
		// Negative values are refused because -1 and -2 are used internally as mode markers. A
		// timeout of 0 goes through as an ordinary wait.
		if (timeout < 0) throw new JMSException("[MessageConsumerImpl] the timeout should be equal to or greater than 0");
		return sendSynchronousRequestMessage(timeout);
	}

	public Message receiveNoWait() throws JMSException {
		// -1 asks the server not to wait.
		return sendSynchronousRequestMessage(-1);
	}

    private Message sendSynchronousRequestMessage(long timeout) throws JMSException {
        if (isClosedCalled == true) return null;
        if (isClosed == true) {
            throw new javax.jms.IllegalStateException(
                    ErrorMsgManager.getLocalizedString(4212));
        }
        // A session that is not started returns null without contacting the server.
        if (session.isStarted() == false) return null;
        SynchronousRequestMessage message = new SynchronousRequestMessage(timeout);

        // Example with the flag off: receive(5000) waits for a reply for 5000 plus
        // JMSServerEntry.message_timeout, receiveNoWait waits only message_timeout, and receive
        // passes -1 as moreTimeout.
        if (ReceiveTimeout) {
            message = (SynchronousRequestMessage)sendAdminMessageWithObserver(message);
        } else {
            if (timeout == -2) {
                message = (SynchronousRequestMessage)sendAdminMessageWithObserver(message, -1);
            } else if (timeout == -1) {
                message = (SynchronousRequestMessage)sendAdminMessageWithObserver(
                        message, JMSServerEntry.message_timeout);
            } else {
                message = (SynchronousRequestMessage)sendAdminMessageWithObserver(
                        message, timeout + JMSServerEntry.message_timeout);
            }
        }

        MessageImpl msg = message.getMessage();
        // A null message in the reply means nothing was delivered, and null is returned unchanged.
        if (msg != null) {
            msg.setConsumerID(message.getConsumerID());
            msg.setGConsumerID(message.getGConsumerID());
            msg.setReadOnlyMode();
            session.notifyReceiveMessage(msg);
        }
        return msg;
    }

	public boolean isClosedCalled() { return isClosedCalled; }
	public boolean isClosed() { return isClosed; }

	/**
	 * The method lock serializes concurrent closes. The session lock keeps the server-side close
	 * and removeConsumer together against other work synchronized on the session.
	 */
	public synchronized void close() throws JMSException {
		isClosedCalled = true;
		try {
		if (isClosed != true) {
			if (consumerID >= 0) {
				synchronized (session) {
					sendAdminMessageWithObserver(new CloseConsumerMessage());
					isClosed = true;
					session.removeConsumer(consumerID);
				}
			} else {
				// A consumer with no ID was never registered, so only the local state is cleared;
				// errors from that step are ignored.
				try{
					stateStorage.clear();
				} catch(Exception e){ }
				isClosed = true;
			}
		}
		} finally {
			// Reset even when closing fails, so later receive calls act on isClosed again.
			isClosedCalled = false;
		}
	}
	
	/**
	 * Resets both flags so the consumer can be used again. Nothing is sent to the server.
	 */
	public void clearState(){
		isClosedCalled = false;
		isClosed = false;
	}
}
