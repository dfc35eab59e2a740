package jeus.transport.unification;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import jeus.io.helper.IOComponentCreator;
import jeus.transport.TransportException;
import jeus.transport.TransportServer;
import jeus.transport.unification.virtual.VirtualServerTransport;
import jeus.transport.unification.virtual.VirtualTransportListener;
import jeus.util.logging.JeusLogger;
import jeus.util.net.VirtualListener;
import jeus.util.oneport.OnePortServer;

/**
 * A listener of the server that many services share, with the protocol of the one port
 * (jeus.util.oneport.OnePortServer): a connection that asks for the id or an alias of a
 * VirtualTransportListener goes to it; other protocols (RMI) go to the UnifiedTransportServerSocket
 * that recognizes them. With SSL settings the listener takes SSL connections.
 */
public class UnifiedTransportServer implements TransportServer {

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transport");

	private static UnifiedTransportServer first;
	private static final List<UnifiedTransportServerSocket> pendingSockets = new ArrayList<UnifiedTransportServerSocket>();

	private final UnifiedTransportConfig config;
	private final OnePortServer onePort = new OnePortServer();
	private SSLContext sslContext;
	private int port = -1;

	public UnifiedTransportServer(UnifiedTransportConfig config) throws TransportException {
		this.config = config;
		if (config.getSSLConfig() != null) {
			try {
				sslContext = config.getSSLConfig().getSSLContext();
			} catch (IOException e) {
				throw new TransportException("cannot make the SSL context of listener " + config.getName(), e);
			}
		}
	}

	/**
	 * The listener started first, which the protocol server sockets made without one use.
	 */
	public static synchronized UnifiedTransportServer getFirstServer() {
		return first;
	}

	static synchronized void addServerSocket(UnifiedTransportServerSocket serverSocket) {
		pendingSockets.add(serverSocket);
		if (first != null)
			first.onePort.register(serverSocket.recognizer());
	}

	static synchronized void removeServerSocket(UnifiedTransportServerSocket serverSocket) {
		pendingSockets.remove(serverSocket);
		if (first != null)
			first.onePort.unregister(serverSocket.recognizer());
	}

	public void start() throws IOException, TransportException {
		port = onePort.start(config.getPort(), config.getBackLog(), sslContext);
		synchronized (UnifiedTransportServer.class) {
			if (first == null) {
				first = this;
				for (UnifiedTransportServerSocket s : pendingSockets)
					onePort.register(s.recognizer());
			}
		}
	}

	public void stop() {
		onePort.stop();
		synchronized (UnifiedTransportServer.class) {
			if (first == this)
				first = null;
		}
	}

	public UnifiedTransportConfig getConfig() {
		return config;
	}

	public SSLContext getSSLContext() {
		return sslContext;
	}

	/**
	 * The port listened on, once started.
	 */
	public int getPort() {
		return port;
	}

	public UnifiedTransportServerInfo getInfo() {
		return new UnifiedTransportServerInfo(config.getName(), config.getHostName(), port, config.getIoType().name(),
				sslContext != null);
	}

	/**
	 * A creator of the I/O kind of this listener for the connections of its services.
	 */
	public IOComponentCreator createIOComponentCreator(String name) {
		return new IOComponentCreator(config.getIoType() == UnifiedTransportIoType.NON_BLOCKING ? 1 : 2, name, sslContext,
				sslContext != null, config.getSSLConfig() != null && config.getSSLConfig().isNeedClientAuth());
	}

	public void register(final VirtualTransportListener listener) {
		VirtualListener adapter = new ListenerAdapter(listener);
		onePort.register(adapter);
		String[] aliases = listener.getAliases();
		if (aliases != null) {
			for (int i = 0; i < aliases.length; i++)
				onePort.register(aliases[i], adapter);
		}
	}

	public void unregister(VirtualTransportListener listener) {
		onePort.unregister(new ListenerAdapter(listener));
	}

	/** Hands the connections asking for the listener's id straight to it (a JMXMP connector). */
	public void register(VirtualListener listener) {
		onePort.register(listener);
	}

	public void unregister(VirtualListener listener) {
		onePort.unregister(listener);
	}

	/**
	 * Hands the connections asking for a service to it, while it is active.
	 */
	private static class ListenerAdapter implements VirtualListener {
		private final VirtualTransportListener listener;

		ListenerAdapter(VirtualTransportListener listener) {
			this.listener = listener;
		}

		public String getId() {
			return listener.getId();
		}

		public void onSocket(Socket socket) throws IOException {
			if (!listener.isActive()) {
				socket.close();
				return;
			}
			UnifiedServerTransport transport = new UnifiedServerTransport(
					new jeus.util.oneport.OnePortInputStream(socket.getInputStream()));
			transport.setSocket(socket);
			try {
				listener.onTransport(new VirtualServerTransport(socket, transport));
			} catch (TransportException e) {
				logger.log(java.util.logging.Level.WARNING, "service " + listener.getId() + " failed to take a connection", e);
				listener.processException();
				socket.close();
			}
		}

		public boolean equals(Object o) {
			return o instanceof ListenerAdapter && ((ListenerAdapter) o).listener == listener;
		}

		public int hashCode() {
			return System.identityHashCode(listener);
		}
	}
}
