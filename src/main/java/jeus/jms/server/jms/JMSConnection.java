/*
 * Server-side state for one client connection. It keeps the connection's sessions and connection
 * consumers in one indexed list and routes each incoming admin message by its session ID. Messages
 * that have no session ID are handled here by switch ID, and each one gets a reply sent through
 * the owning JMSClientEntry. Outbound messages are held in messageStorage while the connection is
 * stopped and are delivered when it starts. Temporary destinations created here are tracked in
 * tempDests and deleted when the connection closes. setEntry must come after setConnectionID,
 * because the MBean name it registers includes the connection ID and is cached on first use.
 */
package jeus.jms.server.jms;

import java.util.ArrayList;
import java.util.Vector;

import javax.jms.JMSException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.JMSConnectionStats;
import javax.naming.NamingException;

import jeus.jms.common.admin.AdminMessage;
import jeus.jms.common.admin.CreateDurableConnectionConsumerMessage;
import jeus.jms.common.admin.CreateQueueConnectionConsumerMessage;
import jeus.jms.common.admin.CreateSessionMessage;
import jeus.jms.common.admin.CreateTemporaryQueueMessage;
import jeus.jms.common.admin.CreateTemporaryTopicMessage;
import jeus.jms.common.admin.CreateTopicConnectionConsumerMessage;
import jeus.jms.common.admin.DeleteTemporaryDestinationMessage;
import jeus.jms.common.admin.SetClientIDMessage;
import jeus.jms.common.admin.SynchronousRequestMessage;
import jeus.jms.common.admin.UnsubscribeMessage;
import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.destination.QueueImpl;
import jeus.jms.common.jms.destination.TemporaryQueueImpl;
import jeus.jms.common.jms.destination.TemporaryTopicImpl;
import jeus.jms.common.jms.destination.TopicImpl;
import jeus.jms.common.message.DelivablePackage;
import jeus.jms.common.util.IndexList;
import jeus.jms.common.util.IndexListWithLock;
import jeus.jms.server.JMSClientEntry;
import jeus.jms.server.JMSServer;
import jeus.jms.server.message.MessageCheck;
import jeus.management.JMXManager;
import jeus.management.JMXManagerException;
import jeus.management.j2ee.jms.JMSClientResource;
import jeus.management.j2ee.jms.JMSConnectionResource;
import jeus.management.j2ee.statistics.CountStatisticImpl;

public class JMSConnection {
    // for client id
    private String clientID;
    
    /**
     * Static, so one lock serves all connections; it guards the shared temporaryDestinationID
     * counter so that generated temporary destination names never repeat across connections.
     */
    private static Object mutex = new Object();
    /**
     * Per-connection lock for tempDests: its lazy creation, lookups in removeTempDest, and
     * deletion during close.
     */
    private Object mutex2 = new Object();
    /**
     * Read and written under this object's monitor; while false, sendMessage buffers into
     * messageStorage instead of delivering.
     */
    private boolean isStarted;
    /**
     * Holds DelivablePackage and SynchronousRequestMessage objects in arrival order until start()
     * flushes them; close(AdminMessage) sets it to null.
     */
    private ArrayList messageStorage = new ArrayList();
    private int connectionID;
    private JMSClientEntry entry;
    /**
     * Holds both JMSSession and JMSConnectionConsumer objects; the index returned by add becomes
     * the object's session ID, which sendAdminMessage uses to route messages.
     */
    private IndexList sessionList = new IndexListWithLock();
    /**
     * Set by close(); once true, both sendMessage methods drop messages without delivering or
     * storing them.
     */
    private boolean isClosed=false;
    /**
     * Incremented only under the static mutex and appended to temporary queue and topic names, so
     * the two kinds share one sequence.
     */
    private static int temporaryDestinationID; 
    /**
     * Stays null until the first temporary destination is created, and is null again after close.
     */
    private Vector tempDests;
    
