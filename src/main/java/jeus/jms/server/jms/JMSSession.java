/*
 * Server-side JMS session that carries out one client session's requests and pushes messages out
 * to it through the owning JMSConnection. Requests arrive as admin messages in sendAdminMessage. A
 * consumer ID of zero or more sends the request to the consumer held at that index in
 * consumerList. Any other ID runs a session command chosen by switch ID, and the handling cases
 * stamp this session's ID on the message and send it back as the reply. Outgoing messages pass
 * through sendMessage, which sends them at once while the session is started and otherwise holds
 * them until start. When failover is enabled, acknowledgements and recoveries are also encoded and
 * sent to fellow servers.
 */
package jeus.jms.server.jms;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.JMSSessionStats;

import jeus.jms.common.admin.AcknowledgeMessage;
import jeus.jms.common.admin.AdminMessage;
import jeus.jms.common.admin.BrowseQueueMessage;
import jeus.jms.common.admin.CheckDestinationMessage;
import jeus.jms.common.admin.ClusterGlobalRecover;
import jeus.jms.common.admin.CreateDurableSubscriberMessage;
import jeus.jms.common.admin.CreateNonDurableSubscriberMessage;
import jeus.jms.common.admin.CreateQueueReceiverMessage;
import jeus.jms.common.admin.GlobalAcknowledge;
import jeus.jms.common.admin.LocalTransactionCommitMessage;
import jeus.jms.common.admin.MessageEntry;
import jeus.jms.common.admin.RecoverMessage;
import jeus.jms.common.admin.SetServerSessionMessage;
import jeus.jms.common.admin.SynchronousRequestMessage;
import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.destination.QueueImpl;
import jeus.jms.common.jms.destination.TopicImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.message.DataIO;
import jeus.jms.common.message.DelivablePackage;
import jeus.jms.common.util.Debug;
import jeus.jms.common.util.IndexList;
import jeus.jms.common.util.IndexListWithLock;
import jeus.jms.server.JMSClientEntry;
import jeus.jms.server.JMSServer;
import jeus.jms.server.dispatcher.TransactedMessagesDispatcher;
import jeus.jms.server.manager.TopicManager;
import jeus.management.JMXManager;
import jeus.management.JMXManagerException;
import jeus.management.j2ee.jms.JMSSessionResource;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;

/**
 * A <CODE>Session</CODE> object is a single-threaded context for producing
 * and consuming messages.
 */
public class JMSSession implements  JMSConnectionConnector{

    /**
     * a list of consumers associated with that session.
     */
    private IndexList consumerList = new IndexListWithLock();

    /**
     * A JMSConnection
     */
    private JMSConnection connection;

    /**
     * a session has one ID.
     */
    private int sessionID;

    /**
     * Set to <CODE>true</CODE> when the session is started.
     */
    private boolean isStarted = true;

    /**
     * Set by close. Once it is true, both sendMessage overloads drop incoming messages instead of
     * sending or storing them.
     */
    private boolean isClosed = false;

    /**
     * Messages arrived while the Session is stopped are stored here.
     */
    private ArrayList messageStorage = new ArrayList();

    /**
     * server session or not.
     */
    private boolean isServerSession = false;

    /**
     * a boolean to indicate session is transacted or not.
     */
    private boolean isTransacted = false;

    // consumerID global services
    private static long currentGConsumerID = 0L;
    /**
     * This zero-length array serves only as a lock object, so the read and post-increment in
     * getNextGConsumerID stay atomic across all sessions in the JVM.
     */
    private static byte[] MutexGConsumerID = new byte[0];

    /**
     * next global consumer ID service
     * @return gConsumerID
     */
    public static long getNextGConsumerID(){
        synchronized(MutexGConsumerID){
            // Returns the value before incrementing. After setCurrentGConsumerID(40), the next
            // call returns 40 and leaves 41 for the call after it.
            return currentGConsumerID++;
        }
    }
    /**
     * return the curren global consumer ID
     * @return gConsumerID
     */
    public static long getCurrentGConsumerID(){
        // Because getNextGConsumerID post-increments, this is the next ID to be handed out, not
        // the last one issued.
        return currentGConsumerID;
    }
    /**
     * update the curren global consumer ID counter
     * @param gConsumerID generated gConsumerID.
     */
    public static void setCurrentGConsumerID(long gConsumerID){
        // Replaces the counter outright, so the next getNextGConsumerID returns exactly this
        // value. Nothing here compares it with IDs already issued.
        currentGConsumerID = gConsumerID;
    }

