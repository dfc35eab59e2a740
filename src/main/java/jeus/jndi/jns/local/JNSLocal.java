/*
 * Keeps one naming-server connection per NodeInfo in a static table. getLocalServer creates each
 * entry lazily under the table's lock, and startup opens it through one shared Endpoint built in
 * the static initializer. Each instance owns a DirService and a SocketStream. Messages arriving
 * through receiveMessage or receiveRequest reach handle, which passes replication, drop and event
 * messages to the DirService. connectionAccepted stores the cluster address set and marks the
 * cached cluster string stale, so getClusterInfo rebuilds it on its next call. cancel tears an
 * instance down once and removes it from the table, so the next lookup for that node builds a new
 * one.
 */
package jeus.jndi.jns.local;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jeus.io.helper.JeusIOComponentCreator;
import jeus.jndi.io.JndiContentHandlerCreator;
import jeus.jndi.jns.common.ClusterManager;
import jeus.jndi.jns.common.JNS;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.common.NamingServerException;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.JeusSSLConfiguration;
import jeus.net.NoListenID;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusPort;
import jeus.util.JeusRuntimeException;
import java.util.concurrent.atomic.AtomicBoolean;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNSLocal;
import jeus.util.properties.JeusJNDIProperties;
import jeus.util.properties.JeusNetPropertyValues;
import jeus.util.properties.JeusNodeClusterProperties;

/**
 * In-VM connection to a JNS server.
 * Only one instance is kept per {@link NodeInfo}; the instances are held in
 * the static Map {@link JNSLocal#localServerTable localServerTable}.
 * <p>
 * Upon running <code>startup()</code>, DirService is initialized and
 * a socket stream to the JNS server is obtained from the shared connector.
 * Replication and event messages received on that stream are handed
 * to the DirService.
 * </p>
 */
public class JNSLocal extends JNS implements ConnectionListener {
    /**
     * Boxed and passed to getSocketStream in startup as the protocol version argument.
     */
    public static final int JNDI_PROTOCOL_VERSION = 1;

    /**
     * Created in startup; handle forwards replicate, drop and event calls to it, and cancel
     * destroys it.
     */
    private DirService dirService;
    /**
     * Key of this instance in localServerTable and the target passed to getSocketStream.
     */
    NodeInfo localServerID;
    /**
     * Set true in startup and cleared by compareAndSet in cancel, so teardown runs at most once
     * per instance even when several close paths fire.
     */
    private AtomicBoolean running = new AtomicBoolean();
    /**
     * NodeInfo to JNSLocal; Hashtable's own methods are synchronized, and getLocalServer
     * additionally locks it so that check, create and put happen as one step.
     */
    private static final Map localServerTable = new Hashtable();
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jndi");
    /**
     * One endpoint shared by every instance, built and exported once in the static initializer.
     */
    private static Endpoint connector;
    private SocketStream sockStream;
    /**
     * Cluster addresses taken from the piggyback data of the last accepted connection; empty until
     * one arrives.
     */
    private static Set clusterInfoTable;
    /**
     * True when clusterInfoTable has changed since clusterUrl was last built.
     */
    private static boolean invalidClusterInfo;
    /**
     * Cached comma-separated list returned by getClusterInfo; it stays null until the first
     * rebuild.
     */
    private static String clusterUrl;

    private boolean enableCache = true;
    private int connectTimeout;
    private int socketReadTimeout;

    public DirService getDirService() {
        return dirService;
    }

    /**
     * Only reads options; nothing connects until startup. Any cache flag other than "false"
     * (case-insensitive) keeps caching on, and a null env leaves both timeouts at 0.
     */
    private JNSLocal(NodeInfo si, Hashtable envmt) throws NamingServerException {
        this.localServerID = si;
        if (envmt != null) {
            String enableCacheFlag;
            if ((enableCacheFlag = (String) envmt.get("jeus.jndi.enable.cache")) != null)
                if ("false".equalsIgnoreCase(enableCacheFlag))
                    this.enableCache = false;

            connectTimeout = getTimeout(envmt, "jeus.jndi.jns.connecttimeout");
            socketReadTimeout = getTimeout(envmt, "jeus.jndi.jns.connectionduration");
        }

        if (logger.isLoggable(JeusMessage_JNSLocal._40_LEVEL)) {
            logger.log(JeusMessage_JNSLocal._40_LEVEL, JeusMessage_JNSLocal._40);
        }
    }

