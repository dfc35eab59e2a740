/*
 * Binds a security-role element: a lazily created description list followed by one role-name, in
 * the order fixed by propOrder.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A security-role.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-roleType", propOrder = {"description", "roleName"})
public class SecurityRoleType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "role-name")
    protected RoleNameType roleName;

    // Never returns null; the first call stores an empty ArrayList in the field, which JAXB then
    // also uses, so entries added here are marshalled.
    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public RoleNameType getRoleName() {
        return roleName;
    }

    public void setRoleName(RoleNameType value) {
        this.roleName = value;
    }
}
