package jeus.descriptor.security;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Enumeration;

import org.junit.Test;

/**
 * The file realm as the admin tools edit it: a removed user or group leaves the roles it held, and
 * the ACLs that grant a removed role go with it.
 */
public class RealmDescriptorTest {
	private static int count(Enumeration e) {
		return Collections.list(e).size();
	}

	@Test
	public void removingAUserGroupOrRoleAclLeavesNothingBehind() {
		RealmDescriptor realm = new RealmDescriptor();
		realm.addRole("admin");
		realm.addUser("ann", "secret");
		realm.assignUserRole("ann", "admin");
		realm.addGroup("ops");
		realm.assignGroupRole("ops", "admin");
		realm.initACL("ejb", "bank", "withdraw");
		realm.grantRole(0, "admin");
		realm.initACL("ejb", "bank", "balance");
		realm.grantRole(1, "auditor");

		realm.removeUser("ann");
		realm.removeGroup("ops");
		realm.removeACL("admin");

		assertEquals(0, count(realm.getRoleUsers("admin")));
		assertEquals(0, count(realm.getRoleGroups("admin")));
		assertEquals(-1, realm.getResIndex("ejb", "bank", "withdraw"));
		assertEquals(0, realm.getResIndex("ejb", "bank", "balance"));
	}
}
