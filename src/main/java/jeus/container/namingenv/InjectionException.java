package jeus.container.namingenv;

/**
 * A failure to inject a resource or reference into a field or method.
 */
public class InjectionException extends Exception {
    public InjectionException(String message) {
        super(message);
    }

    public InjectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
