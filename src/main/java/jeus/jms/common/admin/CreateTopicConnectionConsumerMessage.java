/*
 * Requests a connection consumer on a topic with a selector, both fixed at construction. The
 * created connection consumer ID is stored later through its setter and reads 0 until then.
 */
package jeus.jms.common.admin;

import jeus.jms.common.jms.destination.TopicImpl;

public class CreateTopicConnectionConsumerMessage extends ConsumerCreateAdminMessage {
    /**
     * Holds the connection consumer ID, which is written and read only through the
     * ConnectionConsumerID setter and getter.
     */
    private int new_connectionID;
    private TopicImpl topic;
    private String selector;

    /**
     * Constructor
     *
     */
    public CreateTopicConnectionConsumerMessage(TopicImpl topic, String selector) {
        this.topic = topic;
        this.selector = selector;
        switchID = CREATE_TOPIC_CONNECTION_CONSUMER;
    }

    public void setNewConnectionConsumerID(int id){
        new_connectionID = id;
    }

    public int getNewConnectionConsumerID(){
        return new_connectionID;
    }

    public TopicImpl getDestination(){
        return topic;
    }

    public String getSelector(){
        return selector;
    }
}
