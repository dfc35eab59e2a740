/*
 * Base for subscriptions on a topic: each arriving message is shallow-copied, bound to this
 * subscription and given an extra reference, so one topic message can be delivered independently
 * to many subscriptions. When decreaseReference on a delivered message reports true, the
 * destination is sent event 6.
 */
package jeus.jms.server.manager;

import javax.jms.InvalidSelectorException;

import jeus.jms.common.message.UserMessage;
import jeus.jms.server.message.MessageStatsProvider;
import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;

public abstract class TopicSubscriptionManager extends SubscriptionManager {

    protected TopicManager manager;
    protected boolean noLocal;

    TopicSubscriptionManager(EntityID entityID, TopicManager manager, String selector, boolean noLocal,
            boolean clusterDestination) throws InvalidSelectorException {
        super(entityID, manager, selector, clusterDestination);

        this.manager = manager;
        this.noLocal = noLocal;
        this.topic = true;
    }

    void initialize() {
        this.stats = new MessageStatsProvider();
        super.initialize();
    }

    /**
     * After the base class replaces the selector, the message queue is notified with this
     * subscription.
     */
    void updateSelector(String messageSelector) throws InvalidSelectorException {
        super.updateSelector(messageSelector);

        msgQueue.selectorUpdated(this);
    }

    void messageArrived(ServerMessage message) {
        ServerMessage copy = copyMessage(message);

        super.messageArrived(copy);
    }

    void messageDelivered(ServerMessage message) {
        super.messageDelivered(message);
        messages.completed(message);

        if (message.decreaseReference()) {
            destination.messageEvent(message, (byte) 6);
        }
    }

    public boolean isSelectedMessage(UserMessage message) {
        // With noLocal set, a message whose connection ID equals this subscription's is rejected
        // before the selector is evaluated.
        if (this.noLocal && (message.getConnectionID() == connectionID)) {
            return false;
        }

        return super.isSelectedMessage(message);
    }

    /**
     * Recovered copies also get the destination as event listener, which copyMessage alone does
     * not set.
     */
    ServerMessage copyRecoveredMessage(ServerMessage message) {
        ServerMessage copy = copyMessage(message);

        copy.setDestinationEventListener(this.destination);

        return copy;
    }

    /**
     * Each copy increments the reference count that messageDelivered later decrements.
     */
    ServerMessage copyMessage(ServerMessage message) {
        ServerMessage copy = message.getShallowCopy();
        copy.setSubscriptionEventListener(this);
        copy.incrementReference();

        return copy;
    }

    /**
     * Unlike copyMessage, this binds both listeners on the given message itself, without copying
     * it or changing its reference count.
     */
    ServerMessage setupMessage(ServerMessage message) {
        message.setDestinationEventListener(destination);
        message.setSubscriptionEventListener(this);

        return message;
    }

}
