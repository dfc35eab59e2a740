package jeus.tool.builder;

/**
 * A deployment descriptor that cannot be adjusted to its runtime specification: its document
 * element or a required element is not what the specification asks for.
 */
public class AdjustmentException extends Exception {

	public AdjustmentException(String message) {
		super(message);
	}

	public AdjustmentException(String message, Throwable cause) {
		super(message, cause);
	}
}
