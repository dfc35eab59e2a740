/*
 * JAXB binding of an auth-constraint: descriptions followed by role names, written in that order
 * when marshalled.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An auth-constraint.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "auth-constraintType", propOrder = {"description", "roleName"})
public class AuthConstraintType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "role-name")
    protected List<RoleNameType> roleName;

    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public List<RoleNameType> getRoleName() {
        // Creates and keeps an empty list on the first call; there is no setter, so callers add
        // role names to the returned list, and an empty list can also mean the element was absent.
        if (roleName == null) {
            roleName = new ArrayList<RoleNameType>();
        }
        return roleName;
    }
}
