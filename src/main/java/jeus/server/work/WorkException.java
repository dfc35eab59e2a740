package jeus.server.work;

/**
 * A scheduled work was rejected or ended with a failure; the cause is what the work threw (a
 * WrappedWorkException thrown by the work is unwrapped to its own cause).
 */
public class WorkException extends Exception {
	public WorkException(String message) {
		super(message);
	}

	public WorkException(String message, Throwable cause) {
		super(message, cause);
	}

	public WorkException(Throwable cause) {
		super(cause);
	}
}