    /**
     * An unset property yields 0. "30" yields 30, "-5" throws "cannot be negative", and "abc"
     * turns the NumberFormatException into "invalid value abc for ...".
     */
    private int getTimeout(Hashtable env, String propName) throws NamingServerException {
        String str = (String) env.get(propName);

        if (str == null)
            return 0;
        else {
            try {
                int t = Integer.parseInt(str);

                if (t < 0)
                    throw new NamingServerException(propName + " cannot be negative");
                else
                    return t;
            } catch (NumberFormatException e) {
                throw new NamingServerException("invalid value " + str + " for " + propName);
            }
        }
    }

    static {
        // The listener factory casts the incoming SocketID to NodeInfo and returns the pooled
        // instance for it, using no env. A naming error is wrapped in an unchecked exception
        // because the factory method cannot throw checked ones.
        String id = "JNSLocal";
        connector = new Endpoint(id,
                JeusIOComponentCreator.createBlockingCreator("IO-" + id, 0),
                new NoListenID(),
                new JndiContentHandlerCreator(),
                new ConnectionListenerFactory() {
                    public ConnectionListener createConnectionListener(Socket s, SocketID sid) {
                        try {
                            return JNSLocal.getLocalServer((NodeInfo) sid, null);
                        } catch (NamingServerException e) {
                            throw new JeusRuntimeException(e);
                        }
                    }
                },
                JeusJNDIProperties.USE_SSL ? JeusSSLConfiguration.sslContext : null);
        try {
            // An IOException here fails class initialization, so JNSLocal cannot be used at all.
            connector.export();
        } catch (IOException e) {
            throw new JeusRuntimeException(e);
        }

        clusterInfoTable = Collections.EMPTY_SET;
    }

    /**
     * Loopback target. With SSL it uses the JNDI port and no service name; otherwise it uses the
     * base port with service name "JNSServer".
     */
    public static JNSLocal getLocalServer() throws NamingServerException {
        NodeInfo ni = null;
        if (JeusJNDIProperties.USE_SSL) {
            ni = new NodeInfo("127.0.0.1",
                    JeusPort.JNDI,
                    0);
        } else {
            ni = new NodeInfo("127.0.0.1",
                    JeusPort.JeusBase,
                    "JNSServer",
                    0);
        }

        return getLocalServer(ni, null);
    }

    /**
     * The provider URL is split at its first colon, so "host1:9736" gives host "host1" and port
     * 9736. A non-numeric port throws NumberFormatException, and with no URL the target is
     * 127.0.0.1.
     */
    public static JNSLocal getLocalServer(Hashtable env) throws NamingServerException, UnknownHostException {
        NodeInfo ni = null;
        int port = JeusJNDIProperties.USE_SSL ? JeusPort.JNDI :
                JeusPort.JeusBase;
        String hostIp;

        if (env.containsKey("java.naming.provider.url")) {
            String tmp = (String) env.get("java.naming.provider.url");
            int idx = tmp.indexOf(":");
            // idx > 0 also skips a URL starting with ":", which is then resolved whole as the
            // host.
            if (idx > 0) {
                port = Integer.parseInt(tmp.substring(idx + 1));
                tmp = tmp.substring(0, idx);
            }
            hostIp = JeusNetPropertyValues.getByName(tmp).getHostAddress();

            if (hostIp.equals("localhost") ||
                    hostIp.equals(JeusNetPropertyValues.LOCAL_HOSTNAME) ||
                    hostIp.equals(JeusNetPropertyValues.LOCAL_HOSTADDRESS) ||
                    hostIp.equals(JeusNetPropertyValues.LOCAL_FULL_HOSTNAME)) {
                hostIp = "127.0.0.1";
            }
        } else {
            hostIp = "127.0.0.1";
        }
        // With SSL the port parsed from the URL is not used; the JNDI port is.
        if (JeusJNDIProperties.USE_SSL) {
            ni = new NodeInfo(hostIp,
                    JeusPort.JNDI,
                    0);
        } else {
            ni = new NodeInfo(hostIp,
                    port,
                    "JNSServer",
                    0);
        }

        return getLocalServer(ni, env);
    }

