/*
 * Requests a durable connection consumer on a topic, with a selector and durable name fixed at
 * construction. The created consumer's ID is stored afterwards through setNewConnectionConsumerID
 * and reads 0 before that.
 */
package jeus.jms.common.admin;

import jeus.jms.common.jms.destination.TopicImpl;

public class CreateDurableConnectionConsumerMessage extends ConsumerCreateAdminMessage {
    /**
     * Holds the connection consumer ID, which is written and read only through the
     * ConnectionConsumerID setter and getter.
     */
    private int new_connectionID;
    private TopicImpl topic;
    private String selector;
    private String durableName;

    /**
     * Constructor
     *
     */
    public CreateDurableConnectionConsumerMessage(TopicImpl topic, String selector, String durableName) {
        this.topic = topic;
        this.selector = selector;
        this.durableName = durableName;
        switchID = CREATE_DURABLE_CONNECTION_CONSUMER;
    }

    public void setNewConnectionConsumerID(int id) {
        new_connectionID = id;
    }

    public int getNewConnectionConsumerID() {
        return new_connectionID;
    }

    public TopicImpl getDestination() {
        return topic;
    }

    public String getSelector() {
        return selector;
    }

    public String getDurableName() {
        return durableName;
    }
}
