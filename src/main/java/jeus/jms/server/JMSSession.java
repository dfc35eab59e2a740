/*
 * Handles server-side JMS session work. Admin messages queued to the session run one at a time
 * through an inner serial executor, which dispatches each by operation ID. The handlers create
 * consumers and producers, acknowledge messages, browse queues, report or suspend topic
 * subscriptions, and run local or global transactions; replies go back through the owning
 * connection. Consumers and producers sit in synchronized maps keyed by integer ID, and a message
 * whose local target ID names one of them is routed to that handler instead. Transactional work
 * goes to a TransactionalWorks when the ack mode is 0 and to the current global branch otherwise.
 */
package jeus.jms.server;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.ResourceAllocationException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.j2ee.statistics.JMSEndpointStats;
import javax.transaction.xa.XAException;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.BrowseQueueMessage;
import jeus.jms.common.message.admin.CreateConsumerMessage;
import jeus.jms.common.message.admin.CreateProducerMessage;
import jeus.jms.common.message.admin.DeliveryCountMessage;
import jeus.jms.common.message.admin.DestinationCommandMessage;
import jeus.jms.common.message.admin.GlobalTransactionMessage;
import jeus.jms.common.message.admin.MultipleMessageHandleEvent;
import jeus.jms.common.message.admin.RequestConsumerCountMessage;
import jeus.jms.common.message.admin.SingleMessageHandleEvent;
import jeus.jms.common.message.admin.UnsubscribeMessage;
import jeus.jms.common.util.BoundedInteger;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.common.util.MessageHandler;
import jeus.jms.common.util.SerialExecutable;
import jeus.jms.common.util.SerialExecutionQueue;
import jeus.jms.common.util.XidWrapper;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.manager.DestinationUtil;
import jeus.jms.server.manager.QueueManager;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.manager.SubscriptionUtil;
import jeus.jms.server.manager.TopicManager;
import jeus.jms.server.manager.TopicSubscriptionManager;
import jeus.jms.server.mbean.JMSSessionResource;
import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.transaction.TransactionBranch;
import jeus.jms.server.transaction.TransactionManager;
import jeus.jms.server.transaction.TransactionalWorks;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;
import jeus.util.message.JeusMessage_JMS1;

/**
 *
 * represents server side JMS session.
 */
public final class JMSSession
{

  /*------------------------------------------------------------------
   *
   * PRIVATE FIELDS
   * 
   *------------------------------------------------------------------*/
  
  private final int ackMode;
  
  /**
   * Stamped onto messages leaving through sendMessage, sendAsyncRequest and sendFailedReply;
   * sendRoutingRequest does not stamp it.
   */
  private final int sessionID;

  /**
   * Built as the connection's string, then ".S", then the ID; for example connection "C1" and ID 3
   * give "C1.S3". Used as the MBean name and by toString.
   */
  private final String sessionName;

  private final JMSConnection connection;

  /**
   * Supplies IDs for new consumers; recovered consumers keep the ID carried in their request
   * instead.
   */
  private BoundedInteger sequencer;

  /**
   * Maps Integer consumer ID to JMSConsumer; each single call is synchronized on the map.
   */
  private Map consumerList;
  
  private Map producerList;

  /**
   * Flipped from false to true once by close, so teardown and the connection notice happen at most
   * once.
   */
  private SynchronizedBoolean closed;

  /**
   * Global transaction branch set by startGlobalTransaction and used for enlistment when ackMode
   * is not 0; null until a start request succeeds.
   */
  private TransactionBranch current;

  /**
   * Created only when ackMode is 0 and null otherwise, so every use is guarded by an ackMode check
   * or reached through local-transaction operations.
   */
  private TransactionalWorks localTx;
  
  private JMSSessionResource resource;

  /**
   * These counters are taken from the session MBean in registerMBean and are increased by the
   * handlers and by increaseMessage.
   */
  private CountStatisticImpl durableSubscriptionCount;
  
  private CountStatisticImpl messageCount;
  
