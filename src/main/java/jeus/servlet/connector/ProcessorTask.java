/*
 * Drives one HTTP request on a pooled connection from reading through servlet execution to
 * cleanup, and decides whether the connection stays open. Protocol subclasses supply the request,
 * response and output stream through the create methods and parse input in readRequest; init links
 * these objects once, using settings from the thread pool manager. doTask calls startProcess and
 * then always stopProcess; either one can clear keep-alive, and then the connection is closed, the
 * task context cleared and the task handed back to its connector. The flags requestPrepared,
 * executionCompleted and datasourcePrepared carry state from startProcess to stopProcess. Step
 * numbers 0 to 16 in requestStatistic record progress, and getThreadState reads them for
 * monitoring.
 */
package jeus.servlet.connector;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;
import java.util.logging.Level;

import javax.net.ssl.SSLSocket;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletResponse;

import jeus.io.impl.StreamHandlerImpl;
import jeus.server.enginecontainer.InvocationManager;
import jeus.servlet.common.ThreadStateInfo;
import jeus.servlet.connection.SSLSupport;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ExecutionWrapper;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.loader.ContextLoader;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.servlet.util.NotAllowedAddressException;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.AccessLogger;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer10;
import jeus.webservices.server.EjbEndpointRegistry;

public abstract class ProcessorTask extends AbstractTask {

	protected final static JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus.servlet.connector");

	protected HttpServletRequestImpl request;
	protected HttpServletResponseImpl response;
	protected NIOWebServerOutputStream outputStream;

	protected int outputBufferSize;

	private AccessLogger accessLogger;

	private TaskContext taskContext;

	/**
	 * Created by the context group in init and passed to request.postProcessSession only after an
	 * execution completes; finish drops it.
	 */
	private JSVByteArrayOutputStream jbaos; // buffer of session information

	/**
	 * Mirrors the keep-alive flag last set on the response; doTask reads it to decide whether to
	 * close the connection.
	 */
	private boolean inKeepAliveProcess = false;

	/**
	 * True only between prepareDataSourceConnections and the matching cleanup, so
	 * InvocationManager.postInvoke runs at most once for each preInvoke.
	 */
	private boolean datasourcePrepared = false;

	/**
	 * Set only when the wrapper's execute returns without throwing; stopProcess adds processing
	 * time and post-processes the session only in that case.
	 */
	private boolean executionCompleted = false;

	/**
	 * True from the end of prepareRequest until stopProcess has cleared request and response; it
	 * gates access logging and tells getThreadState whether this task is working on a request.
	 */
	private boolean requestPrepared = false;

	// for blocking check
	private boolean enableAccessControl;
	/**
	 * Entries are compared as strings against the client's dotted address or a wildcard form such
	 * as 10.1.2.*; consulted only when enableAccessControl is set.
	 */
	private Vector allowedServer;

	// Unavailable Mapping
	private boolean UsingUnavailMapping503 = false;

	// each request statistic
	protected RequestStatistic requestStatistic;

	/** The wrapper that runs the current request, once it is chosen. */
	protected ExecutionWrapper wrapper;

	/** Set by protocols whose servlets answer asynchronously, through a FutureServletResponse. */
	protected boolean async = false;

	/**
	 * When set, startProcess copies the cipher suite and key size of the socket's SSL session into
	 * request attributes.
	 */
	private boolean securedCommunication;

	public ProcessorTask() {
		setType(Task.PROCESSOR_TASK);
	}

