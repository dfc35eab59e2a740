/*
 * Ties a list of role names to a list of methods, or marks the methods as unchecked, with an
 * optional description. toString sums it up as a role list.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

public class MethodPermission implements Serializable {
    private String description = null;
    private String[] roleNames = null;
    private Method[] methods = null;
    /**
     * When true, toString reports "unchecked" and ignores any role names.
     */
    private boolean IsUnChecked = false;

    public MethodPermission() {
    }

    public void setDescription(String paramDescription) {
        this.description = paramDescription;
    }

    public void setRoleNames(String[] paramRoleNames) {
        this.roleNames = paramRoleNames;
    }

    public void setMethods(Method[] paramMethods) {
        this.methods = paramMethods;
    }

    public void setUnChecked(boolean val) {
        this.IsUnChecked = val;
    }

    public String getDescription() {
        return this.description;
    }

    public String[] getRoleNames() {
        return this.roleNames;
    }

    public Method[] getMethods() {
        return this.methods;
    }

    public boolean isUnChecked() {
        return this.IsUnChecked;
    }

    /**
     * Roles ["admin","user"] give "Permission of Roles(admin,user)". The unchecked flag gives
     * "Permission of Roles(unchecked)". Null or empty roles give "Permission of Roles()".
     */
    public String toString() {
        String toString = "Permission of Roles(";
        if (this.isUnChecked()) {
            toString = toString + "unchecked)";
            return toString;
        } else if (this.roleNames != null && this.roleNames.length > 0) {
            for (int i = 0; i < this.roleNames.length; ++i) {
                toString = toString + this.roleNames[i] + ",";
            }

            return this.roleNames.length == 0 ? toString + ")" : toString.substring(0, toString.lastIndexOf(',')) + ")";
        } else {
            return toString + ")";
        }
    }
}
