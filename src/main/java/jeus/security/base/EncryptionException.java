package jeus.security.base;

/**
 * Thrown when a plain text can not be encrypted.
 */
public class EncryptionException extends SecurityException {
    public EncryptionException() {
        super();
    }

    public EncryptionException(String message) {
        super(message);
    }

    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }

    public EncryptionException(Throwable cause) {
        super(cause);
    }
}
