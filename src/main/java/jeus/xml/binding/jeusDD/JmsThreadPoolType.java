/*
 * Binds a jms-thread-pool element with max, keep-alive time and min. The fields are boxed so an
 * absent element stays null, while the getters return primitives and turn null into zero; isSet
 * tells an absent value from an explicit zero, and unset returns a value to absent.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jms-thread-poolType", propOrder = {
    "max",
    "keepAliveTime",
    "min"
})
public class JmsThreadPoolType extends JeusBinding {

    @XmlElement(name = "max")
    protected Integer max;

    @XmlElement(name = "keep-alive-time")
    protected Long keepAliveTime;

    @XmlElement(name = "min")
    protected Integer min;

    // An absent max reads as 0, so a caller that must tell "not given" from "zero" has to call
    // isSetMax first.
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

    // The 0L fallback is the same for an absent element and for an explicit zero; only
    // isSetKeepAliveTime tells them apart.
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

    // No check ties min to max here; a min larger than max is stored and returned as given.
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
}