  private CountStatisticImpl commitCount;

  private CountStatisticImpl rollbackCount;
  
  private CountStatisticImpl transCount;

  /**
   * Inner executor that queues incoming packets and handles them one at a time; exposed through
   * getExecutionContainer.
   */
  private SerialExecution execution;


  /**
   * The logger is already set here, because instance initializers run before the constructor body.
   */
  JMSSession (JMSConnection connection, int id, int mode) throws JMSException
  {
    this.connection = connection;

    sessionID = id;
    ackMode = mode;
    // The name must exist before registerMBean, which registers the MBean under it.
    sessionName = (new StringBuffer()).append(connection).append(".S").append(sessionID).toString();
    
    // Registration runs before initialize, so a duplicate MBean throws before the maps, executor
    // and local transaction are created.
    registerMBean();
    initialize();
  }

  private void initialize ()
  {
    execution = new SerialExecution();
   
    // ack mode 0 is a locally transacted session
    if (ackMode == 0) {
      // Only a locally transacted session gets a TransactionalWorks; other modes rely on a global
      // branch in current.
      localTx = new TransactionalWorks();
    }

    sequencer = BoundedInteger.getIncrementor();
    // TreeMap keeps entries ordered by ID; the synchronized wrapper guards single get, put and
    // remove calls.
    consumerList = Collections.synchronizedMap(new TreeMap());
    producerList = Collections.synchronizedMap(new TreeMap());
    closed = new SynchronizedBoolean(false);
  }
  
  private void registerMBean () throws JMSException
  {
    try {
      // A name clash becomes a ResourceAllocationException, so a session is never created without
      // its MBean.
      resource = JMSSessionResource.createMBean(sessionName, connection.getMbeanObject(), this);
    }
    catch (InstanceAlreadyExistsException e) {
      throw new ResourceAllocationException((new StringBuffer()).append("exception occurred creating mbean for ").append(this).toString());
    }

    // Cast to CountStatisticImpl so the handlers can call increase on the MBean's own statistics.
    durableSubscriptionCount = (CountStatisticImpl) resource.getDurableSubscriptionCount();
    messageCount = (CountStatisticImpl) resource.getMessageCount();
    transCount = (CountStatisticImpl) resource.getTransactionCount();
    commitCount = (CountStatisticImpl) resource.getCommitCount();
    rollbackCount = (CountStatisticImpl) resource.getRollbackCount();
    
    connection.addJMSSessionStats(resource.getstats());
  }

  private void destroyMBean ()
  {
    // Undoes registerMBean: the stats are removed from the connection before the MBean is
    // destroyed.
    connection.removeJMSSessionStats(resource.getstats());
    resource.destroyMBean();
  }

  /**
   * starts this session.
   */  
  private AdminMessage startSession (AdminMessage message)
  {
    // Returns the request unchanged, so the reply echoes it.
    return message;
  }

  /**
   * stops this session.
   */  
  private AdminMessage stopSession (AdminMessage message)
  {
    // When the boolean flag is set, the MBean and its connection stats are removed; the session
    // itself stays open.
    if (message.getBooleanFlag())
      destroyMBean();
    
    return message;
  }

  private AdminMessage closeSession (AdminMessage message)
  {
    // Close is idempotent, so a repeated close request still gets a reply.
    close();
    return message;
  }

  private AdminMessage startGlobalTransaction (GlobalTransactionMessage start)
  {
    XidWrapper xid = start.getXid();
    int flag = start.getIntegerFlag();

    try {
      // An XAException leaves current at its previous value and becomes a reply with byte flag -1
      // rather than a thrown exception.
      current = TransactionManager.getInstance().startTransaction(xid, flag);
    }
    catch (XAException xae) {
      return createTxFailMessage(start.getMetaHeader(), xae);
    }

    return createTxSuccessMessage(start.getMetaHeader());
  }

