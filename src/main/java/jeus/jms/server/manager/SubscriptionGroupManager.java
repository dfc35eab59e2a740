/*
 * Groups several subscription managers under one subscription and passes each incoming message to
 * a distributor chosen by the balance code, which hands it on among the members. Members are kept
 * in insertion order keyed by entity ID. The distributor is built over that same map, and
 * updated() is called after each addition. Enqueueing and distributing follow the same path.
 * Shutdown closes every member before emptying the group.
 */
package jeus.jms.server.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jeus.jms.server.AbstractConsumer;
import jeus.jms.server.message.MessageDistributor;
import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;
import jeus.util.LinkedHashMap;

public class SubscriptionGroupManager extends AbstractSubscriptionManager implements MessageDistributor {

    private LinkedHashMap managers;

    private MessageDistributor distributor;

    public SubscriptionGroupManager(DestinationManager dest, byte balance) {
        super(new EntityID((byte) 83, -1L), dest, false);
        managers = new LinkedHashMap();
        distributor = createDistributor(balance);
    }

    private MessageDistributor createDistributor(byte balance) {
        // Balance code 4 picks the random distributor; any other value, including unknown ones,
        // falls back to the simple one.
        switch (balance) {
            case 4: return new MessageDistributor.RandomQueueDistributor(managers);
            default: return new MessageDistributor.SimpleQueueDistributor(managers);
        }
    }

    public boolean enqueueMessage(ServerMessage msg) {
        return distributor.distribute(msg);
    }

    public boolean distribute(ServerMessage msg) {
        return enqueueMessage(msg);
    }

    public void updated() {
        distributor.updated();
    }

    public synchronized void shutdown() {
        for (Iterator it = managers.values().iterator(); it.hasNext();) {
            SubscriptionManager subs = (SubscriptionManager) it.next();
            subs.shutdown();
        }
        managers.clear();
    }
    
    synchronized void addSubscriptionManager(SubscriptionManager subs) {
    	managers.put(subs.getEntityID(), subs);
        distributor.updated();    	
    }

    synchronized void setWeightOnSize() {
        // The group's weight equals its member count, e.g. three members give weight 3.
        setWeight(managers.size());
    }

    synchronized int getSize() {
        return managers.size();
    }

    synchronized void removeSubscriber(EntityID id) {
        managers.remove(id);
    }

    synchronized List getJMSConsumers() {
        // With no members the shared immutable empty list is returned; otherwise a new list holds
        // only members whose consumer is active, since getMessageConsumer yields null for the
        // rest.
        if (managers.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        ArrayList<AbstractConsumer> v = new ArrayList<AbstractConsumer>();
        for (Iterator it = managers.values().iterator(); it.hasNext();) {
            SubscriptionManager subs = (SubscriptionManager) it.next();
            AbstractConsumer consumer = subs.getMessageConsumer();
            if (consumer != null) {
                v.add(consumer);
            }
        }
        return v;
    }

    public String toString() {
        return "SUBSCRIPTION-GROUP";
    }
}
