/*
 * Requests a connection consumer on a queue with an optional selector, both fixed at construction.
 * The created connection consumer ID is stored later and reads 0 until set.
 */
package jeus.jms.common.admin;

import jeus.jms.common.jms.destination.QueueImpl;

public class CreateQueueConnectionConsumerMessage extends ConsumerCreateAdminMessage {
    /**
     * Holds the connection consumer ID, which is written and read only through the
     * ConnectionConsumerID setter and getter.
     */
    private int new_connectionID;
    private QueueImpl queue;
    private String selector;

    /**
     * Constructor
     *
     */
    public CreateQueueConnectionConsumerMessage(QueueImpl queue, String selector) {
        this.queue = queue;
        this.selector = selector;
        switchID = CREATE_QUEUE_CONNECTION_CONSUMER;
    }

    public void setNewConnectionConsumerID(int id) {
        new_connectionID = id;
    }

    public int getNewConnectionConsumerID() {
        return new_connectionID;
    }

    public QueueImpl getDestination() {
        return queue;
    }


    public String getSelector() {
        return selector;
    }
}
