/*
 * Client-side JMS connection that talks to the server through a JMSServerEntry and keeps a
 * registry of the sessions and consumers created on it. createConnection sends a blocking create
 * request and takes the server-assigned connection ID. Only then does initialize build the
 * executor, counter, tables and state flags, so most other methods assume that step succeeded.
 * start, stop and close switch the shared started and closed flags atomically, send an admin
 * message and pass the call on to each registered attendent, while recoverFacility replays
 * creation with the recover flag and restarts if the connection was started. Messages pushed for
 * temporary destinations enter through handleMessage and are handed to the inner SerialExecution,
 * which replies to the server with a handling event.
 */
package jeus.jms.client.facility.connection;

import java.util.Hashtable;
import java.util.Iterator;

import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.client.facility.ClientFacility;
import jeus.jms.client.facility.TemporaryDestinationManager;
import jeus.jms.client.facility.TemporaryQueueManager;
import jeus.jms.client.facility.TemporaryTopicManager;
import jeus.jms.client.facility.consumer.ConsumerFacility;
import jeus.jms.client.facility.consumer.DurableConnectionConsumer;
import jeus.jms.client.facility.consumer.JeusConnectionConsumer;
import jeus.jms.client.facility.consumer.JeusLocalMessageConsumer;
import jeus.jms.client.facility.session.JeusSession;
import jeus.jms.client.util.ClientSerialExecutable;
import jeus.jms.common.destination.DestinationIdentity;
import jeus.jms.common.destination.JeusTemporaryQueue;
import jeus.jms.common.destination.JeusTemporaryTopic;
import jeus.jms.common.destination.TemporaryDestination;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.CreateConnectionMessage;
import jeus.jms.common.message.admin.MessageHandleEvent;
import jeus.jms.common.message.admin.SetClientIDMessage;
import jeus.jms.common.util.BoundedInteger;
import jeus.jms.common.util.CallDescriptor;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.common.util.JMSPooledExecutor;
import jeus.jms.common.util.MessageHandler;
import jeus.jms.common.util.SerialExecutor;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;

/**
 * implementation of <CODE>javax.jms.QueueConnection</CODE> and
 * <CODE>javax.jms.TopicConnection</CODE>
 * 
 * 아래와 같은 기능을 가진다. <BR>
 * 
 * - 기본적으로 같은 이름의 클래스와 기능이 유사하다. <BR>
 * - Connection 레벨의 서비스를 제공한다. <BR> -
 * SessionFacility나 ConsumerFacility에 대한 registry를 제공한다. <BR>
 * 
 * @see javax.jms.QueueConnection
 * @see javax.jms.TopicConnection
 * @see jeus.jms.client.JMSServerEntry
 */
public class JeusConnection implements ConnectionFacility, QueueConnection, TopicConnection {

	/**
	 * Type code given to sessions made through the two-argument createSession; confirmQueue
	 * rejects 84, confirmTopic rejects 81, and the three-argument constructor supplies 120.
	 */
	protected final int type;

	/**
	 * Taken from the server entry in initialize and wrapped by the serial executor.
	 */
	protected JMSPooledExecutor pool;

	private String clientID;

	/**
	 * When false, createFacility appends the server-assigned connection ID to a non-null client
	 * ID; when true, the ID is kept exactly as given.
	 */
	private boolean fixed;

	/**
	 * Stays -1 until the create reply arrives; it is stamped on every outgoing packet and used in
	 * message IDs and in the connection name.
	 */
	private long connectionID;

	/**
	 * Created in initialize, so it is null before createConnection has succeeded; only the first
	 * close moves it from false to true.
	 */
	private SynchronizedBoolean closed;

	/**
	 * recoverFacility reads it to restore the started state after a reconnect.
	 */
	private SynchronizedBoolean started;

	private String userName;

	private String password;

	/**
	 * True from initialize until fixClientID runs; once it is false, setClientID refuses any
	 * different ID.
	 */
	private boolean registable;

	private String connectionName;

	private ExceptionListener exceptionListener;

