/*
 * Binds a pool's sizing settings (min, max, step, idle time and two queue limits) plus an optional
 * nested thread-state-notify element. Each integer is boxed so that an omitted element is null,
 * and every integer getter turns null into 0, with isSet and unset methods to tell that 0 from an
 * explicit one. There are no default-filling or default-cleaning methods here, and no check ties
 * min to max or any other pair of values, so whatever combination a document holds is kept as
 * read.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "thread-poolType", propOrder = {
    "min",
    "max",
    "step",
    "maxIdleTime",
    "maxWaitQueue",
    "maxQueue",
    "threadStateNotify"
})
public class ThreadPoolType extends JeusBinding {

    // A boxed Integer keeps the element's absence as null instead of collapsing it to 0.
    @XmlElement(name = "min")
    protected Integer min;

    @XmlElement(name = "max")
    protected Integer max;

    @XmlElement(name = "step")
    protected Integer step;

    @XmlElement(name = "max-idle-time")
    protected Integer maxIdleTime;

    @XmlElement(name = "max-wait-queue")
    protected Integer maxWaitQueue;

    @XmlElement(name = "max-queue")
    protected Integer maxQueue;

    @XmlElement(name = "thread-state-notify")
    protected ThreadStateNotifyType threadStateNotify;

    public int getMin() {
        // For example, with no min element getMin() returns 0 and isSetMin() returns false; after
        // setMin(0) the getter still returns 0 but isSetMin() returns true.
        return (min == null) ? 0 : min;
    }

    public void setMin(int value) {
        // The setters take primitives, so clearing a value goes through unsetMin.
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

    public int getStep() {
        // Returns 0 for an absent step, like the other integer getters in this class.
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

    public int getMaxIdleTime() {
        // The value is held as an int, so its range is that of Integer, unlike the Long timeouts
        // that TcpListenerType uses.
        return (maxIdleTime == null) ? 0 : maxIdleTime;
    }

    public void setMaxIdleTime(int value) {
        this.maxIdleTime = value;
    }

    public boolean isSetMaxIdleTime() {
        return (this.maxIdleTime != null);
    }

    public void unsetMaxIdleTime() {
        this.maxIdleTime = null;
    }

    public int getMaxWaitQueue() {
        return (maxWaitQueue == null) ? 0 : maxWaitQueue;
    }

    public void setMaxWaitQueue(int value) {
        this.maxWaitQueue = value;
    }

    public boolean isSetMaxWaitQueue() {
        return (this.maxWaitQueue != null);
    }

    public void unsetMaxWaitQueue() {
        this.maxWaitQueue = null;
    }

    public int getMaxQueue() {
        // Returns 0 for an absent max-queue element; isSetMaxQueue shows whether that 0 was
        // explicit.
        return (maxQueue == null) ? 0 : maxQueue;
    }

    public void setMaxQueue(int value) {
        this.maxQueue = value;
    }

    public boolean isSetMaxQueue() {
        return (this.maxQueue != null);
    }

    public void unsetMaxQueue() {
        this.maxQueue = null;
    }

    public ThreadStateNotifyType getThreadStateNotify() {
        // Returns the nested element itself, or null; it is not created on demand.
        return threadStateNotify;
    }

    public void setThreadStateNotify(ThreadStateNotifyType value) {
        this.threadStateNotify = value;
    }

    public boolean isSetThreadStateNotify() {
        return (this.threadStateNotify != null);
    }
}