    /**
     * Double-checked lookup: an unlocked get serves existing instances, and the recheck under the
     * lock ensures two racing threads for the same node create only one.
     */
    public static JNSLocal getLocalServer(NodeInfo ni, Hashtable env) throws NamingServerException {
        JNSLocal l = (JNSLocal) localServerTable.get(ni);
        if (l == null) {
            synchronized (localServerTable) {
                l = (JNSLocal) localServerTable.get(ni);

                if (l == null) {
                    // The fail-list key is "host:basePort" from the NodeInfo.
                    if (ClusterManager.isInFailList(ni.getHost() + ":" + ni.getBasePort())) {
                        throw new NamingServerException("The JNSServer is in fail list : " + ni);
                    }

                    l = new JNSLocal(ni, env);
                    // Registered before startup. If startup fails, its cancel removes the entry
                    // again and the NamingServerException reaches the caller.
                    localServerTable.put(ni, l);
                    l.startup();
                }
            }
        }
        return l;
    }

    protected void startup() throws NamingServerException {
        // Set first so that the cancel in the catch block actually tears down a half-built
        // instance.
        running.set(true);


        if (logger.isLoggable(JeusMessage_JNSLocal._4_LEVEL)) {
            logger.log(JeusMessage_JNSLocal._4_LEVEL, JeusMessage_JNSLocal._4);
        }

        try {
            dirService = new DirService(this, enableCache);
            sockStream = connector.getSocketStream(localServerID,
                    JeusNodeClusterProperties.TERMINAL_CLUSTERING_RETRY_COUNT,
                    new Integer(JNDI_PROTOCOL_VERSION),
                    connectTimeout, socketReadTimeout);


            if (logger.isLoggable(JeusMessage_JNSLocal._5_LEVEL)) {
                logger.log(JeusMessage_JNSLocal._5_LEVEL, JeusMessage_JNSLocal._5, localServerID);
            }
        } catch (Exception e) {
            logger.logp(JeusMessage_JNSLocal._6_LEVEL, "JNSLocal", "startup", JeusMessage_JNSLocal._6, e);
            cancel();
            // The original cause is only logged; the caller receives a localized message.
            throw new NamingServerException(ErrorMsgManager.getLocalizedString(JeusMessage_JNSLocal._18));
        }
    }

    public static void down() {
        // Copied to an array first because each cancel removes its own entry from localServerTable
        // while the loop runs.
        JNSLocal[] servers = (JNSLocal[]) localServerTable.values().toArray(new JNSLocal[0]);

        for (int i = 0; i < servers.length; i++) {
            JNSLocal jns = servers[i];
            jns.cancel();
        }
    }

    /**
     * Closes the connections to all naming servers, so that the next context connects anew.
     */
    public static void stop() {
        down();
    }

    public static synchronized void down(String host) {
        NodeInfo ni = null;
        int idx = host.indexOf(":");
        int port = 0;
        if (idx == -1) {
            if (host.equals("localhost") ||
                    host.equals(JeusNetPropertyValues.LOCAL_HOSTNAME) ||
                    host.equals(JeusNetPropertyValues.LOCAL_HOSTADDRESS) ||
                    host.equals(JeusNetPropertyValues.LOCAL_FULL_HOSTNAME)) {
                host = "127.0.0.1";
            }

            ni = new NodeInfo(host,
                    JeusPort.JeusBase,
                    String.valueOf(JeusPort.JNDI),
                    0);
        } else {
            port = Integer.parseInt(host.substring(idx + 1));
            host = host.substring(0, idx);

            if (host.equals("localhost") ||
                    host.equals(JeusNetPropertyValues.LOCAL_HOSTNAME) ||
                    host.equals(JeusNetPropertyValues.LOCAL_HOSTADDRESS) ||
                    host.equals(JeusNetPropertyValues.LOCAL_FULL_HOSTNAME)) {
                host = "127.0.0.1";
            }

            ni = new NodeInfo(host,
                    port,
                    String.valueOf(JeusPort.JNDI),
                    0);
        }

        // Removed here first, so the removal inside cancel finds nothing.
        JNSLocal l = (JNSLocal) localServerTable.remove(ni);

        if (l != null) {
            if (logger.isLoggable(JeusMessage_JNSLocal._7_LEVEL)) {
                logger.log(JeusMessage_JNSLocal._7_LEVEL, JeusMessage_JNSLocal._7, host);
            }
            l.cancel();
        } else {
            if (logger.isLoggable(JeusMessage_JNSLocal._8_LEVEL)) {
                logger.log(JeusMessage_JNSLocal._8_LEVEL, JeusMessage_JNSLocal._8, host);
            }
        }
    }

