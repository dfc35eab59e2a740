/*
 * JAXB binding of the application-client root: the version attribute plus a display name, env
 * entries, references of five kinds and a callback handler, marshalled in propOrder sequence.
 * Single children have getter and setter pairs. Each repeated child has only a getter that creates
 * its list on first use, so callers add or remove entries through the returned list.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The application-client element, root of application-client.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "application-clientType", propOrder = {"displayName", "envEntry", "ejbRef", "serviceRef", "resourceRef", "resourceEnvRef", "messageDestinationRef", "callbackHandler"})
@XmlRootElement(name = "application-client")
public class ApplicationClient {
    // Field access means JAXB reads and writes this field directly; it is null when the document
    // omits the attribute.
    @XmlAttribute(name = "version")
    protected java.lang.String version;

    @XmlElement(name = "display-name")
    protected DescriptionGroupDisplayName displayName;

    // Left null by unmarshalling when no env-entry appears; getEnvEntry replaces null with an
    // empty list, so code must read it through the getter.
    @XmlElement(name = "env-entry")
    protected List<EnvEntryType> envEntry;

    @XmlElement(name = "ejb-ref")
    protected List<EjbRefType> ejbRef;

    @XmlElement(name = "service-ref")
    protected List<ServiceRefType> serviceRef;

    @XmlElement(name = "resource-ref")
    protected List<ResourceRefType> resourceRef;

    @XmlElement(name = "resource-env-ref")
    protected List<ResourceEnvRefType> resourceEnvRef;

    @XmlElement(name = "message-destination-ref")
    protected List<MessageDestinationRefType> messageDestinationRef;

    // A single optional child, so like displayName it has a setter and is null when absent.
    @XmlElement(name = "callback-handler")
    protected FullyQualifiedClassType callbackHandler;

    public java.lang.String getVersion() {
        return version;
    }

    public void setVersion(java.lang.String value) {
        this.version = value;
    }

    public DescriptionGroupDisplayName getDisplayName() {
        return displayName;
    }

    public void setDisplayName(DescriptionGroupDisplayName value) {
        this.displayName = value;
    }

    public List<EnvEntryType> getEnvEntry() {
        // Creates and keeps the list on the first call, so the result is never null and later
        // calls return the same list.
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

    public List<MessageDestinationRefType> getMessageDestinationRef() {
        if (messageDestinationRef == null) {
            messageDestinationRef = new ArrayList<MessageDestinationRefType>();
        }
        return messageDestinationRef;
    }

    public FullyQualifiedClassType getCallbackHandler() {
        return callbackHandler;
    }

    public void setCallbackHandler(FullyQualifiedClassType value) {
        this.callbackHandler = value;
    }
}