    /**
     * Constructor.
     */
    JMSSession(boolean transacted) {
        // The flag is fixed for the life of the session, and in this class only isTransacted reads
        // it.
        this.isTransacted = transacted;
    }



    /**
     * set sessionID
     * @param sessionID specified sessionID.
     */
    public void setSessionID(int sessionID){
        this.sessionID = sessionID;
    }

    /**
     * return sessionID
     * @return sessionID
     */
    public int getSessionID(){
        return this.sessionID;
    }

    /**
     * set connection object
     * @param con a JMSConnecton object.
     */
    public void setConnection(JMSConnection con){
        this.connection = con;
        // Registration reads the connection's MBean name and its parent MBean, so the connection
        // must be set first. setSessionID should also come before this call, because the name
        // built here embeds the session ID and is then cached.
        this.registerMBean();
    }

    public JMSSessionResource jmsSessionRscMBean;
    public CountStatisticImpl durableSubscriptionCount;
    public CountStatisticImpl expiredMessageCount;
    public CountStatisticImpl messageCount;
    public CountStatisticImpl pendingMessageCount;
    public TimeStatisticImpl messageWaitTime;
    private String mbeanName;
    public TimeStatisticImpl sendTime;

    /**
     * Creates this session's JMX resource under the connection's MBean and caches its statistic
     * objects in the public fields. If the connection has no MBean, nothing is registered and
     * those fields stay null.
     */
    private void registerMBean() {
        if (this.connection.jmsConnectionRscMBean == null) {
            return;
        }

        try {
            jmsSessionRscMBean = (JMSSessionResource)JMSSessionResource.createMBean(this.getMBeanName(), this.connection.jmsConnectionRscMBean.getObjectName(), this);
        } catch (InstanceAlreadyExistsException e) {
            // A leftover MBean with the same name is unregistered and creation is retried once.
            // Every failure during the unregister step is ignored so that the retry still runs.
            try {
                JMXManager.getMbeanServer().unregisterMBean(new ObjectName(this.getMBeanName()));
            } catch (InstanceNotFoundException e1) {
            } catch (MBeanRegistrationException e1) {
            } catch (JMXManagerException e1) {
            } catch (MalformedObjectNameException e1) {
            } catch (NullPointerException e1) {
            }

            try {
                jmsSessionRscMBean = (JMSSessionResource)JMSSessionResource.createMBean(this.getMBeanName(), this.connection.jmsConnectionRscMBean.getObjectName(), this);
            } catch (InstanceAlreadyExistsException e1) {
                // Only a second name clash is logged, and it is logged with the first exception.
                // jmsSessionRscMBean then stays null, so the statistics block below is skipped.
                JMSServer.log("[JMSSession] Could not register JMSSessionResource for " + this.getMBeanName(), e);
            }
        }

        // Any exception while the statistics are wired is swallowed, so fields assigned before the
        // failure keep their values and later ones stay null.
        try {
            if (jmsSessionRscMBean != null) {
                durableSubscriptionCount = (CountStatisticImpl)jmsSessionRscMBean.getDurableSubscriptionCount();
                expiredMessageCount = (CountStatisticImpl)jmsSessionRscMBean.getExpiredMessageCount();
                messageCount = (CountStatisticImpl)jmsSessionRscMBean.getMessageCount();
                pendingMessageCount = (CountStatisticImpl)jmsSessionRscMBean.getPendingMessageCount();
                messageWaitTime = (TimeStatisticImpl)jmsSessionRscMBean.getMessageWaitTime();
                jmsSessionRscMBean.setConnectionConsumer(false);
                sendTime = (TimeStatisticImpl)jmsSessionRscMBean.getSendTime();
                // Adds this session's stats to the connection's stats. destroyMBean removes them
                // again when the session closes.
                this.connection.jmsConnectionRscMBean.addJMSSessionStats((JMSSessionStats)jmsSessionRscMBean.getstats());
            }
        } catch (Exception e) {
        }
    }

    /**
     * The name is built on first use and cached. A connection name C and session 7 give C_Ses-7,
     * and a later setSessionID does not change it.
     */
    public final String getMBeanName() {
        String s;
        if (mbeanName == null) {
            s = (connection.getMBeanName() + "_Ses-" + sessionID);
            mbeanName = s;
        }
        else {
            s = mbeanName;
        }
        return s;
    }

