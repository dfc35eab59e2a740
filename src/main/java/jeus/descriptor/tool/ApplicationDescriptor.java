/*
 * Collects an application's modules and security roles. modules starts as an empty Vector that
 * addModule and removeModule change in place. setModules swaps in the caller's Vector, and later
 * edits go to that object.
 */
package jeus.descriptor.tool;

import java.io.Serializable;
import java.util.Vector;

public class ApplicationDescriptor extends Descriptor implements Serializable {
    private Vector modules = new Vector();
    private SecurityRole[] securityRoles = null;

    public ApplicationDescriptor() {
    }

    public void setSecurityRoles(SecurityRole[] paramSecurityRoles) {
        securityRoles = paramSecurityRoles;
    }

    public void setModules(Vector paramModules) {
        modules = paramModules;
    }

    public void addModule(ModuleInfo paramModule) {
        modules.addElement(paramModule);
    }

    /**
     * Removes only the first element equal to paramModule; a module that is not present leaves the
     * Vector unchanged.
     */
    public void removeModule(ModuleInfo paramModule) {
        modules.removeElement(paramModule);
    }

    public Vector getModules() {
        return modules;
    }

    public SecurityRole[] getSecurityRoles() {
        return securityRoles;
    }
}
