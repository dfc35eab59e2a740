/*
 * JAXB binding of an activationspec element that holds its one activationspec-class child. With
 * field access JAXB fills the field directly, so the field stays null when the element is absent.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The activationspec of a message listener.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "activationspecType", propOrder = {"activationspecClass"})
public class ActivationspecType {
    @XmlElement(name = "activationspec-class")
    protected FullyQualifiedClassType activationspecClass;

    public FullyQualifiedClassType getActivationspecClass() {
        return activationspecClass;
    }

    public void setActivationspecClass(FullyQualifiedClassType value) {
        this.activationspecClass = value;
    }
}
