/*
 * Unchecked exception for external resource failures; each constructor passes its arguments
 * unchanged to JeusRuntimeException, taking either a literal message or a message ID with optional
 * arguments and cause.
 */
package jeus.external;

import jeus.util.JeusRuntimeException;

public class ExternalResourceException extends JeusRuntimeException {

	public ExternalResourceException(String message, Throwable ex) {
		super(message, ex);
	}

	public ExternalResourceException(String message) {
		super(message);
	}

	public ExternalResourceException(int msgID) {
		super(msgID);
	}

	public ExternalResourceException(int msgID, Throwable ex) {
		super(msgID, ex);
	}

	public ExternalResourceException(int msgID, String arg) {
		super(msgID, arg);
	}

	public ExternalResourceException(int msgID, String[] args) {
		super(msgID, args);
	}
	
}
