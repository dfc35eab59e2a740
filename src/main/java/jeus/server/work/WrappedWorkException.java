package jeus.server.work;

/**
 * Carries a checked exception out of Work.run; the pool reports its cause as the work's failure.
 */
public class WrappedWorkException extends RuntimeException {
	public WrappedWorkException(Throwable cause) {
		super(cause);
	}
}
