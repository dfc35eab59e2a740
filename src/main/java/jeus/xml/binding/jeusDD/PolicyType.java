/*
 * JAXB binding for a policy element holding one optional role-permissions child and a repeatable
 * list of resource-permissions children. The list is created lazily by its getter, which callers
 * edit in place, since no setter exists for it.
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
@XmlType(name = "policyType", propOrder = {
    "rolePermissions",
    "resourcePermissions"
})
public class PolicyType extends JeusBinding {

    @XmlElement(name = "role-permissions")
    protected RolePermissionsType rolePermissions;

    @XmlElement(name = "resource-permissions")
    protected List<ResourcePermissionsType> resourcePermissions;

    public RolePermissionsType getRolePermissions() {
        return rolePermissions;
    }

    public void setRolePermissions(RolePermissionsType value) {
        this.rolePermissions = value;
    }

    public boolean isSetRolePermissions() {
        return (this.rolePermissions != null);
    }

    public List<ResourcePermissionsType> getResourcePermissions() {
        // Creating the list on first read means callers never get null and can add entries
        // directly to the returned list.
        if (resourcePermissions == null) {
            resourcePermissions = new ArrayList<ResourcePermissionsType>();
        }
        return this.resourcePermissions;
    }

    public boolean isSetResourcePermissions() {
        // An empty list counts as unset, so calling the getter alone does not make
        // isSetResourcePermissions true.
        return ((this.resourcePermissions != null) && (!this.resourcePermissions.isEmpty()));
    }

    public void unsetResourcePermissions() {
        // Any list a caller already holds is detached. The next getResourcePermissions call
        // returns a fresh empty list.
        this.resourcePermissions = null;
    }
}
