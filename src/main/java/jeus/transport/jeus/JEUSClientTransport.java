/*
 * Client side of a request and reply transport. start builds an Endpoint that uses NoListenID as
 * its own id and a connection listener with no overrides, then opens one stream to the configured
 * host, port and virtual id. stop unexports the endpoint and clears the stream. oneway and request
 * work only between a successful start and stop, which connected() checks. The lock guards
 * endpoint and stream only: request takes it inside connected() and releases it before writing and
 * waiting, so concurrent requests do not block one another here.
 */
package jeus.transport.jeus;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketAddress;

import jeus.io.helper.IOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.ConnectionListenerSupport;
import jeus.net.Endpoint;
import jeus.net.NoListenID;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.helper.MsgSync;
import jeus.net.impl.NodeInfo;
import jeus.transport.Transport;
import jeus.transport.TransportException;
import jeus.transport.TransportWaitTimeoutException;

/**
 * The client side of a request and reply transport: start connects to the server of the config,
 * oneway sends a message, request sends one and waits for its reply.
 */
public class JEUSClientTransport implements Transport {

	private final JEUSTransportConfig config;
	private Endpoint endpoint;
	private SocketStream stream;

	public JEUSClientTransport(JEUSTransportConfig config) {
		this.config = config;
	}

	public synchronized void start() throws IOException, TransportException {
		// The selector group name, or the fixed fallback, names both the endpoint and its IO
		// component ("IO-" plus the name).
		String name = config.getSelectorGroupName() != null ? config.getSelectorGroupName() : "JEUSClientTransport";
		endpoint = new Endpoint(name, new IOComponentCreator(1, "IO-" + name), new NoListenID(), new ContentHandlerCreator(),
				new ConnectionListenerFactory() {
					public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
						return new ConnectionListenerSupport() {
						};
					}
				}, config.getSSLConfig());
		NodeInfo target = new NodeInfo(config.getHost(), config.getPort(), config.getVirtualID());
		// Set only once the stream is open. When getSocketStream throws, stop() unexports the
		// endpoint, so a failed start leaves no endpoint, and the exception still propagates.
		boolean done = false;
		try {
			// The try count and connect timeout come from the config.
			stream = endpoint.getSocketStream(target, config.getConnectTryCount(), null, config.getConnectTimeout(), 0);
			done = true;
		} finally {
			if (!done) {
				stop();
			}
		}
	}

	public synchronized void stop() {
		if (endpoint != null) {
			// After stop, isConnected is false and oneway and request throw until start runs
			// again.
			endpoint.unexport();
			endpoint = null;
			stream = null;
		}
	}

	public synchronized boolean isConnected() {
		return stream != null && !stream.isClosed();
	}

	public synchronized SocketAddress getRemoteSocketAddress() {
		return stream == null || stream.getSocket() == null ? null : stream.getSocket().getRemoteSocketAddress();
	}

	public void oneway(Object message) throws TransportException {
		try {
			// Write failures are rethrown as TransportException.
			connected().write(message);
		} catch (IOException e) {
			throw new TransportException(e);
		}
	}

	/**
	 * Sends request and waits at most timeout milliseconds (0 without limit) for its reply.
	 */
	public Object request(Object request, int timeout) throws TransportException {
		MsgSync reply = new MsgSync(timeout);
		try {
			// The reply is matched through the MsgSync passed with the request. The calling thread
			// then blocks in waitReply.
			connected().write(request, reply);
			return reply.waitReply();
		} catch (InterruptedIOException e) {
			throw new TransportWaitTimeoutException(e.getMessage());
		} catch (IOException e) {
			throw new TransportException(e);
		}
	}

	private synchronized SocketStream connected() throws TransportException {
		// A closed stream counts as disconnected. No reconnect is tried, so a new start is needed.
		if (stream == null || stream.isClosed())
			throw new TransportException("not connected to " + config.getHost() + ":" + config.getPort());
		return stream;
	}
}
