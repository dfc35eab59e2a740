/*
 * Browse request for a queue with an optional selector. The message list starts null and the
 * invalid-selector flag starts false, and both are filled in later through their setters.
 */
package jeus.jms.common.admin;

import java.util.Vector;

import javax.jms.Queue;

public class BrowseQueueMessage extends AdminMessage {

    private Queue queue;
    private String selector;
    private Vector message;
    private boolean isInvalidSelector;

    /**
     * Constructor
     */
    public BrowseQueueMessage(){
        // The no-argument form leaves queue and selector null, and there is no setter for either.
        switchID = BROWSE_QUEUE;
    }

    public BrowseQueueMessage(Queue queue, String selector){
        switchID = BROWSE_QUEUE;
        this.queue = queue;
        this.selector = selector;
    }

    public String getSelector(){
        return selector;
    }

    public Queue getQueue(){
        return queue;
    }

    public void setMessages(Vector message){
        this.message = message;
    }

    public Vector getMessages(){
        return message;
    }

    /**
     * Stays false until set. Callers read it back with getInvalidSelector.
     */
    public void setInvalidSelector(boolean _isInvalidSelector) {
        this.isInvalidSelector = _isInvalidSelector ;
    }

    public boolean getInvalidSelector() {
        return isInvalidSelector;
    }
}
