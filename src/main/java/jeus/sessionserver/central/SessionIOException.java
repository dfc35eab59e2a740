package jeus.sessionserver.central;

import java.io.IOException;

/**
 * An I/O failure of a session request, such as the error a waiting request is woken with.
 */
public class SessionIOException extends IOException
{
    public SessionIOException(String msg)
    {
        super(msg);
    }
}
