/*
 * Server-side endpoint of a channel to another broker in the cluster. channelEstablished takes a
 * new connection ID, creates the reader and writer, and then builds the serial executor, receive
 * queue, consumer map, MBean and producer. start registers the channel under the peer's broker ID,
 * starts the reader only when non-blocking IO is unsupported, notifies the peer and runs the
 * writer on the calling thread. Incoming requests pass through a serial receive queue into
 * handleRequest, which stamps the local broker ID and either dispatches admin operations or hands
 * JMS messages to the producer. Routing picks a cluster channel by broker ID or a client channel
 * by connection ID, depending on the packet's server-routing flag.
 */
package jeus.jms.server;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.ResourceAllocationException;
import javax.management.InstanceAlreadyExistsException;

import jeus.jms.common.JMSCommonEntry;
import jeus.jms.common.MessageExchange;
import jeus.jms.common.comm.ActionHandler;
import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.common.comm.SelectionEventHandler;
import jeus.jms.common.destination.JeusDestination;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.CheckDestinationMessage;
import jeus.jms.common.message.admin.CreateRemoteDestinationMessage;
import jeus.jms.common.message.admin.RegisterCallbackMessage;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.common.util.MessageHandler;
import jeus.jms.common.util.SerialExecutable;
import jeus.jms.common.util.SerialExecutionQueue;
import jeus.jms.common.util.SerialExecutor;
import jeus.jms.server.comm.ClusteredPeer;
import jeus.jms.server.comm.JMSServerManager;
import jeus.jms.server.comm.ServerChannel;
import jeus.jms.server.comm.ServerSocketReader;
import jeus.jms.server.comm.ServerSocketWriter;
import jeus.jms.server.manager.ClusterManager;
import jeus.jms.server.manager.DestinationFactory;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.manager.DestinationUtil;
import jeus.jms.server.manager.StorageManager;
import jeus.jms.server.manager.ThreadPoolManager;
import jeus.jms.server.mbean.JMSClusterResource;
import jeus.jms.server.mbean.JMSResource;
import jeus.jms.server.util.LoginManager;
import jeus.security.spi.LoginService;
import jeus.util.ErrorMsgManager;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS1;

/**
 * A JMSClusterEntry class is a peer in broker routing network.
 *
 */
public class JMSClusterEntry extends JMSCommonEntry implements ChannelHandler {

	public static final String clusterPrefix = "JEUS_JMS_CLUSTER_";

	private long connectionID;
	private ServerChannel server;
	private String entryName;
	private ClusteredPeer peer;
	private JMSClusterResource resource;
	private SocketChannel socket;
	/**
	 * Set once by shutdown; channelClosed uses it to tell an orderly close from a failure.
	 */
	private SynchronizedBoolean closed;
	/**
	 * Hashtable of consumers keyed by Integer consumer ID.
	 */
	private Map messageConsumers;
	private SerialExecutor serialExecutor;
	private SerialExecutionQueue recvQueue;
	private ServerSocketWriter writer;
	private ServerSocketReader reader;
	private JMSClusterProducer producer;

	private static volatile int _instanceIDS = 0;
	/**
	 * Each instance takes the next counter value, which tags its logger.
	 */
	private int _instanceID = _instanceIDS++;
	private JeusLogger logger = JMSLogger.getLogger(JMSClusterEntry.class, _instanceID);

	public JMSClusterEntry(ServerChannel server, SocketChannel socket, ClusteredPeer peer) {
		super(JMSServerManager.getBroker());
		this.server = server;
		this.socket = socket;
		this.peer = peer;
		this.closed = new SynchronizedBoolean(false);
	}

	/**
	 * Needs connectionID already assigned, since registerMBean passes it to the producer.
	 */
	private void initialize() throws JMSException {
		entryName = "JeusMQCluster[" + ClusterManager.LOCAL_BROKER_NAME + "->" + peer.getPeerName() + "]";
		serialExecutor = new SerialExecutor(ThreadPoolManager.getThreadPool());
		recvQueue = new SerialExecution();
		messageConsumers = new Hashtable();
		registerMBean();
	}

	/**
	 * The order matters: the connection ID comes first for the producer, and the handlers exist
	 * before initialize.
	 */
	public void channelEstablished() throws Exception {
		connectionID = StorageManager.getNextConnectionID();
		createChannelHandler();
		initialize();
		logger.debug(" ---- [JMSClusterEntry/channelEstablished] " + this);
	}

