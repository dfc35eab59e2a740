/*
 * Listens on a port and turns each accepted socket into a stream handler registered with a shared
 * selector. init validates the port and handler creator, then starts a daemon thread running a
 * ChannelAcceptor that calls onSocket for every connection. onSocket filters the socket through
 * the destroyed flag, a subclass hook, per-client statistics and an optional handshake. It then
 * builds the handler, applies SSL settings, notifies the connection listener and counts the
 * accept. onSocket and destroy share one lock, so a socket arriving during shutdown is either
 * fully registered first or closed.
 */
package jeus.servlet.connector;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import jeus.io.Selector;
import jeus.io.SocketListener;
import jeus.io.handler.StreamContentReceiver;
import jeus.io.helper.IOComponentCreator;
import jeus.io.impl.nio.ChannelAcceptor;
import jeus.io.impl.nio.handler.NIOStreamHandlerImpl;
import jeus.net.JeusSSLConfiguration;
import jeus.servlet.tcp.ConnectionHandshaker;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer10;
import jeus.util.properties.JeusNetProperties;

public class Acceptor implements SocketListener {

	protected static final JeusLogger logger =   (JeusLogger) JeusLogger.getLogger("jeus.servlet.connector");


	private WebContentHandlerCreator webContentHandlerCreator = null;
	
	private Selector jeusSelector;
	private boolean destroyed;
	private jeus.io.Acceptor jeusAcceptor = null;

	private Thread acceptorThread = null;

	/**
	 * getServerSocketPort returns this while no acceptor exists, that is, before init or after
	 * destroy.
	 */
	private static final int INVALID_PORT = -1;

	protected WebConnector connector;
	private SSLContext sslContext = null;

	/**
	 * Shared by every instance: server mode with mandatory client authentication, handed to
	 * IOComponentCreator whenever an SSL context is set.
	 */
	private static final  Map sslProperty = new HashMap();
	static {
		sslProperty.put("useClientMode", Boolean.FALSE);
		sslProperty.put("needClientAuth", Boolean.TRUE);
	}

	public Acceptor(WebConnector connector, Selector jeusSelector,
			boolean useSSL) {
		if(logger.isLoggable(JeusMessage_WebContainer10._10217_LEVEL)) {
			logger.log(JeusMessage_WebContainer10._10217_LEVEL, JeusMessage_WebContainer10._10217, new Object[]{connector, jeusSelector, String.valueOf(useSSL)});
		}

		destroyed = false;
		this.connector = connector;
		this.jeusSelector = jeusSelector;
		// The context is taken from the global SSL configuration at construction. Without useSSL
		// it stays null and onSocket skips the SSL setup.
		if(useSSL) {
			this.sslContext = JeusSSLConfiguration.sslContext;
		}
	}

	public void init(String name, String ip, int port,
			WebContentHandlerCreator webContentHandlerCreator,
			int backlog) throws IOException {

		
		// Only ports 1 to 65535 are accepted; 0, negative or larger values log and throw before
		// anything is bound.
		if(port <= 0 || port > 65535) {
			IOException ie =  new IOException("accept port is not valid");

			if(logger.isLoggable(JeusMessage_WebContainer10._10207_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10207_LEVEL, JeusMessage_WebContainer10._10207, new Object[]{name, String.valueOf(port)});
			}

			throw ie;
		}

		if (webContentHandlerCreator != null) {
			this.webContentHandlerCreator = webContentHandlerCreator;
		} else {
			IOException ie =  new IOException(
					"WebContentHandlerCreator must be initialized");

			if(logger.isLoggable(JeusMessage_WebContainer10._10207_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10207_LEVEL, JeusMessage_WebContainer10._10207, new Object[] {name, String.valueOf(port)});
			}

			throw ie;
		}


		if(logger.isLoggable(JeusMessage_WebContainer10._10208_LEVEL)) {
			logger.log(JeusMessage_WebContainer10._10208_LEVEL, JeusMessage_WebContainer10._10208, new Object[] {name, String.valueOf(port)});
		}

		// The acceptor and its thread are each created only while their field is null, so an
		// existing one is reused.
		if (jeusAcceptor == null) {
			jeusAcceptor = new ChannelAcceptor(port, this, backlog, null, JeusNetProperties.REUSE_ADDRESS);
		}

		if (acceptorThread == null) {
			acceptorThread = new Thread(jeusAcceptor, name);
		}

		// The thread is a daemon, so the accept loop alone does not keep the JVM alive.
		acceptorThread.setDaemon(true);	
		acceptorThread.start();
	}

	/**
	 * Subclasses may return false to drop a socket, and the base class accepts everything. When
	 * the hook returns false, onSocket returns without closing the socket, leaving it to the hook.
	 */
	protected boolean onSocketHook(Socket socket){
		return true;
	}