  private AdminMessage endGlobalTransaction (GlobalTransactionMessage end)
  {
    // With no branch started, an end request succeeds without doing anything.
    if (current == null)
      return createTxSuccessMessage(end.getMetaHeader());

    int flag = end.getIntegerFlag();
    XidWrapper xid = end.getXid();

    try {
      TransactionBranch branch = TransactionManager.getInstance().getTransactionBranch(xid);

      // The branch the transaction manager holds for this Xid must be the one this session
      // started; any other branch is reported as XAER_PROTO in the failure reply.
      if (!current.equals(branch))
        throw new XAException(XAException.XAER_PROTO);

      current.end(flag);
    }
    catch (XAException xae) {
      return createTxFailMessage(end.getMetaHeader(), xae);
    }

    return createTxSuccessMessage(end.getMetaHeader());
  }

  private AdminMessage commitLocalTransaction (AdminMessage commit) throws JMSException
  {
    logger.debug((new StringBuffer()).append(" -- [JMSSession/").append("handle_LOCAL_TRANSACTION_COMMIT").append("] ").append (this).toString());

    try {
      // The finally block clears the branch even when the commit throws. The commit and
      // transaction counters rise only on success, because the exception propagates first.
      localTx.commitLocalTransaction();
    }
    finally {
      localTx.clearBranch();
    }

    transCount.increase();
    commitCount.increase();

    return MessageUtil.createAdminMessage(commit.getMetaHeader());
  }

  private AdminMessage rollbackLocalTransaction (AdminMessage rollback)
  {
    logger.debug((new StringBuffer()).append(" -- [JMSSession/").append("handle_LOCAL_TRANSACTION_ROLLBACK").append("] ").append (this).toString());

    // The branch is rolled back with true and then cleared; the transaction and rollback counters
    // rise on every rollback request.
    localTx.rollback(true);
    localTx.clearBranch();
    transCount.increase();
    rollbackCount.increase();

    return MessageUtil.createAdminMessage(rollback.getMetaHeader());
  }
  
  private AdminMessage createDurableConsumer (CreateConsumerMessage cdt) throws JMSException
  {
    String clientID = connection.getClientID();
    String durableName = cdt.getDurableName();
    // Checked before adding, so on failure the catch block removes only a subscription that this
    // call created.
    boolean existing = SubscriptionUtil.checkDurableSubscription(clientID, durableName);
    String destName = cdt.getDestinationName();
    TopicManager tm = DestinationUtil.getLocalTopicManager(destName);

    SubscriptionManager manager = null;

    try {
      String selector = cdt.getSelector();
      boolean noLocal = cdt.getNoLocal();
      boolean started = cdt.getBooleanFlag();
      manager = SubscriptionUtil.addDurableSubscription(tm, clientID, durableName, selector, noLocal, false);
      // A consumer created while the client session is not started begins suspended.
      manager.setSuspend(!started);

      // Recovery reuses the client's consumer ID; otherwise the session sequencer assigns one, and
      // either way it is written back through setAllocatedConsumerID.
      int consumerID = cdt.isRecover() ? cdt.getConsumerID() : sequencer.getNextValue();
      JMSConsumer consumer = new JMSMessageConsumer(manager, this, connection.getConnectionID(), consumerID);
      consumer.activate();
      addConsumer(consumerID, consumer);
      cdt.setAllocatedConsumerID(consumerID);
    }
    catch (JMSException ex) {
      if (!existing && manager != null)
        SubscriptionUtil.removeSubscription(manager.getEntityID());
        
      throw ex;
    }

    // Counted only after the consumer is fully registered; a failure rethrows before this point.
    durableSubscriptionCount.increase();
    
    // target: consumer
    cdt.setTargetID((byte) 31);
    return MessageUtil.createAdminMessage(cdt.getMetaHeader());
  }

