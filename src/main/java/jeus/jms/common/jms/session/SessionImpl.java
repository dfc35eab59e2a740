/*
 * Client-side JMS session that owns server-registered consumers and producers, dispatches
 * delivered messages to listeners on a thread pool, and sends acknowledge, recover and transaction
 * requests to the server as admin messages through its connection. Consumers push messages through
 * sendMessage into messageQueue; run() moves them in batches into temporaryQueue, registers each
 * with SessionMessageManager, calls the listener, then acknowledges or recovers according to
 * ackMode. Delivered but unacknowledged messages stay in the manager until acknowledge, recover,
 * commit or a matching global commit or rollback consumes or resets them. The messageQueue monitor
 * guards isRunning so at most one run() is scheduled at a time, and synchObj serializes run()
 * against close(). setConnection and setSessionID must be called before consumers are added, and a
 * pool is needed before sendMessage can schedule delivery.
 */
package jeus.jms.common.jms.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

import jeus.jms.client.ClientManager;
import jeus.jms.client.JMSServerEntry;
import jeus.jms.common.admin.AcknowledgeMessage;
import jeus.jms.common.admin.AdminInfoMessage;
import jeus.jms.common.admin.AdminMessage;
import jeus.jms.common.admin.AsynchronousReceiveMessage;
import jeus.jms.common.admin.CloseSessionMessage;
import jeus.jms.common.admin.CreateDurableSubscriberMessage;
import jeus.jms.common.admin.CreateNonDurableSubscriberMessage;
import jeus.jms.common.admin.CreateQueueReceiverMessage;
import jeus.jms.common.admin.GlobalTransactionCommitMessage;
import jeus.jms.common.admin.GlobalTransactionEndMessage;
import jeus.jms.common.admin.GlobalTransactionPrepareMessage;
import jeus.jms.common.admin.GlobalTransactionRecoverMessage;
import jeus.jms.common.admin.GlobalTransactionRollbackMessage;
import jeus.jms.common.admin.LocalTransactionCommitMessage;
import jeus.jms.common.admin.MessageEntry;
import jeus.jms.common.admin.RecoverMessage;
import jeus.jms.common.admin.SetServerSessionMessage;
import jeus.jms.common.admin.StopSessionMessage;
import jeus.jms.common.admin.SynchronousReceiveMessage;
import jeus.jms.common.jms.connection.ConnectionConnector;
import jeus.jms.common.jms.connection.ConnectionImpl;
import jeus.jms.common.jms.consumer.ConnectionConsumerImpl;
import jeus.jms.common.jms.consumer.MessageConsumerImpl;
import jeus.jms.common.jms.consumer.QueueReceiverImpl;
import jeus.jms.common.jms.consumer.TopicSubscriberImpl;
import jeus.jms.common.jms.destination.QueueImpl;
import jeus.jms.common.jms.destination.TopicImpl;
import jeus.jms.common.jms.message.BytesMessageImpl;
import jeus.jms.common.jms.message.MapMessageImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.jms.message.ObjectMessageImpl;
import jeus.jms.common.jms.message.StreamMessageImpl;
import jeus.jms.common.jms.message.TextMessageImpl;
import jeus.jms.common.jms.producer.MessageProducerImpl;
import jeus.jms.common.jms.producer.QueueSenderImpl;
import jeus.jms.common.jms.producer.TopicPublisherImpl;
import jeus.jms.common.jms.session.tx.JMSSessionTransactionHandler;
import jeus.jms.common.jms.session.tx.XidImpl;
import jeus.jms.common.state.StateStorage;
import jeus.jms.common.util.IndexList;
import jeus.jms.common.util.IndexListWithLock;
import jeus.jms.common.util.ThreadPool;
import jeus.jms.wrapper.JMSTransaction;
import jeus.transaction.TMService;
import jeus.transaction.TransactionManagerImpl;
import jeus.util.ErrorMsgManager;
import jeus.util.Logger;
import jeus.util.Queue;

/**
 * javax.jms.Session extends Runnable, which is why run() can be handed to the pool with
 * pool.execute(this).
 */
public class SessionImpl implements Session, ConnectionConnector, JMSTransaction {
    /**
     * Set by the constructor and also forced to true when a JTA transaction is current, either at
     * construction or in enlistXAResource; nothing in this class sets it back to false.
     */
    public boolean isTransacted;
    protected boolean isClosed = false;
    protected MessageListener messageListener = null;
    /**
     * Stays -1 for a session built transacted, because the constructor stores ack only in the
     * non-transacted branch; run() then treats such a session like CLIENT_ACKNOWLEDGE.
     */
    protected int ackMode = -1;
    /**
     * True from the moment sendMessage schedules run() until run() finds both queues empty; read
     * and written under the messageQueue monitor, and close() waits for it to drop.
     */
    protected boolean isRunning;
    protected ConnectionImpl connection;
    protected ConnectionConsumerImpl connectionConsumer;
    protected ThreadPool pool;
    protected int sessionID;

    /**
     * Holds every message handed to a listener or receiver until it is acknowledged, recovered or
     * reset.
     */
    protected SessionMessageManager messageManager = new SessionMessageManager();
    /**
     * Indexed by the server-assigned consumer ID, so run() can find a consumer from
     * message.getConsumerID().
     */
    protected IndexList consumerList = new IndexList();
    protected IndexList producerList = new IndexListWithLock();
    /**
     * Filled by consumer threads; only run() and clearState() drain it, always under its own
     * monitor.
     */
    protected Queue messageQueue = new Queue();
    /**
     * Batch being delivered by run(); it is touched only inside run(), which holds synchObj.
     */
    protected Queue temporaryQueue = new Queue();
    /**
     * Static, so it is shared by every session in the JVM; it holds AUTO_ACKNOWLEDGE messages
     * while their listener runs so the shutdown hook can wait for them.
     */
    protected static Queue processingQueue = new Queue();
    protected boolean isServerSession;
    protected int consumerID;
    /**
     * Zero-length array used only as a monitor; run() and close() both lock it.
     */
    protected byte[] synchObj = new byte[0];
    public StateStorage stateStorage = new StateStorage();

    /**
     * Created only for transacted sessions; producers append to it through putMessageToSession,
     * and commit assigns server message IDs to its entries by position before clearing it.
     */
    protected Vector messageProducedBuffer;
    /**
     * Set by setConnectionConsumer when a different consumer object is given; run() re-registers
     * the server session and clears it.
     */
    protected boolean isChangedConConsumer;
    protected JMSSessionTransactionHandler txHandler;
    /**
     * Xid of the last end(TMSUCCESS) the server accepted; commit(xid) and rollback(xid) clear
     * local buffers only when their xid equals this one.
     */
    protected XidImpl endXidImpl;

    protected static boolean autoRecoverOnFail;

    /**
     * Shutdown hook that waits for in-flight AUTO_ACKNOWLEDGE listeners, then destroys
     * JMSServerEntry. If the wait runs past maxWaitTimeOnExit it returns without calling destroy.
     */
    protected static class ShutdownHooker extends Thread {
        public void run() {
            // wait for onMessage processing to complete
            long startTime = System.currentTimeMillis();
            synchronized (processingQueue) {
                while (!processingQueue.isEmpty()) {
                    try {
                        // The 3-second timeout makes the loop recheck the queue and the deadline
                        // even when no notify arrives.
                        processingQueue.wait(3000L);
                        // Elapsed time is checked only after a wait returns; with the 30000 ms
                        // default the hook gives up at the first wake-up after 30 s, so somewhere
                        // between 30 and about 33 s.
                        if (System.currentTimeMillis() - startTime > maxWaitTimeOnExit) {
                            return;
                        }
                    } catch (InterruptedException ex) {
                    }
                }
            }
            try {
                // Failures are ignored because the JVM is already shutting down.
                JMSServerEntry.destroy();
            } catch (Exception ex) {
            }
        }
    }

