/*
 * A RemoteException that carries a numeric message ID, optional string arguments and a cause
 * instead of literal text. The text is looked up from ErrorMsgManager by ID whenever it is asked
 * for: getMessage returns the raw template, while getLocalizedMessage fills in the arguments when
 * there are any. Any failure during lookup, or a missing message, falls back to the message of the
 * base RemoteException, which was built with no detail string.
 */
package jeus.util;

import java.rmi.RemoteException;

public class JeusRemoteException extends RemoteException implements jeus.util.JeusLocalizedException {

    private int msgID;
    private String args[];
    private Throwable causeException;

    public JeusRemoteException(int msgID, Throwable causeException) {
       super();
       this.msgID = msgID;
       this.causeException = causeException;
    }

    public JeusRemoteException(int msgID, String[] args, Throwable causeException) {
       this(msgID, causeException);
       this.args = args;
    }

    public JeusRemoteException(int msgID, String fileName, Throwable causeException) {
       this(msgID, causeException);
       // A single file name becomes a one-element argument array, so getParameter returns it.
       this.args = new String[] { fileName };
       this.causeException = causeException;
    }

    public int getMessageNumber() {
        return msgID;
    }

    public Object getParameter() {
        // Only valid when the exception was built with arguments; with the (int, Throwable)
        // constructor args is null and this throws NullPointerException.
        return args[0];
    }

    public Object [] getParameters() {
        return args;
    }

    public Throwable getCause() {
       return causeException;
    }

    public String getMessage() {
        try {
            // A null lookup result makes getRawString throw, which the catch turns into the base
            // message.
            return ErrorMsgManager.getErrMessage(msgID).getRawString();
        } catch(Throwable ex) {
            return super.getMessage();
        }
    }

    public String getLocalizedMessage() {
        try {
            ErrorMsgManager.ErrorMessage2 errorMsg  = ErrorMsgManager.getErrMessage(msgID);
            if (errorMsg != null) {
                if (args != null)
                    return new String(errorMsg.getErrorString(args));
                return new String(errorMsg.getErrorString());
            } else
                return super.getMessage();
        } catch(Throwable ex) {
            return super.getMessage();
        }
    }

}
