package jeus.servlet.connector;

/**
 * A request refused because the pipeline of its connector has no room left.
 */
public class MaxConnectionReachedException extends Exception {

	public MaxConnectionReachedException(String message) {
		super(message);
	}
}
