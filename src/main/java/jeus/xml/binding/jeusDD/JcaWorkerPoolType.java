/*
 * Holds five worker pool settings stored as nullable wrappers but exposed through primitive
 * getters that substitute the default when a field is null. The defaults (min 0, max 30,
 * keepAliveTime 60000L, queueSize 4096, shutdownTimeout -1L) appear in the getters, the getDefault
 * methods, fillDefault and cleanDefault, and all four places must agree. The isSet and unset
 * methods are how the absent state is tested and restored, since the primitive setters cannot
 * store null.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jca-worker-poolType", propOrder = {
    "min",
    "max",
    "keepAliveTime",
    "queueSize",
    "shutdownTimeout"
})
public class JcaWorkerPoolType extends JeusBinding {

    @XmlElement(name = "min")
    protected Integer min;

    @XmlElement(name = "max")
    protected Integer max;

    @XmlElement(name = "keep-alive-time")
    protected Long keepAliveTime;

    @XmlElement(name = "queue-size")
    protected Integer queueSize;

    @XmlElement(name = "shutdown-timeout")
    protected Long shutdownTimeout;

    // An unset min reads as 0, the same as an explicit 0; use isSetMin to tell them apart.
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

    public int getDefaultMin() {
        return 0;
    }

    // This returns 30 when unset, so getMax alone cannot show whether the file named a maximum.
    public int getMax() {
        return (max == null) ? 30 : max;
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

    public int getDefaultMax() {
        return 30;
    }

    public long getKeepAliveTime() {
        return (keepAliveTime == null) ? 60000L : keepAliveTime;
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

    public long getDefaultKeepAliveTime() {
        return 60000L;
    }

    public int getQueueSize() {
        return (queueSize == null) ? 4096 : queueSize;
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

    public int getDefaultQueueSize() {
        return 4096;
    }

    // The default here is negative: an unset field returns -1L, and cleanDefault also removes an
    // explicit -1, so that value is never written.
    public long getShutdownTimeout() {
        return (shutdownTimeout == null) ? -1L : shutdownTimeout;
    }

    public void setShutdownTimeout(long value) {
        this.shutdownTimeout = value;
    }

    public boolean isSetShutdownTimeout() {
        return (this.shutdownTimeout != null);
    }

    public void unsetShutdownTimeout() {
        this.shutdownTimeout = null;
    }

    public long getDefaultShutdownTimeout() {
        return -1L;
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // After this every field is non-null, so each getter returns the stored value and each
        // isSet method returns true.
        if (min == null) {
            min = 0;
        }
        if (max == null) {
            max = 30;
        }
        if (keepAliveTime == null) {
            keepAliveTime = 60000L;
        }
        if (queueSize == null) {
            queueSize = 4096;
        }
        if (shutdownTimeout == null) {
            shutdownTimeout = -1L;
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // For example, min=0, max=50 and queueSize=4096 leave only max=50, so the written file
        // holds a single max element.
        if ((min != null) && min.equals(0)) {
            min = null;
        }
        if ((max != null) && max.equals(30)) {
            max = null;
        }
        // Long fields are compared against L-suffixed literals, because an int literal would box
        // to Integer and never equal a Long.
        if ((keepAliveTime != null) && keepAliveTime.equals(60000L)) {
            keepAliveTime = null;
        }
        if ((queueSize != null) && queueSize.equals(4096)) {
            queueSize = null;
        }
        if ((shutdownTimeout != null) && shutdownTimeout.equals(-1L)) {
            shutdownTimeout = null;
        }
    }
}