    /**
     * return JMSConnection object
     * @return the associated JMSConnection.
     */
    public JMSConnection getConnection(){
        return this.connection;
    }

    /**
     * @return the client entry of the associated connection.
     */
    public JMSClientEntry getEntry()
    {
        // Delegates to the connection, so calling it before setConnection fails with a
        // NullPointerException.
        return connection.getEntry();
    }

    /**
     * produced message to the client.
     */
     public void sendMessage(DelivablePackage message) {
        // The ID is set before the lock is taken, so the package carries this session's ID even if
        // it ends up stored instead of sent.
        message.setSessionID(sessionID);
        boolean start = false;
        // The flag read, the send and the storing all happen under the session monitor.
        synchronized(this){
            start = isStarted;
        if(!isClosed){
            try {
                // Redelivered messages bypass the stopped state and go out at once. Other messages
                // that arrive while the session is stopped wait in messageStorage until start
                // sends them. The cast requires the package to hold a MessageImpl.
                if (start || ((MessageImpl) message.getMessage()).getJMSRedelivered()) {
                    // if the session is started
                    connection.sendMessage(message);
                } else
                    messageStorage.add(message);
            } catch (JMSException ex) {
                // A failed send is only logged. The message is neither stored nor retried.
                JMSServer.log(4130, ex, 0);
            }
        }
        }
    }

    public void sendMessage(SynchronousRequestMessage message) {
        message.setSessionID(sessionID);
        boolean start = false;
        synchronized(this){
            start = isStarted;
        if(!isClosed){
            try {
                // A request that carries no message is sent even while the session is stopped; the
                // null test also keeps getJMSRedelivered from being called on null.
                if (start || message.getMessage() == null || message.getMessage().getJMSRedelivered())
                    // if the session is started
                    connection.sendMessage(message);
                else
                    messageStorage.add(message);
            } catch (JMSException ex) {
                JMSServer.log(4130, ex, 0);
            }
        }
        }
    }

    /**
     * start the session delivery when the session is not started.
     */
    private synchronized void start() {
        // Only a stopped session sends out its storage, so calling start on a running session does
        // nothing. Stored messages go out in arrival order while the session lock is held, so a
        // concurrent sendMessage waits and cannot slip ahead of them.
        if (!isStarted) {
            isStarted = true;
            // sending messages which arrived while stopped
            for (int i = 0; i < messageStorage.size(); i++) {
                DelivablePackage message = (DelivablePackage) messageStorage.get(i);
                connection.sendMessage(message);
            }
            messageStorage.clear();
        }
    }

    /**
     * stop the session when the session is started.
     */
    private synchronized void stop(AdminMessage message) {
        if (isStarted) {
            messageStorage.clear();
            isStarted = false;
        }
        // The reply is sent whether or not the session was already stopped, and it is sent while
        // the session lock is still held.
        sendAdminMessageToClient(message);
    }

    /**
     * close the session.
     */
    public void close_session(AdminMessage message){
        // Closing runs before the reply, so by the time the client sees the reply the session has
        // been removed from its connection.
        close();
        sendAdminMessageToClient(message);
    }

    /**
     *  close the session and its consumers.
     */
    public void close() {
        Object[] consumers;
        // The consumer snapshot, the closed flag and the removal from the connection all happen
        // under the session lock, so no sendMessage can store into the buffer after it is dropped.
        // Consumers are closed after the lock is released.
        synchronized (this) {
            synchronized (consumerList) {
                consumers = consumerList.toArray();
            }
            isClosed = true;
            // Setting the buffer to null depends on isClosed, set just above, to stop sendMessage
            // from using it.
            messageStorage = null;

            connection.removeSession(sessionID);
        }

        if(consumers != null) {
            synchronized (consumers) {
                // A server session may hold JMSConnectionConsumer entries added by the
                // set-server-session command, so only JMSConsumer entries are closed. Otherwise
                // every entry is cast to JMSConsumer and closed.
                if (isServerSession) {
                    for (int i=0; i<consumers.length; i++)
                        if (consumers[i] instanceof JMSConsumer) {
                            try {
                                ((JMSConsumer)consumers[i]).close();
                            } catch (Exception e) {
                            }
                        }
                } else {
                    for (int i = 0; i < consumers.length; i++) {
                        // Each close is wrapped on its own, so one failing consumer does not keep
                        // the rest from closing.
                        try { ((JMSConsumer)consumers[i]).close(); } catch(Exception consumerException) {}
                    }
                }
            }
        }

        // mbean works
        try {
            // MBean removal and the closing log are both guarded, so a JMX or naming failure
            // cannot make close throw after the session is already gone from its connection.
            destroyMBean();
        } catch (Exception e) {
            JMSServer.log("[JMSSession] Could not remove mbean for " + this.getMBeanName(), 3);
        }
        // log ...
        try {
            JMSServer.log("session with " + this.getMBeanName() + " is closed", 2);
        } catch (Exception e) {
            // If building the MBean name fails, the log falls back to the numeric session ID.
            JMSServer.log("session with id " + this.getSessionID() + " is closed", 2);
        }
    }
    
