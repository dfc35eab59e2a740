/*
 * Holds the server-side state of one client connection: its sessions and connection consumers,
 * each keyed by an integer ID, plus the connection's MBean and counters. Incoming packets are
 * queued on the inner SerialExecution. Packets whose local target ID is 23 are dispatched to the
 * matching JMSConnectionConsumer, and all others are handled as admin operations selected by
 * operation ID. Request packets are answered with a reply whose request flag is cleared. Outgoing
 * traffic is stamped with this connection's ID and relayed through the client entry. A single
 * sequence supplies new session and consumer IDs, except when a recovering client supplies its old
 * ID. close runs its cleanup at most once, while shutdownAll stops the children before clearing
 * resources.
 */
package jeus.jms.server;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.ResourceAllocationException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.j2ee.statistics.Stats;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.CreateConsumerMessage;
import jeus.jms.common.message.admin.CreateSessionMessage;
import jeus.jms.common.message.admin.SetClientIDMessage;
import jeus.jms.common.message.admin.UnsubscribeMessage;
import jeus.jms.common.util.BoundedInteger;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.common.util.MessageHandler;
import jeus.jms.common.util.SerialExecutable;
import jeus.jms.common.util.SerialExecutionQueue;
import jeus.jms.server.manager.ConnectionManager;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.manager.DestinationUtil;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.manager.SubscriptionUtil;
import jeus.jms.server.manager.TopicManager;
import jeus.jms.server.mbean.JMSClientResource;
import jeus.jms.server.mbean.JMSConnectionResource;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;
import jeus.util.message.JeusMessage_JMS1;

public class JMSConnection {
	/**
	Connection ID.
	*/
	private final long connectionID;
	
	/**
	Connection Name.
	*/
	private final String connectionName;
	
	/**
	ClientID which is set from the client.
	*/
	private String clientID;
	
	/**
	 * All outbound traffic and statistics registration goes through this entry.
	 */
	private JMSClientEntry entry;
	
	/**
	 * Set by operation 4 and cleared by operation 5.
	 */
	private SynchronizedBoolean started;
	
	/**
	 * Guards close so that cleanup and the entry notification run at most once.
	 */
	private SynchronizedBoolean closed;
	
	/**
	 * One counter serves both sessions and connection consumers for IDs that are not recovered.
	 */
	private BoundedInteger sequence;
	
	private Map sessions;
	
	private Map consumers;

	/**
	 * Queue and dispatcher for packets addressed to this connection.
	 */
	private SerialExecution execution;
	
	private JMSConnectionResource resource;
		
	private CountStatisticImpl connectionConsumerCount;
	private CountStatisticImpl sessionCount;

	private static volatile int _instanceIDS = 0;
	
	/**
	 * Each instance takes the next value of the static counter, which is used to create its
	 * logger.
	 */
	private int _instanceID = _instanceIDS++;
	
    private JeusLogger logger = JMSLogger.getLogger(
    		JMSConnection.class, _instanceID); 

	/**
	 * connectionName is built before registerMBean because the MBean is created under that name.
	 * initialize runs only after registration succeeds, so a registration failure aborts
	 * construction before any maps exist.
	 */
	public JMSConnection(JMSClientEntry entry,
			JMSClientResource clientResource, String clientID, long connectionID) throws JMSException {
		this.entry = entry;
		this.clientID = clientID;
		this.connectionID = connectionID;
		connectionName = entry+".C"+connectionID;
		registerMBean(clientResource);	
		initialize();
		logger.debug(" ---- [JMSConnection/initialize] "+this);		
	}
	
	private void initialize()  {
		execution = new SerialExecution();
		sessions = new Hashtable();
		consumers = new Hashtable();
		sequence = BoundedInteger.getIncrementor();
		started = new SynchronizedBoolean(false);
		closed = new SynchronizedBoolean(false);		
	}

	/**
	 * An existing MBean with the same name is reported as a ResourceAllocationException. The
	 * session and consumer counters are cached from the resource, and its stats are registered
	 * with the entry; destroyMBean undoes both.
	 */
	private void registerMBean(JMSClientResource clientResource) throws JMSException {
		try {
			resource = JMSConnectionResource.createMBean(connectionName, clientResource, this);
		} catch (InstanceAlreadyExistsException e) {
			e.printStackTrace();
			throw new ResourceAllocationException(
					"exception occurred creating mbean for "+this);
		}
		
		connectionConsumerCount = (CountStatisticImpl) resource.getConnectionConsumerCount();
		sessionCount = (CountStatisticImpl) resource.getSessionCount();		
		entry.registerConnectionStats(resource.getstats());
	}

	public SerialExecutionQueue getExecutionContainer() {
		return execution;
	}
	
	/**
	 * Stamps the connection ID and then sends through the entry.
	 */
	public void sendMessage(MessageContainer message) {
		message.setConnectionID(connectionID);		
		forward(message);
	}
	
