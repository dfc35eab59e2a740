/*
 * Runs one worker thread that serves AJP13 requests over one socket at a time. startWorking hands
 * the worker a socket and wakes it, and waitWorking parks it in the manager's idle pool on runSync
 * until a socket arrives or destroy clears running. run loops through reading a request, resolving
 * its context and executing it through the execution wrapper. Nested finally blocks then finish
 * the session, request and response, write the log and clear state. The socket stays bound across
 * requests until a read returns negative, an error drops it, or body bytes stay unread; the worker
 * then goes back to idle.
 */
package jeus.servlet.engine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Level;

import javax.servlet.ServletException;

import jeus.servlet.deployment.StartingException;
import jeus.servlet.engine.io.Ajp13OutputStream;
import jeus.servlet.loader.WebAppContextSwitch;
import jeus.servlet.util.NotAllowedAddressException;
import jeus.util.message.JeusMessage_WebContainer2;

public class Ajp13RequestProcessor extends RequestProcessor {
	/**
	 * Lock and wait/notify monitor for the socket hand-off among startWorking, waitWorking and
	 * destroy.
	 */
	private Object runSync;
	private Ajp13ThreadPoolManager ajp13mngr;
	/**
	 * Null means the worker has no connection; non-null keeps it serving that connection across
	 * requests.
	 */
	private Socket socket;

	public Ajp13RequestProcessor(ThreadPoolManager manager, ContextGroup ctxGroup) {
		super(manager, ctxGroup);

		ajp13mngr = (Ajp13ThreadPoolManager) manager;
		runSync = new Object();
		socket = null;
		Ajp13OutputStream servlet_out = new Ajp13OutputStream(null, manager.getOutputBufferSize());
		request = new Ajp13ServletRequest(ctxGroup, manager, servlet_out);
		response = new HttpServletResponseImpl(ctxGroup, servlet_out);
		request.setResponse(response); // 두개의 object 가 서로 참조하게 된다. (교차참조)
		response.setRequest(request);
		servlet_out.setRequestAndResponse(request, response);

		endTime = System.currentTimeMillis();
		running = true;
		setThreadId();
	}

	public void startWorking(Socket socket) throws IOException {
		synchronized (runSync) {
			try {
				this.socket = socket;

				// 이 Thread가 하나의 socket만 처리하기 때문에
				// 한번만 setting해 놓으면 된다.
				request.setSocket(socket);
				response.setSocket(socket);

				// The socket is assigned under the same lock before notify, so the woken wait loop
				// sees it non-null and exits.
				runSync.notify();
			} catch (IOException ioe) {
				// setIdle moves this worker back to the idle pool only if the manager still lists
				// it as active.
				ajp13mngr.setIdle(this);
				throw ioe;
			}
		}
	}

	/*
	 * Wait new request
	 */
	private void waitWorking() {
		synchronized (runSync) {
			// 혹시 새로운 request가 들어오면 바로 수행한다.
			if (socket != null) {
				return;
			}
			// The worker registers as idle before waiting; the loop re-checks socket and running,
			// so spurious wakeups wait again and destroy ends the wait.
			ajp13mngr.setIdle(this);
			while (socket == null && running) {
				try {
					runSync.wait();
				} catch (InterruptedException ie) {
				}
			}
		}
	}

