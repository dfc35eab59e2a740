/*
 * Receives messages from a client-side producer. Admin messages are handled by operation code,
 * while user ServerMessages are counted and then routed to another server, to a client, or to a
 * local destination. Results go back to the sender as event messages: code 50 acknowledges and
 * carries whether the message was persisted, and code 51 negatively acknowledges and carries the
 * exception. registerMBean must succeed before user messages arrive, because it sets messageCount
 * and the resource later used by destroyMBean. Subclasses supply the routing, delivery, reply and
 * stop or close behaviour.
 */
package jeus.jms.server;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.ResourceAllocationException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.j2ee.statistics.JMSEndpointStats;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.MessageHandleEvent;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.common.util.MessageHandler;
import jeus.jms.server.comm.ClusteredPeer;
import jeus.jms.server.manager.ClusterManager;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.manager.DestinationUtil;
import jeus.jms.server.mbean.JMSProducerResource;
import jeus.jms.server.message.ServerMessage;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;

public abstract class AbstractProducer implements MessageHandler {
	
	/**
	 * Set to true only once registerMBean has completed.
	 */
	private SynchronizedBoolean started;
	
	protected String producerName;
	protected String destinationName;
	
	protected final long connectionID;
	protected final int producerID;
	
	protected JMSProducerResource resource;
	protected JMSEndpointStats stats;
	protected CountStatisticImpl messageCount;
	
	/**
	 * Shared counter across all producers. nextInstanceID is synchronized so concurrent
	 * constructions get distinct IDs: the first producer gets 0, the next 1.
	 */
	private static volatile int _instanceIDS = 0;
	private int _instanceID = nextInstanceID();

	private static synchronized int nextInstanceID() {
		return _instanceIDS++;
	}
	
	/**
	 * Field initializers run in textual order, so _instanceID is already assigned here. Moving
	 * this line above it would tag every logger with 0.
	 */
	protected JeusLogger logger = JMSLogger.getLogger(AbstractProducer.class, _instanceID);

	public AbstractProducer(String destinationName, long connectionID, int producerID) {
		this.destinationName = destinationName;
		
		this.connectionID = connectionID;
		this.producerID = producerID;

		started =  new SynchronizedBoolean(false);
	}

	public void handleMessage(MessageContainer packet) throws JMSException {
		if (packet.isAdminMessage())
			handleAdminMessage((AdminMessage)packet);
		else
			handleUserMessage((ServerMessage)packet);
	}

