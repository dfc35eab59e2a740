/*
 * An XAException that describes its error either with a plain message or with a message ID plus
 * arguments resolved by ErrorMsgManager, and can also carry a cause. The overridden message
 * methods try the ID lookup first and fall back to the superclass message on any Throwable.
 */
package jeus.transaction;

import javax.transaction.xa.XAException;

import jeus.util.ErrorMsgManager;
import jeus.util.JeusLocalizedException;

public final class JeusXAException extends XAException implements JeusLocalizedException {
    public Throwable t = null;

    /**
     * Stays -1 when a String constructor is used; the message methods still try the lookup with
     * it.
     */
    public int msgID = -1;

    public String arg = null;

    public String[] args = null;

    public JeusXAException(String msg, Throwable t) {
        super(msg);
        this.t = t;
    }

    public JeusXAException(int msgID, Throwable t) {
        this.msgID = msgID;
        this.t = t;
    }

    /**
     * Keeps arg and a one-element args array in step so getParameter can return the single
     * argument.
     */
    public JeusXAException(int msgID, String arg, Throwable t) {
        this.msgID = msgID;
        this.args = new String[1];
        this.args[0] = arg;
        this.arg = arg;
        this.t = t;
    }

    public JeusXAException(int msgID, String[] args, Throwable t) {
        this.msgID = msgID;
        this.args = args;
        this.t = t;
    }

    public JeusXAException(String msg) {
        super(msg);
    }

    public JeusXAException(int msgID) {
        this.msgID = msgID;
    }

    public JeusXAException(int msgID, String arg) {
        this.msgID = msgID;
        this.args = new String[1];
        this.args[0] = arg;
        this.arg = arg;
    }

    public JeusXAException(int msgID, String[] args) {
        this.msgID = msgID;
        this.args = args;
    }

    @Override
    public final int getMessageNumber() {
        return msgID;
    }

    @Override
    public final Object getParameter() {
        if (args != null && args.length == 1) {
            return args[0];
        }
        return null;
    }

    @Override
    public final Object[] getParameters() {
        return args;
    }

    /**
     * Returns the stored cause; constructors without a Throwable leave it null.
     */
    @Override
    public final Throwable getCause() {
        return t;
    }

    @Override
    public final String getMessage() {
        try {
            // Raw text has no arguments substituted; a null entry throws here, and the catch
            // returns the superclass message.
            return ErrorMsgManager.getErrMessage(msgID).getRawString();
        } catch (Throwable t) {
            return super.getMessage();
        }
    }

    @Override
    public final String getLocalizedMessage() {
        try {
            ErrorMsgManager.ErrorMessage2 msg = ErrorMsgManager.getErrMessage(msgID);
            // A null entry skips formatting and returns the superclass message, as do errors
            // thrown while formatting.
            if (msg != null) {
                if (args != null) {
                    return new String(msg.getErrorString(args));
                } else {
                    return new String(msg.getErrorString());
                }
            }
            return super.getMessage();
        } catch (Throwable t) {
            return super.getMessage();
        }
    }
}
