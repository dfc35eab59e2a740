/*
 * Maps group-communication-infoType, which holds one optional use-virtual-multicast flag.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "group-communication-infoType", propOrder = {
    "useVirtualMulticast"
})
public class GroupCommunicationInfoType extends JeusBinding {

    @XmlElement(name = "use-virtual-multicast")
    protected Boolean useVirtualMulticast;

    // Unlike the primitive getters elsewhere, this returns the Boolean itself. Null means the
    // element was absent, so callers must check it before unboxing.
    public Boolean getUseVirtualMulticast() {
        return useVirtualMulticast;
    }

    public void setUseVirtualMulticast(Boolean value) {
        this.useVirtualMulticast = value;
    }

    public boolean isSetUseVirtualMulticast() {
        return (this.useVirtualMulticast != null);
    }
}