	void handleAdminMessage(AdminMessage message) throws JMSException {
		switch (message.getOperationID()) {
			case 5 :
				stopProducer(message);
				break;
    		
			case 6 :
     			closeProducer(message);
            	break;

			// Operations 50 and 51 are both passed unchanged to sendReplyMessage.
			case 50 :
				// fall through
				
			case 51 :
				sendReplyMessage(message);
				break;
				
			default :
				throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._3100, Byte.toString(message.getOperationID()));
		}
	}
	
	void acknowledge(int observerID, MessageID messageID) {
		// acknowledgement for user ServerMessage.
        MessageHandleEvent reply = MessageUtil.createEventMessage((byte) 50, messageID);
        reply.setBooleanFlag(messageID.isPersisted());
        reply.setObserverID(observerID);
		sendReplyMessage(reply);
	}
	
	void acknowledge(MetaHeader metaHeader, MessageID messageID) {
		// acknowledgement for adminmessage.
        MessageHandleEvent reply = MessageUtil.createEventMessage((byte) 50, metaHeader, messageID);
        reply.setBooleanFlag(messageID.isPersisted());
		sendReplyMessage(reply);
	}
	
	void nacknowledge(MetaHeader metaHeader, MessageID messageID, JMSException ex) {
        MessageHandleEvent reply = MessageUtil.createEventMessage((byte) 51, metaHeader, messageID);
        reply.setException(ex);
		sendReplyMessage(reply);
	}
	
	/**
	 * Only request messages are acknowledged on success. For other messages nothing is sent.
	 */
	void succeededMessage(ServerMessage message) {
		if (message.isRequestMessage()) {
			acknowledge(message.getObserverID(), message.getMessageID());
		}
	}
	
	void failedMessage(ServerMessage message, JMSException ex) {
		logger.log(" ---- [AbstractProducer/failedMessage] " + message, ex);
		// A message to an invalid destination is kept in the dead letter queue, but the sender is
		// still sent a negative acknowledgement.
		if (ex instanceof InvalidDestinationException) {
			DestinationManager manager = DestinationUtil.getDeadLetterQueue();
			manager.enqueue(message);
		}
		nacknowledge(message.getMetaHeader(), message.getMessageID(), ex);
	}

	/**
	 * The counter is increased before checkMessageRouting, so messages it rejects are still
	 * counted. Server routing is tested first, so a message flagged for both server and client
	 * routing goes to another server.
	 */
	void handleUserMessage(ServerMessage message) throws JMSException {
		if (!message.isLocalMessage())
		    // reconstruct message headers
		    message.parseJMSHeader();
		
		increateMessageCounter();
		checkMessageRouting(message);
		
		if (message.isServerRouting()) 
			serverRouting(message);
		else if (message.isClientRouting())    
			clientRouting(message);
		else
			deliverDestination(message);
	}
	
	/**
	 * Hook with no checks by default. An override can throw to reject a message before it is
	 * routed.
	 */
	void checkMessageRouting(ServerMessage message) throws JMSException {
	}
	
	/**
	 * Stamps the message with the broker ID of the clustered peer named by the destination's
	 * broker name.
	 */
	void prepareServerRouting(ServerMessage message) throws JMSException {
		// message is going to other jms server
		String brokerName = message.getDestination().getBrokerName();
		ClusteredPeer peer = ClusterManager.getClusterPeer(brokerName);
		message.setBrokerID(peer.getBrokerID());
	}

	void prepareClientRouting(ServerMessage message) {
		// the message must be sent to client.
		long connectionID = message.getDestination().getDestinationID();
		message.setConnectionID(connectionID);
		message.setTargetID((byte) 7);
	}
	
	abstract void clientRouting(ServerMessage message) throws JMSException;
 	abstract void serverRouting(ServerMessage message) throws JMSException;
	abstract void sendReplyMessage(AdminMessage message);	
	abstract void deliverDestination(ServerMessage message) throws JMSException;
	abstract void stopProducer(AdminMessage message);
	abstract void closeProducer(AdminMessage message);
	abstract J2EEManagedObject getParentMBeanObject();
	
	void shutdown() {
		destroyMBean();
	}
	
	/**
	 * InstanceAlreadyExistsException becomes a ResourceAllocationException. In that case
	 * messageCount and started are left unset.
	 */
	void registerMBean() throws JMSException {
		try {
			resource = JMSProducerResource.createMBean(producerName, getParentMBeanObject(), this);
			stats = resource.getInitialStats();
		} catch (InstanceAlreadyExistsException e) {
			throw new ResourceAllocationException("exception occurred creating mbean for " + this);
		}
		messageCount = (CountStatisticImpl)stats.getMessageCount();
		started.set(true);
	}
	
	/**
	 * Requires a prior successful registerMBean, because resource is assigned only there.
	 */
	void destroyMBean() {
		resource.destroyMBean();
	}
	
	/**
	 * Requires a prior registerMBean, which sets messageCount from the initial stats.
	 */
	void increateMessageCounter() {
		messageCount.increase();
	}
	
	public void refresh() {}

	public String getDestinationName() {
		return destinationName;
	}
	
	public int getProducerID() {
		return producerID;
	}

	public String getDigest() {
		return producerName;
	}
	
	public String toString() {
		return producerName;
	}
}
