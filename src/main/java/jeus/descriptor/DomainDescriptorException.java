/*
 * Carries either a plain message, optionally with a cause, or an msgID with no, one or several
 * arguments; each constructor passes its arguments unchanged to the JeusException constructor of
 * the same shape.
 */
package jeus.descriptor;

import jeus.util.JeusException;

/**
 * A domain or server configuration that is not valid.
 */
public class DomainDescriptorException extends JeusException {
	public DomainDescriptorException(String message) {
		super(message);
	}

	public DomainDescriptorException(String message, Throwable cause) {
		super(message, cause);
	}

	public DomainDescriptorException(int msgID) {
		super(msgID);
	}

	public DomainDescriptorException(int msgID, Object arg) {
		super(msgID, arg);
	}

	public DomainDescriptorException(int msgID, Object[] args) {
		super(msgID, args);
	}
}
