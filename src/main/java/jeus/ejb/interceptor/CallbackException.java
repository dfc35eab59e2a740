package jeus.ejb.interceptor;

/**
 * A failure of a lifecycle callback interceptor.
 */
public class CallbackException extends RuntimeException {
    public CallbackException(String message, Throwable cause) {
        super(message, cause);
    }
}
