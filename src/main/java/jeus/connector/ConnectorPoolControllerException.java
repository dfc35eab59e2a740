/*
 * Error type for the pool controller tool. Each constructor forwards its arguments unchanged to
 * the matching JeusException constructor, taking either a literal message or a numeric message ID,
 * with optional arguments and cause.
 */
package jeus.connector;

import jeus.util.JeusException;

public class ConnectorPoolControllerException extends JeusException {
    public ConnectorPoolControllerException(String s, Throwable t) {
        super(s, t);
    }

    public ConnectorPoolControllerException(int msgID, Throwable t) {
        super(msgID, t);
    }

    public ConnectorPoolControllerException(int msgID, String arg, Throwable t) {
        super(msgID, arg, t);
    }

    public ConnectorPoolControllerException(int msgID, String[] args, Throwable t) {
        super(msgID, args, t);
    }

    public ConnectorPoolControllerException(String s) {
        super(s);
    }

    public ConnectorPoolControllerException(int msgID) {
        super(msgID);
    }

    public ConnectorPoolControllerException(int msgID, String arg) {
        super(msgID, arg);
    }

    public ConnectorPoolControllerException(int msgID, String[] args) {
        super(msgID, args);
    }
}
