/*
 * Binds an all-target element holding at most one virtual-host target; the field is null when the
 * element is absent, and isSetVirtualHost reports that.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "all-targetType", propOrder = {
    "virtualHost"
})
public class AllTargetType extends JeusBinding {

    @XmlElement(name = "virtual-host")
    protected VirtualHostTargetType virtualHost;

    public VirtualHostTargetType getVirtualHost() {
        // Returns the nested object itself, so edits to it apply here.
        return virtualHost;
    }

    public void setVirtualHost(VirtualHostTargetType value) {
        this.virtualHost = value;
    }

    public boolean isSetVirtualHost() {
        return (this.virtualHost != null);
    }
}
