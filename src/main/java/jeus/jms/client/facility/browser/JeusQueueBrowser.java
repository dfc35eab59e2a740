/*
 * Presents a list of messages, supplied when the browser is built, through the JMS queue browser
 * interface. Every accessor checks the closed flag first and throws once close has run, while
 * closing a second time does nothing.
 */
package jeus.jms.client.facility.browser;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;

import jeus.jms.common.util.JMSExceptionFactory;
import jeus.util.message.JeusMessage_JMS;

/**
 * implementation of <CODE>javax.jms.QueueBrowser</CODE>
 */

public class JeusQueueBrowser implements QueueBrowser {
    final private Queue queue;
    final private String selector;
    /**
     * Enumerated as it stands, and the browser never fetches further messages itself.
     */
    final private List messages;
    private boolean closed;

    public JeusQueueBrowser(Queue queue, String selector, List messages) {
        this.queue = queue;
        this.selector = selector;
        this.messages = messages;
    }

    /**
     * gets <CODE>Queue</CODE>
     */
    public Queue getQueue() throws JMSException {
        checkClosed();
        return queue;
    }

    /**
     * gets message selector
     */
    public String getMessageSelector() throws JMSException {
        checkClosed();
        return selector;
    }

    /**
     * returns all messages traversed
     */
    public Enumeration getEnumeration() throws JMSException {
        checkClosed();
        // Each call returns a new enumeration over the same list, starting again from its first
        // element.
        return Collections.enumeration(messages);
    }

    /**
     * closes this browser
     */
    public void close() throws JMSException {
        // A repeated close returns quietly instead of throwing, unlike every other method here.
        if (isClosed())
            return;
        closed = true;
    }

    private boolean isClosed() {
        return closed;
    }

    private void checkClosed() throws JMSException {
        if (isClosed())
            throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._3122, 1);
    }

    public String toString() {
        return new StringBuffer().append("QueueBrowser[").append(queue).append(":").append(selector).append("]").toString();
    }
}
