/*
 * Keeps users, groups and their links in memory: two tables kept in step for membership (user to
 * groups, group to users), and two for a group tree in which each group has at most one parent.
 * The constructor adds the default user and group, assigns the name "guest" to the group "anyone",
 * then loads the descriptor's groups before its users, so each user's memberships can find their
 * groups. Users and groups share one namespace, and a name held by either is refused to the other.
 * Adding a user or group creates the empty membership set that the assign, remove and lookup
 * methods later read without null checks.
 */
package jeus.security.acl.memory;

import java.util.Enumeration;

import jeus.descriptor.security.RealmDescriptor;
import jeus.security.JeusSecurityManager;
import jeus.security.acl.Group;
import jeus.security.acl.User;
import jeus.security.acl.UserMap;
import jeus.security.util.GroupHashSet;
import jeus.security.util.GroupHashSetHashtable;
import jeus.security.util.ObjectVector;
import jeus.security.util.StringGroupHashtable;
import jeus.security.util.StringHashSet;
import jeus.security.util.StringHashSetHashtable;
import jeus.security.util.StringHashtable;
import jeus.security.util.StringUserHashtable;
import jeus.security.util.UserHashSet;
import jeus.security.util.UserHashSetHashtable;
import jeus.util.Logger;

public class MemoryUserMap extends UserMap {
	boolean debug = false;
	
	/**
	 * Both tables are keyed by name, and every key here also has a set in the matching membership
	 * table, created by addUser or addGroup.
	 */
	private StringUserHashtable username_user = new StringUserHashtable(137);	
	private StringGroupHashtable groupname_group = new StringGroupHashtable(17);
	
	/**
	 * The two membership tables must agree: assign and unassign update both sides, and removeUser
	 * and removeGroup clear the removed entry from the other side's sets.
	 */
	private GroupHashSetHashtable username_groupHashSet = 
                                    new GroupHashSetHashtable(137);	// many-to-many relationship
	private UserHashSetHashtable groupname_userHashSet = 
                                    new UserHashSetHashtable(17);	// many-to-many relationship

	/**
	 * A child name maps to exactly one parent. The reverse table gets a set for a parent only when
	 * that parent gains its first child.
	 */
	private StringHashtable childgroupname_parentgroupname = 
                                    new StringHashtable(17);	// many-to-one relationship
	private StringHashSetHashtable parentgroupname_childgroupnameHashSet = 
                                    new StringHashSetHashtable(17);// one-to-many relationship
	public MemoryUserMap (RealmDescriptor descriptor) {
		addUser(JeusSecurityManager.DefaultUser);
		addGroup(JeusSecurityManager.DefaultGroup);
		// This link exists only if the default user and group carry these two names; otherwise
		// assignUserGroup logs and returns false.
		assignUserGroup("guest", "anyone");
		// Groups come first so that assignUserGroup can find them. A name already taken makes
		// addGroup or addUser return false, and the construction goes on.
		Enumeration e = descriptor.getGroups();
		while(e.hasMoreElements()) {
			String groupName = (String)e.nextElement();
			addGroup(new Group(groupName));
		}
		Enumeration e1 = descriptor.getUsers();
		while(e1.hasMoreElements()) {
			String userName = (String)e1.nextElement();
			User user = new User(userName);
		   	addUser(user);
			Enumeration e_group = descriptor.getUserGroups(userName);
			while(e_group.hasMoreElements()) {
				String groupName = (String)e_group.nextElement();
		    		assignUserGroup(userName, groupName);
			}
		}	
	}

	public boolean existUser(String username) {
		return username_user.containsKey(username);
	}

	public boolean addUser(User user) {
		// A name already used by a user or by a group is rejected, so a lookup by name never finds
		// both.
		if(username_user.containsKey(user.getName())) return false;
		if(groupname_group.containsKey(user.getName())) return false;

		username_user.put(user.getName(), user);
		// This empty set lets assignUserGroup, getUserGroups and isUserInGroup call get(...)
		// without checking for null.
		username_groupHashSet.put(user.getName(), new GroupHashSet(13));
		return true;
	}

	public boolean removeUser(String username) {
		// The User object is fetched before removal because it is needed to take the user out of
		// each group's user set.
		User user = username_user.get(username);
		if(username_user.remove(username) == null) return false;

		GroupHashSet groupHashSet = username_groupHashSet.remove(username);
		if(groupHashSet != null) {
			Group[] groups = groupHashSet.elements();
			for(int i=0; i<groups.length; i++) {
				// removeGroup takes a group out of every member's set, so each group still listed
				// here has its user set.
				UserHashSet userHashSet = groupname_userHashSet.get(groups[i].getName());
				userHashSet.remove(user);
			}
		}
		return true;
	}

	public User getUser(String username) {
		return username_user.get(username);
	}

	public User[] getUsers() {
    		return username_user.elements();
  	}

