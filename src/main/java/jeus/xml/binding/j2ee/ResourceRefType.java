/*
 * Binds a resource-ref: descriptions, then the reference's JNDI name, the resource type, res-auth
 * and res-sharing-scope, marshalled in that order. Only the description list is created lazily and
 * returned live. Each other field is a get/set pair that stays null when its element is absent.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A resource-ref: a reference to a resource manager connection factory.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resource-refType", propOrder = {"description", "resRefName", "resType", "resAuth", "resSharingScope"})
public class ResourceRefType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "res-ref-name")
    protected JndiNameType resRefName;

    @XmlElement(name = "res-type")
    protected FullyQualifiedClassType resType;

    // Stored as given; nothing here checks it against allowed res-auth values.
    @XmlElement(name = "res-auth")
    protected ResAuthType resAuth;

    // Null when absent, and this class applies no default sharing scope.
    @XmlElement(name = "res-sharing-scope")
    protected ResSharingScopeType resSharingScope;

    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public JndiNameType getResRefName() {
        return resRefName;
    }

    public void setResRefName(JndiNameType value) {
        this.resRefName = value;
    }

    public FullyQualifiedClassType getResType() {
        return resType;
    }

    public void setResType(FullyQualifiedClassType value) {
        this.resType = value;
    }

    public ResAuthType getResAuth() {
        return resAuth;
    }

    public void setResAuth(ResAuthType value) {
        this.resAuth = value;
    }

    public ResSharingScopeType getResSharingScope() {
        return resSharingScope;
    }

    public void setResSharingScope(ResSharingScopeType value) {
        this.resSharingScope = value;
    }
}
