package jeus.net;

import java.io.IOException;

/**
 * An endpoint could not connect, or could not listen.
 */
public class ConnectorException extends IOException {

	public ConnectorException(String message) {
		super(message);
	}

	public ConnectorException(String message, Throwable cause) {
		super(message, cause);
	}
}
