package jeus.jms.client.facility.consumer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.client.facility.session.JeusSession;
import jeus.jms.common.destination.DestinationIdentity;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.CreateConsumerMessage;
import jeus.jms.common.message.admin.MessageHandleEvent;
import jeus.jms.common.util.AsyncMessageHandler;
import jeus.jms.common.util.CallDescriptor;
import jeus.jms.common.util.JMSExceptionFactory;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;

/**
 * Client-side consumer that queues messages from the server and hands them either to synchronous
 * receive calls or to a message listener through the session.
 */
public class JeusMessageConsumer extends ClientMessageQueue
                                 implements MessageConsumerFacility {
    private int consumerID;
    private String consumerName;
    private String selector;
    private boolean noLocal;
    private DestinationIdentity destination;

    private JeusSession session;

    private AsyncMessageHandler handler;
    private SynchronizedBoolean closed;
    private MessageListener listener;

    /**
     * Pending synchronous requests of this consumer.
     * They are cancelled when a listener is set or this consumer is closed,
     * so that threads waiting for their replies are woken up.
     */
    private List requets;

    /**
     * The class reference is looked up once by name and cached in a static field for the logger.
     */
    protected JeusLogger logger = JMSLogger.getLogger(jeusMessageConsumerClass == null ?
      (jeusMessageConsumerClass = classForName(
        "jeus.jms.client.facility.consumer.JeusMessageConsumer")
      ) : jeusMessageConsumerClass);
    static Class jeusMessageConsumerClass;

    /**
     * The casts require the session to be a JeusSession and the destination a DestinationIdentity;
     * other types throw ClassCastException.
     */
    public JeusMessageConsumer(Session session,
                               Destination destination,
                               String selector,
                               boolean noLocal) {
        this.destination = (DestinationIdentity)destination;
        // An empty or whitespace-only selector is stored as null, so "" and "  " mean no selector.
        // Any other selector is kept untrimmed.
        this.selector = trimSelector(selector);
        this.noLocal = noLocal;
        this.session = (JeusSession)session;
        initialize();
    }

    void initialize() {
        handler = new AsyncMessageHandler(session.getSessionID(), this);
        closed = new SynchronizedBoolean(false);
        requets = Collections.synchronizedList(new LinkedList());
    }

    public void createFacility() throws JMSException {
        // The ID must be assigned before the name is built and before the session registers the
        // consumer, since both use it.
        consumerID = acquireConsumerID();
        // Name is the session name, the partial identity and the ID; session "S1" with ID 7 gives
        // "S1.MC7".
        consumerName = new StringBuffer()
            .append(session.getFacilityName())
            .append(getPartialIdentity())
            .append(consumerID)
            .toString();
        session.addedConsumer(consumerID, this);

        // Receiving starts here only if the session is already started.
        if (session.isStarted()) {
            startReceive();
        }
    }

    /**
     * Asks server to assign a unique consumer identity.
     */
    private int acquireConsumerID() throws JMSException {
        // consumerID is still 0 here, because the server reply is what assigns it.
        CreateConsumerMessage message = getCreateConsumerMessage(false);
        AdminMessage reply = sendAndWaitReply(message);
        return reply.getConsumerID();
    }

    public void recoverFacility() throws JMSException {
        CreateConsumerMessage message = getCreateConsumerMessage(true);
        // The create message is sent again with the recover flag and the already assigned ID.
        session.recover(message);
        // Force to reset the mode.
        setAsyncDelivery(listener != null);
    }

    CreateConsumerMessage getCreateConsumerMessage(boolean recover) {
        CreateConsumerMessage message =
            new CreateConsumerMessage(destination.getLocalName());

        // Target ID differs between recovery and first creation.
        message.setTargetID(recover ? (byte) 31 :
                                      (byte) 15);

        message.setBooleanFlag(session.isStarted());
        message.setConsumerID(consumerID);
        message.setSelector(selector);
        message.setNoLocal(noLocal);
        message.setRecover(recover);
        return message;
    }

    /**
     * Handles a message arrived at client.
     * Admin messages and user messages are handled separately;
     * user messages are prepared and queued for delivery.
     */
    public void handleMessage(MessageContainer packet) {
        if (logger.isLoggable(JeusLevel.DEBUG)) {
            logger.debug(" ++++ [JeusMessageConsumer/handleMessage] "+packet);
        }

        if (packet.isAdminMessage()) {
            handleAdminMessage((AdminMessage)packet);
        } else {
            handleUserMessage((ClientMessage)packet);
        }
    }

    public void handleException(MessageContainer packet, JMSException ex) {
        logger.directLog(" ++++ [JeusMessageConsumer/handleException] failed to handle message "+packet, ex);
    }

    private void handleAdminMessage(AdminMessage message) {
        message.getOperationID();
    }

    private void handleUserMessage(ClientMessage message) {
        prepareMessage(message);
        enqueueWork(message);
    }

    /**
     * Starts this facility.
     * Notifies the server of the start and resumes receiving.
     */
    public void startFacility() {
        if (closed.get()) return;

        AdminMessage start = createAdminMessage(
                (byte) 4);
        sendNotifyMessage(start);
        startReceive();
    }

    private void startReceive() {
        setSuspend(false);
		   if (isAsyncDelivery()) startExecution();
    }

    /**
     * Stops this facility.
     * Suspends message delivery to this facility without destroying it.
     * If the consumer or its session is closed, a stop message is sent and
     * waited for; otherwise the server is only notified of the suspension.
     */
    public void stopFacility() {
        if (closed.get()) return;
        setSuspend(true);

        if (isClosed()) sendStopMessage();
        else sendSuspendMessage();
    }

    /**
     * Asynchronously receives message with the specified listener.
     * If the listener is not null, pending synchronous requests are
     * cancelled so that blocked receive calls are woken up.
     *
     *@param listener The set listener. If it is null, asynchronous delivery
     *   is turned off.
     */
    public void setMessageListener(MessageListener listener)
        throws JMSException {
        checkClosed();
        // Wakes blocking receive request up.
        if (listener != null) cancelRequests();
        // Requests are cancelled before the listener is stored, so blocked receive calls wake up.
        // Setting null cancels nothing.
        this.listener = listener;
        setAsyncDelivery(listener != null);

        // If there are messages waiting for consumption, begins that.
        if (!isEmpty()) startExecution();
    }

    /**
     * Delivers a message to the listener.
     */
    public void onMessage(Message message) {
        // Needs a listener to be set; without one this throws NullPointerException.
        listener.onMessage(message);
    }

    /**
     * Synchronously receives message.
     */
    public Message receive() throws JMSException {
        // receive() passes timeout 0 and receiveNoWait() passes -1 to acquireMessage.
        return receive(0L);
    }

    public Message receiveNoWait() throws JMSException {
        return receive(-1L);
    }

    public Message receive(long timeout) throws JMSException {
        checkClosed();
        // A suspended consumer returns null at once without waiting.
        if (isSuspended()) return null;

        ClientMessage message = acquireMessage(timeout);
        return afterReceive(message);
    }

    private Message afterReceive(ClientMessage message) {
        // Null means no message was obtained within the timeout.
        if (message == null) return null;

        // Session and handler are attached before the transaction check and the delivery count
        // increment.
        prepareMessage(message);
        session.checkGlobalTransaction();
        message.increaseDeliveryCount();

        int ackmode = session.getAcknowledgeMode();
        // Consume the received message.
        message.consuming(ackmode);
        message.consumed(ackmode);
        return message;
    }

    private void prepareMessage(ClientMessage message) {
        message.prepareMessage();
        message.setExecutionSession(session);
        message.setExecutionContext(handler);
    }

    // Recovers received but unconsumed messages for this consumer.
    // Once the consumer is closed they are recovered on the server,
    // otherwise locally.
    public void recoverConsumed() {
        // With nothing held by the handler there is nothing to recover.
        if (handler.isEmpty()) return;

        if (logger.isLoggable(JeusLevel.DEBUG)) {
            logger.debug(" ++++ [JeusMessageConsumer/recoverConsumed] "+
                         this+" : "+handler);
        }

        // After close, messages go back to the server; while open, they are redelivered locally.
        if (isClosed()) handler.recoverRemote();
        else handler.recoverLocal();
    }

    public void acknowledgeConsumed(boolean transacted) {
        if (logger.isLoggable(JeusLevel.DEBUG)) {
            logger.debug(" ++++ [JeusMessageConsumer/acknowledgeConsumed] "+
                         this+" : "+handler);
        }
        handler.acknowledge(transacted);
    }

    public void clearConsumed(boolean transacted) {
        if (logger.isLoggable(JeusLevel.DEBUG)) {
            logger.debug(" ++++ [JeusMessageConsumer/clearConsumed] "+
                         this+" : "+handler);
        }
        handler.clearConsumed(transacted);
    }

    public MessageListener getMessageListener() throws JMSException {
        checkClosed();
        return listener;
    }

    public void closeFacility() {
        close();
    }
    /**
     * Closes this consumer.
     * If this is participating in current transaction and has handled
     * messages, postpones the final shutdown until the commit or rollback
     * is done. Otherwise shuts down at once.
     * At last, cancels pending requests.
     */
    public void close() {
        // Only the call that moves closed from false to true continues; later close calls return
        // at once.
        if (!closed.commit(false, true)) return;
        logger.debug(" ++++ [JeusMessageConsumer/close] "+this);

        setSuspend(true);
        sendStopMessage();
        shutdownExecutor();

        // For an XA participant still holding messages, shutdown runs after commit or rollback.
        // That way the transaction settles them before recovery and the close message.
        if (session.isXAParticipant() && !handler.isEmpty()) {
            logger.debug(" ++++ [JeusMessageConsumer/close] shutdown scheduled "+
                         this);
            session.registerAfterCompletion(new ShutdownTask());
        } else shutdown();

        // Runs even when shutdown is deferred, so threads waiting on replies are released now.
        cancelRequests();
    }

    void shutdown() {
        logger.debug(" ++ [JeusMessageConsumer/shutdown] "+this);
        // Unconsumed messages are recovered before the server is told to close. The consumer is
        // unregistered from the session last.
        recoverConsumed();
        sendCloseMessage();
        session.removedConsumer(consumerID);
    }

    private void cancelRequests() {
        CallDescriptor call;
        for (int i = 0; i < requets.size(); i++) {
            call = (CallDescriptor)requets.get(i);
            // Cancelling wakes the thread waiting on that call's reply.
            call.cancel();
        }
        requets.clear();
    }

    private void sendStopMessage() {
        AdminMessage stop = createAdminMessage(
                (byte) 5);
        sendAndWaitWhile(stop);
    }

    private void sendSuspendMessage() {
        AdminMessage stop = createAdminMessage(
                (byte) 34);
        sendNotifyMessage(stop);
    }

    private void sendCloseMessage() {
        AdminMessage close = createAdminMessage(
                (byte) 6);
        // The call is tracked in the request list, and the wait lasts at most
        // ADMIN_MESSAGE_TIMEOUT.
        CallDescriptor call = sendSyncRequest(close);
        call.waitReply(JMSServerEntry.ADMIN_MESSAGE_TIMEOUT);
    }

    public MessageHandleEvent createMessageEvent(
            byte opcode, ClientMessage message) {
        MessageHandleEvent event = MessageUtil.createEventMessage(
                opcode, message);
        setFacilityTarget(event);
        return event;
    }

    public MessageHandleEvent createMessageEvent(
            byte opcode, List works) {
        MessageHandleEvent event = MessageUtil.createEventMessage(
                opcode, works);
        setFacilityTarget(event);
        return event;
    }

    public AdminMessage createAdminMessage(byte opcode) {
        AdminMessage admin = MessageUtil.createAdminMessage(opcode);
        setFacilityTarget(admin);
        return admin;
    }

    /**
     * Every event or admin message built here carries this consumer's ID, so the server can route
     * it to this consumer.
     */
    private void setFacilityTarget(AdminMessage event) {
        event.setTargetID((byte) 31);
        event.setConsumerID(consumerID);
    }

    public void sendNotifyMessage(MessageContainer packet) {
        session.sendNotifyMessage(packet);
    }

    public void sendAndWaitWhile(MessageContainer packet) {
        session.sendAndWaitWhile(packet);
    }

    public AdminMessage sendAndWaitReply(MessageContainer packet)
            throws JMSException {
        return session.sendAndWaitReply(packet);
    }

    public AdminMessage sendAndWaitReply(MessageContainer packet, long time)
            throws JMSException {
        return session.sendAndWaitReply(packet, time);
    }

    public CallDescriptor sendSyncRequest(MessageContainer packet) {
        // The call stays listed until cancelSyncRequest or cancelRequests removes it.
        CallDescriptor call = session.sendSyncRequest(packet);
        // Keeps call to cancel when the consumer closes while
        // waiting its completion.
        requets.add(call);
        return call;
    }

    public void cancelSyncRequest(CallDescriptor call) {
        session.cancelSyncRequest(call);
        requets.remove(call);
    }

    private String trimSelector(String selector) {
        return (selector != null && selector.trim().equals("")) ?
               null : selector;
    }

    public String getMessageSelector() throws JMSException {
        checkClosed();
        return selector;
    }

    public boolean isClosed() {
        return (session.isClosed() || closed.get());
    }

    public void checkClosed() throws JMSException {
        if (closed.get())
            throw JMSExceptionFactory.createJMSException(
                    JeusMessage_JMS._4271, 1);
    }

    public String getFacilityName() {
        return consumerName;
    }

    public JeusLogger getLogger() {
        return logger;
    }

    /**
     * Returns whether this consumer is asynchronous message receiver.
     */
    private boolean isAsyncDelivery() {
        // Delivery is asynchronous exactly when a listener is set.
        return (listener != null) ? true : false;
    }


    String getPartialIdentity() {
        return ".MC";
    }

    public String toString() {
        return consumerName;
    }

    /**
     * Before one message begins to be executed,
     * sets the message listener.
     */
    public void preExecution(ClientMessage message) throws JMSException {
        // The current listener is read just before each message runs, so a listener change applies
        // to the next message.
        message.setMessageListener(listener);
    }

    public boolean execute(ClientMessage message) {
        // Hands the message over to the session's asynchronous queue.
        session.enqueueAsyncMessages((byte) 31, message);
        // Always reports success once the message is queued on the session.
        return true;
    }

    public void exception(ClientMessage message, JMSException e) {
        // A message whose delivery count equals the limit is still recovered; above the limit it
        // is not.
        if (message.getDeliveryCount() <= JMSServerEntry.RECOVERY_LIMIT)
            recover(message);
    }

    public void workCompleted() {
        session.run();
    }

    /**
     * Starts execution if this consumer is configured as asynchronous
     * delivery mode or is closed, then wakes up waiting receivers.
     */
    protected void messageAvailable() {
        if (isAsyncDelivery() || isClosed()) startExecution();
        works.notify();
    }

    /**
     * Task used for postponing close final tasks.
     */
    private class ShutdownTask implements Runnable {
        public void run() {
            shutdown();
        }
    }

    static Class classForName(String className) {
	// A missing class is rethrown as NoClassDefFoundError with the original exception as its
	// cause.
	try { return Class.forName(className); }
	catch (ClassNotFoundException e) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); }
    }
}
