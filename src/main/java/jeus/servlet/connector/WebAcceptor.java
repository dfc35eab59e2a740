/*
 * Runs a listening port on its own daemon thread and turns each accepted socket into an NIO stream
 * handler registered with the connector's selector. The constructor binds the connector and
 * selector and, for a secure connector, takes the shared SSL context. init checks the port and
 * creator, then starts a ChannelAcceptor thread that calls onSocket on this object for every
 * connection. onSocket and destroy are synchronized on this object, so destroy cannot clear fields
 * during a registration, and every socket arriving after destroy is closed without being
 * registered.
 */
package jeus.servlet.connector;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import jeus.io.Acceptor;
import jeus.io.Selector;
import jeus.io.SocketListener;
import jeus.io.handler.StreamContentReceiver;
import jeus.io.handler.StreamHandler;
import jeus.io.helper.IOComponentCreator;
import jeus.io.impl.nio.ChannelAcceptor;
import jeus.io.impl.nio.handler.NIOStreamHandlerImpl;
import jeus.net.JeusSSLConfiguration;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer10;
import jeus.util.properties.JeusNetProperties;

/**
 * Accepts connections on the connector's port and registers each accepted
 * socket with the connector's selector.
 *
 * @see jeus.io.SocketListener
 */
public class WebAcceptor implements SocketListener {

    /**
     * for logging
     */
    protected static final JeusLogger logger = (JeusLogger) JeusLogger
            .getLogger("jeus.servlet.connector");

    /**
     * Set by init and passed to every stream handler built in onSocket; cleared by destroy.
     */
    private WebContentHandlerCreator webContentHandlerCreator = null;

    private Selector jeusSelector;

    /**
     * Set by destroy and read by onSocket under the same lock.
     */
    private boolean destroyed;

    /**
     * Created once by init; its real listen port is what getServerSocketPort reports.
     */
    private Acceptor jeusAcceptor = null;

    private Thread acceptorThread = null;

    /**
     * Reported by getServerSocketPort when no acceptor exists, and passed as the third
     * ChannelAcceptor constructor argument.
     */
    private static final int INVALID_PORT = -1;

    private WebConnector connector;

    private SSLContext sslContext = null;

    /**
     * Settings handed over with the SSL context for secure connectors: the keys ask for server
     * mode and required client authentication. Built once and shared by every instance.
     */
    private static final Map sslProperty;

    static {
        sslProperty = new HashMap();
        sslProperty.put("useClientMode", Boolean.FALSE);
        sslProperty.put("needClientAuth", Boolean.TRUE);
    }

    public WebAcceptor(WebConnector connector, Selector jeusSelector, boolean secure) {
        if (logger.isLoggable(JeusMessage_WebContainer10._10217_LEVEL)) {
            logger.log(JeusMessage_WebContainer10._10217_LEVEL,
                    JeusMessage_WebContainer10._10217, new Object[]{connector, jeusSelector, String.valueOf(secure)});
        }
        destroyed = false;
        this.connector = connector;
        this.jeusSelector = jeusSelector;
        if (secure) {
            // Read once here, so the field keeps the context that was current at construction.
            sslContext = JeusSSLConfiguration.sslContext;
        }
    }

    /**
     * Opens the accept port and starts the acceptor thread.
     *
     * @param name name of the acceptor thread
     * @param port port to accept on
     * @param webContentHandlerCreator creator for the content handlers of accepted sockets
     * @throws IOException if the port is not valid or no creator is given
     */
    public void init(String name, int port,
                     WebContentHandlerCreator webContentHandlerCreator) throws IOException {
        // Only 1 through 65535 pass; 0, negatives such as -1, and anything above the 16-bit port
        // range are refused.
        if (port <= 0 || port > 65535) {
            IOException ie = new IOException("accept port is not valid");
            if (logger.isLoggable(JeusMessage_WebContainer10._10207_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10207_LEVEL,
                        JeusMessage_WebContainer10._10207, new Object[]{name, String.valueOf(port)});
            }
            throw ie;
        }
        // Both checks run before any field changes, so a failed init leaves the acceptor as it
        // was.
        if (webContentHandlerCreator == null) {
            IOException ie = new IOException("WebContentHandlerCreator must be initialized");
            if (logger.isLoggable(JeusMessage_WebContainer10._10207_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10207_LEVEL,
                        JeusMessage_WebContainer10._10207, new Object[]{name, String.valueOf(port)});
            }
            throw ie;
        }
        this.webContentHandlerCreator = webContentHandlerCreator;
        if (logger.isLoggable(JeusMessage_WebContainer10._10208_LEVEL)) {
            logger.log(JeusMessage_WebContainer10._10208_LEVEL,
                    JeusMessage_WebContainer10._10208, new Object[]{name, String.valueOf(port)});
        }
        // The acceptor and thread are made only when absent, so a repeated init reuses the
        // existing objects.
        if (jeusAcceptor == null) {
            jeusAcceptor = new ChannelAcceptor(port, this, INVALID_PORT, null,
                    JeusNetProperties.REUSE_ADDRESS);
        }
        if (acceptorThread == null) {
            acceptorThread = new Thread(jeusAcceptor, name);
        }
        // Must come before start, since Thread.setDaemon throws once the thread is running; as a
        // daemon thread the acceptor does not keep the JVM alive.
        acceptorThread.setDaemon(true);
        acceptorThread.start();
    }


