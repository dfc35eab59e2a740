package jeus.utility.loganalyzer.common;

import jeus.util.JeusException;

/** Class for Handle Exceptions. */
public class LogAnalyzerException extends JeusException {

    /**
     * Kept separately so getRootCause can return the cause. It stays null when a constructor
     * without a Throwable is used.
     */
    public Throwable t = null;

    /**
     * Remains -1 when the exception is built from a plain message string instead of a message ID.
     */
    public int msgID = -1;

    /**
     * arg and args are each set only by the constructor that takes them, so at most one of them is
     * non-null.
     */
    public String arg = null;

    public String[] args = null;

    /** Construct LogAnalyzerException with the specified detail message */
    public LogAnalyzerException(String msg, Throwable t) {
        super(msg, t);
        this.t = t;
    }

    /** Construct LogAnalyzerException with the specified message ID */
    public LogAnalyzerException(int msgID, Throwable t) {
        super(msgID, t);
        this.msgID = msgID;
        this.t = t;
    }

    /** Construct LogAnalyzerException with the specified message ID and argument */
    public LogAnalyzerException(int msgID, String arg, Throwable t) {
        super(msgID, arg, t);
        this.msgID = msgID;
        this.arg = arg;
        this.t = t;
    }
    /** Construct LogAnalyzerException with the specified message ID and arguments */
    public LogAnalyzerException(int msgID, String[] args, Throwable t) {
        super(msgID, args, t);
        this.msgID = msgID;
        this.args = args;
        this.t = t;
    }

    /** Construct LogAnalyzerException with the specified detail message */
    public LogAnalyzerException(String msg) {
        super(msg);
    }

    /** Construct LogAnalyzerException with the specified message ID */
    public LogAnalyzerException(int msgID) {
        super(msgID);
        this.msgID = msgID;
    }
    /** Construct LogAnalyzerException with the specified message ID and argument */
    public LogAnalyzerException(int msgID, String arg) {
        super(msgID, arg);
        this.msgID = msgID;
        this.arg = arg;
    }


    /** Construct LogAnalyzerException with the specified message ID and arguments */
    public LogAnalyzerException(int msgID, String[] args) {
        super(msgID, args);
        this.msgID = msgID;
        this.args = args;
    }

    /**
     * Returns null unless the exception was built with a Throwable.
     */
    public Throwable getRootCause() {
        return t;
    }
}