    static {
        try {
            // Registered once per class load; addShutdownHook throws IllegalStateException if
            // shutdown has already begun, and that is swallowed here.
            Runtime.getRuntime().addShutdownHook(new ShutdownHooker());
        } catch (Exception ex) {
        }

        // Tunables are read through ThreadPool helpers with the given defaults: auto recover on
        // listener failure is on, and the exit wait is 30000 ms.
        autoRecoverOnFail = ThreadPool.getBooleanParamValue("jeus.jms.client.session.autoRecovreOnFail", true);
        maxWaitTimeOnExit = ThreadPool.getLongParamValue("jeus.jms.client.session.maxWaitTimeOnExit", 30000);

        // These three flags are public statics set here and not read elsewhere in this class; each
        // takes the shown default when its parameter is absent.
        messageCopyOnSendTx = ThreadPool.getBooleanParamValue("jeus.jms.client.session.messageCopyOnSendTx", true);
        forceGlobalTx = ThreadPool.getBooleanParamValue("jeus.jms.client.session.forceGlobalTx", true);
        checkTxInvolvedOnRunning = ThreadPool.getBooleanParamValue("jeus.jms.client.session.checkTxInvolvedOnRunning", false);
    }

    /**
     * Declared after the static block yet assigned inside it; Java allows a simple assignment to a
     * later field, and because these declarations have no initializer the values set there are
     * kept.
     */
    protected static long maxWaitTimeOnExit;

    public static boolean messageCopyOnSendTx;

    public static boolean forceGlobalTx;

    public static boolean checkTxInvolvedOnRunning;

    /**
     * Non-static inner class so it can read the session's isTransacted and txHandler; all of its
     * methods lock the manager instance, not the session.
     */
    protected class SessionMessageManager {
        ArrayList nonAckedMessageList = new ArrayList();

        /**
         * Appends in delivery order; in a transacted session every registration also enlists the
         * XA resource, and a failure is ignored so delivery continues.
         */
        public synchronized void registerMessage(MessageImpl message) {
            nonAckedMessageList.add(message);
            
            // check transaction involved
            if(isTransacted){
                try{
                    txHandler.enlistXAResource();
                } catch (Exception ex){
                    // ignore
                }
            }
        }

        /**
         * Builds the acknowledge entries for a local commit and empties the list.
         */
        public synchronized ArrayList acknowledgeAll2() throws JMSException {
            return acknowledgeAll2(true);
        }

        /**
         * Each entry carries message ID, global consumer ID and destination, which is the form
         * commit and end send. Passing false keeps the list, so end(TMSUCCESS) leaves the messages
         * in place until a commit or rollback for that xid resets it.
         */
        public synchronized ArrayList acknowledgeAll2(boolean _isRemoveList) throws JMSException {
            ArrayList ackMessageList = new ArrayList();
            for (int i = 0; i < nonAckedMessageList.size(); i++) {
                MessageImpl message = (MessageImpl) nonAckedMessageList.get(i);
                message.disableAcknowledge();
                MessageEntry entry = new MessageEntry(message.getJMSMessageID(), message.getGConsumerID(), message.getJMSDestination());
                ackMessageList.add(entry);
            }
            if (_isRemoveList) {
                nonAckedMessageList.clear();
            }
            return ackMessageList;
        }

        /**
         * Returns a new array of the current references in registration order; with nothing
         * pending it returns an empty array, never null.
         */
        public synchronized Message[] getAllMessages() {
            int _size = nonAckedMessageList.size();
            Message[] msgs = new Message[_size];

            for (int i = 0; i < _size; i++) {
                msgs[i] = (Message) nonAckedMessageList.get(i);
            }
            return msgs;
        }

        /**
         * Entries here carry message ID and local consumer ID only, without destination; the list
         * is always cleared, even when it was empty.
         */
        public synchronized ArrayList recover() throws JMSException {
            ArrayList recoverMessageList = new ArrayList();
            for (int i = 0; i < nonAckedMessageList.size(); i++) {
                MessageImpl message = (MessageImpl) nonAckedMessageList.get(i);
                message.disableAcknowledge();
                MessageEntry entry = new MessageEntry(message.getJMSMessageID(), message.getConsumerID());
                recoverMessageList.add(entry);
            }
            nonAckedMessageList.clear();
            return recoverMessageList;
        }

        /**
         * Acknowledge and recover send entries of the same shape and both empty the list; only the
         * admin message wrapping them differs.
         */
        public synchronized ArrayList acknowledgeAll() throws JMSException {
            return recover();
        }

        /**
         * Drops pending messages without telling the server; used after a commit or rollback has
         * already settled them.
         */
        public synchronized void reset() {
            nonAckedMessageList.clear();
        }
    }

    public SessionImpl(MessageListener listener, int ack) {
        this(listener, false, ack);
    }

    public SessionImpl(MessageListener listener, boolean _isTransacted, int ack) {
        this(_isTransacted, ack);
        // Assigned after the chained constructor so the transaction setup there runs first.
        messageListener = listener;
    }

    /**
     * Leaves the field defaults: not transacted, ackMode -1, and no transaction handler or
     * produced-message buffer.
     */
    protected SessionImpl() {

    }

    /**
     * A JTA transaction current on the calling thread overrides the argument. For example, new
     * SessionImpl(false, AUTO_ACKNOWLEDGE) under an active transaction becomes transacted with
     * ackMode -1 and a handler and buffer ready.
     */
    protected SessionImpl(boolean _isTransacted, int ack) {
        isClosed = false;
        isRunning = false;
        isTransacted = _isTransacted;
        if (isCurrentTx()) {
            Logger.directLog("[JMS] SessionImpl got current transaction");
            isTransacted = true;
        }

        if (isTransacted) {
            txHandler = new JMSSessionTransactionHandler(this);
            messageProducedBuffer = new java.util.Vector();
        } else {
            ackMode = ack;
        }
    }

    protected SessionImpl(ThreadPool pool, boolean _isTransacted, int ack) {
        this(_isTransacted, ack);
        // The pool is what sendMessage uses to schedule run(); a session built without it cannot
        // dispatch asynchronously.
        this.pool = pool;
    }

    public int getAcknowledgeMode() {
        return ackMode;
    }

    /**
     * True only when the manager returns a transaction that is neither null nor
     * TMService.nullTransaction; a SystemException counts as no transaction.
     */
    static boolean isCurrentTx() {
        Transaction _tx = null;
        try {
            _tx = TransactionManagerImpl.txManager.getTransaction();
            Logger.directLog("[JMS] SessionImpl doing under _tx:" + _tx);
            if (_tx == null || _tx == TMService.nullTransaction) {
                return false;
            } else {
                return true;
            }
        } catch (SystemException e) {
            return false;
        }
    }

    protected String getClientID() throws JMSException {
        return connection.getClientID();
    }

    public void setConsumerID(int id) {
        // For a server session this value comes from the SetServerSessionMessage reply and is
        // stamped on every message run() delivers.
        consumerID = id;
    }

    public int getConsumerID() {
        return consumerID;
    }

    /**
     * create temporary queue through the connection of this session
     *
     * @return temporary queue
     */
    public TemporaryQueue createTemporaryQueue() throws JMSException {
        return connection.createTemporaryQueue(this);
    }

    /**
     * create temporary topic through the connection of this session
     *
     * @return temporary topic
     */
    public TemporaryTopic createTemporaryTopic() throws JMSException {
        return connection.createTemporaryTopic(this);
    }

