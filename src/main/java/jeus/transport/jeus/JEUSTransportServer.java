/*
 * Server side of a request and reply transport. start builds an optional thread pool from the
 * config and exports an Endpoint under the host, port and virtual id, and each accepted connection
 * gets its own Receiver. A Receiver passes one-way messages to the accept listener and writes the
 * listener's return value back as the reply. The listener is read from a volatile field on every
 * message, so it can be set or replaced after start. While it is unset, one-way messages are
 * dropped and requests get a null reply.
 */
package jeus.transport.jeus;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.Executor;

import jeus.io.helper.IOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.ConnectionListenerSupport;
import jeus.net.Endpoint;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.transport.TransportAcceptListener;
import jeus.transport.TransportException;
import jeus.transport.TransportServer;
import jeus.util.logging.JeusLogger;

/**
 * The server side of a request and reply transport: an endpoint under the virtual id of the
 * config on the server's one port, whose received messages go to the accept listener (a
 * request's reply is what the listener returns), on the thread pool of the config.
 */
public class JEUSTransportServer implements TransportServer {

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transport");

	private final JEUSTransportConfig config;
	/**
	 * Volatile because IO or pool threads read it while another thread may set it.
	 */
	private volatile TransportAcceptListener acceptListener;
	private Endpoint endpoint;

	public JEUSTransportServer(JEUSTransportConfig config) {
		this.config = config;
	}

	public void setAcceptListener(TransportAcceptListener acceptListener) {
		this.acceptListener = acceptListener;
	}

	public synchronized void start() throws IOException, TransportException {
		Object pool = config.getManagedThreadPoolFactory() == null ? null
				: config.getManagedThreadPoolFactory().createThreadPool(config);
		// When no factory is set, or the pool it makes is not an Executor, executor is null and
		// every message is processed on the IO thread.
		final Executor executor = pool instanceof Executor ? (Executor) pool : null;
		NodeInfo me = new NodeInfo(config.getHost(), config.getPort(), config.getVirtualID());
		endpoint = new Endpoint(config.getName(), new IOComponentCreator(1, "IO-" + config.getName()), me,
				new ContentHandlerCreator(), new ConnectionListenerFactory() {
					public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
						return new Receiver(executor);
					}
				}, config.getSSLConfig());
		// Connections are taken only after export. stop unexports and drops the endpoint.
		endpoint.export();
	}

	public synchronized void stop() {
		if (endpoint != null) {
			endpoint.unexport();
			endpoint = null;
		}
	}

	public synchronized int getConnectionCount() {
		// Counts the endpoint's open socket streams, and is 0 when the server is not started.
		return endpoint == null ? 0 : endpoint.getSocketStreams().length;
	}

	private class Receiver extends ConnectionListenerSupport {
		private final Executor executor;

		Receiver(Executor executor) {
			this.executor = executor;
		}

		public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message) {
			// Reply packets are always processed inline, even when a pool exists. Other messages
			// go to the pool when one exists.
			if (executor == null || isReplyPacket)
				messageProcessor.run();
			else
				executor.execute(messageProcessor);
		}

		public void receiveMessage(Object message, SocketStream sockStream, Object controlInfo) {
			TransportAcceptListener l = acceptListener;
			if (l != null)
				l.onewayReceived(message, from(sockStream));
		}

		public void receiveRequest(Object message, SocketStream sockStream, int messageType) throws Exception {
			TransportAcceptListener l = acceptListener;
			// An exception from the listener propagates before writeReply, so no reply is written
			// from here in that case.
			Object reply = l == null ? null : l.requestReceived(message, from(sockStream));
			sockStream.writeReply(reply);
		}

		private SocketAddress from(SocketStream sockStream) {
			Socket s = sockStream.getSocket();
			return s == null ? null : s.getRemoteSocketAddress();
		}

		public void connectionClosed(Exception exception, SocketStream sockStream) {
			// A connection closed without an exception is not logged. One closed with an exception
			// is logged only at FINE.
			if (exception != null && logger.isLoggable(java.util.logging.Level.FINE))
				logger.log(java.util.logging.Level.FINE, "transport connection " + sockStream + " closed", exception);
		}
	}
}