	public synchronized void onSocket(Socket socket) {
		// After destroy the connector is null, so any socket still arriving is closed here before
		// a cleared field is used.
		if (destroyed) {
			if(logger.isLoggable(JeusMessage_WebContainer10._10209_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10209_LEVEL, JeusMessage_WebContainer10._10209, socket);
			}
			closeSocket(socket);
			return;
		}

		if(!onSocketHook(socket))
			return;

		String remoteAddr = socket.getInetAddress().getHostAddress();
		// A false result from the client statistics rejects this address's connection; the socket
		// is closed and not counted.
		if(!connector.contextGroup.getContainerManager().updateClientStats(remoteAddr)){
			try {
				socket.close();
			} catch (IOException e) {
				if(logger.isLoggable(JeusMessage_WebContainer10._10232_LEVEL)) {
					logger.log(JeusMessage_WebContainer10._10232_LEVEL, JeusMessage_WebContainer10._10232, socket, e);
				}
			}
			return ;
		}	

		// close the socket if the connector's handshake fails
		ConnectionHandshaker handshaker = connector.getHandshaker();
		if (handshaker != null) {
			// A failed handshake closes the socket. With no handshaker configured, this step is
			// skipped.
			if (!handshaker.doHandshake(socket)) {
				if(logger.isLoggable(JeusMessage_WebContainer10._10231_LEVEL)) {
					logger.log(JeusMessage_WebContainer10._10231_LEVEL, JeusMessage_WebContainer10._10231, socket);
				}
				try {
					socket.close();
				} catch (IOException ioe) {
					if(logger.isLoggable(JeusMessage_WebContainer10._10232_LEVEL)) {
						logger.log(JeusMessage_WebContainer10._10232_LEVEL, JeusMessage_WebContainer10._10232, socket, ioe);
					}
				}
				return;
			}
		}





		try {
			if(logger.isLoggable(JeusMessage_WebContainer10._10210_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10210_LEVEL, JeusMessage_WebContainer10._10210, socket);
			}

			// construct the stream handler for this ServerSocket
			if(logger.isLoggable(JeusMessage_WebContainer10._10211_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10211_LEVEL, JeusMessage_WebContainer10._10211, socket);
			}
			StreamContentReceiver contentReceiver = new WebStreamContentReceiver(connector);

			if (sslContext != null) {

				// While SSL is enabled, the context and properties are registered with the shared
				// creator for each connection.
				IOComponentCreator.setSSLInfo(sslContext, sslProperty, webContentHandlerCreator);

			}

			if(logger.isLoggable(JeusMessage_WebContainer10._10212_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10212_LEVEL, JeusMessage_WebContainer10._10212, socket);
			}

			// This is checked again because destroy clears the field; the IOException is caught
			// below, which closes the socket.
			if (webContentHandlerCreator == null) {
				IOException ie = new IOException(
						"content handler creator must be initialized.");

				if(logger.isLoggable(JeusMessage_WebContainer10._10213_LEVEL)) {
					logger.log(JeusMessage_WebContainer10._10213_LEVEL, JeusMessage_WebContainer10._10213, socket, ie);
				}

				throw ie;
			}


			NIOStreamHandlerImpl handler = new NIOStreamHandlerImpl(
																contentReceiver,
																webContentHandlerCreator,
																JeusNetProperties.WRITE_LIMIT,
																JeusNetProperties.WRITE_RESTART,
																JeusNetProperties.WRITE_REPEAT_COUNT);
			// The handler is built with the configured write limit, restart and repeat count, and
			// the socket is attached before the handler joins the selector.
			handler.setSocket(socket);
			if(logger.isLoggable(JeusMessage_WebContainer10._10214_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10214_LEVEL, JeusMessage_WebContainer10._10214, new Object[] {handler, jeusSelector});
			}
			jeusSelector.addSelectItem(handler);
			
			WebConnectionListener connListener = connector.getConnectionListener();
			Object connectionContext = null;
			if (connListener != null) {
				logger.log(JeusMessage_WebContainer10._10234_LEVEL, JeusMessage_WebContainer10._10234, connListener);
				// A non-null context from the listener is stored per handler in the connector's
				// map; a null result stores nothing.
				connectionContext = connListener.connectionEstablished(handler);
				if (connectionContext != null) {
					logger.log(JeusMessage_WebContainer10._10235_LEVEL, JeusMessage_WebContainer10._10235, new Object[] {connectionContext, connListener});	
					connector.connectionContextMap.put(handler, connectionContext);
				}
			}
			
			// Counted only after registration succeeded. On IOException the failure is logged, the
			// socket closed and the count is unchanged.
			connector.incrementTotalAcceptCount();
		} catch (IOException e) {
			if(logger.isLoggable(JeusMessage_WebContainer10._10215_LEVEL)) {
				logger.log(JeusMessage_WebContainer10._10215_LEVEL, JeusMessage_WebContainer10._10215, socket, e);
			}
			// Any IOException along the way, including one from selector registration, closes the
			// socket.
			closeSocket(socket);
		}
		
	}

	/**
	 * Close failures are ignored because the socket is being discarded anyway.
	 */
	private static void closeSocket(Socket socket) {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}

	public synchronized void destroy() {
		if(logger.isLoggable(JeusMessage_WebContainer10._10216_LEVEL)) {
			logger.log(JeusMessage_WebContainer10._10216_LEVEL, JeusMessage_WebContainer10._10216, String.valueOf(getServerSocketPort()));
		}

		// Set first so that later calls to onSocket, which share this lock, reject sockets before
		// they reach the nulled fields.
		destroyed = true;
		this.connector = null;
		sslContext = null;
		jeusSelector = null;
		webContentHandlerCreator = null;
		if (jeusAcceptor != null) {
			// Stopping the acceptor and interrupting its thread ends the accept loop, and nulling
			// them makes getServerSocketPort return INVALID_PORT.
			jeusAcceptor.stop();
			jeusAcceptor = null;
		}
		if (acceptorThread != null) {
			acceptorThread.interrupt();
			acceptorThread = null;
		}
	}

	public int getServerSocketPort() {
		if (jeusAcceptor != null) {
			return jeusAcceptor.getRealListenPort();
		}
		return INVALID_PORT;
	}

}