	private void createChannelHandler() {
		reader = server.createReader(this);
		writer = server.createWriter(this);
	}

	public long getConnectionID() {
		return connectionID;
	}

	/**
	 * Registers before the reader starts; peer.established follows, and writer.run executes
	 * synchronously on the calling thread.
	 */
	public void start() {
		logger.debug(" ---- [JMSClusterEntry/start] " + this);

		server.registerClusterChannel(peer.getBrokerID(), this);

		if (!server.isSupportNBIO())
			serialExecutor.executeForced(reader);
		peer.established(this);

		writer.run();
	}

	/**
	 * Only the writer is prepared here; the reader is left as is until shutdown.
	 */
	public void prepareShutdown() {
		writer.prepareShutdown();
	}

	public SocketChannel getSocketChannel() {
		return socket;
	}

	/**
	 * Creates a fresh reader and writer bound to the new socket instead of updating the existing
	 * ones.
	 */
	public void updateSocketChannel(SocketChannel socket) throws IOException {
		logger.debug(" ---- [JMSClusterEntry/updateSocket] " + this + " <- " + socket);
		this.socket = socket;
		createChannelHandler();
	}

	/**
	 * With closed set, this is an orderly close and only the reader is stopped.
	 */
	public void channelClosed() {
		if (closed.get()) {
			reader.shutdown();
			return;
		}

		logger.debug(" ---- [JMSClusterEntry/channelClosed] " + this);
		// On failure the writer is suspended before the server and the peer learn that the channel
		// closed.
		writer.setSuspend(true);
		server.failedClusterChannel(this);
		peer.channelClosed();
	}

	/**
	 * Always true, so the socket may be replaced even while connected.
	 */
	public boolean isSocketUpdatable() {
		return true;
	}

	public SelectionEventHandler getEventHandler(int event) {
		if (event == SelectionKey.OP_READ) {
			return new EntryEventHandler(reader, SelectionKey.OP_READ);
		} else if (event == SelectionKey.OP_WRITE) {
			return new EntryEventHandler(writer, SelectionKey.OP_WRITE);
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Built from the peer's configured address and port rather than from the socket.
	 */
	public String getAddress() {
		return (new StringBuffer()).append(peer.getAddress()).append(":").append(peer.getPort()).toString();
	}

	/**
	 * The producer is created only after the MBean is; a duplicate name becomes
	 * ResourceAllocationException with a localized message.
	 */
	private void registerMBean() throws JMSException {
		try {
			resource = JMSClusterResource.createMBean(entryName, server.getObjectName(), this);
			producer = new JMSClusterProducer(null, this, connectionID);
		} catch (InstanceAlreadyExistsException e) {
			throw new ResourceAllocationException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS1._5189));
		}
	}

	/**
	 * Null checks plus clearing the fields let repeated calls skip parts already released.
	 */
	private void unregisterMBean() {
		if (resource != null) {
			resource.destroyMBean();
			resource = null;
		}

		if (producer != null) {
			producer.shutdown();
			producer = null;
		}
	}

	public JMSClusterResource getMBeanObject() {
		return resource;
	}

	/**
	 * commit(false, true) lets only the first call proceed; later calls return at once.
	 */
	public void shutdown() {
		if (!closed.commit(false, true))
			return; // already done

		reader.shutdown();
		writer.shutdown();

		clearResource();
	}

	/**
	 * The peer is shut down first, then the channel is unregistered under the peer's broker ID,
	 * then the MBean and producer are released.
	 */
	private void clearResource() {
		peer.shutdown();
		server.unregisterClusterChannel(peer.getBrokerID(), this);
		unregisterMBean();
	}

	public void shutdownAll() {
		shutdown();
	}

	/**
	 * For example, packet broker ID 2 with local broker ID 1 sets server routing to true; the
	 * result is read back through isRouting.
	 */
	public boolean isNeedRouting(MessageContainer packet) {
		boolean needRouting = (packet.getBrokerID() != broker.getBrokerID());
		packet.setServerRouting(needRouting);
		return packet.isRouting();
	}

	public boolean isRemote() {
		return true;
	}

