/*
 * JAXB binding for an old-pooling element with four optional numeric children, max, min, step and
 * period, marshalled in that order. Each value is kept boxed so an absent element stays null and
 * can be told apart from an explicit zero. Getters read an absent value as zero. The isSet and
 * unset methods let callers test for presence or remove a value, which leaves its element out when
 * marshalled.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "old-poolingType", propOrder = {
    "max",
    "min",
    "step",
    "period"
})
public class OldPoolingType extends JeusBinding {

    // Integer rather than int so a document without max leaves this null instead of 0.
    @XmlElement(name = "max")
    protected Integer max;

    @XmlElement(name = "min")
    protected Integer min;

    @XmlElement(name = "step")
    protected Integer step;

    @XmlElement(name = "period")
    protected Long period;

    public int getMax() {
        // An absent max reads as 0, so a document with no max element gives getMax() == 0 and
        // isSetMax() == false; check isSetMax when 0 must differ from missing.
        return (max == null) ? 0 : max;
    }

    public void setMax(int value) {
        this.max = value;
    }

    public boolean isSetMax() {
        return (this.max != null);
    }

    // Setting null makes isSetMax false and drops the max element from marshalled output.
    public void unsetMax() {
        this.max = null;
    }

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

    public long getPeriod() {
        // Period is a Long, so the unset default is 0L rather than an int 0.
        return (period == null) ? 0L : period;
    }

    public void setPeriod(long value) {
        this.period = value;
    }

    public boolean isSetPeriod() {
        return (this.period != null);
    }

    public void unsetPeriod() {
        // Like the other unset methods, this only clears this field; the other three values are
        // left as they are.
        this.period = null;
    }
}
