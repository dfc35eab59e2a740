/*
 * Plain holder of one cut message with no logic of its own: each setter stores its argument as
 * given and each getter returns it, so header and body are the caller's arrays, not copies.
 */
package jeus.servlet.connector.protocol.tcp;

/**
 * One request of a TCP listener as its TCPDispatcherConfig cuts it: the fixed-length header, the
 * body, and the servlet the header names.
 */
public class TCPMessage {
	private byte[] header;
	private byte[] body;
	/**
	 * Stored apart from header and body; no setter compares the lengths with the arrays, so the
	 * code that fills the message keeps them in step.
	 */
	private int headerLength;
	private int contentLength;
	private String contextPath;
	private String servletPath;
	private String pathInfo;

	public byte[] getHeader() {
		return header;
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

	public int getHeaderLength() {
		return headerLength;
	}

	public void setHeaderLength(int headerLength) {
		this.headerLength = headerLength;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public String getServletPath() {
		return servletPath;
	}

	public void setServletPath(String servletPath) {
		this.servletPath = servletPath;
	}

	public String getPathInfo() {
		return pathInfo;
	}

	public void setPathInfo(String pathInfo) {
		this.pathInfo = pathInfo;
	}
}
