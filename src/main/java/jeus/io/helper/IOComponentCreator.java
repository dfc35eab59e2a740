package jeus.io.helper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import jeus.io.Acceptor;
import jeus.io.Connector;
import jeus.io.Selector;
import jeus.io.SocketListener;
import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.handler.StreamContentReceiver;
import jeus.io.impl.StreamHandlerImpl;
import jeus.io.impl.StreamHandlerImpl14;
import jeus.io.impl.blocking.BlockingSelector;
import jeus.io.impl.blocking.SocketAcceptor;
import jeus.io.impl.nio.ChannelAcceptor;
import jeus.io.impl.nio.ChannelConnector;
import jeus.io.impl.nio.NIOSelector;
import jeus.io.impl.nio.handler.NIOStreamHandlerImpl;
import jeus.io.impl.nio.handler.SecureNIOStreamHandler;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.io.protocol.ssl.SSLConfig;
import jeus.util.cnet.SocketProxy;
import jeus.util.properties.JeusNetProperties;

/**
 * Makes the pieces of the I/O layer of one kind, by its selector type: 1 NIO, 2 blocking socket,
 * 3 blocking channel. A socket that the kind cannot use (one without a channel, as an SSL socket,
 * for the NIO and channel kinds) gets a blocking socket connection, which every selector takes.
 */
public class IOComponentCreator {

	protected final int selectorType;
	protected final String creatorName;
	protected int readThreadMax = JeusNetProperties.READ_THREAD_MAX;
	protected int writeLimit = JeusNetProperties.WRITE_LIMIT;
	protected int writeRestart = JeusNetProperties.WRITE_RESTART;
	protected int writeRepeat = JeusNetProperties.WRITE_REPEAT_COUNT;
	protected SSLContext sslContext;
	protected boolean needClientAuth;
	protected Object socketDispatcher;

	public IOComponentCreator(int selectorType, String creatorName) {
		this.selectorType = selectorType;
		this.creatorName = creatorName;
	}

	public IOComponentCreator(int selectorType, String creatorName, int readThreadMax) {
		this(selectorType, creatorName);
		this.readThreadMax = readThreadMax;
	}

	public IOComponentCreator(int selectorType, String creatorName, int readThreadMax, int writeLimit, int writeRestart) {
		this(selectorType, creatorName, readThreadMax);
		this.writeLimit = writeLimit;
		this.writeRestart = writeRestart;
	}

	/**
	 * A creator whose acceptors and connectors use sslContext when secure is true; the server side
	 * asks for the client's certificate when needClientAuth is true.
	 */
	public IOComponentCreator(int selectorType, String creatorName, SSLContext sslContext, boolean secure,
			boolean needClientAuth) {
		this(selectorType, creatorName);
		this.sslContext = secure ? sslContext : null;
		this.needClientAuth = needClientAuth;
	}

	/**
	 * A blocking creator (selectorType 2 or 3) for about expectedConnectionNumber connections.
	 */
	public static IOComponentCreator createBlockingCreator(String creatorName, int selectorType, int expectedConnectionNumber) {
		return new IOComponentCreator(selectorType, creatorName);
	}

	public int getSelectorType() {
		return selectorType;
	}

	public String getCreatorName() {
		return creatorName;
	}

	/**
	 * The dispatcher (jeus.util.net.SocketDispatcher) of the base port this creator's components
	 * belong to.
	 */
	public void setSocketDispatcher(Object socketDispatcher) {
		this.socketDispatcher = socketDispatcher;
	}

	public Object getSocketDispatcher() {
		return socketDispatcher;
	}

	public SSLContext getSSLContext() {
		return sslContext;
	}

	/**
	 * A selector of this kind; a NIO one has selectorCount selector threads.
	 */
	public Selector createSelector(String name, int selectorCount, boolean daemon) {
		if (selectorType == 1) {
			try {
				return new NIOSelector(name, selectorCount, readThreadMax, daemon);
			} catch (IOException e) {
				throw new IllegalStateException("cannot open a selector " + name, e);
			}
		}
		return new BlockingSelector(name, daemon);
	}

	public Acceptor createAcceptor(int port, SocketListener listener, SSLContext sslContext, int backlog,
			InetAddress listenHost, boolean reuseAddress) throws IOException {
		SSLContext ssl = sslContext != null ? sslContext : this.sslContext;
		if (selectorType == 2 || ssl != null)
			return new SocketAcceptor(port, listener, ssl, needClientAuth, backlog, listenHost, reuseAddress);
		return new ChannelAcceptor(port, listener, backlog, listenHost, reuseAddress);
	}

