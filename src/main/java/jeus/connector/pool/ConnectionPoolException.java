/*
 * Reports a failure to create, configure or control a connection pool; each constructor passes its
 * message, or message id with its arguments or cause, straight to JeusException.
 */
package jeus.connector.pool;

import jeus.util.JeusException;

/**
 * A failure to create, configure or control a connection pool.
 */
public class ConnectionPoolException extends JeusException {
    public ConnectionPoolException(String message) {
        super(message);
    }

    public ConnectionPoolException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConnectionPoolException(int msgID, Throwable cause) {
        super(msgID, cause);
    }

    public ConnectionPoolException(int msgID, Object[] args) {
        super(msgID, args);
    }
}