    /**
     * Detaches this session's stats from the connection's MBean, if that MBean exists, and
     * destroys this session's MBean. The field is then cleared, so a second call does nothing.
     */
    private void destroyMBean() {
        if (jmsSessionRscMBean != null) {
            if (connection.jmsConnectionRscMBean != null) {
                connection.jmsConnectionRscMBean.removeJMSSessionStats((JMSSessionStats)jmsSessionRscMBean.getstats());
            }
            jmsSessionRscMBean.destroyMBean();
            jmsSessionRscMBean = null;
        }        
    }

    /*
     * send adminMessage to Connection.
     * @param message
     */
    public void sendAdminMessageToClient(AdminMessage message){
        // Every reply from this session passes through here, so each one carries the session ID
        // before the connection sends it.
        message.setSessionID(this.sessionID);
        connection.sendAdminMessageToClient(message);
    }

    /*
     * handle an adminMessage for this session or one of its consumers.
     * @param message
     */
    public void sendAdminMessage(AdminMessage message){
        // Zero or higher addresses a consumer by its index in consumerList. A negative value marks
        // a session-level command chosen by switch ID.
        int consumerID = message.getConsumerID();

        if(consumerID >= 0){
            // forward the message to the addressed consumer
            Object jmsSessionConnector=null;
            try{
                jmsSessionConnector = consumerList.get(consumerID);
            }
            catch(Exception ex){
                JMSServer.log("[JMS] JMSSession sendAdminMessage consumerID:" + consumerID + ", " + message, ex);
            }

            if(jmsSessionConnector == null){
                // A missing consumer is answered with an exception instead of being dropped, so
                // the client's request still gets a reply.
                message.setException(new JMSException("The JMSConnection is already removed"));
                sendAdminMessageToClient(message);
            }
            else{
                ((JMSSessionConnector)jmsSessionConnector).sendAdminMessage(message);
            }
        }
        else{
            // Most cases send the message back as the reply, filled with a result or an exception.
            // A local commit with produced messages hands them to a dispatcher instead of replying
            // here, and an unknown switch ID gets no reply from this method.
            switch (message.getSwitchID()) {

            case 87: // create queue receiver
                {
                CreateQueueReceiverMessage queueMessage =(CreateQueueReceiverMessage)message;

                QueueImpl queue = queueMessage.getDestination();
                String selector = queueMessage.getSelector();
                // A blank selector counts as no selector, so "   " and null select the same
                // messages.
                if (selector!=null && selector.trim().length()==0) selector = null;
                JMSServer.log(4132, new String[]{mbeanName, queue.getName(), selector}, 2);
                int id=0;
                try {
                    // The last argument joins the client's host address and port, so host H and
                    // port 7000 give "H:7000".
                    JMSQueueReceiver receiver = new JMSQueueReceiver(queue, selector, queueMessage.ClientEntryID, queueMessage.getLocalConsumerID(), ""+getEntry().getHostAddress()+":"+getEntry().getPort());
                    id = addConsumer(receiver);
                    // The receiver is persisted only if it is not already stored, and only after
                    // addConsumer has given it a consumer ID.
                    if (!receiver.isStored)	{
                    	JMSServer.saveReceiverConsumerPersistent(receiver.GConsumerID, receiver.ClientEntryID, receiver.LocalConsumerID, queue.getQueueName());	
                    }
                    queueMessage.setNewConsumerID(id);
                } catch (JMSException ex) {
                    ex.printStackTrace(Debug.getWriter());
                    // On failure the reply carries the exception in place of a new consumer ID.
                    queueMessage.setException(ex);
                }
                sendAdminMessageToClient(queueMessage);
                break;
                }
            case 88: // create non-durable subscriber
                {
                CreateNonDurableSubscriberMessage nonDurableMessage=(CreateNonDurableSubscriberMessage)message;

                TopicImpl topic = nonDurableMessage.getDestination();
                String selector = nonDurableMessage.getSelector();
                boolean noLocal = nonDurableMessage.getNoLocal();
                if (selector!=null && selector.trim().length()==0) selector = null;

                try {
                    JMSTopicSubscriber subscriber = new JMSTopicSubscriber(topic,
                        selector, noLocal, connection.getConnectionID(), nonDurableMessage.ClientEntryID, nonDurableMessage.getLocalConsumerID(), ""+getEntry().getHostAddress()+":"+getEntry().getPort() );
                    int id = addConsumer(subscriber);

                    // Non-durable subscribers are persisted only when the TopicManager flag is
                    // set. Durable subscribers, handled in the next case, are persisted whenever
                    // they are not already stored.
                    if ((TopicManager.StoreNondurableInfo) && (!subscriber.isStored))	{
                    	JMSServer.saveNonDurableConsumerPersistent(subscriber.GConsumerID,subscriber.ClientEntryID, subscriber.LocalConsumerID, topic.getTopicName());	
                    }
                    
                    nonDurableMessage.setNewConsumerID(id);
                } catch (JMSException ex) {
                    nonDurableMessage.setException(ex);
                }
                sendAdminMessageToClient(nonDurableMessage);
                break;
                }
            case 89: // create durable subscriber
                {
                CreateDurableSubscriberMessage durableMessage =(CreateDurableSubscriberMessage)message;

                TopicImpl topic = durableMessage.getDestination();
                String selector = durableMessage.getSelector();
                boolean noLocal = durableMessage.getNoLocal();
                String durableName = durableMessage.getDurableName();

                if (selector!=null && selector.trim().length()==0) selector = null;

                JMSServer.log(4134,
					   new String[]{
                       String.valueOf(this.sessionID), topic.getName(), selector, String.valueOf(noLocal), durableName},
					   2
				);


                try {
                    // The durable subscriber is created with the connection's client ID and the
                    // durable name, and the same values plus the selector are passed when it is
                    // persisted.
                    JMSTopicSubscriber subscriber = new JMSTopicSubscriber(topic,
                        selector, noLocal, connection.getConnectionID(), this.connection.getClientID(), durableName, durableMessage.ClientEntryID, durableMessage.getLocalConsumerID(), ""+getEntry().getHostAddress()+":"+getEntry().getPort() );
                    int id = addConsumer(subscriber);
                    
                    durableMessage.setNewConsumerID(id);
                    if ( ! subscriber.isStored ) {
                    	JMSServer.saveDurableConsumerPersistent(subscriber.GConsumerID,subscriber.ClientEntryID, subscriber.LocalConsumerID, topic.getTopicName(), connection.getClientID(), durableName, selector );
                    }
                } catch (JMSException ex) {
                    durableMessage.setException(ex);
                }
                sendAdminMessageToClient(durableMessage);
                break;
                }
            case 90: // start
                JMSServer.log(4135,
					   new String[]{String.valueOf(this.sessionID)},
					   2);
            	JMSServer.log("[JMSSession] " + this.sessionID + " start session, from " + (getEntry() == null ? " disconnected" : getEntry().logTag));
                // Messages buffered while the session was stopped are sent before the start reply
                // goes out.
                start();
                sendAdminMessageToClient(message);
                break;
            case 91: // stop
                JMSServer.log(4136,
					   new String[]{String.valueOf(this.sessionID)},
					   2);
                // stop sends its own reply, so no send follows here.
                stop(message);
                break;
            case 86: // close
                JMSServer.log("[JMSSession] " + this.sessionID + " close session, from " + (getEntry() == null ? " disconnected" : getEntry().logTag));
                close_session(message);
                break;
            case 92: // recover
                JMSServer.log(4142,
					   new String[]{String.valueOf(this.sessionID)},
					   2);
                // The recover reply goes out before the recovery runs, so the client does not wait
                // through the optional delay in recover.
                sendAdminMessageToClient(message);
                try {
                    recover((RecoverMessage)message);
                } catch(JMSException ex) {
                    message.setException(ex);
                    JMSServer.log(4143, 0);
                }

                if(((RecoverMessage)message).localRollback) {
                }
                break;
            case 93: // acknowledge
                JMSServer.log("[JMSSession] of session id " + this.sessionID + ", acknowledge message from " + (getEntry() == null ? " disconnected client" : getEntry().logTag));
                // Acknowledgement finishes, including any broadcast to fellow servers, before the
                // reply is sent.
                acknowledge((AcknowledgeMessage)message);
                sendAdminMessageToClient(message);
                JMSServer.log(4145,
					   new String[]{String.valueOf(this.sessionID)},
					   2);
                break;
            case 103: // check destination
                CheckDestinationMessage destMessage = (CheckDestinationMessage)message;
                String destName = destMessage.getDestinationName();
                
                JMSServer.log(4139,
					   new String[]{String.valueOf(this.sessionID), destName},
					   2);
                
                // The reply says whether the destination exists and, if it does, gives the host
                // and port recorded for it.
                DestinationImpl dest = JMSServer.isDestinationExists(destName);
                if ( dest == null ) {
                	destMessage.setExists(false);
                } else {
	                destMessage.setExists(true);
	                // set physical location of dest
	                destMessage.setHostAddress(dest.getHostAddress());
	                destMessage.setPort(dest.getPort());                            
                }
                sendAdminMessageToClient(destMessage);
                break;
            case 104: // set server session
                JMSServer.log(4138,
					   new String[]{String.valueOf(this.sessionID)},
					   2);

                SetServerSessionMessage serverMessage =(SetServerSessionMessage)message;
                JMSConnectionConsumer consumer =
                    connection.getConnectionConsumer(
                                    serverMessage.getConsumerConnectionID(),
                                    serverMessage.getConsumerSessionID());

                // The connection consumer is looked up on the connection by the IDs in the request
                // and then indexed here like any other consumer. Setting isServerSession changes
                // how close treats the entries in consumerList.
                int id = addConsumer(consumer);
                serverMessage.setNewConsumerID(id);
                consumer.setSession(this);
                isServerSession = true;
                sendAdminMessageToClient(serverMessage);
                break;
            case 106: // browse queue
                BrowseQueueMessage browseMessage = (BrowseQueueMessage)message;
                Queue browseQueue = browseMessage.getQueue();
                String selector = browseMessage.getSelector();
                try{
                    JMSServer.log(4140,
				    new String[]{String.valueOf(this.sessionID), browseQueue.getQueueName(), selector},
				    2);
                }
                catch(JMSException ex){
                    // If the queue name cannot be read for logging, the browse still goes ahead.
                    JMSServer.log(4141,
                                   new String[]{String.valueOf(this.sessionID)},
                                   ex, 0);
                }
                try {
                    browseMessage.setMessages(
                        JMSServer.browseQueue(browseQueue, selector));
                }
                catch(JMSException ex){
                    // Any browse failure is reported as an invalid selector, and no message list
                    // is set.
                    browseMessage.setInvalidSelector(true);
                }
                sendAdminMessageToClient(browseMessage);
                break;
            case 115: // local transaction commit
                // process transacted messages.
                LocalTransactionCommitMessage localTranComMsg =(LocalTransactionCommitMessage) message;

                ArrayList acknowledgeList = localTranComMsg.getAcknowledgeList();
                Vector producedMessages = localTranComMsg.getProducedMessages();
                JMSServer.log("[JMS] JMSSession LOCAL_TRANSACTION_COMMIT should not be called");

                // Both branches first acknowledge the listed messages. They then either give the
                // produced messages to a dispatcher for the local transaction or, when there are
                // none, reply at once with the acknowledge list, the produced messages and the
                // message IDs cleared from the reply.
                if (JMSClientEntry.isClassicNoFailTransaction) {
                	

	                if(acknowledgeList.size() > 0) {
	                    acknowledge(acknowledgeList);
	                }
    
	                if(producedMessages.size() > 0) {
	                TransactedMessagesDispatcher tDispatcher = new TransactedMessagesDispatcher(producedMessages, getEntry(), localTranComMsg.getObserverID());
	                    JMSServer.doLocalTransaction(producedMessages, tDispatcher);
	                }
	                else {
	                	localTranComMsg.setAcknowledgeList(null);
	                	localTranComMsg.setProducedMessages(null);
                        localTranComMsg.setMessageIDs(null);
		                sendAdminMessageToClient(localTranComMsg);
	                }
                } else {
	                  if(acknowledgeList.size() > 0) {
		                    acknowledge(acknowledgeList);
		                }
	    
		                if(producedMessages.size() > 0) {
                            // This dispatcher is built with an extra null argument; otherwise the
                            // flow matches the branch above.
                            TransactedMessagesDispatcher tDispatcher = new TransactedMessagesDispatcher(producedMessages, getEntry(), localTranComMsg.getObserverID(), null);
                            JMSServer.doLocalTransaction(producedMessages, tDispatcher);
		                }
		                else {
		                	localTranComMsg.setAcknowledgeList(null);
		                	localTranComMsg.setProducedMessages(null);
                            localTranComMsg.setMessageIDs(null);
			                sendAdminMessageToClient(localTranComMsg);
		                }   
                }
                break;
            }
        }
    }


