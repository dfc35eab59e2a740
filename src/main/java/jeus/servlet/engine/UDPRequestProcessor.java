/*
 * Runs a worker loop that takes UDP datagram packets from the UDP thread pool manager, binds each
 * one to a single reused request/response pair, reads and decodes it, finds its web context and
 * runs it through an execution wrapper. The constructor links the request, the response and their
 * shared output stream to each other once. Each iteration then always runs the cleanup block. The
 * `step` field records how far the current packet got, and the error handlers use it to choose
 * between only logging and sending an error response. When `running` turns false the loop ends,
 * clears inherited state and removes this processor from the pool.
 */
package jeus.servlet.engine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.util.logging.Level;

import javax.servlet.ServletException;

import jeus.servlet.connection.UDPConnector;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.engine.io.UDPOutputStream;
import jeus.servlet.loader.WebAppContextSwitch;
import jeus.servlet.tcp.TCPDispatcherConfig;
import jeus.servlet.tcp.TCPServletRequestImpl;
import jeus.servlet.tcp.UDPServletRequestImpl;
import jeus.servlet.tcp.UDPServletResponse;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

public class UDPRequestProcessor extends RequestProcessor {
	/**
	 * Same object as the one passed to the superclass, kept under its UDP type for getRequest, the
	 * timeouts, the buffer size and the connector.
	 */
	private UDPThreadPoolManager poolManager;
	private UDPConnector connector;

	/**
	 * The request/response pair built here serves every packet this processor handles, so both
	 * sides are cleared after each iteration.
	 */
	public UDPRequestProcessor(ThreadPoolManager poolManager, ContextGroup ctxGroup, TCPDispatcherConfig typeConf) {
		super(poolManager, ctxGroup);
		this.poolManager = (UDPThreadPoolManager) poolManager;
		request = new UDPServletRequestImpl(ctxGroup, poolManager, typeConf);
		UDPOutputStream servlet_out = new UDPOutputStream(null, this.poolManager.getOutputBufferSize(), this.poolManager.getConnector());
		response = new UDPServletResponse(ctxGroup, typeConf, servlet_out);
		request.setResponse(response);
		response.setRequest(request);
		servlet_out.setRequestAndResponse(request, response);
		endTime = System.currentTimeMillis();
		running = true;
		setThreadId();
		this.connector = this.poolManager.getConnector();
	}

