package jeus.tool.common.xml;

import jeus.util.JeusException;

/**
 * A failure to read or write a configuration or descriptor document: a numbered message of the
 * message table with its arguments, or a plain text.
 */
public class XMLConverterException extends JeusException {

	public XMLConverterException(String message) {
		super(message);
	}

	public XMLConverterException(String message, Throwable cause) {
		super(message, cause);
	}

	public XMLConverterException(Throwable cause) {
		super(cause);
	}

	/**
	 * The numbered message of a descriptor failure: its arguments, or its single argument when it
	 * has no argument array.
	 */
	public XMLConverterException(int msgID, Object[] args, String arg) {
		super(msgID, args != null ? args : new Object[] { arg });
	}

	public XMLConverterException(int msgID) {
		super(msgID);
	}

	public XMLConverterException(int msgID, Throwable cause) {
		super(msgID, cause);
	}

	public XMLConverterException(int msgID, Object arg) {
		super(msgID, arg);
	}

	public XMLConverterException(int msgID, Object arg, Throwable cause) {
		super(msgID, arg, cause);
	}

	public XMLConverterException(int msgID, Object[] args) {
		super(msgID, args);
	}

	public XMLConverterException(int msgID, Object[] args, Throwable cause) {
		super(msgID, args, cause);
	}
}
