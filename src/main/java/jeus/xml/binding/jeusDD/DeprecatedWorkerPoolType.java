/*
 * Binds a deprecated worker-pool element with six optional numbers. Each field is null when absent
 * and its getter then returns zero, so a value written as 0 and a missing one read the same. The
 * isSet and unset methods are the only way to see or restore absence. No default filling or
 * cleaning is done here.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deprecated-worker-poolType", propOrder = {
    "min",
    "max",
    "pooledTimeout",
    "keepAliveTime",
    "queueSize",
    "shutdownTimeout"
})
public class DeprecatedWorkerPoolType extends JeusBinding {

    @XmlElement(name = "min")
    protected Integer min;

    @XmlElement(name = "max")
    protected Integer max;

    @XmlElement(name = "pooled-timeout")
    protected Long pooledTimeout;

    @XmlElement(name = "keep-alive-time")
    protected Long keepAliveTime;

    @XmlElement(name = "queue-size")
    protected Integer queueSize;

    @XmlElement(name = "shutdown-timeout")
    protected Long shutdownTimeout;

    // Returns 0 when unset, not the dedicated pool's defaults. Example: an empty element gives
    // getMin 0 and getMax 0.
    public int getMin() {
        return (min == null) ? 0 : min;
    }

    // Autoboxes the argument and stores any int, with no check against max or the other fields.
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

    // Zero here stands for both an explicit 0 and a missing element; check isSetPooledTimeout
    // before treating the value as configured.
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

    public long getKeepAliveTime() {
        return (keepAliveTime == null) ? 0L : keepAliveTime;
    }

    public void setKeepAliveTime(long value) {
        this.keepAliveTime = value;
    }

    public boolean isSetKeepAliveTime() {
        return (this.keepAliveTime != null);
    }

    public void unsetKeepAliveTime() {
        this.keepAliveTime = null;
    }

    public int getQueueSize() {
        return (queueSize == null) ? 0 : queueSize;
    }

    public void setQueueSize(int value) {
        this.queueSize = value;
    }

    public boolean isSetQueueSize() {
        return (this.queueSize != null);
    }

    public void unsetQueueSize() {
        this.queueSize = null;
    }

    public long getShutdownTimeout() {
        return (shutdownTimeout == null) ? 0L : shutdownTimeout;
    }

    public void setShutdownTimeout(long value) {
        this.shutdownTimeout = value;
    }

    public boolean isSetShutdownTimeout() {
        return (this.shutdownTimeout != null);
    }

    // Clears the field, so the element is left out when the object is written.
    public void unsetShutdownTimeout() {
        this.shutdownTimeout = null;
    }
}
