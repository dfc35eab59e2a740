package jeus.servlet.connector;

/**
 * The cause with which an active (asynchronous) connection is closed when its processing fails.
 */
public class ActiveConnectionClosedException extends Exception {

	public ActiveConnectionClosedException(String message, Throwable cause) {
		super(message, cause);
	}
}
