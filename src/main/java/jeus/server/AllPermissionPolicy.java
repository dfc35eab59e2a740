package jeus.server;

import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;

/**
 * The policy under the server's own security manager when no other was installed: the code has
 * every permission, and the server's security manager checks the rest.
 */
public class AllPermissionPolicy extends Policy {
	public PermissionCollection getPermissions(CodeSource codesource) {
		Permissions permissions = new Permissions();
		permissions.add(new AllPermission());
		return permissions;
	}

	public boolean implies(ProtectionDomain domain, java.security.Permission permission) {
		return true;
	}

	public void refresh() {
	}
}
