/*
 * Runs the distributed session network endpoint as a lifecycle component: doStart binds a
 * listening transport server on this server's own address and listen port and hands incoming
 * connections to the accept listener passed as the first start parameter, and doStop tears it
 * down. Outbound, connectToTarget opens a client transport to a peer and announces this server's
 * name with a one-way message, and sendPacket runs request/reply exchanges over such a connection.
 * The connection timeout from the constructor is used on both the listening and the outbound
 * configs, while the thread reservation applies only to the listening server.
 */
package jeus.sessionmanager.distributed.network;

import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.logging.Level;

import jeus.net.SocketID;
import jeus.server.JeusEnvironment;
import jeus.server.Server;
import jeus.sessionmanager.Constants;
import jeus.server.lifecycle.LifeCycleSupport;
import jeus.sessionmanager.util.SessionManagerUtil;
import jeus.transport.TransportAcceptListener;
import jeus.transport.TransportException;
import jeus.transport.TransportFactory;
import jeus.transport.TransportWaitTimeoutException;
import jeus.transport.jeus.JEUSClientTransport;
import jeus.transport.jeus.JEUSTransportConfig;
import jeus.transport.jeus.JEUSTransportServer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;

public class TransportSessionTransceiver extends LifeCycleSupport implements SCConstants {
    private static final transient JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;
    /**
     * Passed to the transport as its non-blocking write limit and restart value; the restart value
     * is kept below the limit.
     */
    private static final int NETWORK_WRITE_LIMIT = 10 * 1024 * 1024; // 10MB
    private static final int NETWORK_WRITE_RESTART_LIMIT = 3 * 1024 * 1024; // 3MB

    private int connectionTimeout;
    private int replyWaitTimeout;

    private JEUSTransportServer transportServer;
    private JEUSTransportConfig transportConfig;
    private TransportFactory transportFactory;
    private int reservedThreadNum;

    public TransportSessionTransceiver(int reservedThreadNum, long connectionTimeout, long replyWaitTimeout) {
        this.reservedThreadNum = reservedThreadNum;
        // The long timeouts are stored as int, the type that the transport config setters and the
        // request call take here.
        this.connectionTimeout = SessionManagerUtil.safeCasting(connectionTimeout);
        this.replyWaitTimeout = SessionManagerUtil.safeCasting(replyWaitTimeout);

        // If the lookup fails, the exception is only printed and transportFactory stays null until
        // connectToTarget looks the factory up again.
        try {
            transportFactory = TransportFactory.getTransportFactory("jeus");
        } catch (TransportException e) {
            e.printStackTrace();
        }
    }

    /**
     * params[0] must be a TransportAcceptListener. The config is filled in before bind so that the
     * bound server gets this name, these write limits, this thread pool and this address.
     */
    @Override
    protected void doStart(Object[] params) throws Throwable {
        //transport server를 생성한다.

        transportConfig = (JEUSTransportConfig) transportFactory.createTransportConfig();
        setTransportConfig(transportConfig);

        transportServer = (JEUSTransportServer) transportFactory.bind(transportConfig);

        /* set transport accept listener */
        transportServer.setAcceptListener((TransportAcceptListener) params[0]);

        /*start Transport Server*/
        transportServer.start();
    }

    /**
     * The virtual ID set here matches the one connectToTarget puts on its outbound configs, so
     * both ends of a connection use the same ID.
     */
    private void setTransportConfig(JEUSTransportConfig transportConfig) {
        transportConfig.setName("DistributedSessionTransceiver");

        transportConfig.setNonBlockingWriteLimit(NETWORK_WRITE_LIMIT);
        transportConfig.setNonBlockingWriteRestart(NETWORK_WRITE_RESTART_LIMIT);
        transportConfig.setManagedThreadPoolFactory(new SessionManagedThreadPoolFactory(reservedThreadNum));

        String host = JeusEnvironment.currentServerContext().getLocalAddress();
        int port = JeusEnvironment.getListenPort();

        transportConfig.setHost(host);
        transportConfig.setPort(port);
        transportConfig.setVirtualID("DistributedSessionServer");
        transportConfig.setConnectTimeout(connectionTimeout);
    }

