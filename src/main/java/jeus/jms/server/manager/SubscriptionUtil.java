/*
 * Keeps a process-wide registry of topic subscriptions in two static maps. Every subscription,
 * durable or not, is stored by its consumer entity ID, and durable ones are also stored by client
 * ID and durable name. New subscriptions get their IDs from the subscription archive, which init
 * must install first. Durable configurations created or updated here are written to that archive,
 * while restoredDurableSubscription registers a config without writing it. Creation goes through
 * the topic's manager, which calls back here to register, and shutdown closes every registered
 * manager and empties both maps.
 */
package jeus.jms.server.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.server.config.DurableSubscriptionConfig;
import jeus.jms.server.config.DurableSubscriptionIdentity;
import jeus.jms.server.persistent.EntityID;
import jeus.jms.server.persistent.SubscriptionArchive;
import jeus.util.OpenMap;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.DurableSubscriberType;

public class SubscriptionUtil {

    private static JeusLogger logger = JMSLogger.getLogger(SubscriptionUtil.class);

    // consumer EntityID -> SubscriptionManager
    private static Map subscribers = new HashMap();
    // clientID | durableName -> DurableTopicSubscriptionManager
    private static OpenMap durables = new OpenMap();
    /**
     * Set only by init; every method that allocates an ID or writes or removes a record
     * dereferences it, so init has to run before any of them.
     */
    private static SubscriptionArchive archive;

    public static void init() {
        SubscriptionUtil.archive = StorageManager.getSubscriptionStorage();
    }

    /**
     * The archive supplies a fresh entity ID, the destination builds the manager under it, and the
     * manager is then indexed in subscribers so getSubscriptionManager and removeSubscription can
     * find it. Nothing is written to the archive for a non-durable subscription.
     */
    public static SubscriptionManager addSubscription(DestinationManager dest, String selector,
            boolean echoSuppressed, boolean clusterDestination) throws JMSException {
        EntityID id = archive.createSubscriptionID();
        SubscriptionManager manager = dest.addSubscriber(id, selector, echoSuppressed, clusterDestination);
        addNonDurable(manager);

        return manager;
    }

    /**
     * Resolves the named local topic and creates or updates the durable with echo suppression and
     * the cluster flag both false.
     */
    public static SubscriptionManager addDurableSubscription(DurableSubscriberType durableSubscriber)
            throws JMSException {
        TopicManager dest = DestinationUtil.getLocalTopicManager(durableSubscriber.getDestinationName());

        return addDurableSubscription(dest, durableSubscriber.getClientId(), durableSubscriber.getName(),
                durableSubscriber.getMessageSelector(), false, false);
    }

    public static SubscriptionManager addDurableSubscription(TopicManager dest, String clientID, String durableName,
            String selector, boolean echoSuppressed, boolean clusterDurable) throws JMSException {

        DurableSubscriptionConfig config = new DurableSubscriptionConfig(dest.getDestinationName(), clientID,
                durableName, selector, echoSuppressed, clusterDurable);

        return createDurableSubscription(dest, config);
    }

    /**
     * Unlike createDurableSubscription, this does not look for an existing entry, allocate an ID
     * or write the archive. The manager is registered on the topic and in both maps exactly as
     * given.
     */
    public static SubscriptionManager restoredDurableSubscription(DurableSubscriptionConfig config)
            throws JMSException {

        TopicManager dest = DestinationUtil.getLocalTopicManager(config.getDestinationName());
        SubscriptionManager manager = new DurableTopicSubscriptionManager(dest, config);
        dest.addDurableSubscriber(manager);
        addDurable(manager, config);

        return manager;
    }

    /**
     * Synchronized, so two concurrent calls for the same subscription cannot both miss the lookup
     * and create two managers. A hit reuses the manager's entity ID, reconfigures it against the
     * given topic and drops the old archive record. A miss allocates an ID and registers a new
     * manager on the topic and in both maps. Either way the config is then written under that
     * single ID, so an update replaces the stored record instead of adding a second one.
     */
    private synchronized static SubscriptionManager createDurableSubscription(TopicManager topicManager,
            DurableSubscriptionConfig config) throws JMSException {
        DurableTopicSubscriptionManager manager = getDurable(config);

        if (manager != null) {
            logger.debug(" ---- [SubscriptionUtil/updateDurableSubscription] " + config + " -> " + manager);

            // Carrying over the existing ID keeps the subscriptions map key and the archive key
            // unchanged across the update.
            config.setEntityID(manager.getEntityID());
            manager.updateConfiguration(config, topicManager);
            archive.remove(manager.getEntityID());
        } else {
            logger.debug(" ---- [SubscriptionUtil/createDurableSubscription] " + config);

            config.setEntityID(archive.createSubscriptionID());
            manager = new DurableTopicSubscriptionManager(topicManager, config);
            topicManager.addDurableSubscriber(manager);
            addDurable(manager, config);
        }

        archive.write(manager.getEntityID(), config);

        return manager;
    }

