/*
 * Exception whose getMessage and toString return only the stored message text, without the class
 * name.
 */
package jeus.security;

import jeus.util.JeusException;

public class PasswordInvalidateException extends JeusException {
	private String msg;

	public PasswordInvalidateException(String msg) {
		super(msg);
		this.msg = msg;
	}
	public String toString()
	{
		return msg;
	}
	public String getMessage()
	{
		return msg;
	}
}
