/*
 * Unchecked error for an option value that cannot be converted to its type.
 */
package jeus.servlet.property;

public class InvalidOptionException extends RuntimeException
{
	public InvalidOptionException(String key, String value, Throwable e)
	{
		super("Option ["+key+"] has an invalid value ["+value+"]", e);
	}
}
