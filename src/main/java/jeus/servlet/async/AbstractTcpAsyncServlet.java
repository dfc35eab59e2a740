package jeus.servlet.async;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import jeus.io.impl.StreamHandlerImpl;
import jeus.servlet.connector.NIOWebServerOutputStream;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.ServletWrapper;
import jeus.servlet.loader.WebAppContextSwitch;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer10;

/**
 * Asynchronous errors in this subclass are not written as an error page. They are logged and the
 * connection is closed.
 */
public abstract class AbstractTcpAsyncServlet extends AbstractAsyncServlet {
	/**
	 * This method is invoked on the first request of client, and the client of
	 * server which can receive request and selectively forward to other nodes
	 * where actual service sources(EJB, JMS, etc.) exist. Only servlet-code
	 * developer can implement selective forwarding.
	 *
	 * @param rrk
	 *            RequestResponseKey of associated request
	 * @return true if the response will be completed later through notify,
	 *         false if the request is already fully processed
	 */
	public abstract boolean doRequest(RequestResponseKey rrk) throws IOException, ServletException;

	/**
	 * This method is invoked for notifying servlet container that the response
	 * (from JMS for example) is received. Servlet Container will proceed
	 * internally so that user can use resources INSIDE servlet. If notification
	 * of response received from JMS is redirected to another server node in the
	 * Server Cluster than the one from which request is made, user should take
	 * care of transferring response data and resources to another server node
	 * by himself.
	 *
	 * @param rrk
	 *            RequestResponseKey of associated request
	 * @param obj
	 *            an Object of stored resources on JMS etc, passed through
	 *            notify
	 */
	public abstract void doResponse(RequestResponseKey rrk, Object obj) throws IOException, ServletException;

	/**
	 * Called by startScavenger after the key has expired and been removed from the pending map.
	 */
	protected abstract void doTimeout(RequestResponseKey rrk) throws IOException, ServletException;

	/**
	 * This method provides friendly method, when error occurs asynchronously,
	 * such as 1. in a method #doResponse issued by notification by another
	 * server node 2. in a method #doResponse issued by receiving message from
	 * JMS 3. in a method #doTimeout issued by scavenger that is owned by
	 * Servlet Container In that case, servlet container is not able to know
	 * what error-page configuration is assigned to a webapp. It's developers'
	 * duty to create Errorpage if needed in those async methods.
	 *
	 * @param t
	 *            Throwable that causes error
	 * @param msg
	 *            extra message
	 * @param rrk
	 *            RequestResponseKey of request and response of same turn.
	 */
	protected void sendErrorAsync(Throwable t, String msg, RequestResponseKey rrk) {
		// Uses the request and response stored in the key, which stay valid until the keep-alive
		// connection is released.
		sendErrorAsync(t, msg, rrk.getRequest(), rrk.getResponse());
	}

	/*
	 * In TcpAsyncServlet, servletRequest and servletResponse of doRequest
	 * (through request-service thread) can also be used since they can remain
	 * their valid state till keep-alive connection is released.
	 */
	protected void sendErrorAsync(Throwable t, String msg, ServletRequest servletRequest,
			ServletResponse servletResponse) {
		if (logger.isLoggable(JeusMessage_WebContainer10._10101_LEVEL)) {
			if (t != null)
				logger.log(JeusMessage_WebContainer10._10101_LEVEL, JeusMessage_WebContainer10._10101, msg, t);
			else
				logger.log(JeusMessage_WebContainer10._10101_LEVEL, JeusMessage_WebContainer10._10101, msg);
		}

		HttpServletRequestImpl request = (HttpServletRequestImpl) servletRequest;
		HttpServletResponseImpl response = (HttpServletResponseImpl) servletResponse;
		// Captured before sendError so a failure inside it can still close the connection.
		NIOWebServerOutputStream outputStream = (NIOWebServerOutputStream) response.getOutputStream();
		StreamHandlerImpl streamHandler = outputStream != null ? outputStream.getStreamHandler() : null;

		ServletWrapper executionWrapper = (ServletWrapper) request.getExecutionWrapper();
		String servletName = executionWrapper.getServletName();

		// sendError runs in the web application's context, and postContextSwitch in the finally
		// block always undoes the switch.
		WebAppContextSwitch.preContextSwitch(executionWrapper.getReloader());
		try {
			Servlet copy = null;
			try {
				try {
					sendError(t, msg, servletRequest, servletResponse);
				} catch (Throwable t2) {
					String msg2 = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer10._10115, servletName);
					logger.log(JeusMessage_WebContainer10._10115_LEVEL, msg2, t2);
					// If sending the error throws, the connection is closed rather than left open.
					finishConnection(
									streamHandler,
									"connection closed by unexpected exception while sending error in AbstractTcpAsyncServlet",
									t2);
				}
			} catch (Throwable e) {
				throw e;
			}
		} finally {
			WebAppContextSwitch.postContextSwitch();
		}
	}

	/**
	 * Writes no HTTP status. With a stream handler it logs and closes the connection. Without one
	 * it only logs the request.
	 */
	public void sendError(Throwable throwable, String msg, ServletRequest servletRequest,
			ServletResponse servletResponse) {
		HttpServletResponseImpl responseImpl = (HttpServletResponseImpl) servletResponse;
		NIOWebServerOutputStream os = (NIOWebServerOutputStream) responseImpl.getOutputStream();
		StreamHandlerImpl streamHandler = null;

		// A null output stream leaves the handler null, and only the request is logged.
		if (os != null) {
			streamHandler = os.getStreamHandler();
		}

		if (streamHandler != null) {
			logger.log(JeusMessage_WebContainer10._10123_LEVEL, JeusMessage_WebContainer10._10123, new Object[] {streamHandler, msg}, throwable);
			AbstractAsyncServlet.finishConnection(streamHandler, "connection closed after sending error in AbstractTcpAsyncServlet", null);
		} else {
			logger.log(JeusMessage_WebContainer10._10124_LEVEL, JeusMessage_WebContainer10._10124, new Object[] {servletRequest}, throwable);
		}
	}
}
