package jeus.transport;

/**
 * A transport could not be made, bound or used.
 */
public class TransportException extends java.io.IOException {

	public TransportException(String message) {
		super(message);
	}

	public TransportException(Throwable cause) {
		super(cause);
	}

	public TransportException(String message, Throwable cause) {
		super(message, cause);
	}
}
