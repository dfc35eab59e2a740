/*
 * Binds a job element: name, class name, description, begin and end times as XML calendars, an
 * interval and a run count. The count is the only property with a default, -1, which its getter
 * returns when the count is absent. fillDefault writes that -1 into the field, and cleanDefault
 * removes a stored -1, so a loaded, filled and then cleaned job writes the same count element it
 * was read with.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jobType", propOrder = {
    "name",
    "className",
    "description",
    "beginTime",
    "endTime",
    "interval",
    "count"
})
public class JobType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "class-name")
    protected String className;

    @XmlElement(name = "description")
    protected String description;

    // Begin and end times are kept as XMLGregorianCalendar values with no check that end comes
    // after begin.
    @XmlElement(name = "begin-time")
    protected XMLGregorianCalendar beginTime;

    @XmlElement(name = "end-time")
    protected XMLGregorianCalendar endTime;

    @XmlElement(name = "interval")
    protected IntervalType interval;

    @XmlElement(name = "count")
    protected Integer count;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String value) {
        this.className = value;
    }

    public boolean isSetClassName() {
        return (this.className != null);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public boolean isSetDescription() {
        return (this.description != null);
    }

    public XMLGregorianCalendar getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(XMLGregorianCalendar value) {
        this.beginTime = value;
    }

    public boolean isSetBeginTime() {
        return (this.beginTime != null);
    }

    public XMLGregorianCalendar getEndTime() {
        return endTime;
    }

    public void setEndTime(XMLGregorianCalendar value) {
        this.endTime = value;
    }

    public boolean isSetEndTime() {
        return (this.endTime != null);
    }

    public IntervalType getInterval() {
        return interval;
    }

    public void setInterval(IntervalType value) {
        this.interval = value;
    }

    public boolean isSetInterval() {
        return (this.interval != null);
    }

    // When the count is absent this returns -1, the same value that fillDefault stores, so the
    // getter gives the same number before and after filling.
    public int getCount() {
        return (count == null) ? -1 : count;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public boolean isSetCount() {
        return (this.count != null);
    }

    public void unsetCount() {
        this.count = null;
    }

    // Gives the default apart from the field so callers can compare getCount() with it without
    // hard-coding -1.
    public int getDefaultCount() {
        return -1;
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Only an absent count is filled; a stored 0 or 5 stays as it is.
        if (count == null) {
            count = -1;
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // Integer.equals compares values after autoboxing, so a stored -1 becomes null while, for
        // example, a stored 3 stays; the null test first keeps equals from being called on null.
        if ((count != null) && count.equals(-1)) {
            count = null;
        }
    }
}
