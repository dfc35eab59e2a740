package jeus.security.base;

/**
 * Thrown when a cipher text can not be decrypted.
 */
public class DecryptionException extends SecurityException {
    public DecryptionException() {
        super();
    }

    public DecryptionException(String message) {
        super(message);
    }

    public DecryptionException(String message, Throwable cause) {
        super(message, cause);
    }

    public DecryptionException(Throwable cause) {
        super(cause);
    }
}