	/**
	 * Called once before the task is used. If either argument is null, or the subclass create
	 * methods left the request, response or output stream null, it logs and returns early, leaving
	 * the remaining fields unset.
	 */
	public void init(ContextGroup cg, WebThreadPoolManager manager) {
		if (cg == null || manager == null) {
			if (logger.isLoggable(JeusMessage_WebContainer10._10103_LEVEL))
				logger.log(JeusMessage_WebContainer10._10103_LEVEL, JeusMessage_WebContainer10._10103, new Object[] { cg, manager });
			return;
		}
		initialize(cg);
		if (request == null || response == null || outputStream == null) {
			if (logger.isLoggable(JeusMessage_WebContainer10._10104_LEVEL))
				logger.log(JeusMessage_WebContainer10._10104_LEVEL, JeusMessage_WebContainer10._10104, new Object[] { request, response, outputStream });
			return;
		}

		// The request and response are linked both ways, and the output stream sees both; finish
		// removes these links again.
		request.setResponse(response);
		response.setRequest(request);
		outputStream.setRequestAndResponse(request, response);
		this.accessLogger = cg.getAccessLogger();
		securedCommunication = manager.isSecuredCommunication();

		allowedServer = manager.getAllowedServer();
		enableAccessControl = manager.isEnableAccessControl();
		outputBufferSize = manager.getOutputBufferSize();
		
		jbaos = cg.createJbaos();
		// The statistic is built around this task's single request object, which is reused for
		// every request the task handles.
		requestStatistic = new RequestStatistic(request);
	}

	/**
	 * Tears the task down: the statistic is reset and dropped, the session buffer and access
	 * logger are released, request and response are unlinked, and then the subclass destroy runs.
	 * This needs a completed init, because request and response are dereferenced without checks.
	 */
	public void finish() {
		if(requestStatistic != null){
			requestStatistic.reset();
			requestStatistic = null;
		}
		jbaos = null;
		this.accessLogger = null;
		response.setRequest(null);
		request.setResponse(null);
		destroy();
	}

	/**
	 * Builds the request, response and output stream of the protocol with the create methods,
	 * then lets the protocol finish with initialize().
	 */
	public void initialize(ContextGroup cg) {
		// The output stream is created first because createResponse needs it.
		outputStream = createOutputStream(outputBufferSize);
		request = createRequest(cg);
		response = createResponse(cg, outputStream);
		initialize();
	}

	protected void initialize() {
	}

	protected abstract HttpServletRequestImpl createRequest(ContextGroup cg);
	protected abstract HttpServletResponseImpl createResponse(ContextGroup cg, NIOWebServerOutputStream outputStream);
	protected abstract NIOWebServerOutputStream createOutputStream(int bufferSize);
	protected abstract void destroy();
	/**
	 * Parses the protocol's request from the task message into request. In startProcess a
	 * FileNotFoundException becomes a 404. Any other IOException, or an interruption, ends the
	 * request without sending a response and drops keep-alive.
	 */
	protected abstract void readRequest(Object taskMsg) throws IOException,	FileNotFoundException, InterruptedException;

	 // Processes one request on the task's connection.
	 // The connection is closed unless keep-alive is still set afterwards.
	public void doTask() throws IOException {
		// Keep-alive starts on unless the connector is non-persistent; a null connector counts as
		// persistent.
		if(connector != null && !connector.isPersistentConnection()) {
			unsetKeepAlive();
		} else {
			setKeepAlive();
		}
		
		boolean isCorrectProcess = false;
		try {
			// keepAlive is dropped if the process fails
			isCorrectProcess = startProcess();
			if (!isCorrectProcess) {
				unsetKeepAlive();
			}
		} catch (Throwable t) {
			unsetKeepAlive();
			if (logger.isLoggable(JeusMessage_WebContainer10._10118_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10118_LEVEL, JeusMessage_WebContainer10._10118
						,new Object[] { requestStatistic.getStringWorkerThreadID(), String.valueOf(requestStatistic.getStep()) }
						,t);
			}
		} finally {
			// if stopping fails, the keep-alive connection is closed
			isCorrectProcess = stopProcess();
			if(!isCorrectProcess) {
				unsetKeepAlive();
			}
		}

		// By this point keep-alive is still on only if startProcess and stopProcess both reported
		// success and no throwable escaped.
		if (!isKeepAlive()) {
			finishConnection();
		}

		// finally clear taskContext
		setTaskContext(null);

		// The task goes back to the connector only after the connection is handled and the task
		// context is cleared.
		if (connector != null) {
			connector.returnTask(this);
		}
	}

