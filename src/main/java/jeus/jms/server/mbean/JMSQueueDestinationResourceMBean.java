/*
 * Queue destination management view: listing messages by selector, removing one or all of them,
 * the remaining count, and message counts and wait times as plain long values.
 */
package jeus.jms.server.mbean;

import java.util.List;

import javax.jms.JMSException;

public interface JMSQueueDestinationResourceMBean extends JMSDestinationResourceMBean {
    public List getMessageInfo(String selector) throws JMSException;

    public int getRemainingMessages();

    public void remove(String messageID) throws JMSException;

    public int removeAllMessage() throws JMSException;

    public long getMessageCount();

    public long getExpiredMessageCount();

    public long getMessageWaitMaxTime();

    public long getMessageWaitMinTime();

    public long getMessageWaitTotalTime();
}