    /**
     * Errors from stop are swallowed and the field is cleared either way, so getConnectionCount
     * after a stop fails on the null server.
     */
    @Override
    protected void doStop(Object[] param) throws Throwable {
        //transport server를 종료한다.
        if (transportServer != null) {
            try {
                transportServer.stop();
            } catch (Throwable ignored) {
            }
        }
        transportServer = null;
    }

    /**
     * Connects to the target server and announces this server's name.
     *
     * @param myName        name sent to the target after connecting
     * @param targetAddress address of the target server
     * @return the started connection, or null if connecting failed
     */
    public JEUSClientTransport connectToTarget(String myName, InetSocketAddress targetAddress) {
        JEUSClientTransport targetConnection = null;
        try {
            // Reassigns the shared transportFactory field, so a factory that failed in the
            // constructor is retried here.
            transportFactory = TransportFactory.getTransportFactory("jeus");
            JEUSTransportConfig transportConfig = (JEUSTransportConfig) transportFactory.createTransportConfig();

            transportConfig.setHost(targetAddress.getAddress().getHostAddress());
            transportConfig.setPort(targetAddress.getPort());
            transportConfig.setVirtualID("DistributedSessionServer");
            transportConfig.setConnectTimeout(connectionTimeout);
            transportConfig.setConnectTryCount(0);
            // Outbound connections take their SSL settings from the server's base unified
            // transport config.
            transportConfig.setSSLConfig(Server.getInstance().getBaseUnifiedTransportServer().getConfig().getSSLConfig());
            transportConfig.setSelectorGroupName("ejb_session[" + myName + "]");
            targetConnection = (JEUSClientTransport) transportFactory.connect(transportConfig);
            // If starting or sending the name fails, the failure is logged (or printed when only
            // FINE or FINEST is enabled), the connection is stopped with errors ignored, and null
            // is returned.
            try {
                targetConnection.start();
                /*send oneway packet with my cluster name*/
                targetConnection.oneway(myName);
            } catch (Throwable e) {
                Level level;
                if (logger.isLoggable(JeusMessage_Session3._37115_LEVEL)) {
                    level = JeusMessage_Session3._37115_LEVEL;
                    logger.log(level, JeusMessage_Session3._37115, e.getMessage());
                } else if (logger.isLoggable(Level.FINE) || logger.isLoggable(Level.FINEST)) {
                    e.printStackTrace();
                }
                try {
                    if (targetConnection != null) {
                        targetConnection.stop();
                    }
                } catch (Throwable ignored2) {
                }
                targetConnection = null;
            }
        } catch (TransportException e) {
            return null;
        }

        return targetConnection;
    }

    /**
     * Reads the listening server, so it must be called between doStart and doStop.
     */
    public int getConnectionCount() {
        return transportServer.getConnectionCount();
    }

    /**
     * Returns null for every packet and socket.
     */
    public SessionPacket transceive(SessionPacket sp, SocketID socketID) {
        return null;
    }

    /**
     * Always returns the shared empty table from Constants.
     */
    public Hashtable getConnectionStatus() {
        return Constants.EMPTY_HASHTABLE;
    }

    /**
     * @param targetConnection transport to send packet
     * @param sp               packet to send
     * @return reply packet
     */
    public SessionPacket sendPacket(JEUSClientTransport targetConnection,
                                    SessionPacket sp) {
        // Returns null when the connection is null or disconnected, or when the request throws a
        // TransportException, so callers must treat null as "no reply".
        SessionPacket replySession = null;

        try {
            if (targetConnection != null && targetConnection.isConnected()) {
                replySession = (SessionPacket) targetConnection.request(sp, replyWaitTimeout);
            }
        } catch (TransportException e) {
            // A reply timeout is logged with the remote address and the packet opcode; any other
            // transport error is logged with its exception alone.
            if ((Object) e instanceof TransportWaitTimeoutException) {
                Level level;
                if (logger.isLoggable(JeusMessage_Session3._37021_LEVEL)) {
                    level = JeusMessage_Session3._37021_LEVEL;
                    logger.log(level, JeusMessage_Session3._37021, new Object[]{"(" + targetConnection.getRemoteSocketAddress() + ")",
                            "Empty Header ^^", sp.getOpcode()}, e);
                }
            } else {
                if (logger.isLoggable(JeusMessage_Session3._37109_LEVEL)) {
                    logger.log(JeusMessage_Session3._37109_LEVEL, JeusMessage_Session3._37109, e);
                }
            }
        }

        return replySession;
    }
}
