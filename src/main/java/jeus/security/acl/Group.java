package jeus.security.acl;

import jeus.security.PrincipalImpl;

/**
 * Group can have users and another groups.
 *
 *
 */
public class Group extends PrincipalImpl {
	public Group(String name) {
		super(name);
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