	public void sendData(MessageContainer message) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" -- [JMSClusterEntry/sendData] " + message);
		}

		// Overwrites the broker ID with the peer's, and writes go through serialExecutor with the
		// writer.
		message.setBrokerID(peer.getBrokerID());
		serialExecutor.execute(writer, message);
	}

	public void recvData(MessageContainer message) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" -- [JMSClusterEntry/recvData] " + message);
		}

		handleArrivedMessage(message);
	}

	public void sendDirect(MessageContainer packet) throws JMSException {
		try {
			writer.execute(packet);
		} catch (Exception e) {
			throw new JMSException("failed to send for " + e.toString());
		}
	}

	public boolean isClosed() {
		return closed.get();
	}

	public void handleRequestMessage(MessageContainer packet) {
		// Requests are queued on recvQueue so SerialExecution handles them one after another.
		serialExecutor.execute(recvQueue, packet);
	}

	/**
	 * A routing target that cannot be resolved is reported to the handler instead of thrown.
	 */
	public void handleRouting(MessageHandler handler, MessageContainer packet) {
		try {
			MessageExchange target = getRoutingChannel(packet);
			target.sendRoutingRequest(handler, packet);
		} catch (JMSException ex) {
			handler.handleException(packet, ex);
		}
	}

	public MessageExchange getRoutingChannel(MessageContainer data) throws JMSException {
		// Server-routed packets go to the cluster channel for their broker ID; all others go to
		// the client channel for their connection ID.
		if (data.isServerRouting()) {
			return server.getClusterChannel(data.getBrokerID());
		} else {
			return server.getClientChannel(data.getConnectionID());
		}
	}

	public void handleMissingMessage(MessageContainer packet, JMSException ex) {
		// Only request messages get an admin reply carrying the exception; other packets are
		// dropped here.
		if (packet.isRequestMessage()) {
			AdminMessage result = MessageUtil.createAdminMessage(packet.getMetaHeader());
			result.setException(ex);
			sendReplyMessage(result);
		}
	}

	/**
	 * Any JMSException thrown here reaches SerialExecution.exception and so handleMissingMessage.
	 */
	private void handleRequest(MessageContainer packet) throws JMSException {
		// Messages from other peers must not be re-routed.
		// see isNeedRouting
		packet.setBrokerID(ClusterManager.LOCAL_BROKER_ID);

		logger.debug(" ------ [JMSClusterEntry/handleRequest] " + packet);

		if (packet.isAdminMessage()) {
			handleAdminMessage((AdminMessage) packet);
		} else {
			// JMS message
			producer.handleMessage(packet);
		}
	}

	private void handleAdminMessage(AdminMessage message) throws JMSException {
		// Operations 18, 21 and 112 are handled directly; every other ID goes to
		// handleFacilityAdminMessage.
		switch (message.getOperationID()) {
		case 18:
			createRemoteDestination((CreateRemoteDestinationMessage) message);
			break;

		case 21:
			checkDestination((CheckDestinationMessage) message);
			break;

		case 112:
			handleConsumerCallback((RegisterCallbackMessage) message);
			break;

		default:
			handleFacilityAdminMessage(message);
			break;
		}
	}

	private void createRemoteDestination(CreateRemoteDestinationMessage command) throws JMSException {
		String destName = command.getDestName();
		String brokerName = command.getBrokerName();

		// If the named broker is not local, the command is forwarded unchanged to that broker's
		// cluster channel.
		if (!brokerName.equals(ClusterManager.LOCAL_BROKER_NAME)) {
			ClusteredPeer peer = ClusterManager.getClusterPeer(brokerName);
			ChannelHandler remote = server.getClusterChannel(peer.getBrokerID());
			remote.sendRoutingRequest(command);
		} else {
			// Locally the command logs in, checks create permission, creates the destination and
			// replies; any exception becomes a failed reply, and logout runs in every case.
			try {
				LoginManager.login(command.getUserName(), command.getPassword());
				LoginService.checkPermission(JMSResource.CREATE_PERMISSION);

				// The destination type byte is chosen by the command's isQueue flag.
				byte type = (command.isQueue() ? (byte) 81 : (byte) 84);
				JeusDestination destination = DestinationFactory.createDestination(type, destName, destName, true);
				DestinationUtil.createDestinationManager(destination);

				// reply without an exception
				sendReplyMessage(MessageUtil.createAdminMessage(command.getMetaHeader()));
			} catch (Exception e) {
				JMSException ex = JMSExceptionFactory.createJMSException("failed to check permission", e);
				sendFailedReply(command, ex);
			} finally {
				LoginManager.logout();
			}
		}
	}

	private void handleFacilityAdminMessage(AdminMessage message) throws JMSException {
		// Only local target ID 31 is handled, by the consumer named in the message; other target
		// IDs are ignored.
		switch (message.getLocalTargetID()) {
		case 31:
			AbstractConsumer consumer = getConsumer(message.getConsumerID());
			consumer.handleMessage(message);
			break;
		}
	}

	/**
	 * The reply reuses the incoming message with its exists flag set, and sendData rewrites its
	 * broker ID to the peer's.
	 */
	private void checkDestination(CheckDestinationMessage message) {
		String destName = message.getDestinationName();

		try {
			DestinationUtil.getLocalDestinationManager(destName);
			message.setExists(true);
		} catch (InvalidDestinationException e) {
			message.setExists(false);
		}

		sendData(message);
	}

	private void handleConsumerCallback(RegisterCallbackMessage callback) throws JMSException {
		String destName = callback.getDestinationName();
		// An unknown destination name throws here and goes back to the sender as a missing-message
		// reply.
		DestinationManager manager = DestinationUtil.getLocalDestinationManager(destName);
		manager.registerCallback(callback.getConsumerID(), this);
		logger.debug(" ---- [JMSClusterEntry/handleConsumerCallback] ");
	}

	/**
	 * put replaces any consumer already held under the same ID; a callback registration request
	 * then goes to the peer.
	 */
	public void registerConsumer(int consumerID, AbstractConsumer consumer) {
		logger.debug(" ---- [JMSClusterEntry/registerConsumer] " + consumer);
		messageConsumers.put(new Integer(consumerID), consumer);
		registerConsumerCallback(consumer);
	}

	/**
	 * Builds a request naming the consumer's destination, addressed to the peer's broker ID and
	 * carrying this consumer's ID.
	 */
	private void registerConsumerCallback(AbstractConsumer consumer) {
		String destName = consumer.getSubscriptionManager().getDestinationName();
		RegisterCallbackMessage register = new RegisterCallbackMessage(destName);
		register.setTargetID((byte) 31);
		register.setBrokerID(peer.getBrokerID());
		register.setConsumerID(consumer.getConsumerID());
		sendRequestMessage(register);
	}

	/**
	 * Unlike findConsumer, which returns null, this throws when the ID is unknown.
	 */
	public AbstractConsumer getConsumer(int consumerID) throws JMSException {
		AbstractConsumer consumer = findConsumer(consumerID);

		if (consumer == null) {
			throw new JMSException("invalid consumer id " + consumerID);
		}

		return consumer;
	}

	public AbstractConsumer findConsumer(int consumerID) {
		return (AbstractConsumer) messageConsumers.get(new Integer(consumerID));
	}

	public void consumerClosed(int consumerID) {
		logger.debug(" ---- [JMSClusterEntry/consumerClosed] " + consumerID);
		messageConsumers.remove(new Integer(consumerID));
	}

	public String getEntryName() {
		return entryName;
	}

	public String toString() {
		return entryName;
	}

	/**
	 * Handlers report the entry's current socket field, which updateSocketChannel may replace.
	 */
	private class EntryEventHandler extends JMSCommonEntry.EntryEventHandler {
		public EntryEventHandler(ActionHandler handler, int event) {
			super(handler, event);
		}

		public SocketChannel getAssociatedChannel() {
			return socket;
		}
	}

	/**
	 * Runs queued packets through handleRequest in order; failures go to handleMissingMessage, and
	 * toString shows the queue size, e.g. ".RCV.QUEUE[3]" after the entry name.
	 */
	private class SerialExecution extends SerialExecutable {
		public void execute(MessageContainer packet) throws JMSException {
			handleRequest(packet);
		}

		public void exception(MessageContainer packet, JMSException e) {
			handleMissingMessage(packet, e);
		}

		public String toString() {
			return entryName + ".RCV.QUEUE[" + size() + "]";
		}
	}
}
