/*
 * Maps external-resourceType, which adds a name and a class-name element to the name prefix,
 * properties and nested property groups it inherits from HierarchicalPropertyType.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "external-resourceType", propOrder = {
    "name",
    "className"
})
public class ExternalResourceType extends HierarchicalPropertyType {

    // The inherited elements come first in document order, then name and class-name in the order
    // propOrder gives.
    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "class-name")
    protected String className;

    // Neither string has a default or an unset method, so setting null is how an element is
    // removed from output.
    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String value) {
        this.className = value;
    }

    public boolean isSetClassName() {
        return (this.className != null);
    }
}