	/*
	 * Main Thread Routine
	 */
	public void run() {
		endTime = System.currentTimeMillis();
		Context ctx = null;

		boolean success = false;
		boolean isExecution = false;
		initRun();

		waitWorking();
		while (running) {
			success = false;
			active = false;
			isExecution = false;

			// for checking where error occurred in this processor.
			step = 0;
			try {
				if (!running) {
					break;
				}

				step = 1;
				// A negative result drops the connection; continue still runs the finally blocks,
				// whose check at the end sends the worker back to idle.
				if (request.readRequest(poolManager.getReadTimeout(), poolManager.getPostdataReadTimeout()) < 0) {
					active = false;

					socketClose(socket);
					socket = null;
					continue;
				}

				active = true;
				startTime = System.currentTimeMillis();

				if (enableAccessControl)
					doSocketFilter(socket);

				try {
					// Failures in this hook are discarded so they cannot abort the request.
					prepareRequest();
				} catch (Throwable tt) {
				}

				step = 2;
				ctx = request.getContext();
				if (ctx != null)
				{
					doWorkRelatedReload(ctx);
					// Set only with a context, so the final cleanup calls decreaseExecutionThread
					// once for it.
					isExecution = true;
				}

				ExecutionWrapper wrapper = getExecutionWrapper();
				step = 3;
				prepareDataSourceConnections();
				wrapper.execute(request, response);
				success = true;
			} catch (InterruptedIOException iioe) {
				// The socket kept is whatever checkStep returns; a null result parks the worker at
				// the end of the loop.
				socket = checkStep(socket, iioe);
			} catch (SocketException soe) {
				socket = checkStep(socket, soe);
			} catch (NotAllowedAddressException naae) {
				socket = checkStep(socket, naae);
			} catch (FileNotFoundException fnfe) {
				// These failures answer with an error response and keep the connection open.
				sendError(fnfe, null);
			} catch (StartingException se) {
				sendError(se, null);
			} catch (IOException ioe) {
				socket = checkStep(socket, ioe);
			} catch (ServletException se) {
				sendError(se, null);
			} catch (Throwable t) {
				// should not be here
				running = false;
				// running is already false, so the loop ends after this cleanup.
				socket = checkStep(socket, t);
			} finally {
				step = 4;
				try {
					++requestNums;
					endTime = System.currentTimeMillis();
					long processingTime = endTime - startTime;
					cleanupDataSourceConnections();
					step = 5;
					// Completion is skipped once the connection is dropped, since there is nothing
					// left to write to.
					if (socket != null) {
						// finish보다 postProcessSession()이 먼저 불려져야 한다.
						request.postProcessSession(success, this);
						if (success) {
							step = 6;
							incrementProcessingTime(processingTime);
							threadProcTime += processingTime;
						}
						request.finish();
						if (logger.isLoggable(JeusMessage_WebContainer2._3850_LEVEL)) {
							logger.log(JeusMessage_WebContainer2._3850_LEVEL, JeusMessage_WebContainer2._3850, response.getResponseInfo());
						}

						// first part in here is for context switch

						try {
							if (ctx != null) {
								// finish runs under the web application's loader, and the switch
								// is undone even if finish throws.
								WebAppContextSwitch.preContextSwitch(ctx.getContextLoader());
							}
							response.finish();
						} finally {
							if (ctx != null) {
								WebAppContextSwitch.postContextSwitch();
							}
						}
						step = 7;
						if (active && accessLogger.isLoggable(Level.INFO)) {
							accessLogger.log(request, response, processingTime);
						}
					}
				} catch (IOException exc) {
				} catch (Throwable t2) {
					// should not be here
					running = false;
					socketClose(socket);
					socket = null;
					if (logger.isLoggable(JeusMessage_WebContainer2._3323_LEVEL)) {
						logger.log(JeusMessage_WebContainer2._3323_LEVEL, JeusMessage_WebContainer2._3323, threadId, t2);
					}
				} finally {
					step = 8;
					// Unread body bytes would stay in the stream ahead of the next request, so the
					// connection is closed instead of reused.
					if (request.getRemainedLength() > 0) {
						socketClose(socket);
						socket = null;
					}
					if (ctx != null && isExecution) {
						ctx.decreaseExecutionThread();
						isExecution = false;
					}
					try {
						request.clearing();
					} catch (Throwable t) {
					}
					try {
						response.clearing();
					} catch (Throwable t) {
					}
					// unsetExecutionContext must be the last job.
					unsetExecutionContext();
					step = 9;
				}

				// A still-open connection loops straight to reading its next request without
				// idling.
				if (running && socket == null) {
					active = false;
					waitWorking();
				}
			}
		}

		// The thread is destroyed.
		super.clearing();
		// The manager ignores this once it has been destroyed.
		ajp13mngr.removeProcessorInActivePool(this);
		if (logger.isLoggable(JeusMessage_WebContainer2._3324_LEVEL)) {
			logger.log(JeusMessage_WebContainer2._3324_LEVEL, JeusMessage_WebContainer2._3324, threadId);
		}
	}

	public void prepareRequest() throws Throwable {
	}

	/**
	 * Stops an idle worker: it leaves waitWorking and ends.
	 */
	public void destroy() {
		// A worker mid-request is not interrupted; it finishes its current loop pass and then
		// exits.
		synchronized (runSync) {
			running = false;
			runSync.notifyAll();
		}
	}
}