	public void run() {
		endTime = System.currentTimeMillis();
		DatagramPacket packet = null;
		boolean success = false;
		Context ctx = null;
		boolean isExecution = false;

		initRun();

		while (running) {
			success = false;
			active = false;
			isExecution = false;

			step = 0;
			try {
				if (!running)
					break;
				// Null means no packet was available; the loop re-checks running and polls again.
				packet = poolManager.getRequest();
				if (packet == null) {
					if (!running)
						break;
					continue;
				}

				// check current status
				if (!running)
					break;

				startTime = System.currentTimeMillis();

				((UDPServletRequestImpl) request).setRequestPacket(packet);
				((UDPServletResponse) response).setRequestPacket(packet);
				// Step values mark progress: 1 accepted, 2 decoded, 3 about to run the servlet, 4
				// to 9 cleanup stages; error handlers compare against 2.
				step = 1; // finish accept
				// A negative result means no request could be read from the packet; active stays
				// false, so no access log entry is written for it.
				if ((request.readRequest(poolManager.getReadTimeout(), poolManager.getPostdataReadTimeout())) < 0) {
					active = false;
					continue;
				}
				active = true;
				
				try {
					prepareRequest();
				} catch (Throwable te) {
					throw te;
				}

				step = 2; // finish decode.
				ctx = request.getContext();
				
				// isExecution pairs this branch with ctx.decreaseExecutionThread in the cleanup,
				// so the count is lowered only when this call was made.
				if (ctx != null) {
					doWorkRelatedReload(ctx);
					isExecution = true;
				}

				ExecutionWrapper wrapper = getExecutionWrapper();
				
				if (logger.isLoggable(Level.FINE))
					logger.log(JeusMessage_WebContainer2._3850_LEVEL, JeusMessage_WebContainer2._3850,
							((TCPServletRequestImpl) request).getRequestInfo());
				
				step = 3; // before service
				
				prepareDataSourceConnections();

				wrapper.execute(request, response);
				success = true;
			}

			catch (InterruptedIOException iioe) {
				checkUDPStep(iioe, request.getRemoteHost());
			}

			catch (SocketException soe) {
				checkUDPStep(soe, request.getRemoteHost());
			} catch (FileNotFoundException fnfe) {
				sendError(fnfe, null);
			} catch (StartingException se) {
				sendError(se, null);
			} catch (IOException ioe) {
				checkUDPStep(ioe, request.getRemoteHost());
			} catch (ServletException se) {
				sendError(se, null);
			} catch (Throwable t) {
				// Before decoding (step 0 or 1) there is no usable request to answer, so the error
				// is only printed and logged; from step 2 on an error response is sent.
				if (step < 2) {
					active = false;
					t.printStackTrace();

					if (logger.isLoggable(JeusMessage_WebContainer2._3322_LEVEL)) {
						logger.log(JeusMessage_WebContainer2._3322_LEVEL, JeusMessage_WebContainer2._3322,
								new String[] { threadId, t.toString() });
					}
				} else {
					String msg = ErrorMsgManager.getLocalizedString(2323, threadId);
					logger.log(JeusMessage_WebContainer2._3323_LEVEL, msg, t);
					sendError(t, msg);
				}

			} finally {
				// Every exit from the try, including the break and continue statements above,
				// passes through this block.
				step = 4;
				try {
					++requestNums; // increase request count.
					endTime = System.currentTimeMillis();
					long processingTime = endTime - startTime;

					cleanupDataSourceConnections();

					step = 5;
					request.postProcessSession(success, this);

					// Only requests whose servlet call returned normally add to the processing
					// time totals.
					if (success) {
						step = 6;
						incrementProcessingTime(processingTime);
						threadProcTime += processingTime;
					}
					if (logger.isLoggable(JeusMessage_WebContainer2._3850_LEVEL))
						logger.log(JeusMessage_WebContainer2._3850_LEVEL, JeusMessage_WebContainer2._3850, response.getResponseInfo());

					// Read again so that ctx reflects this iteration's request even when an
					// exception skipped the earlier lookup.
					ctx = request.getContext();
					try {
						if (ctx != null) {
							// response.finish runs with the web application's class loader
							// switched in, and the inner finally switches back even if finish
							// throws.
							WebAppContextSwitch.preContextSwitch(ctx.getContextLoader());
						}
						response.finish();
					} finally {
						if (ctx != null) {
							WebAppContextSwitch.postContextSwitch();
						}
					}
					
					step = 7;

					// logging
					if (active && accessLogger != null && accessLogger.isLoggable(Level.INFO)) {
						accessLogger.log(request, response, processingTime);
					}
				} catch (IOException exc) {
				}
				catch (Throwable t1) {
					// Any unexpected failure during cleanup stops this processor; the loop exits
					// at its next check of running.
					running = false;
					if (logger.isLoggable(JeusMessage_WebContainer2._3323_LEVEL)) {
						logger.log(JeusMessage_WebContainer2._3323_LEVEL, JeusMessage_WebContainer2._3323, threadId, t1);
					}
				} finally {
					step = 8;  // finished work
					if (ctx != null && isExecution) {
						ctx.decreaseExecutionThread();
						isExecution = false;
					}
					
					// Each clearing is guarded on its own so a failure in one still lets the other
					// and unsetExecutionContext run.
					try { request.clearing(); } catch (Throwable t) { }
					try { response.clearing(); } catch (Throwable t) { }

					unsetExecutionContext();
					step = 9;  // finished clear
				}
				
				// Returns the packet's buffer to the connector once the request and response are
				// cleared.
				if (packet != null)
					connector.releaseBuffer(packet);
			}
		}

		// finish
		super.clearing();
		// Reached only after running turns false; the processor deregisters itself from the pool.
		poolManager.removeProcessorInThreadPool(this);

		if (logger.isLoggable(JeusMessage_WebContainer2._3324_LEVEL)) {
			logger.log(JeusMessage_WebContainer2._3324_LEVEL, JeusMessage_WebContainer2._3324, threadId);
		}
	}

	/**
	 * Same split as the Throwable handler in run: before decoding the processor is only marked
	 * inactive and the trace printed; afterwards an error response carries localized message 2323.
	 */
	protected final void checkUDPStep(Throwable t, String sockId) {
		if (step < 2) {
			active = false;
			t.printStackTrace();
		} else {
			String msg = ErrorMsgManager.getLocalizedString(2323, threadId);
			sendError(t, msg);
		}
	}
}
