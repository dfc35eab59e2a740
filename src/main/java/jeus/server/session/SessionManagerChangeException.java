/*
 * Provides a checked exception for session manager changes, built from either a message text or a
 * numeric message key with optional arguments, with or without a nested cause. Every constructor
 * passes its arguments unchanged to JeusException.
 */
package jeus.server.session;

import jeus.util.JeusException;

public class SessionManagerChangeException extends JeusException {
	public SessionManagerChangeException(String errorMsg, Throwable nestedEx) {
		super(errorMsg, nestedEx);
	}

	/**
	 * A numeric key selects a message rather than giving its text directly.
	 */
	public SessionManagerChangeException(int key, Throwable nestedEx) {
		super(key, nestedEx);
	}

	public SessionManagerChangeException(int key,
			String messageArgument, Throwable nestedEx) {
		super(key, messageArgument, nestedEx);
	}

	public SessionManagerChangeException(int key, String[] messageArguments,
			Throwable nestedEx) {
		super(key, messageArguments, nestedEx);
	}

	public SessionManagerChangeException(String errorMsg) {
		super(errorMsg);
	}

	public SessionManagerChangeException(int key) {
		super(key);
	}

	public SessionManagerChangeException(int key, String messageArgument) {
		super(key, messageArgument);
	}

	public SessionManagerChangeException(int key,
			String[] messageArguments) {
		super(key, messageArguments);
	}
}
