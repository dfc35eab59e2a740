package jeus.transport.unification.virtual;

import java.net.Socket;

import jeus.transport.unification.UnifiedServerTransport;

/**
 * A connection that asked for a service of a listener, past its request: the service reads and
 * writes the socket from here on.
 */
public class VirtualServerTransport {

	private final Socket socket;
	private final UnifiedServerTransport unifiedTransport;
	private boolean separated;

	public VirtualServerTransport(Socket socket, UnifiedServerTransport unifiedTransport) {
		this.socket = socket;
		this.unifiedTransport = unifiedTransport;
	}

	public Socket getSocket() {
		return socket;
	}

	/**
	 * Takes the connection away from the listener: the service owns it from now on.
	 */
	public void separate() {
		separated = true;
	}

	public boolean isSeparated() {
		return separated;
	}

	/**
	 * Whether the SSL of the connection is done by the stream handler of its transport (a NIO
	 * SSL connection); the SSL of a listener is done by its SSL sockets, so this is false.
	 */
	public boolean isSecure() {
		return unifiedTransport.getStreamHandler() != null;
	}

	public UnifiedServerTransport getUnifiedTransport() {
		return unifiedTransport;
	}
}
