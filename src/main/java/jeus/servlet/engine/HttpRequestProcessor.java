/*
 * Worker loop for HTTP connections. The outer loop takes a socket from the pool manager. The inner
 * loop then reads, prepares and executes requests on that socket until keep-alive ends, and cleans
 * up after each one. A static counter of busy connections, shared by every processor, shortens
 * read timeouts and caps keep-alive requests when the pool is crowded. The step field records
 * which phase a request is in.
 */
package jeus.servlet.engine;

import static jeus.util.message.JeusMessage_WebContainer2.*;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

import javax.servlet.ServletException;

import jeus.servlet.engine.io.GenericOutputStream;
import jeus.servlet.loader.WebAppContextSwitch;
import jeus.servlet.util.HttpVersionNotSupportedException;
import jeus.servlet.util.NotAllowedAddressException;
import jeus.util.ErrorMsgManager;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpRequestProcessor extends RequestProcessor
{
	private boolean useKeepAliveAlgorithm = true;
	private boolean keepAlive = true;
	/**
	 * Values of zero or less mean no limit, because checkKeepAliveLeft only counts when this is
	 * positive.
	 */
	private int maxKeepAliveRequests = -1;

	/**
	 * Shared across all processors. Incremented at most once per connection by
	 * beginBusyThreadCheck and decremented by finishBusyThreadCheck after that connection's loop.
	 */
	private static AtomicInteger busyThreads = new AtomicInteger();
	private final int REQUEST_NUM_OF_LACK_OF_RESOURCES = 2;
	private final int MINIMUM_READ_TIME_OUT = 2000;

	// read timeout for the current connection, shortened when the thread pool is busy
	private int variableReadTimeout;
 	private int keepAliveLeft;
	/**
	 * Guards the counter, since beginBusyThreadCheck runs on every request of a connection.
	 */
	private boolean busyThreadChecked;

	/**
	 * A single request/response pair, wired to each other and to one output stream, is reused for
	 * every connection; clearing() resets them between requests.
	 */
	public HttpRequestProcessor(ThreadPoolManager manager, ContextGroup ctxGroup)
	{
		super(manager, ctxGroup);
		request = new WebServletRequest(ctxGroup, manager);
		GenericOutputStream servlet_out = new GenericOutputStream(null, manager.getOutputBufferSize());
		response = new HttpServletResponseImpl(ctxGroup, servlet_out);

		request.setResponse(response);
		response.setRequest(request);
		servlet_out.setRequestAndResponse(request, response);
		endTime = System.currentTimeMillis();

		running = true;
		setThreadId();
	}

	public void run()
	{
		endTime = System.currentTimeMillis();
		Context ctx = null;
		Socket socket = null;
		boolean success = false;
		boolean isExecution = false;

		initRun();

		while (running)
		{
			socket = null;
			step = 0; // initial
			success = false;
			active = false;
			isExecution = false;
			// The previous connection ended with keep-alive off, so it is turned back on here, or
			// the inner loop would never run.
			setKeepAlive();

			if (!running)
				break;

			try
			{
				socket = poolManager.getConnection();
			}
			catch (InterruptedException e)
			{
				checkStep(socket, e);
				running = false;
				unsetKeepAlive();
				// if request processor was interrupted
				break;
			}
			catch (Throwable t)
			{
				checkStep(socket, t);
				running = false;
				unsetKeepAlive();
				// getting a connection failed
				break;
			}

			if (socket != null)
			{
				try
				{
					request.setSocket(socket);
					response.setSocket(socket);
				}
				catch (IOException e)
				{
					checkStep(socket, e);
					continue;
				}
				catch (Throwable t)
				{
					checkStep(socket, t);
					continue;
				}

				if (securedCommunication)
				{
					try
					{
						setSSLAttribute(socket);
					}
					catch (Throwable t)
					{
					}
				}

			}
			else
			{
				// A null socket while still running just retries getConnection.
				if (running)
					continue;
				else
					break;
			}

			// Per-connection reset. For example, a configured timeout of 1000 is raised to 2000,
			// while zero or negative values are kept.
			busyThreadChecked = false;
			keepAliveLeft = maxKeepAliveRequests;
			variableReadTimeout = poolManager.getReadTimeout();
			if (variableReadTimeout > 0 && variableReadTimeout < MINIMUM_READ_TIME_OUT)
				variableReadTimeout = MINIMUM_READ_TIME_OUT;

			while (keepAlive)
			{
				success = false;
				active = false;

				try
				{
					step = 1; // reading request

					try
					{
						// break when EOF happens
						if (request.readRequest(variableReadTimeout, poolManager.getPostdataReadTimeout()) < 0)
						{
							active = false;
							unsetKeepAlive();
							break;
						}
					}
					catch (EOFException e)
					{
						active = false;
						unsetKeepAlive();
						socketClose(socket);
						socket = null;
						break;
					}
					catch (SocketException se)
					{
						active = false;
						unsetKeepAlive();
						socketClose(socket);
						socket = null;
						break;
					}
					catch (SocketTimeoutException ste)
					{
						if (keepAlive)
						{
							if (logger.isLoggable(Level.FINEST))
								logger.log(_4000_LEVEL, _4000, new String[]{threadId, ste.toString()}, ste);
							else if (logger.isLoggable(_4000_LEVEL))
								logger.log(_4000_LEVEL, _4000, new String[]{threadId, ste.toString()});
							active = false;
							unsetKeepAlive();
							socketClose(socket);
							socket = null;
							break;
						}
						else
						{
							throw ste;
						}
					}

					// Reference point for processingTime in the finally block.
					startTime = System.currentTimeMillis();
					active = true;

					// Socket filtering
					if (enableAccessControl)
						doSocketFilter(socket);

					try
					{
						prepareRequest();
					}
					catch (HttpVersionNotSupportedException hvnse)
					{
						if (logger.isLoggable(_4005_LEVEL))
							logger.log(_4005_LEVEL, _4005, threadId, hvnse);
						response.sendError(HttpURLConnection.HTTP_VERSION);
						unsetKeepAlive();
						break;
					}
					catch (Throwable t)
					{
						if (logger.isLoggable(_4005_LEVEL))
							logger.log(_4005_LEVEL, _4005, threadId, t);
						response.sendError(HttpURLConnection.HTTP_BAD_REQUEST);
						unsetKeepAlive();
						break;
					}

					// Runs after prepareRequest so the busy check sees the keep-alive decision
					// made from the protocol and Connection header.
					if (useKeepAliveAlgorithm)
					{
						beginBusyThreadCheck();
						checkKeepAliveLeft();
					}
					else
					{
						unsetKeepAlive();
					}

					step = 2; // context related work
					ctx = request.getContext();
					if (ctx != null)
					{
						doWorkRelatedReload(ctx);
						// Pairs with the decreaseExecutionThread call at step 8.
						isExecution = true;
					}

					ExecutionWrapper wrapper = getExecutionWrapper();

					step = 3; // servlet execution
					prepareDataSourceConnections();
					// the servlet runs with its context's class loader as the thread's, as HTTPS does
					ClassLoader prevClassLoader = getContextClassLoader();
					if (ctx != null)
						setContextClassLoader(ctx.getContextLoader());
					try
					{
						wrapper.execute(request, response);
					}
					finally
					{
						setContextClassLoader(prevClassLoader);
					}
					success = true;
				}
				catch (InterruptedIOException iioe)
				{
					unsetKeepAlive();
					socket = checkStep(socket, iioe);
				}
				catch (SocketException soe)
				{
					unsetKeepAlive();
					socket = checkStep(socket, soe);
				}
				catch (NotAllowedAddressException naae)
				{
					unsetKeepAlive();
					socket = checkStep(socket, naae);
				}
				catch (FileNotFoundException fnfe)
				{
					// FileNotFoundException and InterruptedIOException must be caught before
					// IOException, since they are its subclasses.
					unsetKeepAlive();
					sendError(fnfe, null);
				}
				catch (IOException ioe)
				{
					unsetKeepAlive();
					socket = checkStep(socket, ioe);
				}
				catch (ServletException se)
				{
					unsetKeepAlive();
					sendError(se, null);
				}
				catch (Throwable t)
				{
					unsetKeepAlive();
					socket = checkStep(socket, t);
				}
				finally
				{
					// The break statements above leave through this block too, so it also runs
					// after EOF or read timeouts and counts them in requestNums.
					step = 4; // cleanup after execution

					requestNums++;
					endTime = System.currentTimeMillis();
					long processingTime = endTime - startTime;

					// if there was error then unset KeepAlive.
					if (response.errorSent())
						unsetKeepAlive();

					try
					{
						cleanupDataSourceConnections();
					}
					catch (Throwable t)
					{
						if (logger.isLoggable(_4007_LEVEL))
							logger.log(_4007_LEVEL, _4007, threadId, t);
						// Will continue
					}

					step = 5; // session post-processing
					// A null socket here means an earlier step closed or dropped it, so session
					// work, finish and access logging are skipped.
					if(socket != null)
					{
						try
						{
							request.postProcessSession(success, this);
						}
						catch (Throwable t)
						{
							if (logger.isLoggable(_4008_LEVEL))
								logger.log(_4008_LEVEL, _4008, new String[]{threadId, socket.toString()}, t);
						}
		
						if (success)
						{
							step = 6; // statistics
							incrementProcessingTime(processingTime);
							threadProcTime += processingTime;
						}
		
						try
						{
							request.finish();
		
							if (logger.isLoggable(_3850_LEVEL))
								logger.log(_3850_LEVEL, _3850, response.getResponseInfo());
		
							try
							{
								if(ctx != null)
								{
									WebAppContextSwitch.preContextSwitch(ctx.getContextLoader());
								}
								response.finish();
							}
							finally
							{
								if(ctx != null)
									WebAppContextSwitch.postContextSwitch();
							}
		
						}
						catch(IOException ie)
						{
							if (logger.isLoggable(_4009_LEVEL))
								logger.log(_4009_LEVEL, _4009, new String[]{threadId, socket.toString()}, ie);
						}
						catch (Throwable t)
						{
							if (logger.isLoggable(_4010_LEVEL))
								logger.log(_4010_LEVEL, _4010, new String[]{threadId, socket.toString()}, t);
		
							running = false;
							unsetKeepAlive();
							socketClose(socket);
							socket = null;
						}
		
						// Closes the socket when no request was read or keep-alive is off;
						// otherwise the socket stays open for the next inner iteration.
						if (!active || !keepAlive)
						{
							socketClose(socket);
							socket = null;
						}
		
						step = 7; // access logging
						if (active && accessLogger != null 
								&& accessLogger.isLoggable(Level.INFO))
						{
							try
							{
								accessLogger.log(request, response, processingTime);
							}
							catch (Throwable t)
							{
								if (logger.isLoggable(_4011_LEVEL))
									logger.log(_4011_LEVEL, _4011, new String[]{threadId, String.valueOf(socket)}, t);
		
								running = false;
								unsetKeepAlive();
								socketClose(socket);
								socket = null;
							}
						}
					}

					step = 8; // finishing context related work
					if (ctx != null && isExecution)
					{
						ctx.decreaseExecutionThread();
						isExecution = false;
					}

					try
					{
						request.clearing();
					}
					catch (Throwable t)
					{
						if (logger.isLoggable(_4014_LEVEL))
							logger.log(_4014_LEVEL, _4014, threadId, t);

						// Setting running to false ends the outer loop once this connection is
						// done, retiring the processor.
						running = false;
						unsetKeepAlive();
						socketClose(socket);
						socket = null;
					}
					try
					{
						response.clearing();
					}
					catch (Throwable t)
					{
						if (logger.isLoggable(_4015_LEVEL))
							logger.log(_4015_LEVEL, _4015, threadId, t);

						running = false;
						unsetKeepAlive();
						socketClose(socket);
						socket = null;
					}

					unsetExecutionContext();
					step = 9; // done
				}
			}

			// Undoes the counter increment for this connection, if one was made.
			if (useKeepAliveAlgorithm)
				finishBusyThreadCheck();

		} // running while
		// Runs only after the outer loop ends, removing this processor from the pool.
		super.clearing();
		poolManager.removeProcessorInThreadPool(this);
		if (logger.isLoggable(_3324_LEVEL))
			logger.log(_3324_LEVEL, _3324, threadId);
	}

	/**
	 * Builds the keep-alive decision from protocol defaults, then lets the Connection header
	 * override it. For example, protocol 10 first turns keep-alive off, and header value 1 turns
	 * it back on.
	 */
	public void prepareRequest() throws Throwable {
		super.prepareRequest();
		// check if http version is ok.
		int protocolInt = request.getProtocolInt();

		// HTTP/1.1 keeps the connection alive by default, older versions don't.
		// The Connection header read afterwards may override this.
		switch (protocolInt)
		{
		case 9:
		case 10:
		case 33:
			unsetKeepAlive();
			break;
		case 11:
			// A missing Host header raises a plain Exception, which run answers with 400. Unknown
			// versions raise HttpVersionNotSupportedException, answered with 505.
			if (request.getHeader("host") == null)
				throw new Exception(ErrorMsgManager.getLocalizedString(_4012, threadId));
			setKeepAlive();
			break;
		default:
			throw new HttpVersionNotSupportedException(ErrorMsgManager.getLocalizedString(_4013, threadId));
		}

		int connectionHeaderInt = request.getConnectionHeaderInt();
		switch (connectionHeaderInt)
		{
		case 1: // keep-alive
			setKeepAlive();
			break;
		case 2: // close
			unsetKeepAlive();
			break;
		default:
			// do nothing
		}

	}
	
	public void setUseKeepAliveAlgorithm()
	{
		useKeepAliveAlgorithm = true;
	}

	/**
	 * When this is off, run turns keep-alive off on every request, so each connection serves one
	 * request.
	 */
	public void unsetUseKeepAliveAlgorithm()
	{
		useKeepAliveAlgorithm = false;
	}

	/**
	 * Keeps the loop flag and the response's keep-alive state in step.
	 */
	private void unsetKeepAlive()
	{
		keepAlive = false;
		response.unsetKeepAlive();
	}

	private void setKeepAlive()
	{
		keepAlive = true;
		response.setKeepAlive();
	}

	public void setMaxKeepAliveRequests(int mkar)
	{
		maxKeepAliveRequests = mkar;
	}

	public int getMaxKeepAliveRequests()
	{
		return maxKeepAliveRequests;
	}
	
	/**
	 * Example: with a maximum of 100 threads and 50 busy, the ratio is 0.5 and a 2000 timeout
	 * becomes 1000. With 70 busy, the ratio is 0.7, the timeout becomes 400, and keepAliveLeft
	 * drops to 2 if it was higher. An unlimited setting of -1 is never capped.
	 */
	private void beginBusyThreadCheck()
	{
		if (busyThreadChecked)
			return;

		float currentBusyThreads = busyThreads.incrementAndGet();

		// if thread pool is busy, use short read timeout
		// and limit the remaining keep-alive requests.
		if (keepAlive)
		{
			float threadRatio = currentBusyThreads / poolManager.getMaxThreadNum();
			if (threadRatio > 0.33 && threadRatio <= 0.66)
				variableReadTimeout /= 2;
			else if (threadRatio > 0.66)
			{

				if (logger.isLoggable(_4002_LEVEL))
					logger.log(_4002_LEVEL, _4002, 
						new String[] { threadId, busyThreads.toString(), 
					String.valueOf(poolManager.getMaxThreadNum()) });
				variableReadTimeout /= 5;
				if (keepAliveLeft > REQUEST_NUM_OF_LACK_OF_RESOURCES)
					keepAliveLeft = REQUEST_NUM_OF_LACK_OF_RESOURCES;
			}
		}

		busyThreadChecked = true;
	}

	private void finishBusyThreadCheck()
	{
		if (!busyThreadChecked)
			return;
		busyThreads.decrementAndGet();
		busyThreadChecked = false;
	}

	/**
	 * Example: with a maximum of 3, keepAliveLeft goes 3, 2, 1, 0, so keep-alive is turned off on
	 * the third request and that response closes the connection.
	 */
	private void checkKeepAliveLeft()
	{
		if (maxKeepAliveRequests > 0)
		{
			keepAliveLeft--;
			// just before maximum request
			if (keepAliveLeft == 0)
			{
				if(logger.isLoggable(_4001_LEVEL))
					logger.log(_4001_LEVEL, _4001, threadId);
				unsetKeepAlive();
			}
		}
	}

}
