// Stand-in for java.net.AbstractJeusTransSocket, a class the product put into java.net on the boot class path (impossible on JDK 17) to reach Socket's internals for passing a socket between processes.
package jeus.util.net;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;

/**
 * The base of the sockets passed between processes by descriptor: an unconnected socket, one
 * bound to a local port, or one that takes the place of another socket. The descriptor itself is
 * passed by the native library of JeusTransSocket; this stand-in keeps only the local port and
 * the socket replaced.
 */
public abstract class AbstractJeusTransSocket extends Socket {

	private int localPort = -1;
	private final Socket replaced;

	protected AbstractJeusTransSocket() throws SocketException {
		super();
		this.replaced = null;
	}

	protected AbstractJeusTransSocket(int localPort) throws SocketException {
		super();
		this.localPort = localPort;
		this.replaced = null;
	}

	protected AbstractJeusTransSocket(Socket sock) {
		super();
		this.replaced = sock;
		this.localPort = sock.getLocalPort();
	}

	/**
	 * The implementation of sock, through which its descriptor is reached.
	 */
	protected abstract SocketImpl getSocketImpl(Socket sock);

	/**
	 * The socket this one takes the place of, or null.
	 */
	protected Socket getReplacedSocket() {
		return replaced;
	}

	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	public int getLocalPort() {
		return localPort;
	}

	public java.net.SocketAddress getLocalSocketAddress() {
		return localPort < 0 ? null : new InetSocketAddress(localPort);
	}
}
