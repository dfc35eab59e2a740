package jeus.connector;

import jeus.util.JeusException;

/**
 * A failure of the connector connection manager: creating a pool, a connection or a connection
 * wrapper, or controlling a pool.
 */
public class ConnectorManagerException extends JeusException {
    public ConnectorManagerException(String message) {
        super(message);
    }

    public ConnectorManagerException(int msgID) {
        super(msgID);
    }

    public ConnectorManagerException(int msgID, Throwable cause) {
        super(msgID, cause);
    }

    public ConnectorManagerException(int msgID, String arg) {
        super(msgID, arg);
    }

    public ConnectorManagerException(int msgID, String arg, Throwable cause) {
        super(msgID, arg, cause);
    }
}
