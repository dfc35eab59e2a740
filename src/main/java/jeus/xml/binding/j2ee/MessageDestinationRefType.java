/*
 * Binds one message-destination-ref: descriptions, then its reference name, the destination class,
 * the usage and a link, marshalled in propOrder sequence. Descriptions sit in a lazily created
 * live list. The other four are single fields that are null when absent, set through their setters
 * or by JAXB writing the field directly.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A message-destination-ref: a reference to a message destination.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "message-destination-refType", propOrder = {"description", "messageDestinationRefName", "messageDestinationType", "messageDestinationUsage", "messageDestinationLink"})
public class MessageDestinationRefType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    // Typed as JndiNameType, the jndi-name value class.
    @XmlElement(name = "message-destination-ref-name")
    protected JndiNameType messageDestinationRefName;

    @XmlElement(name = "message-destination-type")
    protected FullyQualifiedClassType messageDestinationType;

    // Held as the package's String type; nothing here checks which usage words are accepted, so
    // any text read is stored as it is.
    @XmlElement(name = "message-destination-usage")
    protected String messageDestinationUsage;

    // Null when the message-destination-link element is absent.
    @XmlElement(name = "message-destination-link")
    protected String messageDestinationLink;

    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public JndiNameType getMessageDestinationRefName() {
        return messageDestinationRefName;
    }

    public void setMessageDestinationRefName(JndiNameType value) {
        this.messageDestinationRefName = value;
    }

    public FullyQualifiedClassType getMessageDestinationType() {
        return messageDestinationType;
    }

    public void setMessageDestinationType(FullyQualifiedClassType value) {
        this.messageDestinationType = value;
    }

    public String getMessageDestinationUsage() {
        return messageDestinationUsage;
    }

    public void setMessageDestinationUsage(String value) {
        this.messageDestinationUsage = value;
    }

    public String getMessageDestinationLink() {
        return messageDestinationLink;
    }

    public void setMessageDestinationLink(String value) {
        this.messageDestinationLink = value;
    }
}
