/*
 * Holds an interval as up to four optional XML elements, each bound straight to a field because
 * access is by field, so JAXB reads and writes the fields without going through the accessors.
 * Every field is a wrapper type, and null means the element is absent. The isSet methods test only
 * for null, and the class supplies no defaults.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * The names in propOrder are Java field names, not element names, and they fix the order in which
 * the elements are written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "intervalType", propOrder = {
    "millisecond",
    "minutely",
    "hourly",
    "daily"
})
public class IntervalType extends JeusBinding {

    @XmlElement(name = "millisecond")
    protected Long millisecond;

    @XmlElement(name = "minutely")
    protected Integer minutely;

    @XmlElement(name = "hourly")
    protected Integer hourly;

    @XmlElement(name = "daily")
    protected Integer daily;

    public Long getMillisecond() {
        return millisecond;
    }

    public void setMillisecond(Long value) {
        this.millisecond = value;
    }

    public boolean isSetMillisecond() {
        return (this.millisecond != null);
    }

    public Integer getMinutely() {
        return minutely;
    }

    public void setMinutely(Integer value) {
        this.minutely = value;
    }

    public boolean isSetMinutely() {
        return (this.minutely != null);
    }

    public Integer getHourly() {
        return hourly;
    }

    public void setHourly(Integer value) {
        this.hourly = value;
    }

    public boolean isSetHourly() {
        return (this.hourly != null);
    }

    public Integer getDaily() {
        return daily;
    }

    public void setDaily(Integer value) {
        this.daily = value;
    }

    public boolean isSetDaily() {
        return (this.daily != null);
    }
}
