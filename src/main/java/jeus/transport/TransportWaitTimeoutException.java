package jeus.transport;

/**
 * No reply to a request came within its timeout.
 */
public class TransportWaitTimeoutException extends TransportException {

	public TransportWaitTimeoutException(String message) {
		super(message);
	}
}
