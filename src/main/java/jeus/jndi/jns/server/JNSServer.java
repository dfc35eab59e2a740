/*
 * Runs this process's single naming server, held in the static jnsServer. The instance is made
 * either lazily by getJNSServer or by the public constructor, which also registers an MBean.
 * export() builds the client acceptor on the chosen pool. When the server is clustered it also
 * joins group membership, then opens the endpoint and caches the directory. unexport() undoes this
 * in reverse: it destroys the directory, asks peers to drop links, deregisters the listeners and
 * closes the endpoint. The static dirService and jnsServerAcceptor are set only by export(), so
 * unexport, broadcastToClients and ReplicateDLRLink rely on export having run.
 */
package jeus.jndi.jns.server;

import static jeus.util.message.JeusMessage_JNSServer.*;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.management.ObjectName;
import javax.naming.NameClassPair;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.descriptor.jeusserver.JNDIServerDescriptor;
import jeus.gms.JEUSGMSException;
import jeus.gms.JeusGMS;
import jeus.gms.listener.FailureNotification;
import jeus.gms.listener.JoinNotification;
import jeus.gms.listener.MembershipListener;
import jeus.gms.listener.PlannedShutdownNotification;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.common.NameEnumerationImpl;
import jeus.jndi.jns.common.NamingServerException;
import jeus.management.j2ee.JNDIResource;
import jeus.net.SocketStream;
import jeus.security.base.SecurityCommonService;
import jeus.server.JeusEnvironment;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.server.work.ManagedThreadPool;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.server.work.Work;
import jeus.util.Serializer;
import jeus.util.logging.JeusLogger;

@SuppressWarnings({"rawtypes", "unchecked"})
public class JNSServer implements MembershipListener {
    /* Logger */
    private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.jndi");

    /* JNS Server Component */
    private static JNSServer jnsServer;
    // Set by export() and read by unexport() and ReplicateDLRLink; it stays null until export()
    // runs.
    private static DirService dirService;
    // Chosen once in the private constructor and handed to the acceptor, so every connection
    // listener schedules its work on this pool.
    private ManagedThreadPool jnsServerThreadPool;

    // Set only by registerClusteringJNSListener; while it is null, deregisterClusteringJNSListener
    // and broadcastToServers do nothing.
    private JeusGMS gms;
    private ClusteringJNSServerListener clusteringJNSListener;

    // for client
    private static JNSServerAcceptor jnsServerAcceptor;

    // Component name for naming messages sent through the group service; SendDirectBindingsHandler
    // sends under the same name.
    protected static final String JNS_SERVER_MSG_COMPONENT_NAME = "JNSServer-Message";
    // Serves as the service pool name, the MBean name, the endpoint's NodeInfo component and the
    // membership listener's component name.
    protected static final String JNS_SERVER_COMPONENT_NAME = "JNSServer";

    // Uses a dedicated service pool only when the descriptor carries thread pooling settings; a
    // null descriptor or missing settings falls back to the system pool.
    private JNSServer(JNDIServerDescriptor desc) {
        if (logger.isLoggable(_1_LEVEL)) {
            logger.log(_1_LEVEL, _1);
        }

        if (desc != null) {
            ThreadPoolingDescriptor threadPoolDesc = desc.getThreadPoolingDescriptor();
            if (threadPoolDesc != null) {
                jnsServerThreadPool = ManagedThreadPoolFactory.createServiceThreadPool(JNS_SERVER_COMPONENT_NAME, threadPoolDesc);
            } else {
                jnsServerThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();
            }
        } else {
            jnsServerThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();
        }

        if (logger.isLoggable(_9_LEVEL)) {
            logger.log(_9_LEVEL, _9);
        }
    }

