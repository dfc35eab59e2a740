/*
 * Contract for registry authenticators that check a user ID and credential.
 */
package jeus.webservices.uddi.auth;

import org.apache.juddi.auth.Authenticator;
import org.apache.juddi.error.RegistryException;

public interface BaseAuthenticator extends Authenticator
{
	public String authenticate(String userID, String credential)
			throws RegistryException;

}
