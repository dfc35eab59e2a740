/*
 * Client-side JMS producer that turns application sends into messages addressed to itself and
 * hands them to its owning session for transmission. createFacility must run first: it asks the
 * remote side to create the producer, waits for the reply, builds the display name, registers with
 * the session and creates the closed and prepared flags that stopFacility, close and the send path
 * read. Each send resolves the destination, fills the JMS headers, converts or copies the message
 * into a ClientMessage, stamps the producer target and passes it to the session. close runs once:
 * it sends a stop notice, flushes the session when it takes part in XA, then sends a close notice
 * and unregisters from the session.
 */
package jeus.jms.client.facility.producer;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import jeus.jms.client.facility.ClientFacility;
import jeus.jms.client.facility.session.JeusSession;
import jeus.jms.common.destination.DestinationIdentity;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageConversion;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.CreateProducerMessage;
import jeus.jms.common.util.CallDescriptor;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.util.ErrorMsgManager;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;
import jeus.util.message.JeusMessage_JMS1;

public class JeusMessageProducer extends AbstractProducer implements ClientFacility {

	/**
	 * May be null, making this a producer without a fixed destination that must be given one on
	 * each send.
	 */
	private final DestinationIdentity destination;

	private JeusSession session;

	protected String producerName;

	private int producerID;

	private SynchronizedBoolean closed;

	private SynchronizedBoolean prepared;

	protected JeusLogger logger = JMSLogger.getLogger(JeusMessageProducer.class);

	/**
	 * The cast means any Session other than a JeusSession fails here with ClassCastException.
	 */
	public JeusMessageProducer(Session session, DestinationIdentity destination, int producerID) {
		this.session = (JeusSession) session;
		this.destination = destination;
		this.producerID = producerID;
	}

	// ========================================================================
	// ClientFacility interface methods
	// ========================================================================

	public void createFacility() throws JMSException {
		// Built with recover false, so the request carries the creation target ID rather than the
		// recovery one.
		CreateProducerMessage message = getCreateProducerMessage(false);

		// Blocks to check the creation of producer is succeed.
		sendAndWaitReply(message);

		// Sets the producer name
		producerName = new StringBuffer().append(session.getFacilityName()).append(getProperty()).append(producerID)
				.append(destination == null ? "" : new StringBuffer().append("(").append(destination).append(")").toString())
				.toString();

		// Registration happens only after sendAndWaitReply returned without throwing, so the
		// session never holds a producer the remote side refused.
		session.addedProducer(producerID, this);

		closed = new SynchronizedBoolean(false);
		prepared = new SynchronizedBoolean(false);
	}

	public void recoverFacility() throws JMSException {
		// Same request as creation but flagged for recovery and carrying target ID 47, the value
		// setFacilityTarget also stamps on this producer's messages; the session, not this class,
		// sends it.
		CreateProducerMessage message = getCreateProducerMessage(true);
		session.recover(message);
	}

	private CreateProducerMessage getCreateProducerMessage(boolean recover) {
		CreateProducerMessage message = new CreateProducerMessage(destination);
		message.setTargetID(recover ? (byte) 47 : (byte) 15);
		message.setAssignedProducerID(producerID);
		message.setRecover(recover);

		return message;
	}

	public void handleMessage(MessageContainer packet) {
	}

	public void handleException(MessageContainer packet, JMSException ex) {
	}

	// ========================================================================
	// Facility lifecycle methods
	// ========================================================================

	public void startFacility() {
	}

	public void stopFacility() {
		// commit succeeds only while prepared is still false, and stores isClosed() into it. An
		// open producer keeps prepared false and notifies on every stop; once closed, the first
		// stop flips prepared to true, so later stops send nothing.
		if (prepared.commit(false, isClosed()))
			sendStopMessage();
	}

	public void closeFacility() {
		close();
	}

	public String getFacilityName() {
		return producerName;
	}

	public boolean isClosed() {
		// Also reports closed when the session is closed, while checkClosed looks only at this
		// producer's own flag.
		return session.isClosed() || closed.get();
	}

	// ========================================================================
	// implementation of JMS methods
	// ========================================================================

	public void send(Message message) throws JMSException {
		message.setJMSDestination(destination);
		sendMessage(destination, message, timeToLive, priority, deliveryMode);
	}

