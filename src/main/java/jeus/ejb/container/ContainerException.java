package jeus.ejb.container;

import jeus.util.JeusException;

/**
 * A failure inside an EJB container: creating, activating, passivating or invoking a bean, or
 * reading and writing its persistent state. The message is a catalog entry with its arguments, or
 * a plain text.
 */
public class ContainerException extends JeusException {
    public ContainerException(int msgID) {
        super(msgID);
    }

    public ContainerException(int msgID, Object arg) {
        super(msgID, arg);
    }

    public ContainerException(int msgID, Object[] args) {
        super(msgID, args);
    }

    public ContainerException(int msgID, Throwable cause) {
        super(msgID, cause);
    }

    public ContainerException(int msgID, Object arg, Throwable cause) {
        super(msgID, arg, cause);
    }

    public ContainerException(int msgID, Object[] args, Throwable cause) {
        super(msgID, args, cause);
    }

    public ContainerException(Throwable cause, int msgID, Object[] args) {
        super(msgID, args, cause);
    }

    public ContainerException(String message) {
        super(message);
    }

    public ContainerException(String message, Throwable cause) {
        super(message, cause);
    }

    public ContainerException(Throwable cause) {
        super(cause);
    }
}
