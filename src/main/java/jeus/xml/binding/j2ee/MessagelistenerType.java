/*
 * Binds one messagelistener: the listener class name followed by its activationspec, in propOrder
 * sequence. Each is a single field that is null when absent and is reached through a plain getter
 * and setter.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A messagelistener of an inbound resource adapter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "messagelistenerType", propOrder = {"messagelistenerType", "activationspec"})
public class MessagelistenerType {
    // Null until messagelistener-type is read or set; it holds the class name as a
    // FullyQualifiedClassType.
    @XmlElement(name = "messagelistener-type")
    protected FullyQualifiedClassType messagelistenerType;

    @XmlElement(name = "activationspec")
    protected ActivationspecType activationspec;

    public FullyQualifiedClassType getMessagelistenerType() {
        return messagelistenerType;
    }

    public void setMessagelistenerType(FullyQualifiedClassType value) {
        this.messagelistenerType = value;
    }

    public ActivationspecType getActivationspec() {
        return activationspec;
    }

    public void setActivationspec(ActivationspecType value) {
        this.activationspec = value;
    }
}
