package jeus.servlet.deployment.descriptor;

import jeus.util.JeusException;

/**
 * Thrown when a value of the web container configuration is missing or malformed while a
 * descriptor is being built.
 */
public class DescriptorException extends JeusException {
	/**
	 * The single message argument, kept so that converters can rethrow it with the same code.
	 */
	public String arg;

	public DescriptorException(String message) {
		super(message);
	}

	public DescriptorException(int msgID) {
		super(msgID);
	}

	public DescriptorException(int msgID, String arg) {
		super(msgID, arg);
		this.arg = arg;
	}

	public DescriptorException(int msgID, String[] args) {
		super(msgID, args);
	}
}
