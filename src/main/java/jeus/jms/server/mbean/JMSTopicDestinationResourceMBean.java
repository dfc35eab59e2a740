package jeus.jms.server.mbean;

import java.util.List;

public interface JMSTopicDestinationResourceMBean extends JMSDestinationResourceMBean {
    /**
     * ObjectNames of the durable subscriptions on this topic.
     */
    public List getJMSDurableSubscriberResourceNames();
}
