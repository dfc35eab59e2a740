/*
 * Routes admin messages from a client-side consumer, by operation code, to lifecycle actions,
 * request handling, dispatch suspend and resume, and per-message return, recover and poison
 * operations. The per-message operations go to the subscription manager held by the superclass.
 * For events that carry several message IDs, the IDs are handled from last to first through the
 * event's inverse iterator. activate registers the MBean before activating with the manager, and
 * tears both down again if either step fails. Replies are built from the incoming packet's meta
 * header and sent through sendReply.
 */
package jeus.jms.server;

import java.util.ListIterator;

import javax.jms.JMSException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.JMSEndpointStats;

import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.MultipleMessageHandleEvent;
import jeus.jms.common.message.admin.SingleMessageHandleEvent;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.common.util.MessageHandler;
import jeus.jms.server.comm.JMSServerManager;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.mbean.JMSEndPointResource;
import jeus.util.message.JeusMessage_JMS;

public abstract class AbstractConsumer extends MessageDispatcher implements MessageHandler {
	protected String consumerName;
	
	/**
	 * Used by getEntry to look up this consumer's client channel through the broker.
	 */
	protected final long connectionID;
	protected final int consumerID;
	
	/**
	 * Null until registerMBean sets it and again after destroyMBean, so getObjectName returns null
	 * outside that window.
	 */
	protected JMSEndPointResource mbean;
	protected JMSEndpointStats stats;
	
	protected AbstractConsumer(SubscriptionManager manager, long connectionID, int consumerID) {
		super(manager);
		this.connectionID = connectionID;
		this.consumerID = consumerID;
	}

	/**
	 * The packet is always cast to AdminMessage. Only operations 5 and 6 send a reply here, and
	 * they send it after stopConsumer or closeConsumer has returned. Any other code raises a
	 * JMSException carrying the code as text, for example "7".
	 */
	public void handleMessage(MessageContainer packet) throws JMSException {
		AdminMessage message = (AdminMessage)packet;
		switch (message.getOperationID()) {
			case 4 :
				startConsumer();
				break;

			case 5 :
				stopConsumer();
				sendReply(message);
				break;
    	
 	    	case 6 :
 	    		closeConsumer();
			    sendReply(message);
			    break;
			    
			case 32 :
			    syncRequest(message);
			    break;

			case 33 :
			    asyncRequest(message);
			    break;
			    
			case 34 :
				suspendDispatch();
				break;
				
			case 35 :
				resumeDispatch();
				break;

			case 48 :
				returnBack((SingleMessageHandleEvent)message);
			    break;
			    
			case 49 :
				recover((SingleMessageHandleEvent)message);
			    break;
				
			case 52 :
				poisonedMessage((SingleMessageHandleEvent)message);
				break;
				
			case 64 :
				returnBack((MultipleMessageHandleEvent)message);
			    break;
			    
			case 65 :
				recover((MultipleMessageHandleEvent)message);
			    break;
				
			case 68 :
				poisonedMessage((MultipleMessageHandleEvent)message);
				break;
				
			default : 
				throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._3100, Byte.toString(message.getOperationID()));
		}
	}
	
	private void poisonedMessage(SingleMessageHandleEvent event) {
		manager.poisonedMessage(event.getMessageID());
	}

	private void poisonedMessage(MultipleMessageHandleEvent event) {
		// The inverse iterator is walked with hasPrevious and previous, so for IDs [a, b, c] the
		// manager poisons c, then b, then a.
		ListIterator it = event.getInverseMessageIterator();
		while (it.hasPrevious()) {
			MessageID messageID = (MessageID)it.previous();
			manager.poisonedMessage(messageID);
		}
	}

	/**
	 * Logs only at debug level, then reports the exception to the packet's sender as a failure
	 * reply.
	 */
	public void handleException(MessageContainer packet, JMSException e) {
		logger.debug(" ---- [AbstractConsumer/handleException] failed to handle message " + packet, e);
		sendFailure(packet, e);
	}
    
    /**
     * Walks the IDs in reverse like poisonedMessage, and passes each one through
     * recover(MessageID) to the manager.
     */
    private void recover(MultipleMessageHandleEvent message) {
    	ListIterator it = message.getInverseMessageIterator();
    	while (it.hasPrevious()) {
    		MessageID messageID = (MessageID)it.previous();
			recover(messageID);
    	}
    }
	
	private void recover(SingleMessageHandleEvent message) {
		recover(message.getMessageID());
	}
	
    private void returnBack(MultipleMessageHandleEvent message) {
    	ListIterator it = message.getInverseMessageIterator();
    	while (it.hasPrevious()) {
    		MessageID messageID = (MessageID)it.previous();
			manager.returnBack(messageID);
    	}
    }
	
	private void returnBack(SingleMessageHandleEvent message) {
		MessageID messageID = message.getMessageID();
		manager.returnBack(messageID);
	}
	
	void acknowledge(MessageID messageID) {
		manager.acknowledge(messageID);
	}
	
	void recover(MessageID messageID) {
		manager.recover(messageID);
	}

	// Replies to the packet's sender with the given exception as a failure.
	void sendFailure(MessageContainer packet, JMSException e) {
		AdminMessage reply = MessageUtil.createAdminMessage(packet.getMetaHeader());
		reply.setException(e);
		sendReply(reply);
	}

	// Replies to the packet's sender without an exception, i.e. as a success.
	void sendSuccess(MessageContainer packet) {
		AdminMessage reply = MessageUtil.createAdminMessage(packet.getMetaHeader());
		sendReply(reply);
	}
	
	/**
	 * If registerMBean or manager.activate throws, shutdown runs prepareShutdown and destroys
	 * whatever MBean was created, then the same exception is rethrown.
	 */
	public void activate() throws JMSException {
		try {
			registerMBean();
			manager.activate(this);
		} catch (JMSException e) {
			shutdown();
			throw e;
		}
	}

	public void shutdown() {
		clearResource();
	}
	
	/**
	 * Only stops the consumer. The MBean stays registered until shutdown.
	 */
	public void subscriptionClosed() {
		stopConsumer();
	}
	
	private void clearResource() { 
		prepareShutdown();
		destroyMBean();
	}
	
	abstract void closeConsumer();
	abstract void registerMBean() throws JMSException;

	/**
	 * The null check and reset make repeated calls no-ops, for example a failed activate followed
	 * by a later shutdown. Synchronization keeps two callers from both destroying the same MBean.
	 */
	synchronized void destroyMBean() {
		if (mbean == null)
			return;
		mbean.destroyMBean();
		mbean = null;
	}
	
	public ObjectName getObjectName() {
		return (mbean == null) ? null : mbean.getObjectName();
	}
	
	/** the client entry of this consumer's connection, or null once it has gone */
	public JMSClientEntry getEntry() {
		Object entry = JMSServerManager.getBroker().findClientChannel(connectionID);
		// Returns null both when no channel is found and when the channel is of another type.
		return entry instanceof JMSClientEntry ? (JMSClientEntry) entry : null;
	}

	/** A consumer without a message listener receives synchronously. */
	public boolean isSynchronousReceive() {
		return !async.get();
	}

	public long getConnectionID() {
		return connectionID;
	}

	public int getConsumerID() {
		return consumerID;
	}

	public JMSEndpointStats getStats() {
		return stats;
	}
	
	public void refresh() {
		manager.refesh();
	}

	public String getDigest() {
		return consumerName;
	}
  
	public String toString() {
		return consumerName;
	}
}