  private AdminMessage createConsumer (CreateConsumerMessage cq) throws JMSException
  {
    String destName = cq.getDestinationName();
    DestinationManager destManager = DestinationUtil.getLocalDestinationManager(destName);

    // A destination that refuses more receivers fails the request before any subscription is made.
    if (!destManager.receiverRegistable()) {
      logger.debug((new StringBuffer()).append(" ---- [JMSSession/").append("createConsumer").append("] additional receiver is not allowed ").append(destManager).toString());
      logger.debug(destManager.getJMSConsumers().toString());

      throw JMSExceptionFactory.createJMSException(JeusMessage_JMS1._5390, destName);
    }

    SubscriptionManager manager = null;

    try {
      String selector = cq.getSelector();
      boolean noLocal = cq.getNoLocal();
      boolean started = cq.getBooleanFlag();
      manager = SubscriptionUtil.addSubscription(destManager, selector, noLocal, false);
      manager.setSuspend(!started);

      int consumerID = cq.isRecover() ? cq.getConsumerID() : sequencer.getNextValue();
      JMSConsumer consumer = new JMSMessageConsumer(manager, this, connection.getConnectionID(), consumerID);
      consumer.activate();
      addConsumer(consumerID, consumer);
      cq.setAllocatedConsumerID(consumerID);
    }
    catch (JMSException ex) {
      // Unlike the durable path, any subscription created here is shut down and removed on
      // failure, because a non-durable one never predates this call.
      if (manager != null) {
        manager.shutdown();
              
        SubscriptionUtil.removeSubscription(manager.getEntityID());
      }
      
      throw ex;
    }

    // target: consumer
    cq.setTargetID((byte) 31);
    return MessageUtil.createAdminMessage(cq.getMetaHeader());
  }
  
  private AdminMessage createProducer (CreateProducerMessage cp) throws JMSException
  {
    // The producer ID comes from the client's request; a duplicate within this session is rejected
    // rather than replaced.
    int producerID = cp.getAssignedProducerID();

    if (findProducer(producerID) != null)
      throw new JMSException((new StringBuffer()).append("producer for id:").append(producerID).append(" is already exists").toString());

    String destination = cp.getDestination();
    JMSProducer producer = new JMSProducer(this, destination, connection.getConnectionID(), producerID);
    addProducer(producerID, producer);

    // target: producer
    cp.setTargetID((byte) 47);
    return MessageUtil.createAdminMessage(cp.getMetaHeader());
  }

  private AdminMessage browseQueue (BrowseQueueMessage browse) throws JMSException
  {
    String queueName = browse.getQueueName();
    String selector = browse.getSelector();

    QueueManager manager = DestinationUtil.getLocalQueueManager(queueName);
    // Browsed messages matching the selector are stored into the request, which is returned as the
    // reply.
    List messages = manager.browse(selector);
    browse.setMessages(messages);
   
    return browse;
  }

  private AdminMessage acknowledge (MultipleMessageHandleEvent message) throws JMSException
  {
    int consumerID = message.getConnectionConsumerID();
    // The consumer is looked up in the connection by connection consumer ID, not in this session's
    // consumer map.
    JMSConnectionConsumer consumer = connection.getConsumer(consumerID);
    boolean transacted = message.isTransacted();

    // Transacted acknowledgements are enlisted in the session's transaction; others are
    // acknowledged at once. An exception mid-loop leaves earlier IDs already processed.
    if (transacted) {
      SubscriptionManager manager = consumer.getSubscriptionManager();
      
      for (Iterator it = message.getMessageIterator(); it.hasNext();) {
        MessageID messageID = (MessageID) it.next();
        
        enlistConsumer(messageID, manager);
      }
    }
    else {
      for (Iterator it = message.getMessageIterator(); it.hasNext();) {
        MessageID messageID = (MessageID) it.next();
        
        consumer.acknowledge(messageID);
      }
    }

    return MessageUtil.createAdminMessage(message.getMetaHeader());
  }

