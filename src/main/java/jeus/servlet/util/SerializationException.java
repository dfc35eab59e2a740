package jeus.servlet.util;

/**
 * Thrown when a session attribute cannot be serialized or deserialized.
 */
public class SerializationException extends Exception {
	public SerializationException(String message) {
		super(message);
	}

	public SerializationException(String message, Exception cause) {
		super(message, cause);
	}

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}

	public Throwable getRootCause() {
		return getCause();
	}
}