    public void cancel() {
        // Only the first caller passes; later calls from connectionClosed, receiveMessage or down
        // return at once.
        if (running.compareAndSet(true, false)) {
            if (logger.isLoggable(JeusMessage_JNSLocal._9_LEVEL)) {
                logger.log(JeusMessage_JNSLocal._9_LEVEL, JeusMessage_JNSLocal._9);
            }

            if (sockStream != null) {
                // The stream is destroyed before the DirService and the field cleared, so
                // isSocketStreamDown reports true.
                sockStream.destroy();
                sockStream = null;
            }

            try {
                if (logger.isLoggable(JeusMessage_JNSLocal._10_LEVEL)) {
                    logger.log(JeusMessage_JNSLocal._10_LEVEL, JeusMessage_JNSLocal._10);
                }
                dirService.destroy();
            } catch (Exception e) {
                logger.log(JeusMessage_JNSLocal._11_LEVEL, JeusMessage_JNSLocal._11, e);
            } finally {
                // In finally so the entry is dropped even when DirService destruction throws; the
                // next getLocalServer for this node then creates a new instance.
                localServerTable.remove(localServerID);

                if (logger.isLoggable(JeusMessage_JNSLocal._12_LEVEL)) {
                    logger.log(JeusMessage_JNSLocal._12_LEVEL, JeusMessage_JNSLocal._12);
                }
            }
        }
    }

    public boolean isRunning() {
        return running.get();
    }

    public static JeusLogger getLogger() {
        return logger;
    }

    /**
     * Handles a received message; on failure the stream is destroyed
     * and this instance is cancelled.
     */
    public void receiveMessage(Object msgObj, SocketStream sockStream, Object t) {
        try {
            if (logger.isLoggable(JeusMessage_JNSLocal._41_LEVEL)) {
                logger.log(JeusMessage_JNSLocal._41_LEVEL, JeusMessage_JNSLocal._41, msgObj);
            }
            // A non-Message object fails the cast, and handle throws for RESPONSE; either lands in
            // the catch, which closes the connection.
            handle((Message) msgObj, sockStream);
        } catch (Exception e) {
            logger.logp(JeusMessage_JNSLocal._46_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNSLocal._46, e);
            logger.logp(JeusMessage_JNSLocal._43_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNSLocal._43);
            logger.logp(JeusMessage_JNSLocal._44_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNSLocal._44, this.toString());
            sockStream.destroy();
            cancel();
        }
    }

    public void runDelegatedTask(Runnable runnable, boolean isControlPacket, boolean maybeIdempotent, Object info) {
        // Runs the task on the calling thread.
        runnable.run();
    }

    public Object getPiggybackData(int reason, SocketStream sockStream, Object info) {
        // Hands the info object back unchanged as the piggyback data.
        return info;
    }

    public void connectionConnected(SocketStream sockStream) throws SocketException {
        // Message is not received at this method
    }

    public void connectionAccepted(SocketStream ss, int connectionType, Object piggybackInfo) {
        // Expects an array with the cluster address set at index 1. It replaces the shared set,
        // and the flag makes getClusterInfo rebuild its string.
        Object info[] = (Object[]) piggybackInfo;
        clusterInfoTable = (Set) info[1];
        invalidClusterInfo = true;
    }

