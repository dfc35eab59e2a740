/*
 * Holds a description and a list of role names, with print writing both to standard output for
 * inspection.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

public class AuthConstraint implements Serializable {
    private String description = null;
    private String[] roleNames = null;

    public AuthConstraint() {
    }

    /**
     * Prints one roleName[i] line for each element, with its index. A null array prints only the
     * header and the description, and a null description prints as description=null.
     */
    public void print() {
        System.out.println("AuthConstraint");
        System.out.println("description=" + description);
        if (roleNames != null) {
            for (int i = 0; i < roleNames.length; i++) {
                System.out.println("roleName[" + i + "]=" + roleNames[i]);
            }
        }
    }

    public void setDescription(String paramDescription) {
        description = paramDescription;
    }

    public void setRoleNames(String[] paramRoleNames) {
        roleNames = paramRoleNames;
    }

    public String getDescription() {
        return description;
    }

    public String[] getRoleNames() {
        return roleNames;
    }
}
