/*
 * Reports a file database failure either as a numbered message with optional arguments and cause,
 * handed to JeusException's message-number constructors, or as plain text with an optional cause.
 */
package jeus.ejb.container.filedb;

import jeus.util.JeusException;

/**
 * A failure of a file database that keeps passivated stateful session beans.
 */
public class FileDBException extends JeusException {
    public FileDBException(int msgID) {
        super(msgID);
    }

    public FileDBException(int msgID, Object arg) {
        super(msgID, arg);
    }

    /**
     * Several message arguments go in an array; the single-argument forms take one Object.
     */
    public FileDBException(int msgID, Object[] args) {
        super(msgID, args);
    }

    public FileDBException(int msgID, Throwable cause) {
        super(msgID, cause);
    }

    public FileDBException(int msgID, Object arg, Throwable cause) {
        super(msgID, arg, cause);
    }

    public FileDBException(int msgID, Object[] args, Throwable cause) {
        super(msgID, args, cause);
    }

    public FileDBException(String message) {
        super(message);
    }

    public FileDBException(String message, Throwable cause) {
        super(message, cause);
    }
}
