package jeus.transaction;

import jeus.util.JeusException;

/**
 * Thrown by the transaction manager when a transaction operation, the transaction log or the
 * communication between transaction managers fails. It carries either plain text or a message id
 * with arguments, resolved through ErrorMsgManager.
 */
public class TMException extends JeusException {
    public TMException() {
        super();
    }

    public TMException(String message) {
        super(message);
    }

    public TMException(String message, Throwable cause) {
        super(message, cause);
    }

    public TMException(Throwable cause) {
        super(cause);
    }

    public TMException(int msgID) {
        super(msgID);
    }

    public TMException(int msgID, Object arg) {
        super(msgID, arg);
    }

    public TMException(int msgID, Object[] args) {
        super(msgID, args);
    }

    public TMException(int msgID, Throwable cause) {
        super(msgID, cause);
    }

    public TMException(int msgID, Object arg, Throwable cause) {
        super(msgID, arg, cause);
    }

    public TMException(int msgID, Object[] args, Throwable cause) {
        super(msgID, args, cause);
    }
}
