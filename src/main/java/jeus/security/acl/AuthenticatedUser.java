package jeus.security.acl;

/**
 * A user that has been authenticated.
 */
public class AuthenticatedUser extends User {
	/**
	 * This adds no state; equality comes from User, by name.
	 */
	public AuthenticatedUser(String name) {
		super(name);
	}
}
