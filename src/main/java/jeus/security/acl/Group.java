package jeus.security.acl;

import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import jeus.security.PrincipalImpl;

/**
 * Group can have users and another groups.
 *
 *
 */
public class Group extends PrincipalImpl {
	/**
	 * The users and groups of this group.
	 */
	private final Set members = Collections.synchronizedSet(new LinkedHashSet());

	public Group(String name) {
		super(name);
	}

	/**
	 * Returns false if the principal was already a member.
	 */
	public boolean addMember(Principal user) {
		return members.add(user);
	}

	public boolean removeMember(Principal user) {
		return members.remove(user);
	}

	/**
	 * A member of a member group is a member too.
	 */
	public boolean isMember(Principal member) {
		return isMember(member, new IdentityHashMap());
	}

	private boolean isMember(Principal member, IdentityHashMap visited) {
		if (visited.put(this, this) != null)
			return false;
		Object[] snapshot;
		synchronized (members) {
			if (members.contains(member))
				return true;
			snapshot = members.toArray();
		}
		for (int i = 0; i < snapshot.length; i++) {
			Object o = snapshot[i];
			if (o instanceof Group && o != this && ((Group) o).isMember(member, visited))
				return true;
		}
		return false;
	}

	public Enumeration members() {
		synchronized (members) {
			return Collections.enumeration(new LinkedHashSet(members));
		}
	}

	/**
	 * Another Group or a String with the same name is equal. Any other principal type never is.
	 */
	public final boolean equals(Object another) {
		if (another instanceof Group) {
			Group g = (Group) another;
			return this.getName().equals(g.getName());
		} else if (another instanceof String) {
			return ((String) another).equals(this.getName());
		} else
			return false;
	}
}
