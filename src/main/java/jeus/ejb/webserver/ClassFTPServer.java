/*
 * Accepts class transfer connections that the shared unified transport server routes to it under
 * the alias of its port. export creates the worker pool and an NIO selector and registers the
 * listener. Each routed connection then gets a stream handler whose reader and writer come from
 * ClassFTPMessageHandlerCreator, and is registered with that selector.
 */
package jeus.ejb.webserver;

import java.io.IOException;

import jeus.io.Selector;
import jeus.io.handler.StreamHandler;
import jeus.io.helper.IOComponentCreator;
import jeus.io.impl.nio.handler.SecureNIOStreamHandler;
import jeus.server.JeusEnvironment;
import jeus.server.Server;
import jeus.server.work.ManagedThreadPool;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.transport.TransportException;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.transport.unification.virtual.VirtualServerTransport;
import jeus.transport.unification.virtual.VirtualTransportListener;
import jeus.util.cnet.classftp.ClassFTPProtocol;

public class ClassFTPServer implements VirtualTransportListener, ClassFTPProtocol {
    private IOComponentCreator ioComponentCreator;

    /**
     * The alias is the server's listen port plus 3, e.g. 9736 gives 9739.
     */
    private final int port = JeusEnvironment.currentServerContext().getListenPort() + 3;
    private Selector selector;
    private ManagedThreadPool managedThreadPool;
    private UnifiedTransportServer transportServer = Server.getInstance().getBaseUnifiedTransportServer();

    public ClassFTPServer() {
        ioComponentCreator = transportServer.createIOComponentCreator(getId());
    }

    /**
     * The thread pool and selector are created before registering, because onTransport uses both
     * as soon as connections are routed here.
     */
    public void export() throws WebServerException {
        managedThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();
        // selector type 1 : NIO
        selector = ioComponentCreator.createSelector(getId() + "-" + "Selector", 1, false);
        transportServer.register(this);
    }

    public void unexport() throws WebServerException {
        transportServer.unregister(this);
    }

    /**
     * Always reports active.
     */
    public boolean isActive() {
        return true;
    }

    public String getId() {
        return "ClassFTP";
    }

    public String[] getAliases() {
        return new String[]{String.valueOf(port)};
    }

    public String getExposeName() {
        return getId();
    }

    public void onTransport(VirtualServerTransport transport) throws TransportException {
        try {
            // Called before the stream handler is built for the connection.
            transport.separate();
            ClassFTPSession session = new ClassFTPSession(managedThreadPool);
            StreamHandler streamHandler;
            // A secure connection reuses the transport's existing secure NIO handler and is given
            // no thread pool. A plain connection gets the system thread pool.
            if (transport.isSecure()) { //SSL noblocking
                SecureNIOStreamHandler secureNIOStreamHandler = (SecureNIOStreamHandler) transport.getUnifiedTransport()
                        .getStreamHandler();
                streamHandler = ioComponentCreator.createStreamHandler(transport.getSocket(), session,
                        new ClassFTPMessageHandlerCreator(), null, secureNIOStreamHandler);
            } else {
                streamHandler = ioComponentCreator.createStreamHandler(transport.getSocket(), session,
                        new ClassFTPMessageHandlerCreator(), managedThreadPool);
            }
            // Every connection shares the one selector created in export.
            streamHandler.registerTo(selector);
        } catch (IOException e) {
            throw new TransportException(e);
        }
    }

    public void processException() {

    }
}