	/**
	 * Takes the request up to servlet execution, moving the step from 0 to 7. It returns false
	 * when no stream handler or socket is available, the read fails, or the address is refused,
	 * and doTask then drops keep-alive. Errors after a successful read are answered with HTTP
	 * error responses and return true; stopProcess then drops keep-alive because an error was
	 * sent.
	 */
	private boolean startProcess() {

		requestStatistic.setStep(0);
		requestStatistic.setStringWorkerThreadID(Thread.currentThread().getName());
		// The task object is reused across requests, so the per-request flags are reset here;
		// stopProcess relies on them.
		executionCompleted = false;
		requestPrepared = false;
		wrapper = null;

		StreamHandlerImpl sh = getStreamHandlerImpl();
		if (sh == null || outputStream == null) {
			if (logger.isLoggable(JeusMessage_WebContainer10._10105_LEVEL))
				logger.log(JeusMessage_WebContainer10._10105_LEVEL, JeusMessage_WebContainer10._10105, new Object[] { requestStatistic.getStringWorkerThreadID(), sh, outputStream });
			return false;
		}
		// The output stream writes through this connection's handler, which comes from the current
		// task context.
		outputStream.setStreamHandler(sh);
		Socket socket = sh.getSocket();
		if (socket == null) {
			return false;
		}
		// set SSLAttribute if needed
		if(securedCommunication) {
			try { setSSLAttribute(socket); }catch(Throwable t){}
		}
		request.setSocketInfo(sh.getSocket());

		// reset processing time for reuse
		requestStatistic.setProcessingTime(0L);
		requestStatistic.setStartTime(System.currentTimeMillis());

		///////////////////////////////////////////////////
		// requestPrepare
		///////////////////////////////////////////////////
		try {
			requestStatistic.setStep(1);
			readRequest(getTaskMessage());
		} catch (FileNotFoundException fne) {
			// A not-found during reading yields a 404 but returns true; stopProcess then sees
			// errorSent and clears keep-alive.
			sendError(fne, null);
			return true;
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		
		requestStatistic.setStep(2);
		prepareRequest();
		// From here on, stopProcess writes an access log entry for this request.
		requestPrepared = true;

		if (enableAccessControl) {
			try {
				requestStatistic.setStep(3);
				// A refused address gets a 403 and then returns false, so doTask drops keep-alive
				// directly.
				doSocketFilter(socket);
			} catch (NotAllowedAddressException naae) {
				if (logger.isLoggable(JeusMessage_WebContainer10._10106_LEVEL))
					logger.log(JeusMessage_WebContainer10._10106_LEVEL, JeusMessage_WebContainer10._10106
							,new String[] { requestStatistic.getStringWorkerThreadID(), socket.getInetAddress().getHostAddress() });
				// if it is not allowed, sending access denied message
				sendError(naae, null);
				return false;
			}
		}

		ExecutionWrapper executionWrapper = null;

		try {
			requestStatistic.setStep(4);
			// Blocks while the request's context reloads and may trigger a reload. Any throwable
			// from this step is answered through sendError with a localized message.
			checkReload(request.getContext());
		} catch (Throwable e) {
			String strErr = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer10._10116, requestStatistic.getStringWorkerThreadID());
			if (logger.isLoggable(JeusMessage_WebContainer10._11000_LEVEL))
				logger.log(JeusMessage_WebContainer10._11000_LEVEL, strErr, e);

			sendError(e, strErr);
			return true;
		}

		try {
			requestStatistic.setStep(5);
			executionWrapper = getExecutionWrapper();
			// Also stored in the protected wrapper field, which startProcess clears to null at its
			// start.
			wrapper = executionWrapper;
		} catch (FileNotFoundException fne) {
			sendError(fne, null);
			return true;
		} catch (ServletException se) {
			sendError(se, null);
			return true;
		}

		if (logger.isLoggable(JeusMessage_WebContainer10._11001_LEVEL)) {
			logger.log(JeusMessage_WebContainer10._11001_LEVEL, JeusMessage_WebContainer10._11001, request.getRequestInfo());
		}
		
		///////////////////////////////////////////////////
		// requestExecute
		///////////////////////////////////////////////////
		// open datasource
		try {
			requestStatistic.setStep(6);
			// preInvoke is paired with postInvoke in stopProcess through datasourcePrepared, so
			// cleanup still runs if execution later throws.
			prepareDataSourceConnections();
		} catch (Throwable t) {
			String strErr = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer10._10117, requestStatistic.getStringWorkerThreadID());
			if (logger.isLoggable(JeusMessage_WebContainer10._11000_LEVEL))
				logger.log(JeusMessage_WebContainer10._11000_LEVEL, strErr, t);

			sendError(t, strErr);
			return true;
		}

