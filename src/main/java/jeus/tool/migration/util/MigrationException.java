package jeus.tool.migration.util;

/**
 * After encounter a problem MigrationTool acts as a client and
 * uses this exception to report problem
 * 
 *
 */
public class MigrationException extends Exception {
	/**
	 * The cause is kept only in t and not passed to Exception, so getCause returns null; t is null
	 * with the one-argument constructor.
	 */
	public String message = null;
	public Throwable t = null;

	public MigrationException(String message, Throwable t) {
		super(message);
		this.t = t;
		this.message = message;
	}
	public MigrationException(String message) {
		super(message);
		this.message = message;
	}
}
