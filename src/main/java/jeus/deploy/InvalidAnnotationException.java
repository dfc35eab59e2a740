package jeus.deploy;

/**
 * An annotation of a deployed class that is used wrongly.
 */
public class InvalidAnnotationException extends JeusDeploymentException {
	public InvalidAnnotationException(String message) {
		super(message);
	}

	public InvalidAnnotationException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidAnnotationException(Throwable cause) {
		super(cause);
	}
}
