/*
 * Binds one subject element: an optional description and principal, plus two repeatable lists for
 * group principals and credentials, written in propOrder sequence. Single-valued properties use
 * null for absence. The lists are created lazily by their getters, and callers add or remove
 * entries by changing the live list that the getter returns.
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
@XmlType(name = "subjectType", propOrder = {
    "description",
    "principal",
    "groupPrincipal",
    "credential"
})
public class SubjectType extends JeusBinding {

    @XmlElement(name = "description")
    protected String description;

    @XmlElement(name = "principal")
    protected PrincipalType principal;

    // Stays null until getGroupPrincipal is first called or JAXB fills it while reading.
    @XmlElement(name = "group-principal")
    protected List<PrincipalType> groupPrincipal;

    @XmlElement(name = "credential")
    protected List<CredentialType> credential;

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public boolean isSetDescription() {
        return (this.description != null);
    }

    public PrincipalType getPrincipal() {
        return principal;
    }

    public void setPrincipal(PrincipalType value) {
        this.principal = value;
    }

    public boolean isSetPrincipal() {
        return (this.principal != null);
    }

    public List<PrincipalType> getGroupPrincipal() {
        // Creating the list lazily lets callers add entries without a setter; the same list object
        // comes back on every later call until unsetGroupPrincipal runs.
        if (groupPrincipal == null) {
            groupPrincipal = new ArrayList<PrincipalType>();
        }
        return this.groupPrincipal;
    }

    public boolean isSetGroupPrincipal() {
        // An empty list counts as unset, so calling the getter alone does not make the property
        // look set.
        return ((this.groupPrincipal != null) && (!this.groupPrincipal.isEmpty()));
    }

    public void unsetGroupPrincipal() {
        // After this, the next getGroupPrincipal call returns a new empty list, so any reference
        // to the old list no longer affects this object.
        this.groupPrincipal = null;
    }

    public List<CredentialType> getCredential() {
        // Uses the same lazy creation as the group-principal list, and unsetCredential resets it
        // the same way.
        if (credential == null) {
            credential = new ArrayList<CredentialType>();
        }
        return this.credential;
    }

    public boolean isSetCredential() {
        return ((this.credential != null) && (!this.credential.isEmpty()));
    }

    public void unsetCredential() {
        this.credential = null;
    }
}
