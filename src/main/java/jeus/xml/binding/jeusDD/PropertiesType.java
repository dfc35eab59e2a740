/*
 * Binds a properties element that holds a repeated list of key-value property entries.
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
@XmlType(name = "propertiesType", propOrder = {
    "property"
})
public class PropertiesType extends JeusBinding {

    @XmlElement(name = "property")
    protected List<PropertyType> property;

    // Creates the list on first use and returns the live list, so callers add entries through it;
    // there is no setter.
    public List<PropertyType> getProperty() {
        if (property == null) {
            property = new ArrayList<PropertyType>();
        }
        return this.property;
    }

    // An empty list counts as unset, exactly as null does.
    public boolean isSetProperty() {
        return ((this.property != null) && (!this.property.isEmpty()));
    }

    // A list fetched earlier stays usable but is detached; the next getProperty call returns a
    // fresh empty list.
    public void unsetProperty() {
        this.property = null;
    }
}
