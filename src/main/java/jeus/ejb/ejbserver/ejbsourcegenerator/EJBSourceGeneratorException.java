/*
 * Checked exception for failures while generating and compiling bean sources. Each constructor
 * passes its arguments straight to the matching JeusException constructor. A failure is given
 * either as plain text or as a numeric message ID, with one or several strings and an optional
 * cause. For example, the key generator throws ID 3769 either with the cause or with the bean name
 * it could not find.
 */
package jeus.ejb.ejbserver.ejbsourcegenerator;

import jeus.util.JeusException;

public class EJBSourceGeneratorException extends JeusException {
    public EJBSourceGeneratorException(String s, Throwable t) {
	super(s,t);
    }

    public EJBSourceGeneratorException(int msgID, Throwable t) {
        super(msgID, t);
    }

    public EJBSourceGeneratorException(int msgID, String msg, Throwable t) {
        super(msgID, msg ,t);
    }

    public EJBSourceGeneratorException(int msgID, String[] msgs, Throwable t) {
        super(msgID, msgs ,t);
    }

    public EJBSourceGeneratorException(String s) {
        super(s);
    }

    public EJBSourceGeneratorException(int msgID) {
        super(msgID);
    }

    public EJBSourceGeneratorException(int msgID, String msg) {
        super(msgID, msg);
    }

    public EJBSourceGeneratorException(int msgID, String[] msgs) {
        super(msgID, msgs);
    }
}