    /**
     * the mbean for jmsConnection.
     */
    public JMSConnectionResource  jmsConnectionRscMBean;
    
    /**
     * The name of mbean 
     */
    private String mbeanName;

    /**
     * The appropriate property of connection mbean
     */
    private CountStatisticImpl sessionCount;

    public JMSConnection() {
    }
    
    /**
     * Must be set before getMBeanName first runs, since that name embeds the ID and is then
     * cached.
     */
    public void setConnectionID(int connectionID) {
        this.connectionID = connectionID;
    }
    
    public JMSClientEntry getEntry() {
        return entry;
    }

    public int getConnectionID() {
        return connectionID;
    }
    
    public String getClientID() {
    	return clientID;
    }
    
    public void setClientID(String _clientID) {
    	clientID = _clientID;
    }
    
    /**
     * The entry is assigned before registration because getMBeanName builds the name from
     * entry.getMBeanName().
     */
    public void setEntry(JMSClientEntry entry, JMSClientResource clientResourceMbean) {
        this.entry = entry;
		registerMBean(clientResourceMbean);
    }

	/**
	 * A null client resource MBean skips registration entirely, leaving jmsConnectionRscMBean and
	 * sessionCount null so refresh and destroyMBean do nothing.
	 */
	private void registerMBean(JMSClientResource clientResourceMbean) {
			try {
				if(clientResourceMbean == null) {
					return;
				}

				jmsConnectionRscMBean = (JMSConnectionResource) JMSConnectionResource.createMBean(getMBeanName(),
						clientResourceMbean.getObjectName(), this);
			} catch(InstanceAlreadyExistsException iaee) {
			    // Normally this exception must not be thrown. 
				try { 
					// Removes an existing MBean registered under the same name so the retry below
					// can succeed; every failure here is ignored because the retry reports the
					// outcome.
					JMXManager.getMbeanServer().unregisterMBean(new ObjectName(getMBeanName()));
				} catch(InstanceNotFoundException infe2) {
				} catch(MBeanRegistrationException mbre2) {
				} catch(JMXManagerException me2) {
				} catch(MalformedObjectNameException e) {
				} catch(NullPointerException e) {
				}
				try { // Try to create once more.
					jmsConnectionRscMBean = (JMSConnectionResource) JMSConnectionResource.createMBean(getMBeanName(),
							clientResourceMbean.getObjectName(), this);
				} catch(InstanceAlreadyExistsException iaee2) {
					// If the second attempt also clashes, the field keeps its prior value (null
					// for a new connection), and the stats block below is skipped.
					JMSServer.log("[JMSConnection] of connection id " + connectionID + " could not register JMSConnectionResource", iaee);
				}
			}

			try {
			    if(jmsConnectionRscMBean != null){
			        // Kept so that refresh() can push the current sessionList size into the
			        // MBean's session count.
			        this.sessionCount = (CountStatisticImpl) this.jmsConnectionRscMBean.getSessionCount();
			        /**
			         * Register Stats to JMSResourceMBean; it has "add" and remove methods.
			         * This should be synchronized
			         */
			        synchronized(JMSServer.jmsResourceMBeanMutext){
			            // These stats are removed again in destroyMBean under the same JMSServer
			            // mutex.
			            JMSServer.jmsResourceMBean.addJMSConnectionStats((JMSConnectionStats)jmsConnectionRscMBean.getstats());
			        }
			    }
			}catch(Exception e){}
	}

	/**
	 * Builds and caches the entry's MBean name plus "_Con-" plus the connection ID; for example,
	 * entry name "E" with ID 3 gives "E_Con-3". With entry still null this throws
	 * NullPointerException, which is why the log calls elsewhere wrap it and fall back to the
	 * numeric ID.
	 */
	public final String getMBeanName() {
		if(mbeanName == null) {
			return (mbeanName = entry.getMBeanName() + "_Con-" + connectionID);
		} else {
			return mbeanName;
		}
	}
    
