/*
 * Routes server-side JMS work to the DestinationManager that owns each destination, using a map
 * keyed by destination objects. Incoming messages get a server message ID, an optional default
 * expiration and a read-only flag before going to the matching queue or topic manager; consumers,
 * browsers and acknowledgements are found through the same map. A second list holds the
 * DurableSubscriptionManagers created here, so durable subscriptions can be found by client ID and
 * name without their topic manager; each access to that list synchronizes on it. Snapshot methods
 * copy queue messages and topic data into ServerMetaData2/3 and rebuild state from them, and
 * cluster requests carrying packed acknowledge, recover or redeliver records are decoded and
 * applied per destination type.
 */
package jeus.jms.server.dispatcher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.jms.Queue;

import jeus.jms.common.admin.ClusterGlobalRecover;
import jeus.jms.common.admin.ClusterRedeliverSet;
import jeus.jms.common.admin.GlobalAcknowledge;
import jeus.jms.common.admin.ServerMetaData2;
import jeus.jms.common.admin.ServerMetaData3;
import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.destination.QueueImpl;
import jeus.jms.common.jms.destination.TopicImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.message.DataIO;
import jeus.jms.common.util.CollectionsWithLock;
import jeus.jms.common.util.EnumerationSet;
import jeus.jms.common.util.ThreadPool;
import jeus.jms.server.JMSClientEntry;
import jeus.jms.server.JMSServer;
import jeus.jms.server.jms.JMSConnection;
import jeus.jms.server.jms.JMSConnectionConsumer;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.manager.DurableSubscriptionManager;
import jeus.jms.server.manager.ManagerConnector;
import jeus.jms.server.manager.NonDurableSubscriptionManager;
import jeus.jms.server.manager.QueueManager;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.manager.TopicManager;
import jeus.jms.server.message.MessageCheck;
import jeus.jms.server.persistent.DurableConsmerInfo;
import jeus.jms.server.persistent.PersistentUtil;
import jeus.jms.server.transaction.txContext;
import jeus.util.ErrorMsgManager;

/**
 *  Class to dispatch the messages to the correct manager
 */
public class MessageDispatcher {
    /**
     * Destination-to-manager map. Keys are the objects returned by each manager's getDestination,
     * so a lookup with a client-supplied Destination finds a manager only when that object is
     * equal to the stored key under equals and hashCode.
     */
    private Map managerMap;
    /**
     * Holds the DurableSubscriptionManagers created through this dispatcher and not yet removed,
     * in creation order; every read or change below synchronizes on this list.
     */
    private ArrayList durableSubscriptionList = new ArrayList();
    /**
     * When true, attaching to a durable subscription with a different selector removes and
     * recreates it; when false the existing subscription is kept and its selector is overwritten
     * with the requested one.
     */
    public static boolean DurableRestartOnSelectorChange = true;
    /**
     * Default time-to-live in milliseconds for messages arriving with no expiration; -1, the
     * default of jeus.jms.message.expiration, turns it off.
     */
    public static long default_message_expiration;

    static {
        // Both settings are read once when the class loads, through ThreadPool's parameter
        // helpers, with the second argument as the fallback value.
        default_message_expiration = ThreadPool.getLongParamValue(
                "jeus.jms.message.expiration", -1L);
        DurableRestartOnSelectorChange = ThreadPool.getBooleanParamValue(
                "jeus.jms.server.durable.restartOnSelectorChange", true);
    }

    public MessageDispatcher() {
        // The HashMap is wrapped through CollectionsWithLock.lockedMap before any manager is
        // added.
        managerMap = CollectionsWithLock.lockedMap(new HashMap());
    }

    /**
     *  make ServerMetaData2 to record the TP queue messages to be saved
     */
    public void setToMetaData2(ServerMetaData2 svrMeta2) {
        // Only QueueManagers are collected first so both arrays can be sized exactly; with three
        // queues and two topics registered, both arrays get length 3.
        ArrayList tpQueueManager = new ArrayList();
        Iterator iter = managerMap.values().iterator();
        while (iter.hasNext()) {
            DestinationManager manager = (DestinationManager) iter.next();
            if (manager instanceof QueueManager)
                tpQueueManager.add(manager);
        }
        int totalQueue = tpQueueManager.size();
        // queueName and messages are parallel arrays: index i in both describes the same queue,
        // which setFromMetaData2 relies on when matching names.
        svrMeta2.queueName = new String[totalQueue];
        svrMeta2.messages = new Vector[totalQueue];
        
        for (int i = 0; i < totalQueue; i++) {
            QueueManager qMgr = (QueueManager) tpQueueManager.get(i);
            svrMeta2.queueName[i] = qMgr.getDestination().getName();
            try {
                // browse(null) passes no selector. If browsing fails, the slot gets an empty
                // Vector so the arrays stay aligned and no entry is left null.
                svrMeta2.messages[i] = qMgr.browse(null);
            } catch (JMSException ex) {
                svrMeta2.messages[i] = new Vector(0);
            }
        }
    }

    /**
     *  recover queue messages
     */
    public void setFromMetaData2(ServerMetaData2 svrMeta2) {
        ArrayList tpQueueManager = new ArrayList();
        Iterator iter = managerMap.values().iterator();
        while (iter.hasNext()) {
            DestinationManager manager = (DestinationManager) iter.next();
            // Each registered queue is compared against every saved name, ignoring case; a saved
            // queue with no registered manager is skipped, and a manager matching several saved
            // names is given each of them in array order.
            if (manager instanceof QueueManager) {
                QueueManager qMgr = (QueueManager) manager;
            
                // Relies on queueName and messages having the same length, as setToMetaData2
                // produces them.
                for (int i = 0; i < svrMeta2.queueName.length; i++) {
                    if (svrMeta2.queueName[i].equalsIgnoreCase(qMgr.getDestination().getName()))
                        qMgr.setFromMetaData2(svrMeta2.messages[i]);
                }
            }
        }
    }

