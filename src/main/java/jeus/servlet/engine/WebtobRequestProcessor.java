package jeus.servlet.engine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Level;

import javax.servlet.ServletException;

import jeus.servlet.deployment.StartingException;
import jeus.servlet.engine.io.WebtobHeader;
import jeus.servlet.engine.io.WebtobOutputStream;
import jeus.servlet.loader.WebAppContextSwitch;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

/**
 * A worker of a WebtoB HTH connection. It registers its own connection with WebtoB through the
 * thread pool manager, then reads the requests WebtoB sends on it and answers them. System
 * messages of WebtoB (shutdown, unregister replies, suspend replies, closed clients) are handled
 * on the way. A lost connection is registered again until the reconnect timeout runs out.
 */
public class WebtobRequestProcessor extends RequestProcessor implements WebtobHeader {

	/**
	 * Pause between two registration attempts, in milliseconds.
	 */
	private static final long RECONNECT_INTERVAL = 5000L;

	private WebtobThreadPoolManager webtobManager;
	private WebtobSocketInfo socketInfo;
	private WebtobOutputStream servlet_out;
	private Socket socket;

	private WebtobSuspendMonitor suspendMonitor;
	private boolean suspended;

	public WebtobRequestProcessor(WebtobThreadPoolManager manager, ContextGroup ctxGroup, WebtobSocketInfo info) {
		super(manager, ctxGroup);
		this.webtobManager = manager;
		this.socketInfo = info;

		request = new WebtobServletRequest(ctxGroup, manager);
		servlet_out = new WebtobOutputStream(null, manager.getOutputBufferSize());
		response = new HttpServletResponseImpl(ctxGroup, servlet_out);
		request.setResponse(response);
		response.setRequest(request);
		servlet_out.setRequestAndResponse(request, response);

		endTime = System.currentTimeMillis();
		running = true;
		setThreadId();
	}

	/**
	 * Gives up this worker's WebtoB registration data so another worker can register with it;
	 * this worker stops using its connection once its current request is done.
	 */
	WebtobSocketInfo removeSocketInfo() {
		return socketInfo.clone(poolManager);
	}

	public void run() {
		endTime = System.currentTimeMillis();
		boolean success = false;
		boolean ioError = false;
		Context ctx = null;
		boolean isExecution = false;

		initRun();

		while (running) {
			success = false;
			active = false;
			ioError = false;
			isExecution = false;
			step = 0;

			try {
				if (socket == null) {
					connect();
					if (socket == null)
						break;
				}

				step = 1;
				int msgtype = request.readRequest(poolManager.getReadTimeout(), poolManager.getPostdataReadTimeout());

				if (msgtype == TM_DOWN_REQUEST || msgtype == TM_TPROC_UNREG_REPLY || msgtype == TM_TPROC_UNREG_EREPLY) {
					// WebtoB goes down or has let this connection go
					closeSocket();
					running = false;
					continue;
				} else if (msgtype == TM_SUSPEND_REPLY) {
					notifySuspended();
					continue;
				} else if (msgtype == TM_CLIENT_CLOSED || msgtype < 0) {
					continue;
				}

				if (!running)
					break;

				startTime = System.currentTimeMillis();
				active = true;

				try {
					prepareRequest();
				} catch (Throwable t) {
				}
				step = 2;

				ctx = request.getContext();
				if (ctx != null) {
					doWorkRelatedReload(ctx);
					isExecution = true;
				}

				ExecutionWrapper executionWrapper = getExecutionWrapper();
				if (logger.isLoggable(JeusMessage_WebContainer2._3850_LEVEL)) {
					logger.log(JeusMessage_WebContainer2._3850_LEVEL, JeusMessage_WebContainer2._3850,
							request.getRequestInfo());
				}

				step = 3;
				prepareDataSourceConnections();
				executionWrapper.execute(request, response);
				success = true;
			} catch (InterruptedIOException iioe) {
				checkWebtobStep(iioe);
				ioError = true;
			} catch (SocketException soe) {
				checkWebtobStep(soe);
				closeSocket();
				ioError = true;
			} catch (FileNotFoundException fnfe) {
				sendError(fnfe, null);
			} catch (StartingException e) {
				sendError(e, null);
			} catch (IOException ioe) {
				ioError = true;
				checkWebtobStep(ioe);
				if (step < 2)
					closeSocket();
			} catch (ServletException se) {
				sendError(se, null);
			} catch (Throwable t) {
				if (step < 2) {
					active = false;
					if (logger.isLoggable(JeusMessage_WebContainer2._3322_LEVEL)) {
						logger.log(JeusMessage_WebContainer2._3322_LEVEL, JeusMessage_WebContainer2._3322,
								new String[] { threadId, t.toString() });
					}
				} else {
					String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3323, threadId);
					if (logger.isLoggable(JeusMessage_WebContainer2._3323_LEVEL)) {
						logger.log(JeusMessage_WebContainer2._3323_LEVEL, msg, t);
					}
					sendError(t, msg);
				}
			} finally {
				step = 4;
				try {
					if (active) {
						requestNums++;
						endTime = System.currentTimeMillis();
						long procTime = endTime - startTime;
						cleanupDataSourceConnections();

						step = 5;
						request.postProcessSession(success, this);
						if (success) {
							step = 6;
							incrementProcessingTime(procTime);
							threadProcTime += procTime;
						}

						ctx = request.getContext();
						try {
							if (ctx != null)
								WebAppContextSwitch.preContextSwitch(ctx.getContextLoader());
							response.finish();
						} finally {
							if (ctx != null)
								WebAppContextSwitch.postContextSwitch();
						}
						step = 7;

						if (ioError)
							closeSocket();
						else
							request.clearPostData();

						if (accessLogger != null && accessLogger.isLoggable(Level.INFO))
							accessLogger.log(request, response, procTime);
					}
				} catch (IOException exc) {
					closeSocket();
				} catch (Throwable t) {
					running = false;
					closeSocket();
					if (logger.isLoggable(JeusMessage_WebContainer2._3323_LEVEL)) {
						logger.log(JeusMessage_WebContainer2._3323_LEVEL, JeusMessage_WebContainer2._3323, threadId, t);
					}
				} finally {
					step = 8;
					if (ctx != null && isExecution) {
						ctx.decreaseExecutionThread();
						isExecution = false;
					}
					try {
						request.clearing();
					} catch (Throwable t1) {
					}
					try {
						response.clearing();
					} catch (Throwable t2) {
					}
					unsetExecutionContext();
					step = 9;
				}
			}
		}

