/*
 * Tracks one subscription: it filters incoming messages by selector, queues them in a
 * SubscriptionQueue, hands them to the attached consumer through a serial executor, and handles
 * arrival, dispatch, delivery, expiry and failure events while updating statistics. A dispatched
 * message waits in the queue's acknowledge area until it is acknowledged, recovered, returned,
 * expired or sent to the dead letter queue. initialize must run before other calls, since it
 * creates the shutdown flag, executor, queue and statistics. Transaction hooks record enlisted
 * works and route prepare, commit and rollback.
 */
package jeus.jms.server.manager;

import java.util.HashSet;
import java.util.Set;

import javax.jms.InvalidDestinationException;
import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.jms.TransactionInProgressException;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageEventListener;
import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.common.util.SerialExecutor;
import jeus.jms.server.AbstractConsumer;
import jeus.jms.server.MessageDispatcher;
import jeus.jms.server.config.DurableSubscriptionConfig;
import jeus.jms.server.message.MessageEventTask;
import jeus.jms.server.message.MessageStatsProvider;
import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;
import jeus.jms.server.transaction.TransactionalWorks;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;

public abstract class SubscriptionManager extends AbstractSubscriptionManager
    implements TransactedSubscription, MessageEventListener {

    /**
     * Changed once from false to true by shutdown; enqueueing, dispatching and every
     * dispatchability check read it.
     */
    protected SynchronizedBoolean shutdown;

    protected AbstractConsumer consumer;

    protected long connectionID;
    private SerialExecutor executor;

    protected SubscriptionQueue msgQueue;

    protected MessageStatsProvider stats;

    /**
     * Transactional works this subscription is enlisted in; created lazily on first enlistment and
     * null until then.
     */
    private Set participating;

    /**
     * -1 turns off reissue scheduling; reissueCount is the number of reissues allowed before a
     * message raises event 40 instead.
     */
    private long reissueInterval = -1;
    private byte reissueCount;

    protected SubscriptionMessageManager messages;

    private static volatile int _instanceIDS = 0;    
    private int _instanceID = _instanceIDS++;    
    protected JeusLogger logger = JMSLogger.getLogger(subscriptionManagerClass == null ? (subscriptionManagerClass = loadClass("jeus.jms.server.manager.SubscriptionManager")) : subscriptionManagerClass, _instanceID);

    public SubscriptionManager(EntityID id, DestinationManager dest, String selector, boolean local) throws InvalidSelectorException {
        super(id, dest, local);
        setSelector(selector);
    }

    /**
     * Must run before activate or any queue call; the constructor leaves these fields null. The
     * name is built here and rebuilt whenever the consumer changes.
     */
    void initialize() {
        shutdown = new SynchronizedBoolean(false, this);
        executor = new SerialExecutor(ThreadPoolManager.getThreadPool());
        msgQueue = new SubscriptionQueue(this);
        stats = new MessageStatsProvider();
        stats.createTemporaryStats();
        this.subscriberName = createName();
    }

    /**
     * Fails if a live consumer is already attached. The consumer is stored before the executor
     * starts the queue, so the first dispatch can find it; the destination is told last.
     */
    public synchronized void activate(AbstractConsumer update) throws JMSException {
        if (isActive()) {
            throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._4064);
        }
        logger.debug(" ---- [SubscriptionManager/activate] update : " + this + " with " + update);
        this.consumer = update;
        this.connectionID = update.getConnectionID();
        this.subscriberName = createName();
        this.stats.update(update.getStats());
        this.executor.execute(msgQueue, true);
        destination.activated(this);
    }

    public void syncRequest(AdminMessage request) {
        // The admin request is wrapped in the inner request type, whose execute runs its
        // pre-execution step and then starts queue work on the message directly.
        MessageRequest req = new DirectMessageRequest(request);
        msgQueue.handleSyncRequest(req);
    }

    /**
     * Switching to async drops pending sync requests first, then runs the queue only if something
     * is queued. The destination then hands over what it holds for want of a dispatchable
     * subscription.
     */
    public void asyncRequest() {
        msgQueue.cancelSyncRequests();
        executor.execute(msgQueue, !msgQueue.isEmpty());
        destination.activated(this);
    }

    public void cancelSyncRequests() {
        msgQueue.cancelSyncRequests();
    }

    public void executeDispatch() {
        executor.execute(msgQueue, !msgQueue.isEmpty());
    }

    public boolean enqueueMessage(ServerMessage msg) {
        // A shut-down subscription takes nothing, and a cluster subscription refuses messages
        // marked for local consumption. A selected message becomes event 0, which runs
        // messageArrived; the result tells the caller whether the selector accepted it.
        if (shutdown.get() || (cluster && msg.isLocalConsume())) {
            return false;
        }
        boolean ok = isSelectedMessage(msg);
        if (ok) {
            messageEvent(msg, (byte) 0);
        }
        return ok;
    }

    public void acknowledge(MessageID messageId) {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(" ---- [SubscriptionManager/acknowledge] " + messageId + " to " + this);
        }
        msgQueue.acknowledge(messageId);
    }

    /**
     * Unlike acknowledge, this drops the message from the ack queue without raising the delivered
     * event, so delivery statistics are not updated.
     */
    public void nacknowledge(MessageID messageId) {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(" ---- [SubscriptionManager/nacknowledge] " + messageId + " to " + this);
        }
        msgQueue.removeAcknowledge(messageId);
    }

    public void cancelReissueTask(MessageID messageId) {
        msgQueue.cancelReissueTask(messageId);
    }

    public void consume(ServerMessage msg) {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(" -- [SubscriptionManager/consume] " + msg);
        }
        acknowledge(msg.getMessageID());
    }

    public void prepareConsume(ServerMessage msg, EntityID xaID) throws JMSException {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(" ---- [SubscriptionManager/prepare] " + msg + " in " + xaID);
        }
        messages.preparing(msg, xaID, true);
    }

    public void commitConsume(ServerMessage msg, EntityID xaID) {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(" ---- [SubscriptionManager/commit] " + msg);
        }
        acknowledge(msg.getMessageID());
    }

    /**
     * A local rollback leaves the message in the ack queue, marks it redelivered and resets its
     * reissue timer; any other rollback notifies the message manager, then recovers the message
     * out of the ack queue for another dispatch.
     */
    public void rollbackConsume(ServerMessage msg, EntityID xaID, boolean local) {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(" ---- [SubscriptionManager/rollback] " + msg);
        }
        if (local) {
            msg.setJMSRedelivered(true);
            msg.updateReissueTimer();
        } else {
            messages.rollingback(msg, xaID, false);
            recover(msg.getMessageID());
        }
    }

    public void recoveredConsume(ServerMessage msg, int heurState) {
    }

    /**
     * The message moves from the ack queue back for dispatch with its redelivered flag set, and
     * execution restarts so it can be sent again; an unknown id only restarts execution.
     */
    public void recover(MessageID messageId) {
        msgQueue.recover(messageId, true);
        msgQueue.startExecution();
    }

    /**
     * Re-dispatches a message awaiting acknowledgement without touching its redelivered flag.
     */
    public void returnBack(MessageID messageId) {
        msgQueue.returnBack(messageId);
    }

    public ServerMessage findAcknowledge(MessageID messageId) throws JMSException {
        return msgQueue.findAcknowledge(messageId);
    }

    public ServerMessage getAcknowledge(MessageID messageId) throws JMSException {
        ServerMessage msg = msgQueue.findAcknowledge(messageId);
        if (msg == null) {
            throw new JMSException("failed to find message " + messageId + " in ack queue ");
        }
        return msg;
    }

    /**
     * The message leaves the ack queue and goes to the dead letter queue; an id that is not
     * pending is ignored.
     */
    public void poisonedMessage(MessageID messageId) {
        ServerMessage msg = msgQueue.removeAcknowledge(messageId);
        if (msg != null) {
            DestinationManager dlq = DestinationUtil.getDeadLetterQueue();
            dlq.enqueue(msg);
        }
    }

    public void messageEvent(ServerMessage msg, byte event_id) {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(" ------ [SubscriptionManager/messageEvent] " + MessageEventTask.getEventType(event_id) + ":" + msg + " to " + this);
        }
        // Event ids other than 0, 4, 5, 10, 20 and 40 fall through the switch and are ignored.
        switch (event_id) {
            case 0:
                messageArrived(msg); break;
            case 4:
                messageDispatched(msg); break;
            case 5:
            	messageDelivered(msg); break;
            case 10:
                recover(msg.getMessageID());
                break;
            case 20:
                messageExpired(msg); break;
            case 40:
                messageFailed(msg); break;
        }
    }

    /**
     * restoredMessage puts a message in the dispatch queue, while restoredAcknowledge below puts
     * one straight into the ack queue, skipping dispatch and arrival events.
     */
    void restoredMessage(ServerMessage msg) {
        msgQueue.enqueueMessage(msg);
    }

    void restoredAcknowledge(ServerMessage msg) {
        msgQueue.enqueueAcknowledge(msg);
    }

    /**
     * A closed subscription throws, while a missing or closed consumer just returns false without
     * dispatching.
     */
    boolean dispatch(ServerMessage msg) throws JMSException {
        if (shutdown.get()) {
            throw new IllegalStateException("subscription " + this + " is already closed");
        }
        MessageDispatcher provider = getMessageConsumer();
        if (provider == null) {
            return false;
        }
        return provider.dispatch(msg);
    }

    void dispatchFailed(ServerMessage msg, Throwable e) {
    }

    void messageArrived(ServerMessage msg) {
        // Registering this manager as the message's listener lets later events on the message
        // reach messageEvent here; the observed flag is cleared before the message is offered to a
        // sync request or queued.
        msg.setSubscriptionEventListener(this);
        msg.setObserved(false);
        stats.messageArrived(msg);
        messages.arrived(msg, false);
        msgQueue.dispatchMessage(msg, false);
    }

    void messageDispatched(ServerMessage msg) {
        messages.dispathced(msg);
        stats.messageDispatched(msg);
        scheduleReissue(msg);
    }

    void messageDelivered(ServerMessage msg) {
    	stats.messageDelivered(msg);
    }
    
    void messageExpired(ServerMessage msg) {
        stats.messageExpired(msg);
        msgQueue.removeMessage(msg.getMessageID());
        msgQueue.removeAcknowledge(msg.getMessageID());
    }

    void messageFailed(ServerMessage msg) {
        stats.messageFailed(msg);
    }

    /**
     * Reissue runs only when an interval is set and the consumer is active. With reissueCount 3, a
     * message whose increased count is 4 raises event 40 instead of being rescheduled, while a
     * count of 3 is rescheduled for another interval.
     */
    void scheduleReissue(ServerMessage msg) {
        if (!(reissueInterval == -1 || !isActive())) {
            if (msg.increaseReissueCount() > reissueCount) {
                msg.messageEvent((byte) 40);
            } else {
                msg.scheduleReissue(reissueInterval);
            }
        }
    }

    synchronized AbstractConsumer getMessageConsumer() {
        return isActive() ? consumer : null;
    }

    synchronized void setMessageConsumer(AbstractConsumer update) {
        this.consumer = update;
        this.subscriberName = createName();
    }

    /**
     * The old consumer is told the subscription closed before it is cleared and the name rebuilt.
     */
    synchronized void resetMessageConsumer() {
        if (consumer != null) {
            consumer.subscriptionClosed();
        }
        setMessageConsumer(null);
    }

    public synchronized boolean isActive() {
        return !shutdown.get() && consumer != null && !consumer.isClosed();
    }

    /**
     * These checks, unlike isActive, do not test whether the consumer is closed; isDispatchable
     * holds when either a sync request is waiting or the consumer accepts async dispatch.
     */
    synchronized boolean isSyncDispatchable() {
        return !shutdown.get() && consumer != null && msgQueue.syncRequested();
    }

    synchronized boolean isAsyncDispatchable() {
        return !shutdown.get() && consumer != null && consumer.isAsyncDispatchable();
    }

    synchronized boolean isDispatchable() {
        return !shutdown.get() && consumer != null && (msgQueue.syncRequested() || consumer.isAsyncDispatchable());
    }

    synchronized boolean isXAParticipant() {
        return participating != null && !participating.isEmpty();
    }

    void checkTransaction() throws TransactionInProgressException {
        if (isXAParticipant()) {
            throw new TransactionInProgressException("subscription is particiating in transaction");
        }
    }

    /**
     * A config may only target the same destination name; otherwise that name is thrown as
     * invalid.
     */
    void checkUpdatable(DurableSubscriptionConfig config) throws InvalidDestinationException {
        if (!destName.equals(config.getDestinationName())) {
            throw new InvalidDestinationException(destName);
        }
    }

    public synchronized void enlisted(TransactionalWorks works) {
        if (participating == null) {
            participating = new HashSet();
        }
        participating.add(works);
    }

    public synchronized void delisted(TransactionalWorks works) {
        if (participating == null) {
            return;
        }
        participating.remove(works);
    }

    public void consumerClosed() {
        logger.debug(" ---- [SubscriptionManager/consumerClosed] " + this);
        resetMessageConsumer();
        msgQueue.consumerClosed();
    }

    /**
     * The flag is set first, so enqueue and dispatch calls start refusing before the consumer is
     * detached; a repeat call leaves the flag as is and repeats the cleanup.
     */
    public void shutdown() {
        logger.debug(" ---- [SubscriptionManager/shutdown] " + this);
        shutdown.commit(false, true);
        resetMessageConsumer();
        msgQueue.consumerClosed();
    }

    /**
     * Called when the queue's work finishes; if shutdown happened meanwhile, its cleanup runs
     * again now that dispatching has stopped.
     */
    public void dispatchCompleted() {
        if (shutdown.get()) {
            shutdown();
        }
    }

    /** whether the consumer receives with receive() rather than a message listener */
    public synchronized boolean isSynchronousReceive() {
        return consumer != null && consumer.isSynchronousReceive();
    }

    public int getMessageNumber() {
        return msgQueue.getQueueSize();
    }

    public void refesh() {
        stats.setPendingMessageCount(msgQueue.getQueueSize());
    }

    public void setReissueInterval(long reissueInterval) {
        this.reissueInterval = reissueInterval;
    }

    public byte getReissueCount() {
        return reissueCount;
    }

    public void setReissueCount(byte reissueCount) {
        this.reissueCount = reissueCount;
    }

    public void setSuspend(boolean flag) {
        msgQueue.setSuspend(flag);
    }

    public boolean isSuspended() {
        return msgQueue.isSuspended();
    }

    public boolean isDurable() {
        return false;
    }

    public boolean isCluster() {
        return cluster;
    }

    public MessageStatsProvider getMessageStatsProvider() {
        return stats;
    }

    abstract String createName();

    public String toString() {
        return subscriberName;
    }


    /**
     * Direct message consumption requested by an admin message.
     */
    class DirectMessageRequest extends jeus.jms.server.manager.DirectMessageRequest {

        public DirectMessageRequest(AdminMessage message) {
            super(message);
        }

        /**
         * Runs the base pre-execution step on the message before handing it to the subscription
         * queue's startWork.
         */
        public void execute(ServerMessage msg) {
            super.preExecution(msg);
            SubscriptionManager.this.msgQueue.startWork(msg);
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(exception);
        }
    }

    static Class subscriptionManagerClass;
}