    /**
     *  recover topic delivery data and durable subscriptions from ServerMetaData3
     */
    public void setFromMetaData3(ServerMetaData3 svrMeta3) {
        ArrayList tpTopicManager = new ArrayList();
        Iterator iter = managerMap.values().iterator();
        while (iter.hasNext()) {
            DestinationManager manager = (DestinationManager) iter.next();
            if (manager instanceof TopicManager) {
                TopicManager tMgr = (TopicManager) manager;
                
                // Both snapshot maps are keyed by the exact topic name; a topic absent from the
                // snapshot gets null for its delivery list and its consumer IDs, and those nulls
                // are passed to TopicManager.setFromMetaData3 unchanged.
                String topicName = tMgr.getDestination().getName();
                // The casts assume delivery entries are stored as ArrayLists and non-durable
                // consumer IDs as long arrays.
                ArrayList messageDeliveryList = (ArrayList) svrMeta3.topicNameToDelivery.get(topicName);
                long nondurableGConsumerIDs[] = (long[]) svrMeta3.nondurTopicnameToList.get(topicName);
                tMgr.setFromMetaData3(messageDeliveryList, nondurableGConsumerIDs);
            }
        }

        // After the topic data, each saved durable subscription is recreated through JMSServer
        // with a null selector, its saved global consumer ID and false as the last argument. An
        // invalid destination or selector only prints a stack trace and the loop moves on to the
        // next entry.
        ArrayList durableList = svrMeta3.durableList;
        int durableLength = durableList.size();
        for (int i = 0; i < durableLength; i++) {
            DurableConsmerInfo durableInfo = (DurableConsmerInfo)durableList.get(i);
            try {
                JMSServer.createDurableSubscription(durableInfo.DestName, 
                                                    durableInfo.ClientID, 
                                                    durableInfo.DurableName, null, 
                                                    durableInfo.GConsumerID, false);
            } catch (InvalidDestinationException ex) {
                ex.printStackTrace();
            } catch (InvalidSelectorException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     *  record the topic data of every TopicManager into ServerMetaData3
     */
    public void setToMetaData3(ServerMetaData3 svrMeta3) {
        // Each TopicManager writes its own data into the shared ServerMetaData3 in map iteration
        // order; queue managers are left out.
        ArrayList tpTopicManager = new ArrayList();
        Iterator iter = managerMap.values().iterator();
        while (iter.hasNext()) {
            DestinationManager manager = (DestinationManager) iter.next();
            if (manager instanceof TopicManager)
                tpTopicManager.add(manager);
        }
        int totalTopic = tpTopicManager.size();
        
        for (int i = 0; i < totalTopic; i++) {
            TopicManager tMgr = (TopicManager) tpTopicManager.get(i);
            tMgr.setToMetaData3(svrMeta3);
        }
    }

    /**
     * Registers a manager under its destination and registers its MBean. If a manager was already
     * mapped to an equal destination it is replaced, and the old one's MBean is unregistered first
     * with any failure ignored, so only the new manager's MBean is registered afterwards.
     */
    public void addManager(DestinationManager manager) {
        DestinationManager _prevMgr = (DestinationManager) managerMap.put(manager.getDestination(), manager);
        if (_prevMgr != null) {
            try {
                _prevMgr.unregisterMBean();
            } catch (Exception e) {
            }
        }

        manager.registerMBean();
    }

    /**
     *  remove the manager of the named destination and drop its persistent tables
     */
    public void removeManager(String destinationName, Connection conn) {
        // The destination is found by exact, case-sensitive name rather than by key, so callers
        // need only the name; the first key whose name matches is used.
        Object keyToRemove = null;
        Iterator iter = managerMap.keySet().iterator();
        while (iter.hasNext()) {
            DestinationImpl item = (DestinationImpl) iter.next();
            if (item.getName().equals(destinationName)) {
                keyToRemove = item;
                break;
            }
        }
        // An unknown name is logged and nothing else happens: no manager is closed and no table is
        // dropped.
        if (keyToRemove == null) {
            JMSServer.log("[JMS] MessageDispatcher.removeManager no destination for " + destinationName);
            return;
        }
        DestinationManager manager = (DestinationManager) managerMap.get(keyToRemove);
        // The map entry goes first, so lookups no longer find this manager while it closes.
        managerMap.remove(keyToRemove);
        try {
            // A close failure is logged and does not stop the MBean unregistration or the table
            // drops that follow.
            manager.close();
        } catch (JMSException ex) {
            ex.printStackTrace();
            JMSServer.log("[JMS] MessageDispatcher.removeManager error while doing manager close() for " + destinationName);
        }
        
        try {
            manager.unregisterMBean();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // A null connection means in-memory removal only; the persistent tables are kept.
        if (conn == null)
            return;
        String[] tableNames;
        
        // Topics own two tables, messages and deliveries, and queues one. Names are resolved from
        // the upper-cased destination name, so a destination called orders is looked up as ORDERS.
        // A failed lookup is only logged and leaves that array slot null.
        if (manager instanceof TopicManager) {
            tableNames = new String[2];
            try {
                tableNames[0] = PersistentUtil.getMessageTableName(conn, destinationName.toUpperCase());
            } catch (Exception ex) {
                JMSServer.log("[JMS] PersistentMessageTable. cannot get message table name", ex);
            }
            try {
                tableNames[1] = PersistentUtil.getDeliverTableName(conn, destinationName.toUpperCase());
            } catch (Exception ex) {
                JMSServer.log("[JMS] PersistentMessageTable. cannot get deliver table name", ex);
            }
        } else {
            tableNames = new String[1];
            try {
                tableNames[0] = PersistentUtil.getMessageTableName(conn, destinationName.toUpperCase());
            } catch (Exception ex) {
                JMSServer.log("[JMS] PersistentMessageTable. cannot get message table name", ex);
            }
        }
        // Drops the resolved tables through the caller's connection.
        PersistentUtil.dropTable_notClose(tableNames, conn);
        manager.unregisterMBean();
    }

    /**
     *   Restore the messages of every manager.
     */
    public void restoreDeliverList() {
        // Asks each registered manager, queue or topic alike, to restore its messages, in the
        // map's iteration order.
        Iterator iter = managerMap.values().iterator();
        while (iter.hasNext()) {
            DestinationManager item = (DestinationManager) iter.next();
            item.restoreMessages();
        }
    }

    /**
     *  The TopicManager has this function.
     *  Replaces the given consumer IDs in every TopicManager.
     */
    public void replaceGConsumerIDsTables(ArrayList oldGConsumerIDsArray, ArrayList newGConsumerIDsArray) {
        // Only TopicManagers receive the old and new ID lists, and each receives the same two
        // lists unchanged.
        Iterator iter = managerMap.values().iterator();
        while (iter.hasNext()) {
            DestinationManager item = (DestinationManager) iter.next();
            if (item instanceof TopicManager)
                ((TopicManager) item).replaceGConsumerIDsTables(oldGConsumerIDsArray, newGConsumerIDsArray);
        }
    }

    /**
     *   Dispatch to the destination's manager
     */
    public void acknowledge(String messageID, long GConsumerID, Destination dest) {
        // The destination must be registered: for an unknown one, get returns null and the call
        // fails with a NullPointerException.
        DestinationManager manager = (DestinationManager) managerMap.get(dest);
        manager.acknowledge2(messageID, GConsumerID);
    }

    /**
     *   Dispatch to the destination's manager
     */
    public void acknowledge(String messageID, long GConsumerID, Destination dest, txContext _txCxt) {
        // Same routing as the non-transactional form, with the transaction context passed on to
        // acknowledge2.
        DestinationManager manager = (DestinationManager) managerMap.get(dest);
        manager.acknowledge2(messageID, GConsumerID, _txCxt);
    }

    /**
     *   Set messageId, dispatch to that messages destination manager's sendMessage() method
     */
    public void sendMessage(MessageImpl message, boolean isBroadCasting) {
        // The default TTL is applied only when one is configured and the message has no expiration
        // (0). Example: a default of 60000 at clock 1,000,000 gives 1,060,000 minus
        // MessageCheck.GMTCompensated. Any failure here is logged and the send still goes ahead.
        try {
            if (default_message_expiration!=-1 && message.getJMSExpiration()==0) {
                message.setJMSExpiration(default_message_expiration + System.currentTimeMillis() - MessageCheck.GMTCompensated);
            }
        } catch (Throwable t) {
            JMSServer.log("[MessageDispatcher] Unknown exception while setting expiration for " + message, t);
        }
        try {
            // When isBroadCasting is true the message always gets a fresh ID, and if its
            // destination is a Queue it is also passed to JMSServer.sendToFellowServers before
            // local delivery; topic messages are not forwarded here.
            if (isBroadCasting == true) {
                String messageID = JMSServer.getNextMessageID();
                message.setJMSMessageID(messageID);
                // In both branches the message is made read-only after its ID is set.
                message.setReadOnlyProperty();
                Destination _dest = message.getJMSDestination();
                if (_dest != null && _dest instanceof Queue)
                    JMSServer.sendToFellowServers(message, true);
            } else {
                // For a non-broadcast send the existing ID is kept while JMSClientEntry.multiCast
                // is true; otherwise a new one replaces it.
                if (JMSClientEntry.multiCast == false)
                    message.setJMSMessageID(JMSServer.getNextMessageID());
                message.setReadOnlyProperty();
            }
            
            // Expired messages are dropped without notice. The manager is found from the message's
            // own destination, which must be a registered DestinationImpl for the log line and the
            // send to work.
            if (MessageCheck.isNotExpiredMessage(message)) {
                DestinationManager manager = (DestinationManager) (managerMap.get(message.getJMSDestination()));
                JMSServer.log("[MessageDispatcher] sendMessage " + ((DestinationImpl) message.getJMSDestination()).getName() + ", " + message + ", message.getJMSDestination():" + message.getJMSDestination());
                manager.sendMessage(message);
            }
        } catch (JMSException ex) {
            // A JMSException during ID assignment or delivery is printed and swallowed, so callers
            // get no sign that the send failed.
            ex.printStackTrace();
        }
    }

    /**
     *  real work to send the data to the destination
     */
    public void sendMessage(MessageImpl message) {
        // The single-argument form treats the send as broadcasting, so queue messages are also
        // forwarded to the other servers.
        sendMessage(message, true);
    }

    /**
     *  real work to send the data to the destination
     */
    public void sendMessage(MessageImpl message, txContext _txCxt) {
        // Unlike the non-transactional path, no default expiration is applied and nothing is
        // forwarded to other servers; the message always gets a new ID and reaches the manager
        // together with its transaction context.
        try {
            String messageID = JMSServer.getNextMessageID();
            message.setJMSMessageID(messageID);
            message.setReadOnlyProperty();
            
            if (MessageCheck.isNotExpiredMessage(message)) {
                DestinationManager manager = (DestinationManager) (managerMap.get(message.getJMSDestination()));
                manager.sendMessage(message, _txCxt);
            }
        } catch (JMSException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Linear scan of the registered destinations comparing exact, case-sensitive names; returns
     * null when none matches. destName must not be null.
     */
    public DestinationImpl getDestination(String destName) {
        Set keySet = managerMap.keySet();
        Iterator iter = keySet.iterator();
        
        while (iter.hasNext()) {
            DestinationImpl dest = (DestinationImpl) iter.next();
            if (destName.equals(dest.getName())) {
                return dest;
            }
        }

        return null;
    }

    /**
     * Exposes the registered destination keys through EnumerationSet.
     */
    public Enumeration getDestinations() {
        Set keySet = managerMap.keySet();
        return new EnumerationSet(keySet);
    }

    /**
     *   browse the messages in the queue
     */
    public Vector browseQueue(Queue queue, String selector) throws JMSException {
        // Returns null, not an empty Vector, when the queue has no manager, so callers must check;
        // a JMSException from browse is rethrown unchanged.
        try {
            QueueManager manager = (QueueManager) (managerMap.get(queue));
            if (manager == null) {
                JMSServer.log("[MessageDispatcher] The requested destination for browsing dose not exist any longer: Queue:" + queue);
                return null;
            }
            return manager.browse(selector);
        } catch (JMSException ex) {
            throw ex;
        }
    }

    /**
     *  Add Consumer to the loaded queue
     */
    public QueueManager addJMSConsumer(ManagerConnector consumer, QueueImpl queue) throws JMSException {
        try {
            // Unlike browseQueue, a missing queue is an error: it is logged and thrown as a
            // JMSException. On success the QueueManager that took the consumer is returned.
            QueueManager manager = (QueueManager) (managerMap.get(queue));
            if (manager == null) {
                JMSServer.log("[MessageDispatcher] The requested destination for adding consumer dose not exist any longer: Queue:" + queue);
                throw new JMSException("[MessageDispatcher] The requested destination for adding consumer dose not exist any longer: Queue:" + queue);
            }
            
            manager.addJMSConsumer(consumer);
            return manager;
        } catch (JMSException ex) {
            throw ex;
        }
    }

    /**
     *  Add Subscriber to the non durable topic
     */
    public SubscriptionManager addJMSConsumer(ManagerConnector consumer, TopicImpl topic) throws JMSException {
        // The consumer is added to the subscription manager the topic manager returns, and that
        // subscription manager is returned. JMSExceptions are logged and rethrown; any other
        // exception is logged under code 4068 and replaced by a new JMSException naming the topic.
        try {
            TopicManager manager = (TopicManager) (managerMap.get(topic));
            if (manager == null) {
                JMSServer.log("[MessageDispatcher] The requested destination for adding consumer dose not exist any longer: topic:" + topic);
                throw new JMSException("[MessageDispatcher] The requested destination for adding consumer dose not exist any longer: topic:" + topic);
            }

            NonDurableSubscriptionManager subManager = manager.getNonDurableSubscriptionManager();
            subManager.addJMSConsumer(consumer);
            return subManager;
        } catch (JMSException jmsex) {
            JMSServer.log(jmsex);
            throw jmsex;
        } catch (Exception ex) {
            JMSServer.log(4068, ex, 0);
            throw new JMSException("Unknown exception while adding subscriber for topic:" + topic);
        }
    }

    /**
     *  Add Subscriber to the durable topic
     */
    public SubscriptionManager addJMSConsumer(ManagerConnector consumer, 
                    TopicImpl topic, 
                    String clientID, 
                    String durableName, 
                    String selector) 
        throws InvalidSelectorException, 
               JMSException {
        DurableSubscriptionManager subManager = null;
        JMSServer.log("[JMS] MessageDispatcher addJMSConsumer, try to retrieve submanager for clientID:" + 
                      clientID + ", durableName:" + durableName + ", topic:" + topic);
        // A missing topic is thrown as a JMSException before any subscription is looked up.
        TopicManager manager = (TopicManager) managerMap.get(topic);
        if (manager == null) {
            JMSServer.log("[MessageDispatcher] The requested destination for adding consumer dose not exist any longer: topic:" + topic);
            throw new JMSException("[MessageDispatcher] The requested destination for adding consumer dose not exist any longer: topic:" + topic);
        }
        
        // Four outcomes, in order: no subscription under this client ID and name creates one; one
        // on a different topic name, or with a different selector while
        // DurableRestartOnSelectorChange is set, is removed and recreated; an active one rejects a
        // second consumer with message 4064; otherwise the inactive one is reused. Example: stored
        // selector "a=1", requested null, flag on, so it is recreated; with the flag off it is
        // reused and its selector set to null below.
        if ((subManager = manager.getDurableSubscriptionManager(clientID, durableName)) == null) {
            JMSServer.log(4062, new String[] {clientID, durableName, selector}, 2);            
            subManager = createDurableSubscription(manager, clientID, durableName, selector); 
        } else if (!subManager.getDestination().getName().equals(topic.getTopicName()) 
                   || (DurableRestartOnSelectorChange && selector == null && subManager.getSelector() != null) 
                   || (DurableRestartOnSelectorChange && selector != null && !selector.equals(subManager.getSelector()))) {
            JMSServer.log(4063, new String[] { clientID, durableName, selector }, 2);            
            manager.removeDurableSubscription(subManager);
            // The shared list is updated under its own lock after the topic manager drops the
            // subscription, so name lookups and unsubscribe stop finding the removed one.
            synchronized (durableSubscriptionList) {
                durableSubscriptionList.remove(subManager);
            }
            subManager = createDurableSubscription(manager, clientID, durableName, selector);
        } else if (subManager.isActive()) {
            throw new JMSException(ErrorMsgManager.getLocalizedString(4064));
        } else {            
            JMSServer.log(4065, new String[] { clientID, durableName, selector }, 2);
        }
        
        // With restarts on selector change turned off, each attach overwrites the selector of the
        // kept or new subscription with the requested one, null included.
        if (!DurableRestartOnSelectorChange) {
            subManager.setSelector(selector);
        }
        subManager.addJMSConsumer(consumer);        
        return subManager;
    }

    /**
     * Same four-way decision as the ManagerConnector form, for a connection consumer. A missing
     * topic is logged and returns null instead of throwing, and only when a new subscription is
     * created is the consumer also registered on the JMSConnection; recreated or reused
     * subscriptions skip that step.
     */
    public SubscriptionManager addJMSConsumer(JMSConnectionConsumer consumer, 
                    TopicImpl topic, 
                    String clientID, 
                    String durableName, 
                    String selector, 
                    JMSConnection con) 
        throws InvalidSelectorException, 
               JMSException {
        DurableSubscriptionManager subManager = null;
        TopicManager manager = (TopicManager) (managerMap.get(topic));
        if (manager == null) {
            JMSServer.log("[MessageDispatcher] The requested destination for adding connection consumer dose not exist any longer: topic:" + topic);
            return null;
        }
        
        if ((subManager = manager.getDurableSubscriptionManager(clientID, durableName)) == null) {
            JMSServer.log(4062, new String[] {clientID, durableName, selector}, 2);            
            subManager = createDurableSubscription(manager, clientID, durableName, selector);
            con.addConnectionConsumer(consumer);
        } else if (!subManager.getDestination().getName().equals(topic.getTopicName()) || 
                   (DurableRestartOnSelectorChange && selector == null && 
                    subManager.getSelector() != null) 
                   || (DurableRestartOnSelectorChange && selector != null && 
                                                         !selector.equals(subManager.getSelector()))) {
            JMSServer.log(4063, new String[] {clientID, durableName, selector}, 2);
            
            manager.removeDurableSubscription(subManager);
            synchronized (durableSubscriptionList) {
                durableSubscriptionList.remove(subManager);
            }
            subManager = createDurableSubscription(manager, clientID, durableName, selector);            
        } else if (subManager.isActive()) {
            throw new JMSException(ErrorMsgManager.getLocalizedString(4064));
        } else 
            JMSServer.log(4065, new String[] {clientID, durableName, selector}, 2);
        if (!DurableRestartOnSelectorChange) {            
            subManager.setSelector(selector);
        }        
        subManager.addJMSConsumer(consumer);        
        return subManager;
    }

    /**
     *  create Durable subscription with the given GConsumerID
     */
    public DurableSubscriptionManager createDurableSubscription(TopicImpl topic, 
                    String clientID, 
                    String durableName, 
                    String selector, 
                    long GConsumerID) 
        throws InvalidSelectorException {
        // Broadcasting defaults to true.
        return createDurableSubscription(topic, clientID, durableName, selector, GConsumerID, true);
    }

    /**
     *  create Durable subscription with the given GConsumerID
     */
    public DurableSubscriptionManager createDurableSubscription(TopicImpl topic, 
                    String clientID, 
                    String durableName, 
                    String selector, 
                    long GConsumerID, 
                    boolean isBroadCasting) 
        throws InvalidSelectorException {
        // Always creates a new subscription without checking for an existing one under the same
        // names, then sets its GConsumerIDLast to the supplied ID.
        JMSServer.log("[JMS] MessageDispatcher createDurableSubscription GConsumerID:" + GConsumerID);
        DurableSubscriptionManager subManager = createDurableSubscription(topic, clientID, durableName, 
                                                                          selector, isBroadCasting);
        subManager.GConsumerIDLast = GConsumerID;
        return subManager;
    }

    /**
     *  create or reuse a Durable subscription, taking the GConsumerID when it comes from storage
     */
    public DurableSubscriptionManager createDurableSubscription2(TopicImpl topic, 
                    String clientID, 
                    String durableName, 
                    String selector, 
                    long GConsumerID, 
                    boolean isBroadCasting, 
                    boolean isFromStorage) 
        throws JMSException {
        // Applies the same create, recreate, reject or reuse decision as addJMSConsumer, but
        // attaches no consumer and leaves the selector alone when restarts are off. The supplied
        // GConsumerID is stored only when isFromStorage is true, whichever branch was taken.
        DurableSubscriptionManager subManager = null;

        // No null check here: the topic must already have a manager.
        TopicManager manager = (TopicManager) managerMap.get(topic);
        if ((subManager = manager.getDurableSubscriptionManager(clientID, durableName)) == null) {
            JMSServer.log(4062, new String[] {clientID, durableName, selector}, 2);    
            subManager = createDurableSubscription(manager, clientID, durableName, selector);
        } else if (!subManager.getDestination().getName().equals(topic.getTopicName()) || 
                   (DurableRestartOnSelectorChange && selector == null 
                    && subManager.getSelector() != null) || 
                   (DurableRestartOnSelectorChange && selector != null 
                    && !selector.equals(subManager.getSelector()))) {
            JMSServer.log(4063, new String[] {clientID, durableName, selector}, 2);            
            manager.removeDurableSubscription(subManager);
            synchronized (durableSubscriptionList) {
                durableSubscriptionList.remove(subManager);
            }
            subManager = createDurableSubscription(manager, clientID, durableName, selector);
        } else if (subManager.isActive()) {
            throw new JMSException(ErrorMsgManager.getLocalizedString(4064));
        } else 
            JMSServer.log(4065, new String[] {clientID, durableName, selector}, 2);
        if (isFromStorage)
            subManager.GConsumerIDLast = GConsumerID;
        return subManager;
    }

    /**
     * Broadcasting defaults to true.
     */
    public DurableSubscriptionManager createDurableSubscription(TopicImpl topic, 
                    String clientID, 
                    String durableName, 
                    String selector) 
        throws InvalidSelectorException {
        return createDurableSubscription(topic, clientID, durableName, selector, true);
    }

    /**
     * Resolves the topic's manager from the map; the topic must be registered, since the manager
     * is used without a null check.
     */
    public DurableSubscriptionManager createDurableSubscription(TopicImpl topic, 
                    String clientID, 
                    String durableName, 
                    String selector, 
                    boolean isBroadCasting) 
        throws InvalidSelectorException {
        TopicManager manager = (TopicManager) managerMap.get(topic);
        return createDurableSubscription(manager, clientID, durableName, selector, isBroadCasting);
    }

    /**
     * Broadcasting defaults to true.
     */
    public DurableSubscriptionManager createDurableSubscription(TopicManager manager, 
                    String clientID, 
                    String durableName, 
                    String selector) 
        throws InvalidSelectorException {
        return createDurableSubscription(manager, clientID, durableName, selector, true);
    }

    /**
     * Builds the subscription from client ID, durable name and selector, attaches it to the topic
     * manager, appends it to the shared list and logs message 4066. It does not check for
     * duplicates: addJMSConsumer and createDurableSubscription2 look up an existing subscription
     * first, the other overloads do not.
     */
    public DurableSubscriptionManager createDurableSubscription(TopicManager manager, 
                    String clientID, 
                    String durableName, 
                    String selector, 
                    boolean isBroadCasting) 
        throws InvalidSelectorException {
        DurableSubscriptionManager subManager = null;
        subManager = new DurableSubscriptionManager(clientID, durableName, selector);
        manager.addSubManager(subManager);
        synchronized (durableSubscriptionList) {
            durableSubscriptionList.add(subManager);
        }
        if (isBroadCasting && JMSServer.getFailOver()) {
        }

        JMSServer.log(4066, new String[] {manager.getDestination().getName(), clientID, durableName, selector}, 2);
        return subManager;
    }

    /**
     * Looks the subscription up through the topic's manager rather than the shared list, then
     * removes it from both; the topic must be registered. When none exists, remove(null) leaves
     * the list unchanged.
     */
    public void removeDurableSubscription(TopicImpl topic, String clientID, String durableName)
        throws JMSException {
        TopicManager manager = (TopicManager) managerMap.get(topic);
        DurableSubscriptionManager subManager = manager.getDurableSubscriptionManager(clientID, durableName);
        manager.removeDurableSubscription(subManager);
        synchronized (durableSubscriptionList) {
            durableSubscriptionList.remove(subManager);
        }
        JMSServer.log(4067, new String[] {clientID, durableName}, 2);
        
    }

    /**
     * Removes by exact key, unlike removeManager's name scan, and drops no persistent tables. A
     * close failure propagates after the map entry is already gone and before the MBean is
     * unregistered.
     */
    public void deleteManager(DestinationImpl dest) throws JMSException {
        DestinationManager manager = (DestinationManager) managerMap.get(dest);
        managerMap.remove(dest);
        manager.close();
        manager.unregisterMBean();
    }

    /**
     * isBroadCasting defaults to true.
     */
    public void unsubscribe(String clientID, String name) throws JMSException {
        unsubscribe(clientID, name, true);
    }

    /**
     * Removes the durable subscription with the given clientID and name.
     */
    public void unsubscribe(String clientID, String name, boolean isBroadCasting) throws JMSException {
        DurableSubscriptionManager manager = null;
        boolean successToRemove = false;
        
        // The scan and the removal run under the list lock; the first entry matching both client
        // ID and durable name, case-sensitively, is told to unsubscribe and then removed.
        synchronized (durableSubscriptionList) {
            for (int i = 0; i < durableSubscriptionList.size(); i++) {
                manager = (DurableSubscriptionManager) durableSubscriptionList.get(i);
                if (clientID.equals(manager.getClientID()) && 
                    name.equals(manager.getDurableName())) {
                    // If unsubscribe throws, the entry stays in the list and the exception
                    // propagates to the caller.
                    manager.unsubscribe();
                    durableSubscriptionList.remove(i);
                    successToRemove = true;
                    break;
                }
            }
            // Runs on every call, shrinking the backing array to the current entry count.
            durableSubscriptionList.trimToSize();
        }
        
        // No match is reported as an InvalidDestinationException, a JMSException subtype, naming
        // the client ID and name.
        if (! successToRemove) {
            throw new InvalidDestinationException("invalid clientID: " + clientID + ", name: " + name);
        } 
         
        if (isBroadCasting && JMSServer.getFailOver()) {
        }
    }

    /**
     * Returns a copy taken under the list lock, so callers can iterate without holding it; later
     * changes to the shared list do not show in the copy.
     */
    public ArrayList getDurableSubscriptionList() {
        ArrayList list;
        synchronized (durableSubscriptionList) {
            list = new ArrayList(durableSubscriptionList);
        }
        return list;
    }

    /**
     * Exact-key lookup; null when the destination is not registered.
     */
    public DestinationManager getDestinationManager(DestinationImpl destImpl) {
        return (DestinationManager) managerMap.get(destImpl);
    }

    /**
     * The topic must be registered; its manager is cast and used without a null check.
     */
    public NonDurableSubscriptionManager getNonDurableSubscriptionManager(
                    TopicImpl topic) 
        throws JMSException {
        TopicManager manager = (TopicManager) managerMap.get(topic);
        NonDurableSubscriptionManager subManager = manager.getNonDurableSubscriptionManager();        
        return subManager;
    }

    /**
     * Matches the topic name ignoring case but client ID and durable name exactly; returns the
     * first hit or null. clientID and name must not be null.
     */
    public DurableSubscriptionManager getDurableSubscriptionManager(String topicName, String clientID, String name) throws JMSException {
        synchronized (durableSubscriptionList) {
            for (int i = 0; i < durableSubscriptionList.size(); i++) {
                DurableSubscriptionManager manager = (DurableSubscriptionManager) durableSubscriptionList.get(i);
                if (manager.getDestination().getName().equalsIgnoreCase(topicName) && 
                    clientID.equals(manager.getClientID()) && name.equals(manager.getDurableName())) {
                    return manager;
                }
            }
        }
        return null;
    }

    /*
     * Applies the acknowledgements encoded in gAck.ackData.
     */
    public void globalAcknowledge(GlobalAcknowledge gAck) {
        // ackData holds howMany packed records read with DataIO. Each starts with a type byte: 1
        // is a queue record (queue name, message ID), 3 a durable record (topic name, durable
        // name, client ID, message ID), and for 2 nothing more is read and it is only logged.
        ByteArrayInputStream bis = new ByteArrayInputStream(gAck.ackData);
        DataIO dio = new DataIO(bis);
    
        int howMany = gAck.howMany;
        // Caches manager lookups by queue name for one call, so a batch for the same queue scans
        // the map once. A name with no manager is cached as null and is therefore looked up again
        // on the next record.
        HashMap temporayDestinationCache = new HashMap();
        
        JMSServer.log("[MessageDispatcher] globalAcknowledge starts with howMany:" + howMany);
        try {
            for (int i = 0; i < howMany; i++) {
                String messageID = null;
                byte destType = dio.getByte();
                switch (destType) {
                case 1: // queue
                    String queueName = dio.getString();
                    messageID = dio.getString();
                    JMSServer.log("[MessageDispatcher] globalAcknowledge, AckRecover_QueueTyp queueName:" + 
                                  queueName + ", messageID:" + messageID);
                    Object _qobj = temporayDestinationCache.get(queueName);
                    if (_qobj == null) {
                        _qobj = getDestinationManager(queueName);
                        temporayDestinationCache.put(queueName, _qobj);
                    }
                    
                    // An unknown name, or one whose manager is not a QueueManager, fails this
                    // test; the record is logged and skipped and the loop goes on to the next
                    // record.
                    if (!(_qobj instanceof QueueManager)) {
                        JMSServer.log("[MessageDispatcher] globalAcknowledge, Problem in doing global acknowledging. Different queue setting" + " with queue name(" + queueName + ")");
                        break;
                    }
                    ((QueueManager) _qobj).acknowledge(messageID, null);
                    break;
                case 2: // non-durable subscription
                    JMSServer.log("[MessageDispatcher] globalAcknowledge, AckRecover_NonDurableType not support NonDur type so far!!!");
                    break;
                case 3: // durable subscription
                    String topicName = dio.getString();
                    String durableNameDur = dio.getString();
                    String clientIDDur = dio.getString();
                    messageID = dio.getString();
                    JMSServer.log("[MessageDispatcher] globalAcknowledge, AckRecover_QueueTyp topicName:" + 
                                  topicName + ", durableName:" + durableNameDur + 
                                  ", clientID:" + clientIDDur + ", messageID:" + 
                                  messageID);
                    DurableSubscriptionManager durSubMgr = null;
                    try {
                        // Durable records are resolved through the shared subscription list,
                        // matching the topic name ignoring case; a missing subscription is logged
                        // and skipped.
                        durSubMgr = getDurableSubscriptionManager(topicName, 
                                                                  clientIDDur, 
                                                                  durableNameDur);
                    } catch (JMSException ex) {
                        JMSServer.log("[MessageDispatcher] globalAcknowledge, Problem in finding DurableSubscrption for topicName(" + topicName + "), durable name(" + durableNameDur + "), clientID(" + clientIDDur + ")");
                    }
                    if (durSubMgr != null) {
                        durSubMgr.acknowledge(messageID);
                    } else {
                        JMSServer.log("[MessageDispatcher] globalAcknowledge, Problem in finding DurableSubscrption for topicName(" + topicName + "), durable name(" + durableNameDur + "), clientID(" + clientIDDur + "). Not found");
                    }
                    break;
                // An unknown type byte is logged and reading continues with the next record.
                default:
                    JMSServer.log("[MessageDispatcher] Fatal error. Unknown code in doing globalAcknowledge");
                }
            }
        } catch (IOException ioe) {
            // A read error, such as data holding fewer than howMany records, ends the whole batch;
            // records applied before it stay applied.
            ioe.printStackTrace();
        }
    }

    /**
     * Recovers the messages encoded in gRecover.ackData.
     */
    public void globalRecover(ClusterGlobalRecover gRecover) {
        // Reads the same record layout as globalAcknowledge, with the same per-call queue cache
        // and skip-on-mismatch handling, but calls recover instead of acknowledge on the queue
        // manager or the durable subscription.
        ByteArrayInputStream bis = new ByteArrayInputStream(gRecover.ackData);
        DataIO dio = new DataIO(bis);
    
        int howMany = gRecover.howMany;
        HashMap temporayDestinationCache = new HashMap();
        JMSServer.log("[MessageDispatcher] globalRecover starts with howMany:" + howMany);
        try {
            for (int i = 0; i < howMany; i++) {
                String messageID = null;
                byte destType = dio.getByte();
                switch (destType) {
                case 1: // queue
                    String queueName = dio.getString();
                    messageID = dio.getString();
                    JMSServer.log("[MessageDispatcher] globalRecover, AckRecover_QueueTyp queueName:" + queueName + ", messageID:" + messageID);
                    Object _qobj = temporayDestinationCache.get(queueName);
                    if (_qobj == null) {
                        _qobj = getDestinationManager(queueName);
                        temporayDestinationCache.put(queueName, _qobj);
                    }
                    if (!(_qobj instanceof QueueManager)) {
                        JMSServer.log("[MessageDispatcher] Problem in doing global recovering. Different queue setting" + " with queue name(" + queueName + ")");
                        break;
                    }
                    ((QueueManager) _qobj).recover(messageID);
                    break;
                case 2: // non-durable subscription
                    JMSServer.log("[MessageDispatcher] globalRecover, AckRecover_NonDurableType not support NonDur type so far!!!");
                    break;
                case 3: // durable subscription
                    String topicName = dio.getString();
                    String durableNameDur = dio.getString();
                    String clientIDDur = dio.getString();
                    messageID = dio.getString();
                    JMSServer.log("[MessageDispatcher] globalRecover, AckRecover_QueueTyp topicName:" + topicName + ", durableName:" + durableNameDur + ", clientID:" + clientIDDur + ", messageID:" + messageID);
                    DurableSubscriptionManager durSubMgr = null;
                    try {
                        durSubMgr = getDurableSubscriptionManager(topicName, 
                                                                  clientIDDur, 
                                                                  durableNameDur);
                    } catch (JMSException ex) {
                        JMSServer.log("[MessageDispatcher] globalRecover, Problem in finding DurableSubscrption for topicName(" + topicName + "), durable name(" + durableNameDur + "), clientID(" + clientIDDur + ")");
                    }
                    if (durSubMgr != null) {
                        durSubMgr.recover(messageID);
                    } else {
                        JMSServer.log("[MessageDispatcher] globalRecover, Problem in finding DurableSubscrption for topicName(" + topicName + "), durable name(" + durableNameDur + "), clientID(" + clientIDDur + "). Not found");
                    }
                    break;
                default:
                    JMSServer.log("[MessageDispatcher] Fatal error. Unknown code in doing globalAcknowledge");
                }
            }
        } catch (IOException ioe) {
            // The first read error ends the batch; recoveries already made are kept.
            ioe.printStackTrace();
        }
    }

    /**
     * Marks a message to be redelivered for the target destination.
     */
    public void setRedeliver(ClusterRedeliverSet redeliver) {
        // Unlike the global batches, a ClusterRedeliverSet carries one record in plain fields,
        // using the same 1, 2 and 3 type codes; type 2 is only logged.
        byte _type = redeliver.target_type;
        switch (_type) {
        case 1: // queue
            String destName = redeliver.destinationName;
            String messageID = redeliver.messageID;
            JMSServer.log("[MessageDispatcher] setRedeliver, AckRecover_QueueTyp queueName:" + destName + ", messageID:" + messageID);
            setRedeliverForQueue(destName, messageID);
            break;
        case 2: // non-durable subscription
            JMSServer.log("[MessageDispatcher] setRedeliver, AckRecover_NonDurableType not support NonDur type so far!!!");
            break;
        case 3: // durable subscription
            destName = redeliver.destinationName;
            String durableName = redeliver.durableName;
            String clientID = redeliver.clientID;
            messageID = redeliver.messageID;
            JMSServer.log("[MessageDispatcher] setRedeliver, AckRecover_QueueTyp topicName:" + destName + ", durableName:" + durableName + ", clientID:" + clientID + ", messageID:" + messageID);
            setRedeliverForDurable(destName, durableName, clientID, messageID);
            break;
        default:
            JMSServer.log("[MessageDispatcher] Fatal error. Unknown code in doing setRedeliver");
        }
    }

    /**
     * Looks the queue up by exact name on every call, without a cache, and calls notifyDelivered
     * with false. Failures to find a queue manager or to mark the message are logged, not thrown.
     */
    private void setRedeliverForQueue(String queueName, String messageID) {
        JMSServer.log("[MessageDispatcher] setRedeliver, AckRecover_QueueTyp queueName:" + queueName + ", messageID:" + messageID);
        
        Object _qobj = getDestinationManager(queueName);
        if (!(_qobj instanceof QueueManager)) {
            JMSServer.log("[MessageDispatcher] Problem in doing setRedeliver. Different queue setting" + " with queue name(" + queueName + ")");
            return;
        }
        try {
            ((QueueManager) _qobj).notifyDelivered(messageID, false);
        } catch (JMSException ex) {
            JMSServer.log("[MessageDispatcher] Could not set message(" + messageID + ") to be redelivered for the destination(" + queueName + ")");
        }
    }

    /**
     * getDurableSubscriptionManager takes the client ID before the durable name, so the arguments
     * are passed in that order here; lookup and notify failures are both logged and swallowed.
     */
    private void setRedeliverForDurable(String topicName, String durableName, String clientID, String messageID) {
        DurableSubscriptionManager durSubMgr = null;
        try {
            durSubMgr = getDurableSubscriptionManager(topicName, clientID, 
                                                      durableName);
        } catch (JMSException ex) {
            JMSServer.log("[MessageDispatcher] Problem in finding DurableSubscrption for topicName(" + topicName + "), durable name(" + durableName + "), clientID(" + clientID + ")", ex);
        }
        if (durSubMgr != null) {
            try {
                durSubMgr.notifyDelivered(messageID);
            } catch (JMSException ex) {
                JMSServer.log("[MessageDispatcher] Could not set message(" + messageID + ") to be redelivered for the destination(" + topicName + ")");
            }
        
        } else {
            JMSServer.log("[MessageDispatcher] Problem in finding DurableSubscrption for topicName(" + topicName + "), durable name(" + durableName + "), clientID(" + clientID + "). Not found");
        }
    }

    /**
     * Scans the managers comparing each one's own destination name exactly, case-sensitively,
     * unlike the durable lookup, which ignores case for topic names; returns the first match or
     * null. The cluster paths above use it because they receive only names.
     */
    public DestinationManager getDestinationManager(String destName) {
        Collection keySet = managerMap.values();
        Iterator iter = keySet.iterator();
        
        while (iter.hasNext()) {
            DestinationManager manager = (DestinationManager) iter.next();
            DestinationImpl dest = manager.getDestination();
            if (destName.equals(dest.getName())) {
                return manager;
            }
        }

        return null;
    }
}
