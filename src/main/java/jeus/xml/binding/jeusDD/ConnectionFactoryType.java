/*
 * Holds the settings of one connection factory as JAXB-bound fields that are read and written
 * directly, in the element order given by propOrder. Every field starts null, meaning the element
 * was absent, and the isSet methods test exactly that. The two flags are stored as Boolean so
 * absence can be told apart from an explicit false, while their is-getters fold absence into
 * false. fillDefault makes sure a thread-pool child exists, and cleanDefault changes nothing, so
 * after fillDefault the factory keeps a thread-pool element when written.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connection-factoryType", propOrder = {
    "name",
    "type",
    "exportName",
    "clientId",
    "fixedClientId",
    "threadPool",
    "clusteredFactory",
    "service"
})
public class ConnectionFactoryType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "type")
    protected String type;

    @XmlElement(name = "export-name")
    protected String exportName;

    @XmlElement(name = "client-id")
    protected String clientId;

    // Null when the element is absent; once set through the primitive setter it can only become
    // null again through unsetFixedClientId.
    @XmlElement(name = "fixed-client-id")
    protected Boolean fixedClientId;

    @XmlElement(name = "thread-pool")
    protected JmsThreadPoolType threadPool;

    @XmlElement(name = "clustered-factory")
    protected Boolean clusteredFactory;

    @XmlElement(name = "service")
    protected String service;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public boolean isSetType() {
        return (this.type != null);
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }

    public boolean isSetExportName() {
        return (this.exportName != null);
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String value) {
        this.clientId = value;
    }

    public boolean isSetClientId() {
        return (this.clientId != null);
    }

    // Returns false both when the flag is absent and when it is explicitly false; call
    // isSetFixedClientId to tell the two apart.
    public boolean isFixedClientId() {
        return (fixedClientId == null) ? false : fixedClientId;
    }

    public void setFixedClientId(boolean value) {
        this.fixedClientId = value;
    }

    public boolean isSetFixedClientId() {
        return (this.fixedClientId != null);
    }

    // Returns the flag to absent, so isSetFixedClientId reports false and the element is left out
    // when written.
    public void unsetFixedClientId() {
        this.fixedClientId = null;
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

    // Same null-to-false rule as isFixedClientId: an unset clustered-factory flag reads as false.
    public boolean isClusteredFactory() {
        return (clusteredFactory == null) ? false : clusteredFactory;
    }

    public void setClusteredFactory(boolean value) {
        this.clusteredFactory = value;
    }

    public boolean isSetClusteredFactory() {
        return (this.clusteredFactory != null);
    }

    public void unsetClusteredFactory() {
        this.clusteredFactory = null;
    }

    public String getService() {
        return service;
    }

    public void setService(String value) {
        this.service = value;
    }

    public boolean isSetService() {
        return (this.service != null);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // the factory's thread pool, whose size the caller sets
        if (threadPool == null) {
            // Created only when absent, so a pool read from the document keeps its values; the new
            // pool is not itself passed through fillDefault here.
            threadPool = new JmsThreadPoolType();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
    }
}
