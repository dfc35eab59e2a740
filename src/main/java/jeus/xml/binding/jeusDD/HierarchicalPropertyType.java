/*
 * Maps hierarchical-propertyType, a tree of properties: an optional name prefix, a flat list of
 * PropertyType entries and a list of property groups that are themselves of this type, so groups
 * can nest to any depth. Both lists are created on first get and count as unset when empty.
 * ExternalResourceType extends this class, so its resources carry the same tree ahead of their own
 * fields.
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
@XmlType(name = "hierarchical-propertyType", propOrder = {
    "namePrefix",
    "property",
    "propertyGroup"
})
public class HierarchicalPropertyType extends JeusBinding {

    @XmlElement(name = "name-prefix")
    protected String namePrefix;

    @XmlElement(name = "property")
    protected List<PropertyType> property;

    @XmlElement(name = "property-group")
    protected List<HierarchicalPropertyType> propertyGroup;

    public String getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(String value) {
        this.namePrefix = value;
    }

    public boolean isSetNamePrefix() {
        return (this.namePrefix != null);
    }

    // Returns the live list; after a call on an object without properties, the field holds an
    // empty list, yet isSetProperty() still returns false.
    public List<PropertyType> getProperty() {
        if (property == null) {
            property = new ArrayList<PropertyType>();
        }
        return this.property;
    }

    public boolean isSetProperty() {
        return ((this.property != null) && (!this.property.isEmpty()));
    }

    public void unsetProperty() {
        this.property = null;
    }

    // A self-typed list. Nothing here walks the tree, so code that needs every property must
    // recurse through each group itself.
    public List<HierarchicalPropertyType> getPropertyGroup() {
        if (propertyGroup == null) {
            propertyGroup = new ArrayList<HierarchicalPropertyType>();
        }
        return this.propertyGroup;
    }

    public boolean isSetPropertyGroup() {
        return ((this.propertyGroup != null) && (!this.propertyGroup.isEmpty()));
    }

    public void unsetPropertyGroup() {
        this.propertyGroup = null;
    }
}
