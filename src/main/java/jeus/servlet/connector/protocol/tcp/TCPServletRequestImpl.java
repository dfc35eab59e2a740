/*
 * Servlet request for the TCP connector whose header, body and header length are set from outside
 * rather than read from a socket. TCPProcessorTask fills it through these setters. clearing drops
 * both byte arrays, and getRequestInfo summarizes the request for logs.
 */
package jeus.servlet.connector.protocol.tcp;

import java.io.IOException;
import java.net.Socket;

import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.tcp.TCPServletRequest;

public class TCPServletRequestImpl extends TCPServletRequest {

	protected int headerLength;

	public TCPServletRequestImpl(ContextGroup ctxGroup, ThreadPoolManager manager) {
		super(ctxGroup, manager, null);
	}

	/**
	 * Reads nothing and reports zero. The data arrives through the setters instead.
	 */
	public int readRequest(int readTimeout, int postdataReadTimeout) throws IOException {
		return 0;
	}

	public void setHeaderLength(int headerLength) {
		this.headerLength = headerLength;
	}

	public void setHeader(byte[] header) {
		this.header = header;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public Socket getSocket() {
		return this.socket;
	}

	/**
	 * Also drops the header and body arrays, so a reused request does not keep the previous
	 * message's bytes.
	 */
	public void clearing() {
		super.clearing();
		this.header = null;
		this.body = null;
	}

	public void finish() {
	}

	/**
	 * When no wrapper is set, the servlet name shows as "unknown".
	 */
	public String getRequestInfo() {
		String servletName = "unknown";
		if (this.wrapper != null) {
			servletName = this.wrapper.getClassName();
		}

		return "request from " + getRemoteAddr() + ":" + getRemotePort() + ". " + "servlet = " + servletName + ", "
				+ "hdrlen = " + this.headerLength + ", " + "bodylen = " + this.contentLength;
	}

}
