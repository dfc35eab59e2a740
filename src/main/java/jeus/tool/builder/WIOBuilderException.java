/*
 * A checked exception for builder errors that stores its message and cause in its own fields,
 * which getMessage and getRootCause return.
 */
package jeus.tool.builder;

public class WIOBuilderException extends Exception {

	private String message;
	private Throwable cause;

	public WIOBuilderException() {
		this(null, null);
	}

	public WIOBuilderException(String message) {
		this(message, null);
	}

	public WIOBuilderException(Throwable t) {
		this(null, t);
	}

	public WIOBuilderException(String message, Throwable t) {
		super(message, t);
		this.message = message;
		this.cause = t;
	}

	public String getMessage() {
		return message;
	}

	public Throwable getRootCause() {
		return cause;
	}

	/**
	 * When no cause was given, cause is null, so this call throws NullPointerException.
	 */
	public void printRootCause() {
		cause.printStackTrace();
	}
}