	public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
		message.setJMSDestination(destination);
		sendMessage(destination, message, timeToLive, priority, deliveryMode);
	}

	public void send(Destination destination, Message message) throws JMSException {
		// An explicit destination is accepted only when the producer has none of its own;
		// otherwise the producer's destination is used.
		Destination dest = checkDuplicatedDestination(destination);
		sendMessage(dest, message, timeToLive, priority, deliveryMode);
	}

	public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive)
			throws JMSException {
		Destination dest = checkDuplicatedDestination(destination);
		sendMessage(dest, message, timeToLive, priority, deliveryMode);
	}

	private void sendMessage(Destination destination, Message message, long timeToLive, int priority,
			int deliveryMode) throws JMSException {
		// Checks run before any header is touched, so a rejected send leaves the caller's message
		// unchanged.
		checkClosed();
		checkDestination(destination);

		// Set JMS Header fields
		message.setJMSTimestamp(System.currentTimeMillis());
		message.setJMSDestination(destination);
		message.setJMSExpiration(timeToLive);
		message.setJMSPriority(priority);
		message.setJMSDeliveryMode(deliveryMode);

		// Get a client message instance
		ClientMessage msg = getClientMessage(message);

		// Perform the message compaction if needed
		msg.checkAutoCompaction();

		// Check the scheduled delivery time of the message
		msg.checkScheduledTime();

		// Addresses the message to this producer so the remote side can match it with the producer
		// created in createFacility.
		setFacilityTarget(msg);

		// The actual transmission is performed by the session.
		session.producedMessage(msg);

		// msg can be a different object from message when transformMessage was used or a received
		// message is sent on. The message ID and persistence settled during sending are written back
		// to the caller's message. A failure here is ignored because the message has already been
		// handed to the session.
		try {
			message.setJMSMessageID(msg.getJMSMessageID());
			message.setJMSDeliveryMode(msg.isPersistent() ? DeliveryMode.PERSISTENT : DeliveryMode.NON_PERSISTENT);
		} catch (JMSException e) {
			// ignore
		}
	}

	private ClientMessage getClientMessage(Message message) throws JMSException {
		// Foreign Message implementations are converted; the header values set above must be
		// copied by that conversion to take effect.
		if (message instanceof ClientMessage) {
			ClientMessage msg = (ClientMessage) message;
			// A received message is sent on as a copy: the message itself keeps the identity that
			// its acknowledgement names.
			return msg.getMessageID() != null && msg.getMessageID().isConsumed() ? (ClientMessage) msg.clone() : msg;
		} else
			return MessageConversion.transformMessage(message);
	}

	// ========================================================================
	// message send methods
	// ========================================================================

	public void sendNotifyMessage(MessageContainer packet) {
		session.sendNotifyMessage(packet);
	}

	public void sendAndWaitWhile(MessageContainer packet) {
		session.sendAndWaitWhile(packet);
	}

	public AdminMessage sendAndWaitReply(MessageContainer packet) throws JMSException {
		return session.sendAndWaitReply(packet);
	}

	public AdminMessage sendAndWaitReply(MessageContainer packet, long timeout) throws JMSException {
		return session.sendAndWaitReply(packet, timeout);
	}

	public CallDescriptor sendSyncRequest(MessageContainer packet) {
		return session.sendSyncRequest(packet);
	}

	public void cancelSyncRequest(CallDescriptor call) {
		session.cancelSyncRequest(call);
	}

	// ========================================================================
	// implementation of MessageProducer methods
	// ========================================================================

	public Destination getDestination() throws JMSException {
		checkClosed();
		return destination;
	}

	public void close() {
		// commit returns false when the flag was already true, so repeated or concurrent closes
		// after the first return at once.
		if (!closed.commit(false, true))
			return;

		logger.debug(" ++ [JeusMessageProducer/close] " + this);

		// closed is already true here, so stopFacility sends a stop flagged as closing and blocks
		// until it is handled.
		stopFacility();

		// Pending transacted work is flushed before the close notice so it goes out while the
		// producer still exists remotely.
		if (session.isXAParticipant()) {
			session.flushTransacted();
		}
		shutdown();
	}

	private void shutdown() {
		// The close notice is not awaited; the producer is removed from the session right after it
		// is queued.
		sendCloseMessage();
		session.removedProducer(producerID);
	}

	// ========================================================================
	// communication with host objects
	// ========================================================================

	private void sendStopMessage() {
		// Send producer stop message
		AdminMessage stop = createAdminMessage((byte) 5);

		// The flag tells the receiver whether the stop belongs to a close; only that case waits,
		// an ordinary stop is a one-way notice.
		stop.setBooleanFlag(isClosed());
		if (isClosed()) {
			sendAndWaitWhile(stop);
		} else {
			sendNotifyMessage(stop);
		}
	}

	private void sendCloseMessage() {
		AdminMessage close = createAdminMessage((byte) 6);
		sendNotifyMessage(close);
	}

	/**
	 * Admin messages get the same target ID and producer ID as data messages, so both reach the
	 * same remote producer.
	 */
	public AdminMessage createAdminMessage(byte opcode) {
		AdminMessage admin = MessageUtil.createAdminMessage(opcode);
		setFacilityTarget(admin);

		return admin;
	}

	private void setFacilityTarget(MessageContainer admin) {
		admin.setTargetID((byte) 47);
		admin.setProducerID(producerID);
	}

	private Destination checkDuplicatedDestination(Destination destination) {
		// For a producer created with destination Q, send(Q2, msg) throws; for a producer created
		// with null, send(Q2, msg) uses Q2 and send(msg) later fails in checkDestination.
		if (destination != null && this.destination != null)
			throw new UnsupportedOperationException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._3134));
		return destination != null ? destination : this.destination;
	}

	private void checkDestination(Destination destination) throws JMSException {
		// Null is rejected with an unchecked exception, while a non-null destination of another
		// implementation gets a JMSException.
		if (destination == null)
			throw new UnsupportedOperationException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS1._5512));

		if (!(destination instanceof DestinationIdentity))
			throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._3101);
	}

	void checkClosed() throws JMSException {
		if (closed.get()) {
			// Tests only this producer's flag, so sends can still proceed after the session alone
			// has closed.
			throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._4271, 1);
		}
	}

	// ========================================================================
	// Utility methods
	// ========================================================================

	String getProperty() {
		// Infix placed between the session name and producer ID, giving a name such as the session
		// name followed by ".P3(Q)" for producer ID 3 and destination Q.
		return ".P";
	}

	public String toString() {
		// Returns null until createFacility has set the name.
		return producerName;
	}
}
