/*
 * Opens the outgoing connections of an Endpoint. tryToConnect calls connect up to retryCount
 * times. connect picks a connector of the I/O layer by whether the target has a virtual id, wraps
 * the socket in a SocketStream14, and gets its listener and handler from the endpoint. It then
 * writes the CONNECT packet and blocks until the CONNECT_REPLY arrives. Only then does it register
 * the stream with the endpoint and tell the listener. Any failure destroys the half-built stream
 * before the exception propagates.
 */
package jeus.net.impl;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;

import jeus.io.Connector;
import jeus.io.helper.IOComponentCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectorException;
import jeus.net.Endpoint;
import jeus.net.NetworkControlPacket;
import jeus.net.SocketID;
import jeus.net.SocketStream;

/**
 * Opens the connections of an endpoint: it connects to the other endpoint's base port (asking
 * for its virtual id when it has one), sends the connect with this endpoint's SocketID and the
 * data to pass, and waits for the answer.
 */
public class EndpointConnector {

	private static final int DEFAULT_HANDSHAKE_TIMEOUT = 30000;

	private final Endpoint endpoint;
	private final IOComponentCreator creator;
	private final SSLContext sslContext;
	private volatile int connectTimeout;

	public EndpointConnector(Endpoint endpoint, IOComponentCreator creator, SSLContext sslContext) {
		this.endpoint = endpoint;
		this.creator = creator;
		this.sslContext = sslContext;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * Tries retryCount times (at least once); the timeouts are in milliseconds, 0 for the
	 * defaults.
	 */
	public SocketStream tryToConnect(SocketID target, int retryCount, Object piggybackData, int connectTimeout,
			int readTimeout) throws ConnectorException {
		IOException last = null;
		// A retryCount of 0 or below still makes one attempt; 3 makes three attempts back to back
		// with no pause, and only the last IOException becomes the cause.
		for (int i = 0; i < Math.max(1, retryCount); i++) {
			try {
				// A per-call connectTimeout above 0 overrides the one set by setConnectTimeout,
				// whose field is 0 until set.
				return connect(target, piggybackData, connectTimeout > 0 ? connectTimeout : this.connectTimeout, readTimeout);
			} catch (IOException e) {
				last = e;
			}
		}
		throw new ConnectorException("cannot connect to " + target + ": " + (last == null ? "" : last.getMessage()), last);
	}

	private SocketStream connect(SocketID target, Object piggybackData, int connectTimeout, int readTimeout) throws IOException {
		Socket socket;
		// With a virtual id, the one-port connector asks the base port for that service; without
		// one, the base port is the endpoint itself.
		if (target.getVirtualID() != null) {
			Connector c = creator.createOnePortConnector(sslContext);
			socket = c.connect(target.getHost(), target.getBasePort(), target.getVirtualID(), connectTimeout, readTimeout);
		} else {
			Connector c = creator.createConnector(sslContext, null);
			socket = c.connect(target.getHost(), target.getBasePort(), null, connectTimeout, readTimeout);
		}
		SocketStream14 stream = new SocketStream14(endpoint, target);
		try {
			ConnectionListener listener = endpoint.createConnectionListener(socket, target);
			stream.setListener(listener);
			// The handler must be set before the first write, because send throws while the
			// handler is null.
			stream.setHandler(endpoint.openHandler(socket, stream));
			if (listener != null)
				listener.connectionConnected(stream);
			// The listener may replace the data carried by the CONNECT packet; without a listener
			// the caller's data goes as given.
			Object data = listener == null ? piggybackData
					: listener.getPiggybackData(ConnectionListener.CONNECT_MESSAGE, stream, piggybackData);
			SocketID me = endpoint.getSocketID();
			stream.write(new NetworkControlPacket(NetworkControlPacket.CONNECT, me, me.getConnectionType(), data));
			// A readTimeout of 0 bounds the handshake wait at DEFAULT_HANDSHAKE_TIMEOUT, 30
			// seconds.
			NetworkControlPacket reply = stream.waitConnectReply(readTimeout > 0 ? readTimeout : DEFAULT_HANDSHAKE_TIMEOUT);
			// The endpoint learns of the stream only after the other side has answered, so a
			// failed handshake leaves nothing registered.
			endpoint.connected(stream);
			if (listener != null)
				listener.connectionAccepted(stream, reply.getConnectionType(), reply.getData());
			return stream;
		} catch (IOException e) {
			// destroy closes the handler's socket and fails any pending reply listeners before the
			// error propagates to tryToConnect.
			stream.destroy();
			throw e;
		} catch (Exception e) {
			// A non-I/O failure, such as one thrown by a listener, is wrapped as an IOException so
			// that tryToConnect retries it too.
			stream.destroy();
			throw new IOException("the handshake with " + target + " failed: " + e, e);
		}
	}
}
