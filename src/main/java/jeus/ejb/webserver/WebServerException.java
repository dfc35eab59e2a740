/*
 * Signals a failure of the server that hands EJB stub classes to clients. Each constructor passes
 * a message id, its arguments and an optional cause, or plain message text, straight to
 * JeusException.
 */
package jeus.ejb.webserver;

import jeus.util.JeusException;

/**
 * A failure of the class FTP / web link server that hands EJB stub classes to clients.
 */
public class WebServerException extends JeusException {
    public WebServerException(int msgID) {
        super(msgID);
    }

    public WebServerException(int msgID, Object arg) {
        super(msgID, arg);
    }

    public WebServerException(int msgID, Object[] args) {
        super(msgID, args);
    }

    public WebServerException(int msgID, Throwable cause) {
        super(msgID, cause);
    }

    public WebServerException(int msgID, Object arg, Throwable cause) {
        super(msgID, arg, cause);
    }

    public WebServerException(int msgID, Object[] args, Throwable cause) {
        super(msgID, args, cause);
    }

    public WebServerException(String message) {
        super(message);
    }

    public WebServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
