/*
 * A JeusCommanderException subtype whose constructors pass message, message ID, arguments and
 * cause straight to the matching superclass constructor.
 */
package jeus.util;

import jeus.server.manager.JeusCommanderException;

public class JeusImproperCommanderException extends JeusCommanderException
{
	public JeusImproperCommanderException()
	{
		super();
	}

	public JeusImproperCommanderException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public JeusImproperCommanderException(Throwable cause)
	{
		// The cause's own message becomes this exception's message, so cause must not be null
		// here.
		super(cause.getMessage(), cause);
	}

	public JeusImproperCommanderException(int msgID, Throwable cause)
	{
		super(msgID, cause);
	}

	public JeusImproperCommanderException(int msgID, String arg, Throwable cause)
	{
		super(msgID, arg, cause);
	}

	public JeusImproperCommanderException(int msgID, String args[], Throwable cause)
	{
		super(msgID, args, cause);
	}

	public JeusImproperCommanderException(String message)
	{
		super(message);
	}

	public JeusImproperCommanderException(int msgID)
	{
		super(msgID);
	}

	public JeusImproperCommanderException(int msgID, String arg)
	{
		super(msgID, arg);
	}

	public JeusImproperCommanderException(int msgID, String args[])
	{
		super(msgID, args);
	}
}
