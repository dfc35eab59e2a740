package jeus.server;

import jeus.util.JeusException;

/**
 * Failure of the server process (manager, engine container, services). The message is either a
 * plain text or a catalog message id with its arguments, as in JeusException.
 */
public class JeusServerException extends JeusException {

	public JeusServerException(String s, Throwable t) {
		super(s, t);
	}

	public JeusServerException(int msgID, Object arg, Throwable t) {
		super(msgID, arg, t);
	}

	public JeusServerException(int msgID, Object[] args, Throwable t) {
		super(msgID, args, t);
	}

	public JeusServerException(int msgID, Throwable t) {
		super(msgID, t);
	}

	public JeusServerException(String s) {
		super(s);
	}

	public JeusServerException(int msgID) {
		super(msgID);
	}

	public JeusServerException(int msgID, Object arg) {
		super(msgID, arg);
	}

	public JeusServerException(int msgID, Object[] args) {
		super(msgID, args);
	}
}
