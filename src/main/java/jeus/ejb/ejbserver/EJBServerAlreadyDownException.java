package jeus.ejb.ejbserver;

import jeus.util.JeusException;

/**
 * Thrown to a caller of a bean whose EJB engine has gone down.
 */
public class EJBServerAlreadyDownException extends JeusException {
    public EJBServerAlreadyDownException(String message) {
        super(message);
    }

    public EJBServerAlreadyDownException(String message, Throwable cause) {
        super(message, cause);
    }
}
