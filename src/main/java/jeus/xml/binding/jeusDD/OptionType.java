/*
 * JAXB binding for an option element holding a name and a value, both plain strings marshalled in
 * that order.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "optionType", propOrder = {
    "name",
    "value"
})
public class OptionType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "value")
    protected String value;

    public String getName() {
        // Unlike the numeric bindings, there is no default: an absent name is returned as null.
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        // A present but empty name still counts as set, since only null is tested.
        return (this.name != null);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSetValue() {
        return (this.value != null);
    }
}