    /**
     * Stamps the connection ID and delivers at once if started; otherwise it rechecks isStarted
     * while holding this object and messageStorage. A start() that ran between the two checks has
     * already flushed, so the message is sent directly rather than left in storage after the
     * flush.
     */
    public void sendMessage(DelivablePackage message) {
        message.setConnectionID(connectionID);
        boolean start=false;
        synchronized(this) {
            start = isStarted;
        }
        // After close(), the message is dropped.
        if(!isClosed) {
            if(start) {
                JMSServer.log(new StringBuffer().append("[JMSConnection] the connection of ").append(connectionID).append(" is in start-mode, deliver message").toString());
                try{
                    // Delivery failures are printed and not passed to the caller.
                    entry.sendData(message);
                }catch(Exception ex) {
                    ex.printStackTrace();
                }
            } else {
        // Takes locks in the same order as start() (this, then messageStorage), so the two paths
        // cannot deadlock each other.
        synchronized(this) {
        synchronized(messageStorage) {
                    if(isStarted) {
                        try{
                            entry.sendData(message);
                        }catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                    messageStorage.add(message);
                    }
        }
        }
                // Logged whether the message was stored or delivered by the recheck.
                JMSServer.log(4071, 2);
            }
        }
    }
    
    /**
     * Same start/buffer logic as the DelivablePackage overload, for synchronous requests.
     */
    public void sendMessage(SynchronousRequestMessage message) {
        message.setConnectionID(connectionID);
        boolean start=false;
        synchronized(this) {
            start = isStarted;
        }
        if(!isClosed) {
            if(start) {
            	try{
                    // getMBeanName can throw if entry is unset, so the catch logs with the numeric
                    // connection ID instead.
                    JMSServer.log(new StringBuffer().append("[JMSConnection] the connection of ").append(this.getMBeanName()).append(" is in start-mode, deliver sync message").toString());
            	}
            	catch(Throwable th){
            	    JMSServer.log(new StringBuffer().append("[JMSConnection] the connection of ").append(connectionID).append(" is in start-mode, deliver sync message").toString());
            	}
                try{
                    entry.sendData(message);
                }catch(Exception ex) {
                    ex.printStackTrace();
                }
            } else {
        synchronized(this) {
        synchronized(messageStorage) {
                    if(isStarted) {
                        try{
                            entry.sendData(message);
                        }catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                    messageStorage.add(message);
                    }
        }
        }
                JMSServer.log(4071, 2);
            }
        }
    }
    