    /**
     * Remove consumer
     *
     * @param consumerID ID of the Consumer to be removed.
     */
    public void removeConsumer(int consumerID){
        // Only the entry at this index is removed; the consumer's close is not called here.
        consumerList.remove(consumerID);
    }

    /**
     * add Consumer to the session.
     * @param consumer consumer information to add.
     * @return consumer ID
     */
    private int addConsumer(JMSConsumer consumer){
        // The index returned by the list becomes the consumer ID, so IDs are numbered within this
        // session and are what sendAdminMessage, acknowledge and recover use to find the consumer.
        int id = consumerList.add(consumer);
        consumer.setConsumerID(id);
        consumer.setSession(this);
        return id;
    }

    /**
     * add ConnectionConsumer to the session.
     * @param consumer connectionConsumer to add
     * @return consumer ID
     */
    private int addConsumer(JMSConnectionConsumer consumer){
        // Same steps for a connection consumer. The set-server-session case calls setSession once
        // more after this returns.
        int id = consumerList.add(consumer);
        consumer.setConsumerID(id);
        consumer.setSession(this);
        return id;
    }

    /**
     * After an optional pause of delayTime milliseconds, each listed message is handed back to the
     * consumer at its consumer ID for redelivery, and entries whose consumer is gone are skipped.
     * With failover enabled, the same entries are encoded and sent to fellow servers as a global
     * recover.
     */
    private void recover(RecoverMessage message)
    throws JMSException {   
        // do delay
        if(message.delayTime > 0) {
            try {
            	Thread.currentThread().sleep(message.delayTime);
            } catch(InterruptedException ie) {
                // Restores the interrupt flag and carries on with the recovery instead of
                // stopping.
                Thread.currentThread().interrupt();
            }
        }        
        
    	ArrayList messageList = message.getRecoverList();

        for(int i=0; i<messageList.size(); i++){
            MessageEntry msg = (MessageEntry)messageList.get(i);
            int consumerID = msg.getConsumerID();
            JMSSessionConnector consumer=(JMSSessionConnector)consumerList.get(consumerID);
            if (consumer != null) consumer.recover(msg.getJMSMessageID());
        }
        
        if( ! JMSServer.getFailOver() ) return;
        ClusterGlobalRecover gRecoverMsg = new ClusterGlobalRecover();
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        gRecoverMsg.howMany =getAckRecoverInfo(messageList, bos);
        gRecoverMsg.ackData = bos.toByteArray();
        JMSServer.sendToFellowServers(gRecoverMsg, true); 
    }