	/**
	 * A single counter feeds both temporary destination names and message ID sequence numbers.
	 */
	private BoundedInteger sequence;

	/**
	 * Runs each pushed message through to its temporary destination, scheduled by executor on the
	 * entry's pool.
	 */
	private SerialExecution execution;

	private SerialExecutor executor;

	private JMSServerEntry entry;

	/**
	 * Sessions and consumers share this one table keyed by integer ID, so an ID must be distinct
	 * across both kinds or a later entry replaces an earlier one.
	 */
	private Hashtable attendents;

	/**
	 * Maps each temporary destination created here to its manager, which pushed messages and
	 * consumerClosed look up by destination.
	 */
	private Hashtable temporaries;

	protected JeusLogger logger = JMSLogger.getLogger(JeusConnection.class);

	/**
	 * Registers itself with the entry immediately; the ID stays -1 and the tables stay null until
	 * createConnection runs.
	 */
	public JeusConnection(JMSServerEntry entry, int type) {
		this.connectionID = -1L;
		this.entry = entry;
		this.type = type;
		entry.setConnection(this);
	}

	public JeusConnection(JMSServerEntry entry, String clientID, boolean f,
			int type) {
		this.connectionID = -1L;
		this.entry = entry;
		this.type = type;
		this.clientID = clientID;
		this.fixed = f;
		entry.setConnection(this);
	}

	public JeusConnection(JMSServerEntry entry, String clientID, boolean f) {
		// Defaults the type code to 120.
		this(entry, clientID, f, 120);
	}

