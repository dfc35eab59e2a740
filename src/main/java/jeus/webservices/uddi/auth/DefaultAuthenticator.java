/*
 * Accepts any non-null user ID and returns it unchanged, ignoring the credential entirely.
 */
package jeus.webservices.uddi.auth;

import org.apache.juddi.error.RegistryException;
import org.apache.juddi.error.UnknownUserException;

public class DefaultAuthenticator implements BaseAuthenticator
{
	public String authenticate(String userID, String credential)
	throws RegistryException
	{
		preProcess(userID);
		return userID;
	}
	
	protected void preProcess(String userID) throws RegistryException
	{
		// A null ID always yields the message "Invalid user ID = null".
		if( userID == null )
			throw new UnknownUserException("Invalid user ID = " + userID);
	}

}
