/*
 * Concrete java.security.Identity that only sets the name and is serializable.
 */
package jeus.security;

import java.io.Serializable;
import java.security.Identity;

public class IdentityImpl extends Identity implements Serializable {
public IdentityImpl(String name) {
	super(name);
}
}
