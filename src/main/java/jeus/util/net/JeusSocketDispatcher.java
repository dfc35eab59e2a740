/*
 * Starts and holds the single socket dispatcher that accepts connections for a process, plus the
 * thread pool that serves it. start reads the listener settings for the local node from the main
 * descriptor, then builds the executor and the dispatcher once, under a lock shared with
 * SocketDispatcher. The dispatcher is active, listening on its own port, or passive, connecting to
 * a port an active one already listens on, and it falls back to active when nothing answers.
 * failover replaces a broken dispatcher and executor and moves the old dispatcher's listeners to
 * the new one. registerHandler and unregisterHandler need start to have run first.
 */
package jeus.util.net;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.server.enginecontainer.EngineContainer;
import jeus.util.CommonExecutor;
import jeus.util.JeusPort;
import jeus.util.JeusRuntimeException;
import jeus.util.PooledExecutorFactory;
import jeus.util.ShutdownHandler;
import jeus.util.VirtualDNS;
import jeus.util.cnet.SockPassConstants;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_NetUtil0;
import jeus.util.properties.JeusManagerProperties;
import jeus.util.properties.JeusPropertyValues;
import jeus.xml.binding.jeusDD.JeusNodeType;
import jeus.xml.binding.jeusDD.JeusSystemType;
import jeus.xml.binding.jeusDD.ListenerType;
import jeus.xml.binding.jeusDD.PoolingType;
import jeus.xml.binding.jeusDD.SecuritySslType;

public class JeusSocketDispatcher implements SockPassConstants {

    /**
     * Shared by all static methods here; failover and the reregistration loop log through it.
     */
    protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.netutil");

    // active listener as main process connection port
    protected static int listenport = JeusPort.JeusBase;
    /**
     * Used only when getConfig finds no positive backlog, so a configured value of 0 keeps 128.
     */
    protected static int backlog = 128; //defaut active
    /**
     * Set to true only by getConfig, when the local node's listener has an ssl element, whether or
     * not that element gives a port.
     */
    protected static boolean enableSSL;
    protected static int sslPort = JeusPort.JeusBaseSSL;

    private static final int MAX_POOL_SIZE = 10;
    private static final int MIN_POOL_SIZE = 1;
    /**
     * Starts at 1 and 10, and both are replaced unchecked when a thread pool is configured.
     */
    private static int minPoolSize = MIN_POOL_SIZE;
    private static int maxPoolSize = MAX_POOL_SIZE;
    /**
     * Default of 3,600,000, replaced by the pool's period when a thread pool is configured.
     */
    private static long keepAliveTime = 3600 * 1000;

    /**
     * Created once by initExecutor and replaced only by failover.
     */
    protected static CommonExecutor executor;

    /**
     * Non-null between a successful initSocketDispatcher and destroySocketDispatcher or failover;
     * every caller that reads it depends on that.
     */
    public static SocketDispatcher instance;
    protected Thread thread;
    /**
     * Guards against a second start; set inside the lock so that only one caller builds the
     * executor and dispatcher.
     */
    private static boolean startCalled;
    /**
     * The same lock object as SocketDispatcher's, so this class and SocketDispatcher exclude each
     * other whenever either locks it.
     */
    protected final static Object dispatcherGlobalSynch = SocketDispatcher.dispatcherGlobalSynch;

    /**
     * The first check skips the lock once start has run; the second check inside the lock stops a
     * concurrent caller that passed the first check from building a second dispatcher. getConfig
     * runs before the lock is taken.
     */
    public static void start(JeusMainDescriptor desc) throws IOException {
        if (!startCalled) {
            getConfig(desc);
            synchronized (dispatcherGlobalSynch) {
                if (!startCalled) {
                    startCalled = true;

                    // The executor has to exist first, because every dispatcher constructor below
                    // is handed it.
                    initExecutor();
                    initSocketDispatcher();
                }
            }
        }
    }


    private static void initSocketDispatcher() throws IOException {
        synchronized (dispatcherGlobalSynch) {
            instance = null;
            // Repeats until some branch leaves a non-null dispatcher; a passive attempt that gets
            // a ConnectException is replaced on the same pass by an active one.
            for (; instance == null; ) {
                // The node (with its default container in its JVM) listens at the base port; an
                // engine container of its own JVM goes on below to its own port.
                if (JeusPropertyValues.JEUS_CATEGORY == 1 && (EngineContainer.container == null || EngineContainer.isDefaultContainer())) {
                	// continue goes straight back to the loop test, which ends the loop once
                	// instance is set.
                	instance = AbstractActiveDispatcher.createActiveDispatcher(executor, listenport, backlog, enableSSL, sslPort, new JeusSocketDispatcherListener());
                	continue;
                }
                try {
                    if (JeusManagerProperties.USE_LISTEN_PORT_PER_CONTAINER) {
                        // Moves both ports to the container's own base; for example, a base port
                        // of 9736 gives a listen port of 9736 and an SSL port of 9745. It
                        // overwrites the static fields, so later rebuilds reuse these values.
                        listenport = EngineContainer.getContainerBasePort();
                        sslPort = EngineContainer.getContainerBasePort() + 9;

                        instance = AbstractActiveDispatcher.createActiveDispatcher(executor, listenport, backlog, enableSSL, sslPort, new JeusSocketDispatcherListener());
                    } else {
                        // A passive dispatcher connects to an existing listener on listenport
                        // instead of opening one; a ConnectException means none is there yet.
                        instance = new PassiveDispatcher(executor, listenport, new JeusSocketDispatcherListener());
                    }
                } catch (ConnectException ex) {
                    logger.log(Level.SEVERE, "Active dispatcher does not listen, make active dispatcher");
                    instance = AbstractActiveDispatcher.createActiveDispatcher(executor, listenport, backlog, enableSSL, sslPort, new JeusSocketDispatcherListener());
                }
            }
        }
    }

