/*
 * Supplies fixed login data for an unauthenticated user: the role set is always a single group
 * named "Roles" with no members added, and the password is always null.
 */
package jeus.security.impl.login;

import jeus.security.acl.Group;

import javax.security.auth.login.LoginException;

import jeus.security.resource.GroupPrincipalImpl;

public class UnAuthenticatedLoginModule {


    protected Group[] getRoleSets() throws LoginException {

        // Always return an empty "Roles" set
        GroupPrincipalImpl roles = new GroupPrincipalImpl("Roles");
        Group roleSets[] = {roles};
        return roleSets;
    }

    protected String getUsersPassword() throws LoginException {
        return null;
    }
}
