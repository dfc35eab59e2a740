/*
 * Exposes a server-side "FileTransfer" service on the base unified transport server and gives each
 * incoming connection its own FileTransferSession. export builds a managed thread pool, an IO
 * component creator that matches the transport's IO type and SSL settings, and a selector, and
 * then registers this object as a listener. When the transport delivers a connection, onTransport
 * attaches a stream handler built around that session and registers the handler with the shared
 * selector. export must run before onTransport or unexport, because both use the fields it sets.
 */
package jeus.server.filetransfer;

import java.io.IOException;

import jeus.io.Selector;
import jeus.io.handler.StreamHandler;
import jeus.io.helper.IOComponentCreator;
import jeus.io.impl.nio.handler.SecureNIOStreamHandler;
import jeus.io.protocol.ssl.SSLConfig;
import jeus.server.JeusServerException;
import jeus.server.Server;
import jeus.server.work.ManagedThreadPool;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.transport.TransportException;
import jeus.transport.unification.UnifiedTransportIoType;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.transport.unification.virtual.VirtualServerTransport;
import jeus.transport.unification.virtual.VirtualTransportListener;

public class FileTransfer implements VirtualTransportListener {
    /**
     * the service ID of the file transfer operation on the server-side socket transport layer.
     */
    public static final String FILE_TRANSFER_ID = "FileTransfer";

    /**
     * Passed to createSelector as the number of selectors; being protected, a subclass can change
     * it before export runs.
     */
    protected int numOfSelector = 1;

    private UnifiedTransportServer transportServer;
    private IOComponentCreator ioComponentCreator;
    protected Selector selector;

    private ManagedThreadPool managedThreadPool;

    public void export() throws JeusServerException {
        managedThreadPool = ManagedThreadPoolFactory.createManagedThreadPool(FileTransfer.class.getSimpleName());

        transportServer = Server.getInstance().getBaseUnifiedTransportServer();
        // The created components require client authentication only when the transport has an SSL
        // config that needs it; a null config means none is required.
        SSLConfig sslConfig = transportServer.getConfig().getSSLConfig();
        // selector type 1: non-blocking, 2: blocking
        ioComponentCreator = new IOComponentCreator(transportServer.getConfig().getIoType() == UnifiedTransportIoType.NON_BLOCKING ? 1 : 2,
                FILE_TRANSFER_ID, transportServer.getSSLContext(), true, sslConfig != null && sslConfig.isNeedClientAuth());

        selector = ioComponentCreator.createSelector(getId(), numOfSelector, false);
        // Registration comes after the pool, creator and selector are set, so a delivered
        // connection finds all three ready.
        transportServer.register(this);
    }

    public void unexport() throws JeusServerException {
        // Unregistering before destroying the selector stops new connections from being handed a
        // selector that is already gone.
        transportServer.unregister(this);
        selector.destroySelector();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public String getId() {
        return FILE_TRANSFER_ID;
    }

    @Override
    public String[] getAliases() {
        return new String[0];
    }

    @Override
    public String getExposeName() {
        return getId();
    }

    @Override
    public void onTransport(VirtualServerTransport transport) throws TransportException {
        try {
            transport.separate();
            FileTransferSession session = new FileTransferSession(managedThreadPool);
            StreamHandler streamHandler;
            // A secure transport reuses the SSL stream handler already attached to the unified
            // transport and is given no thread pool; a plain transport gets the managed pool
            // instead.
            if (transport.isSecure()) {
                SecureNIOStreamHandler secureNIOStreamHandler = (SecureNIOStreamHandler) transport.getUnifiedTransport().getStreamHandler();
                streamHandler = ioComponentCreator.createStreamHandler(transport.getSocket(),
                        session,
                        new FileTransferMessageHandlerCreator(session),
                        null,
                        secureNIOStreamHandler);
            } else {
                streamHandler = ioComponentCreator.createStreamHandler(transport.getSocket(),
                        session,
                        new FileTransferMessageHandlerCreator(session),
                        managedThreadPool);
            }
            // The session receives its handler before the handler joins the selector, so it holds
            // the handler before any read event reaches it.
            session.setStreamHandler(streamHandler);
            streamHandler.registerTo(selector);
        } catch (IOException ioe) {
            // The listener signature allows only TransportException, so an IOException is wrapped.
            throw new TransportException(ioe);
        }
    }

    /**
     * Does nothing, so exceptions reported through this callback are dropped.
     */
    @Override
    public void processException() {

    }
}
