/*
 * Binds a security-role-ref element with descriptions, a role-name and a role-link, written in
 * that propOrder. Both names use RoleNameType, so each carries its text in the value field
 * inherited from this package's String wrapper.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A security-role-ref: a role name used in code, linked to a declared role.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-role-refType", propOrder = {"description", "roleName", "roleLink"})
public class SecurityRoleRefType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "role-name")
    protected RoleNameType roleName;

    // Has the same type as roleName and is told apart only by element name; null omits the
    // role-link element on marshalling.
    @XmlElement(name = "role-link")
    protected RoleNameType roleLink;

    // Creates the list on the first call and returns that same instance afterwards, so callers add
    // descriptions to it directly.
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

    public RoleNameType getRoleLink() {
        return roleLink;
    }

    public void setRoleLink(RoleNameType value) {
        this.roleLink = value;
    }
}