  private AdminMessage acknowledge (SingleMessageHandleEvent message) throws JMSException
  {
    int consumerID = message.getConnectionConsumerID();
    JMSConnectionConsumer consumer = connection.getConsumer(consumerID);
    boolean transacted = message.isTransacted();
    MessageID messageID = message.getMessageID();
        
    if (transacted) {
      SubscriptionManager manager = consumer.getSubscriptionManager();
      // Same transacted or immediate choice as the multi-message form, applied to one message ID.
      enlistConsumer(messageID, manager);
    }
    else {
      consumer.acknowledge(messageID);
    }

    return MessageUtil.createAdminMessage(message.getMetaHeader());
  }

  private AdminMessage createTxFailMessage (MetaHeader header, XAException xae)
  {
    // The XAException is kept as the cause, and byte flag -1 marks the reply as a failed
    // transaction step.
    JMSException ex = JMSExceptionFactory.createJMSException("failed transaction", xae);
    AdminMessage reply = MessageUtil.createAdminMessage(header, ex);
    reply.setByteFlag((byte) -1);

    return reply;
  }

  private AdminMessage createTxSuccessMessage (MetaHeader header)
  {
    AdminMessage reply = MessageUtil.createAdminMessage(header);
    // Byte flag 0 marks a successful transaction step.
    reply.setByteFlag((byte) 0);

    return reply;
  }

  private AdminMessage requestConsumerCount (RequestConsumerCountMessage requestMsg)
  {
    String destName = requestMsg.getTopicName();
    TopicManager topicManager = DestinationUtil.findLocalTopicManager(destName);
    
    if (topicManager == null) {
      // A topic not found locally is reported as count -1.
      requestMsg.setConsumerCount(-1);
      return requestMsg;
    }

    boolean suspended = true;
    Map subscriptionManagerMap = topicManager.getSubscriptionManagers();

    for (Iterator it = subscriptionManagerMap.values().iterator(); it.hasNext();) {
      TopicSubscriptionManager manager = (TopicSubscriptionManager) it.next();
      // The flag ends up true only if every subscription is suspended. For example, three
      // subscriptions with one active give count 3 and flag false; no subscriptions give count 0
      // and flag true.
      suspended &= manager.isSuspended();
    }

    requestMsg.setConsumerCount(subscriptionManagerMap.size());    
    requestMsg.setBooleanFlag(suspended);

    return requestMsg;
  }

  private AdminMessage getDeliveryCount (DeliveryCountMessage requestMsg)
  {
    long deliveryCount = 0;
    String destName = requestMsg.getDestName();
    TopicManager destManager = (TopicManager) DestinationUtil.findLocalDestinationManager(destName);
        
    if (destManager == null) {
      // An unknown destination is reported as delivery count -1.
      requestMsg.setDeliveryCount(-1);
      return requestMsg;
    }

    boolean suspended = true;
    Map subscriptionManagerMap = destManager.getSubscriptionManagers();

    for (Iterator it = subscriptionManagerMap.values().iterator(); it.hasNext();) {
      TopicSubscriptionManager manager = (TopicSubscriptionManager) it.next();
      // Sums each subscription's message count; for example 5 and 7 give 12, with the suspended
      // flag computed as in requestConsumerCount.
      deliveryCount += manager.getMessageStatsProvider().getMessageCount().getCount();
      suspended &= manager.isSuspended();
    }

    requestMsg.setDeliveryCount(deliveryCount);    
    requestMsg.setBooleanFlag(suspended);

    return requestMsg;   
  }

  private AdminMessage suspendConsumers (DestinationCommandMessage message)
  {
    String destName = message.getDestName();
    TopicManager destManager = (TopicManager) DestinationUtil.findLocalDestinationManager(destName);
        
    // An unknown destination is ignored, and the request is still returned as the reply.
    if (destManager != null) {
      Map subscriptionManagerMap = destManager.getSubscriptionManagers();

      for (Iterator it = subscriptionManagerMap.values().iterator(); it.hasNext();) {
        TopicSubscriptionManager manager = (TopicSubscriptionManager) it.next();
        manager.setSuspend(true);
      }
    }
    
    return message;
  }

  public void sendMessage (MessageContainer message)
  {
    message.setSessionID(sessionID);
    forward(message);
  }

