/*
 * Binds one message-driven bean: descriptions, the ejb-name, bean class and messaging type, the
 * transaction type, a destination type and link, then the lists of environment references. Each
 * repeating child is a list that its getter creates lazily and returns live, with no setter, while
 * single children are null when absent. propOrder fixes the marshalled order, so a new field must
 * also be added to it.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A message-driven bean of ejb-jar.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "message-driven-beanType", propOrder = {"description", "ejbName", "ejbClass", "messagingType", "transactionType", "messageDestinationType", "messageDestinationLink", "envEntry", "ejbRef", "ejbLocalRef", "serviceRef", "resourceRef", "resourceEnvRef", "messageDestinationRef"})
public class MessageDrivenBeanType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "ejb-name")
    protected EjbNameType ejbName;

    // ejbClass, messagingType and messageDestinationType all use FullyQualifiedClassType, so the
    // same value class carries each class name.
    @XmlElement(name = "ejb-class")
    protected FullyQualifiedClassType ejbClass;

    @XmlElement(name = "messaging-type")
    protected FullyQualifiedClassType messagingType;

    // Held as the package's String type; no value check happens here, so any text read is stored
    // as it is.
    @XmlElement(name = "transaction-type")
    protected String transactionType;

    @XmlElement(name = "message-destination-type")
    protected FullyQualifiedClassType messageDestinationType;

    // Null when the bean has no message-destination-link element; messageDestinationType is a
    // separate field and may be set without it.
    @XmlElement(name = "message-destination-link")
    protected String messageDestinationLink;

    // This and the reference lists below stay null until they are read through their getters or
    // filled by JAXB, and a null or empty list produces no elements on marshal.
    @XmlElement(name = "env-entry")
    protected List<EnvEntryType> envEntry;

    @XmlElement(name = "ejb-ref")
    protected List<EjbRefType> ejbRef;

    @XmlElement(name = "ejb-local-ref")
    protected List<EjbLocalRefType> ejbLocalRef;

    // Holds ServiceRefType items for the service-ref children, in document order.
    @XmlElement(name = "service-ref")
    protected List<ServiceRefType> serviceRef;

    @XmlElement(name = "resource-ref")
    protected List<ResourceRefType> resourceRef;

    @XmlElement(name = "resource-env-ref")
    protected List<ResourceEnvRefType> resourceEnvRef;

    @XmlElement(name = "message-destination-ref")
    protected List<MessageDestinationRefType> messageDestinationRef;

    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public EjbNameType getEjbName() {
        return ejbName;
    }

    public void setEjbName(EjbNameType value) {
        this.ejbName = value;
    }

    public FullyQualifiedClassType getEjbClass() {
        return ejbClass;
    }

    public void setEjbClass(FullyQualifiedClassType value) {
        this.ejbClass = value;
    }

    public FullyQualifiedClassType getMessagingType() {
        return messagingType;
    }

    public void setMessagingType(FullyQualifiedClassType value) {
        this.messagingType = value;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String value) {
        this.transactionType = value;
    }

    public FullyQualifiedClassType getMessageDestinationType() {
        return messageDestinationType;
    }

    public void setMessageDestinationType(FullyQualifiedClassType value) {
        this.messageDestinationType = value;
    }

    public String getMessageDestinationLink() {
        return messageDestinationLink;
    }

    public void setMessageDestinationLink(String value) {
        this.messageDestinationLink = value;
    }

    // Each list getter follows the same pattern: on first call it replaces a null field with a new
    // ArrayList, and from then on it returns that one instance, so edits made through it stay in
    // this bean.
    public List<EnvEntryType> getEnvEntry() {
        if (envEntry == null) {
            envEntry = new ArrayList<EnvEntryType>();
        }
        return envEntry;
    }

    public List<EjbRefType> getEjbRef() {
        if (ejbRef == null) {
            ejbRef = new ArrayList<EjbRefType>();
        }
        return ejbRef;
    }

    public List<EjbLocalRefType> getEjbLocalRef() {
        if (ejbLocalRef == null) {
            ejbLocalRef = new ArrayList<EjbLocalRefType>();
        }
        return ejbLocalRef;
    }

    public List<ServiceRefType> getServiceRef() {
        if (serviceRef == null) {
            serviceRef = new ArrayList<ServiceRefType>();
        }
        return serviceRef;
    }

    public List<ResourceRefType> getResourceRef() {
        if (resourceRef == null) {
            resourceRef = new ArrayList<ResourceRefType>();
        }
        return resourceRef;
    }

    public List<ResourceEnvRefType> getResourceEnvRef() {
        if (resourceEnvRef == null) {
            resourceEnvRef = new ArrayList<ResourceEnvRefType>();
        }
        return resourceEnvRef;
    }

    // Items are MessageDestinationRefType entries, each with its own lazily built description
    // list.
    public List<MessageDestinationRefType> getMessageDestinationRef() {
        if (messageDestinationRef == null) {
            messageDestinationRef = new ArrayList<MessageDestinationRefType>();
        }
        return messageDestinationRef;
    }
}
