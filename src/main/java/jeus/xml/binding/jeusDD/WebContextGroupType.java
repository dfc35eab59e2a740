/*
 * Binds a web-context-group element: a single name and any number of virtual-host-name strings.
 * The host-name list is created lazily by its getter and edited in place; isSetVirtualHostName is
 * true only when it holds at least one entry, and strip2 hands the whole object to BindingSupport
 * for text output.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "web-context-groupType", propOrder = {
    "name",
    "virtualHostName"
})
public class WebContextGroupType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "virtual-host-name")
    protected List<String> virtualHostName;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    // Never returns null; an empty list still writes no virtual-host-name element.
    public List<String> getVirtualHostName() {
        if (virtualHostName == null) {
            virtualHostName = new ArrayList<String>();
        }
        return this.virtualHostName;
    }

    public boolean isSetVirtualHostName() {
        return ((this.virtualHostName != null) && (!this.virtualHostName.isEmpty()));
    }

    public void unsetVirtualHostName() {
        this.virtualHostName = null;
    }

    /**
     * Renders the properties that are set, one per line, for log output.
     */
    public String strip2() {
        return BindingSupport.toText(this);
    }
}
