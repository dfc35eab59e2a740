/*
 * Binds a session element of ejb-jar.xml with JAXB field access. propOrder fixes the output
 * sequence, from description and ejb-name through the home and component interfaces,
 * service-endpoint, ejb-class, session-type and transaction-type, to the reference and entry
 * lists. Single-valued parts are nullable fields with get/set pairs, and null leaves the element
 * out. Each repeating part is a list with no setter, created on the first call to its getter and
 * then shared with JAXB, so callers fill it in place.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A session bean of ejb-jar.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "session-beanType", propOrder = {"description", "ejbName", "home", "remote", "localHome", "local", "serviceEndpoint", "ejbClass", "sessionType", "transactionType", "envEntry", "ejbRef", "ejbLocalRef", "serviceRef", "resourceRef", "resourceEnvRef", "messageDestinationRef", "securityRoleRef"})
public class SessionBeanType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "ejb-name")
    protected EjbNameType ejbName;

    // The four interface fields home, remote, local-home and local are independent; setting one
    // leaves the others untouched, and each is written only when non-null.
    @XmlElement(name = "home")
    protected HomeType home;

    @XmlElement(name = "remote")
    protected RemoteType remote;

    @XmlElement(name = "local-home")
    protected LocalHomeType localHome;

    @XmlElement(name = "local")
    protected LocalType local;

    // service-endpoint and ejb-class share FullyQualifiedClassType and are told apart only by
    // field and element name.
    @XmlElement(name = "service-endpoint")
    protected FullyQualifiedClassType serviceEndpoint;

    @XmlElement(name = "ejb-class")
    protected FullyQualifiedClassType ejbClass;

    // This String is the package's wrapper class, which shadows java.lang.String here, so the
    // session type text is read with getSessionType().getValue(). JAXB maps the element text into
    // that wrapper's value field.
    @XmlElement(name = "session-type")
    protected String sessionType;

    // Has the same wrapper type as sessionType; the setter stores whatever object it is given,
    // including null.
    @XmlElement(name = "transaction-type")
    protected String transactionType;

    // Each list field below maps one repeating element, and JAXB fills it by adding the
    // unmarshalled entries in document order.
    @XmlElement(name = "env-entry")
    protected List<EnvEntryType> envEntry;

    @XmlElement(name = "ejb-ref")
    protected List<EjbRefType> ejbRef;

    @XmlElement(name = "ejb-local-ref")
    protected List<EjbLocalRefType> ejbLocalRef;

    // Holds ServiceRefType entries, so each service-ref here carries its own description and
    // port-component-ref lists.
    @XmlElement(name = "service-ref")
    protected List<ServiceRefType> serviceRef;

    @XmlElement(name = "resource-ref")
    protected List<ResourceRefType> resourceRef;

    @XmlElement(name = "resource-env-ref")
    protected List<ResourceEnvRefType> resourceEnvRef;

    @XmlElement(name = "message-destination-ref")
    protected List<MessageDestinationRefType> messageDestinationRef;

    // Uses the same SecurityRoleRefType as ServletType, so role-name and role-link work the same
    // way for servlets and session beans.
    @XmlElement(name = "security-role-ref")
    protected List<SecurityRoleRefType> securityRoleRef;

    // Every list getter in this class has this shape: check for null, store a new ArrayList,
    // return the field. The result is therefore never null and is always the live list.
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

    public HomeType getHome() {
        return home;
    }

    public void setHome(HomeType value) {
        this.home = value;
    }

    public RemoteType getRemote() {
        return remote;
    }

    public void setRemote(RemoteType value) {
        this.remote = value;
    }

    public LocalHomeType getLocalHome() {
        return localHome;
    }

    public void setLocalHome(LocalHomeType value) {
        this.localHome = value;
    }

    public LocalType getLocal() {
        return local;
    }

    public void setLocal(LocalType value) {
        this.local = value;
    }

    public FullyQualifiedClassType getServiceEndpoint() {
        return serviceEndpoint;
    }

    public void setServiceEndpoint(FullyQualifiedClassType value) {
        this.serviceEndpoint = value;
    }

    public FullyQualifiedClassType getEjbClass() {
        return ejbClass;
    }

    public void setEjbClass(FullyQualifiedClassType value) {
        this.ejbClass = value;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String value) {
        this.sessionType = value;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String value) {
        this.transactionType = value;
    }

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

    public List<MessageDestinationRefType> getMessageDestinationRef() {
        if (messageDestinationRef == null) {
            messageDestinationRef = new ArrayList<MessageDestinationRefType>();
        }
        return messageDestinationRef;
    }

    public List<SecurityRoleRefType> getSecurityRoleRef() {
        if (securityRoleRef == null) {
            securityRoleRef = new ArrayList<SecurityRoleRefType>();
        }
        return securityRoleRef;
    }
}
