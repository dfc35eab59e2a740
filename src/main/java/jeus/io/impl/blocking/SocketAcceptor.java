package jeus.io.impl.blocking;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import jeus.io.Acceptor;
import jeus.io.SocketListener;

/**
 * Accepts on a plain (or SSL) server socket, for blocking connections.
 */
public class SocketAcceptor extends Acceptor {

	private final ServerSocket serverSocket;

	public SocketAcceptor(ServerSocket serverSocket, SocketListener listener) {
		super(listener);
		this.serverSocket = serverSocket;
	}

	/**
	 * Listens on port of listenHost (null for all addresses); with an SSL context the sockets are
	 * SSL sockets, which ask for the client's certificate when needClientAuth is true.
	 */
	public SocketAcceptor(int port, SocketListener listener, SSLContext sslContext, boolean needClientAuth, int backlog,
			InetAddress listenHost, boolean reuseAddress) throws IOException {
		super(listener);
		if (sslContext != null) {
			SSLServerSocket ssl = (SSLServerSocket) sslContext.getServerSocketFactory().createServerSocket();
			ssl.setNeedClientAuth(needClientAuth);
			serverSocket = ssl;
		} else {
			serverSocket = new ServerSocket();
		}
		try {
			serverSocket.setReuseAddress(reuseAddress);
			serverSocket.bind(new InetSocketAddress(listenHost, port), backlog);
		} catch (IOException e) {
			try {
				serverSocket.close();
			} catch (IOException ignore) {
			}
			throw e;
		}
	}

	protected Socket acceptSocket() throws IOException {
		Socket socket = serverSocket.accept();
		socket.setTcpNoDelay(true);
		return socket;
	}

	protected void closeServerSocket() throws IOException {
		serverSocket.close();
	}

	public int getRealListenPort() {
		return serverSocket.getLocalPort();
	}
}
