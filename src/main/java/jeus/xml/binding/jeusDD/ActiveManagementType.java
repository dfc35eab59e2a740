/*
 * Holds active-management settings as a JAXB-bound bean: a blocked-thread limit, an idle-time
 * limit and an email-notify sender. JAXB reads and writes the fields directly. The accessors turn
 * an absent number into 0 and add isSet/unset pairs, so callers can tell a missing element from an
 * explicit zero.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * Field access makes JAXB bind the fields, not the getters, so the null wrappers survive
 * unmarshalling; propOrder fixes the element order on output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "active-managementType", propOrder = {
    "maxBlockedThread",
    "maxIdleTime",
    "emailNotify"
})
public class ActiveManagementType extends JeusBinding {

    @XmlElement(name = "max-blocked-thread")
    protected Integer maxBlockedThread;

    @XmlElement(name = "max-idle-time")
    protected Long maxIdleTime;

    @XmlElement(name = "email-notify")
    protected SmtpSenderType emailNotify;

    public int getMaxBlockedThread() {
        // An absent element reads as 0, the same as an explicit 0, so isSetMaxBlockedThread is the
        // only way to tell them apart.
        return (maxBlockedThread == null) ? 0 : maxBlockedThread;
    }

    public void setMaxBlockedThread(int value) {
        this.maxBlockedThread = value;
    }

    public boolean isSetMaxBlockedThread() {
        return (this.maxBlockedThread != null);
    }

    public void unsetMaxBlockedThread() {
        this.maxBlockedThread = null;
    }

    public long getMaxIdleTime() {
        return (maxIdleTime == null) ? 0L : maxIdleTime;
    }

    public void setMaxIdleTime(long value) {
        this.maxIdleTime = value;
    }

    public boolean isSetMaxIdleTime() {
        return (this.maxIdleTime != null);
    }

    public void unsetMaxIdleTime() {
        this.maxIdleTime = null;
    }

    public SmtpSenderType getEmailNotify() {
        return emailNotify;
    }

    public void setEmailNotify(SmtpSenderType value) {
        this.emailNotify = value;
    }

    public boolean isSetEmailNotify() {
        return (this.emailNotify != null);
    }
}