	public String[] getUserNames() {
    		return username_user.keys();
  	}

	public boolean existGroup(String groupname) {
		return groupname_group.containsKey(groupname);
	}

	public boolean addGroup(Group group) {
		if(groupname_group.containsKey(group.getName())) return false;
		if(username_user.containsKey(group.getName())) return false;

		groupname_group.put(group.getName(), group);
		groupname_userHashSet.put(group.getName(), new UserHashSet(29));
		return true;
	}

	public boolean removeGroup(String groupname) {
		// The Group object is fetched before removal so it can be taken out of each member's group
		// set.
		Group group = groupname_group.get(groupname);
		if(groupname_group.remove(groupname) == null) return false;

		UserHashSet userHashSet = groupname_userHashSet.remove(groupname);
		if(userHashSet != null) {
			
			User[] users = userHashSet.elements();
			for(int i=0; i<users.length; i++) {
				username_groupHashSet.get(users[i].getName()).
					remove(group);
			}
		}

		// The group is spliced out of the tree: its children move to its own parent, or become
		// roots if it had none. Example: with A over B over C, removing B leaves C under A.
		String parentgroupname = childgroupname_parentgroupname.remove(groupname);
		StringHashSet parentChildHashSet = (parentgroupname == null) ? null :
			parentgroupname_childgroupnameHashSet.get(parentgroupname);
		// The removed group leaves its former parent's child set before its children are added to
		// that set.
		if(parentChildHashSet != null) parentChildHashSet.remove(groupname);
		StringHashSet childgroupnameHashSet = 
			parentgroupname_childgroupnameHashSet.remove(groupname);
		if(childgroupnameHashSet != null) {
			String[] childgroupnames = childgroupnameHashSet.elements();
			for(int i=0; i<childgroupnames.length; i++) {
				if(parentgroupname == null) 
					childgroupname_parentgroupname.remove(childgroupnames[i]);
				else {
					childgroupname_parentgroupname.put(childgroupnames[i], parentgroupname);
					if(parentChildHashSet != null) parentChildHashSet.add(childgroupnames[i]);
				}
			}
		}

		return true;
	}

	public Group getGroup(String groupname) {
		return groupname_group.get(groupname);
	}

	public Group[] getGroups() {
		return groupname_group.elements();
	}

	public String[] getGroupNames() {
		return groupname_group.keys();
	}

	/**
	 * An unknown user and an unknown group are logged under different codes, and the method
	 * returns false; nothing is changed.
	 */
	public boolean assignUserGroup(String username, String groupname) {
		if(! username_user.containsKey(username)) {
			Logger.log(8041,0);
			return false;
		}
		if(! groupname_group.containsKey(groupname)) {
			Logger.log(8044,0);
			return false;
		}

		// Both sides are updated so that getUserGroups and getUsersInGroup stay consistent.
		GroupHashSet groupHashSet = username_groupHashSet.get(username);
		groupHashSet.add(groupname_group.get(groupname));		

		UserHashSet userHashSet = groupname_userHashSet.get(groupname);
		userHashSet.add(username_user.get(username));

		return true;
	}

	/**
	 * Unlinking a pair that was never linked still returns true as long as both names exist.
	 */
	public boolean unassignUserGroup(String username, String groupname) {
		if(! username_user.containsKey(username)) {
			Logger.log(8041,0);
			return false;
		}
		if(! groupname_group.containsKey(groupname)) {
			Logger.log(8044,0);
			return false;
		}

		GroupHashSet groupHashSet = username_groupHashSet.get(username);
		groupHashSet.remove(groupname_group.get(groupname));

		UserHashSet userHashSet = groupname_userHashSet.get(groupname);
		userHashSet.remove(username_user.get(username));

		return true;
	}

	/**
	 * An unknown user gives null, while a known user with no groups gives an empty array.
	 */
	public Group[] getUserGroups(String username) {
		if(! username_user.containsKey(username)) return null;

		return username_groupHashSet.get(username).elements();
	}

	/**
	 * Prints each user name to standard output, followed by its groups indented beneath it.
	 */
	public void printAll_username_group() {
		System.out.println("-------------- username_group table ---------------------");
		System.out.println(" this = " + this);
		String[] keys = username_user.keys();
		for(int i=0; i<keys.length; i++) {
			System.out.println("\t*username: " + keys[i]);
			Group[] groups = username_groupHashSet.get(keys[i]).elements();
			for(int j=0; j<groups.length; j++) {
				System.out.println("\t\t*groupname: " + groups[j]);
			}
		}
	}

	/**
	 * Only direct membership counts; groups reached through the parent/child tree are not
	 * considered.
	 */
	public boolean isUserInGroup(String username, String groupname) {
		if(! username_user.containsKey(username)) return false;
		if(! groupname_group.containsKey(groupname)) return false;

		GroupHashSet groupHashSet = username_groupHashSet.get(username); 
		return groupHashSet.contains(groupname_group.get(groupname));
	}

