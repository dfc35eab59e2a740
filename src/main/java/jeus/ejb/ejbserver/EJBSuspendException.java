package jeus.ejb.ejbserver;

import jeus.util.JeusException;

/**
 * Thrown to a caller of a bean whose container is suspended.
 */
public class EJBSuspendException extends JeusException {
    public EJBSuspendException(String message) {
        super(message);
    }

    public EJBSuspendException(int msgID, Object arg) {
        super(msgID, arg);
    }
}
