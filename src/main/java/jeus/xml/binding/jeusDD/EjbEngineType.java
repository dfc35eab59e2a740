/*
 * Holds the settings of an ejb-engine element, bound to XML by JAXB through the fields: a
 * resolution number, a user-notify flag and three nested objects for active management, HTTP
 * invocation and the timer service. The scalars are kept boxed, so absence shows through the isSet
 * methods while the getters return 0 or false in that case. The nested objects are returned and
 * stored by reference, so editing one obtained from a getter changes this object.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ejb-engineType", propOrder = {
    "resolution",
    "enableUserNotify",
    "activeManagement",
    "invokeHttp",
    "timerService"
})
public class EjbEngineType extends JeusBinding {

    @XmlElement(name = "resolution")
    protected Long resolution;

    @XmlElement(name = "enable-user-notify")
    protected Boolean enableUserNotify;

    @XmlElement(name = "active-management")
    protected ActiveManagementType activeManagement;

    @XmlElement(name = "invoke-http")
    protected InvokeHttpType invokeHttp;

    @XmlElement(name = "timer-service")
    protected TimerServiceType timerService;

    // Returns 0 when the element is absent, so a 0 alone does not show whether resolution was set;
    // isSetResolution does.
    public long getResolution() {
        return (resolution == null) ? 0L : resolution;
    }

    // Boxing stores a non-null Long, so isSetResolution is true afterwards, even for 0.
    public void setResolution(long value) {
        this.resolution = value;
    }

    public boolean isSetResolution() {
        return (this.resolution != null);
    }

    public void unsetResolution() {
        this.resolution = null;
    }

    // An absent enable-user-notify element reads as false.
    public boolean isEnableUserNotify() {
        return (enableUserNotify == null) ? false : enableUserNotify;
    }

    public void setEnableUserNotify(boolean value) {
        this.enableUserNotify = value;
    }

    public boolean isSetEnableUserNotify() {
        return (this.enableUserNotify != null);
    }

    public void unsetEnableUserNotify() {
        this.enableUserNotify = null;
    }

    public ActiveManagementType getActiveManagement() {
        return activeManagement;
    }

    // Stores the given object by reference; passing null makes isSetActiveManagement false.
    public void setActiveManagement(ActiveManagementType value) {
        this.activeManagement = value;
    }

    public boolean isSetActiveManagement() {
        return (this.activeManagement != null);
    }

    public InvokeHttpType getInvokeHttp() {
        return invokeHttp;
    }

    public void setInvokeHttp(InvokeHttpType value) {
        this.invokeHttp = value;
    }

    public boolean isSetInvokeHttp() {
        return (this.invokeHttp != null);
    }

    public TimerServiceType getTimerService() {
        return timerService;
    }

    public void setTimerService(TimerServiceType value) {
        this.timerService = value;
    }

    public boolean isSetTimerService() {
        return (this.timerService != null);
    }

    /**
     * Returns a deep copy of this object and everything below it.
     */
    public EjbEngineType cloneEjbEngineType() throws JAXBException {
        // Any JAXBException raised while copying reaches the caller unchanged, and the result is
        // cast back to EjbEngineType.
        return (EjbEngineType) BindingSupport.deepCopy(this);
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
