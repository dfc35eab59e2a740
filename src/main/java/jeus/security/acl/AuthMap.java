package jeus.security.acl;

import jeus.security.Credential;

/**
 * The authentication map.
 */
public abstract class AuthMap {
	/**
	 * Returns true if readonly, returns false if modifiable.
	 */
	public abstract boolean isReadOnly();

	/**
	 * Authenticates the given user.
	 *
	 * @param tempUser user to be authenticated
	 * @param authCred credential
	 *
	 * @return true if authentication is success
	 */
	public abstract boolean authenticateUser(User tempUser, Credential authCred);

	/**
	 * Adds the given user.
	 *
	 * @param tempUser user to be added
	 * @param authCred credential
	 *
	 * @return false if failed(if already existed), true if successfully added
	 */
	public abstract boolean addUser(User tempUser, Credential authCred);

	/**
	 * Removes user
	 *
	 * @param userName user's name
	 *
	 * @return true if successfully removed, false if not(if user is not exist, if failed)
	 */
	public abstract boolean removeUser(String userName);

	/**
	 * Sets credential
	 *
	 * @param userName user's name
	 * @param authCred new credential
	 *
	 * @return true if successfully set, false if not
	 */
	public abstract boolean setCredential(String userName, Credential authCred);

	/**
	 * Retrieves credential.
	 *
	 * @param userName user's name
	 *
	 * @return credential
	 */
	public abstract Credential getCredential(String userName);
}