    /**
     * The naming server of the node manager's JNDI service: it becomes this process's naming
     * server and is registered as the JNDIResource MBean under the service's MBean.
     */
    public JNSServer(JNDIServerDescriptor desc, ObjectName parent) {
        this(desc);
        jnsServer = this;
        try {
            JNDIResource.createMBean(JNS_SERVER_COMPONENT_NAME, parent, this);
        } catch (Exception e) {
            logger.log(Level.WARNING, "cannot register the JNDIResource MBean of the naming server", e);
        }
    }

    // Once an instance exists, desc is ignored and the same server is returned; unlike the public
    // constructor, this path registers no MBean.
    public static JNSServer getJNSServer(JNDIServerDescriptor desc) {
        if (jnsServer == null) {
            jnsServer = new JNSServer(desc);
        }
        return jnsServer;
    }

    /**
     * @return the naming server of this process, or null when none was made
     */
    public static JNSServer getInstance() {
        return jnsServer;
    }

    // Order is acceptor creation, optional cluster listener registration, endpoint export, then
    // directory lookup; an IOException from the endpoint leaves dirService unset.
    public void export() throws IOException {
        logger.log(_10_LEVEL, _10);
        jnsServerAcceptor = new JNSServerAcceptor(jnsServerThreadPool);
        // Only a server of a domain has a server descriptor; a node manager is never clustered so.
        JEUSServerDescriptor serverDes = JeusEnvironment.currentDomain() == null ? null : JEUSConfigurationRoot.getInstance().getServerDescriptor();
        // Only a clustered server registers for membership, so gms stays null on a standalone
        // server or a node manager.
        if(serverDes != null && serverDes.isClustered()){
            registerClusteringJNSListener();
        }
        jnsServerAcceptor.export();
        // Caches the directory in the static field used by unexport() and ReplicateDLRLink.
        dirService = DirService.getDirService();
        logger.log(_22_LEVEL, _22);
    }

    // The directory is destroyed before peers are told to drop links and before the endpoint
    // closes, so clients stay connected while the directory is torn down.
    public void unexport() throws NamingServerException {
        if (logger.isLoggable(_23_LEVEL)) {
            logger.log(_23_LEVEL, _23);
        }
        dirService.destroy();
        if (logger.isLoggable(_27_LEVEL)) {
            logger.log(_27_LEVEL, _27);
        }
        deregisterClusteringJNSListener();
        jnsServerAcceptor.unexport();
        logger.log(_30_LEVEL, _30);
    }

    // Registers this server, which handles joins, and a ClusteringJNSServerListener on the same
    // group service; both are removed in deregisterClusteringJNSListener.
    public void registerClusteringJNSListener() {
        gms = JEUSGroupManagementService.getJeusClusterGMS();
        clusteringJNSListener = new ClusteringJNSServerListener(gms);
        gms.registerListener(this);
        gms.registerListener(clusteringJNSListener);
    }

