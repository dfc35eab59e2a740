/*
 * Stores a security realm in memory: users with passwords, groups, roles with descriptions, the
 * links between users, groups and roles, and an access control list of resources with the roles
 * granted on each. Links between users and roles, and between groups and roles, are kept in both
 * directions by paired Hashtables that map a name to a Vector of names. The assign and unassign
 * methods update both sides together. The ACL is four Vectors kept in step, so position i in each
 * describes the same resource entry. Nothing checks that a user, group or role exists before it is
 * linked.
 */
package jeus.descriptor.security;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RealmDescriptor implements Serializable {
	private String cipherAlgo = "base64";
	/**
	 * user_group has no reverse table, unlike user_role and role_user or group_role and
	 * role_group, so finding a group's users means scanning every user.
	 */
	private Hashtable user_password = new Hashtable();
	private Hashtable user_group = new Hashtable();
	private Vector groupnamelist = new Vector();
	private Hashtable user_role = new Hashtable();
	private Hashtable group_role = new Hashtable();
	private Vector rolenamelist = new Vector();
	private Hashtable role_description = new Hashtable();
	private Hashtable role_group = new Hashtable();
	private Hashtable role_user = new Hashtable();
	/**
	 * These three lists and grant_role always have the same length. Every add and remove below
	 * touches all four at the same index to keep the positions lined up.
	 */
	private Vector resTypelist = new Vector();
	private Vector resNamelist = new Vector();
	private Vector resActionlist = new Vector();
	private Vector grant_role = new Vector();
	private static final Vector emptyVector = new Vector(1);
	/**
	 * One shared empty enumeration is safe to hand out repeatedly, because emptyVector never gets
	 * elements, so hasMoreElements is always false.
	 */
	private static final Enumeration emptyEnumeration = emptyVector.elements();

	public RealmDescriptor() {
	}

	// User APIs

	public Enumeration getUsers() {
		return user_password.keys();
	}

	public void addUser(String username, String password) {
		user_password.put(username, password);
	}

	public String getPassword(String username) {
		return (String) user_password.get(username);
	}

	/**
	 * The group list is created on first use. Assigning the same group twice stores it twice.
	 */
	public void assignUserGroup(String username, String groupname) {
		if (!user_group.containsKey(username)) {
			user_group.put(username, new Vector());
		}
		Vector groups = (Vector) user_group.get(username);
		groups.add(groupname);
	}

	/**
	 * Removes the user's own entries and also strips the name from every role's user list, so
	 * getRoleUsers no longer returns it.
	 */
	public void removeUser(String username) {
		user_password.remove(username);
		user_group.remove(username);
		user_role.remove(username);
		removeFromAll(role_user, username);
	}

	private static void removeFromAll(Hashtable table, String name) {
		for (Enumeration e = table.elements(); e.hasMoreElements();) {
			Vector names = (Vector) e.nextElement();
			// Vector.remove drops only the first match, and the assign methods allow duplicates,
			// so this loop repeats until no copy remains.
			while (names.remove(name)) {
			}
		}
	}

	public boolean isExistingUser(String username) {
		return user_password.containsKey(username);
	}

	public Enumeration getUserGroups(String username) {
		if (!user_group.containsKey(username)) {
			return new Vector().elements();
		}
		Vector groups = (Vector) user_group.get(username);
		return groups.elements();
	}

	/**
	 * Updates user_role and role_user together so that getUserRoles and getRoleUsers stay in
	 * agreement. Each call adds one entry to each side, even if the pair already exists.
	 */
	public void assignUserRole(String username, String rolename) {
		if (!user_role.containsKey(username)) {
			user_role.put(username, new Vector());
		}
		Vector roles = (Vector) user_role.get(username);
		roles.add(rolename);

		if (!role_user.containsKey(rolename)) {
			role_user.put(rolename, new Vector());
		}
		Vector users = (Vector) role_user.get(rolename);
		users.add(username);
	}

	/**
	 * Removes one occurrence from each side. A pair assigned twice is still linked once after a
	 * single unassign.
	 */
	public void unassignUserRole(String username, String rolename) {
		if (user_role.containsKey(username)) {
			Vector roles = (Vector) user_role.get(username);
			roles.remove(rolename);
		}
		if (role_user.containsKey(rolename)) {
			Vector users = (Vector) role_user.get(rolename);
			users.remove(username);
		}
	}

	public Enumeration getUserRoles(String username) {
		if (!user_role.containsKey(username)) {
			return emptyEnumeration;
		}
		Vector roles = (Vector) user_role.get(username);
		return roles.elements();
	}

	public Enumeration getRoleUsers(String rolename) {
		if (!role_user.containsKey(rolename)) {
			return emptyEnumeration;
		}
		Vector users = (Vector) role_user.get(rolename);
		return users.elements();
	}

	// Group APIs

	public Enumeration getGroups() {
		return groupnamelist.elements();
	}

	/**
	 * Unlike the role links, group names are not duplicated: a second add of the same name does
	 * nothing.
	 */
	public void addGroup(String groupname) {
		if (!groupnamelist.contains(groupname)) {
			groupnamelist.add(groupname);
		}
	}

	public void assignGroupRole(String groupname, String rolename) {
		if (!group_role.containsKey(groupname)) {
			group_role.put(groupname, new Vector());
		}
		Vector roles = (Vector) group_role.get(groupname);
		roles.add(rolename);

		if (!role_group.containsKey(rolename)) {
			role_group.put(rolename, new Vector());
		}
		Vector groups = (Vector) role_group.get(rolename);
		groups.add(groupname);
	}

	public void unassignGroupRole(String groupname, String rolename) {
		if (group_role.containsKey(groupname)) {
			Vector roles = (Vector) group_role.get(groupname);
			roles.remove(rolename);
		}
		if (role_group.containsKey(rolename)) {
			Vector groups = (Vector) role_group.get(rolename);
			groups.remove(groupname);
		}
	}

	public void removeGroup(String groupname) {
		groupnamelist.remove(groupname);
		group_role.remove(groupname);
		removeFromAll(role_group, groupname);
	}

	public boolean isExistingGroup(String groupname) {
		return groupnamelist.contains(groupname);
	}

	public Enumeration getGroupRoles(String groupname) {
		if (!group_role.containsKey(groupname)) {
			return emptyEnumeration;
		}
		Vector roles = (Vector) group_role.get(groupname);
		return roles.elements();
	}

	public Enumeration getRoleGroups(String rolename) {
		if (!role_group.containsKey(rolename)) {
			return emptyEnumeration;
		}
		Vector groups = (Vector) role_group.get(rolename);
		return groups.elements();
	}

	public Enumeration getRoles() {
		return rolenamelist.elements();
	}

	public void addRole(String rolename) {
		if (!rolenamelist.contains(rolename)) {
			rolenamelist.add(rolename);
		}
	}

	/**
	 * A null description is stored as an empty string, because Hashtable throws on null values.
	 */
	public void setRoleDescription(String rolename, String description) {
		if (description == null) {
			description = "";
		}
		role_description.put(rolename, description);
	}

	public boolean isExistingRole(String rolename) {
		return rolenamelist.contains(rolename);
	}

	public void removeRole(String rolename) {
		rolenamelist.remove(rolename);
		role_description.remove(rolename);
	}

	public String getRoleDescription(String rolename) {
		return (String) role_description.get(rolename);
	}

	// ACL APIs

	public void initACL(String resType, String resName, String resAction) {
		resTypelist.add(resType);
		resNamelist.add(resName);
		resActionlist.add(resAction);
		grant_role.add(new Vector());
	}

	/**
	 * Returns a snapshot: each element is a new three-item Vector of type, name and action, in
	 * index order. Later changes to the ACL do not affect it.
	 */
	public Enumeration getResFullNames() {
		Vector v = new Vector();
		for (int i = 0; i < resTypelist.size(); i++) {
			Vector name_vector = new Vector(3);
			name_vector.add(resTypelist.elementAt(i));
			name_vector.add(resNamelist.elementAt(i));
			name_vector.add(resActionlist.elementAt(i));
			v.add(name_vector);
		}	
		return v.elements();
	}

	/**
	 * A linear scan that needs all three parts to match. Returns -1 when none does, which
	 * getGrantRole and grantRole cannot accept as an index.
	 */
	public int getResIndex(String resType, String resName, String resAction) {
		for (int i = 0; i < resTypelist.size(); i++) {			
			if ( resTypelist.elementAt(i).equals(resType) && 
								resNamelist.elementAt(i).equals(resName) &&
								resActionlist.elementAt(i).equals(resAction)
						) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns a live enumeration over the entry's role list. An index out of range, including -1,
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public Enumeration getGrantRole(int index) {
		Vector v = (Vector) grant_role.elementAt(index);
		return v.elements();
	}

	/**
	 * Removing an entry shifts every later entry down by one, so indexes obtained earlier from
	 * getResIndex can point to a different resource afterwards.
	 */
	public void removeACL(int index) {
		resTypelist.remove(index);
		resNamelist.remove(index);
		resActionlist.remove(index);
		grant_role.remove(index);
	}

	public void removeACL(String rolename) {
		// Going from the end means a removal shifts only entries already checked. Any entry that
		// grants the role is dropped whole, along with the other roles granted on it.
		for (int index = grant_role.size() - 1; index >= 0; index--) {
			if (((Vector) grant_role.elementAt(index)).contains(rolename)) {
				resTypelist.remove(index);
				resNamelist.remove(index);
				resActionlist.remove(index);
				grant_role.remove(index);
			}
		}
	}

	/**
	 * Adds without checking for duplicates, so granting the same role twice lists it twice in
	 * getGrantRole.
	 */
	public void grantRole(int index, String rolename) {
		Vector v = ((Vector) grant_role.elementAt(index));
		v.add(rolename);
	}

    /**
     * Defaults to "base64". This class only stores the value and does not apply it to the
     * passwords it keeps.
     */
    public String getCipherAlgo() {
        return cipherAlgo;
    }
    public void setCipherAlgo(String cipherAlgo) {
        this.cipherAlgo = cipherAlgo;
    }

}
