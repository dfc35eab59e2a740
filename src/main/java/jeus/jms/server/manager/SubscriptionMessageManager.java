/*
 * Message manager for subscriptions whose lifecycle callbacks do nothing and all return false; the
 * subscription manager invokes them on arrival, dispatch, prepare and rollback.
 */
package jeus.jms.server.manager;

import javax.jms.JMSException;

import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;

public class SubscriptionMessageManager extends MessageManager {

    public SubscriptionMessageManager(EntityID id) {
        super(id);
    }

    public boolean arrived(ServerMessage msg, boolean recover) {
        return false;
    }

    /**
     * Declared to throw JMSException, but this body never does.
     */
    public boolean preparing(ServerMessage msg, EntityID xaID, boolean local) throws JMSException {
        return false;
    }

    public boolean committing(ServerMessage msg, EntityID xaID, boolean local) {
        return false;
    }

    public boolean rollingback(ServerMessage msg, EntityID xaID, boolean local) {
        return false;
    }

    public boolean dispathced(ServerMessage msg) {
        return false;
    }

    public boolean completed(ServerMessage msg) {
        return false;
    }

    public boolean expired(ServerMessage msg) {
        return false;
    }
}
