package jeus.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;

import jeus.io.Acceptor;
import jeus.io.Selector;
import jeus.io.SocketListener;
import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.helper.IOComponentCreator;
import jeus.io.impl.StreamHandlerImpl;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.io.protocol.ssl.SSLConfig;
import jeus.net.impl.ConnectionManager;
import jeus.net.impl.EndpointConnector;
import jeus.net.impl.NodeInfo;
import jeus.net.impl.SocketStream14;
import jeus.net.impl.SocketStreamImpl;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.util.logging.JeusLogger;
import jeus.util.net.VirtualListener;
import jeus.util.oneport.OnePortServer;
import jeus.util.properties.JeusNetProperties;

/**
 * One end of the connections between the servers' (and clients') components. export has it take
 * connections at its SocketID: on the server's one port (in a server of a domain, its base
 * listener) under its virtual id, or on its base port by itself (a NoListenID does not listen).
 * getSocketStream gives the connection to another endpoint, connecting when there is none. Each
 * connection gets its listener from the ConnectionListenerFactory and carries the objects of the
 * content protocol given.
 */
public class Endpoint {

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.net");
	private static final Set<Endpoint> activeEndpoints = Collections.synchronizedSet(new HashSet<Endpoint>());

	protected final String name;
	protected final IOComponentCreator ioComponentCreator;
	protected SocketID mySocketID;
	protected final StreamContentHandlerCreator contentHandlerCreator;
	protected final ConnectionListenerFactory listenerFactory;
	protected SSLContext sslContext;
	protected ConnectionManager connectionManager;
	protected EndpointConnector connector;

	private Selector selector;
	private Acceptor acceptor;
	private VirtualListener virtualListener;
	/** The base listener of the server of a domain that virtualListener is registered with, or null. */
	private UnifiedTransportServer baseListener;
	/** The port the one port server listens on for this endpoint alone, or -1. */
	private int ownPort = -1;
	private Timer watchTimer;
	private final Map<SocketID, TimerTask> watches = new HashMap<SocketID, TimerTask>();

	public Endpoint(String name, IOComponentCreator ioComponentCreator, SocketID mySocketID,
			ConnectionListenerFactory listenerFactory) {
		this(name, ioComponentCreator, mySocketID, new ContentHandlerCreator(), listenerFactory, null);
	}

	public Endpoint(String name, SocketID mySocketID, StreamContentHandlerCreator contentHandlerCreator,
			ConnectionListenerFactory listenerFactory) {
		this(name, new IOComponentCreator(2, "IO-" + name), mySocketID, contentHandlerCreator, listenerFactory, null);
	}

	/**
	 * An endpoint named by its service number.
	 */
	public Endpoint(int id, SocketID mySocketID, StreamContentHandlerCreator contentHandlerCreator,
			ConnectionListenerFactory listenerFactory) {
		this(String.valueOf(id), mySocketID, contentHandlerCreator, listenerFactory);
	}

	/**
	 * ssl is an SSLContext, an SSLConfig (whose context is used) or null for plain connections.
	 */
	public Endpoint(String name, IOComponentCreator ioComponentCreator, SocketID mySocketID,
			StreamContentHandlerCreator contentHandlerCreator, ConnectionListenerFactory listenerFactory, Object ssl) {
		this.name = name;
		this.ioComponentCreator = ioComponentCreator;
		this.mySocketID = mySocketID;
		this.contentHandlerCreator = contentHandlerCreator;
		this.listenerFactory = listenerFactory;
		if (ssl instanceof SSLContext) {
			this.sslContext = (SSLContext) ssl;
		} else if (ssl instanceof SSLConfig) {
			try {
				this.sslContext = ((SSLConfig) ssl).getSSLContext();
			} catch (IOException e) {
				throw new IllegalArgumentException("cannot make the SSL context of endpoint " + name, e);
			}
		} else if (ssl != null) {
			throw new IllegalArgumentException("not an SSL setting: " + ssl);
		}
		createConnectionManager(mySocketID);
		connector = new EndpointConnector(this, ioComponentCreator, sslContext);
	}

