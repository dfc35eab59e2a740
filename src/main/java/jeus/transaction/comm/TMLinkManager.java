/*
 * Sets up the transaction manager's network side: it creates the root and subordinate coordinator
 * proxies and two worker pools, then exports a jeus.io Endpoint that listens either on the
 * requested port or on the first free port found by a scan. The manager is handed to the Endpoint
 * as its ConnectionListenerFactory, so connections are given TMLink listeners from
 * createConnectionListener, and getLink reads that listener back from an outgoing socket stream.
 * init must run before any other method, because myInfo, endPoint and both executors are assigned
 * only there. unexport then stops the pools and the endpoint.
 */
package jeus.transaction.comm;

import java.io.IOException;
import java.net.Socket;

import javax.management.ObjectName;

import jeus.io.helper.JeusIOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.ConnectorException;
import jeus.net.Endpoint;
import jeus.net.SocketID;
import jeus.net.impl.SocketStreamImpl;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.util.CommonExecutor;
import jeus.util.JeusPort;
import jeus.util.PooledExecutorFactory;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM1;

final public class TMLinkManager implements ConnectionListenerFactory {

    private static final transient JeusLogger logger =
        (JeusLogger) JeusLogger.getLogger("jeus.transaction");

    private static final String CLIENT_WORKER_POOL_NAME = "TMLink.Client";
    private static final String SERVER_WORKER_POOL_NAME = "TMLink.Server";

    protected static final int backlog = 1000;
    /**
     * Port the endpoint was exported on, as returned by init, including a port picked by the scan;
     * unexport connects to it.
     */
    private int port;
    /**
     * Chooses the I/O creator for every Endpoint built here (default creator when true, a blocking
     * creator otherwise) and also decides whether unexport makes its local connection.
     */
    private final boolean isNonBlocking;

    protected ObjectName parentName;

    /**
     * Identity of this transaction manager (address, port, start time, connector ID); getGTID,
     * toString and getMyInfo read it, so they need init to have run first.
     */
    private TMInfo myInfo;

    // jeus.io related components
    // pooledExecutorServer is used for executing TMLinks for worker-pool-id "TMLink.Server"
    // pooledExecutorClient is used for executing TMLinks for worker-pool-id "TMLink.Client"
    CommonExecutor pooledExecutorServer, pooledExecutorClient;
    /**
     * Both proxies are created anew by each init call and receive this manager.
     */
    RootCoordinatorProxy rootProxy;
    SubCoordinatorProxy subProxy;
    private Endpoint endPoint;

    /**
     * transaction manager communication protocol version 1
     */
    public static final int TM_PROTOCOL_VERSION = 1;

    /**
     * Constructs a <code>TMLinkManager</code> instance.
     * @param isNonBlocking true if connection manager(jeus.io) uses non-blocking channel
     * @param isServerVM true if VM is server VM
     */
    public TMLinkManager(boolean isNonBlocking, boolean isServerVM) {
        this.isNonBlocking = isNonBlocking;
    }

    /**
     * initialize communiation system
     * @param ipaddr the IP the Tx is bound to
     * @param port requested port number, 0 to search for an available one
     * @param starttime the start time in milli-timestamp
     * @param conId connector ID
     * @param size initial worker thread count
     * @param max max worker thread count
     * @param resizingPeriod thread resizing period
     * @exception IOException raised when exporting is failed
     * @return port number that RootCoordinator listens to
     */
    public final int init(byte[] ipaddr, int port, int starttime,
                           int conId, int size, int max, long resizingPeriod)
	throws IOException {
        if (logger.isLoggable(JeusMessage_TM1._3203_LEVEL)) {
            logger.logp(JeusMessage_TM1._3203_LEVEL, "TMLinkManager", "init",
                        JeusMessage_TM1._3203, new Object[] { String.valueOf(port),
                        String.valueOf(size), String.valueOf(max),
                        String.valueOf(resizingPeriod) });
        }

        this.rootProxy = new RootCoordinatorProxy(this);
        this.subProxy = new SubCoordinatorProxy(this);
        // Both pools get the same size, max and resizingPeriod and are built before any export
        // happens.
        this.pooledExecutorServer = PooledExecutorFactory.createPooledExecutor
            (SERVER_WORKER_POOL_NAME, max, size, resizingPeriod);
        this.pooledExecutorClient = PooledExecutorFactory.createPooledExecutor
            (CLIENT_WORKER_POOL_NAME, max, size, resizingPeriod);

        // A port of 0 starts the scan; on that path conId is never used and the TMInfo carries -1
        // as its connector ID.
        if (port == 0) {
            port = getAvailablePort(ipaddr, starttime);
        } else {
            myInfo = new TMInfo(ipaddr, port, starttime, conId);
            String name = "TMLinkManager";
            // jeus.io control channel
            endPoint = new Endpoint(name, isNonBlocking ? JeusIOComponentCreator.DEFAULT_CREATOR :
                JeusIOComponentCreator.createBlockingCreator("IO-"+name, 0),
                myInfo, new ContentHandlerCreator(), this, null);
            // A failed export propagates as IOException, and this.port is then left unchanged.
            endPoint.export();
        }

        // The parameter may have been replaced by the scan, e.g. a request for 0 with TMBase+30
        // free stores and returns TMBase+30.
        this.port = port;

        if (logger.isLoggable(JeusMessage_TM1._3209_LEVEL)) {
            logger.logp(JeusMessage_TM1._3209_LEVEL, "TMLinkManager", "export",
                        JeusMessage_TM1._3209);
        }

        return port;
    }

