/*
 * Runs the worker threads of a blocking TCP listener and keeps their number between the
 * descriptor's minimum and maximum. The dispatcher config must exist before any worker is built,
 * because each worker receives it at construction; createPool loads it first, and createThreads
 * and checkThreadPool do nothing while it is null. All changes to threadPool go through
 * synchronized methods of this manager. Each worker loops taking a socket from the connection
 * queue and calling serve on it until serve returns false, then closes the socket.
 */
package jeus.servlet.engine;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;

import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.io.TCPOutputStream;
import jeus.servlet.loader.WebAppContextSwitch;
import jeus.servlet.tcp.TCPDispatcherConfig;
import jeus.servlet.tcp.TCPServletRequestImpl;
import jeus.servlet.tcp.TCPServletResponse;
import jeus.servlet.util.StandardQueue;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRootClassLoader;
import jeus.util.message.JeusMessage_WebContainer2;

/**
 * The workers of a blocking TCP listener. The acceptor queues the accepted sockets; a worker
 * takes one and serves the requests of the TCP servlet kind read from it, whose layout the
 * listener's dispatcher config gives. A persistent connection stays with the worker until the
 * client closes it or a servlet asks to close it.
 */
public class TCPThreadPoolManager extends ThreadPoolManager {
	/**
	 * Shared by every worker; null until getDispatcherConfig succeeds.
	 */
	private TCPDispatcherConfig dispatcherConfig;

	public TCPThreadPoolManager(ContextGroup ctxgrp, ConnectionDescriptor desc) {
		super(ctxgrp, desc);
		// The queue is registered with the pool descriptor and bounded by its maximum wait queue
		// size; the listener id becomes the pool id used in messages.
		connQueue = new StandardQueue(this);
		tpoolDesc.setConnectionQueue(connQueue);
		connQueue.setMaxWaitQueueSize(tpoolDesc.getMaxWaitQueue());
		threadPoolId = desc.getListenerId();
	}

	/**
	 * The dispatcher config named by the listener, created and initialised on first use.
	 */
	synchronized TCPDispatcherConfig getDispatcherConfig() throws StartingException {
		// Lazy creation under the manager's lock, so concurrent callers get one instance.
		if (dispatcherConfig == null) {
			String className = connDesc.getDispatcherConfigClass();
			if (className == null)
				throw new StartingException("the TCP listener " + threadPoolId + " has no dispatcher config class");
			try {
				// The class is loaded through the root class loader and needs a public no-argument
				// constructor; any failure here or in init is rethrown as StartingException.
				dispatcherConfig = (TCPDispatcherConfig) JeusRootClassLoader.loader.loadClass(className).newInstance();
				dispatcherConfig.init();
			} catch (Exception e) {
				throw new StartingException("fail to instantiate dispatcher config class : " + className, e);
			}
		}
		return dispatcherConfig;
	}

	private RequestProcessor newWorker() {
		return new TCPRequestProcessor(this, contextGroup, dispatcherConfig);
	}

