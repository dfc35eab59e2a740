/*
 * Exception type for the session server, built on JeusException. It carries either a literal
 * message or a numeric message ID with optional string arguments, and each form can take a cause.
 * Callers pass the numeric IDs, such as 10005 and 10016.
 */
package jeus.server.sessionmgr;

import jeus.util.JeusException;

public class SessionServerException extends JeusException{

    public SessionServerException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

    public SessionServerException(int msgID, Throwable throwable) {
        super(msgID, throwable);
    }

    public SessionServerException(int msgID, String arg, Throwable throwable) {
        super(msgID, arg, throwable);
    }

    public SessionServerException(int msgID, String[] args, Throwable throwable){
        super(msgID,args,throwable);
    }

    public SessionServerException(String msg){
        super(msg);
    }
    public SessionServerException(int msgID){
        super(msgID);
    }
    public SessionServerException(int msgID, String arg){
        super(msgID, arg);
    }
    public SessionServerException(int msgID, String[] args){
        super(msgID,args);
    }
}
