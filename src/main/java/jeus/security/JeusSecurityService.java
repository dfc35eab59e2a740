/*
 * Service contract that looks up a user Principal by name.
 */
package jeus.security;

import java.security.Principal;

public interface JeusSecurityService {
	public Principal getUser(String name) throws JSMException;
}
