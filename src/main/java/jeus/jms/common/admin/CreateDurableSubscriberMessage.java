/*
 * Durable subscriber request carrying the topic, selector, noLocal flag and durable name from the
 * constructor. The new consumer ID is set afterwards and reads 0 until then.
 */
package jeus.jms.common.admin;

import jeus.jms.common.jms.destination.TopicImpl;

public class CreateDurableSubscriberMessage extends ConsumerCreateAdminMessage {
    private int new_consumerID;
    /**
     * These fields are package-private, so other classes in this package can read or change them
     * directly as well as through the getters.
     */
    TopicImpl topic;
    String selector;
    boolean noLocal;
    String durableName;

    /**
     * Constructor
     *
     */
    public CreateDurableSubscriberMessage(TopicImpl dest, String selector, boolean noLocal, String durableName) {
        topic = dest;
        this.selector = selector;
        this.noLocal = noLocal;
        this.durableName = durableName;
        switchID = CREATE_DURABLE_SUBSCRIBER;
    }

    public void setNewConsumerID(int id) {
        new_consumerID = id;
    }

    public int getNewConsumerID() {
        return new_consumerID;
    }

    public TopicImpl getDestination() {
        return topic;
    }

    public String getSelector() {
        return selector;
    }

    public boolean getNoLocal() {
        return noLocal;
    }

    public String getDurableName() {
        return durableName;
    }
}
