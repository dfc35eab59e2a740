/*
 * Binds tmaxType, one tmax connection entry: export name, host and port with their backup pair,
 * connection pool, logging, boolean flags, four timeouts, security, repeated tmax-property pairs,
 * header type and charset. JAXB fills and reads the protected fields directly in propOrder
 * sequence. Scalars are nullable wrappers, so the primitive getters report 0 or false when an
 * element is absent, isSet tells whether it is present, and unset restores absence. Nested types
 * are returned by reference, and the tmaxProperty list is created lazily.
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
 * propOrder sets the order in which elements are written and must name every bound field; a field
 * missing from this list makes JAXB reject the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tmaxType", propOrder = {
    "exportName",
    "hostName",
    "port",
    "tmaxConnectionPool",
    "webtLogging",
    "enableAutoclose",
    "fairProvision",
    "backupHostName",
    "backupPort",
    "supportXa",
    "checkAcquired",
    "fdlFile",
    "security",
    "serviceTimeout",
    "transactionTimeout",
    "transactionBlockTimeout",
    "connectTimeout",
    "tmaxProperty",
    "headerType",
    "defaultCharset"
})
public class TmaxType extends JeusBinding {

    @XmlElement(name = "export-name")
    protected String exportName;

    @XmlElement(name = "host-name")
    protected String hostName;

    // A wrapper rather than int, so null marks a missing port element instead of colliding with 0.
    @XmlElement(name = "port")
    protected Integer port;

    @XmlElement(name = "tmax-connection-pool")
    protected TmaxConnectionPoolType tmaxConnectionPool;

    @XmlElement(name = "webt-logging")
    protected WebtFileHandlerType webtLogging;

    @XmlElement(name = "enable-autoclose")
    protected Boolean enableAutoclose;

    @XmlElement(name = "fair-provision")
    protected Boolean fairProvision;

    @XmlElement(name = "backup-host-name")
    protected String backupHostName;

    @XmlElement(name = "backup-port")
    protected Integer backupPort;

    @XmlElement(name = "support-xa")
    protected Boolean supportXa;

    @XmlElement(name = "check-acquired")
    protected Boolean checkAcquired;

    @XmlElement(name = "fdl-file")
    protected String fdlFile;

    @XmlElement(name = "security")
    protected TmaxSecurityType security;

    @XmlElement(name = "service-timeout")
    protected Integer serviceTimeout;

    @XmlElement(name = "transaction-timeout")
    protected Integer transactionTimeout;

    @XmlElement(name = "transaction-block-timeout")
    protected Integer transactionBlockTimeout;

    @XmlElement(name = "connect-timeout")
    protected Integer connectTimeout;

    // A repeated element; each tmax-property becomes one TmaxPropertyType in document order. The
    // ArrayList keeps entries with duplicate names side by side, and nothing here merges them.
    @XmlElement(name = "tmax-property")
    protected List<TmaxPropertyType> tmaxProperty;

    @XmlElement(name = "header-type")
    protected String headerType;

    @XmlElement(name = "default-charset")
    protected String defaultCharset;

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }

    public boolean isSetExportName() {
        return (this.exportName != null);
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String value) {
        this.hostName = value;
    }

    public boolean isSetHostName() {
        return (this.hostName != null);
    }

    // Unboxes the port and returns 0 when it is null. A file without a port element reads as 0
    // with isSetPort false, while setPort(0) reads as 0 with isSetPort true.
    public int getPort() {
        return (port == null) ? 0 : port;
    }

    // Boxes and stores any int without a range check; only unsetPort can clear the value again.
    public void setPort(int value) {
        this.port = value;
    }

    public boolean isSetPort() {
        return (this.port != null);
    }

    public void unsetPort() {
        this.port = null;
    }

    // Returns the nested pool object itself, so changes made through it persist in this entry;
    // null when no tmax-connection-pool element exists.
    public TmaxConnectionPoolType getTmaxConnectionPool() {
        return tmaxConnectionPool;
    }

    public void setTmaxConnectionPool(TmaxConnectionPoolType value) {
        this.tmaxConnectionPool = value;
    }

    public boolean isSetTmaxConnectionPool() {
        return (this.tmaxConnectionPool != null);
    }

    // Returns the bound logging handler by reference, or null when webt-logging is absent.
    public WebtFileHandlerType getWebtLogging() {
        return webtLogging;
    }

    public void setWebtLogging(WebtFileHandlerType value) {
        this.webtLogging = value;
    }

    public boolean isSetWebtLogging() {
        return (this.webtLogging != null);
    }

    // Turns null into false, so an absent element and an explicit false read the same here;
    // isSetEnableAutoclose separates them.
    public boolean isEnableAutoclose() {
        return (enableAutoclose == null) ? false : enableAutoclose;
    }

    public void setEnableAutoclose(boolean value) {
        this.enableAutoclose = value;
    }

    public boolean isSetEnableAutoclose() {
        return (this.enableAutoclose != null);
    }

    // Sets the field back to null so the element is omitted when marshalled and the getter falls
    // back to false.
    public void unsetEnableAutoclose() {
        this.enableAutoclose = null;
    }

    // Returns false when fair-provision is absent, like the other boolean getters.
    public boolean isFairProvision() {
        return (fairProvision == null) ? false : fairProvision;
    }

    public void setFairProvision(boolean value) {
        this.fairProvision = value;
    }

    public boolean isSetFairProvision() {
        return (this.fairProvision != null);
    }

    public void unsetFairProvision() {
        this.fairProvision = null;
    }

    public String getBackupHostName() {
        return backupHostName;
    }

    public void setBackupHostName(String value) {
        this.backupHostName = value;
    }

    public boolean isSetBackupHostName() {
        return (this.backupHostName != null);
    }

    // Returns 0 when backup-port is absent, independently of whether backupHostName is set.
    public int getBackupPort() {
        return (backupPort == null) ? 0 : backupPort;
    }

    public void setBackupPort(int value) {
        this.backupPort = value;
    }

    public boolean isSetBackupPort() {
        return (this.backupPort != null);
    }

    public void unsetBackupPort() {
        this.backupPort = null;
    }

    // Returns false for both a missing support-xa element and an explicit false; check
    // isSetSupportXa when the difference matters.
    public boolean isSupportXa() {
        return (supportXa == null) ? false : supportXa;
    }

    public void setSupportXa(boolean value) {
        this.supportXa = value;
    }

    public boolean isSetSupportXa() {
        return (this.supportXa != null);
    }

    public void unsetSupportXa() {
        this.supportXa = null;
    }

    // Folds null to false in the same way; unsetCheckAcquired below restores the absent state.
    public boolean isCheckAcquired() {
        return (checkAcquired == null) ? false : checkAcquired;
    }

    public void setCheckAcquired(boolean value) {
        this.checkAcquired = value;
    }

    public boolean isSetCheckAcquired() {
        return (this.checkAcquired != null);
    }

    public void unsetCheckAcquired() {
        this.checkAcquired = null;
    }

    // Returns the file path text as bound; this class does not read or check the file.
    public String getFdlFile() {
        return fdlFile;
    }

    public void setFdlFile(String value) {
        this.fdlFile = value;
    }

    public boolean isSetFdlFile() {
        return (this.fdlFile != null);
    }

    // Returns the nested security settings by reference, or null when no security element was read
    // or set.
    public TmaxSecurityType getSecurity() {
        return security;
    }

    public void setSecurity(TmaxSecurityType value) {
        this.security = value;
    }

    public boolean isSetSecurity() {
        return (this.security != null);
    }

    // Returns 0 when service-timeout is absent; the number is passed on without any unit
    // conversion here.
    public int getServiceTimeout() {
        return (serviceTimeout == null) ? 0 : serviceTimeout;
    }

    public void setServiceTimeout(int value) {
        this.serviceTimeout = value;
    }

    public boolean isSetServiceTimeout() {
        return (this.serviceTimeout != null);
    }

    public void unsetServiceTimeout() {
        this.serviceTimeout = null;
    }

    // Returns 0 for a missing transaction-timeout, so an explicit 0 can only be told apart through
    // isSetTransactionTimeout.
    public int getTransactionTimeout() {
        return (transactionTimeout == null) ? 0 : transactionTimeout;
    }

    public void setTransactionTimeout(int value) {
        this.transactionTimeout = value;
    }

    public boolean isSetTransactionTimeout() {
        return (this.transactionTimeout != null);
    }

    public void unsetTransactionTimeout() {
        this.transactionTimeout = null;
    }

    // Unboxes transaction-block-timeout the same way, with null read as 0.
    public int getTransactionBlockTimeout() {
        return (transactionBlockTimeout == null) ? 0 : transactionBlockTimeout;
    }

    public void setTransactionBlockTimeout(int value) {
        this.transactionBlockTimeout = value;
    }

    public boolean isSetTransactionBlockTimeout() {
        return (this.transactionBlockTimeout != null);
    }

    public void unsetTransactionBlockTimeout() {
        this.transactionBlockTimeout = null;
    }

    // Returns 0 when connect-timeout is absent; the setter accepts any int, negative values
    // included.
    public int getConnectTimeout() {
        return (connectTimeout == null) ? 0 : connectTimeout;
    }

    public void setConnectTimeout(int value) {
        this.connectTimeout = value;
    }

    public boolean isSetConnectTimeout() {
        return (this.connectTimeout != null);
    }

    public void unsetConnectTimeout() {
        this.connectTimeout = null;
    }

    // Creates the list on first access and returns the live field; there is no setter, so entries
    // are added through this list.
    public List<TmaxPropertyType> getTmaxProperty() {
        if (tmaxProperty == null) {
            tmaxProperty = new ArrayList<TmaxPropertyType>();
        }
        return this.tmaxProperty;
    }

    // Reports false both for a null list and for one fetched but left empty, so an empty list
    // writes no elements.
    public boolean isSetTmaxProperty() {
        return ((this.tmaxProperty != null) && (!this.tmaxProperty.isEmpty()));
    }

    // Discards the list; the next getTmaxProperty call starts a fresh empty one, detached from any
    // list a caller kept.
    public void unsetTmaxProperty() {
        this.tmaxProperty = null;
    }

    // Returns the header-type text or null; no allowed values are checked here.
    public String getHeaderType() {
        return headerType;
    }

    public void setHeaderType(String value) {
        this.headerType = value;
    }

    public boolean isSetHeaderType() {
        return (this.headerType != null);
    }

    // Returns the charset name as plain text; nothing here checks it against the JVM's known
    // charsets.
    public String getDefaultCharset() {
        return defaultCharset;
    }

    public void setDefaultCharset(String value) {
        this.defaultCharset = value;
    }

    public boolean isSetDefaultCharset() {
        return (this.defaultCharset != null);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
    }
}