		try {
			requestStatistic.setStep(7);
			// ServletException and IOException from the servlet become error responses. Any other
			// exception propagates to doTask, which logs it and drops keep-alive, and
			// executionCompleted stays false.
			executionWrapper.execute(request, response);
		} catch (ServletException se) {
			String strErr = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer10._10107, requestStatistic.getStringWorkerThreadID());
			if (logger.isLoggable(JeusMessage_WebContainer10._11000_LEVEL))
				logger.log(JeusMessage_WebContainer10._11000_LEVEL, strErr, se);

			sendError(se, strErr);
			return true;
		} catch (IOException ie) {
			String strErr = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer10._10107, requestStatistic.getStringWorkerThreadID());
			if (logger.isLoggable(JeusMessage_WebContainer10._11000_LEVEL))
				logger.log(JeusMessage_WebContainer10._11000_LEVEL, strErr, ie);

			sendError(ie, strErr);
			return true;
		}
		executionCompleted = true;
		return true;
	}

	// finishes and clears the request handled by startProcess
	private boolean stopProcess() {
		requestStatistic.setStep(8);
		
		requestStatistic.updateCountersPerRequest();
		long processingTime = requestStatistic.getProcessingTime();

		// once an error was sent, the connection is not kept alive
		boolean keepAliveRet = isKeepAlive();
		if (response.errorSent()) {
			keepAliveRet = false;
		}

		///////////////////////////////////////////////////
		// requestExecute
		///////////////////////////////////////////////////
		if (executionCompleted) {
			// add to context's processingTime
			incrementProcessingTime(processingTime);
			try {
				requestStatistic.setStep(9);
				request.postProcessSession(jbaos);
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_WebContainer10._10108_LEVEL))
					logger.log(JeusMessage_WebContainer10._10108_LEVEL, JeusMessage_WebContainer10._10108
							,new Object[] { requestStatistic.getStringWorkerThreadID(), getStreamHandlerImpl() }, t);
			}
		}

		///////////////////////////////////////////////////
		// requestFinish
		///////////////////////////////////////////////////
		try {
			requestStatistic.setStep(10);
			request.finish();

			if (logger.isLoggable(JeusMessage_WebContainer10._11002_LEVEL))
				logger.log(JeusMessage_WebContainer10._11002_LEVEL, JeusMessage_WebContainer10._11002, response.getResponseInfo());

			requestStatistic.setStep(11);
			response.finish();
		} catch (IOException ie) {
			if (logger.isLoggable(JeusMessage_WebContainer10._10109_LEVEL))
				logger.log(JeusMessage_WebContainer10._10109_LEVEL, JeusMessage_WebContainer10._10109
						,new Object[] { requestStatistic.getStringWorkerThreadID(), getStreamHandlerImpl() }, ie);
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_WebContainer10._10110_LEVEL))
				logger.log(JeusMessage_WebContainer10._10110_LEVEL, JeusMessage_WebContainer10._10110
						,new Object[] { requestStatistic.getStringWorkerThreadID(), getStreamHandlerImpl() }, t);
			keepAliveRet = false;
		}

		// Only requests that got past parsing are access-logged; requests that failed while being
		// read get no entry.
		if (requestPrepared) {
			// record log
			if (accessLogger != null) {
				if (accessLogger.isLoggable(Level.INFO)) {
					try {
						requestStatistic.setStep(12);
						accessLogger.log(request, response, processingTime);
					} catch (Throwable t) {
						if (logger.isLoggable(JeusMessage_WebContainer10._10111_LEVEL)) 
							logger.log(JeusMessage_WebContainer10._10111_LEVEL, JeusMessage_WebContainer10._10111
									,new Object[] { requestStatistic.getStringWorkerThreadID(), getStreamHandlerImpl() }, t);
						keepAliveRet = false;
					}
				}
			}
		}

		try {
			requestStatistic.setStep(13);
			request.clearing();
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_WebContainer10._10112_LEVEL))
				logger.log(JeusMessage_WebContainer10._10112_LEVEL, JeusMessage_WebContainer10._10112
						,requestStatistic.getStringWorkerThreadID(), t);
			keepAliveRet = false;
		}

		try {
			requestStatistic.setStep(14);
			response.clearing();
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_WebContainer10._10113_LEVEL))
				logger.log(JeusMessage_WebContainer10._10113_LEVEL, JeusMessage_WebContainer10._10113
						,requestStatistic.getStringWorkerThreadID(), t);
			keepAliveRet = false;
		}
		// Cleared here so getThreadState stops reporting this task as active, and the next request
		// starts with the flag off.
		requestPrepared = false;

		// close datasource connection
		try {
			requestStatistic.setStep(15);
			cleanupDataSourceConnections();
		} catch (Throwable t) {
			keepAliveRet = false;
			if (logger.isLoggable(JeusMessage_WebContainer10._10114_LEVEL))
				logger.log(JeusMessage_WebContainer10._10114_LEVEL, JeusMessage_WebContainer10._10114
						,requestStatistic.getStringWorkerThreadID(), t);
		}

		// for test or debug
		requestStatistic.setStringWorkerThreadID(null);
		requestStatistic.setStep(16);
		return keepAliveRet;
	}

	/**
	 * Closes the connection's stream handler while a task context is still set. doTask calls this
	 * before clearing the context, because getStreamHandlerImpl returns null after that.
	 */
	public void finishConnection() {
		StreamHandlerImpl sh = getStreamHandlerImpl();
		if (sh != null) {
			sh.close(null);
		}
		
		if (logger.isLoggable(JeusMessage_WebContainer10._10102_LEVEL)) {
			logger.log(JeusMessage_WebContainer10._10102_LEVEL, JeusMessage_WebContainer10._10102, String.valueOf(sh));
		}
	}

	public void setTaskContext(TaskContext taskContext) {
		this.taskContext = taskContext;
	}

	/**
	 * Returns null whenever no task context is set, for example after doTask has finished.
	 */
	protected StreamHandlerImpl getStreamHandlerImpl() {
		if (this.taskContext != null) {
			return this.taskContext.getStreamHandlerImpl();
		}
		return null;
	}

	public Object getTaskMessage() {
		if (this.taskContext != null) {
			return this.taskContext.getMessage();
		}
		return null;
	}

	public HttpServletRequestImpl getRequest() {
		return request;
	}

	public HttpServletResponseImpl getResponse() {
		return response;
	}
	
	public JSVByteArrayOutputStream getJbaos() {
		return jbaos;
	}

	public String getRequestURI() {
		return request.getRequestURI();
	}

	/**
	 * Encodes the protocol string as a number. Null or HTTP/0.9 gives 9, HTTP/1.1 gives 11,
	 * HTTP/1.0 gives 10, the empty string gives 33, and anything else gives 0. Matching is exact
	 * and case-sensitive, so "http/1.1" gives 0.
	 */
	protected void prepareRequest() {
		// Determine the HTTP protocol we are using, both major and minor
		int protocolInt;
		String protocol = request.getProtocol();
		if (protocol == null) {
			protocolInt = 9;
			request.setProtocolInt(protocolInt);
		} else if (protocol.equals("HTTP/1.1")) {
			protocolInt = 11;
			request.setProtocolInt(protocolInt);
		} else if (protocol.equals("HTTP/1.0")) {
			protocolInt = 10;
			request.setProtocolInt(protocolInt);
		} else if (protocol.equals("HTTP/0.9")) {
			protocolInt = 9;
			request.setProtocolInt(protocolInt);
		} else if (protocol.equals("")) {
			protocolInt = 33;
			request.setProtocolInt(protocolInt);
		} else {
			protocolInt = 0;
			request.setProtocolInt(protocolInt);
		}

		// Determine the HTTP header "Connection" of request
		String conn = request.getHeader("Connection");
		if (conn != null) {
			if (conn.equals("close")) {
				request.setConnectionHeader(2);
			} else {
				request.setConnectionHeader(1);
			}
		} else {
			request.setConnectionHeader(0);
		}
	}

	// find and return the servlet serving this request
	private ExecutionWrapper getExecutionWrapper() throws FileNotFoundException, ServletException {
		String requestUri = request.getRequestURI();
		// find endpoint
		EjbEndpointRegistry registry = EjbEndpointRegistry.getRegistry();
		
		ExecutionWrapper execWrapper = registry.getEjbEndpointWrapper(requestUri);
		if (execWrapper == null) {
			execWrapper = registry.getResourceRouterWrapper(requestUri);
		}

		// resource/ejb endpoint request
		if (execWrapper != null) {
			return execWrapper;
		}

		Context ctx = request.getContext();
		if (ctx == null) {
			throw new FileNotFoundException(request.getRequestURI());
		}
		execWrapper = ctx.getServletByPath(request);

		return execWrapper;
	}

	private final void prepareDataSourceConnections() {
		InvocationManager.preInvoke(true);
		datasourcePrepared = true;
	}

	private final void cleanupDataSourceConnections() {
		if (datasourcePrepared) {
			InvocationManager.postInvoke();
			datasourcePrepared = false;
		}
	}

	private void unsetKeepAlive() {
		inKeepAliveProcess = false;
		response.unsetKeepAlive();
	}

	private void setKeepAlive() {
		inKeepAliveProcess = true;
		response.setKeepAlive();
	}

	private boolean isKeepAlive() {
		return inKeepAliveProcess;
	}

	private void doSocketFilter(Socket soc)	throws NotAllowedAddressException {
		InetAddress inetAddr = soc.getInetAddress();
		String addr = inetAddr.getHostAddress();
		if (allowedServer.contains(addr)) {
			return;
		}
		byte[] ia = inetAddr.getAddress();
		// Java bytes are signed, so adding 256 to a negative byte gives the unsigned octet; for
		// example, byte -64 becomes 192.
		int el1 = ia[0] < 0 ? 256 + ia[0] : (int) ia[0];
		int el2 = ia[1] < 0 ? 256 + ia[1] : (int) ia[1];
		int el3 = ia[2] < 0 ? 256 + ia[2] : (int) ia[2];
		String part1 = String.valueOf(el1);
		String part2 = String.valueOf(el2);
		String part3 = String.valueOf(el3);

		// x.x.x.*
		StringBuffer netAddr = new StringBuffer(part1);
		netAddr.append(".").append(part2).append(".").append(part3).append(".*");
		addr = netAddr.toString();
		if (allowedServer.contains(addr)) {
			return;
		}
		// x.x.*.*
		netAddr.setLength(0);
		netAddr.append(part1).append(".").append(part2).append(".*.*");
		addr = netAddr.toString();
		if (allowedServer.contains(addr)) {
			return;
		}
		// x.*.*.*
		netAddr.setLength(0);
		netAddr.append(part1).append(".*.*.*");
		addr = netAddr.toString();
		if (allowedServer.contains(addr)) {
			return;
		}

		addr = inetAddr.getHostAddress();
		throw new NotAllowedAddressException(new StringBuffer().append(addr).append(":Not allowed").toString());
	}

	/**
	 * Maps the throwable to a status. FileNotFoundException gives 404. UnavailableException gives
	 * 503 or 404, depending on the mapping flag. Any other ServletException gives 404 if its root
	 * cause is a FileNotFoundException, else 500. NotAllowedAddressException gives 403,
	 * MaxConnectionReachedException gives 503, and anything else gives 500. UnavailableException
	 * is tested before ServletException because it is a subclass of it. Failures while sending are
	 * only logged.
	 */
	public void sendError(Throwable t, String strErr) {
		if (logger.isLoggable(JeusMessage_WebContainer10._10101_LEVEL)) {
			if (t != null)
				logger.log(JeusMessage_WebContainer10._10101_LEVEL, JeusMessage_WebContainer10._10101, strErr, t);
			else
				logger.log(JeusMessage_WebContainer10._10101_LEVEL, JeusMessage_WebContainer10._10101, strErr);
		}
		try {
			// get error message
			if (strErr == null) {
				// With no message supplied, the throwable's own message is used.
				strErr = t.getMessage();
			}
			// run sendError
			if (t instanceof FileNotFoundException) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, strErr, t);
			} else if (t instanceof UnavailableException) {
				if (UsingUnavailMapping503) {
					response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, strErr, t);
				} else {
					response.sendError(HttpServletResponse.SC_NOT_FOUND, strErr, t);
				}
			} else if (t instanceof ServletException) {
				ServletException e = (ServletException) t;
				Throwable rc = e.getRootCause();
				if (rc != null && rc instanceof FileNotFoundException) {
					response.sendError(HttpServletResponse.SC_NOT_FOUND, strErr, e);
				} else {
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, strErr, e);
				}
			} else if (t instanceof NotAllowedAddressException) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN, strErr);
			} else if (t instanceof MaxConnectionReachedException) {
				response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, strErr);
			} else {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, strErr, t);
			}
		} catch (Throwable tt) {
			if (logger.isLoggable(JeusMessage_WebContainer10._10115_LEVEL))
				logger.log(JeusMessage_WebContainer10._10115_LEVEL, JeusMessage_WebContainer10._10115, tt);
		}
	}

	// adds to the context's processingTime
	private void incrementProcessingTime(long processingTime) {
		Context ctx = request.getContext();
		if (ctx != null) {
			// The context object is locked because tasks on other threads may add to the same
			// context's counter.
			synchronized (ctx) {
				ctx.processingTime += processingTime;
			}
		}
	}
	
	// for statistic 
	
	public RequestStatistic getRequestStatistic() {
		return requestStatistic;
	}

	/**
	 * Builds a monitoring snapshot whose content depends on getMode. Running state gives activity,
	 * elapsed time and, while a request is prepared, the URI and query taken from the statistic.
	 * Processing info gives request counts and average times. The two all-info modes give both,
	 * plus step and start time, with the URI and query taken from the request. Each call ends with
	 * updateCountersPerMornitoring on the statistic.
	 */
	public ThreadStateInfo getThreadState(int getMode) {
		ThreadStateInfo threadInfo = new ThreadStateInfo(requestStatistic.getStringWorkerThreadID(), getMode);
		threadInfo.alive = Thread.currentThread().isAlive();

		if (getMode == ThreadStateInfo.GET_RUNNING_STATE) {
			threadInfo.active = requestPrepared;
			if (requestPrepared) {
				threadInfo.elapsedTime = requestStatistic.getProcessingTimeNow();
				threadInfo.runningApp = requestStatistic.getCurrentUri();
				threadInfo.qString = requestStatistic.getCurrentQueryString();
			} else {
				threadInfo.elapsedTime = requestStatistic.getProcessingTimeNow();
			}
		} else if (getMode == ThreadStateInfo.GET_PROCESSING_INFO) {
			long avgProcTime = 0L;
			int requestCount = requestStatistic.getRequestCount();
			if (requestCount > 0) {
				// Integer division, with 0 kept when there are no requests; for example, 1050 ms
				// over 4 requests gives 262.
				avgProcTime = requestStatistic.getMornitoringProcessingTime() / requestCount;
			}

			long totalAvgProcTime = 0L;
			int totalRequestCount = requestStatistic.getTotalRequestCount();
			if (totalRequestCount > 0) {
				totalAvgProcTime = requestStatistic.getTotalProcessingTime() / totalRequestCount;
			}

			threadInfo.requestCount = requestCount;
			threadInfo.avgProcTime = avgProcTime;
			threadInfo.totalRequestCount = totalRequestCount;
			threadInfo.totalAvgProcTime = totalAvgProcTime;
		} else if (getMode == ThreadStateInfo.GET_ALL_INFO || getMode == ThreadStateInfo.GET_ALL2_INFO) {
			threadInfo.active = this.requestPrepared;
			threadInfo.step = requestStatistic.getStep();
			if (requestPrepared) {
				threadInfo.elapsedTime = requestStatistic.getProcessingTimeNow();
				threadInfo.checkTime = requestStatistic.getStartTime();
				threadInfo.runningApp = request.getRequestURI();
				threadInfo.qString = request.getQueryString();
			} else {
				threadInfo.elapsedTime = requestStatistic.getProcessingTimeNow();
				threadInfo.checkTime = requestStatistic.getStartTime();
			}

			long avgProcTime = 0L;
			int requestCount = requestStatistic.getRequestCount();
			if (requestCount > 0) {
				avgProcTime = requestStatistic.getMornitoringProcessingTime() / requestCount;
			}

			long totalAvgProcTime = 0L;
			int totalRequestCount = requestStatistic.getTotalRequestCount();
			if (totalRequestCount > 0) {
				totalAvgProcTime = requestStatistic.getTotalProcessingTime() / totalRequestCount;
			}

			threadInfo.requestCount = requestCount;
			threadInfo.avgProcTime = avgProcTime;
			threadInfo.totalRequestCount = totalRequestCount;
			threadInfo.totalAvgProcTime = totalAvgProcTime;
		}
		requestStatistic.updateCountersPerMornitoring();
		return threadInfo;
	}
	
	public boolean isRequestPrepared() {
		return requestPrepared;
	}
	
	/**
	 * Casts to SSLSocket, so it expects the secured connection's socket to be an SSL socket; the
	 * key size is derived from the cipher suite name by SSLSupport.
	 */
	private void setSSLAttribute(Socket socket) {
		String cipherSuite = ((SSLSocket) socket).getSession().getCipherSuite();
		request.setAttribute("javax.servlet.request.cipher_suite", cipherSuite);
		request.setAttribute("javax.servlet.request.key_size", SSLSupport.getKeySize(cipherSuite));
	}
	
	/**
	 * A null context returns at once. Sleep interrupts are ignored, so the wait lasts until the
	 * reload ends. After that, only contexts whose loader uses the modern class loader and allows
	 * request-time checks are reloaded, and only when modified(3) reports a change.
	 */
	private void checkReload(Context httpCtx) throws StartingException {
		if (httpCtx == null) {
			return;
		}
		// wait while the context is being reloaded, checking every 1000 ms
		while (httpCtx.isReloading()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {}
		}
		ContextLoader contextLoader = httpCtx.getContextLoader();
		if(contextLoader.isUseModernClassLoader()) {
			if (contextLoader.allowRequestTimeCheck()) {
				// if modification is detected, it reloads context.
				if (contextLoader.modified(3)) {
					httpCtx.doReload(httpCtx.getAge());
				}
			}			
		}
	}
}
