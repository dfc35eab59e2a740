package jeus.net.impl;

/**
 * The same as jeus.net.connection.CrossConnectionException, under the package of the endpoint
 * implementation.
 */
public class CrossConnectionException extends jeus.net.connection.CrossConnectionException {

	public CrossConnectionException(String message) {
		super(message);
	}
}
