/*
 * Holds two optional on/off flags for durable timers, bound to XML by JAXB, in Boolean fields so
 * that a missing element stays distinct from an explicit false.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "durable-timer-serviceType", propOrder = {
    "deleteDurableTimersAtUndeploy",
    "enableDurableTimers"
})
public class DurableTimerServiceType extends JeusBinding {

    @XmlElement(name = "delete-durable-timers-at-undeploy")
    protected Boolean deleteDurableTimersAtUndeploy;

    @XmlElement(name = "enable-durable-timers")
    protected Boolean enableDurableTimers;

    // An absent flag reads as false, so only isSetDeleteDurableTimersAtUndeploy tells a missing
    // element from an explicit false.
    public boolean isDeleteDurableTimersAtUndeploy() {
        return (deleteDurableTimersAtUndeploy == null) ? false : deleteDurableTimersAtUndeploy;
    }

    // The primitive argument is boxed, so after this call the flag always counts as set; the unset
    // method is the only way back to absent.
    public void setDeleteDurableTimersAtUndeploy(boolean value) {
        this.deleteDurableTimersAtUndeploy = value;
    }

    public boolean isSetDeleteDurableTimersAtUndeploy() {
        return (this.deleteDurableTimersAtUndeploy != null);
    }

    public void unsetDeleteDurableTimersAtUndeploy() {
        this.deleteDurableTimersAtUndeploy = null;
    }

    public boolean isEnableDurableTimers() {
        return (enableDurableTimers == null) ? false : enableDurableTimers;
    }

    public void setEnableDurableTimers(boolean value) {
        this.enableDurableTimers = value;
    }

    public boolean isSetEnableDurableTimers() {
        return (this.enableDurableTimers != null);
    }

    public void unsetEnableDurableTimers() {
        this.enableDurableTimers = null;
    }
}
