package jeus.io.impl.nio;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import jeus.io.Acceptor;
import jeus.io.SocketListener;

/**
 * Accepts on a server socket channel, so the sockets it gives have channels (for NIO and
 * blocking-channel connections). Given a server socket without a channel it accepts on the
 * socket itself.
 */
public class ChannelAcceptor extends Acceptor {

	private final ServerSocket serverSocket;
	private final ServerSocketChannel serverChannel;

	/**
	 * Listens on port (0 for any free port) of listenHost (null for all addresses).
	 */
	public ChannelAcceptor(int port, SocketListener listener, int backlog, InetAddress listenHost, boolean reuseAddress)
			throws IOException {
		super(listener);
		serverChannel = ServerSocketChannel.open();
		serverSocket = serverChannel.socket();
		try {
			serverSocket.setReuseAddress(reuseAddress);
			serverSocket.bind(new InetSocketAddress(listenHost, port), backlog);
		} catch (IOException e) {
			serverChannel.close();
			throw e;
		}
	}

	public ChannelAcceptor(ServerSocket serverSocket, SocketListener listener) {
		super(listener);
		this.serverSocket = serverSocket;
		this.serverChannel = serverSocket.getChannel();
	}

	protected Socket acceptSocket() throws IOException {
		if (serverChannel == null)
			return serverSocket.accept();
		SocketChannel channel = serverChannel.accept();
		if (channel == null)
			return null;
		Socket socket = channel.socket();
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
