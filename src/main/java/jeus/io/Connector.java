package jeus.io;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens client connections. Subclasses make the socket in connectInternal; the timeouts are in
 * milliseconds, 0 meaning the default set with setTimeout (for the connect) or none (for reads).
 */
public abstract class Connector {

	private int connectTimeout;

	protected Connector() {
	}

	/**
	 * The connect timeout used when a connect call gives 0.
	 */
	public void setTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getTimeout() {
		return connectTimeout;
	}

	/**
	 * Connects to host:port. virtualId names the service on the other side for connectors that
	 * pass one (a one-port connector sends it as its request path); the others ignore it.
	 */
	public Socket connect(String host, int port, String virtualId, int connectTimeout, int readTimeout) throws IOException {
		return connectInternal(host, port, null, 0, virtualId, connectTimeout > 0 ? connectTimeout : this.connectTimeout,
				readTimeout);
	}

	public Socket connect(String host, int port, String localHost, int localPort, String virtualId, int connectTimeout,
			int readTimeout) throws IOException {
		return connectInternal(host, port, localHost, localPort, virtualId,
				connectTimeout > 0 ? connectTimeout : this.connectTimeout, readTimeout);
	}

	protected abstract Socket connectInternal(String host, int port, String localHost, int localPort, String virtualId,
			int connectTimeout, int readTimeout) throws IOException;

	/**
	 * Connects a plain socket, bound to localHost:localPort when localHost is given.
	 */
	protected static Socket connectSocket(Socket socket, String host, int port, String localHost, int localPort,
			int connectTimeout, int readTimeout) throws IOException {
		if (localHost != null)
			socket.bind(new InetSocketAddress(localHost, localPort));
		socket.connect(new InetSocketAddress(host, port), connectTimeout);
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(readTimeout);
		return socket;
	}
}
