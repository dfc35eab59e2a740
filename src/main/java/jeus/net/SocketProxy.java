package jeus.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Connects to a service of a server's one port: the socket returned is past the service request
 * and reaches the service registered under id.
 */
public class SocketProxy {

	public static Socket getConnection(String host, int port, String id, int timeout, boolean nopipe) throws IOException {
		return getConnection(host, port, id, timeout, nopipe, null);
	}

	/**
	 * With an SSL context the connection is an SSL one. timeout is the connect timeout in
	 * milliseconds (0 for none). nopipe is kept for the callers of the pipe connections of
	 * jeus.util.net; a network connection is made in any case.
	 */
	public static Socket getConnection(String host, int port, String id, int timeout, boolean nopipe, SSLContext sslContext)
			throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), timeout);
			socket.setTcpNoDelay(true);
			if (sslContext != null) {
				SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, true);
				ssl.setUseClientMode(true);
				ssl.startHandshake();
				socket = ssl;
			}
			jeus.util.cnet.SocketProxy.requestService(socket, id);
			return socket;
		} catch (IOException e) {
			socket.close();
			throw e;
		}
	}
}