    /**
     * Acknowledges each entry through its consumer. A missing consumer or a failing acknowledge is
     * logged and the loop goes on, so one bad entry does not block the rest.
     */
    private void acknowledge(ArrayList messageList){
        for(int i=0; i<messageList.size(); i++){
            MessageEntry msg = (MessageEntry)messageList.get(i);
            int consumerID = msg.getConsumerID();
            try{
                JMSSessionConnector consumer=(JMSSessionConnector)consumerList.get(consumerID);
                String messageID = msg.getJMSMessageID();

                if(consumer != null) {
                    consumer.acknowledge(messageID);
                    JMSServer.log(4146,
					   new String[]{messageID, String.valueOf(sessionID)},
					   2);
                }
                else
                    JMSServer.log(4147,
					   new String[]{messageID, String.valueOf(consumerID)},
					   2);
            }
            catch(Exception ex){
                JMSServer.log("[JMSSession] Error while acknowledging for consumerID:" + consumerID + ", " + this, ex);
            }
        }
        // Without failover the work ends locally. Otherwise the acknowledgements are encoded and
        // sent to fellow servers.
        if( ! JMSServer.getFailOver() ) return;
        // sending acknowledge message through cluster
        GlobalAcknowledge gAck = new GlobalAcknowledge();
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        gAck.howMany =getAckRecoverInfo(messageList, bos);
        gAck.ackData = bos.toByteArray();
        JMSServer.sendToFellowServers(gAck, true); 
    }