    /**
     * Every reply path in this class ends here; send errors are printed and swallowed.
     */
    public void sendAdminMessageToClient(AdminMessage message) {
        message.setConnectionID(connectionID);
        try {
            entry.sendData(message);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * A non-negative session ID means the message belongs to a session or connection consumer in
     * sessionList and is forwarded to it. A negative ID is handled here by switch ID; an unmatched
     * switch ID gets no reply.
     */
    public void sendAdminMessage(AdminMessage message) {
        int sessionID = message.getSessionID();
        if(sessionID >= 0) {
            Object jcc;
            synchronized (sessionList)
            {
                jcc = sessionList.get(sessionID);
            }
            // The slot was already removed, so the reply carries a JMSException instead of being
            // forwarded.
            if(jcc == null) {
                message.setException(new JMSException("The JMSConnection is already removed"));
                sendAdminMessageToClient(message);
            }
            else {
                ((JMSConnectionConnector)jcc).sendAdminMessage(message);
            }
            return;
        }
        // Shared by the durable (100) and non-durable (99) consumer cases below.
        JMSTopicConnectionConsumer subscriber=null;
        switch(message.getSwitchID()) {
            // create session
            case 85:
                JMSServer.log(new StringBuffer().append("[JMSConnection] ").append(connectionID).append(" create session, from ").append(getEntry()==null?" disconnected":getEntry().logTag).toString());
                CreateSessionMessage _cm = (CreateSessionMessage)message;
		        // The list index becomes the session ID returned to the client; id is reused by
		        // the consumer cases.
		        int id = addSession(new JMSSession(_cm.isTransacted));
                _cm.setNewSessionID(id);
                sendAdminMessageToClient(message);
                break;
            // close connection
            case 81:
                JMSServer.log(new StringBuffer().append("[JMSConnection] ").append(connectionID).append(" close connection, from ").append(getEntry()==null?" disconnected":getEntry().logTag).toString());
                // close(AdminMessage) tears everything down before it sends the reply.
                close(message);
                break;
            // start connection
            case 83:
                try{
                JMSServer.log(4075, new String[]{this.getMBeanName()}, 2);
                }catch(Exception e){
                    JMSServer.log(4075,  new String[]{new StringBuffer().append(String.valueOf( this.connectionID)).append(", client id :").append(this.clientID).toString()}, 2);
                }
                // Buffered messages are flushed before the start reply is sent, so the client
                // receives them first.
                start();
                sendAdminMessageToClient(message);
                break;
            // stop connection
            case 84:
                JMSServer.log(4076, new String[]{String.valueOf(connectionID)}, 2);
                // stop() discards buffered messages and always replies, even if the connection was
                // already stopped.
                stop(message);
                break;
            // delete temporary destination
            case 109:
                JMSServer.log(4084, new String[]{String.valueOf(connectionID)}, 2);
                DeleteTemporaryDestinationMessage deleteTempDestMessage = (DeleteTemporaryDestinationMessage)message;
                // Only a destination recorded in this connection's tempDests can be deleted; a
                // match is also removed from that list.
                DestinationImpl dest = removeTempDest(deleteTempDestMessage.getDestination());
                if(dest == null) {
                    deleteTempDestMessage.setException(new JMSException("The destination is not a temporary destination of this connection"));
                    sendAdminMessageToClient(deleteTempDestMessage);
                    break;
                }
                try {
                    JMSServer.log(new StringBuffer().append("[JMS] JMSConnection DELETE_TEMPORARY_DESTINATION ").append(dest.getName()).toString());
                    // A deletion failure is recorded in the reply, but unbinding is still
                    // attempted.
                    JMSServer.deleteTemporaryDestination(dest);
                } catch (JMSException ex) {
                    deleteTempDestMessage.setException(ex);
                    JMSServer.log(4085, ex, 0);
                }
                try {
            	    // Unbind failures are only logged; the reply is sent in either case.
            	    JMSServer.getContext().unbind(dest.getJNDIName());
					JMSServer.log(new StringBuffer().append("[JMSConnection] Destination with the jndi name ").append(dest.getJNDIName()).append(" is unbinded").toString());
                } catch (NamingException ex) {
                    JMSServer.log(4325, new String[]{dest.getJNDIName()}, 2);
				}
                sendAdminMessageToClient(deleteTempDestMessage);
                break;
            // set client id
            case 82:
            {
                SetClientIDMessage clientIDMessage = (SetClientIDMessage)message;
                String new_clientID = clientIDMessage.getClientID();
                JMSServer.log(4072, new String[]{String.valueOf(connectionID), new_clientID}, 2);
                // On success the connection adopts the new ID; on refusal the previous clientID
                // stays, and that old value (possibly null) is what log 4074 prints.
                if(JMSServer.addClientID(new_clientID, true)) {
                    clientID = new_clientID;
                    clientIDMessage.setPermitted(true);
                    JMSServer.log(4073, new String[]{clientID, String.valueOf(connectionID)}, 2);
                } else {
                    clientIDMessage.setPermitted(false);
                    JMSServer.log(4074, new String[]{clientID, String.valueOf(connectionID)}, 1);
                }
                sendAdminMessageToClient(clientIDMessage);
                break;
            }
            // create temporary queue
            case 107:
                JMSServer.log(4082, new String[]{String.valueOf(connectionID)}, 2);
                CreateTemporaryQueueMessage tempQueueMessage = (CreateTemporaryQueueMessage)message;
                TemporaryQueueImpl tempQueue ;
                // For example, entry 2, connection 5, and counter 7 give "Cl2Con5TQueue7"; the
                // JNDI name below prefixes it with "host:port-".
                synchronized(mutex) {
                    tempQueue = new TemporaryQueueImpl(JMSServer.getHostAddress(), JMSServer.getPort(), "Cl" + Integer.toString(entry.getEntryID()) + "Con" + Integer.toString(connectionID) + "TQueue" + Integer.toString(temporaryDestinationID++));
                }
                tempQueue.setJNDIName(tempQueue.getHostAddress() + ":" + String.valueOf(tempQueue.getPort()) + "-" + tempQueue.getQueueName());
                JMSServer.log(new StringBuffer().append("[JMS] JMSConnection creates tempQueue with the jndi name of ").append(tempQueue.getJNDIName()).toString());
                // The queue is registered with the server before binding; a bind failure is only
                // logged, and the queue is still returned to the client.
                JMSServer.addQueue(tempQueue);
                try {
                	JMSServer.getContext().rebind(tempQueue.getJNDIName(), tempQueue);
					JMSServer.log(new StringBuffer().append("Temporary queue is binded with the jndi name ").append(tempQueue.getJNDIName()).toString());
                } catch (NamingException ex) {
                    JMSServer.log(new StringBuffer().append("Temporary queue fails to be binded with the jndi name ").append(tempQueue.getJNDIName()).toString());
				}
                tempQueueMessage.setTemporaryQueue(tempQueue);
                // Lazy creation is checked again under mutex2 so that two concurrent creations
                // cannot each install a new Vector; the add itself relies on Vector's own
                // synchronization.
                if(tempDests == null) {
                    synchronized(mutex2) {
                        if(tempDests == null) {
                            tempDests = new Vector();
                        }
                    }
                }
                tempDests.add(tempQueue);
                sendAdminMessageToClient(tempQueueMessage);
                break;
            // create temporary topic
            case 108:
                JMSServer.log(4083, new String[]{String.valueOf(connectionID)}, 2);
                CreateTemporaryTopicMessage tempTopicMessage = (CreateTemporaryTopicMessage)message;
                TemporaryTopicImpl tempTopic ;
                synchronized(mutex) {
                    // This uses the same counter as temporary queues, so numbers interleave; for
                    // example, TQueue0 followed by TTopic1.
                    tempTopic = new TemporaryTopicImpl(JMSServer.getHostAddress(), JMSServer.getPort(), "Cl" + Integer.toString(entry.getEntryID()) + "Con" + Integer.toString(connectionID) + "TTopic" + Integer.toString(temporaryDestinationID++));
                }
                tempTopic.setJNDIName(tempTopic.getHostAddress() + ":" + String.valueOf(tempTopic.getPort()) + "-" + tempTopic.getTopicName());
                JMSServer.addTopic(tempTopic);
                try {
                    JMSServer.getContext().rebind(tempTopic.getJNDIName(), tempTopic);
                    JMSServer.log(4320,new String[]{tempTopic.getJNDIName()}, 2);
				} catch (NamingException ex) {
					JMSServer.log(4321, new String[]{tempTopic.getJNDIName()}, 2);
                }
                tempTopicMessage.setTemporaryTopic(tempTopic);
                if(tempDests == null) {
                    synchronized(mutex2) {
                        if(tempDests == null) {
                            tempDests = new Vector();
                        }
                    }
                }
                tempDests.add(tempTopic);
                sendAdminMessageToClient(tempTopicMessage);
                break;
            // create queue connection consumer
            case 98:
                JMSServer.log(4079, new String[]{String.valueOf(connectionID)}, 2);
                CreateQueueConnectionConsumerMessage queueMessage = (CreateQueueConnectionConsumerMessage)message;
                QueueImpl queue = queueMessage.getDestination();
                String selector = queueMessage.getSelector();
                JMSQueueConnectionConsumer receiver = null;
                try {
                    // The consumer is placed in sessionList before setManager and persistence; any
                    // JMSException from these steps is returned in the reply instead of an ID.
                    receiver = new JMSQueueConnectionConsumer(queue, selector, queueMessage.getLocalConsumerID(), queueMessage.ClientEntryID);
                    id = addConnectionConsumer(receiver);
                    receiver.setManager();
                    JMSServer.saveReceiverConsumerPersistent(receiver.GConsumerID, receiver.ClientEntryID, receiver.LocalConsumerID, queue.getQueueName());
                    queueMessage.setNewConnectionConsumerID(id);
                } catch (JMSException ex) {
                    queueMessage.setException(ex);
                }
                sendAdminMessageToClient(queueMessage);
                break;
            // create durable connection consumer
            case 100:
                JMSServer.log(4081, new String[]{String.valueOf(connectionID)}, 2);
                CreateDurableConnectionConsumerMessage durableMessage = (CreateDurableConnectionConsumerMessage)message;
                TopicImpl topic = durableMessage.getDestination();
                selector = durableMessage.getSelector();
                String durableName = durableMessage.getDurableName();
                
		        // A blank or whitespace-only selector such as "  " becomes null for both the
		        // consumer and the stored record; the non-durable case below passes its selector
		        // unchanged.
		        if(selector != null && selector.trim().length() == 0) {
		            selector = null;
                }
                try {
                    // A durable consumer is tied to this connection's current clientID and the
                    // durable name, and both are persisted with it.
                    subscriber = new JMSTopicConnectionConsumer(topic, selector, false, connectionID, clientID, durableName, this, durableMessage.getLocalConsumerID(), durableMessage.ClientEntryID);
                    id = addConnectionConsumer(subscriber);
                    subscriber.setManager();
                    
                    MessageCheck msgCheck;
                    msgCheck = new MessageCheck();
                    msgCheck.setMessageSelector(selector);
                    JMSServer.saveDurableConsumerPersistent(subscriber.GConsumerID, subscriber.ClientEntryID, subscriber.LocalConsumerID, topic.getTopicName(), getClientID(), durableName, selector);

                    durableMessage.setNewConnectionConsumerID(id);
                } catch (JMSException ex) {
                    durableMessage.setException(ex);
                }
                sendAdminMessageToClient(durableMessage);
                break;
            // create topic connection consumer
            case 99:
                JMSServer.log(4080, new String[]{String.valueOf(connectionID)}, 2);
                CreateTopicConnectionConsumerMessage nonDurableMessage = (CreateTopicConnectionConsumerMessage)message;
                topic = nonDurableMessage.getDestination();
                selector = nonDurableMessage.getSelector();
                
                try {
                    // Non-durable, so no client ID or subscription name is passed or persisted.
                    subscriber = new JMSTopicConnectionConsumer(topic, selector, false, connectionID, nonDurableMessage.getLocalConsumerID(), nonDurableMessage.ClientEntryID);
                    id = addConnectionConsumer(subscriber);
                    subscriber.setManager();
                    
                    MessageCheck msgCheck;
                    msgCheck = new MessageCheck();
                    msgCheck.setMessageSelector(selector);
                    JMSServer.saveNonDurableConsumerPersistent(subscriber.GConsumerID, subscriber.ClientEntryID, subscriber.LocalConsumerID, topic.getTopicName());
                    
                    nonDurableMessage.setNewConnectionConsumerID(id);
                } catch (JMSException ex) {
                    nonDurableMessage.setException(ex);
                }
                sendAdminMessageToClient(nonDurableMessage);
                break;
            // unsubscribe
            case 110:
                UnsubscribeMessage unsubscribeMessage = (UnsubscribeMessage)message;
                String name = unsubscribeMessage.getName();
                JMSServer.log(4086, new String[]{String.valueOf(connectionID), name}, 2);
                try {
                    // The subscription is looked up by this connection's clientID plus the name;
                    // the finally block sends a reply even if unsubscribe throws an unchecked
                    // exception.
                    JMSServer.unsubscribe(clientID, name);
                } catch (JMSException ex) {
                    unsubscribeMessage.setException(ex);
                } finally {
                    sendAdminMessageToClient(unsubscribeMessage);
                }
                break;
        }
    }
    

    /**
     * Frees the index; later messages for that ID get the "already removed" reply.
     */
    public void removeSession(int index) {
        sessionList.remove(index);
    }
    
    /**
     * The ID is the slot index from sessionList; the session also gets a back-reference so it can
     * reach this connection.
     */
    public int addSession(JMSSession session) {
        int id = sessionList.add(session);
        session.setSessionID(id);
        session.setConnection(this);
        return id;
    }

    /**
     * A consumer that already has a session ID returns that ID without being added again, so
     * repeated calls do not occupy a second slot.
     */
    public int addConnectionConsumer(JMSConnectionConsumer consumer) {
        if(consumer.isSetSessionID()) {
            return consumer.getSessionID();
        }
        int id = sessionList.add(consumer);
        consumer.setSessionID(id);
        consumer.setConnection(this);
        return id;
    }

    /**
     * IDs for this connection are resolved locally; a slot holding a JMSSession would fail the
     * cast. Other connection IDs are delegated to the client entry.
     */
    public JMSConnectionConsumer getConnectionConsumer(int connectionID, int sessionID) {
        if(connectionID == this.connectionID) {
            return (JMSConnectionConsumer)sessionList.get(sessionID);
        }
        return entry.getConnectionConsumer(connectionID, sessionID);
    }

    /**
     * Does nothing if already started. Otherwise stored messages are sent in arrival order and
     * then cleared; a failed send is printed and the loop continues with the next message.
     */
    private synchronized void start() {
        if(!isStarted) {
            isStarted = true;
            try {
        // If close(AdminMessage) already set messageStorage to null, synchronizing on it throws
        // NullPointerException, which the outer catch prints.
        synchronized(messageStorage) {
                for(int i=0; i < messageStorage.size(); i++) {
                        JMSServer.log(4070, 2);
			        JMSServer.log(new StringBuffer().append("[JMSConnection] the connection of ").append(connectionID).append(" starts now, so deliver stored message").toString());
                        try {
                            entry.sendData(messageStorage.get(i));
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
            }
                messageStorage.clear();
        }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Messages buffered while stopped are discarded here rather than kept for the next start.
     */
    private synchronized void stop(AdminMessage message) {
        if(isStarted) {
            messageStorage.clear();
            isStarted = false;
        }
        sendAdminMessageToClient(message);
    }

    /**
     * Storage is set to null only after close() finishes, and the reply still goes through entry
     * after the connection is removed from it.
     */
    public void close(AdminMessage message) {
        close();
        synchronized(this) {
            messageStorage = null;
        }
        sendAdminMessageToClient(message);
    }
    
    /**
     * Iterates a snapshot array, so changes to sessionList made by closing connectors do not
     * affect the loop.
     */
    public void close() {
        Object[] sessions = sessionList.toArray();
        for(int i=0; i < sessions.length; i++) {
            ((JMSConnectionConnector)sessions[i]).close();
        }
        // Set after the sessions close; from here on, sendMessage ignores new messages.
        isClosed = true;
        entry.removeConnection(connectionID);
        if(clientID != null) {
            // Passes the client ID to JMSServer.inactiveClientID.
            JMSServer.inactiveClientID(clientID);
        }
        // Holds the same lock used by removeTempDest and by the lazy creation of tempDests.
        synchronized(mutex2) {
            deleteTempDest();
        }
        destroyMBean();
        try{
            // mbeanName is normally cached by now; if building it throws, the fallback logs the
            // numeric ID and client ID.
            JMSServer.log(new StringBuffer().append("The connection of ").append(this.getMBeanName()).append(" is closed").toString(), 2);
        }catch(Exception e){
            JMSServer.log(new StringBuffer().append("The connection with id ").append(this.connectionID).append(" client id ").append(this.clientID).append(" is closed").toString(), 2);
        }
    }
    
    /**
     * Clearing the field makes a second call do nothing; the stats are removed under the same
     * mutex used when they were added.
     */
    private void destroyMBean() {
        if(jmsConnectionRscMBean != null) {
            jmsConnectionRscMBean.destroyMBean();
            
            /*
             * Remove Stats from JMSResourceMBean; it has "add" and remove methods.
             */
            if(JMSServer.jmsResourceMBean != null){
                synchronized(JMSServer.jmsResourceMBeanMutext){
                   JMSServer.jmsResourceMBean.removeJMSConnectionStats((JMSConnectionStats)jmsConnectionRscMBean.getstats());
                }
            }            
            jmsConnectionRscMBean = null;
        }
    }
  
    /**
     * A match is either an equal object or the same name, so a client-side copy named
     * "Cl2Con5TQueue7" finds the stored instance. The stored instance, not the argument, is
     * returned.
     */
    private DestinationImpl removeTempDest(DestinationImpl dest) {
        if(dest == null) {
            return null;
        }
        synchronized(mutex2) {
            if(tempDests == null) {
                return null;
            }
            for(int i=0; i < tempDests.size(); i++) {
                DestinationImpl owned = (DestinationImpl)tempDests.get(i);
                if(owned.equals(dest) || (owned.getName() != null && owned.getName().equals(dest.getName()))) {
                    tempDests.remove(i);
                    return owned;
                }
            }
        }
        return null;
    }

    /**
     * Callers hold mutex2. A failed deletion is logged and the loop moves to the next destination;
     * unbind failures are logged separately.
     */
    private void deleteTempDest() {
        if(tempDests != null) {
            for(int i=0; i < tempDests.size(); i++) {
                try {
                    DestinationImpl dest = (DestinationImpl)tempDests.get(i);
                    JMSServer.log(4088, new String[]{dest.getName()}, 2);
                    JMSServer.deleteTemporaryDestination((DestinationImpl)tempDests.get(i));
                    try { 
                        JMSServer.getContext().unbind(dest.getJNDIName());
                        JMSServer.log(new StringBuffer().append("[JMSConnection] Destination with the jndi name ").append(dest.getJNDIName()).append(" is unbinded").toString());
                    } catch (NamingException ex) {
                        JMSServer.log(4325, new String[]{dest.getJNDIName()},  2);
                    }
                } catch (JMSException ex) {
                    JMSServer.log(4085, ex, 0);
                }
            }
            tempDests.removeAllElements();
            tempDests = null;
        }
    }
    
    /**
     * Only JMSSession entries contribute consumers; connection consumers in the same list are
     * skipped.
     */
    public ArrayList getJMSConsumers() {
        ArrayList result = new ArrayList();
        Object[] connections = sessionList.toArray();
        for(int i=0; i < connections.length; i++) {
            if(connections[i] instanceof JMSSession) {
                result.addAll(((JMSSession)connections[i]).getJMSConsumers());
            }
        }
        return result;
    }
    
    /**
     * True as soon as any session is transacted; an empty list gives false.
     */
    public final boolean isTransacted(){
        Object[] connections = sessionList.toArray();
        for(int i=0; i < connections.length; i++) {
            if(connections[i] instanceof JMSSession && ((JMSSession)connections[i]).isTransacted()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The count covers every sessionList entry, connection consumers included; it is skipped when
     * no MBean was registered.
     */
    public void refresh() {
        if(sessionCount != null) {
            sessionCount.setValue(sessionList.size());
        }
    }
}
