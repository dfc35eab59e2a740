/*
 * Binds a jms-server configuration element to Java through JAXB, which reads and writes the fields
 * directly because access is set to FIELD. Single-valued children (broker name, storage, thread
 * pool, access log, server cluster) use plain get and set, and their isSet methods only test for
 * null. Each list-valued child is created on the first get, so callers add to or remove from the
 * returned live list; its isSet method counts an empty list as unset, and its unset method drops
 * the list back to null. The default-handling methods pass only through the access log.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * The propOrder list fixes the order in which the child elements are written, so a new field must
 * also be added there or JAXB rejects the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jms-serverType", propOrder = {
    "brokerName",
    "storage",
    "threadPool",
    "accessLog",
    "serviceConfig",
    "connectionFactory",
    "destination",
    "durableSubscriber",
    "jmsServerCluster",
    "queueCluster",
    "topicCluster"
})
public class JmsServerType extends JeusBinding {

    @XmlElement(name = "broker-name")
    protected String brokerName;

    @XmlElement(name = "storage")
    protected StorageType storage;

    @XmlElement(name = "thread-pool")
    protected JmsThreadPoolType threadPool;

    @XmlElement(name = "access-log")
    protected SystemLoggingType accessLog;

    // The list fields here are null until a getter or the unmarshaller creates them, so code
    // inside this class must test for null before walking them.
    @XmlElement(name = "service-config")
    protected List<ServiceConfig> serviceConfig;

    @XmlElement(name = "connection-factory")
    protected List<ConnectionFactoryType> connectionFactory;

    @XmlElement(name = "destination")
    protected List<DestinationType> destination;

    @XmlElement(name = "durable-subscriber")
    protected List<DurableSubscriberType> durableSubscriber;

    @XmlElement(name = "jms-server-cluster")
    protected JmsServerClusterType jmsServerCluster;

    @XmlElement(name = "queue-cluster")
    protected List<QueueClusterType> queueCluster;

    @XmlElement(name = "topic-cluster")
    protected List<TopicClusterType> topicCluster;

    // Broker name has no getter default: an absent element gives null, the same as an explicit
    // null set.
    public String getBrokerName() {
        return brokerName;
    }

    public void setBrokerName(String value) {
        this.brokerName = value;
    }

    public boolean isSetBrokerName() {
        return (this.brokerName != null);
    }

    public StorageType getStorage() {
        return storage;
    }

    public void setStorage(StorageType value) {
        this.storage = value;
    }

    public boolean isSetStorage() {
        return (this.storage != null);
    }

    public JmsThreadPoolType getThreadPool() {
        return threadPool;
    }

    public void setThreadPool(JmsThreadPoolType value) {
        this.threadPool = value;
    }

    public boolean isSetThreadPool() {
        return (this.threadPool != null);
    }

    public SystemLoggingType getAccessLog() {
        return accessLog;
    }

    public void setAccessLog(SystemLoggingType value) {
        this.accessLog = value;
    }

    public boolean isSetAccessLog() {
        return (this.accessLog != null);
    }

    // Creating the list on first access lets callers write getServiceConfig().add(x) without a
    // setter; the list returned is the stored one, so changes to it change this object.
    public List<ServiceConfig> getServiceConfig() {
        if (serviceConfig == null) {
            serviceConfig = new ArrayList<ServiceConfig>();
        }
        return this.serviceConfig;
    }

    // An empty list reports false, so after getServiceConfig() alone, with nothing added, the
    // property still reads as unset.
    public boolean isSetServiceConfig() {
        return ((this.serviceConfig != null) && (!this.serviceConfig.isEmpty()));
    }

    // Setting the field to null rather than clearing the list means a list taken earlier by a
    // caller no longer belongs to this object, and later changes to it are not seen here.
    public void unsetServiceConfig() {
        this.serviceConfig = null;
    }

    public List<ConnectionFactoryType> getConnectionFactory() {
        if (connectionFactory == null) {
            connectionFactory = new ArrayList<ConnectionFactoryType>();
        }
        return this.connectionFactory;
    }

    public boolean isSetConnectionFactory() {
        return ((this.connectionFactory != null) && (!this.connectionFactory.isEmpty()));
    }

    public void unsetConnectionFactory() {
        this.connectionFactory = null;
    }

    public List<DestinationType> getDestination() {
        if (destination == null) {
            destination = new ArrayList<DestinationType>();
        }
        return this.destination;
    }

    public boolean isSetDestination() {
        return ((this.destination != null) && (!this.destination.isEmpty()));
    }

    public void unsetDestination() {
        this.destination = null;
    }

    public List<DurableSubscriberType> getDurableSubscriber() {
        if (durableSubscriber == null) {
            durableSubscriber = new ArrayList<DurableSubscriberType>();
        }
        return this.durableSubscriber;
    }

    public boolean isSetDurableSubscriber() {
        return ((this.durableSubscriber != null) && (!this.durableSubscriber.isEmpty()));
    }

    public void unsetDurableSubscriber() {
        this.durableSubscriber = null;
    }

    public JmsServerClusterType getJmsServerCluster() {
        return jmsServerCluster;
    }

    public void setJmsServerCluster(JmsServerClusterType value) {
        this.jmsServerCluster = value;
    }

    public boolean isSetJmsServerCluster() {
        return (this.jmsServerCluster != null);
    }

    public List<QueueClusterType> getQueueCluster() {
        if (queueCluster == null) {
            queueCluster = new ArrayList<QueueClusterType>();
        }
        return this.queueCluster;
    }

    public boolean isSetQueueCluster() {
        return ((this.queueCluster != null) && (!this.queueCluster.isEmpty()));
    }

    public void unsetQueueCluster() {
        this.queueCluster = null;
    }

    public List<TopicClusterType> getTopicCluster() {
        if (topicCluster == null) {
            topicCluster = new ArrayList<TopicClusterType>();
        }
        return this.topicCluster;
    }

    public boolean isSetTopicCluster() {
        return ((this.topicCluster != null) && (!this.topicCluster.isEmpty()));
    }

    public void unsetTopicCluster() {
        this.topicCluster = null;
    }

    /**
     * Returns a deep copy of this object and everything below it.
     */
    public JmsServerType cloneJmsServerType() throws JAXBException {
        // The cast throws ClassCastException if the copy is of some other class; JAXBException
        // from the copy is passed on to the caller.
        return (JmsServerType) BindingSupport.deepCopy(this);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Of all the child elements, only the access log is visited here; when it is null it is
        // left null rather than created.
        if (accessLog != null) {
            accessLog.fillDefault();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // Mirrors fillDefault: only the access log is visited, and a null one is skipped.
        if (accessLog != null) {
            accessLog.cleanDefault();
        }
    }
}