	public synchronized void createPool() throws StartingException {
		if (isDestroyed)
			return;
		// Runs before any worker is created, so a bad config class fails the start with no thread
		// started.
		getDispatcherConfig();
		try {
			for (int i = 0; i < tpoolDesc.getMinThreadNum(); i++) {
				RequestProcessor worker = newWorker();
				threadPool.addElement(worker);
				worker.start();
			}
			if (logger.isLoggable(JeusMessage_WebContainer2._3250_LEVEL))
				logger.log(JeusMessage_WebContainer2._3250_LEVEL, JeusMessage_WebContainer2._3250, threadPoolId);
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_WebContainer2._3058_LEVEL))
				logger.log(JeusMessage_WebContainer2._3058_LEVEL, JeusMessage_WebContainer2._3058, e);
			throw new StartingException(JeusMessage_WebContainer2._3058, e);
		}
	}

	public synchronized int createThreads() {
		if (isDestroyed || dispatcherConfig == null)
			return 0;
		// Growth is capped by the changing rate: with maximum 20, 12 workers and rate 5, diff is
		// 8, cut to 5. When the pool already exceeds the maximum, diff is negative, nothing starts
		// and 0 is returned.
		int diff = tpoolDesc.getMaxThreadNum() - threadPool.size();
		if (diff > tpoolDesc.getChangingRate())
			diff = tpoolDesc.getChangingRate();
		for (int i = 0; i < diff; i++) {
			RequestProcessor worker = newWorker();
			threadPool.addElement(worker);
			worker.start();
		}
		return diff < 0 ? 0 : diff;
	}

	public synchronized void deleteAllThreads() {
		// Walking backward keeps the indices still to visit valid after each removal; interrupt
		// wakes a worker that is waiting for a connection so it sees terminate.
		for (int i = threadPool.size() - 1; i >= 0; i--) {
			RequestProcessor worker = (RequestProcessor) threadPool.elementAt(i);
			threadPool.removeElementAt(i);
			worker.terminate();
			worker.interrupt();
		}
		// Starts from an empty pool, so at most the changing rate of new workers is created, not
		// the minimum.
		createThreads();
	}

	/**
	 * Idle workers above the minimum are stopped, at most the changing rate per check, and the
	 * pool is refilled to its minimum.
	 */
	public synchronized void checkThreadPool() {
		if (isDestroyed || dispatcherConfig == null)
			return;
		int minThreadNum = tpoolDesc.getMinThreadNum();
		long maxIdleTime = tpoolDesc.getMaxIdleTime();
		int deleteCount = tpoolDesc.getChangingRate();
		// A maximum idle time of zero or less turns off shrinking; the refill below still runs.
		if (maxIdleTime > 0) {
			// With 10 workers, minimum 4 and rate 3, at most 3 are stopped, leaving at least 7.
			for (int i = threadPool.size() - 1; i >= 0 && deleteCount > 0 && threadPool.size() > minThreadNum; i--) {
				RequestProcessor worker = (RequestProcessor) threadPool.elementAt(i);
				if (worker.checkIdleTime(maxIdleTime) > 0) {
					threadPool.removeElementAt(i);
					worker.terminate();
					worker.interrupt();
					deleteCount--;
				}
			}
		}
		// Refills after shrinking or after workers removed themselves on exit.
		for (int i = threadPool.size(); i < minThreadNum; i++) {
			RequestProcessor worker = newWorker();
			threadPool.addElement(worker);
			worker.start();
		}
	}

	/**
	 * A worker of the TCP listener.
	 */
	static class TCPRequestProcessor extends RequestProcessor {
		private TCPDispatcherConfig config;

		TCPRequestProcessor(ThreadPoolManager manager, ContextGroup ctxGroup, TCPDispatcherConfig config) {
			super(manager, ctxGroup);
			this.config = config;
			// Request, response and output stream refer to each other; the stream is built with no
			// socket, and the socket is set per connection in run.
			request = new TCPServletRequestImpl(ctxGroup, manager, config);
			TCPOutputStream servlet_out = new TCPOutputStream(null, manager.getOutputBufferSize());
			response = new TCPServletResponse(ctxGroup, config, servlet_out);
			request.setResponse(response);
			response.setRequest(request);
			servlet_out.setRequestAndResponse(request, response);
			endTime = System.currentTimeMillis();
			running = true;
			setThreadId();
		}

		public void run() {
			endTime = System.currentTimeMillis();
			initRun();
			while (running) {
				Socket socket;
				try {
					// Any throwable from the queue stops this worker; a null socket only loops
					// back to recheck running.
					socket = poolManager.getConnection();
				} catch (Throwable t) {
					running = false;
					break;
				}
				if (socket == null)
					continue;
				try {
					request.setSocket(socket);
					response.setSocket(socket);
					boolean open = true;
					// Keeps serving on one socket while serve says to keep it; checking running
					// lets terminate end the loop after the current request.
					while (open && running)
						open = serve(socket);
				} catch (IOException e) {
					if (logger.isLoggable(JeusMessage_WebContainer2._3322_LEVEL))
						logger.log(JeusMessage_WebContainer2._3322_LEVEL, JeusMessage_WebContainer2._3322,
								new String[] { threadId, e.toString() });
				} finally {
					socketClose(socket);
				}
			}
			super.clearing();
			poolManager.removeProcessorInThreadPool(this);
			if (logger.isLoggable(JeusMessage_WebContainer2._3324_LEVEL))
				logger.log(JeusMessage_WebContainer2._3324_LEVEL, JeusMessage_WebContainer2._3324, threadId);
		}

		/**
		 * Serves one request of the connection; false when the connection is to be closed.
		 */
		private boolean serve(Socket socket) {
			boolean success = false;
			boolean keep = false;
			boolean isExecution = false;
			Context ctx = null;
			// step records progress: below 2 means the request was not yet read, so a failure
			// drops the connection without an error response.
			active = false;
			step = 0;
			try {
				step = 1;
				// A negative result from readRequest closes the connection and counts no request.
				if (request.readRequest(poolManager.getReadTimeout(), poolManager.getPostdataReadTimeout()) < 0)
					return false;
				startTime = System.currentTimeMillis();
				active = true;
				step = 2;
				ctx = request.getContext();
				if (ctx != null) {
					doWorkRelatedReload(ctx);
					// Marks that the finally block must call decreaseExecutionThread on this
					// context.
					isExecution = true;
				}
				ExecutionWrapper wrapper = getExecutionWrapper();
				step = 3;
				prepareDataSourceConnections();
				wrapper.execute(request, response);
				success = true;
			} catch (EOFException e) {
				// The finally block still runs, but false is returned, so the connection closes.
				return false;
			} catch (Throwable t) {
				if (step < 2) {
					if (logger.isLoggable(JeusMessage_WebContainer2._3322_LEVEL))
						logger.log(JeusMessage_WebContainer2._3322_LEVEL, JeusMessage_WebContainer2._3322,
								new String[] { threadId, t.toString() });
					return false;
				}
				// A failure after the request was read gets an error response; the connection may
				// still be kept.
				sendError(t, ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3323, threadId));
			} finally {
				if (active) {
					step = 4;
					requestNums++;
					endTime = System.currentTimeMillis();
					long procTime = endTime - startTime;
					cleanupDataSourceConnections();
					try {
						request.postProcessSession(success, this);
						if (success) {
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
						// The connection stays open only if the config says connections are
						// persistent and the servlet did not ask to close it.
						keep = config.isPersistentConnection() && !((TCPServletResponse) response).isCloseOnExit();
						if (keep)
							((TCPServletRequestImpl) request).clearPostData2();
						if (accessLogger != null && accessLogger.isLoggable(Level.INFO))
							accessLogger.log(request, response, procTime);
					} catch (Throwable t) {
						// Any failure while finishing forces the connection closed.
						keep = false;
					}
				}
				step = 8;
				if (ctx != null && isExecution)
					ctx.decreaseExecutionThread();
				try {
					request.clearing();
				} catch (Throwable t) {
				}
				// keep tells the response whether the connection goes on.
				try {
					((TCPServletResponse) response).clearing(keep);
				} catch (Throwable t) {
				}
				unsetExecutionContext();
				active = false;
				step = 9;
			}
			// Stays false when the request never became active.
			return keep;
		}
	}
}
