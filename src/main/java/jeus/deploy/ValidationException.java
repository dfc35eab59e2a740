package jeus.deploy;

/**
 * A module whose classes or descriptors fail validation during deployment.
 */
public class ValidationException extends InvalidAnnotationException {
	public ValidationException(String message) {
		super(message);
	}

	public ValidationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ValidationException(Throwable cause) {
		super(cause);
	}
}
