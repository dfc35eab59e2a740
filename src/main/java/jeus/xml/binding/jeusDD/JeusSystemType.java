/*
 * Holds the JAXB-bound content of a jeus-system element: lists of node, applications and
 * application entries, plus single naming-server, resource and security-manager children,
 * marshalled in the order propOrder gives. Each list property is created lazily on first get, and
 * since lists have no setter, callers add to the live list that get returns; isSet on a list is
 * false both when it is null and when it is empty. fillDefault and cleanDefault visit each child
 * and list item that is present and pass the call down, so the defaults themselves are applied by
 * the child types, not here.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * propOrder fixes the element sequence for marshalling, independent of the field declaration
 * order; a property renamed without updating this list makes the JAXB context fail to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-systemType", propOrder = {
    "node",
    "namingServer",
    "resource",
    "securityManager",
    "applications",
    "application"
})
public class JeusSystemType extends JeusBinding {

    @XmlElement(name = "node")
    protected List<JeusNodeType> node;

    @XmlElement(name = "naming-server")
    protected NamingServerType namingServer;

    @XmlElement(name = "resource")
    protected ResourceType resource;

    @XmlElement(name = "security-manager")
    protected SecurityManagerType securityManager;

    @XmlElement(name = "applications")
    protected List<ApplicationsType> applications;

    @XmlElement(name = "application")
    protected List<ApplicationType> application;

    // Returns the live list, creating an empty one when the field is null; changes to the returned
    // list change this object, which is how nodes are added.
    public List<JeusNodeType> getNode() {
        if (node == null) {
            node = new ArrayList<JeusNodeType>();
        }
        return this.node;
    }

    // An empty list counts as unset, the same as null, so calling getNode() alone, which creates
    // an empty list, does not make this true.
    public boolean isSetNode() {
        return ((this.node != null) && (!this.node.isEmpty()));
    }

    // Dropping the list to null means the next getNode() starts a fresh empty list rather than
    // returning the old entries.
    public void unsetNode() {
        this.node = null;
    }

    public NamingServerType getNamingServer() {
        return namingServer;
    }

    public void setNamingServer(NamingServerType value) {
        this.namingServer = value;
    }

    public boolean isSetNamingServer() {
        return (this.namingServer != null);
    }

    public ResourceType getResource() {
        return resource;
    }

    public void setResource(ResourceType value) {
        this.resource = value;
    }

    public boolean isSetResource() {
        return (this.resource != null);
    }

    public SecurityManagerType getSecurityManager() {
        return securityManager;
    }

    public void setSecurityManager(SecurityManagerType value) {
        this.securityManager = value;
    }

    public boolean isSetSecurityManager() {
        return (this.securityManager != null);
    }

    // Same lazy creation as getNode; applications and application are separate properties bound to
    // different element names.
    public List<ApplicationsType> getApplications() {
        if (applications == null) {
            applications = new ArrayList<ApplicationsType>();
        }
        return this.applications;
    }

    public boolean isSetApplications() {
        return ((this.applications != null) && (!this.applications.isEmpty()));
    }

    public void unsetApplications() {
        this.applications = null;
    }

    public List<ApplicationType> getApplication() {
        if (application == null) {
            application = new ArrayList<ApplicationType>();
        }
        return this.application;
    }

    public boolean isSetApplication() {
        return ((this.application != null) && (!this.application.isEmpty()));
    }

    public void unsetApplication() {
        this.application = null;
    }

    /**
     * Returns a deep copy of this object and everything below it.
     */
    public JeusSystemType cloneJeusSystemType() throws JAXBException {
        // The copy is made by BindingSupport.deepCopy and its result is cast back to this type;
        // any JAXBException it raises passes to the caller unchanged.
        return (JeusSystemType) BindingSupport.deepCopy(this);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Each child is visited only when present: a null list or child is skipped, not created,
        // so filling defaults never adds elements that were absent from the document.
        if (node != null) {
            for (JeusNodeType item : node) {
                item.fillDefault();
            }
        }
        if (namingServer != null) {
            namingServer.fillDefault();
        }
        if (resource != null) {
            resource.fillDefault();
        }
        if (securityManager != null) {
            securityManager.fillDefault();
        }
        if (applications != null) {
            for (ApplicationsType item : applications) {
                item.fillDefault();
            }
        }
        if (application != null) {
            for (ApplicationType item : application) {
                item.fillDefault();
            }
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // Mirrors fillDefault child by child; absent children stay absent, and unlike fillDefault
        // this path declares no checked exception.
        if (node != null) {
            for (JeusNodeType item : node) {
                item.cleanDefault();
            }
        }
        if (namingServer != null) {
            namingServer.cleanDefault();
        }
        if (resource != null) {
            resource.cleanDefault();
        }
        if (securityManager != null) {
            securityManager.cleanDefault();
        }
        if (applications != null) {
            for (ApplicationsType item : applications) {
                item.cleanDefault();
            }
        }
        if (application != null) {
            for (ApplicationType item : application) {
                item.cleanDefault();
            }
        }
    }
}
