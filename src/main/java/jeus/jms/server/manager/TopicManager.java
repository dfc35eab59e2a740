/*
 * Manages one topic destination. It keeps every subscription on the topic by entity ID, tracks
 * durable ones in a second map as well, and fans each distributed message out to all of them. A
 * topic whose local name contains a dot also forwards each message to the local topic named by the
 * part before the last dot, if that topic was found when this one initialized. Subscriptions are
 * created through SubscriptionUtil, which calls back into addSubscriber or addDurableSubscriber so
 * the global and per-topic registries stay in step.
 */
package jeus.jms.server.manager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.ResourceAllocationException;
import javax.management.InstanceAlreadyExistsException;

import jeus.jms.common.destination.JeusTopic;
import jeus.jms.server.AbstractConsumer;
import jeus.jms.server.mbean.JMSResource;
import jeus.jms.server.mbean.JMSTopicDestinationResource;
import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;
import EDU.oswego.cs.dl.util.concurrent.ConcurrentHashMap;
import jeus.util.logging.JeusLevel;

public class TopicManager extends DestinationManager {

    private TopicManager upper;
    private Map managers;
    private Map durables;

    public TopicManager(JeusTopic topic) {
        super(topic);
        initialize();
    }

    /**
     * Concurrent maps let distribution iterate while subscribers are added or removed. The parent
     * link is resolved only here, so a parent topic created later is not seen unless
     * checkUpperLayer runs again.
     */
    void initialize() {
        super.initialize();

        managers = new ConcurrentHashMap();
        durables = new ConcurrentHashMap();
        messages = new TopicMessageManager(entityID);
        managerName = "TM[" + destination.getLocalName() + "]";

        checkUpperLayer();
    }

    /**
     * If an MBean with this name already exists, the topic shuts itself down and reports
     * ResourceAllocationException instead.
     */
    void registerMBean(JMSResource parent) throws JMSException {
        bindDestination();

        try {
            resource = JMSTopicDestinationResource.createMBean(destination.getLocalName(), parent, this);
            stats.init(resource.getinitialStats());
        } catch (InstanceAlreadyExistsException ignored) {
            shutdown();
            throw new ResourceAllocationException("exception occurred creating mbean for " + this);
        }
    }

    /**
     * The message itself is not examined. Any registered durable, or a current count above
     * highMark, makes every message need persisting.
     */
    boolean needPersistent(ServerMessage message) {
        return ((!durables.isEmpty()) || (this.current.get() > highMark));
    }

    public byte getDistributionPolicy() {
        return 99;
    }

    /**
     * Always returns true; the whole fan-out happens between startDistribute and endDistribute on
     * the message.
     */
    boolean distribute(ServerMessage message) {
        message.startDistribute();
        distributeMessage(message);
        message.endDistribute();

        return true;
    }

    /**
     * Every subscription, durable or not, receives the same message instance because durables are
     * also in managers. The recursion to the parent means a message on a.b.c reaches a.b.c, then
     * a.b, then a, as far as those links exist.
     */
    void distributeMessage(ServerMessage message) {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(" ------ [TopicManager/distributeMessage] D" + durables.size() + "/T" + managers.size());
        }

        for (Iterator it = managers.values().iterator(); it.hasNext();) {
            TopicSubscriptionManager manager = (TopicSubscriptionManager) it.next();
            manager.enqueueMessage(message);
        }

        // messages are also delivered to the parent topic in the name hierarchy
        if (upper != null) {
            upper.distributeMessage(message);
        }
    }

    void recoveredEnqueue(ServerMessage message) {
        executable.execute(message);
    }

    public boolean isQueue() {
        return false;
    }

    public void shutdown() {
        // commit(false, true) lets only the first shutdown or shutdownForced call proceed; later
        // calls return at once.
        if (!closed.commit(false, true)) {
            return;
        }

        // Subscriptions are closed from a copied list, and both maps are cleared before resources
        // are released.
        List shutdown = new ArrayList(managers.values());

        for (Iterator it = shutdown.iterator(); it.hasNext();) {
            TopicSubscriptionManager manager = (TopicSubscriptionManager) it.next();
            manager.shutdown();
        }

        managers.clear();
        durables.clear();

        clearResources();
    }

    /**
     * Releases resources only; subscriptions are neither shut down nor removed from the maps.
     */
    public void shutdownForced() {
        if (!closed.commit(false, true)) {
            return;
        }

        clearResources();
    }

    /**
     * Type 10 makes a cluster durable whose client ID and durable name are both permanentName. Any
     * other type makes a non-durable cluster subscription, and neither has a selector or echo
     * suppression.
     */
    SubscriptionManager createSubscriptionManager(byte type, String permanentName) throws JMSException {
        if (type == 10) {
            return SubscriptionUtil.addDurableSubscription(this, permanentName, permanentName, null, false, true);
        }

        return SubscriptionUtil.addSubscription(this, null, false, true);
    }

    /**
     * Called from SubscriptionUtil.addSubscription, which registers the returned manager globally;
     * here it goes into managers only, never durables.
     */
    SubscriptionManager addSubscriber(EntityID newID, String messageSelector, boolean echoSuppressed,
                                      boolean clusterDestination) throws JMSException {
        SubscriptionManager manager = new NonDurableTopicSubscriptionManager(newID, this, messageSelector,
                echoSuppressed, clusterDestination);
        logger.debug(" ---- [TopicManager/addSubscriber] " + this + " <-- " + manager);

        managers.put(newID, manager);

        return manager;
    }

    /**
     * Removes the ID from this topic, from the global registry (which also deletes a durable's
     * archive record) and from durables. Each step is a no-op when the ID is absent.
     */
    void removeSubscriber(EntityID entityID) {
        TopicSubscriptionManager manager = (TopicSubscriptionManager) managers.remove(entityID);
        SubscriptionUtil.removeSubscription(entityID);
        durables.remove(entityID);

        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(" ---- [TopicManager/removeSubscriber] " + this + " <-- " + manager);
        }
    }

    void addDurableSubscriber(SubscriptionManager manager) {
        logger.debug(" ---- [TopicManager/addDurableSubscriber] " + this + " <-- " + manager);

        durables.put(manager.getEntityID(), manager);
        managers.put(manager.getEntityID(), manager);
    }

    /**
     * Subscriptions with no attached consumer are skipped, so the list can be shorter than
     * getConsumerCount.
     */
    public List getJMSConsumers() {
        ArrayList v = new ArrayList();

        List consumers = new ArrayList(managers.values());
        for (Iterator it = consumers.iterator(); it.hasNext();) {
            SubscriptionManager manager = (SubscriptionManager) it.next();
            AbstractConsumer consumer = manager.getMessageConsumer();
            if (consumer != null) {
                v.add(consumer);
            }
        }

        return v;
    }

    public int getConsumerCount() {
        return this.managers.size();
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map getSubscriptionManagers() {
        return this.managers;
    }

    public void refresh() {
        stats.setPendingMessageCount(executable.queuedWorks());
    }

    /**
     * For local name "a.b.c", lastIndexOf gives 3 and the parent name "a.b". A name with no dot,
     * or one whose only dot is at index 0, leaves upper unchanged.
     */
    public void checkUpperLayer() {
        String localName = destination.getLocalName();
        int index = localName.lastIndexOf(".");
        if (index > 0) {
            String superLocalName = localName.substring(0, index);
            upper = DestinationUtil.findLocalTopicManager(superLocalName);
        }
    }

    public ArrayList getDurableSubscriptionManager() {
        return new ArrayList(durables.values());
    }
}
