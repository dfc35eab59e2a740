/*
 * Binds the inbound-resourceadapter element, which wraps a single messageadapter child. JAXB reads
 * and writes the field directly, and the accessors only expose it to other code.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The inbound-resourceadapter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inbound-resourceadapterType", propOrder = {"messageadapter"})
public class InboundResourceadapterType {
    // Null when the messageadapter element is absent, and setting null leaves it out on marshal.
    @XmlElement(name = "messageadapter")
    protected MessageadapterType messageadapter;

    public MessageadapterType getMessageadapter() {
        return messageadapter;
    }

    public void setMessageadapter(MessageadapterType value) {
        this.messageadapter = value;
    }
}
