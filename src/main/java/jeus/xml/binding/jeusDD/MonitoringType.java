/*
 * Binds three optional long settings, each stored as a nullable Long so that an absent element
 * stays distinct from 0. Getters return 0L when a value is absent, isSet reports presence, and
 * unset clears a value so that it is left out when written.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "monitoringType", propOrder = {
    "checkThreadPool",
    "checkClassReload",
    "checkSession"
})
public class MonitoringType extends JeusBinding {

    @XmlElement(name = "check-thread-pool")
    protected Long checkThreadPool;

    @XmlElement(name = "check-class-reload")
    protected Long checkClassReload;

    @XmlElement(name = "check-session")
    protected Long checkSession;

    // Unboxes the field with 0L for null. A fresh object and one after setCheckThreadPool(0) both
    // return 0, and only isSetCheckThreadPool differs between them.
    public long getCheckThreadPool() {
        return (checkThreadPool == null) ? 0L : checkThreadPool;
    }

    public void setCheckThreadPool(long value) {
        this.checkThreadPool = value;
    }

    public boolean isSetCheckThreadPool() {
        return (this.checkThreadPool != null);
    }

    // Sets the field back to null, so the element is omitted and the getter reads 0 again.
    public void unsetCheckThreadPool() {
        this.checkThreadPool = null;
    }

    public long getCheckClassReload() {
        return (checkClassReload == null) ? 0L : checkClassReload;
    }

    public void setCheckClassReload(long value) {
        this.checkClassReload = value;
    }

    public boolean isSetCheckClassReload() {
        return (this.checkClassReload != null);
    }

    public void unsetCheckClassReload() {
        this.checkClassReload = null;
    }

    // Follows the same null-to-zero rule as the other two getters.
    public long getCheckSession() {
        return (checkSession == null) ? 0L : checkSession;
    }

    public void setCheckSession(long value) {
        this.checkSession = value;
    }

    public boolean isSetCheckSession() {
        return (this.checkSession != null);
    }

    public void unsetCheckSession() {
        this.checkSession = null;
    }
}