	/**
	 * pooledExecutor, sequence, attendents, temporaries를 초기화한다.
	 * 
	 * @param userName
	 *            사용자 명
	 * @param password
	 *            사용자 Password
	 */
	public void createConnection(String userName, String password)
			throws JMSException {
		// Kept so that createFacility can put them on the create request.
		this.userName = userName;
		this.password = password;

		try {
			createFacility();
		} catch (Exception ex) {
			// Any failure, including a JMSException carried in the server reply, is printed and
			// rewrapped as a new JMSException with the original as its cause.
			ex.printStackTrace();

			throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._4200,
					null, ex);
		}
	}

	public void createFacility() throws JMSException {
		CreateConnectionMessage create = createConnectionMessage(false);
		create.setUserName(this.userName);
		create.setPassword(this.password);

		// Waits up to four times ADMIN_MESSAGE_TIMEOUT; if the reply carries an exception it is
		// thrown here and initialize never runs.
		AdminMessage reply = sendAndWaitReply(create); // blocked call

		this.connectionID = reply.getConnectionID();

		// For example, client ID "app" with connection ID 12 becomes "app.12" unless the ID is
		// fixed.
		if (clientID != null && !fixed) {
			clientID += "." + connectionID;
		}

		// Must follow the reply because getConnectionName uses the assigned connection ID.
		initialize();
	}

	private CreateConnectionMessage createConnectionMessage(boolean recover) {
		CreateConnectionMessage create = new CreateConnectionMessage();

		// Creation and recovery use different target IDs; the message carries the current
		// connectionID, which is -1 on first creation and the assigned value on recovery.
		create.setTargetID(recover ? (byte) 7 : (byte) 3);
		create.setConnectionID(connectionID);
		create.setFixedClientID(fixed);
		create.setClientID(clientID);
		create.setRecover(recover);

		return create;
	}

	/** pooledExecutor, sequence, attendents, temporaries를 초기화한다. */
	private void initialize() {
		pool = this.entry.getPooledExecutor();
		executor = new SerialExecutor(pool);
		execution = new SerialExecution();

		sequence = BoundedInteger.getIncrementor();
		attendents = new Hashtable(3);
		temporaries = new Hashtable(3);

		closed = new SynchronizedBoolean(false);
		started = new SynchronizedBoolean(false);

		// The client ID can still be changed from now until fixClientID is called.
		registable = true;

		connectionName = getConnectionName();
	}

	protected String getConnectionName() {
		// Connection 12 with client ID "app.12" yields "C12(app.12)", and "C12" when no client ID
		// is set.
		return "C" + connectionID
				+ (clientID == null ? "" : ("(" + clientID + ")"));
	}

	/**
	 * connection을 다시 생성(recreate)하고 이 <CODE>Connection</CODE>에 딸린
	 * <CODE>Session</CODE>, <CODE>Receiver</CODE> 등도 모두 recover한다.
	 */
	public void recoverFacility() throws JMSException {
		recoverConnection();

		recoverAttendents();

		// Recovery leaves started as it was, so start is replayed by calling startConnection and
		// startAttendents directly; startFacility would return early because its false-to-true
		// switch fails while the flag is already true.
		if (started.get()) { // recover the status
			startConnection();

			startAttendents();
		}
	}

	private void recoverConnection() throws JMSException {
		CreateConnectionMessage message = createConnectionMessage(true);

		recover(message); // blocked call
	}

	private void recoverAttendents() throws JMSException {
		// Taken as an array so the table can change while each attendent recovers.
		ClientFacility[] facilities = (ClientFacility[]) attendents.values()
				.toArray(new ClientFacility[0]);

		for (int i = 0; i < facilities.length; i++) {
			facilities[i].recoverFacility();
		}
	}

	public void handleMessage(MessageContainer packet) throws JMSException {
		if (logger.isLoggable(JeusLevel.DEBUG))
			logger.debug(" ++++++ [JeusConnection/handleMessage] " + packet);

		// Only client messages are delivered here; an admin packet makes this method throw.
		if (packet.isAdminMessage())
			throw new JMSException("not supported admin message " + packet);

		ClientMessage message = (ClientMessage) packet; // cast
		message.prepareMessage();

		// Handed to the serial executor with SerialExecution, which routes it to its temporary
		// destination and replies to the server.
		executor.execute(execution, message);
	}

	public void handleException(MessageContainer pkt, JMSException e) {
		logger.debug(" ++++ [JeusConnection/handleException] failed to handle message "
				+ pkt, e);
	}

	/**
	 * <CODE>Connection</CODE> 에 속한 <CODE>Session</CODE>, <CODE>Receiver</CODE> 의
	 * <CODE>start()</CODE> 를 호출한다.
	 */
	public void start() throws JMSException {
		// Throws once the connection is closed; otherwise a second start does nothing.
		checkClosed();

		startFacility();
	}

	public void startFacility() {
		// Atomic switch from false to true, so repeated or concurrent starts send only one start
		// message.
		if (!started.commit(false, true)) // already active
			return;

		// Clears the serial execution's suspend flag before the server is told to start.
		execution.setSuspend(false);

		startConnection();

		startAttendents();
	}

	private void startConnection() {
		// Starting fixes the client ID, so setClientID has to be called before the first start.
		fixClientID();

		AdminMessage start = createAdminMessage((byte) 4);
		sendNotifyMessage(start);
	}

	private void startAttendents() {
		// Copied to an array so attendents can register or unregister while being started.
		ClientFacility[] facilities = (ClientFacility[]) attendents.values()
				.toArray(new ClientFacility[0]);

		for (int i = 0; i < facilities.length; i++) {
			ClientFacility session = facilities[i];
			session.startFacility();
		}
	}

	/**
	 * <CODE>Connection</CODE> 에 속한 <CODE>Session</CODE>, <CODE>Receiver</CODE> 의
	 * <CODE>stop()</CODE> 를 호출한다.
	 */
	public void stop() throws JMSException {

		checkClosed();

		stopFacility();
	}

	public void stopFacility() {
		// Returns unless the connection is currently started, so stopping an unstarted or already
		// stopped connection sends nothing.
		if (!started.commit(true, false))
			return;

		fixClientID();

		sendStopMessage();
	}

	public void closeFacility() {
		// Only the first caller gets past this point; closed is set before stopFacility, so
		// sendStopMessage sees it and waits for the server.
		if (!closed.commit(false, true))
			return;

		stopFacility();

		closeAttendents();

		// Runs after the attendents are closed because shutdown only proceeds when the attendent
		// table is empty.
		shutdown(); // closes [entry]
	}

	/**
	 * 모든 Attendents를 닫고, node에서 해당 connection을 정리(removal)한다.
	 * 
	 * @see jeus.jms.client.facility.connection.JeusConnection#stop()
	 */
	public void close() {
		closeFacility();

		logger.debug(" ++ [JeusConnection/closeFacility] " + this);
	}

	/**
	 * node에서 해당 connection을 정리(removal)한다. 남아 있는 attendents가 있으면
	 * 정리하지 않는다.
	 * 
	 * @see jeus.jms.client.facility.connection.JeusConnection#stop()
	 */
	public void shutdown() {
		logger.debug(" ++ [JeusConnection/shutdown] " + this);

		// If any attendent is still registered, neither the close message nor the entry shutdown
		// happens, and a later shutdown call can try again.
		if (attendents.isEmpty()) {
			sendCloseMessage();

			entry.shutdown();
		} else
			logger.debug(" ++++ [JeusConnection/shutdown] prohibited by "
					+ attendents);
	}

	private void sendStopMessage() {
		AdminMessage stop = createAdminMessage((byte) 5);

		// The flag tells the server whether this stop is part of a close; only then does the call
		// wait, up to ADMIN_MESSAGE_TIMEOUT, while a plain stop is sent without waiting.
		boolean closed = isClosed();
		stop.setBooleanFlag(closed);

		if (closed) { // close의 경우 stop call은 blocked call이다.
			CallDescriptor call = sendSyncRequest(stop);
			call.waitReply(JMSServerEntry.ADMIN_MESSAGE_TIMEOUT);
		} else {
			sendNotifyMessage(stop);
		}
	}

	private void sendCloseMessage() {
		AdminMessage close = createAdminMessage((byte) 6);

		// Failures are only printed by sendAndWaitWhile, so closing continues to the entry
		// shutdown even without a server answer.
		sendAndWaitWhile(close);
	}

	protected void closeAttendents() {
		logger.debug(" ++ [JeusConnection/closeAttendents] " + this + " : "
				+ attendents);

		// Taken as an array so attendents can delist themselves while they close.
		ClientFacility[] facilities = (ClientFacility[]) attendents.values()
				.toArray(new ClientFacility[0]);

		for (int i = 0; i < facilities.length; i++) {
			facilities[i].closeFacility();
		}
	}

	/**
	 * Does nothing when this connection holds no manager for the destination, for example after
	 * removeTemporaryDestination.
	 */
	public void consumerClosed(TemporaryDestination dest,
			JeusLocalMessageConsumer consumer) {
		TemporaryDestinationManager manager = findTemporaryDestinationManager(dest);

		if (manager != null)
			manager.removeConsumer(consumer);
	}

	/**
	 * Returns null for an unknown ID, whereas getFacility throws instead.
	 */
	public ClientFacility findFacility(int sourceID) {
		return (ClientFacility) attendents.get(new Integer(sourceID));
	}

	public ClientFacility getFacility(int sourceID) throws JMSException {
		ClientFacility facility = findFacility(sourceID);

		if (facility == null)
			throw new JMSException("invalid attendent id " + sourceID);

		return facility;
	}

	public void enlistSession(int sessionID, Session session) {
		attendents.put(new Integer(sessionID), session);

		logger.debug(" ++++ [JeusConnection/enlistSession] " + this + " : "
				+ session);
	}

	public void delistSession(int sessionID) {
		Object session = attendents.remove(new Integer(sessionID));

		logger.debug(" ++++ [JeusConnection/delistSession] " + this + " : "
				+ session);
	}

	public void workStarted(Session session) {
	}

	public void workCompleted(Session session) {
	}

	/**
	 * Two connections count as the same resource manager when their server entries match.
	 */
	public boolean isSameRM(JeusConnection connection) {
		return entry.isSameEntry(connection.entry);
	}

	public void sendBackMessage(ClientMessage message) {
		entry.sendBackMessage(message);
	}

	/** temporary destination을 생성한다 */
	public JeusTemporaryQueue createTemporaryQueue() throws JMSException {
		checkClosed();

		// The name takes a value from the shared counter, so a value of 5 gives
		// "JEUS_TEMPORARY_QUEUE5" and the next message ID uses a later value.
		String localName = "JEUS_TEMPORARY_QUEUE" + getSequenceNumber();
		JeusTemporaryQueue queue = new JeusTemporaryQueue(getLocalBrokerName(),
				localName, this);

		TemporaryQueueManager manager = new TemporaryQueueManager(queue);
		// Registered here so that pushed messages and consumerClosed can find the manager by
		// destination.
		temporaries.put(queue, manager);

		return queue;
	}

	/** temporary destination을 생성한다 */
	public JeusTemporaryTopic createTemporaryTopic() throws JMSException {
		checkClosed();

		String localName = "JEUS_TEMPORARY_TOPIC" + getSequenceNumber();
		JeusTemporaryTopic topic = new JeusTemporaryTopic(getLocalBrokerName(),
				localName, this);

		TemporaryTopicManager manager = new TemporaryTopicManager(topic);
		temporaries.put(topic, manager);

		return topic;
	}

	public TemporaryDestinationManager findTemporaryDestinationManager(
			DestinationIdentity dest) {
		return (TemporaryDestinationManager) temporaries.get(dest);
	}

	public TemporaryDestinationManager getTemporaryDestinationManager(
			DestinationIdentity dest) throws InvalidDestinationException {

		TemporaryDestinationManager manager = findTemporaryDestinationManager(dest);
		if (manager == null)
			throw new InvalidDestinationException(
					"invalid destination manager " + dest);

		return manager;
	}

	public void removeTemporaryDestination(TemporaryDestination dest)
			throws JMSException {
		checkClosed();

		TemporaryDestinationManager manager = getTemporaryDestinationManager(dest);
		// A temporary destination with a consumer still attached cannot be removed.
		if (manager.consumerAttatched()) {
			throw JMSExceptionFactory.createJMSException(
					JeusMessage_JMS._3133, dest.getLocalName());
		}

		temporaries.remove(dest);
	}

	public Session createSession(boolean transacted, int ackMode)
			throws JMSException {

		// A non-transacted request for SESSION_TRANSACTED falls back to AUTO_ACKNOWLEDGE; this
		// happens only in this overload, because the queue and topic variants pass the mode on
		// unchanged.
		ackMode = (!transacted && ackMode == Session.SESSION_TRANSACTED) ? Session.AUTO_ACKNOWLEDGE
				: ackMode;

		return createSession(transacted, ackMode, type);
	}

	/**
	 * <CODE>Session</CODE> 을 <CODE>JeusSession</CODE> 의 형태로 생성한다., 상태를 초기화하고
	 * manager에 등록한다.
	 * 
	 * @param transacted
	 *            transaction mode
	 * @param ackMode
	 *            acknowledge mode
	 * @param type
	 *            session type
	 * @return 생성된 <CODE>Session</CODE>
	 */
	public Session createSession(boolean transacted, int ackMode, int type)
			throws JMSException {

		checkClosed();

		// Replaces the mode with SESSION_TRANSACTED when transacted and throws on any unsupported
		// non-transacted mode.
		ackMode = checkInvalidAcknowlegeMode(transacted, ackMode);

		JeusSession session = new JeusSession(this, ackMode, type);
		session.createFacility();

		// After this, setClientID accepts only the current ID.
		fixClientID();

		return session;
	}

	/**
	 * <CODE>Session</CODE> 을 <CODE>QueueSession</CODE> 의 형태로 생성한다., 상태를
	 * 초기화하고 manager에 등록한다.
	 * 
	 * @param transacted
	 *            transaction mode
	 * @param ackMode
	 *            acknowledge mode
	 * @return 생성된 <CODE>Session</CODE>
	 */
	public QueueSession createQueueSession(boolean transacted, int ackMode)
			throws JMSException {
		confirmQueue();

		// Passes type code 81 whatever this connection's own type code is.
		return (QueueSession) createSession(transacted, ackMode,
				81);
	}

	/**
	 * <CODE>Session</CODE> 을 <CODE>TopicSession</CODE> 의 형태로 생성한다.,
	 * 상태를 초기화하고 manager에 등록한다.
	 * 
	 * @param transacted
	 *            transaction mode
	 * @param ackMode
	 *            acknowledge mode
	 * @return 생성된 <CODE>Session</CODE>
	 */
	public TopicSession createTopicSession(boolean transacted, int ackMode)
			throws JMSException {
		confirmTopic();
		// Passes type code 84 whatever this connection's own type code is.
		return (TopicSession) createSession(transacted, ackMode,
				84);
	}

	public ConnectionConsumer createConnectionConsumer(Destination d,
			String messageSelector, ServerSessionPool ssp, int max)
			throws JMSException {

		checkClosed();

		JeusConnectionConsumer consumer = new JeusConnectionConsumer(this, d,
				messageSelector, ssp, max);

		// The consumer is built and sent to the server before the client ID is fixed, so a failure
		// here leaves the ID changeable.
		consumer.createFacility();

		fixClientID();

		return consumer;
	}

	/**
	 * <CODE>QueueConnectionConsumer</CODE> 를 생성한다.
	 * 
	 * @param queue
	 *            destination Queue
	 * @param messageSelector
	 *            message selector
	 * @param ssp
	 *            server session pool
	 * @param max
	 *            최대 message 수
	 */
	public ConnectionConsumer createConnectionConsumer(Queue queue,
			String messageSelector, ServerSessionPool ssp, int max)
			throws JMSException {
		confirmQueue();

		return createConnectionConsumer((Destination) queue, messageSelector,
				ssp, max);
	}

	public ConnectionConsumer createConnectionConsumer(Topic topic,
			String messageSelector, ServerSessionPool ssp, int max)
			throws JMSException {
		confirmTopic();

		return createConnectionConsumer((Destination) topic, messageSelector,
				ssp, max);

	}

	public ConnectionConsumer createDurableConnectionConsumer(Topic t,
			String subscriptionName, String messageSelector,
			ServerSessionPool ssp, int max) throws JMSException {
		confirmTopic();
		// Topic, pool and subscription name must all be non-null, but the selector may be null.
		checkArgument(t, ssp, subscriptionName);

		checkClosed();

		JeusConnectionConsumer consumer = new DurableConnectionConsumer(this, t,
				subscriptionName, messageSelector, ssp, max);

		consumer.createFacility();

		fixClientID();

		return consumer;
	}

	private void checkArgument(Topic t, ServerSessionPool ssp,
			String subscriptionName) throws JMSException {
		if (t == null || ssp == null || subscriptionName == null) {
			throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._4206);
		}
	}

	public void sendNotifyMessage(MessageContainer packet) {
		// Each outgoing path stamps the connection ID before handing the packet to the entry.
		packet.setConnectionID(this.connectionID);

		entry.sendNotifyMessage(packet);
	}

	/** request하고 응답받을 때 까지 기다린다. */
	public void sendAndWaitWhile(MessageContainer packet) {
		try {
			// Any failure, including a timeout reported as a JMSException, is only printed, and
			// the caller gets no result.
			sendAndWaitReply(packet, JMSServerEntry.ADMIN_MESSAGE_TIMEOUT);
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

	/** request하고 응답받을 때 까지 기다린다. */
	public AdminMessage sendAndWaitReply(MessageContainer packet)
			throws JMSException {
		// Waits four times ADMIN_MESSAGE_TIMEOUT, so a timeout of 5000 becomes 20000.
		return sendAndWaitReply(packet, JMSServerEntry.ADMIN_MESSAGE_TIMEOUT << 2);
	}

	/** request하고 응답받을 때 까지 기다린다. */
	public AdminMessage recover(MessageContainer packet) throws JMSException {
		return recover(packet, JMSServerEntry.ADMIN_MESSAGE_TIMEOUT << 2);
	}

	/**
	 * packet을 전송하고 reply를 받을 때 까지 기다린다.
	 * 
	 * @param packet
	 *            전송할 message
	 * @param timeout
	 *            타임아웃 값
	 * @return Reply admin message
	 */
	public AdminMessage sendAndWaitReply(MessageContainer packet, long timeout)
			throws JMSException {

		packet.setConnectionID(this.connectionID);

		AdminMessage message = (AdminMessage) entry.sendAndWaitSyncRequest(
				packet, timeout);

		// A server-side failure comes back inside the reply and is rethrown here as the caller's
		// exception.
		if (message.getException() != null) {
			throw message.getException();
		}

		return message;
	}

	/**
	 * packet을 전송하고 reply를 받을 때 까지 기다린다.
	 * 
	 * @param packet
	 *            전송할 message
	 * @param timeout
	 *            타임아웃 값
	 * @return 받아온 Reply admin message
	 */
	public AdminMessage recover(MessageContainer packet, long timeout)
			throws JMSException {

		packet.setConnectionID(this.connectionID);

		// Same handling as sendAndWaitReply, but sent through the entry's recover path.
		AdminMessage message = (AdminMessage) entry.recover(packet, timeout);

		if (message.getException() != null) {
			throw message.getException();
		}

		return message;
	}

	public CallDescriptor sendSyncRequest(MessageContainer packet) {
		packet.setConnectionID(this.connectionID);

		return entry.sendSyncRequest(packet);
	}

	public void cancelSyncRequest(CallDescriptor call) {
		entry.cancelMessageRequest(call);
	}

	public void sendReply(MessageContainer packet) {
		packet.setConnectionID(this.connectionID);

		entry.sendReplyMessage(packet);
	}

	/** register consumer to hashtable */
	public void addConsumer(int consumerID, ConsumerFacility consumer) {
		attendents.put(new Integer(consumerID), consumer);
	}

	/**
	 * consumerID로 registered된 <CODE>ConsumerFacility</CODE> 를 제거한다.
	 * 
	 * @param consumerID
	 *            제거할 consumer의 ID
	 */
	public void removeConsumer(int consumerID) {
		attendents.remove(new Integer(consumerID));
	}

	public MessageID getNextMessageID() {
		int sequence = getSequenceNumber();

		// Combines the broker ID, this connection's ID and the next counter value; connection 12
		// with counter value 7 gives an ID built from the broker, 12 and 7.
		return new MessageID(entry.getBrokerID(), connectionID, sequence);
	}

	public int getSequenceNumber() {
		return sequence.getNextValue();
	}

	public String getClientID() throws JMSException {
		checkClosed();

		return clientID;
	}

	/**
	 * clientID를 설정하고 서버에 등록한다.
	 * 
	 * @param newClientID
	 *            설정할 clientID
	 */
	public void setClientID(String newClientID) throws JMSException {

		checkClosed();

		// Setting the current ID again succeeds even after the ID is fixed, while any other value
		// then throws.
		if (clientID != null && clientID.equals(newClientID)) {
			return;
		} else if (registable == false) {
			throw JMSExceptionFactory.createJMSException(
					JeusMessage_JMS._4204, 1);
		}

		SetClientIDMessage message = new SetClientIDMessage(newClientID);
		// The server must accept the ID first; if it refuses, the local ID and name are left
		// unchanged.
		sendAndWaitReply(message);

		this.clientID = newClientID;
		connectionName = getConnectionName();

		// An explicit ID can be set only once, and a second, different ID is refused.
		fixClientID();
	}

	/** 설정이 끝난 clientID를 고정시킨다. */
	public void fixClientID() {
		registable = false;
	}

	public ConnectionMetaData getMetaData() throws JMSException {
		checkClosed();

		// Reading metadata fixes the client ID, just as creating a session does.
		fixClientID();
		return new JeusConnectionMetaData();
	}

	public ExceptionListener getExceptionListener() throws JMSException {
		checkClosed();
		fixClientID();

		return exceptionListener;
	}

	public void setExceptionListener(ExceptionListener listener)
			throws JMSException {
		checkClosed();
		if (listener == null)
			throw new JMSException("invalid exception listener " + listener);

		// A null listener is rejected above, so fixClientID runs only for a valid one.
		fixClientID();
		this.exceptionListener = listener;
	}

	public void exceptionOccurred(MessageHandler h, JMSException e) {
		// Errors are dropped when no listener has been set.
		if (this.exceptionListener != null)
			exceptionListener.onException(e);
	}

	/**
	 * Work run for each pushed message: execute hands it to its temporary destination's manager,
	 * and success or exception sends the matching event back to the server.
	 */
	private class SerialExecution extends ClientSerialExecutable {

		public boolean execute(ClientMessage message) throws Exception {
			// Throws InvalidDestinationException when the destination was never created on this
			// connection or has been removed.
			TemporaryDestinationManager manager = getTemporaryDestinationManager(message
					.getDestination());
			manager.produce(message);

			return true;
		}

		public void success(ClientMessage message) {
			MessageHandleEvent event = MessageUtil
					.createEventMessage((byte) 50,
							message.getMessageID());
			// The observer ID from the incoming message is carried back on the reply.
			event.setObserverID(message.getObserverID());

			sendReply(event);
		}

		public void exception(ClientMessage message, JMSException ex) {
			MessageHandleEvent event = MessageUtil
					.createEventMessage((byte) 51, 
							message);
			// The failure event carries the exception so the server receives the reason.
			event.setException(ex);

			sendReply(event);
		}
	}

	private void confirmQueue() throws javax.jms.IllegalStateException {
		// Throws only for type code 84, so any other code, including 120, passes.
		if (type == 84)
			throw new javax.jms.IllegalStateException(
					"this connection is dedicated to queue type messaging");
	}

	private void confirmTopic() throws javax.jms.IllegalStateException {
		// Throws only for type code 81, so any other code, including 120, passes.
		if (type == 81)
			throw new javax.jms.IllegalStateException(
					"this connection is dedicated to topic type messaging");
	}

	private AdminMessage createAdminMessage(byte opcode) {
		AdminMessage admin = MessageUtil.createAdminMessage(opcode);
		// Every admin message built here targets ID 7, the same target as a recover create
		// request.
		admin.setTargetID((byte) 7);
		return admin;
	}

	/**
	 * 이미 close된 경우 exception을 발생시킨다.
	 */
	void checkClosed() throws JMSException {
		if (closed.get())
			throw JMSExceptionFactory.createJMSException(
					JeusMessage_JMS._4272, 1);
	}

	private int checkInvalidAcknowlegeMode(boolean transacted, int ackMode)
			throws JMSException {
		// A transacted session always uses SESSION_TRANSACTED, whatever mode was passed.
		ackMode = (transacted ? Session.SESSION_TRANSACTED : ackMode);

		// A non-transacted session accepts only the three standard modes, so SESSION_TRANSACTED
		// passed through createQueueSession without a transaction is rejected.
		if (!transacted && ackMode != Session.AUTO_ACKNOWLEDGE
				&& ackMode != Session.CLIENT_ACKNOWLEDGE
				&& ackMode != Session.DUPS_OK_ACKNOWLEDGE)

			throw JMSExceptionFactory.createJMSException(
					JeusMessage_JMS._3126, String.valueOf(ackMode));

		return ackMode;
	}

	public SerialExecutor getClientExecutor() {
		return this.executor;
	}

	public long getConnectionID() {
		return connectionID;
	}

	public String getFacilityName() {
		return connectionName;
	}

	public String getLocalBrokerName() {
		return entry.getBrokerName();
	}

	public boolean isStarted() {
		return started.get();
	}

	public boolean isClosed() {
		return closed.get();
	}

	public boolean isAllClosed() {
		// True only when the connection is closed and every attendent has been removed from the
		// table.
		return closed.get() && attendents.isEmpty();
	}

	public void flushWorks() {
		entry.flushWorks();
	}

	public String toString() {
		return connectionName;
	}
}