  public void sendAsyncRequest (MessageHandler handler, MessageContainer message)
  {
    message.setSessionID(sessionID);
    connection.sendAsyncRequest(handler, message);
  }

  public void sendRoutingRequest (MessageHandler handler, MessageContainer message)
  {
    // Passed on without setting the session ID, unlike the other send methods.
    connection.sendRoutingRequest(handler, message);
  }

  private void sendFailedReply (MessageContainer message, JMSException e)
  {
    message.setSessionID(sessionID);
    connection.sendFailedReply(message, e);
  }

  private void sendReply (MessageContainer message)
  {
    // Marked as a reply before going through sendMessage, which also stamps the session ID.
    message.setRequestFlag(false);
    sendMessage(message);
  }

  private void forward (MessageContainer message)
  {
    connection.sendMessage(message);
  }

  /**
   * closes this session.
   */
  private void close ()
  {
    logger.debug(" ---- [JMSSession/" + "close" + "] " + this);

    // commit(false, true) succeeds only for the caller that finds the flag false, so later calls
    // return here.
    if (!closed.commit(false, true))
      return;

    // Clears the local branch and drops the consumer and producer maps; the session is then
    // removed from the connection.
    clearResource();

    connection.sessionRemoved(sessionID);
  }

  private void clearResource ()
  {
    clearLocalTransaction();

    consumerList.clear();
    producerList.clear();
  }

  private void clearLocalTransaction ()
  {
    // Guarded because localTx exists only in ack mode 0.
    if (ackMode == 0)
      localTx.clearBranch();
  }

  /**
   * gets consumer
  */
  private MessageHandler getConsumer (int consumerID) throws JMSException
  {
    // Throws a JMSException naming the ID and the session when no consumer is registered under
    // that ID.
    MessageHandler consumer = findConsumer(consumerID);

    if (consumer == null)
      throw new JMSException((new StringBuffer()).append("invalid consumer [ID:").append(consumerID).append("] in ").append(this).toString());
      
    return consumer;
  }

  /**
   * gets producer
  */
  private MessageHandler getProducer (int producerID) throws JMSException
  {
    MessageHandler producer = findProducer(producerID);

    if (producer == null)
      throw new JMSException((new StringBuffer()).append("invalid producer [ID:").append(producerID).append("] in ").append(this).toString());
      
    return producer;
  }

  /**
   * finds a message consumer registered in this session by consumer ID
   */
  private MessageHandler findConsumer (int consumerID)
  {
    // Integer keys compare by value, so a new box with the same number finds the entry.
    return (MessageHandler) consumerList.get(new Integer(consumerID));
  }

  private MessageHandler findProducer (int producerID)
  {
    return (MessageHandler) producerList.get(new Integer(producerID));
  }

  /**
   * adds a message consumer to this session.
  */
  private void addConsumer (int consumerID, JMSConsumer consumer)
  {
    consumerList.put(new Integer(consumerID), consumer);
  }

  private void addProducer (int producerID, JMSProducer producer)
  {
    producerList.put(new Integer(producerID), producer);
  }

  /**
   * removes a message consumer from this session
   */
  public void removeConsumer (int consumerID)
  {
    // Removing an ID that is not present leaves the map unchanged.
    consumerList.remove(new Integer(consumerID));
  }

  /**
   * removes a message producer from this session
   */
  public void removeProducer (int producerID)
  {
    producerList.remove(new Integer(producerID));
  }

  /**
   * Callers hand packets to this queue so that they are handled one at a time by SerialExecution.
   */
  public SerialExecutionQueue getExecutionContainer ()
  {
    return execution;
  }

  /*------------------------------------------------------------------
   *
   * PUBLIC METHODS
   * 
   *------------------------------------------------------------------*/

  public JMSSessionResource getMBeanObject ()
  {
    return resource;
  }

  public void addJMSProducerStats (JMSEndpointStats jmsProducerStats)
  {
    resource.addJMSProducerStats(jmsProducerStats);
  }

