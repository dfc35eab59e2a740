/*
 * Holds the settings for waiting on a connection: an on/off flag, a timeout, a trial limit and a
 * waiter limit. Each is kept in a wrapper type so that an absent element stays null, and each
 * primitive getter returns false or zero in that case. isSet and unset methods test and clear
 * presence. fillDefault and cleanDefault have empty bodies, so they change nothing and absent
 * values stay null.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wait-connectionType", propOrder = {
    "waitConnection",
    "waitTimeout",
    "maxWaitTrial",
    "maxWaiterCount"
})
public class WaitConnectionType extends JeusBinding {

    @XmlElement(name = "wait-connection")
    protected Boolean waitConnection;

    @XmlElement(name = "wait-timeout")
    protected Long waitTimeout;

    @XmlElement(name = "max-wait-trial")
    protected Integer maxWaitTrial;

    @XmlElement(name = "max-waiter-count")
    protected Integer maxWaiterCount;

    // Returns false when the flag is absent; getWaitConnection below gives the raw value instead.
    public boolean isWaitConnection() {
        return (waitConnection == null) ? false : waitConnection;
    }

    // Returns the stored Boolean, which is null when the element was absent, so callers can tell
    // absent from false.
    public Boolean getWaitConnection() {
        return waitConnection;
    }

    public void setWaitConnection(boolean value) {
        this.waitConnection = value;
    }

    public boolean isSetWaitConnection() {
        return (this.waitConnection != null);
    }

    public void unsetWaitConnection() {
        this.waitConnection = null;
    }

    // Returns 0L when the element is absent; a stored value is returned unchanged.
    public long getWaitTimeout() {
        return (waitTimeout == null) ? 0L : waitTimeout;
    }

    public void setWaitTimeout(long value) {
        this.waitTimeout = value;
    }

    public boolean isSetWaitTimeout() {
        return (this.waitTimeout != null);
    }

    public void unsetWaitTimeout() {
        this.waitTimeout = null;
    }

    public int getMaxWaitTrial() {
        return (maxWaitTrial == null) ? 0 : maxWaitTrial;
    }

    public void setMaxWaitTrial(int value) {
        this.maxWaitTrial = value;
    }

    public boolean isSetMaxWaitTrial() {
        return (this.maxWaitTrial != null);
    }

    public void unsetMaxWaitTrial() {
        this.maxWaitTrial = null;
    }

    // For example, with no max-waiter-count element this returns 0 and isSetMaxWaiterCount is
    // false. After setMaxWaiterCount(0) the result is still 0, but isSetMaxWaiterCount is true.
    public int getMaxWaiterCount() {
        return (maxWaiterCount == null) ? 0 : maxWaiterCount;
    }

    public void setMaxWaiterCount(int value) {
        this.maxWaiterCount = value;
    }

    public boolean isSetMaxWaiterCount() {
        return (this.maxWaiterCount != null);
    }

    public void unsetMaxWaiterCount() {
        this.maxWaiterCount = null;
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
    }
}
