/*
 * Starts and stops the listening side of the distributed session network: it creates a worker
 * pool, builds and exports an Endpoint on the given host and virtual port, and then wraps that
 * endpoint in an SCTransceiver for outgoing requests. As the endpoint's ConnectionListenerFactory
 * it supplies a listener for each accepted socket, and all these listeners share the pool and
 * transceiver. startService must succeed before the transceiver, listeners or watch registration
 * are usable. destroy releases the transceiver, endpoint and pool in that order.
 */
package jeus.servlet.session2.distributed.network;

import java.io.IOException;
import java.net.Socket;

import javax.management.InstanceAlreadyExistsException;

import jeus.io.helper.JeusIOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.JeusSSLConfiguration;
import jeus.net.SocketID;
import jeus.net.SocketStreamResurrectListener;
import jeus.net.impl.NodeInfo;
import jeus.server.enginecontainer.EngineContainer;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.servlet.session.p2p.SCAddress;
import jeus.servlet.session.p2p.SCConstants;
import jeus.servlet.session2.distributed.SCRemoteContainer;
import jeus.util.CommonExecutor;
import jeus.util.PooledExecutorFactory;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer7;

public class SessionServerAcceptor implements SCConstants, ConnectionListenerFactory {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.session.distributed");

    private Endpoint endpoint = null;
    NodeInfo nodeInfo = null;

    private static final String THREAD_NAME_PREFIX = "DistributedSessionServerAcceptor";
    private int threadPoolMinSize = 2;
    private int threadPoolMaxSize = 5;
    private long threadPoolResizePeriod = 3600000;
    boolean isNonBlocking = true;
    private int connectionTimeout = 5000;
    private int replyWaitTimeout = 20000;

    boolean isSSL = false;

    /**
     * Owned by this instance. It is created by startService and shut down by destroy.
     */
    private CommonExecutor pooledExecutor;
    private SCRemoteContainer remoteContainer;

    private SCTransceiver transceiver;

    public SessionServerAcceptor(int threadPoolMinSize, int threadPoolMaxSize, long threadPoolResizePeriod,
                                 boolean isNio, int connectionTimeout, int replyWaitTimeout,
                                 SCRemoteContainer remoteContainer) {
        this.threadPoolMinSize = threadPoolMinSize;
        this.threadPoolMaxSize = threadPoolMaxSize;
        this.threadPoolResizePeriod = threadPoolResizePeriod;
        this.isNonBlocking = isNio;
        this.connectionTimeout = connectionTimeout;
        this.replyWaitTimeout = replyWaitTimeout;
        this.remoteContainer = remoteContainer;
    }


    public void startService(String hostname, int virtualPort) throws Exception, InstanceAlreadyExistsException {
        if (hostname == null) {
            throw new IOException("failed to start a session server acceptor. Host name is null");
        }

        SCAddress localId = remoteContainer.getLocalSessionContainer().localId;
        // Endpoint identity built from the engine id and the port; for engine id "E" and port 9999
        // this gives "E-9999".
        String virtualID = localId.getEngineId() + "-" + String.valueOf(virtualPort);
        if (logger.isLoggable(JeusMessage_WebContainer7._7080_LEVEL)) {
            logger.log(JeusMessage_WebContainer7._7080_LEVEL, JeusMessage_WebContainer7._7080, virtualID);
        }

        // The factory takes the maximum size before the minimum, the reverse of the constructor's
        // order.
        pooledExecutor = PooledExecutorFactory.createPooledExecutor(THREAD_NAME_PREFIX,
                threadPoolMaxSize, threadPoolMinSize, threadPoolResizePeriod);

        String name = "DistributedSessionRouterAcceptor";
        // With SSL the node is identified only by host and port; otherwise it also carries the
        // engine base port and the virtual id.
        if(isSSL) {
            nodeInfo = new NodeInfo(hostname, virtualPort);
        } else {
            nodeInfo = new NodeInfo(hostname, EngineContainer.getBasePort(), virtualPort, virtualID);
        }

        try {
            WebProperties props = PropertyUtil.getContainerProperties();
            // Chooses a non-blocking creator, limited by the session write-limit and write-restart
            // byte properties, or a blocking one. It passes this object as the listener factory
            // and supplies the SSL context only when isSSL is set.
            endpoint = new Endpoint(name, isNonBlocking ? JeusIOComponentCreator.createNIOCreator("IO-" + name, props.SESSION_WRITE_LIMIT_BYTE.value, props.SESSION_WRITE_RESTART_BYTE.value) : JeusIOComponentCreator.createBlockingCreator("IO-" + name, 0),
                                    nodeInfo,
                                  new ContentHandlerCreator(),
                                    this, isSSL ? JeusSSLConfiguration.sslContext : null);
            // The connect timeout must be set before export, which starts accepting connections.
            endpoint.setConnectTimeout(connectionTimeout);
            endpoint.export();
        } catch (Exception e) {
            if (endpoint != null) {
                endpoint.unexport();
                endpoint = null;
            }
            if (pooledExecutor != null) {
                pooledExecutor.shutdownNow(null);
                pooledExecutor = null;
            }
            throw e;
        }

        transceiver = new SCTransceiver(endpoint, localId, connectionTimeout, replyWaitTimeout);
    }

    /**
     * The transceiver goes first so requests blocked in transceive are released with null before
     * the endpoint is unexported. The null checks make a second call or a call after a failed
     * start harmless.
     */
    public void destroy() {
        if (transceiver != null) {
            transceiver.destroy();
            transceiver = null;
        }

        if (endpoint != null) {
            nodeInfo = null;
            endpoint.unexport();
            endpoint = null;
        }

        if (pooledExecutor != null) {
            pooledExecutor.shutdownNow(null);
            pooledExecutor = null;
        }

        remoteContainer = null;
        nodeInfo = null;
    }

    public SCTransceiver getTranceiver() {
        return transceiver;
    }


    /**
     * Each accepted socket gets its own MessageHandler bound to the local session container. The
     * handler, pool and remote container are shared through the listener.
     */
    public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
        return new SessionManagerAcceptorConnectionListener(new MessageHandler(remoteContainer.getLocalSessionContainer(), transceiver),
                                                             remoteContainer, pooledExecutor);
    }

    /**
     * Asks the endpoint to watch the peer's stream with the given period and to call the listener
     * on resurrection. Returns false if startService has not completed or an argument is null.
     */
    public boolean registerServerForChecking(SocketID socketID, SocketStreamResurrectListener listener, long period) {
        if (socketID == null || endpoint == null || listener == null) {
            return false;
        }

        endpoint.registerWatchSocketStream(socketID, listener, period, null, connectionTimeout, replyWaitTimeout);

        return true;
    }
    public boolean unregisterServerForChecking(SocketID socketID) {
        if (socketID == null || endpoint == null) {
            return false;
        }
        endpoint.cancelWatchSocketStream(socketID);
        return true;
    }

}
