/*
 * Binds one connector connection pool and keeps its schema defaults in three matched places: the
 * getDefault methods, fillDefault and cleanDefault. fillDefault writes a default into each absent
 * flag and number, then passes the call to the wait-free-connection, connection-validation and
 * connection-trace children that exist. cleanDefault walks the same children and nulls every value
 * equal to its default. Running fillDefault and then cleanDefault therefore returns each of these
 * fields to null, whether it was absent or explicitly given its default. The boxed getters return
 * the stored value, null included, so callers fall back to a getDefault method themselves.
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
@XmlType(name = "connector-connection-poolType", propOrder = {
    "pooling",
    "waitFreeConnection",
    "useMatchConnection",
    "allowDisposableConnectionWhenMatchFailed",
    "useLazyTransactionEnlistment",
    "connectionValidation",
    "connectionTrace",
    "maxUseCount",
    "poolDestroyTimeout",
    "property",
    "connectionPoolId",
    "connectionfactoryInterface",
    "transactionSupport",
    "user",
    "password",
    "actionOnConnectionLeak"
})
public class ConnectorConnectionPoolType extends JeusBinding {

    @XmlElement(name = "pooling")
    protected OldPoolingType pooling;

    @XmlElement(name = "wait-free-connection")
    protected WaitFreeConnectionType waitFreeConnection;

    @XmlElement(name = "use-match-connection")
    protected Boolean useMatchConnection;

    @XmlElement(name = "allow-disposable-connection-when-match-failed")
    protected Boolean allowDisposableConnectionWhenMatchFailed;

    @XmlElement(name = "use-lazy-transaction-enlistment")
    protected Boolean useLazyTransactionEnlistment;

    @XmlElement(name = "connection-validation")
    protected JcaConnectionValidationType connectionValidation;

    @XmlElement(name = "connection-trace")
    protected JcaConnectionTraceType connectionTrace;

    @XmlElement(name = "max-use-count")
    protected Integer maxUseCount;

    @XmlElement(name = "pool-destroy-timeout")
    protected Long poolDestroyTimeout;

    @XmlElement(name = "property")
    protected List<TypePropertyType> property;

    @XmlElement(name = "connection-pool-id")
    protected String connectionPoolId;

    @XmlElement(name = "connectionfactory-interface")
    protected String connectionfactoryInterface;

    @XmlElement(name = "transaction-support")
    protected String transactionSupport;

    @XmlElement(name = "user")
    protected String user;

    @XmlElement(name = "password")
    protected String password;

    @XmlElement(name = "action-on-connection-leak")
    protected String actionOnConnectionLeak;

    // The pooling child is visited by neither fillDefault nor cleanDefault.
    public OldPoolingType getPooling() {
        return pooling;
    }

    public void setPooling(OldPoolingType value) {
        this.pooling = value;
    }

    public boolean isSetPooling() {
        return (this.pooling != null);
    }

    public WaitFreeConnectionType getWaitFreeConnection() {
        return waitFreeConnection;
    }

    public void setWaitFreeConnection(WaitFreeConnectionType value) {
        this.waitFreeConnection = value;
    }

    public boolean isSetWaitFreeConnection() {
        return (this.waitFreeConnection != null);
    }

    // Returns null when the element is absent, not the default; combine it with
    // getDefaultUseMatchConnection, which is true, to get the effective value.
    public Boolean getUseMatchConnection() {
        return useMatchConnection;
    }

    public void setUseMatchConnection(Boolean value) {
        this.useMatchConnection = value;
    }

    // True after fillDefault in every case, and false again after cleanDefault if the value was
    // true.
    public boolean isSetUseMatchConnection() {
        return (this.useMatchConnection != null);
    }

    // Must stay equal to the value fillDefault writes and cleanDefault compares against; changing
    // one without the others lets filled values survive cleaning.
    public boolean getDefaultUseMatchConnection() {
        return true;
    }

    public Boolean getAllowDisposableConnectionWhenMatchFailed() {
        return allowDisposableConnectionWhenMatchFailed;
    }

    public void setAllowDisposableConnectionWhenMatchFailed(Boolean value) {
        this.allowDisposableConnectionWhenMatchFailed = value;
    }

    public boolean isSetAllowDisposableConnectionWhenMatchFailed() {
        return (this.allowDisposableConnectionWhenMatchFailed != null);
    }

    // Default false, mirrored in fillDefault and cleanDefault.
    public boolean getDefaultAllowDisposableConnectionWhenMatchFailed() {
        return false;
    }

    public Boolean getUseLazyTransactionEnlistment() {
        return useLazyTransactionEnlistment;
    }

    public void setUseLazyTransactionEnlistment(Boolean value) {
        this.useLazyTransactionEnlistment = value;
    }

    public boolean isSetUseLazyTransactionEnlistment() {
        return (this.useLazyTransactionEnlistment != null);
    }

    public boolean getDefaultUseLazyTransactionEnlistment() {
        return false;
    }

    public JcaConnectionValidationType getConnectionValidation() {
        return connectionValidation;
    }

    public void setConnectionValidation(JcaConnectionValidationType value) {
        this.connectionValidation = value;
    }

    public boolean isSetConnectionValidation() {
        return (this.connectionValidation != null);
    }

    public JcaConnectionTraceType getConnectionTrace() {
        return connectionTrace;
    }

    public void setConnectionTrace(JcaConnectionTraceType value) {
        this.connectionTrace = value;
    }

    public boolean isSetConnectionTrace() {
        return (this.connectionTrace != null);
    }

    public Integer getMaxUseCount() {
        return maxUseCount;
    }

    public void setMaxUseCount(Integer value) {
        this.maxUseCount = value;
    }

    public boolean isSetMaxUseCount() {
        return (this.maxUseCount != null);
    }

    // Default 0 for max-use-count, mirrored by fillDefault and cleanDefault.
    public int getDefaultMaxUseCount() {
        return 0;
    }

    public Long getPoolDestroyTimeout() {
        return poolDestroyTimeout;
    }

    public void setPoolDestroyTimeout(Long value) {
        this.poolDestroyTimeout = value;
    }

    public boolean isSetPoolDestroyTimeout() {
        return (this.poolDestroyTimeout != null);
    }

    // Default of 10000; fillDefault writes 10000L and cleanDefault compares with 10000L, so all
    // three must change together.
    public long getDefaultPoolDestroyTimeout() {
        return 10000L;
    }

    // Returns the live list, creating it on the first call; entries are added through it, and
    // neither fillDefault nor cleanDefault visits them.
    public List<TypePropertyType> getProperty() {
        if (property == null) {
            property = new ArrayList<TypePropertyType>();
        }
        return this.property;
    }

    public boolean isSetProperty() {
        return ((this.property != null) && (!this.property.isEmpty()));
    }

    public void unsetProperty() {
        this.property = null;
    }

    public String getConnectionPoolId() {
        return connectionPoolId;
    }

    public void setConnectionPoolId(String value) {
        this.connectionPoolId = value;
    }

    public boolean isSetConnectionPoolId() {
        return (this.connectionPoolId != null);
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

    public String getTransactionSupport() {
        return transactionSupport;
    }

    public void setTransactionSupport(String value) {
        this.transactionSupport = value;
    }

    public boolean isSetTransactionSupport() {
        return (this.transactionSupport != null);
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

    public String getActionOnConnectionLeak() {
        return actionOnConnectionLeak;
    }

    public void setActionOnConnectionLeak(String value) {
        this.actionOnConnectionLeak = value;
    }

    public boolean isSetActionOnConnectionLeak() {
        return (this.actionOnConnectionLeak != null);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Children are visited only when present; fillDefault never creates a missing
        // wait-free-connection, validation or trace element.
        if (waitFreeConnection != null) {
            waitFreeConnection.fillDefault();
        }
        // Example: an absent use-match-connection becomes true, absent allow-disposable and
        // lazy-enlistment flags become false, an absent max-use-count becomes 0 and an absent
        // pool-destroy-timeout becomes 10000L; values already present, even non-default ones such
        // as 5000L, are kept.
        if (useMatchConnection == null) {
            useMatchConnection = true;
        }
        if (allowDisposableConnectionWhenMatchFailed == null) {
            allowDisposableConnectionWhenMatchFailed = false;
        }
        if (useLazyTransactionEnlistment == null) {
            useLazyTransactionEnlistment = false;
        }
        if (connectionValidation != null) {
            connectionValidation.fillDefault();
        }
        if (connectionTrace != null) {
            connectionTrace.fillDefault();
        }
        if (maxUseCount == null) {
            maxUseCount = 0;
        }
        // The literal must be a long: autoboxed 10000L is a Long matching the Long field, which
        // cleanDefault later compares with equals.
        if (poolDestroyTimeout == null) {
            poolDestroyTimeout = 10000L;
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // The child reference is never nulled here, so the child element stays even when cleaning
        // removes its values.
        if (waitFreeConnection != null) {
            waitFreeConnection.cleanDefault();
        }
        // After this an explicit true can't be told from the default, so a file written after
        // cleaning omits use-match-connection whether it was written as true or left out.
        if ((useMatchConnection != null) && useMatchConnection.equals(true)) {
            useMatchConnection = null;
        }
        if ((allowDisposableConnectionWhenMatchFailed != null) && allowDisposableConnectionWhenMatchFailed.equals(false)) {
            allowDisposableConnectionWhenMatchFailed = null;
        }
        if ((useLazyTransactionEnlistment != null) && useLazyTransactionEnlistment.equals(false)) {
            useLazyTransactionEnlistment = null;
        }
        if (connectionValidation != null) {
            connectionValidation.cleanDefault();
        }
        if (connectionTrace != null) {
            connectionTrace.cleanDefault();
        }
        // equals(0) boxes 0 to an Integer, matching the Integer field; a max-use-count of 3 is
        // kept, while 0 becomes null.
        if ((maxUseCount != null) && maxUseCount.equals(0)) {
            maxUseCount = null;
        }
        // equals(10000L) boxes to a Long; equals(10000) would box to an Integer and never match
        // the Long field, so the default would stay in the file.
        if ((poolDestroyTimeout != null) && poolDestroyTimeout.equals(10000L)) {
            poolDestroyTimeout = null;
        }
    }
}
