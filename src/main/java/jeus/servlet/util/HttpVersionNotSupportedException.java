/*
 * Defines an IOException subtype that callers can catch apart from other I/O failures, with an
 * optional detail message.
 */
package jeus.servlet.util;

import java.io.IOException;

public class HttpVersionNotSupportedException extends IOException {

	/**
	 * Leaves the detail message null, as IOException's no-argument constructor does.
	 */
	public HttpVersionNotSupportedException() {
    	super();
    }
	
	public HttpVersionNotSupportedException(String msg) {
    	super(msg);
    }
}