	public void sendAsyncRequest(MessageHandler handler, MessageContainer message) {
		message.setConnectionID(connectionID);
		entry.sendAsyncRequest(handler, message);
	}
	
	/**
	 * Unlike the other send paths, this one does not stamp the connection ID on the message.
	 */
	public void sendRoutingRequest(MessageHandler handler, MessageContainer message) {
		entry.handleRoutingRequest(handler, message);
	}
	
	/**
	 * Clearing the request flag makes the packet go back as a reply rather than a new request.
	 */
	private void sendReply(MessageContainer message) {
		message.setRequestFlag(false);		
		sendMessage(message);
	}
	
	public void sendFailedReply(MessageContainer message, JMSException e) {
		message.setConnectionID(connectionID);
		entry.sendFailedReply(message, e);
	}
	
	private void forward(MessageContainer message) {
		entry.sendData(message);
	}
	
	private void addSession(int id, JMSSession session) {
		sessions.put(new Integer(id), session);
	}
	
	/**
	 * Returns null for an unknown ID, whereas getSession throws a JMSException.
	 */
	public JMSSession findSession(int sessionID) {
		return (JMSSession)sessions.get(new Integer(sessionID));
	}
	
	public JMSSession getSession(int sessionID) throws JMSException {
		JMSSession session = findSession(sessionID);
		if (session == null) {
			throw new JMSException("invalid session id "+sessionID); 
		}
		
		return session;
	}	
	
	/**
	 * The counter is decreased only when a session was actually removed, so a repeated or unknown
	 * ID leaves the count unchanged.
	 */
	public void sessionRemoved(int sessionID) {
		if (sessions.remove(new Integer(sessionID)) != null) {
			sessionCount.decrease();
		}		
	}
	
	private void addConnectionConsumer(int id, JMSConnectionConsumer consumer) {
		consumers.put(new Integer(id), consumer);
	}
	
	public JMSConnectionConsumer getConsumer(int consumerID) throws JMSException {
		JMSConnectionConsumer consumer = 
			(JMSConnectionConsumer)consumers.get(new Integer(consumerID));
		if (consumer == null) {
			throw new JMSException("invalid consumer id "+consumerID); 
		}
		
		return consumer;
	}	
	
	/**
	 * Same rule as sessionRemoved: only a real removal decreases the consumer count.
	 */
	public void consumerRemoved(int consumerID) {
		if (consumers.remove(new Integer(consumerID)) != null) {
			connectionConsumerCount.decrease();
		}
	}

	/**
	 * commit(false, true) succeeds only for the first caller; later calls return without repeating
	 * cleanup or notifying the entry again.
	 */
	public void close() {
		logger.debug(" ---- [JMSConnection/close] "+this);
		if (!closed.commit(false, true)) {
			return;
		}

		clearResource();
		entry.connectionRemoved(connectionID);
	}
	
	/**
	 * Only empties the maps; the sessions and consumers themselves are shut down by shutdownAll
	 * before it calls this.
	 */
	private void clearResource() {
		sessions.clear();
		consumers.clear();
		unregisterClientID();
		destroyMBean();
	}
	
	private void unregisterClientID() {
		if (clientID != null) {
			ConnectionManager.unregisterClientID(clientID);			
		}
	}

	private void destroyMBean() {
		resource.destroyMBean();
		entry.unregisterConnectionStats(resource.getstats());
	}
	
	/**
	 * Iterates over an array snapshot of the sessions. Returns true as soon as any session is
	 * transacted, and false when there are no sessions.
	 */
	public boolean isTransacted() {
		JMSSession[] values = (JMSSession[])sessions.values().toArray(new JMSSession[0]);
		for (int i = 0; i < values.length; i++) {
			if (values[i].isTransacted()) return true;
		}
		
		return false;
	}
	
	public JMSConnectionResource getMbeanObject() {
		return resource;
	}
	
	public void addJMSSessionStats(Stats stats) {
		resource.addJMSSessionStats(stats);
	}
	
	public void removeJMSSessionStats(Stats stats) {
		resource.removeJMSSessionStats(stats);
	}
	
	public void addJMSConsumerStats(Stats stats) {
		resource.addJMSConsumerStats(stats);
	}
	
	public void removeJMSConsumerStats(Stats stats) {
		resource.removeJMSConsumerStats(stats);
	}
	
	/**
	 * commit changes the flag only from false, so a repeated start has no effect. The request
	 * itself is returned as the reply.
	 */
	private AdminMessage startConnection(AdminMessage message) {
		started.commit(false, true);
		return message;
	}
	
	private AdminMessage stopConnection(AdminMessage message) {
		started.commit(true, false);
		return message;
	}
	