	protected void createConnectionManager(SocketID mySocketID) {
		connectionManager = new ConnectionManager(mySocketID);
	}

	public SocketID getSocketID() {
		return mySocketID;
	}

	/**
	 * The SocketID (with its port) to export at; the endpoint must not be exported.
	 */
	public void setPort(SocketID socketID) {
		this.mySocketID = socketID;
	}

	public void setConnectTimeout(int connectTimeout) {
		connector.setConnectTimeout(connectTimeout);
	}

	public synchronized void export() throws IOException, ConnectorException {
		if (selector == null)
			selector = ioComponentCreator.createSelector(name + "-Selector", 1, true);
		if (mySocketID.getBasePort() >= 0 && acceptor == null && virtualListener == null) {
			if (mySocketID.getVirtualID() != null) {
				virtualListener = new VirtualListener() {
					public String getId() {
						return mySocketID.getVirtualID();
					}

					public void onSocket(Socket socket) throws IOException {
						accept(socket);
					}
				};
				// a server of a domain runs no one port server: its base listener takes the connections
				baseListener = OnePortServer.getInstance().isStarted() ? null : UnifiedTransportServer.getFirstServer();
				if (baseListener != null)
					baseListener.register(virtualListener);
				else
					OnePortServer.getInstance().register(virtualListener);
				// connections come to the endpoint's own port too where the one port listens
				// elsewhere: its virtual port when that is a port above the base port (the beacon,
				// the session server), else its base port (the security service names base + 6 as
				// its base port and the security id as its virtual port)
				int port = mySocketID instanceof NodeInfo && ((NodeInfo) mySocketID).getVirtualPort() > mySocketID.getBasePort()
						? ((NodeInfo) mySocketID).getVirtualPort() : mySocketID.getBasePort();
				if (OnePortServer.getInstance().isStarted() && OnePortServer.getInstance().listenAlso(port))
					ownPort = port;
			} else {
				try {
					acceptor = ioComponentCreator.createAcceptor(mySocketID.getBasePort(), new SocketListener() {
						public void onSocket(Socket socket) {
							try {
								accept(socket);
							} catch (IOException e) {
								logger.log(Level.WARNING, "endpoint " + name + " failed to take a connection", e);
							}
						}
					}, sslContext, JeusNetProperties.DEFAULT_BACKLOG, (InetAddress) null, JeusNetProperties.REUSE_ADDRESS);
				} catch (IOException e) {
					throw new ConnectorException("endpoint " + name + " cannot listen on " + mySocketID, e);
				}
				Thread t = new Thread(acceptor, name + "-Acceptor");
				t.setDaemon(true);
				t.start();
			}
		}
		activeEndpoints.add(this);
	}

	public void unexport() {
		synchronized (this) {
			if (acceptor != null) {
				acceptor.stop();
				acceptor = null;
			}
			if (virtualListener != null) {
				if (baseListener != null)
					baseListener.unregister(virtualListener);
				else
					OnePortServer.getInstance().unregister(virtualListener);
				virtualListener = null;
				baseListener = null;
			}
			if (ownPort > 0) {
				OnePortServer.getInstance().stopListening(ownPort);
				ownPort = -1;
			}
			if (watchTimer != null) {
				watchTimer.cancel();
				watchTimer = null;
				watches.clear();
			}
		}
		SocketStream[] streams = connectionManager.getSocketStreams();
		for (int i = 0; i < streams.length; i++)
			streams[i].destroy();
		synchronized (this) {
			if (selector != null) {
				selector.destroySelector();
				selector = null;
			}
		}
		activeEndpoints.remove(this);
	}

