/*
 * Keeps one shared connection per remote node and sends packets to it, either fire-and-forget or
 * blocking until a reply arrives. A single static endpoint, built once in the static block,
 * creates every socket stream. getTransceiver connects through start and caches the transceiver in
 * a static map keyed by node. stop and destroy close the streams and take them out of the map. Two
 * atomic flags make the stop sequence and the socket teardown each run at most once, even when
 * callers race.
 */
package jeus.sessionmanager.central.network;

import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.io.helper.JeusIOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.JeusSSLConfiguration;
import jeus.net.NoListenID;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.helper.MsgSync;
import jeus.net.impl.NodeInfo;
import jeus.net.impl.SocketStream14;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.central.CentralConstants;
import jeus.sessionmanager.util.SessionManagerUtil;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session2;
import jeus.sessionserver.central.network.Packet;

/**
 * Creates transceiver to communicate with JVM.
 */
public class SessionServerTransceiver {

    private static final JeusLogger logger = Constants.CENTRAL_SESSION_LOGGER;

    // transceivers are shared per node

    private static final ConcurrentHashMap LOCAL_TRANSCEIVER_MAP = new ConcurrentHashMap();
    /**
     * Shared by all instances; start writes the current time here before each connect, so the
     * remote side can work out the clock difference. Its only shown caller, start from
     * getTransceiver, runs while holding the map lock, so these writes never overlap.
     */
    private static final Object[] connectPiggybackData = new Object[1];
    private static Endpoint endpoint;

    /**
     * Starts false; start sets it true, and stop's compare-and-set lets only the first stop call
     * do the teardown.
     */
    private AtomicBoolean running = new AtomicBoolean();
    private SocketStream14 sockStream;
    /**
     * Guards the destroy of sockStream so that stop and getSocketStream together destroy it
     * exactly once.
     */
    private AtomicBoolean sockStreamClosed = new AtomicBoolean(false);
    private NodeInfo nodeInfo;
    private int connectionTimeout;
    private int replyWaitTimeout;

