/*
 * Persistence-layer exception type that adds nothing to ContainerException; each constructor
 * passes its text or message ID, optional arguments and optional cause straight to the matching
 * superclass constructor.
 */
package jeus.ejb.container.persistence;

import jeus.ejb.container.ContainerException;

public class PLException extends ContainerException {

	public PLException(String s, Throwable t) {
		super(s, t);
	}


	public PLException(int msgID, Throwable t) {
		super(msgID, t);
	}


	public PLException(int msgID, String arg, Throwable t) {
		super(msgID, arg, t);
	}


	public PLException(int msgID, String[] args, Throwable t) {
		super(msgID, args, t);
	}


	public PLException(String s) {
		super(s);
	}

	public PLException(int msgID) {
		super(msgID);
	}


	public PLException(int msgID, String arg) {
		super(msgID, arg);
	}


	public PLException(int msgID, String[] args) {
		super(msgID, args);
	}
}
