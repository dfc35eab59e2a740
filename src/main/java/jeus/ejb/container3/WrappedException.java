package jeus.ejb.container3;

/**
 * Carries a Throwable that is not an Exception out of a method declared to throw Exception.
 */
public class WrappedException extends Exception {
    public WrappedException(Throwable cause) {
        super(cause);
    }
}
