/*
 * Holds one connection pool's settings as JAXB-bound fields written in propOrder order: identity
 * and transaction strings, nested pool-management and log-file elements, a repeating property
 * list, credentials, flags and two timeouts. Nothing is filled in or cleaned here; each getter
 * reports what was read or set. The use-wrapper and skip-connection-matching flags and both
 * timeouts are stored boxed so absence survives, and their getters turn absence into false or 0L.
 * use-lazy-transaction-enlistment instead exposes the Boolean itself, so callers see null when it
 * is absent.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connection-poolType", propOrder = {
    "exportName",
    "transactionSupport",
    "poolManagement",
    "property",
    "user",
    "password",
    "useWrapper",
    "skipConnectionMatching",
    "dissociationTimeout",
    "invalidationTimeout",
    "logFile",
    "connectionfactoryInterface",
    "useLazyTransactionEnlistment"
})
public class ConnectionPoolType extends JeusBinding {

    @XmlElement(name = "export-name")
    protected String exportName;

    @XmlElement(name = "transaction-support")
    protected String transactionSupport;

    @XmlElement(name = "pool-management")
    protected PoolManagementType poolManagement;

    // Null until first needed; getProperty creates it on demand, and entries keep document order.
    @XmlElement(name = "property")
    protected List<TypePropertyType> property;

    @XmlElement(name = "user")
    protected String user;

    @XmlElement(name = "password")
    protected String password;

    @XmlElement(name = "use-wrapper")
    protected Boolean useWrapper;

    @XmlElement(name = "skip-connection-matching")
    protected Boolean skipConnectionMatching;

    @XmlElement(name = "dissociation-timeout")
    protected Long dissociationTimeout;

    @XmlElement(name = "invalidation-timeout")
    protected Long invalidationTimeout;

    @XmlElement(name = "log-file")
    protected LogFileType logFile;

    @XmlElement(name = "connectionfactory-interface")
    protected String connectionfactoryInterface;

    @XmlElement(name = "use-lazy-transaction-enlistment")
    protected Boolean useLazyTransactionEnlistment;

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }

    public boolean isSetExportName() {
        return (this.exportName != null);
    }

    public String getTransactionSupport() {
        return transactionSupport;
    }

    public void setTransactionSupport(String value) {
        this.transactionSupport = value;
    }

    public boolean isSetTransactionSupport() {
        return (this.transactionSupport != null);
    }

    public PoolManagementType getPoolManagement() {
        return poolManagement;
    }

    public void setPoolManagement(PoolManagementType value) {
        this.poolManagement = value;
    }

    public boolean isSetPoolManagement() {
        return (this.poolManagement != null);
    }

    // Returns the live list, creating an empty one on the first call, so callers add entries
    // through the returned list because there is no setter. After this call the field is non-null
    // even if nothing is added.
    public List<TypePropertyType> getProperty() {
        if (property == null) {
            property = new ArrayList<TypePropertyType>();
        }
        return this.property;
    }

    // An empty list counts as unset, so a pool whose list was created by getProperty but never
    // filled still reports false.
    public boolean isSetProperty() {
        return ((this.property != null) && (!this.property.isEmpty()));
    }

    // Drops the list; a list obtained earlier from getProperty is then detached, and changes to it
    // no longer reach this pool.
    public void unsetProperty() {
        this.property = null;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String value) {
        this.user = value;
    }

    public boolean isSetUser() {
        return (this.user != null);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public boolean isSetPassword() {
        return (this.password != null);
    }

    // Absent and explicit false both read as false; isSetUseWrapper tells them apart.
    public boolean isUseWrapper() {
        return (useWrapper == null) ? false : useWrapper;
    }

    public void setUseWrapper(boolean value) {
        this.useWrapper = value;
    }

    public boolean isSetUseWrapper() {
        return (this.useWrapper != null);
    }

    public void unsetUseWrapper() {
        this.useWrapper = null;
    }

    // An absent skip-connection-matching flag also reads as false.
    public boolean isSkipConnectionMatching() {
        return (skipConnectionMatching == null) ? false : skipConnectionMatching;
    }

    public void setSkipConnectionMatching(boolean value) {
        this.skipConnectionMatching = value;
    }

    public boolean isSetSkipConnectionMatching() {
        return (this.skipConnectionMatching != null);
    }

    public void unsetSkipConnectionMatching() {
        this.skipConnectionMatching = null;
    }

    // An absent dissociation timeout reads as 0L, the same as an explicit 0, so only
    // isSetDissociationTimeout shows whether it was given.
    public long getDissociationTimeout() {
        return (dissociationTimeout == null) ? 0L : dissociationTimeout;
    }

    public void setDissociationTimeout(long value) {
        this.dissociationTimeout = value;
    }

    public boolean isSetDissociationTimeout() {
        return (this.dissociationTimeout != null);
    }

    public void unsetDissociationTimeout() {
        this.dissociationTimeout = null;
    }

    // Same rule for the invalidation timeout: absent reads as 0L.
    public long getInvalidationTimeout() {
        return (invalidationTimeout == null) ? 0L : invalidationTimeout;
    }

    public void setInvalidationTimeout(long value) {
        this.invalidationTimeout = value;
    }

    public boolean isSetInvalidationTimeout() {
        return (this.invalidationTimeout != null);
    }

    public void unsetInvalidationTimeout() {
        this.invalidationTimeout = null;
    }

    public LogFileType getLogFile() {
        return logFile;
    }

    public void setLogFile(LogFileType value) {
        this.logFile = value;
    }

    public boolean isSetLogFile() {
        return (this.logFile != null);
    }

    public String getConnectionfactoryInterface() {
        return connectionfactoryInterface;
    }

    public void setConnectionfactoryInterface(String value) {
        this.connectionfactoryInterface = value;
    }

    public boolean isSetConnectionfactoryInterface() {
        return (this.connectionfactoryInterface != null);
    }

    // Returns the boxed value unchanged, so, unlike isUseWrapper, the caller must handle null for
    // an absent element.
    public Boolean getUseLazyTransactionEnlistment() {
        return useLazyTransactionEnlistment;
    }

    // Accepts null, which clears the flag; there is no separate unset method for it.
    public void setUseLazyTransactionEnlistment(Boolean value) {
        this.useLazyTransactionEnlistment = value;
    }

    public boolean isSetUseLazyTransactionEnlistment() {
        return (this.useLazyTransactionEnlistment != null);
    }
}
