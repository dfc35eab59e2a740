/*
 * Pairs a name with a virtual name, both optional strings bound to the name and virtual-name
 * elements in that order. Getters return the stored value or null. Each isSet method is a plain
 * null test, so an empty string still counts as set.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "virtual-nodeType", propOrder = {
    "name",
    "virtualName"
})
public class VirtualNodeType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "virtual-name")
    protected String virtualName;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public String getVirtualName() {
        return virtualName;
    }

    public void setVirtualName(String value) {
        this.virtualName = value;
    }

    public boolean isSetVirtualName() {
        return (this.virtualName != null);
    }
}