    /**
     * An unknown client ID and durable name pair raises InvalidDestinationException. Otherwise the
     * manager unsubscribes first, then it leaves both maps and its archive record is deleted.
     */
    public static void unsubscribe(String clientID, String durableName) throws JMSException {
        logger.debug(" ---- [SubscriptionUtil/unsubscribe] " + clientID + ":" + durableName);

        DurableSubscriptionIdentity key = new DurableSubscriptionIdentity(clientID, durableName);
        DurableTopicSubscriptionManager dtsm = getDurable(key);

        if (dtsm == null) {
            throw new InvalidDestinationException("not existing durable subscrber [" + clientID + "/" + durableName
                    + "]");
        } else if (dtsm.isAdmin()) {
        }
        dtsm.unsubscribe();

        removeDurable(dtsm, key);
        archive.remove(dtsm.getEntityID());
    }

    /**
     * Returns null for an unknown ID and touches nothing else in that case. A removed durable is
     * also dropped from durables and its archive record deleted, so this ends a durable
     * subscription permanently.
     */
    public synchronized static SubscriptionManager removeSubscription(EntityID id) {
        SubscriptionManager sm = removeNonDurable(id);

        if (sm != null && sm.isDurable()) {
            DurableTopicSubscriptionManager dtsm = (DurableTopicSubscriptionManager) sm;
            DurableSubscriptionIdentity key = new DurableSubscriptionIdentity(dtsm.getClientID(), dtsm
                    .getDurableName());

            durables.remove(key);
            archive.remove(sm.getEntityID());
        }

        return sm;
    }

    /**
     * Throws instead of returning null, so callers never need a null check.
     */
    public synchronized static SubscriptionManager getSubscriptionManager(EntityID entityID)
            throws InvalidDestinationException {

        SubscriptionManager sm = (SubscriptionManager) subscribers.get(entityID);

        if (sm == null) {
            throw new InvalidDestinationException("failed to get subscription " + entityID);
        }

        return sm;
    }

    /**
     * Durables go into both maps, so lookups by entity ID find them like any other subscription.
     */
    private synchronized static void addDurable(SubscriptionManager manager, DurableSubscriptionIdentity key) {
        durables.put(key, manager);
        subscribers.put(manager.getEntityID(), manager);
    }

    private synchronized static DurableTopicSubscriptionManager getDurable(DurableSubscriptionIdentity key) {

        return (DurableTopicSubscriptionManager) durables.get(key);
    }

    private synchronized static void removeDurable(DurableTopicSubscriptionManager durable,
            DurableSubscriptionIdentity key) {
        durables.remove(key);
        subscribers.remove(durable.getEntityID());
    }

    private synchronized static void addNonDurable(SubscriptionManager manager) {
        subscribers.put(manager.getEntityID(), manager);
    }

    private synchronized static SubscriptionManager removeNonDurable(EntityID entityID) {

        return (SubscriptionManager) subscribers.remove(entityID);
    }

    /**
     * Only consults the in-memory map, not the archive.
     */
    public synchronized static boolean checkDurableSubscription(String clientID, String durableName) {
        DurableSubscriptionIdentity key = new DurableSubscriptionIdentity(clientID, durableName);

        return durables.containsKey(key);
    }

    /**
     * Builds the list under the class lock, one toString per durable.
     */
    public synchronized static List getDurableDigest() {
        List v = new ArrayList();

        for (Iterator it = durables.values().iterator(); it.hasNext();) {
            DurableTopicSubscriptionManager durable = (DurableTopicSubscriptionManager) it.next();
            v.add(durable.toString());
        }

        return v;
    }

    public synchronized static List getDigest() {
        List v = new ArrayList();

        for (Iterator it = subscribers.values().iterator(); it.hasNext();) {
            SubscriptionManager manager = (SubscriptionManager) it.next();
            v.add(manager.toString());
        }

        return v;
    }

    /**
     * Iterates over an array copy rather than the live map while managers are being closed. Each
     * manager gets consumerClosed; durables then only unregister their MBean while non-durables
     * are shut down, and both maps are cleared at the end.
     */
    public synchronized static void shutdown() {
        SubscriptionManager[] managers = (SubscriptionManager[]) subscribers.values().toArray(
                new SubscriptionManager[0]);

        for (int i = 0; i < managers.length; i++) {
            SubscriptionManager manager = managers[i];
            manager.consumerClosed();

            if (manager.isDurable()) {
                DurableTopicSubscriptionManager dtsm = (DurableTopicSubscriptionManager) manager;
                dtsm.unregisterMBean();
            } else {
                manager.shutdown();
            }
        }

        subscribers.clear();
        durables.clear();
    }

    /**
     * Covers durables only; non-durable subscriptions are not started here.
     */
    public static void startDistribution() {
        for (Iterator it = durables.values().iterator(); it.hasNext();) {
            DurableTopicSubscriptionManager dtsm = (DurableTopicSubscriptionManager) it.next();
            dtsm.startDistribution();
        }
    }

    /**
     * Returns a copy, so callers can iterate without holding the class lock.
     */
    public synchronized static List getDurableSubscriptions() {
        return new ArrayList(durables.values());
    }

    /**
     * Returns null when no durable matches.
     */
    public static DurableTopicSubscriptionManager findDurableSubscription(String clientID, String durableName) {
        return getDurable(new DurableSubscriptionIdentity(clientID, durableName));
    }
}
