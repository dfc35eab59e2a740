/*
 * Reports EJB QL parse failures in the same ways as JeusException: a free-text message, or a
 * numeric message ID with optional argument text. Either form can carry a cause. EJBQLParser uses
 * IDs 3521 and 3522.
 */
package jeus.ejb.parser;

import jeus.util.JeusException;

public class EJBQLParserException extends JeusException {
    public EJBQLParserException(String message) {
        super(message);
    }
    public EJBQLParserException(int MsgID, Throwable e) {
        super(MsgID, e);
    }
    public EJBQLParserException(int MsgID, String arg, Throwable e) {
        super(MsgID, arg, e);
    }
    public EJBQLParserException(int MsgID, String[] args, Throwable e) {
        super(MsgID, args, e);
    }
    public EJBQLParserException(String message, Throwable e) {
        super(message, e);
    }
    public EJBQLParserException(int MsgID) {
        super(MsgID);
    }
    public EJBQLParserException(int MsgID, String arg) {
        super(MsgID, arg);
    }
    public EJBQLParserException(int MsgID, String[] args) {
        super(MsgID,args);
    }
}
