package jeus.security.base;

/**
 * SecurityException is thrown by the security services. A ServiceException tells that a service
 * could not do its work (missing service, repository or network failure), a SecurityException
 * that the work was done and the security check failed.
 */
public class SecurityException extends Exception {
    public SecurityException() {
        super();
    }

    public SecurityException(String message) {
        super(message);
    }

    public SecurityException(String message, Throwable cause) {
        super(message, cause);
    }

    public SecurityException(Throwable cause) {
        super(cause);
    }
}
