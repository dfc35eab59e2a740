/*
 * Checked exception signalling a rejected property, with or without a message.
 */
package jeus.external;

public class InvalidPropertyException extends Exception {

	public InvalidPropertyException() {}

	public InvalidPropertyException(String message) {
		super(message);
	}
	
}
