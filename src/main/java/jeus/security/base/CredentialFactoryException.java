package jeus.security.base;

/**
 * Thrown when a credential factory can not make its credential from its properties.
 */
public class CredentialFactoryException extends SecurityException {
    public CredentialFactoryException() {
        super();
    }

    public CredentialFactoryException(String message) {
        super(message);
    }

    public CredentialFactoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public CredentialFactoryException(Throwable cause) {
        super(cause);
    }
}
