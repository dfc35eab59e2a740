package jeus.security.resource;

import jeus.security.base.Role;

/**
 * A role of a policy, named by its role name.
 */
public class RoleImpl extends PrincipalImpl implements Role {
    public RoleImpl(String name) {
        super(name);
    }
}
