/*
 * Groups a resource adapter's connection pools, an optional worker pool and a module id, and
 * passes default handling down to them. fillDefault and cleanDefault walk every connection pool in
 * list order and then the worker pool, calling the same method on each; this class holds no
 * defaults of its own.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connectorType", propOrder = {
    "connectionPool",
    "workerPool",
    "resourceAdapterModuleId"
})
public class ConnectorType extends JeusBinding {

    @XmlElement(name = "connection-pool")
    protected List<ConnectorConnectionPoolType> connectionPool;

    @XmlElement(name = "worker-pool")
    protected JcaWorkerPoolType workerPool;

    @XmlElement(name = "resource-adapter-module-id")
    protected String resourceAdapterModuleId;

    // Live list created on the first call; pools are added through it because there is no setter.
    public List<ConnectorConnectionPoolType> getConnectionPool() {
        if (connectionPool == null) {
            connectionPool = new ArrayList<ConnectorConnectionPoolType>();
        }
        return this.connectionPool;
    }

    public boolean isSetConnectionPool() {
        return ((this.connectionPool != null) && (!this.connectionPool.isEmpty()));
    }

    public void unsetConnectionPool() {
        this.connectionPool = null;
    }

    public JcaWorkerPoolType getWorkerPool() {
        return workerPool;
    }

    public void setWorkerPool(JcaWorkerPoolType value) {
        this.workerPool = value;
    }

    public boolean isSetWorkerPool() {
        return (this.workerPool != null);
    }

    public String getResourceAdapterModuleId() {
        return resourceAdapterModuleId;
    }

    public void setResourceAdapterModuleId(String value) {
        this.resourceAdapterModuleId = value;
    }

    public boolean isSetResourceAdapterModuleId() {
        return (this.resourceAdapterModuleId != null);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // A null list is skipped, but a null entry inside it throws NullPointerException at
        // item.fillDefault(); a JAXBException from one pool stops the loop, leaving earlier pools
        // filled and later ones untouched.
        if (connectionPool != null) {
            for (ConnectorConnectionPoolType item : connectionPool) {
                item.fillDefault();
            }
        }
        // Visited after the pools, so an exception from a pool leaves the worker pool unfilled.
        if (workerPool != null) {
            workerPool.fillDefault();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // Same walk as fillDefault; each pool nulls its own default-valued fields, and the pools
        // themselves stay in the list.
        if (connectionPool != null) {
            for (ConnectorConnectionPoolType item : connectionPool) {
                item.cleanDefault();
            }
        }
        if (workerPool != null) {
            workerPool.cleanDefault();
        }
    }
}
