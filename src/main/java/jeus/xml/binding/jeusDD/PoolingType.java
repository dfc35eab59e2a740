/*
 * Binds the pooling element's size and resize settings to XML and supplies their defaults in code.
 * fillDefault writes the default into each null field, and cleanDefault nulls each field that
 * equals its default. Running both in turn therefore leaves a field null exactly when its value
 * was absent or already the default. Min, max and period are exposed boxed, while step uses a
 * primitive getter.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "poolingType", propOrder = {
    "min",
    "max",
    "period",
    "step"
})
public class PoolingType extends JeusBinding {

    @XmlElement(name = "min")
    protected Integer min;

    @XmlElement(name = "max")
    protected Integer max;

    @XmlElement(name = "period")
    protected Long period;

    @XmlElement(name = "step")
    protected Integer step;

    // Returns null when the element is absent, so unlike getStep a caller must guard before
    // unboxing.
    public Integer getMin() {
        return min;
    }

    public void setMin(Integer value) {
        this.min = value;
    }

    public boolean isSetMin() {
        return (this.min != null);
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer value) {
        this.max = value;
    }

    public boolean isSetMax() {
        return (this.max != null);
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long value) {
        this.period = value;
    }

    public boolean isSetPeriod() {
        return (this.period != null);
    }

    // Before fillDefault an absent step reads as 0; after it, the same object reads as 1. Check
    // isSetStep when that difference matters.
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

    /**
     * Sets every unset property to its default: a pool of 2 to 30 connections, growing by one,
     * resized every ten hours.
     */
    public void fillDefault() {
        if (min == null) {
            min = 2;
        }
        if (max == null) {
            max = 30;
        }
        if (period == null) {
            period = 36000000L;
        }
        if (step == null) {
            step = 1;
        }
    }

    /**
     * Unsets every property that holds its default, so that a written file keeps only the values
     * that differ.
     */
    public void cleanDefault() {
        // Example: with min 5 and max 30, only max is cleared, so the written pooling element
        // keeps just min.
        if ((min != null) && min.equals(2)) {
            min = null;
        }
        if ((max != null) && max.equals(30)) {
            max = null;
        }
        // The L suffix matters here. Long.equals returns false for an Integer argument, so
        // comparing with 36000000 would never match and the default would be kept.
        if ((period != null) && period.equals(36000000L)) {
            period = null;
        }
        if ((step != null) && step.equals(1)) {
            step = null;
        }
    }
}
