/*
 * A RemoteException that can carry a numeric message ID and arguments. When an ID is set,
 * getMessage and getLocalizedMessage build their text from ErrorMsgManager, and on any failure
 * they fall back to the plain message.
 */
package jeus.util;

import java.rmi.RemoteException;

public class JeusException extends java.rmi.RemoteException implements JeusLocalizedException
{
	/**
	 * -1 means no message ID, so the text given to the constructor is used.
	 */
	public int msgID = -1;
        public Object[] args;

	public JeusException()
	{
		super();
	}

	public JeusException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public JeusException(Throwable cause)
	{
		super("", cause);
	}

	public JeusException(int msgID, Throwable cause)
	{
		super("", cause);
		this.msgID = msgID;
	}

	public JeusException(int msgID, Object arg, Throwable cause)
	{
		super("", cause);
		this.msgID = msgID;
		args = new Object[]{arg};
	}

	public JeusException(int msgID, Object args[], Throwable cause)
	{
		super("", cause);
		this.msgID = msgID;
		this.args = args;
	}

	public JeusException(String message)
	{
		super(message);
	}

	public JeusException(int msgID)
	{
		super();
		this.msgID = msgID;
	}

	public JeusException(int msgID, Object arg)
	{
		super();
		this.msgID = msgID;
		args = new Object[]{arg};
	}

	public JeusException(int msgID, Object args[])
	{
		super();
		this.msgID = msgID;
		this.args = args;
	}

	public int getMessageNumber()
	{
		return msgID;
	}

	public Object getParameter()
	{
		// Returns the argument only when exactly one was given; with none or several, this returns
		// null.
		if(args != null && args.length == 1)
			return args[0];
		else
			return null;
	}

	public Object[] getParameters()
	{
		return args;
	}

	public String getMessage()
	{
		// Without an ID, the plain RemoteException message is returned.
		if(msgID < 0)
			return super.getMessage();

		try
		{
			ErrorMsgManager.ErrorMessage2 err_msg = ErrorMsgManager.getErrMessage(msgID);
			if(err_msg != null){
				// With arguments the text is formatted; without them the raw string is returned,
				// while getLocalizedMessage calls getErrorString() with no arguments instead.
				if(args != null)
					return new String(err_msg.getErrorString(args));
				else
					return err_msg.getRawString();
			}
		}
		catch(Throwable t){
		}

		// Reached when no entry exists for the ID or when the lookup or formatting threw, since
		// that Throwable is swallowed.
		return super.getMessage();
	}

	/**
	 * Creates a localized description of this throwable.
	 */
	
	public String getLocalizedMessage()
	{
		if(msgID < 0)
			return super.getMessage();

		try
		{
			ErrorMsgManager.ErrorMessage2 err_msg = ErrorMsgManager.getErrMessage(msgID);
			// The nested if has no braces, so a null entry skips both returns and falls through to
			// the plain message.
			if(err_msg != null)
			if(args != null)
				return new String(err_msg.getErrorString(args));
			else
				return new String(err_msg.getErrorString());

		}
		catch(Throwable t){
		}

		return super.getMessage();
	}
}
