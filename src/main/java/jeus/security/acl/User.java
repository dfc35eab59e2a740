/*
 * A named principal that equals another User or a String with the same name; subclasses inherit
 * this.
 */
package jeus.security.acl;

import jeus.security.PrincipalImpl;

/**
 * User principal.
 */
public class User extends PrincipalImpl {
	public User(String name) {
		super(name);
	}

	public boolean equals(Object another) {
		if (another instanceof User) {
			User u = (User) another;
			return this.getName().equals(u.getName());
		}
		else if (another instanceof String)
			return ((String) another).equals(this.getName());
		else
			return false;
	}
}
