/*
 * Binds the auto-reload element, which has two optional flags: enable-reload and check-on-demand.
 * Each flag is stored boxed, and null means the element is absent. The is-getters report an absent
 * flag as false, and isSet reports it as unset. The primitive setters always make the element
 * present, even for false, so an explicit false survives a write. Only unset returns a flag to
 * absent.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "auto-reloadType", propOrder = {
    "enableReload",
    "checkOnDemand"
})
public class AutoReloadType extends JeusBinding {

    @XmlElement(name = "enable-reload")
    protected Boolean enableReload;

    @XmlElement(name = "check-on-demand")
    protected Boolean checkOnDemand;

    public boolean isEnableReload() {
        return (enableReload == null) ? false : enableReload;
    }

    public void setEnableReload(boolean value) {
        this.enableReload = value;
    }

    public boolean isSetEnableReload() {
        return (this.enableReload != null);
    }

    public void unsetEnableReload() {
        this.enableReload = null;
    }

    public boolean isCheckOnDemand() {
        return (checkOnDemand == null) ? false : checkOnDemand;
    }

    public void setCheckOnDemand(boolean value) {
        this.checkOnDemand = value;
    }

    public boolean isSetCheckOnDemand() {
        return (this.checkOnDemand != null);
    }

    public void unsetCheckOnDemand() {
        this.checkOnDemand = null;
    }
}
