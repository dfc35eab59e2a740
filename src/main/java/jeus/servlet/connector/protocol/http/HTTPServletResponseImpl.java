/*
 * HTTP servlet response that finishes a request in three ways: flushing through an output adaptor,
 * sending a 302 redirect with a small HTML body, or handling an error. Both sendError variants
 * follow the same path. They return silently inside an include and reject a committed response.
 * Then they record the status and look up the context's error page unless one is already being
 * served. If a page is found, they set the javax.servlet.error request attributes and forward to
 * it, falling back to include, and otherwise print a built-in error. Each path that produces
 * output ends with flushBuffer() and then close().
 */
package jeus.servlet.connector.protocol.http;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;

import jeus.servlet.async.FutureServletResponse;
import jeus.servlet.connector.protocol.tcp.TCPServletResponseImpl;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ExecutionWrapper;
import jeus.servlet.engine.RequestDispatcherImpl;
import jeus.servlet.engine.io.ProtocolOutputAdaptor;
import jeus.servlet.engine.io.WebServerOutputStream;
import jeus.servlet.filter2.FilterFactory;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

public class HTTPServletResponseImpl extends TCPServletResponseImpl implements FutureServletResponse {
	public HTTPServletResponseImpl(ContextGroup ctxGroup, WebServerOutputStream out) {
		super(ctxGroup, out);
	}

	public void clearing(boolean socketReused) {
		super.clearing();
	}

	/**
	 * Flushes the response through the output adaptor, selecting one first
	 * if none has been chosen yet.
	 */
	public void send() throws IOException {
		// The adaptor may not be chosen yet; in that case selectOutputAdaptor() picks one and
		// getAdaptor() is read again before flushing.
		ProtocolOutputAdaptor adaptor = out.getAdaptor();
		logger.log(Level.FINE, "[connector.protocol.http.HTTPServletResponseImpl] adaptor = " + adaptor);

		if (adaptor == null) {
			if (logger.isLoggable(JeusMessage_WebContainer2._3612_LEVEL))
				logger.log(JeusMessage_WebContainer2._3612_LEVEL, JeusMessage_WebContainer2._3612);
			out.selectOutputAdaptor();
			adaptor = out.getAdaptor();
		}
		adaptor.internalFlush(true, true);
	}