    /**
     * For each entry whose consumer still exists, writes the consumer's info and then the message
     * ID into bos, and returns how many pairs were written. Non-durable topic subscribers are left
     * out. For example, entries for a queue receiver, a non-durable subscriber and a removed
     * consumer give a count of 1.
     */
    private int getAckRecoverInfo(ArrayList messageList, ByteArrayOutputStream bos){
    	    	
        DataIO dio = new DataIO(bos);
        int howMany = 0;
        
        for(int i=0; i<messageList.size(); i++){
            MessageEntry msg = (MessageEntry)messageList.get(i);
            int consumerID = msg.getConsumerID();
            try{
                JMSSessionConnector consumer=(JMSSessionConnector)consumerList.get(consumerID);
                String messageID = msg.getJMSMessageID();
                boolean tpWriteConsumerInfo = false;
                if ( consumer != null  ) {
                    if ( consumer instanceof TopicConsumable ) {
                    	// doesn't consider acknowledge nondurable subscription
                    	 if ( ((TopicConsumable) consumer).isDurableSubscriber() ) {
                    	 	tpWriteConsumerInfo = true;
                    	 } else {
                    	 	JMSServer.log("[JMSSession] do not consider cluster service for NonDurableSubscription in acknowledging");
                    	 }
                    } else {
                         tpWriteConsumerInfo = true;
                    }
                    
                    if ( tpWriteConsumerInfo ) {
                        howMany++;
                        consumer.writeConsumerInfo(dio); 
                        dio.writeString(messageID);
                    }
                }
            }
            catch(Exception ex){
                JMSServer.log("[JMSSession] Error while doing AckRecover byte information for consumerID:" + consumerID + ", " + this, ex);
            }
        }

        // pay attention, cost of flushing
        try{
            // Flushing before the caller calls toByteArray puts any output that DataIO still holds
            // into bos.
            dio.flush();
        } catch(JMSException ex){
            JMSServer.log("[JMSSession] Error while doing AckRecover byte information, can not flush", ex);
        }
        
        return howMany;
    }    