    static {
        String name = "BackupSessionTransceiver";
        // Chooses NIO or blocking IO, and SSL or plain sockets, from constants, once per JVM;
        // every transceiver shares this endpoint.
        endpoint = new Endpoint(name,
                CentralConstants.SESSION_CLIENT_USE_NIO ? JeusIOComponentCreator.createNIOCreator("IO-" + name,
                        CentralConstants.WRITE_BUFFER_LIMIT_BYTE, CentralConstants.WRITE_BUFFER_RESTART_BYTE) :
                        JeusIOComponentCreator.createBlockingCreator("IO-" + name, 0),
                new NoListenID(),
                new ContentHandlerCreator(),
                new ConnectionListenerFactory() {
                    @Override
                    public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
                        try {
                            // Each stream gets its own listener; any failure to construct one is
                            // rethrown unchecked, because the factory method cannot throw checked
                            // exceptions.
                            return new SessionTransceiverConnectionListener();
                        } catch (Exception e) {
                            throw new JeusRuntimeException(e);
                        }
                    }
                },
                CentralConstants.SESSION_GLOBAL_USE_SSL ? JeusSSLConfiguration.sslContext : null);
    }

    /**
     * The timeouts are used only when a new transceiver is created; a cached one keeps the values
     * it was first given.
     */
    public static SessionServerTransceiver getTransceiver(NodeInfo nodeInfo, long connectTimeout, long replyWaitTimeout) throws IOException {
        SessionServerTransceiver transceiver = (SessionServerTransceiver) LOCAL_TRANSCEIVER_MAP.get(nodeInfo);

        if (transceiver == null) {
            synchronized (LOCAL_TRANSCEIVER_MAP) {
                // Checked again under the lock so two threads missing the cache together do not
                // both connect to the same node.
                transceiver = (SessionServerTransceiver) LOCAL_TRANSCEIVER_MAP.get(nodeInfo);
                if (transceiver == null) {
                    transceiver = new SessionServerTransceiver(nodeInfo, connectTimeout, replyWaitTimeout);
                    // The transceiver reaches the map only through start, after a successful
                    // connect; if connecting throws, nothing is cached and the next call tries
                    // again.
                    transceiver.start();
                }
            }
        }

        return transceiver;
    }

    public static void destroy() {
        SessionServerTransceiver transceiver;
        // stop already removes each entry from the map; iter.remove on the concurrent map's view
        // tolerates the entry being gone.
        for (Iterator iter = LOCAL_TRANSCEIVER_MAP.values().iterator(); iter.hasNext();) {
            transceiver = (SessionServerTransceiver) iter.next();
            transceiver.stop();
            iter.remove();
        }

        // Done after all transceivers are stopped, since they all share this endpoint.
        endpoint.unexport();
    }

    private SessionServerTransceiver(NodeInfo nodeInfo, long connectionTimeout, long replyWaitTimeout) {
        this.nodeInfo = nodeInfo;
        this.connectionTimeout = SessionManagerUtil.safeCasting(connectionTimeout);
        this.replyWaitTimeout = SessionManagerUtil.safeCasting(replyWaitTimeout);
    }

    private void start() throws IOException {
        running.set(true);

        if (logger.isLoggable(JeusMessage_Session2._22100_LEVEL)) {
            logger.log(JeusMessage_Session2._22100_LEVEL, JeusMessage_Session2._22100);
        }

        try {
            //
            // To calculate a time difference between participants.
            //
            connectPiggybackData[0] = System.currentTimeMillis();
            // CONNECTION_RETRY_COUNT, the piggyback time and both timeouts go to the endpoint,
            // which opens or returns the stream for this node.
            sockStream = (SocketStream14) endpoint.getSocketStream(nodeInfo, CentralConstants.CONNECTION_RETRY_COUNT,
                    connectPiggybackData, connectionTimeout, replyWaitTimeout);
            sockStreamClosed.set(false);

            if (logger.isLoggable(JeusMessage_Session2._22101_LEVEL)) {
                logger.log(JeusMessage_Session2._22101_LEVEL, JeusMessage_Session2._22101, nodeInfo);
            }
        } catch (IOException e) {
            if (logger.isLoggable(JeusMessage_Session2._22102_LEVEL)) {
                logger.log(JeusMessage_Session2._22102_LEVEL, JeusMessage_Session2._22102, e);
            }

            throw e;
        }

        LOCAL_TRANSCEIVER_MAP.put(nodeInfo, this);
    }

    public void stop() {
        // A second or concurrent stop, or a stop on a transceiver that never started, returns at
        // once.
        if (!running.compareAndSet(true, false)) {
            return;
        }

        if (logger.isLoggable(JeusMessage_Session2._22103_LEVEL)) {
            logger.log(JeusMessage_Session2._22103_LEVEL, JeusMessage_Session2._22103);
        }

        if (sockStream != null) {
            if (sockStreamClosed.compareAndSet(false, true)) {
                sockStream.destroy();
                sockStream = null;
            }
        }

        LOCAL_TRANSCEIVER_MAP.remove(nodeInfo);

        if (logger.isLoggable(JeusMessage_Session2._22105_LEVEL)) {
            logger.log(JeusMessage_Session2._22105_LEVEL, JeusMessage_Session2._22105, nodeInfo);
        }
    }

    public void sendAsync(Packet sndpkt) throws IOException {
        if (!running.get()) {
            throw new IOException("<SessionTransceiver> try to reconnect.");
        }

        // Goes through getSocketStream so that a stream closed by the peer is found and released
        // before use.
        SocketStream14 currentSockStream = getSocketStream();
        if (currentSockStream == null) {
            throw new IOException("<SessionTransceiver> try to reconnect.");
        }

        // Sends without waiting; any reply is left to the connection listener.
        sndpkt.send(currentSockStream);
    }

    public Packet send(Packet sndpkt, MsgSync reply) throws IOException {
        if (!running.get()) {
            throw new IOException("<SessionTransceiver> try to reconnect.");
        }

        SocketStream14 currentSockStream = getSocketStream();
        if (currentSockStream == null) {
            throw new IOException("<SessionTransceiver> try to reconnect.");
        }

        sndpkt.send(currentSockStream, reply);
        // Blocks until the reply arrives or the timeout held by reply runs out; only a byte[]
        // reply is parsed into a Packet, and anything else becomes an IOException.
        Object obj = reply.waitReply();

        if (obj instanceof byte[]) {
            Packet rcvpkt = new Packet();
            rcvpkt.receive((byte[]) obj);

            return rcvpkt;
        } else {
            throw new IOException("<SessionTransceiver> unexpected reply message.");
        }
    }

    private SocketStream14 getSocketStream() {
        // Once a closed stream is destroyed, the field stays null and this instance never
        // reconnects, so every later send fails with the reconnect IOException.
        if (sockStream != null && sockStream.isClosed()) {
            if (sockStreamClosed.compareAndSet(false, true)) {
                sockStream.destroy();
                sockStream = null;
            }
        }

        return sockStream;
    }

    public int getCurrentConnections() {
        // Counts every stream of the shared endpoint across all nodes, not just this
        // transceiver's, and returns 0 when the endpoint gives back null.
        SocketStream[] socketStreams = endpoint.getSocketStreams();
        if (socketStreams != null) {
            return socketStreams.length;
        }

        return 0;
    }

    @Override
    public String toString() {
        // Uses getSocketStream, so even printing a transceiver can destroy a stream that has
        // closed.
        SocketStream info = getSocketStream();

        return (info == null) ? "SessionServerTransceiver(already closed or invalid)" : "SessionServerTransceiver(" + info
                .toString() + ")";
    }
}