  public void addJMSConsumerStats (JMSEndpointStats jmsConsumerStats)
  {
    resource.addJMSConsumerStats(jmsConsumerStats);
  }

  public void removeJMSProducerStats (JMSEndpointStats jmsProducerStats)
  {
    resource.removeJMSProducerStats(jmsProducerStats);
  }

  public void removeJMSConsumerStats (JMSEndpointStats jmsConsumerStats)
  {
    resource.removeJMSConsumerStats(jmsConsumerStats);
  }

  public void enlistProducer (ServerMessage message, DestinationManager manager) throws JMSException
  {
    if (ackMode == 0) {
      // In a non-zero ack mode this needs current, which only startGlobalTransaction sets.
      localTx.addLocalProducer(message, manager);
    }
    else {
      current.addProducer(message, manager);
    }
  }

  public void enlistConsumer (MessageID messageID, SubscriptionManager manager) throws JMSException
  {
    // The message's reissue task is cancelled before enlisting, in both transaction modes.
    manager.cancelReissueTask(messageID);

    if (ackMode == 0) {
      localTx.addLocalConsumer(messageID, manager);
    }
    else {
      current.addConsumer(messageID, manager);
    }
  }

  public void enlistTemporaryProducer (ServerMessage message)
  {
    if (ackMode == 0)
      localTx.addTemporaryProducer(message, connection);
    else
      current.addTemporaryProducer(message, connection);
  }

  public void failedTransaction ()
  {
    if (ackMode == 0)
      localTx.setRollbackOnly();
    else
      current.setRollbackOnly();
  }

  public boolean isTransacted ()
  {
    // True for a locally transacted session, or once a global branch has been started.
    return ackMode == 0 || current != null;
  }

  /**
   * shuts down all consumers and producers
   */
  public void shutdownAll ()
  {
    // Shuts down each consumer, then each producer, then clears the maps and local branch; unlike
    // close, it does not set the closed flag or notify the connection.
    for (Iterator it = consumerList.values().iterator(); it.hasNext();) {
      JMSConsumer consumer = (JMSConsumer) it.next();
      consumer.shutdown();
    }

    for (Iterator it = producerList.values().iterator(); it.hasNext();) {
      JMSProducer producer = (JMSProducer) it.next();
      producer.shutdown();
    }

    clearResource();      
  }

  public void increaseMessage()
  {
    messageCount.increase();
  }

  /*------------------------------------------------------------------
   *
   * PRIVATE CLASSES
   * 
   *------------------------------------------------------------------*/

  private class SerialExecution extends SerialExecutable implements MessageHandler
  {

    public MessageHandler findMessageHandler (MessageContainer message) throws JMSException
    {
      // Target 31 routes to a consumer and 47 to a producer; any other value is handled by the
      // session itself as an admin message.
      byte targetID = message.getLocalTargetID();

      switch (targetID) {
        case 31 :
        {
          int consumerID = message.getConsumerID();
          return getConsumer(consumerID);
        }
        case 47 :
        {
          int producerID = message.getProducerID();
          return getProducer(producerID);
        }
        default :
          return this;
      }        
    }

    public void execute (MessageContainer packet) throws JMSException
    {
      // An unknown consumer or producer ID throws here, before the try block, so handleException
      // is not called for it.
      MessageHandler handler = findMessageHandler(packet);
      
      try {
        handler.handleMessage(packet);
      }
      catch (JMSException e) {
        // Handler exceptions go to that handler's handleException.
        handler.handleException(packet, e);
      }
    }

    public void exception (MessageContainer packet, JMSException e)
    {
      // Logged at INFO, then a failure reply stamped with the session ID is sent through the
      // connection.
      logger.log(Level.INFO, "failed", e);
      sendFailedReply(packet, e);
    }

    public void failed (MessageContainer packet, Throwable t)
    {
      logger.log(Level.SEVERE, "internal error", t);
      // Any non-JMS Throwable becomes a JMSException that carries only the Throwable's string.
      JMSException ex = new JMSException((new StringBuffer()).append("internal error by ").append(t.toString()).toString());
      sendFailedReply(packet, ex);
    }