	/**
	 * An unknown group gives null; a known group with no members gives an empty array.
	 */
	public User[] getUsersInGroup(String groupname) {
		if(! groupname_group.containsKey(groupname)) return null;

		return groupname_userHashSet.get(groupname).elements();
	}

	public boolean assignGroupGroup(String childgroupname, String
			parentgroupname) {
		// Self-parenting and unknown names are rejected here, but cycles are not checked;
		// checkLoopInGroup does that separately.
		if(parentgroupname.equals(childgroupname)) return false;
		if (! groupname_group.containsKey(childgroupname)) return false;
		if (! groupname_group.containsKey(parentgroupname)) return false;
	
		// A group has one parent, so any current parent drops this child before the new link is
		// stored. Reassigning a child to the parent it already has removes it and then adds it
		// back.
		String oldparentgroupname = childgroupname_parentgroupname.get(childgroupname);
		if(oldparentgroupname != null && parentgroupname_childgroupnameHashSet.get(oldparentgroupname) != null)
			parentgroupname_childgroupnameHashSet.get(oldparentgroupname).remove(childgroupname);
		childgroupname_parentgroupname.put(childgroupname, parentgroupname);
		StringHashSet childgroupnameHashSet = 
			parentgroupname_childgroupnameHashSet.get(parentgroupname);
		if(childgroupnameHashSet == null) {
			childgroupnameHashSet = new StringHashSet(17);
			parentgroupname_childgroupnameHashSet.put(parentgroupname, childgroupnameHashSet);
		}
		childgroupnameHashSet.add(childgroupname);
	
		return true;
 	}

	// returns false if the parent group or one of its ancestors is already
	// a descendant of the child group
	public boolean checkLoopInGroup(String childgroupname, String
			parentgroupname) {
		// Collects the child sets of every descendant of childgroupname, then walks up from
		// parentgroupname through its ancestors. If any of them is already a descendant, the link
		// would form a cycle. Example: with A over B, checkLoopInGroup("A", "B") finds B in A's
		// child set and returns false.
		ObjectVector childgroupTables = new ObjectVector();
		getChildGroups(childgroupTables, childgroupname);

		String currentParent = parentgroupname;
		while(currentParent != null) {
			for(int i = childgroupTables.size()-1; i >= 0; i--) {
				StringHashSet childgroupnameHashSet = (StringHashSet)childgroupTables.get(i);
				if(childgroupnameHashSet.contains(currentParent)) return false;
			}
			// getParentGroup returns null at a root or for an unknown name, which ends the walk.
			currentParent = getParentGroup(currentParent);
		}
		return true;
 	}

	private void getChildGroups(ObjectVector childgroupTables, String
			parentgroupname) {
		// Works depth-first: it appends this group's child set, then recurses into each child. An
		// unknown group, or one with no children, adds nothing.
		if (! groupname_group.containsKey(parentgroupname)) return;

		StringHashSet childgroupnameHashSet = 
				parentgroupname_childgroupnameHashSet.get(parentgroupname);
		if(childgroupnameHashSet != null) {
			childgroupTables.add(childgroupnameHashSet);
			String[] childgroupnames = childgroupnameHashSet.elements();
			for(int i=0; i<childgroupnames.length; i++) 
				getChildGroups(childgroupTables, childgroupnames[i]);
		}
	}
	
	public boolean unassignGroupGroup(String childgroupname, String
			parentgroupname) {

		if (! groupname_group.containsKey(childgroupname)) return false;
		if (! groupname_group.containsKey(parentgroupname)) return false;

		// The child link is cleared only if the given group is the child's current parent, but the
		// child leaves that group's child set either way. The method returns true whenever both
		// groups exist.
		if(parentgroupname.equals(childgroupname_parentgroupname.get(childgroupname)))
			childgroupname_parentgroupname.remove(childgroupname);
		StringHashSet childgroupnameHashSet = 
			parentgroupname_childgroupnameHashSet.get(parentgroupname);
		if(childgroupnameHashSet != null)
			childgroupnameHashSet.remove(childgroupname);
	
		return true;
	}

	public String getParentGroup(String childgroupname) {
		if (! groupname_group.containsKey(childgroupname)) return null;

		return childgroupname_parentgroupname.get(childgroupname);
	}

	public String[] getChildGroupNames(String parentgroupname) {
		if (! groupname_group.containsKey(parentgroupname)) return null;

		StringHashSet childgroupnameHashSet = 
			parentgroupname_childgroupnameHashSet.get(parentgroupname);
		// A known group that has never had a child has no set, so it gets an empty array rather
		// than null.
		if(childgroupnameHashSet == null) return new String[0];
		return childgroupnameHashSet.elements();

	}

}
