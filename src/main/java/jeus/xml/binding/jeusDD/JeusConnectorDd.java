/*
 * Serves as the root element jeus-connector-dd, holding whether to use a work manager, a worker
 * pool, a list of connection pools and a module name. The flag is a nullable Boolean exposed as a
 * primitive that reads false when unset. The pool list is created by its getter, which returns the
 * live list.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-connector-ddType", propOrder = {
    "useWorkmanager",
    "workerPool",
    "connectionPool",
    "moduleName"
})
@XmlRootElement(name = "jeus-connector-dd")
public class JeusConnectorDd extends JeusBinding {

    @XmlElement(name = "use-workmanager")
    protected Boolean useWorkmanager;

    @XmlElement(name = "worker-pool")
    protected WorkerPoolType workerPool;

    @XmlElement(name = "connection-pool")
    protected List<ConnectionPoolType> connectionPool;

    @XmlElement(name = "module-name")
    protected String moduleName;

    // Null becomes false; isSetUseWorkmanager separates a missing element from an explicit false.
    public boolean isUseWorkmanager() {
        return (useWorkmanager == null) ? false : useWorkmanager;
    }

    public void setUseWorkmanager(boolean value) {
        this.useWorkmanager = value;
    }

    public boolean isSetUseWorkmanager() {
        return (this.useWorkmanager != null);
    }

    // The primitive setter cannot store null, so this is the way to restore the absent state.
    public void unsetUseWorkmanager() {
        this.useWorkmanager = null;
    }

    public WorkerPoolType getWorkerPool() {
        return workerPool;
    }

    public void setWorkerPool(WorkerPoolType value) {
        this.workerPool = value;
    }

    public boolean isSetWorkerPool() {
        return (this.workerPool != null);
    }

    // Callers add pools to the returned list; there is no setter to replace it.
    public List<ConnectionPoolType> getConnectionPool() {
        if (connectionPool == null) {
            connectionPool = new ArrayList<ConnectionPoolType>();
        }
        return this.connectionPool;
    }

    public boolean isSetConnectionPool() {
        return ((this.connectionPool != null) && (!this.connectionPool.isEmpty()));
    }

    // The next getConnectionPool call starts a fresh empty list.
    public void unsetConnectionPool() {
        this.connectionPool = null;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String value) {
        this.moduleName = value;
    }

    public boolean isSetModuleName() {
        return (this.moduleName != null);
    }
}
