/*
 * Unchecked exception that carries a cause, a numeric message id and either one text argument or
 * an array of them. Each constructor first resets every field to its empty value, with -1 as the
 * id, then assigns only what it was given.
 */
package jeus.util;

public class JeusRuntimeException extends RuntimeException {

    /**
     * The cause lives only in this field and is never handed to RuntimeException, so getCause
     * returns null; read t instead.
     */
    public Throwable t;
    public int msgID;
    public String arg;
    public String[] args;

    /**
     * Constructors without a text message leave getMessage null, so the id and arguments are the
     * only description.
     */
    public JeusRuntimeException(Throwable t) {

        this.t = null;
        msgID = -1;
        arg = null;
        args = null;

        this.t = t;
    }

    public JeusRuntimeException(String msg, Throwable t) {

        super(msg);

        this.t = null;
        msgID = -1;
        arg = null;
        args = null;

        this.t = t;
    }

    public JeusRuntimeException(int msgID, Throwable t) {

        this.t = null;
        this.msgID = -1;
        arg = null;
        args = null;

        this.msgID = msgID;
        this.t = t;
    }

    public JeusRuntimeException(int msgID, String arg, Throwable t) {

        this.t = null;
        this.msgID = -1;
        this.arg = null;
        args = null;

        this.msgID = msgID;
        this.arg = arg;
        this.t = t;
    }

    /**
     * The array is stored as given, so later changes by the caller show through.
     */
    public JeusRuntimeException(int msgID, String args[], Throwable t) {

        this.t = null;
        this.msgID = -1;
        arg = null;
        this.args = null;

        this.msgID = msgID;
        this.args = args;
        this.t = t;
    }

    public JeusRuntimeException(String msg) {

        super(msg);

        t = null;
        msgID = -1;
        arg = null;
        args = null;

    }

    public JeusRuntimeException(int msgID) {

        t = null;
        this.msgID = -1;
        arg = null;
        args = null;

        this.msgID = msgID;

    }

    public JeusRuntimeException(int msgID, String arg) {

        t = null;
        this.msgID = -1;
        this.arg = null;
        args = null;

        this.msgID = msgID;
        this.arg = arg;

    }

    public JeusRuntimeException(int msgID, String args[]) {

        t = null;
        this.msgID = -1;
        arg = null;
        this.args = null;

        this.msgID = msgID;
        this.args = args;

    }

    /** The message id, or -1 when the exception carries a plain text. */
    public int getMessageNumber() {
        return msgID;
    }
}
