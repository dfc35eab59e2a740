/*
 * A named principal with an optional description, empty by default; equals matches another Role,
 * or a plain String, with the same name.
 */
package jeus.security.acl;

import jeus.security.PrincipalImpl;

/**
 * Role class.
 *
 *
 */
public class Role extends PrincipalImpl {
	/**
	 * Starts empty; the two-argument constructor or the setter replaces it.
	 */
	private String description = "";

	public Role(String name) {
		super(name);
	}

	public Role(String name, String des) {
		super(name);
		description = des;
	}

	public final boolean equals(Object another) {
		if (another instanceof Role) {
			Role r = (Role) another;
			return this.getName().equals(r.getName());
		} else if (another instanceof String) {
			return ((String) another).equals(this.getName());
		} else {
			return false;
		}
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String des) {
		description = des;
	}
}
