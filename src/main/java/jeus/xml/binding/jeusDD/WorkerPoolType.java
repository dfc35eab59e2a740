/*
 * Binds a worker-pool element: pool sizing as min, max and step integers, a pre-allocation flag,
 * and four timeouts as longs. Every property is a nullable wrapper: getters report 0, 0L or false
 * when the element is absent, set boxes the value so isSet turns true, and unset restores absence.
 * fillDefault and cleanDefault here have empty bodies, so a parent's default pass leaves this pool
 * as it is.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "worker-poolType", propOrder = {
    "min",
    "max",
    "step",
    "preAllocation",
    "pooledTimeout",
    "releaseTimeout",
    "submitTimeout",
    "shutdownTimeout"
})
public class WorkerPoolType extends JeusBinding {

    // Null means min was absent; no relation between min, max and step is enforced in this class.
    @XmlElement(name = "min")
    protected Integer min;

    @XmlElement(name = "max")
    protected Integer max;

    @XmlElement(name = "step")
    protected Integer step;

    @XmlElement(name = "pre-allocation")
    protected Boolean preAllocation;

    @XmlElement(name = "pooled-timeout")
    protected Long pooledTimeout;

    @XmlElement(name = "release-timeout")
    protected Long releaseTimeout;

    @XmlElement(name = "submit-timeout")
    protected Long submitTimeout;

    @XmlElement(name = "shutdown-timeout")
    protected Long shutdownTimeout;

    // Unboxes with 0 as the fallback; an absent min and min set to 0 both return 0, and only
    // isSetMin separates them.
    public int getMin() {
        return (min == null) ? 0 : min;
    }

    public void setMin(int value) {
        this.min = value;
    }

    public boolean isSetMin() {
        return (this.min != null);
    }

    public void unsetMin() {
        this.min = null;
    }

    // An absent max also reads as 0, so code comparing getMin() and getMax() sees 0 and 0 when
    // neither is configured.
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

    public int getStep() {
        return (step == null) ? 0 : step;
    }

    public void setStep(int value) {
        this.step = value;
    }

    public boolean isSetStep() {
        return (this.step != null);
    }

    public void unsetStep() {
        this.step = null;
    }

    // Absent pre-allocation reads as false, the same as an explicit false.
    public boolean isPreAllocation() {
        return (preAllocation == null) ? false : preAllocation;
    }

    public void setPreAllocation(boolean value) {
        this.preAllocation = value;
    }

    public boolean isSetPreAllocation() {
        return (this.preAllocation != null);
    }

    public void unsetPreAllocation() {
        this.preAllocation = null;
    }

    // Each timeout getter maps an absent value to 0L; for example, after unsetPooledTimeout,
    // getPooledTimeout returns 0L and isSetPooledTimeout returns false.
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

    public long getReleaseTimeout() {
        return (releaseTimeout == null) ? 0L : releaseTimeout;
    }

    public void setReleaseTimeout(long value) {
        this.releaseTimeout = value;
    }

    public boolean isSetReleaseTimeout() {
        return (this.releaseTimeout != null);
    }

    public void unsetReleaseTimeout() {
        this.releaseTimeout = null;
    }

    public long getSubmitTimeout() {
        return (submitTimeout == null) ? 0L : submitTimeout;
    }

    public void setSubmitTimeout(long value) {
        this.submitTimeout = value;
    }

    public boolean isSetSubmitTimeout() {
        return (this.submitTimeout != null);
    }

    public void unsetSubmitTimeout() {
        this.submitTimeout = null;
    }

    public long getShutdownTimeout() {
        return (shutdownTimeout == null) ? 0L : shutdownTimeout;
    }

    // Boxes the long, so even setShutdownTimeout(0) marks shutdown-timeout as present and it is
    // written.
    public void setShutdownTimeout(long value) {
        this.shutdownTimeout = value;
    }

    public boolean isSetShutdownTimeout() {
        return (this.shutdownTimeout != null);
    }

    // Returns the pool to the state of a file without shutdown-timeout.
    public void unsetShutdownTimeout() {
        this.shutdownTimeout = null;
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
