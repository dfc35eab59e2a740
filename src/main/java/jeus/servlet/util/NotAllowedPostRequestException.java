package jeus.servlet.util;

/**
 * Thrown when a request carries more parameters than the configured limit.
 */
public class NotAllowedPostRequestException extends RuntimeException {
	public NotAllowedPostRequestException(String message) {
		super(message);
	}
}