	/**
	 * The message is still returned, so handleMessage sends the reply after the connection has
	 * been closed.
	 */
	private AdminMessage closeConnection(AdminMessage message) {
		close();
		return message;
	}
	
	/**
	 * Sets the client identifier for this JMSConnection which was sent from client. 
	 * @return the given message.
	 */
	private AdminMessage setClientID(SetClientIDMessage message)  throws JMSException {
		// The manager is updated with the old ID, which may be null, before the field changes. If
		// updateClientID throws, clientID keeps its old value.
		String newClientID = message.getClientID();
		// updates the client identifier related to the connection.
		ConnectionManager.updateClientID(clientID,
				newClientID, entry);		
		clientID = newClientID;
		return message;
	}
	
	/**
	 * A recovering client keeps its old session ID, and every other request takes the next
	 * sequence value. The same request message is returned as the reply, carrying the allocated
	 * ID.
	 */
	private AdminMessage createSession(CreateSessionMessage cm) throws JMSException {
		int id = cm.isRecover() ? cm.getSessionID() : sequence.getNextValue();
		int ackMode = cm.getAckMode();
		JMSSession session = new JMSSession(this, id, ackMode);
		addSession(id, session);
		sessionCount.increase();
		cm.setAllocatedSessionID(id);
		cm.setTargetID((byte) 15);
		return cm;
	}
	
	private AdminMessage createDurableConnectionConsumer(
			CreateConsumerMessage cdt) throws JMSException {
		String durableName = cdt.getDurableName();
		// Recorded before the subscription is added so that a later failure removes only a
		// subscription created by this call.
		boolean existing = SubscriptionUtil.checkDurableSubscription(
				clientID, durableName);
		String destName = cdt.getDestinationName();
		TopicManager destManager = 
			DestinationUtil.getLocalTopicManager(destName);
		SubscriptionManager manager = null;
		try {
			String selector = cdt.getSelector();
			boolean noLocal = cdt.getNoLocal();			
			boolean started = cdt.getBooleanFlag();
			// add a durable subscription under the given durable name.
			manager = SubscriptionUtil.addDurableSubscription(destManager, 
					clientID, durableName, selector, noLocal, false);
			// A consumer created without the start flag leaves its subscription suspended.
			manager.setSuspend(!started);
			
			int consumerID = cdt.isRecover() ? cdt.getConsumerID() : 
				sequence.getNextValue();			
			JMSConnectionConsumer consumer = new JMSConnectionConsumer(
					manager, this, connectionID, consumerID);
			consumer.activate();
			addConnectionConsumer(consumerID, consumer);
			cdt.setAllocatedConsumerID(consumerID);
		} catch(JMSException ex) {
			// An existing durable subscription is left in place on failure; only one created here
			// is removed.
			if (!existing && manager != null) {
				SubscriptionUtil.removeSubscription(manager.getEntityID());
			}
			throw ex;
		}
		
		// The count rises only after every step succeeds. The reply is a new admin message whose
		// target ID is 23, the value findMessageHandler routes to consumers.
		connectionConsumerCount.increase();
		AdminMessage reply = MessageUtil.createAdminMessage(cdt.getMetaHeader());
		reply.setTargetID((byte) 23);
		return reply;
	}
	
	private AdminMessage createConnectionConsumer(CreateConsumerMessage cq) 
		throws JMSException {
		String destName = cq.getDestinationName();
		DestinationManager destManager = 
			DestinationUtil.getLocalDestinationManager(destName);
		// Fails before creating anything if the destination does not accept receivers.
		if (!destManager.receiverRegistable()) {
			throw JMSExceptionFactory.createJMSException(
					JeusMessage_JMS1._5390, destName);
		}
		
		SubscriptionManager manager = null;
		try {
			String selector = cq.getSelector();
			boolean noLocal = cq.getNoLocal();
			boolean started = cq.getBooleanFlag();
			manager = SubscriptionUtil.addSubscription(
					destManager, selector, noLocal, false);
			manager.setSuspend(!started);
			
			int consumerID = cq.isRecover() ? cq.getConsumerID() : 
				sequence.getNextValue();			
			JMSConnectionConsumer consumer = new JMSConnectionConsumer(
					manager, this, connectionID, consumerID);
			consumer.activate();
			addConnectionConsumer(consumerID, consumer);
			cq.setAllocatedConsumerID(consumerID);
		} catch(JMSException ex) {
			// On failure the non-durable subscription is shut down and then removed, so nothing
			// created by this call remains.
			if (manager != null) {
				manager.shutdown();
				SubscriptionUtil.removeSubscription(manager.getEntityID());
			}
			throw ex;
		}
		
		connectionConsumerCount.increase();
		AdminMessage reply = MessageUtil.createAdminMessage(cq.getMetaHeader());
		reply.setTargetID((byte) 23);
		return reply;
	}		
	