    /**
     * Same double-checked pattern as start: destroy runs at most once per dispatcher, and instance
     * is cleared so a later start-free failover or registration sees null.
     */
    public static void destroySocketDispatcher() {
        if (instance != null) {
            synchronized (dispatcherGlobalSynch) {
                if (instance != null) {
                    instance.destroy();
                    instance = null;
                }
            }
        }
    }

    private static void initExecutor() {
        // Creates the pool only when none exists, using the sizes and keep-alive that getConfig
        // left in the static fields.
        if (executor == null) {
            executor = PooledExecutorFactory.createPooledExecutor("jeus.util.net.SocketDispatcher", maxPoolSize, minPoolSize, keepAliveTime);
        }
    }

    private static void getConfig(JeusMainDescriptor desc) {
        JeusSystemType sys = desc.getJeusSystem();
        List nodes = sys.getNode();

        String nodeName = VirtualDNS.LOCAL_VIRTUALNAME;
        JeusNodeType myNode = null;
        // The first node whose name equals the local virtual name wins; if none matches, every
        // default stays.
        for (Iterator it = nodes.iterator(); it.hasNext(); ) {
            JeusNodeType node = (JeusNodeType) it.next();
            if (nodeName.equals(node.getName())) {
                myNode = node;
                break;
            }
        }
        if (myNode != null) {
            ListenerType listenerCfg = myNode.getListener();
            if (listenerCfg != null) {
                if (listenerCfg.isSetBacklog()) {
                    int tmp = listenerCfg.getBacklog();
                    if (tmp > 0) {
                        backlog = tmp;
                    }
                }
                if (listenerCfg.isSetSsl()) {
                    enableSSL = true;
                    SecuritySslType ssl = listenerCfg.getSsl();
                    if (ssl.isSetPort()) {
                        int tmp = ssl.getPort();
                        // A port of 0 or below is ignored and sslPort keeps its previous value.
                        if (tmp > 0) {
                            sslPort = tmp;
                        }
                        // This can be true only if sslPort already held a value of 0 or below,
                        // since a positive configured port was copied just above.
                        if (sslPort <= 0) {
                            sslPort = JeusPort.JeusBaseSSL;
                        }
                    }
                }
                if (listenerCfg.isSetThreadPool()) {
                    PoolingType pool = listenerCfg.getThreadPool();
                    // Min, max and period are copied as given, with no range or order checks, and
                    // replace all three defaults together.
                    minPoolSize = pool.getMin();
                    maxPoolSize = pool.getMax();
                    keepAliveTime = pool.getPeriod();
                }
            }
        }
    }

    public static void registerHandler(VirtualListener event) throws IOException {
        // Requires a live dispatcher; before start, or after destroySocketDispatcher, instance is
        // null and this call throws a NullPointerException.
        instance.register(event);
    }

    public static void unregisterHandler(VirtualListener event) {
        instance.unregister(event);
    }

    /**
     * Rebuilds everything under the shared lock: it stops the pool, aborting each queued task as a
     * Dispatcher, makes a new pool sized by maxPoolSize alone, destroys the failed dispatcher
     * after taking its listeners, builds a new dispatcher through the same active or passive
     * choice as start, and then registers the saved listeners again.
     */
    protected static void failover(final Throwable cause, final SocketDispatcher dispatcher) {
        if (logger.isLoggable(JeusMessage_NetUtil0._1000_LEVEL)) {
            logger.log(JeusMessage_NetUtil0._1000_LEVEL, JeusMessage_NetUtil0._1000, cause.getMessage());
        }
        synchronized (dispatcherGlobalSynch) {
            if (executor != null) {
                executor.shutdownNow(new ShutdownHandler() {
                    public void shutdown(Runnable runnable) {
                        ((Dispatcher) runnable).abort();
                    }
                });
                // This pool is built from maxPoolSize only, so the configured minimum and
                // keep-alive are not passed on after a failover.
                executor = PooledExecutorFactory.createPooledExecutor("jeus.util.net.SocketDispatcher", maxPoolSize);
            }

            instance = null;
            //To register(receive) Connection at SocketDispatcher, must be register it(connection) at VirtualListener
            VirtualListener[] receiverEnum = dispatcher.getVirtualListenersAndClear();
            dispatcher.destroy();
            try {
                initSocketDispatcher();
            } catch (IOException e) {
                // A failed rebuild leaves instance null and leaves the saved listeners
                // unregistered, and it surfaces as an unchecked exception to whoever called
                // failover.
                throw new JeusRuntimeException(e);
            }

            for (int i = 0; i < receiverEnum.length; i++) {
                VirtualListener e = receiverEnum[i];
                // SocketEventSender listeners are dropped rather than moved; all others are
                // registered again one by one.
                if (!(e instanceof SocketEventSender)) {
                    try {
                        registerHandler(e);
                    } catch (IOException ioe) {
                        // One listener's failure is logged with its id, and the loop goes on with
                        // the rest.
                        if (logger.isLoggable(JeusMessage_NetUtil0._1001_LEVEL)) {
                            logger.log(JeusMessage_NetUtil0._1001_LEVEL, JeusMessage_NetUtil0._1001, e.getId(), ioe);
                        }
                    }
                }
            }
        }
    }

}