    private int getAvailablePort(byte[] ipaddr, int starttime)
	throws TMException {
        if (logger.isLoggable(JeusMessage_TM1._3205_LEVEL)) {
            logger.logp(JeusMessage_TM1._3205_LEVEL, "TMLinkManager", "getAvailablePort",
                        JeusMessage_TM1._3205, String.valueOf(JeusPort.TMBase));
        }

        // Built with port 0 as a placeholder; the loop sets the real candidate port before each
        // export.
        myInfo = new TMInfo(ipaddr, 0, starttime, -1);
        String name = "TMLinkManager";
        Endpoint point = new Endpoint(name, isNonBlocking ? JeusIOComponentCreator.DEFAULT_CREATOR :
            JeusIOComponentCreator.createBlockingCreator("IO-"+name, 0),
            myInfo, new ContentHandlerCreator(),this,null);
        // Tries offsets 30 through 255, i.e. 226 candidate ports. If TMBase+30 and TMBase+31 fail
        // to export, the result is TMBase+32.
        for(int i = 30; i < 256; i++) {
            try {
                int port = JeusPort.TMBase + i;
                myInfo.setPort(port);
                point.setPort(myInfo);
                // The same Endpoint is reused for every attempt with only its port changed; any
                // Throwable from export moves on to the next offset.
                point.export();

                if (logger.isLoggable(JeusMessage_TM1._3208_LEVEL)) {
                    logger.logp(JeusMessage_TM1._3208_LEVEL, "TMLinkManager", "getAvailablePort",
                                JeusMessage_TM1._3208, String.valueOf(JeusPort.TMBase + i));
                }

                // Only an endpoint that exported successfully is kept for getLink and unexport.
                endPoint=point;
                return port;
            } catch (Throwable t) {
                if (logger.isLoggable(JeusMessage_TM1._3206_LEVEL)) {
                    logger.logp(JeusMessage_TM1._3206_LEVEL, "TMLinkManager", "getAvailablePort",
                                JeusMessage_TM1._3206, String.valueOf(JeusPort.TMBase + i));
                }
            }
        }

        // Reached only when every candidate failed.
        throw new TMException
	    (JeusMessage_TM1._3207, new String[] { String.valueOf(JeusPort.TMBase),
		String.valueOf(JeusPort.TMBase + 255) });
    }

    public final void unexport() {
        if (logger.isLoggable(JeusMessage_TM1._3210_LEVEL)) {
            logger.logp(JeusMessage_TM1._3210_LEVEL, "TMLinkManager", "unexport",
                        JeusMessage_TM1._3210);
        }

        // Pools are stopped before the endpoint. This assumes init succeeded; otherwise these
        // fields are null.
        pooledExecutorServer.shutdownNow(null);
        pooledExecutorClient.shutdownNow(null);
        endPoint.unexport();
        // Only for a TMInfo without a virtual ID and in blocking mode: a single connection to
        // localhost on the stored port is opened and closed, and any failure is ignored.
        if (myInfo.getVirtualID()==null && !isNonBlocking) {
            Socket s;
            try {
                s = new Socket("localhost",port);
                s.close();
            } catch (Throwable ex) {}
        }
    }

    public final TMLink getLink(final SocketID tmServer)
        throws ConnectorException {
        // The returned stream is cast to SocketStreamImpl, and its listener to TMLink, which
        // matches the listeners this factory creates.
        SocketStreamImpl sockStreamImpl =
            (SocketStreamImpl) (Object) endPoint.getSocketStream(tmServer,
                1, new Integer(1), 0, 0);

        return (TMLink)sockStreamImpl.getListener();
    }

    public final String getGTID(long ltid) {
        return myInfo.getGTID(ltid);
    }

    public final String toString() {
        return myInfo.toString();
    }

    /**
     * Each connection gets a new TMLink bound to this manager; the socket and its ID are not used.
     */
    public final ConnectionListener createConnectionListener(Socket socket, 
        SocketID socketID) {
        return new TMLink(this);
    }

    public final TMInfo getMyInfo() {
        return myInfo;
    }
}
