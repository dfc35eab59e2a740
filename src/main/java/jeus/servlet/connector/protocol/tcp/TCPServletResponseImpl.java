/*
 * Servlet response for the TCP connector that writes to the given output stream.
 */
package jeus.servlet.connector.protocol.tcp;

import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.io.WebServerOutputStream;
import jeus.servlet.tcp.TCPServletResponse;

public class TCPServletResponseImpl extends TCPServletResponse {

	public TCPServletResponseImpl(ContextGroup ctxGroup, WebServerOutputStream out) {
		super(ctxGroup, null, out);
	}

	/**
	 * The socketReused flag is ignored, and the plain clearing always runs.
	 */
	public void clearing(boolean socketReused) {
		super.clearing();
	}
}
