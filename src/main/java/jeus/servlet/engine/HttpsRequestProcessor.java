/*
 * Runs a pooled worker thread that serves HTTPS connections. The constructor builds one
 * request/response pair, links the two and flags the request as SSL. run() then loops: it takes a
 * socket from the pool manager, reads the request, maps it to a servlet wrapper and executes it.
 * Nested finally blocks then update statistics, close the socket and clear the shared pair for the
 * next connection. The step field records how far the current request got before any failure.
 */
package jeus.servlet.engine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLSocket;
import javax.servlet.ServletException;

import jeus.security.JeusSecurityManager;
import jeus.servlet.engine.io.GenericOutputStream;
import jeus.util.ExecutionContext;

public class HttpsRequestProcessor extends RequestProcessor {
	public HttpsRequestProcessor(ThreadPoolManager manager, ContextGroup ctxGroup) {
		super(manager, ctxGroup);
		// This request and response are reused for every connection the thread serves and are
		// reset in the inner finally block.
		request = new WebServletRequest(ctxGroup, manager) ;
		((WebServletRequest)request).setSSL(true);
	    // The stream starts with no target; each connection's socket is attached later through
	    // setSocket.
	    GenericOutputStream servlet_out = new GenericOutputStream(null, manager.getOutputBufferSize());
	    
	    response = new HttpServletResponseImpl(ctxGroup, servlet_out);
	    request.setResponse(response);
	    response.setRequest(request);
		endTime = System.currentTimeMillis();
		running = true;
		// The thread name is the pool id followed by "-w" and the thread id, for example pool 3
		// and thread 7 give "3-w7".
		threadId = (new StringBuffer()).append(poolManager.getThreadPoolId()).append("-w")
		        .append(poolManager.getThreadId()).toString();
		setName(threadId);
	}

	public void run() {

		endTime = System.currentTimeMillis();
		Context ctx = null;

		Socket socket = null;
		long processingTime;
		boolean success = false;
		ClassLoader prevClassLoader = null;
		initRun();
		// The loop ends when running is cleared: by an InterruptedException, by an unexpected
		// failure during cleanup, or from outside the thread.
		while (running) {
			ctx = null;
			socket = null;
			success = false;
			active = false;

			try {
				step = 0;
				if( !running ) {
					break;
				}
				// Resets the output adaptor before each connection, because the previous request
				// may have switched it.
				response.selectOutputAdaptor(true);
				socket = poolManager.getConnection();
				// A null socket means no connection was handed out, so the loop checks running
				// again.
				if(socket == null ) {
					if (!running) {
						break;
					}
					continue;
				}
				active = true;
				startTime = System.currentTimeMillis();

				request.setSocket(socket);
				response.setSocket(socket);
				SSLSocket sslsocket = (SSLSocket) socket;
				String cipher_suite = sslsocket.getSession().getCipherSuite();

				// The suite is the one negotiated in this connection's SSL session.
				request.setAttribute("javax.servlet.request.cipher_suite" ,  cipher_suite);
				request.setAttribute("javax.servlet.request.key_size" ,  new Integer(128));

				step = 1;
				// A negative result means no request was read; clearing active makes the finally
				// block only close the socket.
				if (request.readRequest(poolManager.getReadTimeout(), poolManager.getPostdataReadTimeout())  < 0) {
					active = false;
					continue;
				}

				step = 2;
				ctx = request.getContext();
				ExecutionContext.getExecutionContext().setName(ctx.getBindingName());

				JeusSecurityManager.setPrincipal("guest");
				ExecutionWrapper wrapper = ctx.getServletByPath(request);
				// The previous loader is saved here and restored in the inner finally block.
				prevClassLoader = getContextClassLoader();
				setContextClassLoader(ctx.getContextLoader());
				if (!wrapper.isResourceServlet())
				{
					response.selectOutputAdaptor(wrapper.isResourceServlet());
				}
				step = 3;

				prepareDataSourceConnections();
 
				wrapper.execute(request, response);
				success = true;

			} catch (InterruptedIOException iioe) {
				socket = checkStep(socket, iioe);
			} catch (InterruptedException ie) {
				socket = checkStep(socket, ie);
				running = false;
			} catch (SocketException soe) {
				socket = checkStep(socket, soe);
			} catch (FileNotFoundException fnfe) {
				sendError(fnfe, null);
			} catch (IOException ioe) {
				socket = checkStep(socket, ioe);
			} catch (ServletException se) {
				sendError(se, null);
			} catch (Throwable t) {
				socket = checkStep(socket, t);
			} finally {
				step = 4;

				ExecutionContext.setExecutionContext(null);
				ExecutionContext.getExecutionContext().setName(null);

				try {
					requestNums++;

					endTime = System.currentTimeMillis();
					processingTime = endTime - startTime;

					closeAllSharedDBConnections();
					closeAllSharedWebtConnections();
					cleanupDataSourceConnections();

					step = 5;
					// Session post-processing, the access log and statistics apply only when a
					// connection was actually served.
					if (active && socket != null) {
						request.postProcessSession(this, success);

						if (success) {
							step = 6;
							// Only successful requests add their time to the context and thread
							// totals.
							ctx.processingTime += processingTime;
							threadProcTime += processingTime;
						}

						response.finish();
						step = 7;
						socket.close();

						if (enableAccessLog) {
							accessLogger.log(request, response, processingTime);
						}

						request.removeSession();
					} else if (socket != null) {
						socket.close();
					}
				} catch (IOException exc) {
					socketClose(socket);
					socket = null;
				} catch (Throwable t) {
					running = false;
					socketClose(socket);
					socket = null;
					logger.log(2323, threadId, t, 1);
				} finally {
					step = 8;
					// Errors from clearing the request are swallowed so that the response reset
					// and loader restore still run.
					try {
						request.clearing();
					} catch (Throwable t) {
					}
					response.clearing();
					setContextClassLoader(prevClassLoader);
					prevClassLoader = null;
					step = 9;
				}
			}
		}
		// After the loop, the thread releases its resources and removes itself from the pool.
		super.clearing();
		poolManager.removeProcessorInThreadPool(this);
		logger.log(2324, threadId, 0);
	}
}