    public void handle(Message message, SocketStream client) {
        // Other message types and other SERVER codes fall through and are ignored.
        int type = message.getType();

        switch (type) {
            case Message.SERVER:
                // replication: 301 replicates an entry, 303 drops it
                int code = message.getCode();
                // arg0 is cast to String as the entry name; arg1 is the replicated value and is
                // not used for DROP.
                Object arg0 = message.get(0);
                Object arg1 = message.get(1);

                switch (code) {
                    case Message.REPLICATE:
                        try {
                            // DirService failures are printed and swallowed here so that one bad
                            // entry does not close the connection.
                            dirService.replicate((String) arg0, arg1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case Message.DROP:
                        try {
                            dirService.drop((String) arg0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
            case Message.EVENT:
                try {
                    dirService.dispatchEvent(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Message.RESPONSE:
                // Reached from receiveMessage, this exception closes the stream and cancels;
                // reached from receiveRequest, it propagates to that caller.
                throw new RuntimeException();
        }
    }

    /**
     * Returns the current SocketStream, or null once it has been closed.
     *
     * @return SocketStream
     */
    public SocketStream getSocketStream() {
        // Clearing the field means later calls return null without querying the closed stream
        // again.
        if ((sockStream != null) && (sockStream.isClosed())) {
            sockStream = null;
            return sockStream;
        }

        return sockStream;
    }

    /**
     * this method is called just when SocketStream is broken.
     */
    public void connectionClosed(Exception e, SocketStream client) {
        try {
            // A null exception skips logging, but every path still ends in cancel through finally.
            if (e != null) {
                if (e instanceof ClassNotFoundException) {
                    logger.logp(JeusMessage_JNSLocal._42_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNSLocal._42, e);
                    logger.logp(JeusMessage_JNSLocal._43_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNSLocal._43);
                    logger.logp(JeusMessage_JNSLocal._44_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNSLocal._44, this);
                } else if (e instanceof SocketException) {
                    logger.logp(JeusMessage_JNSLocal._61_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNSLocal._61, e);
                    logger.logp(JeusMessage_JNSLocal._43_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNSLocal._43);
                    logger.logp(JeusMessage_JNSLocal._44_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNSLocal._44, this);
                } else if (e instanceof EOFException) {
                    logger.logp(JeusMessage_JNSLocal._43_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNSLocal._43);
                    logger.logp(JeusMessage_JNSLocal._44_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNSLocal._44, this);
                } else if (e instanceof IOException) {
                    logger.logp(JeusMessage_JNSLocal._45_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNSLocal._45, e);
                    logger.logp(JeusMessage_JNSLocal._44_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNSLocal._44, this);
                    logger.logp(JeusMessage_JNSLocal._63_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNSLocal._63);
                } else {
                    logger.logp(JeusMessage_JNSLocal._46_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNSLocal._46, e);
                    logger.logp(JeusMessage_JNSLocal._43_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNSLocal._43);
                    logger.logp(JeusMessage_JNSLocal._44_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNSLocal._44, this);
                }
            }
        } finally {
            cancel();
        }
    }

    /**
     * This method return a clustered JNSServer list on the current node.
     *
     * @return list of clustered address, in format of "host:port,host:port,...".
     */
    public static synchronized String getClusterInfo() {
        // A configured manager URL takes precedence and is returned as is.
        if (JeusNodeClusterProperties.MANAGER_CLUSTERING_URL != null) {
            return JeusNodeClusterProperties.MANAGER_CLUSTERING_URL;
        }

        if (invalidClusterInfo) {
            clusterUrl = null;
            invalidClusterInfo = false;
            Iterator iter = clusterInfoTable.iterator();

            while (iter.hasNext()) {
                // The first element is cast to String; later ones are appended through string
                // conversion.
                if (clusterUrl != null) clusterUrl = clusterUrl + "," + iter.next();
                else clusterUrl = (String) iter.next();
            }

            if (clusterUrl != null) {
                clusterUrl = clusterUrl + "," + JeusNetPropertyValues.LOCAL_HOSTADDRESS + ":" + JeusPort.JeusBase;
            } else {
                clusterUrl = JeusNetPropertyValues.LOCAL_HOSTADDRESS + ":" + JeusPort.JeusBase;
            }
        }

        if (logger.isLoggable(JeusMessage_JNSLocal._64_LEVEL)) {
            logger.log(JeusMessage_JNSLocal._64_LEVEL, JeusMessage_JNSLocal._64, clusterUrl);
        }

        return clusterUrl;
    }

    public void receiveRequest(Object message, SocketStream socketStream, int protocolHeaderLength) {
        // Delegates straight to handle; unlike receiveMessage, any exception propagates to the
        // caller instead of cancelling.
        handle((Message) message, sockStream);
    }

    public boolean isSocketStreamDown() {
        // The field is read once into a local so a concurrent cancel that nulls it between the
        // null check and isClosed cannot cause a NullPointerException.
        SocketStream ss = sockStream;
        return ss == null || ss.isClosed();
    }
}