    private void acknowledge(AcknowledgeMessage message) {
        ArrayList acknowledgeList = message.getAcknowledgeList();
                    
        acknowledge(acknowledgeList);
    }

    /**
     * Copies a snapshot of the consumer list into a new ArrayList, so changes to the result do not
     * touch the session.
     */
    public ArrayList getJMSConsumers() {
        Object[] consumers = consumerList.toArray();
        ArrayList result = new ArrayList();
        for (int i=0; i<consumers.length; i++) {
            result.add(consumers[i]);
        }
        return result;
    }
    
    /**
     * 
     * @return true if this session is transacted 
     */
    public final boolean isTransacted() {
    	return isTransacted;
    }
    
    /**
     * Counts the durable topic subscribers among the current consumers and stores the total in the
     * durable subscription statistic. Two durable subscribers, one non-durable subscriber and a
     * queue receiver give 2. registerMBean must have set durableSubscriptionCount first.
     */
    public void refresh() {
        if (consumerList == null) return;
    	
        Object[] consumers = consumerList.toArray();
        
        int _count = 0;
        
        for (int i=0; i<consumers.length; i++) {
            // Empty slots in the snapshot are skipped.
            if (consumers[i] == null) continue;
            if (consumers[i] instanceof JMSTopicSubscriber) {
                JMSTopicSubscriber ts = (JMSTopicSubscriber)consumers[i];
                if (ts.isDurableSubscriber())
                    _count++;
            }
        }

        durableSubscriptionCount.setValue(_count);
    }
    
    public boolean isServerSession() {
        return isServerSession;
    }
}
