package jeus.ejb.util;

/**
 * A failure of an instance pool to create a new instance.
 */
public class InstanceCreateException extends Exception {
    public InstanceCreateException(String message) {
        super(message);
    }

    public InstanceCreateException(Throwable cause) {
        super(cause);
    }
}
