/*
 * Adapts the generic ProcessorTask to TMAX. It supplies the TMAX request, response and output
 * stream objects, attaches the connector to the request and response on initialize, and detaches
 * it on destroy. readRequest turns an incoming TMAXMessage into servlet request state and then
 * lets the request read the rest through the stream handler.
 */
package jeus.servlet.connector.protocol.tmax;

import java.io.IOException;

import jeus.servlet.connector.NIOWebServerOutputStream;
import jeus.servlet.connector.ProcessorTask;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.io.TmaxHeader;
import jeus.servlet.engine.io.TmaxHeaderVer4;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessage_WebContainer10;

public class TMAXProcessorTask extends ProcessorTask {

	TmaxHeader tmaxHeader = new TmaxHeaderVer4();
	
	protected HttpServletRequestImpl createRequest(ContextGroup contextGroup) {
		// The connector is not passed here; initialize attaches it afterwards.
		return new TMAXServletRequestImpl(contextGroup, null);

	}

	protected HttpServletResponseImpl createResponse(ContextGroup contextGroup, NIOWebServerOutputStream outputStream) {
		return new TMAXServletResponseImpl(contextGroup, outputStream);
	}

	protected NIOWebServerOutputStream createOutputStream(int bufferSize) {
		return new TMAXOutputStream(bufferSize);
	}

	/**
	 * Clears the connector references that initialize set.
	 */
	protected void destroy() {
		((TMAXServletRequestImpl) request).setWebConnector(null);
		((TMAXServletResponseImpl) response).setWebConnector(null);
	}

	protected void initialize() {
		// Base initialization runs first; the casts below assume request and response came from
		// createRequest and createResponse.
		super.initialize();
		((TMAXServletRequestImpl) request).setWebConnector(connector);
		((TMAXServletResponseImpl) response).setWebConnector(connector);
	}

	protected void readRequest(Object message) throws IOException, InterruptedException {
		// A null message or any other message type is logged with the worker thread ID and
		// rejected with an IOException.
		if (message == null || !(message instanceof TMAXMessage)) {

			IOException ie = new IOException("message type is not instance of TMAXMessage");
			if (logger.isLoggable(JeusMessage_WebContainer10._10122_LEVEL))
				logger.log(JeusMessage_WebContainer10._10122_LEVEL, JeusMessage_WebContainer10._10122, requestStatistic.getStringWorkerThreadID(), ie);
			throw ie;
		}

		if (!(request instanceof TMAXServletRequestImpl)) {
			IOException ie = new IOException("request type is not instance of TMAXServletRequestImpl");
			if (logger.isLoggable(JeusMessage_WebContainer10._10122_LEVEL))
				logger.log(JeusMessage_WebContainer10._10122_LEVEL, JeusMessage_WebContainer10._10122, requestStatistic.getStringWorkerThreadID(), ie);
			throw ie;
		}

		TMAXServletRequestImpl tmaxRequest = (TMAXServletRequestImpl) request;
		TMAXMessage tmaxMsg = (TMAXMessage) message;
		
		// The header length, header and body come straight from the message into the request.
		tmaxRequest.setHeaderLength(tmaxMsg.getHeaderLength());
		tmaxRequest.setHeader(tmaxMsg.getHeader());
		tmaxRequest.setBody(tmaxMsg.getBody());

		tmaxRequest.setContentLength(tmaxMsg.getContentLength());
		tmaxRequest.setContextPath(tmaxMsg.getContextPath());

		String servletPath = tmaxMsg.getServletPath();
		// A servlet path without a leading slash gets one, so "svc" becomes "/svc".
		if (servletPath != null && !servletPath.startsWith("/")) {
			servletPath = new StringBuffer().append("/").append(servletPath).toString();
		}
		tmaxRequest.setServletPath(servletPath);

		String requestURI = tmaxMsg.getContextPath();
		// The URI is context path + servlet path + path info, so "/app", "/svc" and "/x" give
		// "/app/svc/x". A servlet path of "/" adds nothing, so "/app" and "/x" give "/app/x".
		if (servletPath != null && !servletPath.equals("/")) {
			requestURI = new StringBuffer().append(requestURI).append(servletPath).toString();
		}
		if (tmaxMsg.getPathInfo() != null) {
			requestURI = new StringBuffer().append(requestURI).append(tmaxMsg.getPathInfo()).toString();
		}

		tmaxRequest.setPathInfo(tmaxMsg.getPathInfo());
		// Takes the URI built above; both remaining arguments are passed as null.
		tmaxRequest.processCommonRequest(requestURI, null, null);
		if(logger.isLoggable(JeusMessage_WebContainer10._10401_LEVEL)) {
			StringBuffer buf = new StringBuffer();
			buf.append(new StringBuffer().append("\tcontext-path : ").append(tmaxRequest.getContextPath()).append(StringUtil.lineSeparator).toString());
			buf.append(new StringBuffer().append("\tservlet-path : ").append(tmaxRequest.getServletPath()).append(StringUtil.lineSeparator).toString());
			buf.append(new StringBuffer().append("\tpath-info    : ").append(tmaxRequest.getPathInfo()).append(StringUtil.lineSeparator).toString());
			buf.append(new StringBuffer().append("\trequest-uri  : ").append(tmaxRequest.getRequestURI()).append(StringUtil.lineSeparator).toString());
			buf.append(new StringBuffer().append("\tcontent-len  : ").append(tmaxRequest.getContentLength()).append(StringUtil.lineSeparator).toString());
			logger.log(JeusMessage_WebContainer10._10401_LEVEL, JeusMessage_WebContainer10._10401, buf.toString());
		}
		// Runs after the path and length fields are set, handing the stream handler to the request
		// to read the rest.
		tmaxRequest.readRequest0(this.getStreamHandlerImpl());
		return;
	}

}
