/*
 * Blocking TCP listener with the same accept, queue and rebind loop as the HTTP listener, but fed
 * into a TCPThreadPoolManager. init must fetch the pool's queue before startConnector binds the
 * plain or SSL socket and starts the acceptor thread that executes run. The acceptor thread is not
 * kept, and this listener has no accept counter and no suspend or resume.
 */
package jeus.servlet.connection;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.TCPThreadPoolManager;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.util.SimpleTimer;
import jeus.servlet.util.StandardQueue;
import jeus.util.message.JeusMessage_WebContainer1;

public class TCPConnector extends Connector {
	/**
	 * Cleared by destroy on another thread and read by the acceptor loop, hence volatile.
	 */
	private volatile boolean running = true;
	private ServerSocket serverSocket;
	private StandardQueue connQueue;
	/**
	 * Rebind delay in seconds: reset to 1 after each accept and doubled after each failure.
	 */
	private int retryInterval = 1;
	private TCPThreadPoolManager poolManager;

	public TCPConnector(ContextGroup ctxGroup, ConnectionDescriptor desc) {
		super(ctxGroup, desc);
		poolManager = new TCPThreadPoolManager(ctxGroup, desc);
	}

	public void init() throws StartingException {
		try {
			// run uses connQueue unchecked, so init must precede startConnector.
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

		// No reference to this thread is kept, so destroy cannot wait for run to end.
		Thread listener = new Thread(this);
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
				socket = serverSocket.accept();
				// A socket accepted after running was cleared is closed rather than queued, and a
				// failure to close it is ignored.
				if (running) {
					retryInterval = 1;

					try {
						socket.setTcpNoDelay(true);
					} catch (Exception e) {
					}

					connQueue.put(socket);
					continue;
				}
				try {
					socket.close();
				} catch (Exception ce) {
				}
			} catch (InterruptedIOException iioe) {
				continue;
			} catch (Exception e) {
				// While running, a failure waits retryInterval seconds, for example 1, 2, then 4
				// over three failures in a row, trims the queue and rebinds. A failed rebind
				// clears running so the loop exits.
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
	 * The flag must be cleared before the self-connect, or the woken acceptor would keep looping.
	 * serverSocket is closed only if it was bound, and a failed close skips pool shutdown.
	 */
	public void destroy(SimpleTimer timer) {
		running = false;
		Socket socket;
		try {
			socket = new Socket("127.0.0.1", port);
			socket.close();
		} catch (IOException ioe) {
		}
		try {
			if (serverSocket != null)
				serverSocket.close();

			// Workers stop only after the listening socket is closed, so no new sockets reach the
			// queue while they shut down.
			poolManager.destroy();
			poolManager.waitWorkerDestroy(timer);
		} catch (IOException ioe) {
		}
	}

	protected int[] getThreadInfo() {
		int info[] = new int[3];
		// Index 0 is the current thread count, 1 the wait queue count and 2 the maximum thread
		// count.
		info[0] = poolManager.getCurrentThreadNum();
		info[1] = poolManager.getWaitQueueCount();
		info[2] = poolManager.getMaxThreadNum();
		return info;
	}

	public ThreadPoolManager[] getThreadPoolManager() {
		return new ThreadPoolManager[] { poolManager };
	}
}
