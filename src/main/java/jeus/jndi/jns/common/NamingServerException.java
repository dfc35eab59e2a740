package jeus.jndi.jns.common;

import javax.naming.NamingException;

/**
 * A failure of the naming service itself (no connection, bad settings), as opposed to a failure
 * of the naming operation.
 */
public class NamingServerException extends NamingException {
    public NamingServerException() {
        super();
    }

    public NamingServerException(String explanation) {
        super(explanation);
    }

    public NamingServerException(String explanation, Throwable cause) {
        super(explanation);
        setRootCause(cause);
    }
}
