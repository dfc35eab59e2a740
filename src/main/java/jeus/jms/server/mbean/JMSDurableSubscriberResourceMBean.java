/*
 * Declares the management view of a durable subscription: attributes for its name, client ID,
 * remaining messages, selector and digest, plus operations to list messages by selector and to
 * remove one or all of them.
 */
package jeus.jms.server.mbean;

import java.util.List;

import javax.jms.JMSException;

import jeus.management.j2ee.J2EEResourceMBean;

/**
 * Management interface for a durable topic subscription.
 */
public interface JMSDurableSubscriberResourceMBean extends J2EEResourceMBean {
    /**
     * NAME is also the key under which JMSDurableSubscriberResource puts the durable name into its
     * object name properties.
     */
    public final static String NAME = "Name";

    public final static String CLIENTID = "ClientID";

    public final static String REMAINS = "RemainingMessages";

    public final static String SELECTOR = "Selector";

    public String getDurableName();

    public String getClientID();

    public int getRemainingMessages();

    public String getSelector();

    public List getMessageInfo(String selector) throws JMSException;

    public void remove(String messageID) throws JMSException;

    public int removeAllMessage() throws JMSException;

    public String getDigest();

}
