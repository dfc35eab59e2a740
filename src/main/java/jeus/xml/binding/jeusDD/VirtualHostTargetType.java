/*
 * Wraps a single optional name element. getName returns null when the element is absent, and
 * isSetName is exactly that null check, so an empty string counts as set.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "virtual-host-targetType", propOrder = {
    "name"
})
public class VirtualHostTargetType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }
}
