/*
 * Turns sockets into NIO stream handlers for a web connector. onSocket wraps each socket in a
 * handler built from the content handler creator, registers it with the selector and the
 * connector, and counts it. init checks the port and the creator and creates the outbound channel
 * connector. For TMAX connectors, init also opens and registers one web server connection per
 * minimum worker thread. onSocket and destroy share one lock, so once destroy sets the flag and
 * drops its references, later sockets are closed instead of handled.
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
import jeus.io.handler.StreamHandler;
import jeus.io.helper.IOComponentCreator;
import jeus.io.impl.nio.ChannelConnector;
import jeus.io.impl.nio.handler.NIOStreamHandlerImpl;
import jeus.net.JeusSSLConfiguration;
import jeus.servlet.connector.protocol.tmax.TMAXWebConnector;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer10;
import jeus.util.properties.JeusNetProperties;

public class Connector implements SocketListener {
    protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.connector");

    /**
     * Set by init and cleared by destroy; onSocket checks it for null and builds every handler
     * from it.
     */
    private WebContentHandlerCreator webContentHandlerCreator = null;
    private Selector jeusSelector;
    private boolean destroyed;
    /**
     * Created by init with the connection timeout applied once; connectOnly and connect call it,
     * so init must run before them.
     */
    private jeus.io.Connector jeusConnector = null;

    /**
     * Value returned by getServerSocketPort in this class, which itself never listens on a server
     * socket.
     */
    private static final int INVALID_PORT = -1;

    private WebConnector connector;
    private int connectionTimeout = JeusNetProperties.CONNECT_TIMEOUT;
    /**
     * Read timeout passed to each outbound connection that init opens.
     */
    private int readTimeout = 20000;
    private SSLContext sslContext = null;
    /**
     * Shared server-side SSL options, built once in the static block and handed to
     * IOComponentCreator.setSSLInfo for each socket while an SSL context is set.
     */
    private static final Map sslProperty;

    static {
        sslProperty = new HashMap();
        sslProperty.put("useClientMode", Boolean.FALSE);

        // need claim certificate from client.
        sslProperty.put("needClientAuth", Boolean.TRUE);
    }

    public Connector(WebConnector connector, Selector aSelector, boolean isSSL) {
        if (logger.isLoggable(JeusMessage_WebContainer10._10217_LEVEL)) {
            logger.log(JeusMessage_WebContainer10._10217_LEVEL, JeusMessage_WebContainer10._10217, new Object[]{connector, aSelector, String.valueOf(isSSL)});
        }
        destroyed = false;
        this.connector = connector;
        this.jeusSelector = aSelector;

        // With isSSL the context comes from JeusSSLConfiguration; otherwise sslContext stays null
        // and onSocket skips SSL setup.
        if (isSSL) {
            sslContext = JeusSSLConfiguration.sslContext;
        }
    }

    public void init(String name, String ip, int port, WebContentHandlerCreator webContentHandlerCreator) throws IOException {
        // Ports outside 1..65535 and a null creator are refused before anything is stored, so a
        // failed check leaves the fields unchanged.
        if (port <= 0 || port > 65535) {
            IOException ie = new IOException("accept port is not valid");
            if (logger.isLoggable(JeusMessage_WebContainer10._10207_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10207_LEVEL, JeusMessage_WebContainer10._10207, new Object[]{name, String.valueOf(port)});
            }
            throw ie;
        }

        if (webContentHandlerCreator == null) {
            IOException ie = new IOException("WebContentHandlerCreator must be initialized");
            if (logger.isLoggable(JeusMessage_WebContainer10._10207_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10207_LEVEL, JeusMessage_WebContainer10._10207, new Object[]{name, String.valueOf(port)});
            }
            throw ie;
        }

        this.webContentHandlerCreator = webContentHandlerCreator;

        if (logger.isLoggable(JeusMessage_WebContainer10._10208_LEVEL)) {
            logger.log(JeusMessage_WebContainer10._10208_LEVEL, JeusMessage_WebContainer10._10208, new Object[]{name, String.valueOf(port)});
        }

        // A repeated init reuses the existing channel connector; only the first call creates one.
        if (jeusConnector == null) {
            jeusConnector = new ChannelConnector();
            jeusConnector.setTimeout(connectionTimeout);
        }

        // TMAX connectors connect out to the web server rather than waiting, opening one socket
        // per minimum worker thread. Any failed connection aborts init with an IOException, but
        // sockets already registered stay registered.
        if (connector instanceof TMAXWebConnector) {
            String host = connector.getConnectionDescriptor().getWebServerAddress();

            for (int i = 0; i < connector.getMinWorkerThreads(); i++) {
                int clhPort = ((TMAXWebConnector) connector).getPort();
                Socket socket = connectOnly(host, clhPort, connectionTimeout, readTimeout);
                if (socket == null) {
                    throw new IOException("cannot connect to web server " + host + ":" + clhPort);
                }

                // Out-channel sockets take the slots after the in-channel ones: with 3 minimum
                // workers, out-channel indices are 3, 4, 5, otherwise 0, 1, 2.
                if (((TMAXWebConnector) connector).isOutChannel()) {
                    ((TMAXWebConnector) connector).registerCLH(i + connector.getMinWorkerThreads(), socket);
                } else {
                    ((TMAXWebConnector) connector).registerCLH(i, socket);
                }
                onSocket(socket);
            }
        }
    }

    /**
     * Opens an outbound socket without passing it to onSocket; a connect failure is printed and
     * yields null, which init turns into an IOException.
     */
    public Socket connectOnly(String host, int port, int connectionTimeout, int readTimeout) {
        Socket socket = null;
        try {
            socket = jeusConnector.connect(host, port, null, connectionTimeout, readTimeout);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return socket;
    }

    /*
     * Returns the result of connect is success.
     */
    public boolean connect(String host, int port, int connectionTimeout, int readTimeout) {
        Socket socket = null;
        try {
            // Only an IOException from the connect itself reaches the catch, because onSocket
            // closes the socket on its own failures. So true means a socket was obtained, not that
            // a handler was registered.
            socket = jeusConnector.connect(host, port, null, connectionTimeout, readTimeout);
            onSocket(socket);
        } catch (IOException ioe) {
            return false;
        }
        return true;
    }

    /**
     * Synchronized with destroy, so no handler is registered once destroyed is set. After destroy,
     * incoming sockets are logged and closed.
     */
    @Override
    public synchronized void onSocket(Socket socket) {
        // Sockets arriving after destroy are closed here, since destroy nulled the fields the
        // steps below rely on.
        if (destroyed) {
            if (logger.isLoggable(JeusMessage_WebContainer10._10209_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10209_LEVEL, JeusMessage_WebContainer10._10209, socket);
            }
            closeSocket(socket);
            return;
        }

        try {
            if (logger.isLoggable(JeusMessage_WebContainer10._10210_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10210_LEVEL, JeusMessage_WebContainer10._10210, socket);
            }

            if (logger.isLoggable(JeusMessage_WebContainer10._10211_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10211_LEVEL, JeusMessage_WebContainer10._10211, socket);
            }

            // Each socket gets a fresh receiver bound to the owning connector.
            StreamContentReceiver contentReceiver = new WebStreamContentReceiver(connector);

            if (sslContext != null) {
                // SSL info is pushed into the shared creator on every socket, before the handler
                // that uses that creator is built.
                IOComponentCreator.setSSLInfo(sslContext, sslProperty, webContentHandlerCreator);
            }

            if (logger.isLoggable(JeusMessage_WebContainer10._10212_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10212_LEVEL, JeusMessage_WebContainer10._10212, socket);
            }

            // This throw lands in the catch below, so the socket is logged and closed, not
            // rethrown.
            if (webContentHandlerCreator == null) {
                IOException ie = new IOException("content handler creator must be initialized.");
                if (logger.isLoggable(JeusMessage_WebContainer10._10213_LEVEL)) {
                    logger.log(JeusMessage_WebContainer10._10213_LEVEL, JeusMessage_WebContainer10._10213, socket, ie);
                }
                throw ie;
            }

            StreamHandler handler = new NIOStreamHandlerImpl(contentReceiver, webContentHandlerCreator, JeusNetProperties.WRITE_LIMIT, JeusNetProperties.WRITE_RESTART, JeusNetProperties.WRITE_REPEAT_COUNT);

            handler.setSocket(socket);

            if (logger.isLoggable(JeusMessage_WebContainer10._10214_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10214_LEVEL, JeusMessage_WebContainer10._10214, new Object[]{handler, jeusSelector});
            }

            // The selector is registered first, then the connector's handler list and count. If
            // addSelectItem throws an IOException, the catch closes the socket and the accept
            // count stays unchanged.
            jeusSelector.addSelectItem(handler);

            connector.addHandlerList(handler);
            connector.incrementTotalAcceptCount();
        } catch (IOException e) {
            if (logger.isLoggable(JeusMessage_WebContainer10._10215_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10215_LEVEL, JeusMessage_WebContainer10._10215, socket, e);
            }
            closeSocket(socket);
        }
    }

    /**
     * Close errors are swallowed so the cleanup paths that call this never throw.
     */
    private static void closeSocket(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Only sets the flag and drops references; handlers already registered and jeusConnector are
     * left as they are.
     */
    public synchronized void destroy() {
        if (logger.isLoggable(JeusMessage_WebContainer10._10216_LEVEL)) {
            // In this class getServerSocketPort yields -1.
            logger.log(JeusMessage_WebContainer10._10216_LEVEL, JeusMessage_WebContainer10._10216, String.valueOf(getServerSocketPort()));
        }
        destroyed = true;
        connector = null;
        sslContext = null;
        jeusSelector = null;
        webContentHandlerCreator = null;
    }

    public int getServerSocketPort() {
        return INVALID_PORT;
    }

}