    public void handleMessage (MessageContainer packet) throws JMSException
    {
      if (logger.isLoggable(JeusLevel.DEV)) {
        logger.debug((new StringBuffer()).append(" ---- [JMSSession$SerialExecution/handleMessage] ").append(packet).toString());
      }
        
      // Every packet reaching this handler is treated as an AdminMessage; only request messages
      // get the result as a reply.
      AdminMessage result = handleAdminMessage((AdminMessage) packet);

      if (packet.isRequestMessage())
        sendReply(result);
    }

    /**
     * dispatches a session-level admin message by its operation ID.
     */  
    private AdminMessage handleAdminMessage (AdminMessage message) throws JMSException
    {
      // An unrecognised operation ID throws JMSException _3100 with the ID, which execute then
      // sends back through handleException.
      switch (message.getOperationID()) {
        case 4:
          return startSession(message);
        case 5:
          return stopSession(message);
        case 6:
          return closeSession(message);
        case 7:
          // Unsubscribe is handled by the connection, which produces the reply.
          return connection.unsubscribe((UnsubscribeMessage) message);
        case 10:
          return createProducer((CreateProducerMessage) message);
        case 11:
          return createConsumer((CreateConsumerMessage) message);
        case 12:
          return createDurableConsumer((CreateConsumerMessage) message);
        case 22:
          return browseQueue((BrowseQueueMessage) message);
        case 24:
          return requestConsumerCount((RequestConsumerCountMessage) message);
        case 25:
          return getDeliveryCount((DeliveryCountMessage) message);
        case 26:
          return suspendConsumers((DestinationCommandMessage) message);                        
        case 50:
          return acknowledge((SingleMessageHandleEvent) message);
        case 66:
          return acknowledge((MultipleMessageHandleEvent) message);
        case 80:
          return commitLocalTransaction(message);
        case 81:
          return rollbackLocalTransaction(message);
        case 96:
          return startGlobalTransaction((GlobalTransactionMessage) message);
        case 97:
          return endGlobalTransaction((GlobalTransactionMessage) message);
        default:
          throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._3100, Byte.toString(message.getOperationID()));
      }        
    }

    public void handleException (MessageContainer packet, JMSException e)
    {
      // A failure on a non-request packet sends nothing; a request gets a fresh reply that carries
      // the exception.
      if (packet.isRequestMessage()) {
        AdminMessage message = MessageUtil.createAdminMessage(packet.getMetaHeader());
        message.setException(e);
        sendReply(message);
      }
    }

    public String toString ()
    {
      // Shows the session name and the current number of queued packets.
      return (new StringBuffer()).append(sessionName).append(".RCV.QUEUE[").append(size()).append("]").toString();
    }

  }

  /**
   * Set in the instance initializer, so it is ready before the constructor calls registerMBean.
   */
  private JeusLogger logger;

  public int getSessionID ()
  {
    return sessionID;
  }

  public String getDigest ()
  {
    // Equals the session name.
    return (new StringBuffer()).append(sessionName).append("").toString();
  }

  public String toString ()
  {
    return sessionName;
  }

  static Class cachedJMSSessionClass;

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError and keeps the original as its cause.
   */
  static Class classForName(String className)  {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
    }
  }

  // assigns a per-instance ID and creates the instance logger
  {
    // Each instance takes the next value of the static counter as its logger instance ID.
    this._instanceID = _instanceIDS++;

    // The Class object is looked up once and cached in the static field for later instances.
    logger = JMSLogger.getLogger(cachedJMSSessionClass == null ? 
        (cachedJMSSessionClass = classForName("jeus.jms.server.JMSSession")) : cachedJMSSessionClass, this._instanceID);
  }

  private int _instanceID;

  /**
   * Shared counter that supplies the per-instance IDs.
   */
  private static volatile int _instanceIDS;

}
