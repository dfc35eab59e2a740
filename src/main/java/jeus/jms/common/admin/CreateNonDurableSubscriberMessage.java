/*
 * Non-durable subscriber request carrying the topic, selector and noLocal flag from the
 * constructor. The new consumer ID is filled in later through setNewConsumerID and reads 0 until
 * then.
 */
package jeus.jms.common.admin;

import jeus.jms.common.jms.destination.TopicImpl;

public class CreateNonDurableSubscriberMessage extends ConsumerCreateAdminMessage {
    private int new_consumerID;
    /**
     * These fields are package-private, so other classes in this package can reach them without
     * the getters.
     */
    TopicImpl topic;
    String selector;
    boolean noLocal;

    /**
     * Constructor
     *
     */
    public CreateNonDurableSubscriberMessage(TopicImpl dest, String selector, boolean noLocal) {
        topic = dest;
        this.selector = selector;
        this.noLocal = noLocal;
        switchID = CREATE_NON_DURABLE_SUBSCRIBER;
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
}
