package jeus.jms.server.mbean;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;
import javax.management.ObjectName;

import jeus.management.j2ee.J2EEResourceMBean;
import jeus.management.j2ee.StatisticsProvider;
import jeus.xml.binding.jeusDD.ConnectionFactoryType;
import jeus.xml.binding.jeusDD.DestinationType;

/**
 * Management interface of the internal JMS engine.
 * <P>It returns memory, thread, destination, subscription, connection factory
 * and cluster information, and adds or removes connection factories and destinations.
 *
 * @see JMSServerResourceMBean
 */
public interface JMSResourceMBean
        extends J2EEResourceMBean, StatisticsProvider
{
    /**
     * Returns the free memory of the Java VM.
     *
     * @return Returns free memory.
     */
    long getFreeMemory();

    /**
     * Returns the total memory of the Java VM.
     */
    long getTotalMemory();

    /**
     * Returns the number of running threads in the JMS thread pool.
     *
     * @return number of running threads
     */
    int getRunningThreadCount();

    /**
     * Returns the number of threads created in the JMS thread pool.
     *
     * @return the created thread count
     */
    int getTotalThreadCount();

    /**
     * Returns information about each destination to management tool.
     *
     * @return destination information
     */
    List getJMSDestinationDigest();

    /**
     * Returns durable subscription information to management tool.
     *
     * @return subscription information
     */
    List getJMSSubscriptionDigest();

    /**
     * Returns information about each ConnectionFactory to management tool.
     *
     * @return connection factory information
     */
    List getJMSConnectionFactoryDigest();

    List getJMSConnectionFactoryResourceNames();

    List getJMSDestinationResourceNames();

    /**
     * Create new ConnectionFactory to management tool.
     *
     * @param type ConnectionFactory type
     * @param factoryName ConnectionFactory name
     * @param exportName  export name
     * @param maxThreads  maximum thread count
     * @param clientID default client ID
     * @return ObjectName of DynamicMBean of ConnectionFactory
     */
    ObjectName addConnectionFactory(String type, String factoryName,
                 String exportName, int maxThreads, String clientID) throws JMSException;

    ObjectName addConnectionFactory(String factoryName, String exportName, int maxThreads, String clientID) throws JMSException;
    ObjectName addXAConnectionFactory(String factoryName, String exportName, int maxThreads, String clientID) throws JMSException;

    ObjectName addQueueConnectionFactory(String factoryName, String exportName, int maxThreads) throws JMSException;

    ObjectName addTopicConnectionFactory(String factoryName, String exportName, int maxThreads, String clientID) throws JMSException;

    ObjectName addXAQueueConnectionFactory(String factoryName, String exportName, int maxThreads) throws JMSException;

    ObjectName addXATopicConnectionFactory(String factoryName, String exportName, int maxThreads, String clientID) throws JMSException;

    /**
     * Remove ConnectionFactory on management tool.
     *
     * @param factoryName ConnectionFactory name
     */
    void removeConnectionFactory(String factoryName) throws JMSException;

    void removeDestination(String destinationName) throws JMSException;

    ObjectName addQueueDestination(String destinationName, String jndiName) throws JMSException;

    ObjectName addTopicDestination(String destinationName, String jndiName) throws JMSException;

    ObjectName addDestination(byte type, String name, String jndiName) throws JMSException;

    ObjectName addConnectionFactory(ConnectionFactoryType type) throws JMSException;

    ObjectName addDestination(DestinationType destinationType) throws JMSException;

    /**
     * Unsubscribe the durable subscription of the given
     * client ID and subscription name.
     *
     * @param clientID durable subscription's client ID to clear
     * @param subID    durable subscription's name to clear
     */
    void unsubscribe(String clientID, String subID) throws JMSException;

    ArrayList getClusterInfo();

    void dump();
}
