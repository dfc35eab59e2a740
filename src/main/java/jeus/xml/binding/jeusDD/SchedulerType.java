/*
 * Binds a scheduler element: an enabled flag that defaults to true, plus optional pooling,
 * job-list and thread-pool children. The flag is a nullable Boolean, so an absent element can be
 * told apart from an explicit value. isEnabled reads through the default, while getEnabled exposes
 * the raw field. fillDefault and cleanDefault switch the flag between its stored and implied form
 * and pass the call on to the pooling and job-list children when they are present.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "schedulerType", propOrder = {
    "enabled",
    "pooling",
    "jobList",
    "threadPool"
})
public class SchedulerType extends JeusBinding {

    @XmlElement(name = "enabled")
    protected Boolean enabled;

    @XmlElement(name = "pooling")
    protected ThreadPoolingType pooling;

    @XmlElement(name = "job-list")
    protected JobListType jobList;

    @XmlElement(name = "thread-pool")
    protected PoolingType threadPool;

    // Returns the effective value: null, meaning the element was absent, reads as true.
    public boolean isEnabled() {
        return (enabled == null) ? true : enabled;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    // Takes a primitive, so it cannot clear the flag; use unsetEnabled for that.
    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean isSetEnabled() {
        return (this.enabled != null);
    }

    public void unsetEnabled() {
        this.enabled = null;
    }

    // The constant true that isEnabled falls back to and that fillDefault writes.
    public boolean getDefaultEnabled() {
        return true;
    }

    public ThreadPoolingType getPooling() {
        return pooling;
    }

    public void setPooling(ThreadPoolingType value) {
        this.pooling = value;
    }

    public boolean isSetPooling() {
        return (this.pooling != null);
    }

    public JobListType getJobList() {
        return jobList;
    }

    public void setJobList(JobListType value) {
        this.jobList = value;
    }

    public boolean isSetJobList() {
        return (this.jobList != null);
    }

    public PoolingType getThreadPool() {
        return threadPool;
    }

    public void setThreadPool(PoolingType value) {
        this.threadPool = value;
    }

    public boolean isSetThreadPool() {
        return (this.threadPool != null);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        if (enabled == null) {
            enabled = true;
        }
        if (pooling != null) {
            pooling.fillDefault();
        }
        if (jobList != null) {
            jobList.fillDefault();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // Boolean.equals(true) boxes the literal. An explicit true therefore becomes null and is
        // left out when written, while isEnabled still returns true. An explicit false is kept.
        if ((enabled != null) && enabled.equals(true)) {
            enabled = null;
        }
        if (pooling != null) {
            pooling.cleanDefault();
        }
        if (jobList != null) {
            jobList.cleanDefault();
        }
    }
}
