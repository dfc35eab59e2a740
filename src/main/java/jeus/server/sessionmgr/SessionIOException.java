/*
 * An IOException that can carry a cause Throwable, kept in its own field and returned by
 * getRootCause rather than handed to the superclass.
 */
package jeus.server.sessionmgr;

import java.io.IOException;

public class SessionIOException extends IOException {

    private Throwable rootCause;

    public SessionIOException() {
        super();
    }

    public SessionIOException(String msg) {
        super(msg);
    }

    public SessionIOException(String msg, Throwable t) {
        super(msg);
        rootCause = t;
    }

    public Throwable getRootCause() {
        return rootCause;
    }
}
