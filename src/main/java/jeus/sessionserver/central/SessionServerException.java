package jeus.sessionserver.central;

import jeus.util.JeusException;

/**
 * Failure of the central session server or one of its managers, with a plain message or a
 * numbered catalog message, its arguments and a cause; all of it is handed to JeusException.
 */
public class SessionServerException extends JeusException
{
    public SessionServerException(String msg)
    {
        super(msg);
    }

    public SessionServerException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public SessionServerException(int msgID, Throwable cause)
    {
        super(msgID, cause);
    }

    public SessionServerException(int msgID, String arg)
    {
        super(msgID, arg);
    }

    public SessionServerException(int msgID, String arg, Throwable cause)
    {
        super(msgID, arg, cause);
    }
}
