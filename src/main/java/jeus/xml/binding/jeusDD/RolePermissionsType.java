/*
 * Binds a role-permissions element holding a repeated list of role-permission children, with the
 * same list handling as the role-mapping binding.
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
@XmlType(name = "role-permissionsType", propOrder = {
    "rolePermission"
})
public class RolePermissionsType extends JeusBinding {

    @XmlElement(name = "role-permission")
    protected List<RolePermissionType> rolePermission;

    // Lazily creates and returns the live list, so changes to that list change this object.
    public List<RolePermissionType> getRolePermission() {
        if (rolePermission == null) {
            rolePermission = new ArrayList<RolePermissionType>();
        }
        return this.rolePermission;
    }

    public boolean isSetRolePermission() {
        return ((this.rolePermission != null) && (!this.rolePermission.isEmpty()));
    }

    // After this, isSetRolePermission is false and the next get returns a fresh empty list.
    public void unsetRolePermission() {
        this.rolePermission = null;
    }
}
