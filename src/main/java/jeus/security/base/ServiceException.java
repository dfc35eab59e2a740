package jeus.security.base;

/**
 * ServiceException is thrown by the security services. A ServiceException tells that a service
 * could not do its work (missing service, repository or network failure), a SecurityException
 * that the work was done and the security check failed.
 */
public class ServiceException extends Exception {
    public ServiceException() {
        super();
    }

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
