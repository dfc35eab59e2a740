/*
 * Binds one listener entry: descriptions followed by the listener-class name. JAXB fills the
 * fields directly, and the description list is created only when its getter is first called, then
 * returned live.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A listener declaration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listenerType", propOrder = {"description", "listenerClass"})
public class ListenerType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    // Null until the listener-class element is read or the setter is called.
    @XmlElement(name = "listener-class")
    protected FullyQualifiedClassType listenerClass;

    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public FullyQualifiedClassType getListenerClass() {
        return listenerClass;
    }

    public void setListenerClass(FullyQualifiedClassType value) {
        this.listenerClass = value;
    }
}
