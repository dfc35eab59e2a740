/*
 * Exception for JNLP serving whose constructors only pass a plain message, or a message ID with
 * optional arguments and cause, on to JeusException.
 */
package jeus.jnlp;

import jeus.util.JeusException;

public class JNLPException extends JeusException {
    /**
     * JNLPServlet reads this field as the error body. Because it is transient, it is null after
     * deserialization.
     */
    public transient String errormsg = null;

    public JNLPException(String msg, Throwable th) {
        super(msg, th);
    }

    public JNLPException(int msgID, Throwable t) {
        super(msgID, t);
    }

    public JNLPException(int msgID, String arg, Throwable t) {
        super(msgID, arg, t);
    }

    public JNLPException(int msgID, String[] args, Throwable t) {
        super(msgID, args, t);
    }

    public JNLPException(String msg) {
        super(msg);
    }

    public JNLPException(int msgID) {
        super(msgID);
    }

    public JNLPException(int msgID, String arg) {
        super(msgID, arg);
    }

    public JNLPException(int msgID, String[] args) {
        super(msgID, args);
    }

}
