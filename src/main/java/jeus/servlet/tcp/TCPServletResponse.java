/*
 * Response for TCP servlets. Error calls only record the status code without writing anything,
 * redirects are rejected, and a close-on-exit flag records that the servlet asked for the
 * connection to be closed. Both clearing methods reset that flag so the object can be reused.
 */
package jeus.servlet.tcp;

import java.io.IOException;

import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.io.TCPOutputStream;
import jeus.servlet.engine.io.WebServerOutputStream;
import jeus.util.ErrorMsgManager;

public class TCPServletResponse extends HttpServletResponseImpl {
    private transient TCPDispatcherConfig config;

	private boolean doClose;

	public TCPServletResponse(ContextGroup group, TCPDispatcherConfig config, WebServerOutputStream out) {
		super(group, out);
		this.config = config;
	}

	@Override
	public void sendError(int sc, String msg) throws IOException {
		// Only the status code is kept; msg is not written to the client.
		this.status = sc;
	}

	@Override
	public void sendError(int sc) throws IOException {
		this.status = sc;
	}

	@Override
	public void sendRedirect(String location) throws IOException {
		// Redirects have no meaning without HTTP, so this always throws IllegalStateException.
		throw new IllegalStateException(ErrorMsgManager.getLocalizedString(2826))	;
	}


	@Override
	public void sendError(int sc, String msg, Throwable t) throws IOException {
		this.status = sc;
	}

	public void closeOnExit() throws IOException {
		this.doClose = true;
	}


	public boolean isCloseOnExit() {
		return doClose;
	}

	@Override
	public void clearing() {
		super.clearing();
		this.doClose = false;		
	}

	/**
	 * Expects the output stream to be a TCPOutputStream, else ClassCastException, and passes
	 * socketReused on to it.
	 */
	public void clearing(boolean socketReused) {
		super.clearing();
		
		((TCPOutputStream)out).clearing(socketReused);

		this.doClose = false;
	}
}
