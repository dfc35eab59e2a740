/*
 * Exception for EJB engine failures. It is built either from a message ID, with zero, one or many
 * arguments and an optional cause, or from literal message text.
 */
package jeus.ejb.ejbserver;

import jeus.util.JeusException;

/**
 * A failure of the EJB engine (deployment, configuration, module management).
 */
public class EJBServerException extends JeusException {
    /**
     * The int forms hand the ID and its arguments unchanged to JeusException.
     */
    public EJBServerException(int msgID) {
        super(msgID);
    }

    public EJBServerException(int msgID, Object arg) {
        super(msgID, arg);
    }

    public EJBServerException(int msgID, Object[] args) {
        super(msgID, args);
    }

    public EJBServerException(int msgID, Throwable cause) {
        super(msgID, cause);
    }

    public EJBServerException(int msgID, Object arg, Throwable cause) {
        super(msgID, arg, cause);
    }

    public EJBServerException(int msgID, Object[] args, Throwable cause) {
        super(msgID, args, cause);
    }

    /**
     * The String forms carry the text itself instead of an ID.
     */
    public EJBServerException(String message) {
        super(message);
    }

    public EJBServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
