package jeus.servlet.connector;

/**
 * A web connector that cannot be built from its descriptor.
 */
public class WebConnectorException extends Exception {

	public WebConnectorException(String message) {
		super(message);
	}
}
