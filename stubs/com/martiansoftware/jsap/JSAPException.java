// Stand-in for the maker's patched JSAP (com.martiansoftware.jsap, no registry serves it): a failed parse or a bad parameter set.
package com.martiansoftware.jsap;

public class JSAPException extends Exception {
	public JSAPException() {
		super();
	}

	public JSAPException(String message) {
		super(message);
	}

	public JSAPException(String message, Throwable cause) {
		super(message, cause);
	}
}
