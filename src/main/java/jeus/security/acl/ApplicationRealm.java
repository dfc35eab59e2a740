/*
 * Adds nothing of its own; the superclass builds the realm from the module name and descriptor.
 */
package jeus.security.acl;

import jeus.descriptor.security.RealmDescriptor;

public class ApplicationRealm extends AbstractRoleResourceRealm {
    public ApplicationRealm(String moduleName, RealmDescriptor desc) {
        super(moduleName, desc);
    }
}
