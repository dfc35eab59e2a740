package jeus.jms.client.facility.consumer;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ServerSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.client.facility.connection.JeusConnection;
import jeus.jms.client.facility.session.JeusSession;
import jeus.jms.client.facility.session.SessionFacility;
import jeus.jms.common.destination.DestinationIdentity;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.CreateConsumerMessage;
import jeus.jms.common.message.admin.MessageHandleEvent;
import jeus.jms.common.util.CallDescriptor;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.common.util.SerialExecutor;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedInt;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;

/**
 * This represents a connectionconsumer entity on the client.
 * Received messages are queued and handed to server sessions
 * acquired from the ServerSessionPool.
 */
public class JeusConnectionConsumer extends ClientMessageQueue
   implements ConnectionConsumerFacility
{
  private SynchronizedBoolean closed, stop;
  private ServerSession server;
  private JeusSession session;
  private Hashtable sessionList;
  private JeusConnection connection;
  private int consumerID;

  private DestinationIdentity destination;
  private String consumerName, selector;
  private int maxMessages;
  private SerialExecutor executor;
  private ServerSessionPool sessionPool;
  private JeusLogger logger = JMSLogger.getLogger(JeusConnectionConsumer.class);

  /**
   * It enable the connection consumer to acquire session from
   * ServerSessionPool.
   *
   * @param connection client connection object.
   * @param destination the destination to receive message.
   * @param selector message selector.
   * @param sessionPool ServerSessionPool used by ConnectionConsumer.
   * @param maxMessages maximum number of messages assigned to a session
   *        before it is started.
   */
  public JeusConnectionConsumer(JeusConnection connection,
     Destination destination, String selector,
     ServerSessionPool sessionPool, int maxMessages)
  {
    // The cast requires a DestinationIdentity. Any other Destination fails here with
    // ClassCastException.
    this.destination = (DestinationIdentity)destination;
    // Blank or whitespace-only selectors are stored as null.
    this.selector = trimSelector(selector);
    this.connection = connection;
    this.sessionPool = sessionPool;
    this.maxMessages = maxMessages;

    // connection must be set before this call, because initialize reads its executor.
    initialize();
  }

  /**
   * initialize connectionconsumer
   */
  void initialize()
  {
    // The executor is taken from the connection and shared with it.
    executor = connection.getClientExecutor();
    sessionList = new Hashtable();
    closed = new SynchronizedBoolean(false);
    stop = new SynchronizedBoolean(false);
  }

  /*========================================================
   *
   * Creation/recover facility
   *
   *=======================================================*/

  /**
   * Communicate with a server to create a facility.
   * And add consumer received from server and add the consumer.
   * @throws JMSException if an internal error occurs.
   */
  public void createFacility() throws JMSException
  {
    // when destination is temporary, does not get consumerID
    if(destination.isTemporary())
    {
      //PATH : clientName + ".CC" + temporaryName
      consumerName = connection.getFacilityName() + ".CC" + destination;
    }
    else
    {
      // 1. SEND MESSAGE
      CreateConsumerMessage message = getCreateConsumerMessage(false);
      // 2. GET REPLY
      AdminMessage reply = sendAndWaitReply(message);
      // 3. ADD CONSUMER
      consumerID = reply.getConsumerID();
      //PATH : clientName + ".CC" + consumerID
      consumerName = connection.getFacilityName() + ".CC" + consumerID;
      // Reached only for non-temporary destinations, after the reply arrives. If sendAndWaitReply
      // throws, the consumer is never added. On the temporary branch consumerID stays 0 and
      // nothing is registered or started.
      connection.addConsumer(consumerID, this);

      // If the connection is already started, receiving begins now. Otherwise it waits for
      // startFacility.
      if(connection.isStarted())
        startReceive();
    }
  }

  /**
   * Communicate with a server to recover a facility.
   */
  public void recoverFacility() throws JMSException
  {
    // 1. SEND MESSAGE
    CreateConsumerMessage message = getCreateConsumerMessage(true);
    // 2. REGISTER SENT MESSAGE
    connection.recover(message);
  }

  /**
   * Get a Message for creating connectionConsumer
   * @param recover value indicating whether recovery can be performed.
   * @return created message
   */
  CreateConsumerMessage getCreateConsumerMessage(boolean recover)
  {
    CreateConsumerMessage message =
      new CreateConsumerMessage(destination.getLocalName());

    // Recovery and first creation use different targets. The started flag reflects the connection
    // at the time of the call.
    message.setTargetID(recover ?
                        (byte) 23 :
                        (byte) 7);
    message.setBooleanFlag(connection.isStarted());
    message.setSelector(selector);
    message.setRecover(recover);
    return message;
  }

  /*========================================================
   *
   * Message handling
   *
   *=======================================================*/

  /**
   * Queues non-admin messages for delivery; admin messages are ignored.
   */
  public void handleMessage(MessageContainer packet)
  {
    // Admin packets are dropped here, and only client messages are queued.
    if(packet.isAdminMessage())
      return;

    logger.debug(" ++++ [JeusConnectionConsumer/handleMessage] "
                 + this + " : " + packet);

    ClientMessage message = (ClientMessage)packet;
    // Prepared before enqueueWork, so the message is ready when the executor takes it.
    message.prepareMessage();
    enqueueWork(message);
  }

  /**
   * Intentionally does nothing.
   */
  public void handleException(MessageContainer packet, JMSException ex)
  {
  }

  public void localRecover(ClientMessage message){
  	recover(message);
  }

  public void localRecover(List consumed)
  {
    recover(consumed);
  }

  /*========================================================
   *
   * Life cycle management
   *
   *=======================================================*/

  /**
   * Start the facility.
   * And ConnectionConsumer receive message
   */
  public void startFacility()
  {
    // The server is notified before local receiving resumes.
    AdminMessage start = createAdminMessage((byte) 4);
    sendNotifyMessage(start);
    startReceive();
  }

  /**
   * Receive message.
   */
  private void startReceive()
  {
    // Suspension is lifted before execution is scheduled, so the scheduled run is not held back.
    setSuspend(false);
    setAsyncDelivery(true);
    startExecution();
  }

  /**
   * Halt ConnectionConsumer: suspends delivery and notifies the server.
   */
  public void stopFacility()
  {
    if(stop.commit(false, isClosed()))
    {
      setSuspend(true);
      sendStopMessage();
    }
  }

  /*========================================================
   *
   * Close mechanism
   *
   *=======================================================*/

  /**
   * Closes this connectionconsumer.
   */
  public void closeFacility()
  {
    close();
  }

  public void close()
  {
    // Only the first call gets past this check, and later calls return at once.
    if(!closed.commit(false, true))
      return;

    logger.debug(" ++++ [JeusConnectionConsumer/close] " + this);

    // closed is already true here, so the stop request is sent and awaited rather than only
    // notified.
    stopFacility();
    shutdownExecutor();

    // With no enlisted sessions, shutdown happens now. Otherwise it runs when the last enlisted
    // session completes.
    if(sessionList.isEmpty())
      shutdown();
    else
      registerAfterCompletion();
  }

  private void shutdown()
  {
    sendCloseMessage();
    // The close request is awaited before the consumer is removed from the connection.
    connection.removeConsumer(consumerID);
  }

  /**
   * Call session's onMessage.
   *
   * @param message A message received 'asynchronous' way.
   */
  public void onMessage(Message message)
  {
    session.onMessage(message);
  }

  /**
   * get connectionconsumer can used ServerSessionPool.
   *
   * @return ServerSessionPool
   */
  public ServerSessionPool getServerSessionPool()
  {
    return sessionPool;
  }

  /**
   * Registers a shared shutdown task with every enlisted session so the
   * consumer shuts down after the last of them completes.
   */
  private void registerAfterCompletion()
  {
    // Hashtable put and remove lock this same table, so enlistSession and delistSession wait. The
    // count taken by ShutdownTask therefore equals the number of sessions it is registered with.
    synchronized(sessionList)
    {
      // One task is shared by all sessions. With 3 sessions the counter starts at 3, and shutdown
      // runs on the third call to run.
      Runnable task = new ShutdownTask();
      Iterator it = sessionList.values().iterator();
      while(it.hasNext())
      {
        SessionFacility session = (SessionFacility)it.next();
        session.registerAfterCompletion(task);
      }
    }
  }

  private void sendStopMessage()
  {
    AdminMessage stop = createAdminMessage((byte) 5);
    // The flag tells the server whether this stop is part of a close.
    stop.setBooleanFlag(isClosed());

    // During close the stop is awaited; otherwise it is sent without waiting.
    if(this.isClosed())
      sendAndWaitWhile(stop);
    else
      sendNotifyMessage(stop);
  }

  /**
   * Send closing message to a server and wait for its reply.
   */
  void sendCloseMessage()
  {
    AdminMessage close = createAdminMessage((byte) 6);
    CallDescriptor call = sendSyncRequest(close);
    // Waits at most ADMIN_MESSAGE_TIMEOUT. The result of waitReply is not checked.
    call.waitReply(JMSServerEntry.ADMIN_MESSAGE_TIMEOUT);
  }

  /*========================================================
   *
   * Message creation (message handling with server)
   *
   *=======================================================*/

  /**
   * Create a message for Message Event
   * @param opcode corresponding operation .
   * @param message ClientMessage relate on message .
   */
  public MessageHandleEvent createMessageEvent(byte opcode,
     ClientMessage message)
  {
    MessageHandleEvent event =
      MessageUtil.createEventMessage(opcode, message);
    setEventTarget(opcode, event);
    return event;
  }

  /**
   * create a message for Message Event
   * @param opcode corresponding operation.
   * @param works messages to include.
   */
  public MessageHandleEvent createMessageEvent(byte opcode, List works)
  {
    MessageHandleEvent event =
      MessageUtil.createEventMessage(opcode, works);
    setEventTarget(opcode, event);
    return event;
  }

  /**
   * create a message for Admin Message
   * @param opcode corresponding operation.
   */
  public AdminMessage createAdminMessage(byte opcode)
  {
    AdminMessage admin =  MessageUtil.createAdminMessage(opcode);
    setFacilityTarget(admin);
    return admin;
  }

  /**
   * designate the Target of event message
   * @param opcode opcode of a given message
   * @param event message to set target
   */
  private void setEventTarget(byte opcode, MessageHandleEvent event)
  {
    // Opcode 50 events go to the session target and carry the connection consumer ID. All other
    // events target this facility.
    if(opcode==50)
      setSessionTarget(event);
    else
      setFacilityTarget(event);
  }

  /**
   * designate the Target of Admin message
   * @param event message to set target
   */
  private void setFacilityTarget(AdminMessage event)
  {
    event.setTargetID((byte) 23);
    event.setConsumerID(consumerID);
  }

  /**
   * designate the Target of Session message
   * @param event message to set target
   */
  private void setSessionTarget(MessageHandleEvent event)
  {
    event.setTargetID((byte) 15);
    event.setConnectionConsumerID(consumerID);
  }

  /*========================================================
   *
   * Delegated connection method
   *
   *=======================================================*/

  /**
   * send NotifyMessage and connection sends corresponding message.
   * @param packet event etc. to send.
   */
  public void sendNotifyMessage(MessageContainer packet)
  {
    connection.sendNotifyMessage(packet);
  }

  /**
   * Connection sends message corresponding to closing process
   * @param packet event etc. to send
   */
  public void sendAndWaitWhile(MessageContainer packet)
  {
    connection.sendAndWaitWhile(packet);
  }

  /**
   * Connection waits until a response for a message comes
   * @param packet event etc. to send
   * @return reply message.
   * @throws JMSException
   */
  public AdminMessage sendAndWaitReply(MessageContainer packet)
    throws JMSException
  {
    return connection.sendAndWaitReply(packet);
  }

  /**
   * Connection wait until a reply comes.
   * @param packet event etc. to send.
   * @param time time out until receive.
   * @return reply message.
   * @throws JMSException
   */
  public AdminMessage sendAndWaitReply(MessageContainer packet, long time)
    throws JMSException
  {
    return connection.sendAndWaitReply(packet, time);
  }

  /**
   * connection sends a message that commands connectionconsumer
   * to send reply, which is received in the form of CallDescriptor
   * @param packet event etc. to send.
   * @return CallDescriptor
   */
  public CallDescriptor sendSyncRequest(MessageContainer packet)
  {
    return connection.sendSyncRequest(packet);
  }

  /**
   * Cancels a pending synchronous request on the connection.
   */
  public void cancelSyncRequest(CallDescriptor call)
  {
    connection.cancelSyncRequest(call);
  }

  /*========================================================
   *
   * Utility methods
   *
   *=======================================================*/

  /**
   * Convert with null when an empty string is input
   *
   * @param selector message selector
   * @return converted selector
   */
  private String trimSelector(String selector)
  {
    // "  " becomes null, while " a " is kept as given, untrimmed.
    return (selector != null && selector.trim().equals("")) ? null : selector;
  }

  /**
   * get MessageSelector.
   *
   * @return selector
   * @throws JMSException
   */
  public String getMessageSelector() throws JMSException
  {
    checkClosed();
    return selector;
  }

  /**
   * check connectionConsumer close or not
   *
   * @return whether this consumer or its connection is closed
   */

  public boolean isClosed(){
    // True if either this consumer or its connection is closed. checkClosed looks only at this
    // consumer's own flag.
    return connection.isClosed() || closed.get();
  }

  public void checkClosed() throws JMSException
  {
    if(closed.get())
      throw JMSExceptionFactory.createJMSException(
        JeusMessage_JMS._4271, 1);
  }

  /**
   * Enlist a session currently used by this connectionconsumer.
   *
   * @param sessionID session id to enlist
   * @param session session to enlist
   */
  public void enlistSession(int sessionID, Session session)
  {
    // Keys are boxed session IDs, so a repeated ID replaces the earlier session.
    sessionList.put(new Integer(sessionID), session);
  }

  public void delistSession(int sessionID)
  {
    sessionList.remove(new Integer(sessionID));
  }

  /*======================================================
   *
   * Getting misscelleous information
   *
   *=====================================================*/

  /**
   * start or stop the status value of connection which session is assigned
   * with.
   *
   * @return started session if true
   */
  public boolean isStarted()
  {
    return connection.isStarted();
  }

  /**
   *
   * @return facility name of this consumer
   */
  public String getFacilityName()
  {
    return consumerName;
  }

  /**
   *
   * @return logger
   */
  public JeusLogger getLogger()
  {
    return logger;
  }

  public String toString()
  {
    return consumerName;
  }

  /*======================================================
   *
   * methods called when Executing run() from Executor
   *
   *=====================================================*/

  public void preExecution(ClientMessage message) throws JMSException
  {
    // once closed, messages are returned instead of delivered
    message.setReturnBack(isClosed());
    // A server session is acquired only for messages that will be delivered.
    if(!message.isReturnBack())
      acquireServerSession();
  }

  public boolean execute(ClientMessage message) throws JMSException
  {
    // if true, sends and register backMessage in client connection
    if(message.isReturnBack())
    {
      // Returned messages go back through the connection and report false.
      connection.sendBackMessage(message);
      return false;
    }

    session.enqueueAsyncMessages((byte) 23, message);
    // The session starts when the local queue is drained or holds maxMessages. With maxMessages
    // 10, the tenth queued message starts it. With 0 or less, every message does.
    if(isEmpty() || session.getEnqueuedWorks() >= maxMessages)
      startSession();
    return true;
  }

  public void exception(ClientMessage message, JMSException e)
  {
    // 'deliveryCount <= Limit' means the recovery operation is valid.
    if(message.getDeliveryCount() <= JMSServerEntry.RECOVERY_LIMIT)
      recover(message);
  }

  private void acquireServerSession() throws JMSException
  {
    // A held server session is reused until startSession clears it, so consecutive messages are
    // batched into one session.
    if(server == null)
    {
      server = sessionPool.getServerSession();
      // Throws IllegalStateException if the pool returned null.
      session = getExecutableSession();
    }
    // The session is assigned this consumer on every message, not only when it is first acquired.
    session.assignConnectionConsumer(this);
  }

  /**
   * Method to acquire a session that can be occupied by
   * Connection Consumer from the current server session.
   *
   * @return the session of the current server session.
   * @throws JMSException if no server session is held.
   */
  private JeusSession getExecutableSession() throws JMSException
  {
    if(server == null)
      throw new javax.jms.IllegalStateException(
                    "invalid executable session from session pool");

    return (JeusSession)server.getSession();
  }

  /**
   * Method which begins to operate the session
   * occupied by connectionconsumer.
   *
   * @throws JMSException
   */
  private void startSession() throws JMSException
  {
    try
    {
      // server is cleared even if start throws, so the next message takes a fresh server session
      // from the pool.
      server.start();
    }
    finally
    {
      // end the use of server session
      // and the connectionconsumer,
      // by assigning null to 'server'
      server = null;
    }
  }

  protected void messageAvailable()
  {
    // Runs while the connection is started, and also after close, so queued messages can still be
    // returned.
    if(connection.isStarted() || isClosed())
      executor.execute(this);
  }

  /*
   * Shuts down the connectionConsumer once all enlisted sessions have
   * run this task.
   */
  private class ShutdownTask implements Runnable
  {
    SynchronizedInt counter;

    /**
     * create a counter for memorizing the number of sessions.
     */
    public ShutdownTask()
    {
      // The count is taken while registerAfterCompletion holds the sessionList lock.
      counter = new SynchronizedInt(sessionList.size());
    }

    public void run()
    {
      // Only the call that brings the counter to zero shuts down; earlier calls do nothing.
      if(counter.decrement() == 0)
      {
        shutdown();

        // The connection shuts down too once it reports everything closed.
        if(connection.isAllClosed())
          connection.shutdown();
      }
    }

    public String toString()
    {
      return "SHUTDOWN " + JeusConnectionConsumer.this;
    }
  }
}
