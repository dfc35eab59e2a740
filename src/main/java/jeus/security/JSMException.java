/*
 * Security-manager exception that adds no state. Each constructor passes its message or code, its
 * arguments and its cause straight to the matching JeusException constructor.
 */
package jeus.security;

import jeus.util.JeusException;

public class JSMException extends JeusException {

	public JSMException(String msg) {
		super(msg);
	}

	public JSMException(String msg, Throwable ex) {
		super(msg, ex);
	}

	public JSMException(int code, Throwable ex) {
		super(code, ex);
	}

	public JSMException(int code, String arg1, Throwable ex) {
		super(code, arg1, ex);
	}

	public JSMException(int code, String[] args, Throwable ex) {
		super(code, args, ex);
	}

	public JSMException(int code) {
		super(code);
	}

	public JSMException(int code, String arg1) {
		super(code, arg1);
	}

	public JSMException(int code, String[] args) {
		super(code, args);
	}
}