	public static void destroyAllActiveEndpoints() {
		Endpoint[] endpoints;
		synchronized (activeEndpoints) {
			endpoints = activeEndpoints.toArray(new Endpoint[activeEndpoints.size()]);
		}
		for (int i = 0; i < endpoints.length; i++)
			endpoints[i].unexport();
	}

	/**
	 * The connection to target, connecting (retryCount tries) when there is none; piggybackData
	 * goes with the connect. The timeouts are in milliseconds, 0 for the defaults.
	 */
	public SocketStream getSocketStream(SocketID target, int retryCount, Object piggybackData, int connectTimeout,
			int readTimeout) throws ConnectorException {
		synchronized (target) {
			SocketStream stream = connectionManager.get(target);
			if (stream != null)
				return stream;
			synchronized (this) {
				if (selector == null)
					selector = ioComponentCreator.createSelector(name + "-Selector", 1, true);
			}
			return connector.tryToConnect(target, retryCount, piggybackData, connectTimeout, readTimeout);
		}
	}

	public SocketStream[] getSocketStreams() {
		return connectionManager.getSocketStreams();
	}

	/**
	 * Writes message to every connection but except; false if a write failed.
	 */
	public boolean broadcast(int messageType, SocketStream except, Object message) {
		boolean all = true;
		SocketStream[] streams = connectionManager.getSocketStreams();
		for (int i = 0; i < streams.length; i++) {
			if (streams[i] == except || streams[i].isClosed())
				continue;
			try {
				streams[i].write(message);
			} catch (IOException e) {
				all = false;
			}
		}
		return all;
	}

	/**
	 * Every period milliseconds while there is no connection to socketID, tries to connect to it;
	 * listener is told when it succeeds.
	 */
	public synchronized void registerWatchSocketStream(final SocketID socketID, final SocketStreamResurrectListener listener,
			long period, final Object piggybackData, final int connectTimeout, final int readTimeout) {
		cancelWatchSocketStream(socketID);
		if (watchTimer == null)
			watchTimer = new Timer(name + "-Watch", true);
		TimerTask task = new TimerTask() {
			public void run() {
				if (connectionManager.get(socketID) != null)
					return;
				try {
					SocketStream stream = getSocketStream(socketID, 1, piggybackData, connectTimeout, readTimeout);
					listener.socketStreamResurrected(socketID, stream);
				} catch (ConnectorException e) {
					// still down
				}
			}
		};
		watches.put(socketID, task);
		watchTimer.schedule(task, period, period);
	}

	public synchronized void cancelWatchSocketStream(SocketID socketID) {
		TimerTask task = watches.remove(socketID);
		if (task != null)
			task.cancel();
	}

	// ---- used by the connections

	/**
	 * Takes a connection that came in; its listener is made when the other side says who it is.
	 */
	protected void accept(Socket socket) throws IOException {
		SocketStream14 stream = new SocketStream14(this, null);
		try {
			stream.setHandler(openHandler(socket, stream));
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
				// already gone
			}
			throw e;
		}
	}

	public StreamHandlerImpl openHandler(Socket socket, SocketStreamImpl stream) throws IOException {
		StreamHandlerImpl handler = ioComponentCreator.createStreamHandler(socket, stream, contentHandlerCreator);
		stream.setHandler(handler);
		Selector s;
		synchronized (this) {
			if (selector == null)
				selector = ioComponentCreator.createSelector(name + "-Selector", 1, true);
			s = selector;
		}
		s.addSelectItem(handler);
		return handler;
	}

	public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
		return listenerFactory == null ? null : listenerFactory.createConnectionListener(socket, socketID);
	}

	public void accepted(SocketStream stream) {
		connectionManager.add(stream);
	}

	public void connected(SocketStream stream) {
		connectionManager.add(stream);
	}

	public void removed(SocketStream stream) {
		connectionManager.remove(stream);
	}

	public String toString() {
		return "Endpoint[" + name + ", " + mySocketID + "]";
	}
}
