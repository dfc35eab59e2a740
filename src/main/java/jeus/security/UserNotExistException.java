/*
 * Signals a missing user and keeps its message, so toString and getMessage both return exactly
 * that text.
 */
package jeus.security;

import jeus.util.JeusException;

public class UserNotExistException extends JeusException
{
	private String msg;

	public UserNotExistException(String message)
	{
		super(message);
		this.msg = message;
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
