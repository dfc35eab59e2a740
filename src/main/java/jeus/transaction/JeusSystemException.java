/*
 * A transaction-manager SystemException that carries a cause plus either a plain message or a
 * numeric message ID with arguments, which ErrorMsgManager turns into text. Constructors taking a
 * message ID pass nothing to the superclass, so the superclass message serves only as a fallback
 * when the lookup fails.
 */
package jeus.transaction;

import javax.transaction.SystemException;

import jeus.util.ErrorMsgManager;
import jeus.util.JeusLocalizedException;

public final class JeusSystemException extends SystemException implements JeusLocalizedException
{
    public Throwable t = null;

    /**
     * -1 marks that no message ID was given; the String constructors keep it.
     */
    public int msgID = -1;

    public String arg = null;

    public String[] args = null;

    public JeusSystemException(String msg, Throwable t)
    {
        super(msg);
        this.t = t;
    }

    public JeusSystemException(int msgID, Throwable t)
    {
        this.msgID = msgID;
        this.t = t;
    }

    /**
     * Stores the argument both in arg and as a one-element args array, so getParameter and
     * getLocalizedMessage both see it.
     */
    public JeusSystemException(int msgID, String arg, Throwable t)
    {
        this.msgID = msgID;
        this.args = new String[1];
        this.args[0] = arg;
        this.arg = arg;
        this.t = t;
    }

    public JeusSystemException(int msgID, String[] args, Throwable t)
    {
        this.msgID = msgID;
        this.args = args;
        this.t = t;
    }

    public JeusSystemException(String msg)
    {
        super(msg);
    }

    public JeusSystemException(int msgID)
    {
        this.msgID = msgID;
    }

    public JeusSystemException(int msgID, String arg)
    {
        this.msgID = msgID;
        this.args = new String[1];
        this.args[0] = arg;
        this.arg = arg;
    }

    public JeusSystemException(int msgID, String[] args)
    {
        this.msgID = msgID;
        this.args = args;
    }

    public final int getMessageNumber()
    {
        return msgID;
    }

    /**
     * Returns the argument only when exactly one was stored; several arguments or none give null.
     */
    public final Object getParameter()
    {
        if (args != null && args.length == 1)
        {
            return args[0];
        }
        return null;
    }

    public final Object[] getParameters()
    {
        return args;
    }

    public final Throwable getCause()
    {
        return t;
    }

    /**
     * Returns the unformatted text for msgID without substituting args. Any failure in the lookup,
     * including a missing entry, falls back to the superclass message.
     */
    public final String getMessage()
    {
        try
        {
            return ErrorMsgManager.getErrMessage(msgID).getRawString();
        }
        catch (Throwable t)
        {
            return super.getMessage();
        }

    }

    /**
     * Substitutes args into the looked-up message when there are any.
     */
    public final String getLocalizedMessage()
    {
        try
        {
            ErrorMsgManager.ErrorMessage2 msg = ErrorMsgManager.getErrMessage(msgID);
            if (msg != null)
            {
                if (args != null)
                {
                    return new String(msg.getErrorString(args));
                }
                else
                {
                    return new String(msg.getErrorString());
                }
            }
            return super.getMessage();
        }
        catch (Throwable t)
        {
            return super.getMessage();
        }
    }
}
