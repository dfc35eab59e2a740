package jeus.servlet.connector;

/**
 * The cause given to a request whose worker thread an administrator cancels.
 */
public class CancelThreadException extends Exception {

	public CancelThreadException(String message) {
		super(message);
	}
}