	/**
	 * The sendRedirect method sends the redirection to the client. The status
	 * code is set to 302 and the Location header is set. The page body is
	 * written, then the buffer is flushed and the response is closed.
	 */
	public void sendRedirect(String location) throws IOException {
		// A second redirect, or one made while included is set, returns without doing anything,
		// because sendRedirected is set further down before closing.
		if (this.sendRedirected || included != null) {
			return;
		}

		if (isCommitted()) {
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3469));
		} else {
			// Discards the buffered bytes and writer contents so the client receives only the
			// redirect page.
			out.reset();
			try {
				swriter.clear();
			} catch (IOException ioe) {
				throw ioe;
			}

			// Set the redirection response status code
			setStatus(SC_MOVED_TEMPORARILY);

			// Set content type
			setContentType("text/html");

			// Set the redirected URL

			location = makeAbsolute(location);

			// Set location
			setHeader("Location", location);

			// Write the content of the page
			StringBuffer buf = new StringBuffer();
			buf.append("<head><title>Document moved</title>");
			buf.append(
					"<!--style> <H1 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:22px;} H2 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:16px;} H3 {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;font-size:14px;} BODY {font-family:Courier,Tahoma,Arial,sans-serif;color:black;background-color:white;} B {font-family:Courier,Tahoma,Arial,sans-serif;color:white;background-color:#525D76;} P {font-family:Courier,Tahoma,Arial,sans-serif;background:white;color:black;font-size:12px;}A {color : black;}A.name {color : black;}HR {color : #525D76;}></style-->\r\n");
			buf.append("</head>\r\n");
			buf.append("<body><h1>Document moved</h1>\r\n");
			buf.append("This document has moved <a href=\"");
			// The location is escaped because it sits inside a quoted href attribute; for example,
			// a location ending in "><x becomes &quot;&gt;&lt;x.
			buf.append(escapeHtml(location));
			buf.append("\">here</a>.<p>\r\n");
			buf.append("</body>\r\n");
			sendBodyText(buf.toString());

			// Set before flushing and closing so any later sendRedirect call stops at the guard
			// above.
			sendRedirected = true;

			flushBuffer();


			// The response is closed after the flush, so nothing more can be written once the
			// redirect is sent.
			close();
		}
	}

	/**
	 * Escapes the five HTML-special characters; null gives null. For example, a"b<c becomes
	 * a&quot;b&lt;c.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		// The 16 extra characters give room for entity expansion; each special character grows by
		// 3 to 5 characters.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public void sendError(int sc) throws IOException {
		// Delegates with a null message, so the error page receives a null
		// javax.servlet.error.message attribute.
		sendError(sc, null);
	}

	public void sendError(int sc, String msg) throws IOException {
		// Ignored when called from an included resource
		if (included != null) {
			return;
		}

		if (isCommitted()) {
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3470));
		}

		// Save the access log status
		this.accessLogStatus = sc;

		// errorSent and status are recorded before any dispatch, so code called during the error
		// page sees the error code.
		errorSent = true;
		status = sc;

		Context context = this.request.getContext();

		// With no context there is no error-page mapping to consult, so the built-in page is
		// printed and the response is finished right away.
		if (context == null) {
			printErrorToBrowser(sc, msg, true);


			flushBuffer();


			close();
			return;
		}

		String path = null;

		// isErrorPage stays true while an error page is dispatched, so a nested sendError skips
		// the lookup and prints the built-in page.
		if (!this.isErrorPage) {
			path = context.getErrorPage(String.valueOf(sc), null);
		}

		if (path != null) {
			this.isErrorPage = true;
			RequestDispatcher rd = context.getRequestDispatcher(path);

			// These attributes tell the dispatched page and filters that this is an ERROR
			// dispatch, and which status, message, URI and servlet caused it.
			request.setAttribute("jeus.web.DISPATCHER_TYPE", FilterFactory.ERROR_INTEGER);
			request.setAttribute("jeus.web.DISPATCHER_REQUEST_PATH", ((RequestDispatcherImpl) rd).getPath());
			request.setAttribute("javax.servlet.error.status_code", new Integer(sc));
			request.setAttribute("javax.servlet.error.message", msg);
			request.setAttribute("javax.servlet.error.request_uri", this.request.getRequestURI());

			String servletName = null;

			ExecutionWrapper wrapper = this.request.getExecutionWrapper();
			if (wrapper != null) {
				servletName = wrapper.getName();
			}

			if (servletName != null) {
				request.setAttribute("javax.servlet.error.servlet_name", servletName);
			}

			try {
				// Discard any output written so far before dispatching to the
				// error page; fall back to include if forward is not allowed.
				reset();

				// The status is assigned again after reset() so the forwarded page runs with sc
				// whatever reset() did to it.
				status = sc;
				rd.forward(this.request, this);
			} catch (IllegalStateException ise) {
				try {
					rd.include(this.request, this);
				} catch (ServletException se) {
					printErrorToBrowser(sc, msg, true);
				}
			} catch (ServletException se) {
				printErrorToBrowser(sc, msg, true);
			}
		} else {
			printErrorToBrowser(sc, msg, true);
		}


		// Reached by the error-page and built-in-page paths alike; the response is always flushed
		// and closed before returning.
		flushBuffer();


		close();
	}

	/**
	 * Same flow as sendError(int, String), except that the throwable is passed to the error-page
	 * lookup and exposed as request attributes.
	 */
	public void sendError(int sc, String msg, Throwable t) throws IOException {
		// Ignored when called from an included resource
		if (included != null) {
			return;
		}

		if (isCommitted()) {
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3470));
		}

		// Save the access log status
		this.accessLogStatus = sc;

		errorSent = true;
		status = sc;

		Context context = this.request.getContext();

		if (context == null) {
			printErrorToBrowser(sc, msg, t);


			flushBuffer();


			close();
			return;
		}

		String path = null;

		if (!this.isErrorPage) {
			// Passing t allows the context to choose a page by exception as well as by status
			// code.
			path = context.getErrorPage(String.valueOf(sc), t);
		}

		if (path != null) {
			this.isErrorPage = true;
			RequestDispatcher rd = context.getRequestDispatcher(path);

			request.setAttribute("jeus.web.DISPATCHER_TYPE", FilterFactory.ERROR_INTEGER);
			request.setAttribute("jeus.web.DISPATCHER_REQUEST_PATH", ((RequestDispatcherImpl) rd).getPath());
			request.setAttribute("javax.servlet.error.status_code", new Integer(sc));

			// When t is null, no exception or message attributes are set on this path.
			if (t != null) {
				if (t instanceof ServletException) {
					// A ServletException with a root cause reports the cause instead. Its type,
					// object and its own message are used, replacing msg. For example, a
					// ServletException wrapping an IOException("disk full") gives message "disk
					// full".
					Throwable t2 = ((ServletException) t).getRootCause();

					if (t2 != null) {
						request.setAttribute("javax.servlet.error.exception_type", t2.getClass());
						request.setAttribute("javax.servlet.error.exception", t2);
						request.setAttribute("javax.servlet.error.message", t2.getMessage());
					} else {
						request.setAttribute("javax.servlet.error.exception_type", t.getClass());
						request.setAttribute("javax.servlet.error.exception", t);
						request.setAttribute("javax.servlet.error.message", msg);
					}
				} else {
					request.setAttribute("javax.servlet.error.exception_type", t.getClass());
					request.setAttribute("javax.servlet.error.exception", t);
					request.setAttribute("javax.servlet.error.message", msg);
				}
			}

			request.setAttribute("javax.servlet.error.request_uri", this.request.getRequestURI());

			String servletName = null;

			ExecutionWrapper wrapper = this.request.getExecutionWrapper();
			if (wrapper != null) {
				servletName = wrapper.getName();
			}

			if (servletName != null) {
				request.setAttribute("javax.servlet.error.servlet_name", servletName);
			}

			try {
				// Discard any output written so far before dispatching to the
				// error page; fall back to include if forward is not allowed.
				reset();

				status = sc;
				rd.forward(this.request, this);
			} catch (IllegalStateException ise) {
				try {
					rd.include(this.request, this);
				} catch (ServletException se) {
					printErrorToBrowser(sc, msg, t);
				}
			} catch (ServletException se) {
				printErrorToBrowser(sc, msg, t);
			}
		} else {
			printErrorToBrowser(sc, msg, t);
		}


		flushBuffer();


		close();
	}
}
