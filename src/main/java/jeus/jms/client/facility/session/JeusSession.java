/*
 * Implements a client-side JMS session that is not an XA participant. It registers itself with the
 * connection through a create-session admin request and then routes the packets the connection
 * passes to it. Admin packets only update error state. Ordinary messages go onto the connection's
 * serial executor and are dispatched to the consumer whose ID they carry. Three serial queues
 * share the session: inbound dispatch, messages handed in by a connection consumer and drained by
 * run(), and produced messages held in a transacted session until commit sends them or rollback
 * drops them.
 */
package jeus.jms.client.facility.session;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TransactionRolledBackException;

import jeus.jms.client.facility.ClientFacility;
import jeus.jms.client.facility.consumer.ConnectionConsumerFacility;
import jeus.jms.client.facility.consumer.JeusConnectionConsumer;
import jeus.jms.client.util.ClientSerialExecutable;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.CreateSessionMessage;
import jeus.jms.common.util.AsyncMessageHandler;
import jeus.jms.common.util.CallDescriptor;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.common.util.SerialExecutor;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import jeus.util.logging.JeusLevel;
import jeus.util.message.JeusMessage_JMS;
import jeus.util.properties.JeusClientProperties;

public class JeusSession extends AbstractSession implements MessageListener {
   
   /**
    * Connection consumer set by assignConnectionConsumer. While it is null, acknowledgeAll,
    * recoverAll and clearAll act only on the session's own consumers and skip the async handler.
    */
   private ConnectionConsumerFacility consumer;   
   /**
    * Tracks messages delivered through the connection consumer. It is rebuilt whenever a different
    * consumer is assigned.
    */
   private AsyncMessageHandler handler;
   /**
    * Set in handlAdminMessage when an error reply arrives while the session is a transaction
    * participant. The next commit then rolls back instead, and afterCompletion clears the flag.
    */
   boolean rollbackOnly;
   
   /**
    * The connection's shared client executor; only the inbound dispatch queue runs on it.
    */
   private SerialExecutor  executor;
   private SerialExecution execution;
   /**
    * Filled by enqueueAsyncMessages and started only by run().
    */
   private AsyncWorkQueue  asyncQueue;
   /**
    * Holds clones of produced messages while the session is transacted. flushTransacted sends them
    * and clearTransacted discards them.
    */
   private TransactedQueue txQueue;
   
   /**
    * Session-level listener. When it is non-null, isServerSession reports true, and it is attached
    * to messages enqueued with type 23.
    */
   private MessageListener listener;
   
   /**
    * Used as a compare-and-set flag: commit(false, true) succeeds for only one caller, so the body
    * of close runs at most once.
    */
   private SynchronizedBoolean closed;
   /**
    * Guards stopFacility so that the stop work done while closing runs only once; see
    * stopFacility.
    */
   private SynchronizedBoolean prepared;

   public JeusSession(Connection connection, int ackMode, int type) {
      super(connection, ackMode, type);
      initialize();
   }

   /**
    * Builds the three queues and both flags. Only the transacted queue is unsuspended here, so
    * commit can flush it at any time. Dispatch and the async queue are unsuspended later, in
    * startFacility.
    */
   void initialize() {
      super.initialize();
      executor = connection.getClientExecutor();
      asyncQueue = new AsyncWorkQueue();
      txQueue = new TransactedQueue();
      execution = new SerialExecution();
      closed = new SynchronizedBoolean(false);
      prepared = new SynchronizedBoolean(false);
      
      txQueue.setSuspend(false);
   }

