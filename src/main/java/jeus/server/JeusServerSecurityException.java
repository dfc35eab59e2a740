/*
 * Security-specific subtype of JeusServerException; each constructor passes its arguments
 * unchanged to the matching superclass constructor, carrying a plain message or a numbered message
 * with one argument, an argument array or none, optionally with a cause.
 */
package jeus.server;

public class JeusServerSecurityException extends JeusServerException {

	public JeusServerSecurityException(String s, Throwable t) {
		super(s, t);
	}

	public JeusServerSecurityException(int msgID, String arg, Throwable t) {
		super(msgID, arg, t);
	}

	public JeusServerSecurityException(int msgID, String[] args, Throwable t) {
		super(msgID, args, t);
	}

	public JeusServerSecurityException(int msgID, Throwable t) {
		super(msgID, t);
	}

	public JeusServerSecurityException(String s) {
		super(s);
	}

	public JeusServerSecurityException(int msgID) {
		super(msgID);
	}

	public JeusServerSecurityException(int msgID, String arg) {
		super(msgID, arg);
	}

	public JeusServerSecurityException(int msgID, String[] args) {
		super(msgID, args);
	}
}
