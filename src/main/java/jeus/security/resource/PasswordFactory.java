package jeus.security.resource;

import jeus.security.base.CredentialFactory;
import jeus.security.base.CredentialFactoryException;

/**
 * Makes the {@link Password} of a subject from the properties "password" and "algorithm" (the
 * algorithm the password is written in, none for a plain password).
 */
public class PasswordFactory extends CredentialFactory {
    public Object getCredential() throws CredentialFactoryException {
        String password = getProperty("password");
        if (password == null) {
            throw new CredentialFactoryException("Failed to make a password: the property \"password\" is not set");
        }
        return new Password(getProperty("algorithm"), password);
    }
}
