/*
 * Holds the timeout, persistent and shared settings of a session-configType element, each in a
 * boxed field so that an element missing from the XML stays null and can be told apart from an
 * explicit 0 or false.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "session-configType", propOrder = {
    "timeout",
    "persistent",
    "shared"
})
public class SessionConfigType extends JeusBinding {

    @XmlElement(name = "timeout")
    protected Integer timeout;

    @XmlElement(name = "persistent")
    protected Boolean persistent;

    @XmlElement(name = "shared")
    protected Boolean shared;

    // Returns 0 when no timeout is set; use isSetTimeout to tell that from a configured 0.
    public int getTimeout() {
        return (timeout == null) ? 0 : timeout;
    }

    public void setTimeout(int value) {
        this.timeout = value;
    }

    public boolean isSetTimeout() {
        return (this.timeout != null);
    }

    public void unsetTimeout() {
        this.timeout = null;
    }

    // Absent reads as false here, the same as an explicit false; only isSetPersistent separates
    // the two.
    public boolean isPersistent() {
        return (persistent == null) ? false : persistent;
    }

    public void setPersistent(boolean value) {
        this.persistent = value;
    }

    public boolean isSetPersistent() {
        return (this.persistent != null);
    }

    public void unsetPersistent() {
        this.persistent = null;
    }

    public boolean isShared() {
        return (shared == null) ? false : shared;
    }

    public void setShared(boolean value) {
        this.shared = value;
    }

    public boolean isSetShared() {
        return (this.shared != null);
    }

    // Nulling the field drops the shared element when the object is marshalled again.
    public void unsetShared() {
        this.shared = null;
    }
}
