/*
 * Runs servlet requests whose response may be finished later. service() registers each
 * request/response pair in a static map, calls the subclass's doRequest(), and either finishes the
 * exchange at once or leaves the pair pending. A pending pair is completed by the static notify(),
 * which hands a payload to doResponse() on a servlet instance borrowed from the wrapper's
 * reloader. It can also be completed by startScavenger(), which calls doTimeout() for pairs past
 * their expiry. Each path claims the pair by an atomic removal from the map, so at most one of
 * them handles it, and each ends in postProcess(), which finishes request and response, writes the
 * access log, clears state and closes the connection when keep-alive is lost.
 */
package jeus.servlet.async;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Level;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

import jeus.io.impl.StreamHandlerImpl;
import jeus.server.enginecontainer.InvocationManager;
import jeus.servlet.connector.ActiveConnectionClosedException;
import jeus.servlet.connector.MaxConnectionReachedException;
import jeus.servlet.connector.NIOWebServerOutputStream;
import jeus.servlet.connector.RequestStatistic;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.ServletWrapper;
import jeus.servlet.engine.io.WebServerOutputStream;
import jeus.servlet.loader.WebAppContextSwitch;
import jeus.servlet.util.NotAllowedAddressException;
import jeus.util.ErrorMsgManager;
import java.util.concurrent.ConcurrentHashMap;
import jeus.util.logging.AccessLogger;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer10;
import jeus.util.message.JeusMessage_WebContainer2;

/**
 * Base servlet for asynchronous request handling. Pending requests are
 * completed through {@link #notify(RequestResponseKey, Object)} or expired by
 * {@link #startScavenger()}.
 */
public abstract class AbstractAsyncServlet extends HttpServlet {
	protected final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.engine");

	/**
	 * Shared by every subclass and instance, with each pending RequestResponseKey mapped to
	 * itself. An entry lives from service() until doRequest returns false or throws, notify()
	 * claims it, or the scavenger expires it.
	 */
	protected final static ConcurrentHashMap pendingResponses = new ConcurrentHashMap();

	/**
	 * Passed into each RequestResponseKey built by service(); the scavenger never expires a key
	 * whose getTimeout() is 0.
	 */
	public static final int DEFAULT_TIMEOUT = 30 * 1000;
	/**
	 * Private and never reassigned in this class, so every key built by service() gets
	 * DEFAULT_TIMEOUT.
	 */
	private int timeout = DEFAULT_TIMEOUT;