	/**
	 * A connector of this kind; with an SSL context (given, or this creator's) it makes SSL
	 * sockets.
	 */
	public Connector createConnector(SSLContext sslContext, Map sslProperties) {
		final SSLContext ssl = sslContext != null ? sslContext : this.sslContext;
		if (ssl == null)
			return new ChannelConnector();
		return new Connector() {
			protected Socket connectInternal(String host, int port, String localHost, int localPort, String virtualId,
					int connectTimeout, int readTimeout) throws IOException {
				Socket plain = connectSocket(new Socket(), host, port, localHost, localPort, connectTimeout, readTimeout);
				try {
					SSLSocket socket = (SSLSocket) ssl.getSocketFactory().createSocket(plain, host, port, true);
					socket.setUseClientMode(true);
					socket.startHandshake();
					return socket;
				} catch (IOException e) {
					plain.close();
					throw e;
				}
			}
		};
	}

	public Connector createUnifiedTransportConnector(SSLContext sslContext, SSLConfig sslConfig) throws IOException {
		return createOnePortConnector(sslContext != null ? sslContext : sslConfig == null ? null : sslConfig.getSSLContext());
	}

	/**
	 * A connector to a service of a server's one port: after connecting it asks for the service
	 * named by the virtualId of connect, and fails with DestinationNotFoundException when the
	 * server has none of that name.
	 */
	public Connector createOnePortConnector(SSLContext sslContext) {
		final Connector plain = createConnector(sslContext, null);
		return new Connector() {
			protected Socket connectInternal(String host, int port, String localHost, int localPort, String virtualId,
					int connectTimeout, int readTimeout) throws IOException {
				Socket socket = plain.connect(host, port, localHost, localPort, null, connectTimeout, readTimeout);
				try {
					SocketProxy.requestService(socket, virtualId);
				} catch (IOException e) {
					socket.close();
					throw e;
				}
				return socket;
			}
		};
	}

	public StreamHandlerImpl createStreamHandler(Socket socket, StreamContentReceiver receiver,
			StreamContentHandlerCreator handlerCreator) throws IOException {
		return createStreamHandler(socket, receiver, handlerCreator, null);
	}

	/**
	 * A connection of this kind over socket. threadPool, when it is an Executor, runs the reads of
	 * a NIO connection.
	 */
	public StreamHandlerImpl createStreamHandler(Socket socket, StreamContentReceiver receiver,
			StreamContentHandlerCreator handlerCreator, Object threadPool) throws IOException {
		StreamHandlerImpl handler;
		if (selectorType == 1 && socket.getChannel() != null)
			handler = new NIOStreamHandlerImpl(receiver, handlerCreator, writeLimit, writeRestart, writeRepeat);
		else if (selectorType == 3 && socket.getChannel() != null)
			handler = new StreamHandlerImpl14(receiver, handlerCreator, 3);
		else
			handler = new StreamHandlerImpl(receiver, handlerCreator, 2);
		if (threadPool instanceof Executor)
			handler.setExecutor((Executor) threadPool);
		handler.setSocket(socket);
		return handler;
	}

	/**
	 * With secureHandler, the connection takes over its SSL state; else as the form above.
	 */
	public StreamHandlerImpl createStreamHandler(Socket socket, StreamContentReceiver receiver,
			StreamContentHandlerCreator handlerCreator, Object threadPool, SecureNIOStreamHandler secureHandler)
			throws IOException {
		if (secureHandler == null)
			return createStreamHandler(socket, receiver, handlerCreator, threadPool);
		StreamHandlerImpl handler = new SecureNIOStreamHandler(receiver, handlerCreator, secureHandler);
		if (threadPool instanceof Executor)
			handler.setExecutor((Executor) threadPool);
		handler.setSocket(socket);
		return handler;
	}

	/**
	 * A connection of the object protocol (ContentHandlerCreator) whose objects are read with
	 * classLoader; with an SSL context a plain socket is first made an SSL socket.
	 */
	public StreamHandlerImpl createStreamHandler(Socket socket, StreamContentReceiver receiver, ClassLoader classLoader,
			SSLContext sslContext, Map sslProperties) throws IOException {
		if (sslContext != null && !(socket instanceof SSLSocket)) {
			SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket,
					socket.getInetAddress().getHostAddress(), socket.getPort(), true);
			ssl.setUseClientMode(true);
			socket = ssl;
		}
		return createStreamHandler(socket, receiver, new ContentHandlerCreator(classLoader));
	}

	/**
	 * Makes the connections of handlerCreator do SSL: its content buffers unwrap and its writers
	 * wrap with an SSL engine of sslContext (server side; the properties "needClientAuth" and
	 * "cipherSuites" apply).
	 */
	public static void setSSLInfo(SSLContext sslContext, Map sslProperties, StreamContentHandlerCreator handlerCreator) {
		SSLWrappers wrappers = new SSLWrappers(sslContext, sslProperties);
		handlerCreator.setStreamContentBufferWrapper(wrappers);
		handlerCreator.setStreamContentWriterWrapper(wrappers);
	}
}
