/*
 * Checked exception for failures while generating or compiling stubs; each constructor passes its
 * message id, text, text array or cause unchanged to the matching JeusException constructor.
 */
package jeus.ejb.compiler;

import jeus.util.JeusException;

public class LocalStubGeneratorException extends JeusException {
	public LocalStubGeneratorException(String message, Throwable ex) {
		super(message, ex);
	}
	public LocalStubGeneratorException(int msgID, Throwable ex) {
		super(msgID, ex);
	}
	public LocalStubGeneratorException(int msgID, String message, Throwable ex) {
		super(msgID, message, ex);
	}
	public LocalStubGeneratorException(int msgID, String[] messages, Throwable ex) {
		super(msgID, messages, ex);
	}

	public LocalStubGeneratorException(String message) {
		super(message);
	}

	public LocalStubGeneratorException(int msgID) {
		super(msgID);
	}
	public LocalStubGeneratorException(int msgID, String message) {
		super(msgID, message);
	}
	public LocalStubGeneratorException(int msgID, String[] messages) {
		super(msgID, messages);
	}
}
