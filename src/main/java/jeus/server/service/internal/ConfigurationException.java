/*
 * Carries either a plain message with an optional cause, or a message id with arguments that
 * getMessage resolves through the message bundles. A negative id marks the plain form.
 */
package jeus.server.service.internal;

import jeus.util.message.JeusMessageBundles;

/**
 * A configuration file of the domain cannot be locked, read, cloned or written.
 */
public class ConfigurationException extends RuntimeException {
	private final int msgID;
	private final Object[] args;

	public ConfigurationException(String message) {
		this(message, null);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
		this.msgID = -1;
		this.args = null;
	}

	public ConfigurationException(int msgID, Object[] args) {
		this(null, msgID, args);
	}

	public ConfigurationException(Throwable cause, int msgID, Object[] args) {
		super(cause);
		this.msgID = msgID;
		this.args = args;
	}

	/**
	 * An id of -1, set by the plain-message constructors, falls back to the stored text; any other
	 * id is looked up with its arguments.
	 */
	public String getMessage() {
		if (msgID < 0)
			return super.getMessage();
		return JeusMessageBundles.getMessage(msgID, args);
	}
}
