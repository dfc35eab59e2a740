package jeus.io;

import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;

import jeus.util.logging.JeusLogger;

/**
 * Accepts the connections of a listening socket and hands each one to its SocketListener. It runs
 * on the thread it is given to (new Thread(acceptor)) until stop is called.
 */
public abstract class Acceptor implements Runnable {

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.io");

	protected final SocketListener listener;
	private volatile boolean stopped = false;

	protected Acceptor(SocketListener listener) {
		this.listener = listener;
	}

	/**
	 * Blocks until a connection comes in.
	 */
	protected abstract Socket acceptSocket() throws IOException;

	protected abstract void closeServerSocket() throws IOException;

	/**
	 * The port the socket listens on, which is the one the system chose when 0 was asked for.
	 */
	public abstract int getRealListenPort();

	public void run() {
		while (!stopped) {
			Socket socket;
			try {
				socket = acceptSocket();
			} catch (IOException e) {
				if (stopped)
					break;
				if (logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, "failed to accept a connection on port " + getRealListenPort(), e);
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					break;
				}
				continue;
			}
			if (socket == null)
				continue;
			try {
				listener.onSocket(socket);
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "the listener failed on the connection from " + socket.getRemoteSocketAddress(), e);
				try {
					socket.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * Stops accepting and closes the listening socket.
	 */
	public void stop() {
		stopped = true;
		try {
			closeServerSocket();
		} catch (IOException e) {
			// already closed
		}
	}

	public boolean isStopped() {
		return stopped;
	}
}
