/*
 * Signals a web container startup failure. It carries either a plain message or a numeric error
 * code with optional arguments, and optionally a cause; each constructor passes its arguments to
 * the matching JeusException constructor.
 */
package jeus.servlet.deployment;

import jeus.util.JeusException;

public class StartingException extends JeusException{

	public StartingException(String message){
		super(message);
	}
	
	/**
	 * A bare cause gets the fixed message "WebContainer start error".
	 */
	public StartingException(Throwable ex){
		super("WebContainer start error", ex);
	}
	
	public StartingException(String message, Throwable ex){
		super(message, ex);
	}

	public StartingException(int errorCode, String[] args) {
		super(errorCode, args);
	}

	public StartingException(int errorCode, String arg) {
		super(errorCode, arg);
	}
	
	public StartingException(int errorCode) {
		super(errorCode);
	}

	public StartingException(int errorCode, Throwable cause) {
		super(errorCode, cause);
	}

	public StartingException(int errorCode, String[] args, Throwable cause) {
		super(errorCode, args, cause);
	}

	public StartingException(int errorCode, String arg, Throwable cause) {
		super(errorCode, arg, cause);
	}
}
