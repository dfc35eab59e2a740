package jeus.ejb.ejbserver;

import jeus.util.JeusException;

/**
 * Thrown to a remote caller when the EJB engine or the bean's module is not running.
 */
public class EJBNotRunningException extends JeusException {
    public EJBNotRunningException(String message) {
        super(message);
    }

    public EJBNotRunningException(String message, Throwable cause) {
        super(message, cause);
    }
}