	/*
	 * check exception, check pendingResponse duplication, decrease execution
	 * thread
	 */
	public void service(ServletRequest servletRequest, ServletResponse servletResponse) throws IOException,
			ServletException {
		// This cast runs before the outer try, so the container must pass an
		// HttpServletRequestImpl. The context fetched here is the one whose execution-thread count
		// the outer finally lowers on every later exit path; a null context is skipped.
		Context context = ((HttpServletRequestImpl) servletRequest).getContext();

		try {
			RequestResponseKey rrk = new RequestResponseKey(servletRequest, servletResponse, timeout);

			// put returns the previous value for an equal key, so a non-null result means an equal
			// pair was already pending and the new pair has just overwritten it.
			RequestResponseKey dup = (RequestResponseKey) pendingResponses.put(rrk, rrk);
			if (dup != null) {
				// restore duplicate entry
				pendingResponses.put(rrk, dup);
				// This is thrown inside the outer try, so the execution-thread count is still
				// decreased. The inner catch does not see it, because the inner try has not
				// started yet.
				throw new ServletException ("Duplicate RequestResponseKey entry for: " + rrk);
			}

			RequestStatistic requestStatistic = new RequestStatistic((HttpServletRequestImpl) servletRequest);
			HttpServletRequestImpl request = (HttpServletRequestImpl) servletRequest;
			HttpServletResponseImpl response = (HttpServletResponseImpl) servletResponse;

			requestStatistic.setProcessingTime(0);
			requestStatistic.setStartTime(request.getStartTime());

			// Requires the response stream to be an NIOWebServerOutputStream. The handler only
			// identifies the connection in the access-log error message below.
			StreamHandlerImpl streamHandler = ((NIOWebServerOutputStream) response.getOutputStream()).getStreamHandler();

			// begin service
			int step = 0;
			// step records progress: 0 until doRequest returns, 1 after it, 2 once completion
			// bookkeeping is done, and -1 after an error from doRequest was handled. The catch and
			// the finally both branch on it.
			try {
				boolean result = doRequest(rrk);
				step = 1;
				// end service
				// if all data were exchanged
				if (!result) {
					// False means the exchange finished inside doRequest, so the pair is withdrawn
					// and finished now. True leaves the pair in the map for notify() or the
					// scavenger; only the completed flag is set, so the later postProcess runs
					// session post-processing.
					pendingResponses.remove(rrk);
					request.setExecutionCompleted(true);
					postProcess(rrk, requestStatistic);
				} else {
					request.setExecutionCompleted(true);
				}
				step = 2;
			} catch (Throwable t) {
				try {
					// step < 1 means doRequest itself threw. The pair is withdrawn, an error
					// status is sent through the overridable instance method sendErrorAsync, and
					// the exchange is finished here. Otherwise the failure came after doRequest
					// and is only logged.
					if (step < 1) {
						// error in doRequest
						logger.log(Level.SEVERE, "[AbstractAsyncServlet] Exception occurred while executing doRequest() ",
								t);
						pendingResponses.remove(rrk);
						sendErrorAsync(t, t.getMessage(), rrk);
						request.setExecutionCompleted(true);
						postProcess(rrk, requestStatistic);
						step = -1;
					} else {
						// Error occurred during post processing
						logger.log(Level.SEVERE, "[AbstractAsyncServlet] Exception occurred during post processing ", t);
					}
				} catch (Throwable t2) {
					logger.log(Level.SEVERE, "[AbstractAsyncServlet] Exception occurred during error processing ", t2);
				}
			} finally {
				// The access log is written here only when doRequest returned normally and the
				// steps after it failed; otherwise postProcess writes it.
				if (step == 1) {
					AccessLogger accessLogger = request.getContextGroup().getAccessLogger();
					if (accessLogger != null && accessLogger.isLoggable(Level.INFO)) {
						try {
							final long processingTime = System.currentTimeMillis() - requestStatistic.getStartTime();
							accessLogger.log((HttpServletRequestImpl) servletRequest,
									(HttpServletResponseImpl) servletResponse, processingTime);
						} catch (Throwable t) {
							t.printStackTrace();
							if (logger.isLoggable(JeusMessage_WebContainer10._10111_LEVEL)) {
								logger.log(JeusMessage_WebContainer10._10111_LEVEL, JeusMessage_WebContainer10._10111,
										new Object[] { requestStatistic.getStringWorkerThreadID(), streamHandler }, t);
							}
						}
					}
				}
			}
		} finally {
			if (context != null)
				context.decreaseExecutionThread();
		}
	}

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
	 *            an Object of stored resources on JMS etc, passed to
	 *            #doResponse. Throws IOException if no pending request is
	 *            found for rrk
	 */
	public final static void notify(RequestResponseKey rrk, Object obj) throws IOException {
		// find request and response from pending hashtable
		RequestResponseKey rrk2 = (RequestResponseKey) pendingResponses.remove(rrk);
		// The remove above is atomic, so when notify races with the scavenger, another notify, or
		// service withdrawing the pair, only one caller gets the pair; the others see null here.
		if (rrk2 == null) {
			throw new IOException("No RequesetResponseKey found for: " + rrk +
					". It is possible that timeout occured before");
		}

		// From here on the stored pair rrk2 is used, since it carries the request and response
		// that service() registered.
		HttpServletRequestImpl request = (HttpServletRequestImpl) rrk2.getRequest();
		RequestStatistic requestStatistic = new RequestStatistic(request);
		requestStatistic.setProcessingTime(0);
		requestStatistic.setStartTime(request.getStartTime());

		// The servlet instance is borrowed from the wrapper's reloader and returned in the finally
		// below. doResponse runs on that borrowed instance, not on any instance the caller holds.
		ServletWrapper executionWrapper = (ServletWrapper) request.getExecutionWrapper();
		// Paired with postContextSwitch in the outer finally, so the web application's context is
		// restored even when doResponse throws.
		WebAppContextSwitch.preContextSwitch(executionWrapper.getReloader());
		String servletName = executionWrapper.getServletName();
		try {

			Servlet copy = null;
			try {
				requestStatistic.setStep(7);
				copy = executionWrapper.getReloader().getServlet();
				((AbstractAsyncServlet) copy).doResponse(rrk2, obj);
			} catch (ServletException se) {
				String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer10._10107,
						requestStatistic.getStringWorkerThreadID());
				if (logger.isLoggable(JeusMessage_WebContainer10._10400_LEVEL)) {
					logger.log(JeusMessage_WebContainer10._10400_LEVEL, msg, se);
				}
				// handleException sends an error status only when nothing is committed yet;
				// otherwise it closes the connection.
				handleException(se, msg, rrk2);
				// Every exception falls through to postProcess.
			} catch (IOException ie) {
				String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer10._10107,
						requestStatistic.getStringWorkerThreadID());
				if (logger.isLoggable(JeusMessage_WebContainer10._10400_LEVEL)) {
					logger.log(JeusMessage_WebContainer10._10400_LEVEL, msg, ie);
				}
				handleException(ie, msg, rrk2);
			} catch (Throwable t) {
				// unexpected exception while doResponse()
				String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3456, servletName);
				logger.log(JeusMessage_WebContainer2._3456_LEVEL, msg, t);
				handleException(t, msg, rrk2);
			} finally {
				// put and release lock
				if (copy != null)
					executionWrapper.getReloader().putServlet(copy);
			}
		} finally {
			WebAppContextSwitch.postContextSwitch();
		}

		// Runs after the context switch is undone and after any error handling, so the exchange is
		// finished on success and on failure alike.
		postProcess(rrk, requestStatistic);
	}

	/**
	 * Finishes the request and response, writes the access log and clears
	 * resources; closes the connection if it cannot be kept alive.
	 */
	private static void postProcess(RequestResponseKey rrk, RequestStatistic rs) {
		// Each caller removes the pair from pendingResponses before calling this, so a pair being
		// finished here can no longer be claimed by notify() or the scavenger.
		HttpServletRequestImpl request = (HttpServletRequestImpl) rrk.getRequest();
		HttpServletResponseImpl response = (HttpServletResponseImpl) rrk.getResponse();
		StreamHandlerImpl streamHandler = ((NIOWebServerOutputStream) response.getOutputStream()).getStreamHandler();

		RequestStatistic requestStatistic = rs;

		boolean keepAlive = true;
		// keepAlive starts true, and each failing cleanup step below clears it. When errorSent()
		// reports an error response, the connection is closed at the end even if every step
		// succeeds.
		if (response.errorSent()) {
			keepAlive = false;
		}

		// Session post-processing runs only for requests marked completed. service() sets this
		// flag before every postProcess it triggers, and also before it leaves a pair pending.
		if (request.isExecutionCompleted()) {
			try {
				requestStatistic.setStep(9);
				request.postProcessSession();
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_WebContainer10._10108_LEVEL)) {
					logger.log(JeusMessage_WebContainer10._10108_LEVEL, JeusMessage_WebContainer10._10108,
							new Object[] { requestStatistic.getStringWorkerThreadID(), streamHandler }, t);
				}
				// fall through
			}
		}

		// An IOException from finish is logged without clearing keepAlive, while any other
		// Throwable clears it.
		try {
			requestStatistic.setStep(10);
			request.finish();
			requestStatistic.setStep(11);
			response.finish();

			if (logger.isLoggable(JeusMessage_WebContainer10._10402_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10402_LEVEL, JeusMessage_WebContainer10._10402,
						response.getResponseInfo());
			}

		} catch (IOException ie) {
			// IOError, such as socket IOError
			if (logger.isLoggable(JeusMessage_WebContainer10._10109_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10109_LEVEL, JeusMessage_WebContainer10._10109,
						new Object[] { requestStatistic.getStringWorkerThreadID(), streamHandler }, ie);
			}
		} catch (Throwable t) {
			// unexpected exception(such as BufferOverflow...etc)
			if (logger.isLoggable(JeusMessage_WebContainer10._10110_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10110_LEVEL, JeusMessage_WebContainer10._10110,
						new Object[] { requestStatistic.getStringWorkerThreadID(), streamHandler }, t);
			}
			keepAlive = false;
		}

		AccessLogger accessLogger = request.getContextGroup().getAccessLogger();

		// A failed access-log write clears keepAlive as well.
		if (accessLogger != null && accessLogger.isLoggable(Level.INFO)) {
			try {
				requestStatistic.setStep(12);
				long processingTime = requestStatistic.getProcessingTimeNow();
				accessLogger.log(request, response, processingTime);
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_WebContainer10._10111_LEVEL)) {
					logger.log(JeusMessage_WebContainer10._10111_LEVEL, JeusMessage_WebContainer10._10111,
							new Object[] { requestStatistic.getStringWorkerThreadID(), streamHandler }, t);
				}
				keepAlive = false;
			}
		}

		try {
			requestStatistic.setStep(13);
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_WebContainer10._10119_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10119_LEVEL, JeusMessage_WebContainer10._10119,
						requestStatistic.getStringWorkerThreadID(), t);
			}
		}

		// Each clearing step has its own try, so a failure in one step still lets the next one
		// run.
		try {
			requestStatistic.setStep(14);
			request.clearing();
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_WebContainer10._10112_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10112_LEVEL, JeusMessage_WebContainer10._10112,
						requestStatistic.getStringWorkerThreadID(), t);
			}
			keepAlive = false;
		}

		try {
			requestStatistic.setStep(15);
			response.clearing();
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_WebContainer10._10113_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10113_LEVEL, JeusMessage_WebContainer10._10113,
						requestStatistic.getStringWorkerThreadID(), t);
			}
			keepAlive = false;
		}

		try {
			requestStatistic.setStep(17);
			// InvocationManager.postInvoke runs only when the request reports a prepared data
			// source.
			if (request.getDatasourcePrepared())
				cleanupDataSourceConnections();
		} catch (Throwable t) {
			keepAlive = false;
			if (logger.isLoggable(JeusMessage_WebContainer10._10114_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10114_LEVEL, JeusMessage_WebContainer10._10114,
						requestStatistic.getStringWorkerThreadID(), t);
			}
		}

		// to free memorybuffer
		requestStatistic.setStringWorkerThreadID(null);
		requestStatistic.setStep(18);
		// Reached after all steps, whatever their outcome; closing the connection is the only
		// action taken when keepAlive was lost.
		if (!keepAlive) {
			finishConnection(streamHandler, "connection closed by AbstractAsyncServlet : not keep alive",
					null);
		}
	}

	private static void incrementProcessingTime(HttpServletRequestImpl request, long processingTime) {
		Context ctx = request.getContext();
		if (ctx != null) {
			ctx.processingTime += processingTime;
		}
	}

	/**
	 * An instance method, so subclasses can override how an asynchronous error is reported.
	 * handleException dispatches to it through a borrowed servlet instance.
	 */
	protected void sendErrorAsync(Throwable t, String msg, RequestResponseKey rrk) {
		if (logger.isLoggable(JeusMessage_WebContainer10._10101_LEVEL)) {
			if (t != null)
				logger.log(JeusMessage_WebContainer10._10101_LEVEL, JeusMessage_WebContainer10._10101, msg, t);
			else
				logger.log(JeusMessage_WebContainer10._10101_LEVEL, JeusMessage_WebContainer10._10101, msg);
		}
		HttpServletResponseImpl response = (HttpServletResponseImpl) rrk.getResponse();

		try {
			// A null msg falls back to the throwable's message. Any failure while sending is
			// logged and swallowed.
			if (msg == null)
				msg = t.getMessage();

			// The order of tests matters: UnavailableException extends ServletException, so it is
			// tested before the general ServletException branch.
			if (t instanceof FileNotFoundException)
				response.sendError(HttpServletResponse.SC_NOT_FOUND, msg, t);
			else if (t instanceof UnavailableException) {
				// With this flag false, an UnavailableException is answered with 404, the same as
				// a missing file.
				boolean UsingUnavailMapping503 = false;
				if (UsingUnavailMapping503)
					response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, msg, t);
				else
					response.sendError(HttpServletResponse.SC_NOT_FOUND, msg, t);
			} else if (t instanceof ServletException) {
				ServletException e = (ServletException) t;
				// A ServletException whose root cause is a FileNotFoundException yields 404; any
				// other ServletException yields 500.
				Throwable rc = e.getRootCause();
				if (rc != null && rc instanceof FileNotFoundException)
					response.sendError(HttpServletResponse.SC_NOT_FOUND, msg, e);
				else
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg, e);
			} else if (t instanceof NotAllowedAddressException)
				response.sendError(HttpServletResponse.SC_FORBIDDEN, msg);
			else if (t instanceof MaxConnectionReachedException)
				response.sendError(HttpServletResponse.SC_OK, msg);
			else
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg, t);

		} catch (Throwable tt) {
			if (logger.isLoggable(JeusMessage_WebContainer10._10115_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10115_LEVEL, JeusMessage_WebContainer10._10115, tt);
			}
			// fall through
		}
	}

	/**
	 * Static and synchronized on the class, so overlapping scavenger runs are serialized. notify()
	 * and service() coordinate with it only through atomic map removals.
	 */
	public static synchronized boolean startScavenger() {
		long now = System.currentTimeMillis();
		// The ConcurrentHashMap iterator is weakly consistent. Entries may be removed during the
		// loop without a ConcurrentModificationException, and entries added meanwhile may or may
		// not be seen.
		Iterator i = pendingResponses.keySet().iterator();
		while (i.hasNext()) {
			RequestResponseKey entry = (RequestResponseKey) i.next();
			// A key with timeout 0 never expires and waits for notify().
			if (entry.getTimeout() == 0)
				continue;

			HttpServletRequestImpl request = (HttpServletRequestImpl) entry.getRequest();

			// Example: an entry with expiry time 1000 is expired by a scan at now = 1001, but not
			// by a scan at now = 1000, because the test is strict.
			if (entry.getExpiredTime() < now) {
				// Null means notify() or service() took the pair after the iterator yielded it, so
				// the scavenger leaves the pair to them.
				if (pendingResponses.remove(entry) == null)
					continue;

				ServletWrapper executionWrapper = (ServletWrapper) request.getExecutionWrapper();
				if (executionWrapper == null) {
					logger.log(Level.INFO, "Execution wrapper is null, request = " + request);
					continue;
				}

				WebAppContextSwitch.preContextSwitch(executionWrapper.getReloader());

				String servletName = executionWrapper.getServletName();

				RequestStatistic requestStatistic = new RequestStatistic(request);
				requestStatistic.setProcessingTime(0);
				requestStatistic.setStartTime(request.getStartTime());

				try {
					// Uses the same borrow, call and release pattern as notify(), with doTimeout
					// in place of doResponse.
					Servlet copy = null;
					try {
						copy = executionWrapper.getReloader().getServlet();
						((AbstractAsyncServlet) copy).doTimeout(entry);
					} catch (ServletException se) {
						String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer10._10107,
								requestStatistic.getStringWorkerThreadID());
						if (logger.isLoggable(JeusMessage_WebContainer10._10400_LEVEL))
							logger.log(JeusMessage_WebContainer10._10400_LEVEL, msg, se);
						handleException(se, msg, entry);
					} catch (IOException ie) {
						String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer10._10107,
								requestStatistic.getStringWorkerThreadID());
						if (logger.isLoggable(JeusMessage_WebContainer10._10400_LEVEL))
							logger.log(JeusMessage_WebContainer10._10400_LEVEL, msg, ie);
						handleException(ie, msg, entry);
					} catch (Throwable t) {
						// unexpected exception while doTimeout()
						String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3456, servletName);
						logger.log(JeusMessage_WebContainer2._3456_LEVEL, msg, t);

						handleException(t, msg, entry);
					} finally {
						// put and release lock
						if (copy != null)
							executionWrapper.getReloader().putServlet(copy);
					}
				} finally {
					WebAppContextSwitch.postContextSwitch();
				}

				// Finished outside the context switch, whatever the outcome of doTimeout.
				postProcess(entry, requestStatistic);
			}
		}

		// Returns true after every scan, so callers cannot tell from the result whether anything
		// expired.
		return true;
	}

	/**
	 * Closes the connection if the response is already committed, otherwise
	 * sends an error response through the servlet instance.
	 */
	private static void handleException(Throwable t, String msg, RequestResponseKey requestresponsekey) {
		HttpServletRequestImpl request = (HttpServletRequestImpl) requestresponsekey.getRequest();
		HttpServletResponseImpl response = (HttpServletResponseImpl) requestresponsekey.getResponse();

		// Once the response is committed, a status line can no longer be sent, so the connection
		// is closed instead.
		if (((WebServerOutputStream) response.getOutputStream()).isCommitted()) {
			StreamHandlerImpl streamHandler = ((NIOWebServerOutputStream) response.getOutputStream()).getStreamHandler();
			finishConnection(streamHandler, "connection closed by AbstractAsyncServlet", t);
		} else {
			ServletWrapper executionWrapper = (ServletWrapper) request.getExecutionWrapper();
			Servlet copy = null;
			try {
				// If no servlet instance can be borrowed, the connection is closed and nothing is
				// returned to the reloader.
				copy = executionWrapper.getReloader().getServlet();
			} catch (Exception e) {
				StreamHandlerImpl streamHandler = ((NIOWebServerOutputStream) response.getOutputStream()).getStreamHandler();
				finishConnection(streamHandler,
						"connection closed by AbstractAsyncServlet during getting servlet instance", e);
				return;
			}
			try {
				((AbstractAsyncServlet) copy).sendErrorAsync(t, msg, requestresponsekey);
			} finally {
				// The borrowed instance is returned even if sendErrorAsync throws.
				executionWrapper.getReloader().putServlet(copy);
			}
		}
	}

	/**
	 * A null handler skips the close, but the closing message is still logged, with "null" as the
	 * handler text.
	 */
	protected final static void finishConnection(StreamHandlerImpl streamHandler, String msg, Throwable t) {
		if (streamHandler != null)
			streamHandler.close(new ActiveConnectionClosedException(msg, t));

		if (logger.isLoggable(JeusMessage_WebContainer10._10102_LEVEL)) {
			logger.log(JeusMessage_WebContainer10._10102_LEVEL, JeusMessage_WebContainer10._10102, String.valueOf(streamHandler));
		}
	}

	private final static void cleanupDataSourceConnections() {
		InvocationManager.postInvoke();
	}

	/**
	 * Return true to leave the pair pending for notify() or the scavenger, or false when the
	 * exchange finished inside the call. If this throws, service() answers through sendErrorAsync.
	 */
	public abstract boolean doRequest(RequestResponseKey rrk) throws IOException, ServletException;

	/**
	 * Called by notify() on a borrowed instance inside the web application's context switch, with
	 * the object that was passed to notify().
	 */
	public abstract void doResponse(RequestResponseKey rrk, Object obj) throws IOException, ServletException;

	/**
	 * Called by the scavenger for a pair past its expiry time, on a borrowed instance inside the
	 * same kind of context switch as doResponse.
	 */
	protected abstract void doTimeout(RequestResponseKey rrk) throws IOException, ServletException;
}
