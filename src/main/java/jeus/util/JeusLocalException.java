/*
 * A checked exception that can carry a message ID and string arguments, which turn into its text
 * through ErrorMsgManager. getCause returns field t, and only the constructors that take a cause
 * set it. Both message methods fall back to the plain exception message when the lookup fails.
 */
package jeus.util;

public class JeusLocalException extends Exception implements JeusLocalizedException
{
    /**
     * Returned by getCause; it stays null for constructors without a cause, even though the first
     * constructor also passes the cause to super.
     */
    public Throwable t = null;
    public int msgID = -1;
    public String[] args = null;

    public JeusLocalException(String message, Throwable cause)
    {
        super(message, cause);
        t = cause;
    }

    public JeusLocalException(int msgID, Throwable cause)
    {
        // super() leaves the plain message null, so a failed ID lookup makes getMessage return
        // null.
        super();
        this.msgID = msgID;
        t = cause;
    }

    public JeusLocalException(int msgID, String arg, Throwable cause)
    {
        super();
        this.msgID = msgID;
        args = new String[]{arg};
        t = cause;
    }

    public JeusLocalException(int msgID, String args[], Throwable cause)
    {
        super();
        this.msgID = msgID;
        this.args = args;
        t = cause;
    }

    public JeusLocalException(String message)
    {
        super(message);
    }

    public JeusLocalException(int msgID)
    {
        super();
        this.msgID = msgID;
    }

    public JeusLocalException(int msgID, String arg)
    {
        super();
        this.msgID = msgID;
        args = new String[]{arg};
    }

    public JeusLocalException(int msgID, String args[])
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
        // Returns the argument only when exactly one string was given.
        if (this.args != null && this.args.length == 1)
            return this.args[0];
        else
            return null;
    }

    public Object[] getParameters()
    {
        return this.args;
    }

    public Throwable getCause()
    {
        return t;
    }

    public String getMessage()
    {
        try
        {
            // There is no check for msgID -1; the lookup is tried anyway, and a null entry makes
            // the chained call throw, which the catch turns into the plain message.
            if (this.args != null)
                return new String(ErrorMsgManager.getErrMessage(this.msgID).getErrorString(this.args));
            else
                return ErrorMsgManager.getErrMessage(this.msgID).getRawString();
        }
        catch (Throwable ez)
        {
            return super.getMessage();
        }
    }

    /**
     * Creates a localized description of this throwable.
     */

    public String getLocalizedMessage()
    {
        try
        {
            ErrorMsgManager.ErrorMessage2 err_msg = ErrorMsgManager.getErrMessage(this.msgID);
            // A null entry skips both returns because the else belongs to the inner if; control
            // then falls through to the plain message.
            if (err_msg != null)
                if (args != null)
                    return new String(err_msg.getErrorString(this.args));
                else
                    return new String(err_msg.getErrorString());

        }
        catch (Throwable t)
        {}

        return super.getMessage();
    }
}
