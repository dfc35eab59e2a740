/*
 * Binds the thread-state notification settings: a maximum active time, two integer thresholds, and
 * three strings that name a notifier and two subjects. The integers are boxed so that an omitted
 * element is null, and each reads as 0 through its getter. The strings are returned as stored,
 * null when absent, and have no unset methods, so passing null to their setters is how to clear
 * them. The class keeps no defaults of its own and checks nothing; for example, it does not
 * compare the two thresholds.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "thread-state-notifyType", propOrder = {
    "maxThreadActiveTime",
    "notifyThreshold",
    "restartThreshold",
    "notifierId",
    "notifySubject",
    "restartSubject"
})
public class ThreadStateNotifyType extends JeusBinding {

    // Integer rather than int, so that the element's absence survives unmarshalling as null.
    @XmlElement(name = "max-thread-active-time")
    protected Integer maxThreadActiveTime;

    @XmlElement(name = "notify-threshold")
    protected Integer notifyThreshold;

    @XmlElement(name = "restart-threshold")
    protected Integer restartThreshold;

    @XmlElement(name = "notifier-id")
    protected String notifierId;

    @XmlElement(name = "notify-subject")
    protected String notifySubject;

    @XmlElement(name = "restart-subject")
    protected String restartSubject;

    public int getMaxThreadActiveTime() {
        // For example, when the element is absent getMaxThreadActiveTime() returns 0 and
        // isSetMaxThreadActiveTime() returns false; after setMaxThreadActiveTime(0) the getter
        // still returns 0 but isSet returns true.
        return (maxThreadActiveTime == null) ? 0 : maxThreadActiveTime;
    }

    public void setMaxThreadActiveTime(int value) {
        this.maxThreadActiveTime = value;
    }

    public boolean isSetMaxThreadActiveTime() {
        return (this.maxThreadActiveTime != null);
    }

    public void unsetMaxThreadActiveTime() {
        this.maxThreadActiveTime = null;
    }

    public int getNotifyThreshold() {
        // The same 0 fallback applies, so isSetNotifyThreshold is needed to tell an absent
        // threshold from an explicit 0.
        return (notifyThreshold == null) ? 0 : notifyThreshold;
    }

    public void setNotifyThreshold(int value) {
        this.notifyThreshold = value;
    }

    public boolean isSetNotifyThreshold() {
        return (this.notifyThreshold != null);
    }

    public void unsetNotifyThreshold() {
        // Returns the field to null, so the getter goes back to 0 and JAXB leaves the element out
        // when writing.
        this.notifyThreshold = null;
    }

    public int getRestartThreshold() {
        return (restartThreshold == null) ? 0 : restartThreshold;
    }

    public void setRestartThreshold(int value) {
        this.restartThreshold = value;
    }

    public boolean isSetRestartThreshold() {
        return (this.restartThreshold != null);
    }

    public void unsetRestartThreshold() {
        this.restartThreshold = null;
    }

    public String getNotifierId() {
        // Returns the stored string with no fallback, and null when absent.
        return notifierId;
    }

    public void setNotifierId(String value) {
        this.notifierId = value;
    }

    public boolean isSetNotifierId() {
        return (this.notifierId != null);
    }

    public String getNotifySubject() {
        return notifySubject;
    }

    // Passing null clears the value; that is the only way to unset these string properties.
    public void setNotifySubject(String value) {
        this.notifySubject = value;
    }

    public boolean isSetNotifySubject() {
        return (this.notifySubject != null);
    }

    public String getRestartSubject() {
        return restartSubject;
    }

    public void setRestartSubject(String value) {
        this.restartSubject = value;
    }

    public boolean isSetRestartSubject() {
        return (this.restartSubject != null);
    }
}