    // Asks every other core member to drop links via handleDropDLR. A failure for one member is
    // printed and the loop moves on, then both listeners are removed.
    public void deregisterClusteringJNSListener() {
        if (gms != null) {
            Set<String> clusterMembers = gms.getCurrentCoreMembers();
            for (String clusterMember : clusterMembers) {
                // The local server is skipped because only peers hold links to be dropped.
                if (clusterMember.equals(JeusEnvironment.getCurrentServerName())) continue;

                ServiceHandlerFromServer serviceHanelr = new ServiceHandlerFromServer();
                try {
                    serviceHanelr.handleDropDLR(clusterMember);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            gms.deregisterListener(this);
            gms.deregisterListener(clusteringJNSListener);
        }
    }

    // Serializes the request and sends it to the group under the message component name; errors
    // are printed and not thrown, and nothing is sent when not clustered.
    public void broadcastToServers(Message request) {
        if (gms != null) {
            try {
                gms.sendMessage(JNS_SERVER_MSG_COMPONENT_NAME, (new Serializer()).serialize(request));
            } catch (JEUSGMSException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Delegates to the acceptor's endpoint, so export() must have run first.
    public boolean broadcastToClients(SocketStream sockStream, Message request) {
        return jnsServerAcceptor.broadcastToClients(sockStream, request);
    }

    public static JeusLogger getLogger() {
        return logger;
    }

    /**
     * @return the name tree of this process
     */
    public static DirService getDirService() {
        return DirService.getDirService();
    }

    /**
     * @return the pool of the naming server of this process, or the system pool when none was made
     */
    public static ManagedThreadPool getThreadPool() {
        // Callers get a usable pool even before any naming server exists.
        return jnsServer != null ? jnsServer.jnsServerThreadPool : ManagedThreadPoolFactory.getSystemThreadPool();
    }

    public ManagedThreadPool getJnsServerThreadPool() {
        return jnsServerThreadPool;
    }

    /******************************
     * MembershipListener methods *
     ******************************/
    public boolean ignoreLoopback() {
        // Returning false means this server's own join notifications are delivered too, which is
        // why processJoin compares the member token with the current server name.
        return false;
    }

    // Runs SendDirectBindingsHandler synchronously on the notification thread, and only when the
    // runtime domain descriptor places this server in a cluster.
    public void processJoin(JoinNotification notification) {
        String memberToken = notification.getMemberToken();

        // If the membership notification occurred by itself,
        // then the JNSServer does not process any task.
        if (!memberToken.equals(JeusEnvironment.getCurrentServerName())) {
            JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor();
            if (domainDesc.getClusterNameOf(JeusEnvironment.getCurrentServerName()) != null) {
                if (logger.isLoggable(_401_LEVEL)) {
                    logger.log(_401_LEVEL, _401, memberToken);
                }
                // Send the direct bindings of this server to the joined member
                (new SendDirectBindingsHandler(gms, memberToken)).run();
            }
        }
    }

    public void processPlannedShutdown(PlannedShutdownNotification notification) {
        if (logger.isLoggable(_402_LEVEL)) {
            logger.log(_402_LEVEL, _402, notification.getMemberToken());
        }
    }

    // Failure notifications are ignored here.
    public void processFailure(FailureNotification notification) {
    }

    public String getComponentName() {
        return JNS_SERVER_COMPONENT_NAME;
    }

    // Under the code subject, lists application names from the root and re-sends to clients each
    // name whose cluster export URL equals the local JNDI server URL. Each such name is sent with
    // its currently bound object. Any exception ends the whole pass and is logged, and logout
    // always runs in finally.
    public static class ReplicateDLRLink implements Work {
        public String getName() {
            return "Remove DLR Link From Client";
        }

        public void release() {
        }

        public void run() {
            SecurityCommonService.loginCodeSubjectWithRuntimeException();
            try {
                NameEnumerationImpl enumeration = dirService.listApp("");
                List bindingList = enumeration.getList();
                ServiceHandlerFromServer serviceHandler;
                for (Object obj : bindingList) {
                    NameClassPair nameClassPair = (NameClassPair)obj;
                    String name = nameClassPair.getName();
                    // Strips one leading slash so the name is passed to DynamicLinkRef and lookup
                    // without it.
                    if ( name.startsWith("/") ) {
                        name = name.substring(1);
                    }

                    // Names for which getClusterExportName returns null are skipped before their
                    // export URL is read.
                    if ((DynamicLinkRef.getClusterExportName(name) != null) &&
                        (DynamicLinkRef.getClusterExportUrl(name).equals(DynamicLinkRef.getLocalJndiServerUrl()))) {
                        serviceHandler = new ServiceHandlerFromServer();
                        serviceHandler.replicateBindingToClientsExceptSource(name, dirService.lookup(name), null, null);
                    }
                }
            } catch (Exception e) {
                logger.log("Failed to replicate DLR link", e);
            } finally {
                SecurityCommonService.logoutWithRuntimeException();
            }
        }
    }
}
