/*
 * Destination bean for a topic. It reports itself as a topic and not a queue, and tracks the
 * object names of durable subscriber beans registered beneath it. createMBean builds it around a
 * TopicManager and registers it under the JMS resource's object name.
 */
package jeus.jms.server.mbean;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.jms.server.manager.TopicManager;
import jeus.management.JMXUtility;

public class JMSTopicDestinationResource
                extends JMSDestinationResource
                implements JMSTopicDestinationResourceMBean {

    private Vector durableSubscribers;

    public static JMSTopicDestinationResource createMBean(
                               String mBeanName,
                               JMSResource parent,
                               TopicManager target) throws InstanceAlreadyExistsException {

        // The constructor takes target first and parent second, the reverse of createMBean's
        // parameter order.
        JMSTopicDestinationResource resource = new JMSTopicDestinationResource(target, parent);
        resource.createMBean(mBeanName, "JeusService",
            parent.getObjectName(), parentKeyMap, "JMSDestinationResource");
        return resource;
    }

    public JMSTopicDestinationResource(TopicManager target, JMSResource parent) {

        super(target, parent);

        this.durableSubscribers = new Vector();
    }

    public boolean isQueue()
    {
        return false;
    }

    public boolean isTopic()
    {
        return true;
    }

    /**
     * Only JMSDurableSubscriberResource children are recorded; any other child type is ignored,
     * and the superclass is not called here.
     */
    public void addChild(ObjectName pChild) 
    {
        String lType = JMXUtility.getJeusType(pChild);
        if( lType.equals("JMSDurableSubscriberResource") ) 
        {
            this.durableSubscribers.add(pChild);
        }
    }

    public void removeChild(ObjectName pChild) 
    {
        String lType = JMXUtility.getJeusType(pChild);
        if( lType.equals("JMSDurableSubscriberResource") ) 
        {
            this.durableSubscribers.remove(pChild);
        }
    }

    /**
     * Returns a copy, so changes by the caller leave the tracked names alone.
     */
    public List getJMSDurableSubscriberResourceNames()
    {
        return new ArrayList(this.durableSubscribers);
    }
}