    /**
     * Sets linger on the accepted socket, wraps it in a stream handler and
     * registers that handler with the selector.
     *
     * @param socket the accepted Socket
     * @see jeus.io.SocketListener#onSocket(java.net.Socket)
     */
    public synchronized void onSocket(Socket socket) {
        // Synchronized with destroy, so fields cannot be cleared while a socket is being
        // registered. Once destroyed, sockets are logged and closed, not registered.
        if (destroyed) {
            if (logger.isLoggable(JeusMessage_WebContainer10._10209_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10209_LEVEL,
                        JeusMessage_WebContainer10._10209, socket);
            }
            closeSocket(socket);
            return;
        }
        try {
            if (logger.isLoggable(JeusMessage_WebContainer10._10210_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10210_LEVEL,
                        JeusMessage_WebContainer10._10210, socket);
            }

            // Linger is on with a 0xFFFF (65535) second timeout, so closing the socket waits for
            // unsent data instead of dropping it at once; the platform may cap this value.
            socket.setSoLinger(true, 0xFFFF);

            if (logger.isLoggable(JeusMessage_WebContainer10._10211_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10211_LEVEL,
                        JeusMessage_WebContainer10._10211, socket);
            }

            // Each connection gets its own receiver bound to this connector.
            StreamContentReceiver contentReceiver = new WebStreamContentReceiver(connector);
            if (sslContext != null) {
                // For a secure acceptor the SSL context and sslProperty are given to the creator
                // before the handler is built from it, on every accepted socket.
                IOComponentCreator.setSSLInfo(sslContext, sslProperty, webContentHandlerCreator);
            }
            if (logger.isLoggable(JeusMessage_WebContainer10._10212_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10212_LEVEL,
                        JeusMessage_WebContainer10._10212, socket);
            }
            // Null only if init never ran; the exception is caught below, so the socket is logged,
            // closed and not registered.
            if (webContentHandlerCreator == null) {
                IOException ie = new IOException("content handler creator must be initialized.");
                if (logger.isLoggable(JeusMessage_WebContainer10._10213_LEVEL)) {
                    logger.log(JeusMessage_WebContainer10._10213_LEVEL,
                            JeusMessage_WebContainer10._10213, socket, ie);
                }
                throw ie;
            }
            // The handler takes the receiver, the creator and the write limit and restart values
            // from the network properties; it gets its socket before registration, so the selector
            // never sees a handler without one.
            StreamHandler handler = new NIOStreamHandlerImpl(contentReceiver, webContentHandlerCreator,
                    JeusNetProperties.WRITE_LIMIT,
                    JeusNetProperties.WRITE_RESTART);
            handler.setSocket(socket);

            if (logger.isLoggable(JeusMessage_WebContainer10._10214_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10214_LEVEL,
                        JeusMessage_WebContainer10._10214, new Object[]{handler, jeusSelector});
            }
            // Registration hands the connection to the selector; the accept count rises only after
            // it succeeds, because an IOException anywhere above skips straight to the catch.
            jeusSelector.addSelectItem(handler);

            connector.incrementTotalAcceptCount();
        } catch (IOException e) {
            if (logger.isLoggable(JeusMessage_WebContainer10._10215_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10215_LEVEL,
                        JeusMessage_WebContainer10._10215, socket, e);
            }
            closeSocket(socket);
        }
    }

    /**
     * Close failures are ignored because the socket is discarded either way.
     */
    private static void closeSocket(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public synchronized void destroy() {
        // Logged before the acceptor reference is cleared, so the real port is reported rather
        // than -1.
        if (logger.isLoggable(JeusMessage_WebContainer10._10216_LEVEL)) {
            logger.log(JeusMessage_WebContainer10._10216_LEVEL,
                    JeusMessage_WebContainer10._10216, String.valueOf(getServerSocketPort()));
        }
        destroyed = true;
        connector = null;
        sslContext = null;
        jeusSelector = null;
        webContentHandlerCreator = null;

        // The acceptor is stopped first and the thread interrupted next; both references are
        // dropped, so a later init would build new ones.
        if (jeusAcceptor != null) {
            jeusAcceptor.stop();
            jeusAcceptor = null;
        }
        if (acceptorThread != null) {
            acceptorThread.interrupt();
            acceptorThread = null;
        }
    }

    /**
     * The real listen port while an acceptor exists; INVALID_PORT (-1) before init and after
     * destroy.
     */
    public int getServerSocketPort() {
        if (jeusAcceptor != null) {
            return jeusAcceptor.getRealListenPort();
        } else {
            return INVALID_PORT;
        }
    }
}