   /**
    * The session ID comes from the server's reply, so naming and registration with the connection
    * must come after that reply. Any failure along the way is wrapped in one JMSException.
    * Delivery starts at once only if the connection has already started.
    */
   public void createFacility() throws JMSException {
      AdminMessage create = getCreateSessionMessage(false);
      try {
         create = sendAndWaitReply(create);
         sessionID = create.getSessionID();
         setFacilityName();
         registerSession();
      } catch (Exception ex) {
         throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._4201, null, ex);
      }
      if (connection.isStarted()) startFacility();
      checkGlobalTransaction();
   }
   
   /**
    * For example, connection name C and session ID 3 give "C.S3", which toString returns.
    */
   void setFacilityName() {
      sessionName = new StringBuffer().append(connection.getFacilityName()).append(".S").append(sessionID).toString();
   }
   
   @Override
   public void recoverFacility() throws JMSException {
      // The session is re-created on the server first, so its attendents are recovered under an
      // existing session.
      recoverSession();
      recoverAttendents();
   }
   
   private void recoverSession() throws JMSException {
      AdminMessage create = getCreateSessionMessage(true);
      recover(create);
   }
   
   /**
    * Carries this session's ack mode. The recover argument picks both the target ID and the
    * recover flag.
    */
   private AdminMessage getCreateSessionMessage(boolean recover) {
      AdminMessage create = new CreateSessionMessage(ackMode);
      // target ids: 15 = recovered session, 7 = new session
      create.setTargetID(recover ? (byte) 15 : (byte) 7);
      create.setRecover(recover);
      return create;
   }
   
   /**
    * Registers the session under its ID, which is why this step must follow the create reply.
    */
   void registerSession() {
      connection.enlistSession(sessionID, this);
   }
   
   /**
    * Admin packets are handled inline. Every other packet goes through the serial executor, so
    * dispatch follows arrival order.
    */
   public void handleMessage(MessageContainer packet) {
      if (logger.isLoggable(JeusLevel.DEV)) logger.debug(" ++++ [JeusSession/handleMessage] " + packet);

      if (packet.isAdminMessage()) {
         handlAdminMessage((AdminMessage)packet);
      } else {
         executor.execute(execution, (ClientMessage)packet);
      }
   }
   
   public void handleException(MessageContainer packet, JMSException ex) {
      logger.directLog(" ++++ [JeusSession/handleException] failed to handle message " + packet, ex);
   }
   
   /**
    * Returns a message this session cannot consume, for example after close or when its consumer
    * is gone, to the connection.
    */
   private void sendBackMessage(ClientMessage message) {
      if (logger.isLoggable(JeusLevel.DEBUG)) logger.debug(" ++++ [JeusSession/sendBackMessage] " + message);
      connection.sendBackMessage(message);
   }

   /**
    * Only local targets 15, 31 and 47 are examined. If the message carries an exception, it is
    * reported to the connection, and a transaction participant becomes rollback-only. Nothing here
    * clears the flag.
    */
   private void handlAdminMessage(AdminMessage message) {
      switch (message.getLocalTargetID()) {
         case 15 :
         case 31 :
         case 47 :
            JMSException ex = message.getException();
            if (ex != null) {
               connection.exceptionOccurred(this, ex);
               rollbackOnly = rollbackOnly || isTransactionParticipant();
            }
            break;
      }
   }

   /**
    * A closed session returns the message and reports false. Otherwise the message is told the ack
    * mode before and after onMessage. A RuntimeException, or any other Throwable wrapped in one,
    * goes to message.runtimeException instead of propagating, so the queue keeps running and the
    * result is still true.
    */
   public boolean asyncConsumeMessage(ClientMessage message) {  
      if (isClosed()) {
         sendBackMessage(message);
         return false;
      }
      checkGlobalTransaction();
      int ackmode = getAcknowledgeMode();
      if (logger.isLoggable(JeusLevel.DEBUG)) logger.debug(" ++++ [JeusSession/asyncConsumeMessage] " + message + " in ackmode " + ackmode);
      message.consuming(ackmode);
      try {
         message.onMessage();
         message.consumed(ackmode);         
      } catch (RuntimeException re) {
         message.runtimeException(ackmode, re);
      } catch (Throwable t) {
         message.runtimeException(ackmode, new RuntimeException(t));
      }
      return true;
   }
   
   /**
    * Unprocessed async-queue work counts as pending, in addition to whatever the base class
    * reports.
    */
   public boolean hasPendingWorks() {
      return !asyncQueue.isEmpty() 
            || super.hasPendingWorks();
   }

   public void onMessage(Message message) {
      listener.onMessage(message);
   }
   
   /**
    * Runs when async-queue work starts. It enlists the session with its connection consumer and
    * marks the session busy on the connection. sessionReleased undoes both steps when the work
    * completes.
    */
   void sessionEngaged() {
      enlistConnectionConsumer();
      connection.workStarted(this);
   }
   
   void sessionReleased() {
      delistConnectionConsumer();
      connection.workCompleted(this);   
   }
   
   void enlistConnectionConsumer() {
      if (consumer != null) consumer.enlistSession(sessionID, this);
   }
   
   void delistConnectionConsumer() {
      if (consumer != null) consumer.delistSession(sessionID);
   }
   
   public void recover() throws JMSException {
      checkClosed();
      // A transaction participant may not recover; it must roll back instead.
      if (isTransactionParticipant()) throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._3104, 1);
      recoverAll();
   }
   
   /**
    * Steps run in this order: closed and local-transaction checks, then the rollback-only check,
    * which rolls back and throws. Only after that are consumed messages acknowledged and queued
    * produced messages sent, before the decision is awaited for up to TX_WAIT_TIMEOUT. If the
    * server rolls back, delivered messages are recovered before the exception is rethrown.
    * afterCompletion runs in every case.
    */
   public void commit() throws JMSException {
      if (logger.isLoggable(JeusLevel.DEBUG)) 
         logger.debug(" ++++ [JeusSession/commit] " + this + ":" + txQueue);
      checkClosed();
      checkLocalTransaction();
      checkRollbackOnly();
      acknowledgeAll();
      flushTransacted();
      try {
         sendTransactionDecision((byte) 80);
      } catch (TransactionRolledBackException tre) {
         recoverAll();
         throw tre;
      } finally {
         afterCompletion();
      }
   }

   /**
    * Queued produced messages are dropped unsent and delivered messages are recovered before the
    * decision goes out. afterCompletion runs even if sending the decision fails.
    */
   public void rollback() throws JMSException {
      if (logger.isLoggable(JeusLevel.DEBUG)) logger.debug(" ++++ [JeusSession/rollback] " + this + ":" + txQueue);
      checkClosed();
      checkLocalTransaction();
      clearTransacted();
      recoverAll();
      try {
         sendTransactionDecision((byte) 81);
      } finally {
         afterCompletion();
      }
   }
   
   /**
    * Runs after every commit or rollback. It resets rollback-only, clears consumer bookkeeping and
    * runs the registered after-completion callbacks.
    */
   void afterCompletion() {
      rollbackOnly = false;
      clearAll();
      executeAfterCompletion();
   }

   /**
    * rollback() has already run afterCompletion, so the flag is reset by the time the exception
    * reaches the caller.
    */
   private void checkRollbackOnly() throws JMSException {
      if (rollbackOnly) {
         rollback();
         throw new TransactionRolledBackException("transaction is marked rollback only");
      }
   }

   public void flushTransacted() { 
      if (logger.isLoggable(JeusLevel.DEV))
         logger.debug(" ++++ [JeusSession/flushTransacted] " + this + ":" + txQueue);
      txQueue.startExecution();
   }

   void clearTransacted() {
      if (logger.isLoggable(JeusLevel.DEV))
         logger.debug(" ++++ [JeusSession/clearTransacted] " + this + ":" + txQueue);
      txQueue.clearWorks();
   }   
   
   /**
    * Both queues are unsuspended before the start message is sent, and only then are the
    * attendents started.
    */
   public void startFacility() {
      if (logger.isLoggable(JeusLevel.DEV))
         logger.debug(" ++++ [JeusSession/startFacility] " + this + ":" + txQueue);
      checkGlobalTransaction();      
      execution.setSuspend(false);
      asyncQueue.setSuspend(false);
      sendStartMessage();
      startAttendents();
   }

   public void stopFacility() {
      // Succeeds only while prepared is false, and then stores isClosed(). An open session can
      // therefore be stopped repeatedly. After close, the first stop sets prepared to true and
      // every later stop returns at once.
      if (!prepared.commit(false, isClosed())) return;
      if (logger.isLoggable(JeusLevel.DEV))
         logger.debug(" ++++ [JeusSession/stopFacility] " + this + ":" + txQueue);
      sendStopMessage();
      stopAttendents();
   }

   public void closeFacility() {
      close();
   }   

   public void close() {
      // Only the first caller gets past this line. closed is already true when stopFacility runs,
      // which makes the stop message synchronous and marked as closing.
      if (!closed.commit(false, true)) return;
      logger.debug(" ++ [JeusSession/close] " + this);
      stopFacility();
      closeAttendents();
      shutdown();
   }
   
   /**
    * Only a transacted session does anything here: it drops unsent produced messages, recovers
    * delivered ones and runs the callbacks.
    */
   void prepareClose() {
      if (ackMode == Session.SESSION_TRANSACTED) {
         clearTransacted();
         recoverAll();
         executeAfterCompletion();
      }
   }
   
   private void sendStartMessage() {
      AdminMessage stop = createAdminMessage((byte) 4);
      sendNotifyMessage(stop);
   }
   
   /**
    * The boolean flag marks a stop caused by close. Only such a stop waits through
    * sendAndWaitWhile; a plain stop is sent without waiting.
    */
   private void sendStopMessage() {
      AdminMessage stop = createAdminMessage((byte) 5);
      stop.setBooleanFlag(isClosed());
      if (isClosed()) 
         sendAndWaitWhile(stop);
      else        
         sendNotifyMessage(stop);
   }
   
   public MessageListener getMessageListener() throws JMSException {
      logger.debug(" ++++++ [JeusSession/getMessageListener] " + this + " -> " + listener);
      checkClosed();
      return listener;
   }

   public void setMessageListener(MessageListener listener) throws JMSException {
      logger.debug(" ++++++ [JeusSession/setMessageListener] " + this + " <- " + listener);
      checkClosed();
      this.listener = listener;
   }      

   /**
    * Each message first gets the connection's next message ID. In a transacted session a clone is
    * queued until commit; otherwise the message is sent and the call waits for the reply.
    */
   public void producedMessage(ClientMessage message) throws JMSException {
      setMessageID(message);
      checkGlobalTransaction();
      if (isTransacted())
         enqueueMessage(message);
      else
         sendMessage(message, true);
   }
   
   private void setMessageID(ClientMessage message) {
      MessageID messageID = connection.getNextMessageID();
      message.setJMSMessageID(messageID.getJMSMessageID());
      message.setMessageID(messageID);      
   }
   
   private void enqueueMessage(ClientMessage message) {
      if (logger.isLoggable(JeusLevel.DEV))
         logger.debug(" ++++++ [JeusSession/enqueueMessage] " + this + " -> " + txQueue.toString());
      message = (ClientMessage) message.clone();
      txQueue.enqueueWork(message);
   }
   
   boolean isServerSession() {
      return listener != null;
   }
   
   public int getEnqueuedWorks() {
      return asyncQueue.size();
   }
   
   /**
    * Messages enqueued with type 23 get the session listener and async handler attached. Every
    * message, whatever its type, waits in the queue until run() starts it.
    */
   public void enqueueAsyncMessages(byte type, ClientMessage message) {
      if (type == 23) {
         message.setMessageListener(listener);
         message.setExecutionContext(handler);
      }
      asyncQueue.enqueueWork(message);
   }

   /**
    * The queue's workStarted and workCompleted hooks engage and release the session around this
    * run.
    */
   public void run() {
      if (logger.isLoggable(JeusLevel.DEBUG)) logger.debug(" ++++ [JeusSession/run] " + this);
      asyncQueue.startExecution();      
   }

   /**
    * Stamps the session ID. A synchronous send sets the delivery mode from the reply's boolean
    * flag: true gives PERSISTENT, false gives NON_PERSISTENT. The asynchronous form, used by the
    * transacted queue, gets no reply.
    */
   private void sendMessage(ClientMessage message, boolean sync) throws JMSException {
      message.setSessionID(sessionID);
      if (sync) {
         AdminMessage reply = sendAndWaitReply(message);
         message.setJMSDeliveryMode(reply.getBooleanFlag() ? DeliveryMode.PERSISTENT : DeliveryMode.NON_PERSISTENT);
      } else {
         sendNotifyMessage(message);
      }
   }

   /**
    * This helper and the send helpers below stamp this session's ID on the packet before
    * delegating to the connection; cancelSyncRequest has no packet to stamp.
    */
   public void recover(AdminMessage packet) throws JMSException {
      packet.setSessionID(sessionID);
      connection.recover(packet);
   }

   public AdminMessage sendAndWaitReply(MessageContainer packet) throws JMSException {
      packet.setSessionID(sessionID);
      return connection.sendAndWaitReply(packet);
   }

   public void sendAndWaitWhile(MessageContainer packet) {
      packet.setSessionID(sessionID);
      connection.sendAndWaitWhile(packet);
   }

   public AdminMessage sendAndWaitReply(MessageContainer packet, long timeout) throws JMSException {
      packet.setSessionID(sessionID);
      return connection.sendAndWaitReply(packet, timeout);
   }

   public CallDescriptor sendSyncRequest(MessageContainer packet) {
      packet.setSessionID(sessionID);
      return connection.sendSyncRequest(packet);
   }

   public void cancelSyncRequest(CallDescriptor call) {
      connection.cancelSyncRequest(call);
   }

   public void sendNotifyMessage(MessageContainer packet) {
      packet.setSessionID(sessionID);
      connection.sendNotifyMessage(packet);
   }
   
   /**
    * Waits at most TX_WAIT_TIMEOUT. The reply is not inspected here, so a failure surfaces only as
    * an exception from the wait.
    */
   private void sendTransactionDecision(byte opcode) throws JMSException {
      AdminMessage commit = createAdminMessage(opcode);
      sendAndWaitReply(commit, JeusClientProperties.TX_WAIT_TIMEOUT);
   }

   public void flushWorks() {
      connection.flushWorks();
   }
   
   /**
    * Called at creation, at start, for each async consume and for each produce.
    */
   public void checkGlobalTransaction() {
      // global transaction is not supported for normal session
   }

   private void checkLocalTransaction() throws JMSException {
      // Passes only for a locally transacted session that is not an XA participant; otherwise
      // commit and rollback throw.
      if (!isXAParticipant() && isLocalTransacted()) return;
      throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._3105, 1);
   }
   
   public boolean supportXA() {
      return false;
   }

   public void clientAcknowledge() throws JMSException {
      checkClosed();
      // Does nothing unless the ack mode is CLIENT_ACKNOWLEDGE. Callbacks run only after the
      // acknowledgement.
      if (ackMode != Session.CLIENT_ACKNOWLEDGE) return;
      acknowledgeAll();
      executeAfterCompletion();
   }
   
   /**
    * In this method and the two below, the session's own consumers are always handled. The handler
    * is touched only when a connection consumer is assigned and the handler has messages.
    */
   public void acknowledgeAll() {
      acknowledgeConsumers();
      if (consumer == null || handler.isEmpty()) return;
      handler.acknowledge(isTransacted());
   }

   public void recoverAll() {
      recoverConsumers();
      if (consumer == null || handler.isEmpty()) return;
      // A closed connection consumer makes the handler recover remotely instead of locally.
      if (consumer.isClosed())
         handler.recoverRemote();
      else
         handler.recoverLocal();
   }

   public void clearAll() {
      clearConsumers();
      if (consumer == null || handler.isEmpty()) return;
      handler.clearConsumed(false);
   }
   
   public void assignConnectionConsumer(JeusConnectionConsumer consumer) {
      // The handler is kept when the same consumer is reassigned, so the messages it tracks are
      // not lost. A new consumer gets a fresh handler built with the current session ID.
      if (handler == null || consumer != this.consumer) {
         this.handler = new AsyncMessageHandler(sessionID, consumer);
      }
      this.consumer = consumer;
   }
   
   public boolean isLocalTransacted() {
      // A closed session never reports local transactions, whatever the base class says.
      return !closed.get() && super.isLocalTransacted();
   }
   
   public boolean isClosed() {
      return closed.get();
   }

   public int getSessionID() {
      return sessionID;
   }
   
   public String toString() {
      return sessionName;
   }
   
   /**
    * Dispatches inbound messages in order. If a message's consumer ID no longer maps to a
    * consumer, the message is sent back and counted as not executed. Exceptions and failures are
    * only logged.
    */
   private class SerialExecution extends ClientSerialExecutable {
      
      @Override
      public void workStarted() {
         super.workStarted();
         if (logger.isLoggable(JeusLevel.DEBUG))
            logger.debug(" ++++ [JeusSession$SerialExecution/workStarted] " + JeusSession.this + " : " + this);
      }
      
      public boolean execute(ClientMessage message) throws Exception {
         int consumerID = message.getConsumerID();
         ClientFacility consumer = findConsumer(consumerID);
         if (consumer == null) {
            sendBackMessage(message);
            return false;
         } else {
            consumer.handleMessage(message);
            return true;
         }
      }

      @Override
      public void exception(ClientMessage message, JMSException e) {
         logger.directLog(" ++++ [JeusSession$SerialExecution/exception] " + message, e);
      }

      @Override
      public void failed(ClientMessage message, Throwable t) {
         logger.directLog(" ++++ [JeusSession$SerialExecution/failed] " + message, t);
      }

      public void workCompleted() {
         if (logger.isLoggable(JeusLevel.DEBUG))
            logger.debug(" ++++ [JeusSession$SerialExecution/workCompleted] " + JeusSession.this + " : " + this);
      }
   }
   
   /**
    * Drained by run(). It engages the session when work starts, binds each message to this session
    * and raises its delivery count before consuming it, and releases the session and runs the
    * callbacks when work completes.
    */
   private class AsyncWorkQueue extends ClientSerialExecutable {

      public void workStarted() {
         super.workStarted();
         sessionEngaged();
      }
      
      @Override
      public void preExecution(ClientMessage message) throws JMSException {
         message.setExecutionSession(JeusSession.this);
         message.increaseDeliveryCount();
      }

      public boolean execute(ClientMessage message) throws Exception {
         return asyncConsumeMessage(message);
      }
      
      public void workCompleted() {
         sessionReleased();
         executeAfterCompletion();
      }
   }

   /**
    * Sends produced messages of a transacted session without waiting, each flagged as transacted
    * and delayed.
    */
   private class TransactedQueue extends ClientSerialExecutable {

      public void preExecution(ClientMessage message) throws JMSException {
         message.setTransacted(true);
         message.setDelayed(true);      
      }

      public boolean execute(ClientMessage message) throws Exception {
         sendMessage(message, false);
         return true;
      }      
   }
}
