/*
 * Turns a TCPMessage produced by the stream reader into a servlet request, using TCP-specific
 * request, response and output stream types. The factory methods supply those types to
 * ProcessorTask. readRequest checks both the incoming object and the current request. It copies
 * the header, body and lengths from the message, then builds the servlet path and request URI from
 * the message's path parts. Only after those fields are set does it hand the URI to
 * processCommonRequest.
 */
package jeus.servlet.connector.protocol.tcp;

import java.io.FileNotFoundException;
import java.io.IOException;

import jeus.servlet.connector.NIOWebServerOutputStream;
import jeus.servlet.connector.ProcessorTask;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessage_WebContainer10;

public class TCPProcessorTask extends ProcessorTask {

	protected HttpServletRequestImpl createRequest(ContextGroup contextGroup) {
		return new TCPServletRequestImpl(contextGroup, null);
	}

	protected HttpServletResponseImpl createResponse(ContextGroup contextGroup, NIOWebServerOutputStream outputStream) {
		return new TCPServletResponseImpl(contextGroup, outputStream);
	}

	protected NIOWebServerOutputStream createOutputStream(int bufferSize) {
		return new TCPOutputStream(bufferSize);
	}

	/**
	 * Drops the references to the request, response and stream this task holds, so this task no
	 * longer reaches them.
	 */
	protected void destroy() {
		response = null;
		request = null;
		outputStream = null;
	}

	public void readRequest(Object object) throws IOException, FileNotFoundException, InterruptedException {
		// A null or foreign object is logged and rejected before any cast, so the cast further
		// down cannot fail.
		if (object == null || (object instanceof TCPMessage) == false) {
			IOException ie = new IOException("message type is not instance of TCPMessage");
			if (logger.isLoggable(JeusMessage_WebContainer10._10003_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10003_LEVEL, JeusMessage_WebContainer10._10003, ie);
			}
			throw ie;
		}

		// The request comes from the inherited field, which createRequest here fills with a
		// TCPServletRequestImpl; any other type is refused in the same way.
		if ((request instanceof TCPServletRequestImpl) == false) {
			IOException ie = new IOException("request type is not instance of TCPServletRequestImpl");
			if (logger.isLoggable(JeusMessage_WebContainer10._10003_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10003_LEVEL, JeusMessage_WebContainer10._10003, ie);
			}
			throw ie;
		}

		TCPServletRequestImpl tcpRequest = (TCPServletRequestImpl) request;
		TCPMessage tcpMsg = (TCPMessage) object;

		// The TCP message carries no HTTP request line, so a fixed method and protocol are set.
		tcpRequest.setMethod("GET");
		tcpRequest.setProtocol("HTTP/0.9");

		tcpRequest.setHeaderLength(tcpMsg.getHeaderLength());
		tcpRequest.setHeader(tcpMsg.getHeader());
		tcpRequest.setBody(tcpMsg.getBody());

		tcpRequest.setContentLength(tcpMsg.getContentLength());

		tcpRequest.setContextPath(tcpMsg.getContextPath());

		String servletPath = tcpMsg.getServletPath();
		// Guarantees a leading slash: "svc" becomes "/svc", while a null path stays null.
		if (servletPath != null && servletPath.startsWith("/") == false) {
			servletPath = "/" + servletPath;
		}

		tcpRequest.setServletPath(servletPath);

		// The URI is built as context path plus servlet path plus path info. For example, "/app"
		// with "/svc" and "/x" gives "/app/svc/x". A servlet path of "/" adds nothing, so "/app"
		// with "/" gives "/app".
		String requestURI = tcpMsg.getContextPath();
		if (servletPath != null && servletPath.equals("/") == false) {
			requestURI += servletPath;
		}

		if (tcpMsg.getPathInfo() != null) {
			requestURI += tcpMsg.getPathInfo();
		}
		tcpRequest.setPathInfo(tcpMsg.getPathInfo());

		// Runs only after every field above is set, so it sees the complete request.
		tcpRequest.processCommonRequest(requestURI, null, null);

		// Building the trace text is skipped unless the level is enabled, which saves the string
		// work on each request.
		if (logger.isLoggable(JeusMessage_WebContainer10._11001_LEVEL)) {
			StringBuffer buf = new StringBuffer();
			buf.append("\tcontext-path : " + tcpRequest.getContextPath() + StringUtil.lineSeparator);
			buf.append("\tservlet-path : " + tcpRequest.getServletPath() + StringUtil.lineSeparator);
			buf.append("\tpath-info    : " + tcpRequest.getPathInfo() + StringUtil.lineSeparator);
			buf.append("\trequest-uri  : " + tcpRequest.getRequestURI() + StringUtil.lineSeparator);
			buf.append("\tcontent-len  : " + tcpRequest.getContentLength() + StringUtil.lineSeparator);
			logger.log(JeusMessage_WebContainer10._11001_LEVEL, JeusMessage_WebContainer10._11001, buf.toString());
		}
	}

	public void prepareRequest() {
		super.prepareRequest();
	}
}