	public AdminMessage unsubscribe(UnsubscribeMessage um) throws JMSException {
		String durableName = um.getDurableName();
		try {
			// Removes the durable subscription identified by this connection's client ID together
			// with the given name.
			SubscriptionUtil.unsubscribe(clientID, durableName);
		} catch(JMSException ex) {
			throw ex;
		}
		return MessageUtil.createAdminMessage(um.getMetaHeader());
	}
	
	/**
	 * Sessions are shut down first, then consumers, then resources are cleared. This path neither
	 * sets the closed flag nor notifies the entry.
	 */
	public void shutdownAll() {
		Iterator it = sessions.values().iterator();
		while (it.hasNext()) {
			JMSSession session = (JMSSession)it.next();
			session.shutdownAll();
		}
		
		it = consumers.values().iterator();
		while (it.hasNext()) {
			JMSConnectionConsumer consumer = (JMSConnectionConsumer)it.next();
			consumer.shutdown();	
		}
		
		clearResource();
	}

	public long getConnectionID() {
		return connectionID;
	}
	
	public String getClientID() {
		return clientID;
	}
	
	/**
	 * For example, a connection named E.C3 with no client ID, two sessions and one consumer gives
	 * "E.C3[---] 2 session(s), 1 consumer(s)".
	 */
	public String getDigest() {
		return connectionName+"["+(clientID == null ? "---":clientID)+"] "
			+sessions.size()+" session(s), "+consumers.size()+" consumer(s)";
	}
	
	public String toString() {
		return connectionName;
	}
	
	/**
	 * Dispatches the messages addressed to this connection.
	 */
	private class SerialExecution extends SerialExecutable 
		implements MessageHandler {

		/**
		 * Target ID 23 selects a connection consumer by consumer ID, and an unknown ID throws.
		 * Every other packet is handled by this dispatcher.
		 */
		private MessageHandler findMessageHandler(MessageContainer message) 
			throws JMSException {
			byte targetID = message.getLocalTargetID();
			if (targetID == 23) {
				int consumerID = message.getConsumerID();
				return JMSConnection.this.getConsumer(consumerID);
			}
			return this;
		}

		/**
		 * A failure inside the chosen handler is passed to that same handler's handleException. A
		 * failure while finding the handler, such as an unknown consumer ID, propagates out of
		 * execute.
		 */
		public void execute(MessageContainer packet) throws JMSException {
			MessageHandler handler = findMessageHandler(packet);			
			try {
				handler.handleMessage(packet);
			} catch (JMSException e) {
				handler.handleException(packet, e);
			}
		}

		public void exception(MessageContainer packet, JMSException e) {
			logger.log(Level.INFO, "failed", e);
			handleException(packet, e);
		}

		/**
		 * Non-JMS failures are wrapped in a JMSException and sent as a failed reply, whether or
		 * not the packet was a request.
		 */
		public void failed(MessageContainer packet, Throwable t) {
			logger.log(Level.SEVERE, "internal error", t);
			JMSException ex = new JMSException("internal error for " + t.toString());
			sendFailedReply(packet, ex);
		}

		/**
		 * Every packet that reaches here is cast to AdminMessage. A reply is sent only when the
		 * packet is a request.
		 */
		public void handleMessage(MessageContainer packet) throws JMSException {
			if (logger.isLoggable(JeusLevel.DEV)) {
				logger.debug(" ---- [JMSConnection$SerialExecution/handleMessage] "+packet);
			}
			
			AdminMessage result = handleAdminMessage((AdminMessage)packet);
			if (packet.isRequestMessage()) {
				sendReply(result);
			}
		}
		
		/**
		 * An unknown operation ID throws a JMSException that includes the ID.
		 */
		private AdminMessage handleAdminMessage(AdminMessage message) throws JMSException {
			switch (message.getOperationID()) {
			case 23:
				return setClientID((SetClientIDMessage)message);
			case 4:
				return startConnection(message);
			case 5:
				return stopConnection(message);
			case 6:
				return closeConnection(message);
			case 9:	
				return createSession((CreateSessionMessage)message);
			case 12:
				return createDurableConnectionConsumer((CreateConsumerMessage)message);
			case 11:
				return createConnectionConsumer((CreateConsumerMessage)message);
			case 7:
				return unsubscribe((UnsubscribeMessage)message);				
			default:
				throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._3100, 
						Byte.toString(message.getOperationID()));
			}
		}
		
		/**
		 * Errors for packets that are not requests are dropped without any reply.
		 */
		public void handleException(MessageContainer packet, JMSException e) {
			if (packet.isRequestMessage()) {
				AdminMessage reply = MessageUtil.createAdminMessage(packet.getMetaHeader());
				reply.setException(e);
				sendReply(reply);
			}
		}
		
		public String toString() {
			return connectionName+".RCV.QUEUE["+size()+"]";
		}
	}
}
