/*
 * Holds a connection pool's management settings as JAXB binds them to and from XML. Because access
 * is by field, the marshaller reads and writes the protected fields directly, in propOrder order,
 * without going through the accessors. Each property is null until set, and every isSet method is
 * a null test. Four numeric properties have primitive getters that turn an absent value into zero,
 * plus unset methods that restore null. The remaining properties come back boxed or as objects, so
 * null passes through to the caller. fillDefault and cleanDefault only pass the call down to the
 * nested validation and trace elements.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * propOrder fixes the order in which the child elements are written. A field added to the class
 * must also be listed here, or JAXB rejects the mapping as an illegal annotation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pool-managementType", propOrder = {
    "disposableConnection",
    "waitConnection",
    "min",
    "max",
    "pooledTimeout",
    "period",
    "useMatchConnection",
    "allowDisposableConnectionWhenMatchFailed",
    "connectionValidation",
    "actionOnConnectionLeak",
    "connectionTrace",
    "maxUseCount",
    "poolDestroyTimeout"
})
public class PoolManagementType extends JeusBinding {

    @XmlElement(name = "disposable-connection")
    protected DisposableConnectionType disposableConnection;

    @XmlElement(name = "wait-connection")
    protected WaitConnectionType waitConnection;

    @XmlElement(name = "min")
    protected Integer min;

    @XmlElement(name = "max")
    protected Integer max;

    @XmlElement(name = "pooled-timeout")
    protected Long pooledTimeout;

    @XmlElement(name = "period")
    protected Long period;

    @XmlElement(name = "use-match-connection")
    protected Boolean useMatchConnection;

    @XmlElement(name = "allow-disposable-connection-when-match-failed")
    protected Boolean allowDisposableConnectionWhenMatchFailed;

    @XmlElement(name = "connection-validation")
    protected JcaConnectionValidationType connectionValidation;

    @XmlElement(name = "action-on-connection-leak")
    protected String actionOnConnectionLeak;

    @XmlElement(name = "connection-trace")
    protected JcaConnectionTraceType connectionTrace;

    @XmlElement(name = "max-use-count")
    protected Integer maxUseCount;

    @XmlElement(name = "pool-destroy-timeout")
    protected Long poolDestroyTimeout;

    public DisposableConnectionType getDisposableConnection() {
        return disposableConnection;
    }

    public void setDisposableConnection(DisposableConnectionType value) {
        this.disposableConnection = value;
    }

    public boolean isSetDisposableConnection() {
        return (this.disposableConnection != null);
    }

    public WaitConnectionType getWaitConnection() {
        return waitConnection;
    }

    public void setWaitConnection(WaitConnectionType value) {
        this.waitConnection = value;
    }

    public boolean isSetWaitConnection() {
        return (this.waitConnection != null);
    }

    // Example: with no min element, min stays null and this returns 0, exactly as for an explicit
    // <min>0</min>. Only isSetMin tells the two apart.
    public int getMin() {
        return (min == null) ? 0 : min;
    }

    // The parameter is a primitive, so this can never clear the field. Autoboxing stores a
    // non-null Integer and isSetMin becomes true, so unsetMin is the only way back to absent.
    public void setMin(int value) {
        this.min = value;
    }

    public boolean isSetMin() {
        return (this.min != null);
    }

    public void unsetMin() {
        this.min = null;
    }

    public int getMax() {
        return (max == null) ? 0 : max;
    }

    public void setMax(int value) {
        this.max = value;
    }

    public boolean isSetMax() {
        return (this.max != null);
    }

    public void unsetMax() {
        this.max = null;
    }

    // Same pattern as getMin but for a long: an absent element reads as 0L, so isSetPooledTimeout
    // decides whether a value was actually configured.
    public long getPooledTimeout() {
        return (pooledTimeout == null) ? 0L : pooledTimeout;
    }

    public void setPooledTimeout(long value) {
        this.pooledTimeout = value;
    }

    public boolean isSetPooledTimeout() {
        return (this.pooledTimeout != null);
    }

    public void unsetPooledTimeout() {
        this.pooledTimeout = null;
    }

    // An absent period also reads as 0L, the same as an explicit zero, so check isSetPeriod before
    // relying on the number.
    public long getPeriod() {
        return (period == null) ? 0L : period;
    }

    public void setPeriod(long value) {
        this.period = value;
    }

    public boolean isSetPeriod() {
        return (this.period != null);
    }

    public void unsetPeriod() {
        this.period = null;
    }

    // Returned boxed with no fallback. A caller that unboxes it directly gets a
    // NullPointerException when the element is absent.
    public Boolean getUseMatchConnection() {
        return useMatchConnection;
    }

    public void setUseMatchConnection(Boolean value) {
        this.useMatchConnection = value;
    }

    public boolean isSetUseMatchConnection() {
        return (this.useMatchConnection != null);
    }

    // Same as getUseMatchConnection: null means the element was not given, so test
    // isSetAllowDisposableConnectionWhenMatchFailed or guard against null before unboxing.
    public Boolean getAllowDisposableConnectionWhenMatchFailed() {
        return allowDisposableConnectionWhenMatchFailed;
    }

    public void setAllowDisposableConnectionWhenMatchFailed(Boolean value) {
        this.allowDisposableConnectionWhenMatchFailed = value;
    }

    public boolean isSetAllowDisposableConnectionWhenMatchFailed() {
        return (this.allowDisposableConnectionWhenMatchFailed != null);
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

    // Kept as free text exactly as bound; nothing here checks it against a set of allowed values.
    public String getActionOnConnectionLeak() {
        return actionOnConnectionLeak;
    }

    public void setActionOnConnectionLeak(String value) {
        this.actionOnConnectionLeak = value;
    }

    public boolean isSetActionOnConnectionLeak() {
        return (this.actionOnConnectionLeak != null);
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

    // Unlike min and max, this count has no primitive getter and no unset method. Passing null to
    // setMaxUseCount is how it is cleared.
    public Integer getMaxUseCount() {
        return maxUseCount;
    }

    public void setMaxUseCount(Integer value) {
        this.maxUseCount = value;
    }

    public boolean isSetMaxUseCount() {
        return (this.maxUseCount != null);
    }

    // Boxed like maxUseCount, so an absent timeout comes back as null rather than 0, and
    // setPoolDestroyTimeout(null) clears it.
    public Long getPoolDestroyTimeout() {
        return poolDestroyTimeout;
    }

    public void setPoolDestroyTimeout(Long value) {
        this.poolDestroyTimeout = value;
    }

    public boolean isSetPoolDestroyTimeout() {
        return (this.poolDestroyTimeout != null);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Only the validation and trace children are visited; the scalar fields and the
        // disposable-connection and wait-connection children are left unchanged. A null child is
        // skipped rather than created, so an absent element stays absent after filling.
        if (connectionValidation != null) {
            connectionValidation.fillDefault();
        }
        // Tested separately from the validation child, so a missing validation element does not
        // stop the trace element from being filled.
        if (connectionTrace != null) {
            connectionTrace.fillDefault();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // Walks the same two children as fillDefault, so a fill followed by a clean leaves this
        // level's own fields exactly as they were.
        if (connectionValidation != null) {
            connectionValidation.cleanDefault();
        }
        if (connectionTrace != null) {
            connectionTrace.cleanDefault();
        }
    }
}