    public void unsubscribe(String name) throws JMSException {
        connection.unsubscribe(name);
    }

    public void setConnection(ConnectionImpl connection) {
        this.connection = connection;
    }

    public boolean isStarted() {
        // Both this and isClosed() report the connection's state; the session's own guards read
        // the isClosed field instead.
        return connection.isStarted();
    }

    public boolean isClosed() {
        return connection.isClosed();
    }

    public void setSessionID(int sessionID) {
        // Every admin-message helper stamps this ID, so it must be set before consumers are
        // created.
        this.sessionID = sessionID;
    }


    /**
     * The producer list picks the ID itself. Any failure is rethrown as a JMSException with a
     * localized message and no linked cause.
     */
    public synchronized void addProducer(MessageProducerImpl producer) throws JMSException {
        try {
            int id = producerList.add(producer);
            producer.setProducerID(id);
            producer.setSession(this);
        } catch (Exception ex) {
            JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4274));
            throw ex1;
        }

    }

    /**
     * Re-creates consumers on the server, then re-registers a server session, then, when a backup
     * host is active, points each producer's destination at the backup host and port. A failure
     * while resetting consumers restores the original list object and rethrows with the cause
     * linked.
     */
    public synchronized void resetConsumersProducers() throws JMSException {
        IndexList oldOne = consumerList;
        try {
            resetConsumers();
        } catch (Exception ex) {
            if (JMSServerEntry.DEBUG) {
                Logger.directLog("[SessionImpl] got problem while doing resetConsumersProducers ", ex);
            }

            // resetConsumers swaps in a fresh list before re-adding, so a failure partway through
            // would otherwise leave some consumers out of the session.
            consumerList = oldOne;
            JMSException jmsex = new JMSException("[JMSServerEntry] got problem while resetting consumer information");
            jmsex.setLinkedException(ex);

            throw jmsex;
        }

        if (isServerSession) {
            sendServerSessionMessage();
        }

        if (connection.isBackupHostOn()) {
            // Re-entrant, since the method is already synchronized on this; it keeps producer
            // edits consistent with add and remove.
            synchronized (this) {
                for (int i = 0; i < producerList.size(); i++) {
                    MessageProducerImpl msgProducer = (MessageProducerImpl) producerList.get(i);
                    if (msgProducer instanceof QueueSenderImpl) {
                        javax.jms.Queue queue = ((QueueSenderImpl) msgProducer).getQueue();
                        if (queue instanceof QueueImpl) {
                            QueueImpl queueImpl = (QueueImpl) queue;
                            queueImpl.resetHostAddressPort(connection.getBackupHostName(), connection.getBackupPort());
                        } else {
                            // Destinations of another implementation cannot be repointed, so they
                            // are only reported on stdout and left unchanged.
                            System.out.println("[JMS] SessionImpl.resetConsumersProducers error, queue is another implementation ");
                        }
                    } else if (msgProducer instanceof TopicPublisherImpl) {
                        Topic topic = ((TopicPublisherImpl) msgProducer).getTopic();
                        if (topic instanceof TopicImpl) {
                            TopicImpl topicImpl = (TopicImpl) topic;
                            topicImpl.resetHostAddressPort(connection.getBackupHostName(), connection.getBackupPort());
                        } else {
                            System.out.println("[JMS] SessionImpl.resetConsumersProducers error, topic is another implementation ");
                        }
                    } else {
                        System.out.println("[JMS] SessionImpl.resetConsumersProducers error, MessageProducerImpl is another implementation ");
                    }
                }
            }
        }
    }

    /**
     * -1 means recover requests carry no delay unless the parameter sets one.
     */
    public static final long NODELAY_RECOVER = -1;
    private static long delaytime_recover = ThreadPool.getLongParamValue("jeus.jms.client.session.DefaultDelayTimeOnRecover", NODELAY_RECOVER);

    public static final int NOLIMIT_RECOVER = -1;
    public static final int DEFAULT_LIMIT_RECOVER = -1;
    /**
     * -1 disables the limit; any other value caps how many recover requests this session may send.
     */
    private static int limit_recover = ThreadPool.getIntParamValue("jeus.jms.client.session.LimitForRecover", DEFAULT_LIMIT_RECOVER);

    /**
     * Counted per session in sendRecoverMessage and changed only by setRecoveryCount. With a limit
     * of 3, calls at counts 0 through 3 send, since the test is count > limit, so four recovers
     * succeed and the fifth throws.
     */
    private int recoveredCount = 0;

    /**
     * Two passes. The first re-creates each consumer from its stored create message, which gives
     * it a new server ID in a fresh list. The second replays pending receive requests, which only
     * make sense once every consumer exists again. A consumer with no stored create message is
     * left out of the new list.
     */
    private void resetConsumers() throws JMSException {
        synchronized (this) {
            Object[] storedConsumers = consumerList.toArray();
            // The new list starts empty so addConsumer can insert each consumer at the index the
            // server returns this time.
            consumerList = new IndexList();

            for (int i = 0; i < storedConsumers.length; i++) {
                Object tobj = storedConsumers[i];
                if (tobj instanceof QueueReceiverImpl) {
                    CreateQueueReceiverMessage adminMsg =
                            (CreateQueueReceiverMessage) ((QueueReceiverImpl) tobj).stateStorage.getCreateMessage();

                    if (adminMsg != null) {
                        if (connection.isBackupHostOn()) {
                            QueueReceiverImpl qReceiver = (QueueReceiverImpl) tobj;
                            QueueImpl queueImpl = (QueueImpl) qReceiver.getQueue();
                            // With a backup host active, both the receiver's queue and the stored
                            // message's destination are repointed so the re-create goes to the
                            // backup server.
                            queueImpl.resetHostAddressPort(connection.getBackupHostName(), connection.getBackupPort());

                            adminMsg.getDestination().resetHostAddressPort
                                    (connection.getBackupHostName(), connection.getBackupPort());
                        }
                        ((QueueReceiverImpl) tobj).clearState();
                        // Passes the original local consumer ID so the server sees the same local
                        // identity after reconnecting.
                        addConsumer((QueueReceiverImpl) tobj, adminMsg.getDestination(), adminMsg.getSelector(), adminMsg.getLocalConsumerID());
                    }
                } else if (tobj instanceof TopicSubscriberImpl) {
                    AdminMessage adminMsg = ((TopicSubscriberImpl) tobj).stateStorage.getCreateMessage();
                    if (adminMsg != null) {
                        addResetTopicSubscriber(adminMsg, (TopicSubscriberImpl) tobj);
                    }
                }
            }

            for (int i = 0; i < storedConsumers.length; i++) {
                Object tobj = storedConsumers[i];

                if (tobj instanceof MessageConsumerImpl) {
                    // check next states such as asynchronous or synchronous receive.
                    MessageConsumerImpl mc = (MessageConsumerImpl) tobj;
                    // Only asynchronous and synchronous receive states are resent; any other
                    // stored state is ignored here.
                    ArrayList nextMsgs = mc.stateStorage.getNextStatesMessages();
                    if (nextMsgs != null) {
                        for (int j = 0; j < nextMsgs.size(); j++) {
                            AdminMessage adminMsg = (AdminMessage) nextMsgs.get(j);
                            if (adminMsg instanceof AsynchronousReceiveMessage) {
                                mc.sendAdminMessage(adminMsg);
                            } else if (adminMsg instanceof SynchronousReceiveMessage) {
                                mc.sendAdminMessage(adminMsg);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-creates a topic subscriber as durable or non-durable according to the type of its stored
     * create message, keeping its local consumer ID; any other message type adds nothing.
     */
    protected synchronized void addResetTopicSubscriber(AdminMessage adminMsg, TopicSubscriberImpl ts)
            throws JMSException {
        if (connection.isBackupHostOn()) {
            TopicImpl topicImpl = (TopicImpl) ts.getTopic();
            topicImpl.resetHostAddressPort(connection.getBackupHostName(), connection.getBackupPort());
        }

        if (adminMsg instanceof CreateNonDurableSubscriberMessage) {
            CreateNonDurableSubscriberMessage tmsg = (CreateNonDurableSubscriberMessage) adminMsg;

            if (connection.isBackupHostOn()) {
                tmsg.getDestination().resetHostAddressPort(connection.getBackupHostName(), connection.getBackupPort());
            }

            ts.clearState();
            addConsumer(ts, tmsg.getDestination(), tmsg.getSelector(), tmsg.getNoLocal(), tmsg.getLocalConsumerID());
        } else if (adminMsg instanceof CreateDurableSubscriberMessage) {
            CreateDurableSubscriberMessage tmsg = (CreateDurableSubscriberMessage) adminMsg;

            if (connection.isBackupHostOn()) {
                tmsg.getDestination().resetHostAddressPort(connection.getBackupHostName(), connection.getBackupPort());
            }

            ts.clearState();
            addConsumer(ts, tmsg.getDestination(), tmsg.getSelector(), tmsg.getNoLocal(),
                    tmsg.getDurableName(), tmsg.getLocalConsumerID());
        }
    }

    // queue receiver -----------------------------------------------------
    public void addConsumer(QueueReceiverImpl consumer, QueueImpl dest, String selector)
            throws JMSException {
        // Takes a fresh local consumer ID from ClientManager; the reset path passes the stored one
        // instead.
        addConsumer(consumer, dest, selector, ClientManager.getNextLocalConsumerID());
    }

    /**
     * Normalizes the selector so a blank one is sent as none; for example "  price > 5 " becomes
     * "price > 5" and "   " becomes null.
     */
    protected String trimSelector(String selector) {
        if (selector == null) {
            return null;
        }

        selector = selector.trim();
        if (selector.equals("")) {
            return null;
        }
        return selector;
    }

    /**
     * Sends the create request and waits for the reply, then stores the consumer under the
     * server-assigned ID.
     */
    protected synchronized void addConsumer(QueueReceiverImpl consumer, QueueImpl dest, String selector,
                                            int LocalConsumerID)
            throws JMSException {
        selector = trimSelector(selector);
        CreateQueueReceiverMessage message = new CreateQueueReceiverMessage(dest, selector);
        message.setSessionID(sessionID);
        message.setLocalConsumeID(LocalConsumerID);

        message = (CreateQueueReceiverMessage) sendAdminMessageWithObserver(message);

        // Stored before the exception check, so the consumer keeps its create message even when
        // the server reports an error.
        consumer.stateStorage.setCreateMessage(message);

        JMSException ex = message.getException();
        if (ex != null) {
            throw ex;
        }

        // The server's ID becomes both the list index and the consumer's own ID, which is how
        // run() maps a message to its consumer.
        int index = message.getNewConsumerID();
        try {
            consumerList.add(consumer, index);
        } catch (Exception ex2) {
            // A list insertion failure becomes a JMSException with the cause linked; the consumer
            // has already been created on the server by this point.
            JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4270));
            ex1.setLinkedException(ex2);
            throw ex1;
        }
        consumer.setConsumerID(index);
        consumer.setSession(this);
    }

    // topic subscriber ----------------------------------------------------
    public synchronized void addConsumer(TopicSubscriberImpl consumer, TopicImpl dest, String selector, boolean noLocal)
            throws JMSException {
        addConsumer(consumer, dest, selector, noLocal, ClientManager.getNextLocalConsumerID());
    }

    /**
     * Same flow as the queue version, with noLocal carried in the create request.
     */
    protected synchronized void addConsumer(TopicSubscriberImpl consumer, TopicImpl dest, String selector, boolean noLocal, int LocalConsumerID)
            throws JMSException {
        selector = trimSelector(selector);

        CreateNonDurableSubscriberMessage message = new CreateNonDurableSubscriberMessage(dest, selector, noLocal);
        message.setSessionID(sessionID);
        message.setLocalConsumeID(LocalConsumerID);

        message = (CreateNonDurableSubscriberMessage) sendAdminMessageWithObserver(message);

        consumer.stateStorage.setCreateMessage(message);

        JMSException ex = message.getException();
        if (ex != null) {
            throw ex;
        }

        int index = message.getNewConsumerID();
        try {
            consumerList.add(consumer, index);
        } catch (Exception ex2) {
            JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4270));
            ex1.setLinkedException(ex2);
            throw ex1;
        }
        consumer.setConsumerID(index);
        consumer.setSession(this);
    }

    public synchronized void addConsumer(TopicSubscriberImpl consumer, TopicImpl dest, String selector, boolean noLocal, String durableName)
            throws JMSException {
        addConsumer(consumer, dest, selector, noLocal, durableName, ClientManager.getNextLocalConsumerID());
    }

    /**
     * Durable variant; the durable name travels in the create message so a reset can re-create the
     * subscription under the same name.
     */
    protected synchronized void addConsumer(TopicSubscriberImpl consumer, TopicImpl dest, String selector,
                                            boolean noLocal, String durableName, int localConsumerID)
            throws JMSException {
        selector = trimSelector(selector);

        CreateDurableSubscriberMessage message = new CreateDurableSubscriberMessage(dest, selector, noLocal, durableName);
        message.setSessionID(sessionID);
        message.setLocalConsumeID(localConsumerID);

        message = (CreateDurableSubscriberMessage) sendAdminMessageWithObserver(message);

        consumer.stateStorage.setCreateMessage(message);

        JMSException ex = message.getException();
        if (ex != null) {
            throw ex;
        }

        int index = message.getNewConsumerID();
        try {
            consumerList.add(consumer, index);
        } catch (Exception ex2) {
            JMSException ex1 = new JMSException(ErrorMsgManager.getLocalizedString(4270));
            ex1.setLinkedException(ex2);
            throw ex1;
        }
        consumer.setConsumerID(index);
        consumer.setSession(this);
    }

    public synchronized void removeProducer(int index) {
        producerList.remove(index);
    }

    /**
     * Not synchronized, unlike removeProducer and the addConsumer methods; removal relies on
     * IndexList alone.
     */
    public void removeConsumer(int index) {
        consumerList.remove(index);
    }

    // called by consumer for server session
    public void sendMessage_ForServerSession(MessageImpl message) {
        // Queues the message without scheduling run(); the message waits in messageQueue until
        // run() is invoked by another path.
        message.setSession(this);
        message.setReadOnlyMode();
        synchronized (messageQueue) {
            messageQueue.add(message);
        }
    }

    // called by consumer
    public void sendMessage(MessageImpl message) {
        message.setSession(this);
        message.setReadOnlyMode();
        boolean schedule = false;
        synchronized (messageQueue) {
            messageQueue.add(message);

            // Checked and set under the messageQueue lock so only one run() is scheduled. If two
            // consumers deliver at once, the first schedules and the second only enqueues; run()
            // picks that message up when it refills.
            if (!isRunning && !isServerSession) {
                isRunning = true;
                schedule = true;
            }
        }
        if (schedule) {
            // Executed outside the lock so a consumer thread never holds messageQueue while
            // handing work to the pool.
            pool.execute(this);
        }
    }

    // producer

    public MessageEntry sendMessageToServer(MessageImpl message) throws JMSException {
        return connection.sendMessageToServer(message);
    }

    /**
     * Requires a transacted session, because only then do the buffer and handler exist. Enlisting
     * is retried on every send and failures are ignored.
     */
    public void putMessageToSession(MessageImpl message) {
        // produced messages are buffered here and sent on commit
        messageProducedBuffer.add(message);
        try {
            txHandler.enlistXAResource();
        } catch (Exception ex) {
        }
    }

    // --------------------------------------------------------------------------------
    // functions for server session
    public synchronized void sendServerSessionMessage() {
        int consumerID = connectionConsumer.getSessionID();
        int connectionID = connectionConsumer.getConnectionID();
        try {
            SetServerSessionMessage setSession = new SetServerSessionMessage(connectionID, consumerID);
            SetServerSessionMessage msg = (SetServerSessionMessage) sendAdminMessageWithObserver(setSession);

            int index = msg.getNewConsumerID();
            setConsumerID(index);
        } catch (JMSException ex) {
        }
    }

    static final boolean NotReconnectAsyncReceiver =
            ThreadPool.getBooleanParamValue("jeus.jms.client.test.NotReconnectAsyncReceiver", false);

    /**
     * Milliseconds to wait for the server's reply to a local commit or to a global commit or
     * rollback; default 60000.
     */
    static long tx_timeout = ThreadPool.getLongParamValue("jeus.jms.client.tx.timeout", 60000L);

    /**
     * Delivery loop run on the pool. It holds synchObj for the whole pass, repeatedly moves
     * messageQueue into temporaryQueue, and delivers until both are empty.
     */
    public void run() {
        synchronized (synchObj) {
            try {
                if (isServerSession && isChangedConConsumer) {
                    sendServerSessionMessage();
                    isChangedConConsumer = false;
                }
                synchronized (messageQueue) {
                    // The batch is moved under the lock and delivered outside it, so consumers can
                    // keep enqueuing while listeners run.
                    temporaryQueue.add(messageQueue.getAll());
                }

                do {
                    // Server-session path: every message is stamped with the session's consumerID
                    // and goes to the session's own messageListener. After draining, the session
                    // removes itself from its connection consumer.
                    if (isServerSession) {
                        for (MessageImpl message = (MessageImpl) temporaryQueue.getFirst();
                             message != null;
                             message = (MessageImpl) temporaryQueue.getFirst()) {
                            message.setConsumerID(consumerID);
                            this.messageManager.registerMessage(message);

                            // In CLIENT_ACKNOWLEDGE or transacted mode nothing is acknowledged
                            // here, and listener exceptions are only printed.
                            if (ackMode != Session.AUTO_ACKNOWLEDGE &&
                                    ackMode != Session.DUPS_OK_ACKNOWLEDGE) {
                                try {
                                    String _orginalMessageID = message.getJMSMessageID();

                                    try {
                                        startOnMessage();
                                        messageListener.onMessage(message);
                                    } finally {
                                        endOnMessage();
                                    }

                                    // The ID read before onMessage is put back, so a listener that
                                    // changes it cannot alter later acknowledge or recover
                                    // entries.
                                    message.setJMSMessageID(_orginalMessageID);
                                } catch (Exception ex) {
                                    // for server session, an exception from the application is only printed
                                    ex.printStackTrace();
                                }
                            } else {
                                try {
                                    String _orginalMessageID = message.getJMSMessageID();

                                    try {
                                        startOnMessage();
                                        messageListener.onMessage(message);
                                    } finally {
                                        endOnMessage();
                                    }

                                    message.setJMSMessageID(_orginalMessageID);
                                    // Transacted sessions acknowledge through commit or end
                                    // instead.
                                    if (!isTransacted) {
                                        message.acknowledgeFromSession();
                                    }
                                } catch (RuntimeException ex) {
                                    ex.printStackTrace();
                                    if (autoRecoverOnFail) {
                                        try {
                                            recover();
                                        } catch (JMSException ex2) {
                                            ex2.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        this.connectionConsumer.removeSession(this);
                    } else {
                        // Normal path: each message is registered before the consumer checks, so a
                        // skipped message still stays in the unacknowledged list until it is
                        // acknowledged, recovered or reset.
                        MessageImpl message = (MessageImpl) temporaryQueue.getFront();
                        while (message != null) {
                            this.messageManager.registerMessage(message);

                            int consumerID = message.getConsumerID();
                            MessageConsumerImpl msgConsumer = (MessageConsumerImpl) consumerList.get(consumerID);

                            // A missing or closing consumer skips the message. The check is
                            // repeated under the consumer's lock because close can run in between.
                            if (msgConsumer == null || msgConsumer.isClosedCalled()) {
                                message = (MessageImpl) temporaryQueue.getFront();
                                continue;
                            }

                            // MessageListener should be taken here for MessageConsumer.setMessageListener() method.
                            synchronized (msgConsumer) {
                                if (msgConsumer.isClosedCalled()) {
                                    message = (MessageImpl) temporaryQueue.getFront();
                                    continue;
                                }

                                MessageListener listener;
                                try {
                                    listener = msgConsumer.getMessageListener();
                                } catch (Exception e) {
                                    //in case session is already closed
                                    message = (MessageImpl) temporaryQueue.getFront();
                                    continue;
                                }

                                // if listener is null, that means there is no listener is in use or session is closed
                                if (listener == null) {
                                    message = (MessageImpl) temporaryQueue.getFront();
                                    continue;
                                }

                                // AUTO_ACKNOWLEDGE messages sit in the shared processingQueue
                                // while onMessage runs so the shutdown hook waits for them;
                                // processingDone in the finally block runs on every outcome.
                                if (this.ackMode == Session.AUTO_ACKNOWLEDGE) {
                                    try {
                                        synchronized (processingQueue) {
                                            processingQueue.add(message);
                                        }
                                        String _orginalMessageID = message.getJMSMessageID();

                                        try {
                                            startOnMessage();
                                            listener.onMessage(message);
                                        } finally {
                                            endOnMessage();
                                        }

                                        message.setJMSMessageID(_orginalMessageID);

                                        if (!isTransacted) {
                                            message.acknowledgeFromSession();
                                        }
                                    } catch (RuntimeException ex) {
                                        Logger.directLog("[JMS] SessionImpl RuntimeException while doing onMessage()", ex);
                                        if (autoRecoverOnFail) {
                                            try {
                                                recover();
                                            } catch (JMSException ex2) {
                                                ex2.printStackTrace();
                                            }
                                        }
                                    } finally {
                                        processingDone();
                                    }
                                } else if (this.ackMode == Session.DUPS_OK_ACKNOWLEDGE) {
                                    try {
                                        String _orginalMessageID = message.getJMSMessageID();

                                        try {
                                            startOnMessage();
                                            listener.onMessage(message);
                                        } finally {
                                            endOnMessage();
                                        }

                                        message.setJMSMessageID(_orginalMessageID);

                                        if (!isTransacted) {
                                            message.acknowledgeFromSession();
                                        }
                                    } catch (RuntimeException ex) {
                                        if (autoRecoverOnFail) {
                                            try {
                                                recover();
                                            } catch (JMSException ex2) {
                                                ex2.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    // CLIENT_ACKNOWLEDGE or transacted session
                                    try {
                                        // CLIENT_ACKNOWLEDGE, or a transacted session with ackMode
                                        // -1: nothing is acknowledged here, and every listener
                                        // exception is swallowed; the application's acknowledge or
                                        // the transaction completes the message.
                                        String _orginalMessageID = message.getJMSMessageID();

                                        try {
                                            startOnMessage();
                                            listener.onMessage(message);
                                        } finally {
                                            endOnMessage();
                                        }

                                        message.setJMSMessageID(_orginalMessageID);

                                    } catch (Exception ex) {
                                    }
                                }
                            }
                            message = (MessageImpl) temporaryQueue.getFront();
                        }
                    }

                    Object[] target;
                    synchronized (messageQueue) {
                        // isRunning is cleared under the same lock sendMessage tests, so a message
                        // queued after this point schedules a new run() instead of being stranded.
                        target = messageQueue.getAll();
                        if (target != null) {
                            temporaryQueue.add(target);
                        }
                        if (temporaryQueue.isEmpty()) {
                            isRunning = false;
                        }
                    }
                } while (!temporaryQueue.isEmpty());
            } catch (Exception ex) {
                ex.printStackTrace();
                boolean again;
                synchronized (messageQueue) {
                    // After an unexpected failure a normal session reschedules itself while
                    // messages remain; a server session never reschedules.
                    again = !isServerSession && !(temporaryQueue.isEmpty() && messageQueue.isEmpty());
                    isRunning = again;
                }
                if (again) {
                    pool.execute(this);
                }
            }
        }
    }

    /**
     * Removes the front entry of the shared processingQueue and notifies the shutdown hook only
     * when that yields nothing; otherwise the hook's 3-second wait timeout makes it recheck.
     */
    static protected void processingDone() {
        synchronized (processingQueue) {
            Object tpObj = processingQueue.getFront();
            if (tpObj == null) {
                processingQueue.notify();
            }
        }
    }

    /**
     * All three helpers stamp this session's ID before delegating, so the server can route the
     * request to the right session.
     */
    public AdminMessage sendAdminMessageWithObserver(AdminMessage message) throws JMSException {
        message.setSessionID(sessionID);
        return connection.sendAdminMessageWithObserver(message);
    }

    public AdminMessage sendAdminMessageWithObserver(AdminMessage message, long timeout) throws JMSException {
        message.setSessionID(sessionID);
        return connection.sendAdminMessageWithObserver(message, timeout);
    }

    public void sendAdminMessage(AdminMessage message) throws JMSException {
        message.setSessionID(sessionID);
        connection.sendAdminMessage(message);
    }

    /**
     * Sends every pending message as acknowledged and waits for the reply, which is not inspected.
     * The pending list is emptied before sending, so a failed send does not restore it.
     */
    public synchronized void acknowledge() throws JMSException {
        ArrayList messageList = this.messageManager.acknowledgeAll();
        AcknowledgeMessage message = new AcknowledgeMessage(messageList);
        sendAdminMessageWithObserver(message);
    }

    protected synchronized void sendRecoverMessage() throws JMSException {
        sendRecoverMessage(delaytime_recover, false);
    }

    protected synchronized void sendRecoverMessage(boolean localRollback) throws JMSException {
        sendRecoverMessage(delaytime_recover, localRollback);
    }

    public void setRecoveryCount(int _recoveredCount) {
        this.recoveredCount = _recoveredCount;
    }

    /**
     * After the limit check, drains pending messages into a RecoverMessage with the given delay
     * and rollback flag. On a closed session the entries are dropped locally without sending, and
     * the counter still goes up.
     */
    protected synchronized void sendRecoverMessage(long _delaytime, boolean localRollback) throws JMSException {
        // check limit.
        if (limit_recover == NOLIMIT_RECOVER) {
            ;
        } else if (recoveredCount > limit_recover) {
            throw new JMSException("SessionImpl reached to the limit time for recover. limit_recover:" + limit_recover);
        }

        ArrayList recoveredMessageList = this.messageManager.recover();
        Logger.directLog("[JMS] SessionImpl, recoveredMessageList.size :" + recoveredMessageList.size());
        RecoverMessage recoverMessage = new RecoverMessage(recoveredMessageList);

        recoverMessage.delayTime = _delaytime;
        recoverMessage.localRollback = localRollback;

        if (!isClosed) {
            sendAdminMessageWithObserver(recoverMessage);
        }

        this.recoveredCount++;
    }

    /**
     * Closed sessions are rejected, matching the rule for acknowledge after close; transacted
     * sessions return quietly because redelivery is left to the transaction.
     */
    public void recover() throws JMSException {
        // if the session's acknowledge mode is CLIENT_ACKNOWLEDGE and close() is called the
        // method returns IllegalStateException.
        // thus the same rule is applied to the invocation of recover() method.
        if (this.isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4271));
        }

        // JTA Transaction case in MDB
        if (this.isTransacted) {
            return;
        }
        sendRecoverMessage();
    }

    public void recover(long _delaytime) throws JMSException {
        if (this.isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4271));
        }
        // An explicit delay must be positive; 0 or a negative value is rejected, while the
        // no-argument form may use the -1 default.
        if (_delaytime <= 0) {
            throw new JMSException("[JMS] SessionImpl wrong parameter. Recover delaytime should be greater than 0 in milisecond");
        }

        // JTA Transaction case in MDB
        if (this.isTransacted) {
            return;
        }
        sendRecoverMessage(_delaytime, false);
    }

    /**
     * Every create method rejects a closed session and returns a new message that is not yet bound
     * to any session; binding happens on delivery through sendMessage or notifyReceiveMessage.
     */
    public BytesMessage createBytesMessage() throws JMSException {
        if (this.isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4271));
        }
        BytesMessageImpl message = new BytesMessageImpl();
        return message;

    }

    public MapMessage createMapMessage() throws JMSException {
        if (this.isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4271));
        }
        MapMessageImpl message = new MapMessageImpl();
        return message;
    }

    public Message createMessage() throws JMSException {
        if (this.isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4271));
        }
        MessageImpl message = new MessageImpl();
        return message;
    }

    public ObjectMessage createObjectMessage() throws JMSException {
        if (this.isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4271));
        }
        ObjectMessageImpl message = new ObjectMessageImpl();
        return message;
    }

    public ObjectMessage createObjectMessage(Serializable object) throws JMSException {
        if (this.isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4271));
        }
        ObjectMessageImpl message = new ObjectMessageImpl(object);
        return message;
    }


    public StreamMessage createStreamMessage() throws JMSException {
        if (this.isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4271));
        }
        StreamMessageImpl message = new StreamMessageImpl();
        return message;
    }

    public TextMessage createTextMessage() throws JMSException {
        if (this.isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4271));
        }
        TextMessageImpl message = new TextMessageImpl();
        return message;
    }

    public TextMessage createTextMessage(String text) throws JMSException {
        if (this.isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4271));
        }
        TextMessageImpl message =
                new TextMessageImpl(text);
        return message;
    }

    public boolean getTransacted() throws JMSException {
        if (this.isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4271));
        }
        return isTransacted;
    }

    /**
     * Local transaction commit: pending received messages are acknowledged and buffered produced
     * messages are sent in one request, then the server's IDs are copied onto the sent messages.
     */
    public void commit() throws JMSException {
        Logger.directLog("[JMS] SessionImpl before commit()");

        ArrayList acknowledgeList = null;
        LocalTransactionCommitMessage localTransactionCommitMessage = null;

        boolean isTxMgrInvolved = false;

        if (!isTransacted) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4275));
        }

        try {
            // Any non-null result, including the manager's null-transaction object, lets a closed
            // session still commit.
            if (TransactionManagerImpl.txManager.getTransaction() != null) {
                if (this.isClosed) {
                    isTxMgrInvolved = true;
                }
            }
        } catch (Exception ex) {
        }

        if (!isTxMgrInvolved && this.isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4271));
        }
        // The acknowledge list is emptied here; when it is empty and nothing was produced, the
        // method returns without contacting the server.
        acknowledgeList = messageManager.acknowledgeAll2();
        localTransactionCommitMessage = new LocalTransactionCommitMessage(acknowledgeList, messageProducedBuffer, null);

        if (acknowledgeList.size() == 0 && messageProducedBuffer.size() == 0) {
            return;
        }

        try {
            // A timeout error code is only logged and the commit is treated as finished; any other
            // error is rethrown with the buffer intact and the acknowledge list already cleared.
            localTransactionCommitMessage = (LocalTransactionCommitMessage)
                        connection.sendAdminMessageWithObserver2(localTransactionCommitMessage, tx_timeout);
        } catch (JMSException e) {
            String _errorCode = e.getErrorCode();

            if (_errorCode != null && _errorCode.equalsIgnoreCase("ERRORCODE_TIMEOUT")) {
                Logger.directLog("[JMS] SessionImpl could not get proper resonse for local transaction commit");
            } else {
                throw e;
            }
        }

        // identifier is replaced
        if (localTransactionCommitMessage != null) {
            // IDs come back in buffer order, so messageIDs[i] goes to the i-th buffered message;
            // with two sends, the first returned ID goes to the first message sent. A failure on
            // one entry is printed and the rest still apply.
            String[] messageIDs = localTransactionCommitMessage.getMessageIDs();

            if (messageIDs != null) {
                for (int i = 0; i < messageIDs.length; i++) {
                    try {
                        String jmsMessageID = messageIDs[i];
                        ((MessageImpl) messageProducedBuffer.get(i)).setJMSMessageID(jmsMessageID);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        messageProducedBuffer.clear();
        messageManager.reset();
    }

    /**
     * Global rollback for xid, with the same timeout tolerance as commit. Local buffers are
     * cleared only when xid matches the last ended xid, so rolling back another branch leaves this
     * session's work alone.
     */
    public void rollback(XidImpl xid) throws JMSException {
        Logger.directLog("[JMS] SessionImpl rollback xid " + xid);
        GlobalTransactionRollbackMessage globalTxRollback = new GlobalTransactionRollbackMessage();
        globalTxRollback.xid = xid;
        try {
            globalTxRollback = (GlobalTransactionRollbackMessage)
                    connection.sendAdminMessageWithObserver2(globalTxRollback, tx_timeout);
        } catch (JMSException e) {
            String _errorCode = e.getErrorCode();
            if (_errorCode != null && _errorCode.equalsIgnoreCase("ERRORCODE_TIMEOUT")) {
                Logger.directLog("[JMS] SessionImpl could not get proper resonse for transaction roll-back of " + xid);
            } else {
                throw e;
            }
        }
        if (endXidImpl != null && endXidImpl.equals(xid)) {
            // clear for next time
            messageProducedBuffer.clear();
            messageManager.reset();
        }
    }

    /**
     * When the session is transacted and the manager reports any non-null transaction, the buffer
     * is dropped and a local-rollback recover is sent without the closed check. Any failure on
     * that path, including a JMSException from the send, becomes a generic JMSException.
     */
    public void rollback() throws JMSException {
        Logger.directLog("[JMS] SessionImpl rollback ");

        try {
            if (isTransacted && (TransactionManagerImpl.txManager.getTransaction() != null)) {
                messageProducedBuffer.clear();
                sendRecoverMessage(true);
                return;
            }
        } catch (Exception e) {
            throw new JMSException("[JMS] SessionImpl internal error with rolling back, sending recovery information."
                    + " Probably JMS Server is unreachable");
        }
        if (this.isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4271));
        }
        if (!isTransacted) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4275));
        }

        // Local rollback: produced messages are discarded without being sent, and received ones
        // are handed back to the server through a recover with localRollback set.
        messageProducedBuffer.clear();
        sendRecoverMessage(true);
    }

    // for global transaction only
    public void end(XidImpl xid, int flag) throws JMSException {
        ArrayList acknowledgeList = null;
        GlobalTransactionEndMessage globalTransactionEndMsg = null;
        AdminInfoMessage adminInfoMsg_response = null;

        boolean isTxMgrInvolved = false;

        if (!isTransacted) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4275));
        }

        try {
            if (TransactionManagerImpl.txManager.getTransaction() != null) {
                if (this.isClosed) {
                    isTxMgrInvolved = true;
                }
            }
        } catch (Exception ex) {
        }

        if (!isTxMgrInvolved && this.isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4271));
        }

        globalTransactionEndMsg = new GlobalTransactionEndMessage();
        switch (flag) {
            // JTA Transaction case in MDB
            case XAResource.TMSUCCESS:
                acknowledgeList = messageManager.acknowledgeAll2(false);
                globalTransactionEndMsg.acknowledgeList = acknowledgeList;
                globalTransactionEndMsg.producedMessages = messageProducedBuffer;
                globalTransactionEndMsg.xid = xid;
                adminInfoMsg_response = (AdminInfoMessage)
                        connection.sendAdminMessageWithObserver2(globalTransactionEndMsg);
                // Only the success reply records the xid in endXidImpl; every other reply throws,
                // so endXidImpl keeps its previous value.
                switch (adminInfoMsg_response.info) {
                    case 118: // tx end success
                        endXidImpl = xid;
                        break;
                    case 119: // tx end fail
                        throw new JMSException("[JMS] SessionImpl fail in processing end request for xid ("
                                + xid + "). JMS server response is ADMIN_INFO_TX_END_FAIL ");
                    default:
                        throw new JMSException("[JMS] SessionImpl fail in processing end request for xid (" +
                                xid + "). JMS server response is unknown ");
                }
                break;
            default:
                throw new javax.jms.IllegalStateException("[JMS] SessionImpl fail in handling end method. Illegal argument flag:" +
                        flag);

        }
    }

    /**
     * Returns XA_OK only when the server replies with the prepared code; any other reply throws,
     * and a read-only result is never returned.
     */
    public int prepare(XidImpl xid) throws JMSException {
        int ret = XAResource.XA_OK;
        GlobalTransactionPrepareMessage globalTxPrepare = new GlobalTransactionPrepareMessage();
        globalTxPrepare.xid = xid;
        AdminInfoMessage adminInfoMsg_response = (AdminInfoMessage)
                connection.sendAdminMessageWithObserver2(globalTxPrepare);
        switch (adminInfoMsg_response.info) {
            case 121: // prepared
                break;
            default:
                throw new JMSException("[JMS] SessionImpl fail in processing prepare request for xid (" +
                        xid + "). JMS server response is unknown ");
        }
        return ret;
    }

    /**
     * Global commit. Server message IDs are copied onto the buffered messages, and the buffers are
     * cleared, only when xid is the one this session last ended.
     */
    public void commit(XidImpl xid) throws JMSException {
        Logger.directLog("[JMS] SessionImpl commit xid:" + xid + "," + this);
        GlobalTransactionCommitMessage globalTxCommit = new GlobalTransactionCommitMessage();
        globalTxCommit.xid = xid;
        try {
            globalTxCommit =
                    (GlobalTransactionCommitMessage) connection.sendAdminMessageWithObserver2(globalTxCommit, tx_timeout);
        } catch (JMSException e) {
            // take care of just case of timeout
            String _errorCode = e.getErrorCode();
            if (_errorCode != null && _errorCode.equalsIgnoreCase("ERRORCODE_TIMEOUT")) {
                Logger.directLog("[JMS] SessionImpl could not get proper resonse for transaction commit of xid:" + xid);
            } else {
                throw e;
            }
        }

        // replace message identifiers with the ones returned by the server
        if (endXidImpl != null && endXidImpl.equals(xid)) {
            if (globalTxCommit != null) {
                String[] messageIDs = globalTxCommit.messageIDs;
                if (messageIDs != null) {
                    for (int i = 0; i < messageIDs.length; i++) {
                        try {
                            String jmsMessageID = messageIDs[i];
                            ((MessageImpl) messageProducedBuffer.get(i)).setJMSMessageID(jmsMessageID);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            messageProducedBuffer.clear();
            messageManager.reset();
        }
    }

    /**
     * Asks the server for in-doubt xids and returns the list from its reply.
     */
    public XidImpl[] getRecoverableXids() throws JMSException {
        GlobalTransactionRecoverMessage globalTransactionRecoverMsg = new GlobalTransactionRecoverMessage();
        globalTransactionRecoverMsg = (GlobalTransactionRecoverMessage)
                connection.sendAdminMessageWithObserver2(globalTransactionRecoverMsg);
        return globalTransactionRecoverMsg.xidList;
    }

    public Message[] getAllMessages() {
        return messageManager.getAllMessages();
    }

    /**
     * Closing holds synchObj, the monitor run() holds for a whole pass. The wait(1) loop releases
     * synchObj while isRunning is true, so an in-progress run() can finish before shutdown
     * continues. A second call does nothing.
     */
    public void close() throws JMSException {
        synchronized (synchObj) {
            if (!isClosed) {
                try {
                    while (isRunning) {
                        synchObj.wait(1);
                    }
                } catch (InterruptedException ex) {
                    // An interrupt aborts the close before any server request is sent, leaving the
                    // session open.
                    throw new JMSException(ErrorMsgManager.getLocalizedString(4273));
                }

                // Order matters: the server stops delivery first, then consumers and producers
                // close, then the session is marked closed, the server session is closed, and the
                // connection forgets this session ID.
                StopSessionMessage stopSessionMessage = new StopSessionMessage();
                sendAdminMessageWithObserver(stopSessionMessage);

                Object[] consumers;
                int i;
                // Copied under the session lock so a concurrent addConsumer cannot change the list
                // during the copy; the consumers are closed outside the lock.
                synchronized (this) {
                    consumers = consumerList.toArray();
                }
                for (i = 0; i < consumers.length; i++) {
                    ((MessageConsumerImpl) consumers[i]).close();
                }

                Object[] producers = producerList.toArray();
                for (i = 0; i < producers.length; i++) {
                    ((MessageProducerImpl) producers[i]).close();
                }

                // Set only after consumers and producers have closed, so from here on the create
                // methods and recover() reject calls.
                isClosed = true;

                CloseSessionMessage message = new CloseSessionMessage();
                sendAdminMessageWithObserver(message);

                this.connection.removeSession(sessionID);

                try {
                    stateStorage.clear();
                } catch (Exception ex) {
                }
            }
        }
    }

    public MessageListener getMessageListener() throws JMSException {
        if (this.isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4271));
        }

        return messageListener;
    }

    public void setMessageListener(MessageListener listener) throws JMSException {
        if (this.isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4271));
        }
        messageListener = listener;
    }

    /**
     * Only marks the session as a server session; the argument is not stored, and the connection
     * consumer arrives through setConnectionConsumer.
     */
    public void setServerSession(ConnectionConsumerImpl consumer) throws JMSException {
        isServerSession = true;
    }

    public synchronized void setConnectionConsumer(ConnectionConsumerImpl consumer) {
        // The objects are compared by reference, so passing a different consumer makes the next
        // run() re-register with the server.
        isChangedConConsumer = connectionConsumer != consumer;
        connectionConsumer = consumer;
    }

    /**
     * Registers a message obtained outside run() and acknowledges it at once unless the session is
     * transacted or uses CLIENT_ACKNOWLEDGE.
     */
    public void notifyReceiveMessage(MessageImpl message) throws JMSException {
        message.setSession(this);
        this.messageManager.registerMessage(message);

        if (!isTransacted && ackMode != Session.CLIENT_ACKNOWLEDGE) {
            message.acknowledgeFromSession();
        }
    }

    public void enlistXAResource() throws JMSException {
        Logger.directLog("[JMS] SessionImpl enlistXAResource starts with isTransacted " + isTransacted);

        // we should handle JTA case
        try {
            // Any current transaction other than the manager's null transaction makes the session
            // transacted; no method here sets it back. ackMode keeps its earlier value.
            Transaction _tx = TransactionManagerImpl.txManager.getTransaction();
            if (_tx != null && _tx != TMService.nullTransaction) {
                Logger.directLog("[JMS] SessionImpl is set to be transacted " +
                        "under transaction coordinated by txManager");
                isTransacted = true;
            }
        } catch (SystemException e) {
        }
        // The handler and buffer are created lazily for a session that became transacted after
        // construction, so putMessageToSession and commit have a buffer afterwards; existing ones
        // are kept.
        if (isTransacted) {
            if (txHandler == null) {
                txHandler = new JMSSessionTransactionHandler(this);
            }
            if (messageProducedBuffer == null) {
                messageProducedBuffer = new java.util.Vector();
            }
            txHandler.enlistXAResource();
        }

    }

    /**
     * When false, isPingAllow always returns true. The counters below are static and shared by
     * every session in the JVM.
     */
    static final boolean checkOnMessageBlock = ThreadPool.getBooleanParamValue("jeus.jms.client.checkOnMessageBlock", false);
    protected static Object onMessageCountSync = new Object();
    protected static int onMessageCount = 0;
    protected static long lastOnMessageStart = -1;
    public static final long OnMessageAllowTime = ThreadPool.getLongParamValue("jeus.jms.client.session.OnMessageAllowTime", 180000);

    /**
     * Reports false only while checking is on, at least one listener is running, and the latest
     * listener start is more than OnMessageAllowTime ago. With the 180000 ms default, a listener
     * started 200000 ms ago with none started since gives false.
     */
    public static boolean isPingAllow() {
        if (checkOnMessageBlock) {
            synchronized (onMessageCountSync) {
                if (onMessageCount == 0) {
                    return true;
                }

                long _now = System.currentTimeMillis();
                // lastOnMessageStart holds the most recent start across all sessions, so any new
                // listener start resets the window.
                if (_now - lastOnMessageStart > OnMessageAllowTime) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Paired with endOnMessage in finally blocks around every onMessage call in run(), so the
     * count returns to zero once all listeners finish.
     */
    public static void startOnMessage() {
        synchronized (onMessageCountSync) {
            onMessageCount++;
            lastOnMessageStart = System.currentTimeMillis();
        }
    }

    public static void endOnMessage() {
        synchronized (onMessageCountSync) {
            onMessageCount--;
        }
    }

    /**
     * Affects only future scheduling; a run() already queued on the old pool still executes there.
     */
    public void replaceInfo(ThreadPool newPool) {
        pool = newPool;
    }

    public MessageProducer createProducer(Destination destination) throws JMSException {
        return null;
    }

    public MessageConsumer createConsumer(Destination destination) throws JMSException {
        return null;
    }

    public MessageConsumer createConsumer(Destination destination, String messageSelector) throws JMSException {
        return null;
    }

    public MessageConsumer createConsumer(Destination destination, String messageSelector, boolean NoLocal)
            throws JMSException {
        return null;
    }

    public javax.jms.Queue createQueue(String queueName) throws JMSException {
        return null;
    }

    public Topic createTopic(String topicName) throws JMSException {
        return null;
    }

    public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
        return null;
    }

    public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector, boolean noLocal)
            throws JMSException {
        return null;
    }

    public QueueBrowser createBrowser(javax.jms.Queue queue) throws JMSException {
        return null;
    }

    public QueueBrowser createBrowser(javax.jms.Queue queue, String messageSelector) throws JMSException {
        return null;
    }

    /**
     * Resets the static listener counters for the whole JVM, clears this session's running and
     * closed flags, and drains messageQueue, discarding any queued messages.
     */
    public void clearState() {
        onMessageCount = 0;
        lastOnMessageStart = -1;
        isRunning = false;
        isClosed = false;
        synchronized (messageQueue) {
            messageQueue.getAll();
        }
    }
}
