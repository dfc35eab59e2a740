/*
 * Management view of JMSResource. On top of J2EEResourceMBean and StatisticsProvider, it offers
 * storage, cluster and logging queries, the names of child factory, destination and client
 * resources, and operations to add or remove connection factories and destinations.
 */
package jeus.management.j2ee;

import java.util.ArrayList;

import javax.management.ObjectName;

import jeus.descriptor.jms.LoggerDescriptor;

public interface JMSResourceMBean extends J2EEResourceMBean, StatisticsProvider {

    public boolean isStorageSet();

    public boolean isFileStorageSet();

    public String getStorageInfo();

    /**
     * JMSResource returns null rather than an empty list when there are no fellow servers.
     */
    public ArrayList getClusterInfo();

    public LoggerDescriptor getLogInfo();

    public String[] getJMSConnectionFactoryResourceNames();

    public String[] getJMSDestinationResourceNames();

    public String[] getJMSClientResourceNames();

    public javax.management.ObjectName addQueueConnectionFactory(String factoryName, String jndiName, int maxThreadNumber);

    /**
     * Only topic factories take a client ID.
     */
    public javax.management.ObjectName addTopicConnectionFactory(String clientID, String factoryName, String jndiName,
                                                                 int maxThreadNumber);

    public void removeConnectionFactory(String factoryName);

    public void removeDestination(String destinationName);

    public javax.management.ObjectName addQueueDestination(String destinationName, String jndiName);

    public javax.management.ObjectName addTopicDestination(String destinationName, String jndiName);
}