		closeSocket();
		super.clearing();
		poolManager.removeProcessorInThreadPool(this);
		if (logger.isLoggable(JeusMessage_WebContainer2._3324_LEVEL)) {
			logger.log(JeusMessage_WebContainer2._3324_LEVEL, JeusMessage_WebContainer2._3324, threadId);
		}
	}

	/**
	 * Hook called before each request is processed.
	 */
	public void prepareRequest() throws Throwable {
	}

	/**
	 * Registers this worker's connection with WebtoB, retrying while the reconnect timeout
	 * allows: 0 gives one try, a negative timeout retries forever. When the registration data
	 * has been handed to another worker, this worker stops.
	 */
	private void connect() {
		long timeout = poolManager.getReconnectTimeout();
		boolean first = true;
		while (running) {
			try {
				socketInfo.validate();
				webtobManager.registryConnection(socketInfo);
				socket = socketInfo.getSocket();
				request.setSocket(socket);
				response.setSocket(socket);
				reconnecting = false;
				return;
			} catch (IllegalStateException e) {
				running = false;
				return;
			} catch (IOException e) {
				closeSocket();
				reconnecting = true;
				if (first && logger.isLoggable(JeusMessage_WebContainer2._3322_LEVEL)) {
					logger.log(JeusMessage_WebContainer2._3322_LEVEL, JeusMessage_WebContainer2._3322,
							new String[] { threadId, e.toString() });
				}
				first = false;
				if (timeout == 0 || (timeout > 0 && (timeout -= RECONNECT_INTERVAL) <= 0)) {
					running = false;
					webtobManager.alarmReconnectFail();
					return;
				}
				try {
					Thread.sleep(RECONNECT_INTERVAL);
				} catch (InterruptedException ie) {
					if (!running)
						return;
				}
			}
		}
	}

	private void closeSocket() {
		if (socket != null) {
			socketClose(socket);
			socket = null;
		}
		socketInfo.close();
	}

	/**
	 * Before step 2 the failure is only logged; from step 2 on an error response is also sent.
	 */
	private void checkWebtobStep(Throwable t) {
		if (step < 2) {
			active = false;
			if (logger.isLoggable(JeusMessage_WebContainer2._3322_LEVEL)) {
				logger.log(JeusMessage_WebContainer2._3322_LEVEL, JeusMessage_WebContainer2._3322,
						new String[] { threadId, t.toString() });
			}
		} else {
			String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3323, threadId);
			sendError(t, msg);
		}
	}

	/**
	 * Asks WebtoB to stop sending requests on this connection. A worker serving a request sends
	 * the message after its response; an idle one at once. The monitor is told when WebtoB
	 * replies. Returns false when this worker has no connection to suspend.
	 */
	boolean suspendWork(WebtobSuspendMonitor monitor) throws IOException {
		if (socket == null || suspended)
			return false;
		synchronized (this) {
			suspendMonitor = monitor;
			suspended = true;
			servlet_out.requestSuspend(socketInfo);
			if (!active)
				servlet_out.sendUrgentMessage();
		}
		return true;
	}

	/**
	 * Lets WebtoB send requests on this connection again.
	 */
	void resumeWork() throws IOException {
		synchronized (this) {
			if (!suspended || socket == null)
				return;
			suspended = false;
			servlet_out.requestResume(socketInfo);
		}
	}

	private synchronized void notifySuspended() {
		if (suspendMonitor != null) {
			suspendMonitor.notifySuspended();
			suspendMonitor = null;
		}
	}

	/**
	 * Stops the worker: WebtoB is asked to unregister the connection and the worker ends when
	 * the reply or the end of the connection comes.
	 */
	public void terminate() {
		synchronized (this) {
			if (socket != null && !active) {
				servlet_out.requestShutdown();
				servlet_out.sendUrgentMessage();
			}
		}
		super.terminate();
	}
}
