package jeus.io.impl.nio;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.SocketChannel;

import jeus.io.Connector;

/**
 * Connects with a socket channel, so the socket has a channel (for NIO and blocking-channel
 * connections); the channel stays blocking until a NIO selector takes the connection.
 */
public class ChannelConnector extends Connector {

	public ChannelConnector() {
	}

	protected Socket connectInternal(String host, int port, String localHost, int localPort, String virtualId,
			int connectTimeout, int readTimeout) throws IOException {
		SocketChannel channel = SocketChannel.open();
		try {
			return connectSocket(channel.socket(), host, port, localHost, localPort, connectTimeout, readTimeout);
		} catch (IOException e) {
			channel.close();
			throw e;
		}
	}
}
