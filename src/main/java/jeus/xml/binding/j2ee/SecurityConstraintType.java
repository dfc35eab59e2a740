/*
 * Binds one security-constraint element: JAXB reads and writes the four annotated fields directly,
 * in the propOrder sequence display-name, web-resource-collection, auth-constraint,
 * user-data-constraint. The single-valued parts are plain getter/setter pairs where null means the
 * element is absent. The web-resource-collection entries live in a lazily created list that
 * callers fill through its getter.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A security-constraint.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-constraintType", propOrder = {"displayName", "webResourceCollection", "authConstraint", "userDataConstraint"})
public class SecurityConstraintType {
    @XmlElement(name = "display-name")
    protected DescriptionGroupDisplayName displayName;

    @XmlElement(name = "web-resource-collection")
    protected List<WebResourceCollectionType> webResourceCollection;

    @XmlElement(name = "auth-constraint")
    protected AuthConstraintType authConstraint;

    @XmlElement(name = "user-data-constraint")
    protected UserDataConstraintType userDataConstraint;

    public DescriptionGroupDisplayName getDisplayName() {
        return displayName;
    }

    public void setDisplayName(DescriptionGroupDisplayName value) {
        this.displayName = value;
    }

    // Returns the live list, creating an empty one on the first call, so it never returns null and
    // whatever the caller adds is what gets marshalled; there is no setter.
    public List<WebResourceCollectionType> getWebResourceCollection() {
        if (webResourceCollection == null) {
            webResourceCollection = new ArrayList<WebResourceCollectionType>();
        }
        return webResourceCollection;
    }

    public AuthConstraintType getAuthConstraint() {
        return authConstraint;
    }

    public void setAuthConstraint(AuthConstraintType value) {
        this.authConstraint = value;
    }

    public UserDataConstraintType getUserDataConstraint() {
        return userDataConstraint;
    }

    public void setUserDataConstraint(UserDataConstraintType value) {
        this.userDataConstraint = value;
    }
}
