package jeus.security.resource;

import jeus.security.base.CredentialFactory;

/**
 * Gives a subject a {@link Lock}.
 */
public class LockFactory extends CredentialFactory {
    public Object getCredential() {
        return new Lock();
    }
}
