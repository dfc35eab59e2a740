package jeus.gms;

/**
 * A message of the group could not be sent.
 */
public class JEUSGMSException extends Exception {

	public JEUSGMSException(String message) {
		super(message);
	}

	public JEUSGMSException(String message, Throwable cause) {
		super(message, cause);
	}
}
