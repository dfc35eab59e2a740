/*
 * Blocking HTTP listener. startConnector binds a plain or SSL server socket and starts an acceptor
 * thread that executes run. run puts each accepted socket on the queue of an HttpThreadPoolManager
 * whose workers serve it, so init must fetch that queue before startConnector. When accept fails,
 * the loop rebinds with a doubling delay. destroy and suspendConnector clear the running flag and
 * connect to their own port to wake a blocked accept.
 */
package jeus.servlet.connection;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.HttpThreadPoolManager;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.util.SimpleTimer;
import jeus.servlet.util.StandardQueue;
import jeus.util.message.JeusMessage_WebContainer1;

public class HttpConnector extends Connector {
	/**
	 * Written by destroy and suspendConnector on other threads and read by the acceptor, hence
	 * volatile.
	 */
	private volatile boolean running = true;
	private Thread acceptor;
	private ServerSocket serverSocket;
	private StandardQueue connQueue;
	/**
	 * Seconds to wait before a rebind. It resets to 1 after each successful accept and doubles
	 * after each failure.
	 */
	private int retryInterval = 1;
	private ThreadPoolManager poolManager;
	/**
	 * Incremented only by the acceptor for every accepted socket, including one that is closed
	 * during shutdown. It is never reset.
	 */
	int connCount = 0;

	public HttpConnector(ContextGroup ctxGroup, ConnectionDescriptor desc) {
		super(ctxGroup, desc);
		poolManager = new HttpThreadPoolManager(ctxGroup, desc);
	}

	public void init() throws StartingException {
		try {
			// run dereferences connQueue without a check, so this must run before startConnector.
			connQueue = poolManager.getQueue();
			poolManager.createPool();
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_WebContainer1._2050_LEVEL)) {
				logger.log(JeusMessage_WebContainer1._2050_LEVEL, JeusMessage_WebContainer1._2050, listenerId, e);
			}
			throw new StartingException(JeusMessage_WebContainer1._2050, listenerId, e);
		}
	}

	public void startConnector() throws StartingException {
		try {
			if (connDesc.isEnableSecure()) {
				serverSocket = createSSLServerSocket(port);
			} else {
				serverSocket = new ServerSocket(port, backlog);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_WebContainer1._2051_LEVEL)) {
				logger.log(JeusMessage_WebContainer1._2051_LEVEL, JeusMessage_WebContainer1._2051,
						new String[] { listenerId, String.valueOf(port) }, e);
			}
			throw new StartingException(JeusMessage_WebContainer1._2051,
					new String[] { listenerId, String.valueOf(port) }, e);
		}

		Thread listener = new Thread(this);
		// Kept so suspendConnector can join the acceptor thread.
		acceptor = listener;

		listener.setName(new StringBuffer().append(listenerId).append("-acceptor").toString());
		listener.start();

		if (logger.isLoggable(JeusMessage_WebContainer1._2052_LEVEL)) {
			logger.log(JeusMessage_WebContainer1._2052_LEVEL, JeusMessage_WebContainer1._2052,
					new String[] { listenerId, String.valueOf(port) });
		}
	}

	public void run() {
		Socket socket;
		while (running) {
			try {
				// An InterruptedIOException, such as a socket timeout, just goes back to accept.
				socket = serverSocket.accept();
				connCount++;
				// A socket accepted after running was cleared, typically the self-connect from
				// destroy, is closed instead of queued, and the loop then ends at the break.
				if (running) {
					retryInterval = 1;

					try {
						// A failure to turn off Nagle's algorithm is ignored, and the socket is
						// still queued.
						socket.setTcpNoDelay(true);
					} catch (Exception e) {
					}

					connQueue.put(socket);
					continue;
				}
				socket.close();
			} catch (InterruptedIOException iioe) {
				continue;
			} catch (Exception e) {
				// Any other failure while running closes and rebinds the listening socket. For
				// example, three failures in a row sleep 1, 2 and 4 seconds, and each sleep is
				// followed by deleteSockets with that interval. If a rebind fails, running is
				// cleared and the loop exits. After a stop, the while test simply ends the loop.
				if (this.running) {
					if (serverSocket != null) {
						try {
							serverSocket.close();
						} catch (Exception e2) {
							/* swallow close exception */
						}
					}
					if (logger.isLoggable(JeusMessage_WebContainer1._2057_LEVEL)) {
						logger.log(JeusMessage_WebContainer1._2057_LEVEL, JeusMessage_WebContainer1._2057, listenerId, e);
					}
					try {
						Thread.sleep(retryInterval * 1000);
					} catch (Exception e3) {
					}
					connQueue.deleteSockets(retryInterval);
					retryInterval = retryInterval * 2;
					try {
						if (connDesc.isEnableSecure()) {
							serverSocket = createSSLServerSocket(port);
						} else {
							serverSocket = new ServerSocket(port, backlog);
						}
					} catch (Exception e3) {
						if (logger.isLoggable(JeusMessage_WebContainer1._2051_LEVEL)) {
							logger.log(JeusMessage_WebContainer1._2051_LEVEL, JeusMessage_WebContainer1._2051,
									new String[] { listenerId, String.valueOf(port) }, e3);
						}
						running = false;
					}
				}
				continue;
			}
			// Reached only after a socket accepted during shutdown has been closed.
			break;
		}

		if (logger.isLoggable(JeusMessage_WebContainer1._2056_LEVEL)) {
			logger.log(JeusMessage_WebContainer1._2056_LEVEL, JeusMessage_WebContainer1._2056,
					new String[] { listenerId, String.valueOf(port) });
		}
	}

	/**
	 * Clearing running first, then connecting to our own port, unblocks accept() so the loop can
	 * see the flag. If that connect throws IOException, the socket close and pool shutdown still
	 * run.
	 */
	public void destroy(SimpleTimer timer) {
		running = false;

		Socket socket;
		try {
			socket = new Socket("127.0.0.1", port);
			socket.close();
		} catch (IOException ioe) {
		}

		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (Exception e) {
			}
		}

		// The pool is shut down only after the acceptor has been woken and the listening socket
		// closed, and then the method waits for the workers with the given timer.
		poolManager.destroy();
		poolManager.waitWorkerDestroy(timer);
	}

	protected int[] getThreadInfo() {
		int info[] = new int[3];
		// Index 0 is the current thread count, 1 the wait queue count and 2 the maximum thread
		// count, the same layout the other connectors use.
		info[0] = poolManager.getCurrentThreadNum();
		info[1] = poolManager.getWaitQueueCount();
		info[2] = poolManager.getMaxThreadNum();
		return info;
	}

	public ThreadPoolManager[] getThreadPoolManager() {
		return new ThreadPoolManager[] { poolManager };
	}

	/** Stops accepting connections; the workers go on with those they have. */
	public void suspendConnector() {
		// Unlike destroy, this joins the acceptor, so run has finished when it returns. The pool
		// and its queued sockets are left alone.
		running = false;
		try {
			new Socket("127.0.0.1", port).close();
		} catch (IOException e) {
			// nothing accepts on the port any more
		}
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
		}
		if (acceptor != null) {
			try {
				acceptor.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Accepts connections again after suspendConnector. */
	public void resumeConnector() throws StartingException {
		// The flag must be set before startConnector so the new acceptor's loop runs.
		// startConnector binds again and replaces acceptor with a fresh thread. If the bind fails,
		// running stays true with no acceptor.
		running = true;
		startConnector();
	}
}
