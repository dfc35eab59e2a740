/*
 * Holds one server process's runtime context: directory paths, listen and local addresses, mode
 * flags, the server MBean name and a static cache from server name to HostInfo. Paths under the
 * JEUS home are fixed by the constructor, while per-server paths are derived when setServerName
 * runs, so the inherited current domain must already be set by then. setListenAddress and
 * setListenPort feed setServerInfo and getLocalServerHostInfo, so they must be called first. The
 * HostInfo cache is shared by all instances and is filled from three places:
 * initializeHostInfoMap, lazy GMS lookups in getServerHostInfo, and join events handled by the
 * nested listener.
 */
package jeus.server;

import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.net.ssl.SSLContext;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.gms.listener.FailureNotification;
import jeus.gms.listener.JoinNotification;
import jeus.gms.listener.MembershipListener;
import jeus.gms.listener.PlannedShutdownNotification;
import jeus.io.protocol.ssl.SSLConfig;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.net.impl.NodeInfo;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.util.HostInfo;
import jeus.util.RuntimeContextImpl;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Domain;
import jeus.util.message.JeusMessage_Server;
import jeus.util.net.NetworkConstants;
import jeus.xml.binding.jeusDD.DomainType;

/**
 * Path getters return the values computed by initDirs or initServerDirs; until setServerName runs,
 * every per-server path getter returns null.
 */
public class ServerContextImpl extends RuntimeContextImpl implements ServerContext {
    /*
     * Temp directory paths for server initialization
     */
    private String templatesDirPath;
    private String ejbTimerCommonsDirPath;

    /*
     * Directory paths
     */
    private String systemAppsDirPath;
    private String sharedLibDirPath;
    private String setupBinServerhomeWinDirPath;
    private String setupBinServerhomeUnixDirPath;
    private String libDirPath;
    private String webAdminPath;

    /*
     * JEUS server's directory paths
     */
    private String serverDirPath;
    private String serverBinDirPath;
    private String serverNMDirPath;

    private String serverLogDirPath;
    private String serverWorkspaceDirPath;
    private String deployedDirPath;
    private String sessionDirPath;
    private String tmLogDirPath;
    private String mqJournalLogDirPath;
    private String timerdbDirPath;
    private String webNioDirPath;
    private String tmpDirPath;
    private String downloadedDirPath;
    private String deploymentplansDirPath;

    /*
     * JEUS Server Informations
     */
    private String serverName;
    private SSLContext sslContext;
    private int listenPort;

    private String listenAddress;
    private InetAddress listenInetAddress;

    private String localAddress;
    private String localHostName;
    private InetAddress localInetAddress;

    /**
     * Static, so every ServerContextImpl and the nested listener share one cache; as a
     * ConcurrentHashMap it rejects null keys and values with a NullPointerException.
     */
    static final Map<String, HostInfo> server2HostInfoMap = new ConcurrentHashMap<>();

    private boolean isRollingPatch;
    private boolean isAdminServer;

    /**
     * Stays null until one of the mode setters runs, which makes isIndependentMode report false.
     */
    private ServerModeType serverMode;

    /**
     * Null until setRuntimeObjectName is called; getRuntimeObjectName throws while it is null.
     */
    private ObjectName serverMBeanObjectName;

    /**
     * Only the JEUS-home paths can be built here; server paths need a server name and wait for
     * setServerName.
     */
    public ServerContextImpl() {
        initDirs();
    }

    @Override
    public void setServerName(String serverName) {
        // The assignment must come first because initServerDirs reads serverName. Per-server paths
        // are computed once from the domain current at this moment, so a later domain change needs
        // another call to refresh them.
        this.serverName = serverName;
        initServerDirs();
    }

    @Override
    public String getServerName() {
        return serverName;
    }

    @Override
    public boolean isIndependentMode() {
        // Calling equals on the constant keeps a null serverMode from throwing and yields false.
        return ServerModeType.INDEPENDENT.equals(serverMode);
    }

    @Override
    public void setIndependentServerMode(boolean independentMode) {
        this.serverMode = independentMode ? ServerModeType.INDEPENDENT : ServerModeType.DEPENDENT;
    }

    @Override
    public void setServerMode(ServerModeType serverMode) {
        this.serverMode = serverMode;
    }

    @Override
    public void setAdminServer() {
        // One-way flag: nothing in this class clears it once set.
        isAdminServer = true;
    }

    @Override
    public boolean isAdminServer() {
        return isAdminServer;
    }

    @Override
    public boolean isRollingPatch() {
        return isRollingPatch;
    }

    @Override
    public void setRollingPatch(boolean rollingPatch) {
        isRollingPatch = rollingPatch;
    }

    @Override
    public String getDomainName() {
        if (currentDomain == null) {
            return null;
        }
        return currentDomain.getName();
    }

    @Override
    public SSLContext getSSLContext() throws RuntimeException {
        // Fetched from the base transport server on first use and reused afterwards; a null result
        // is not cached, so it is fetched again on the next call.
        if (sslContext == null) {
            sslContext = createSSLContext();
        }
        return sslContext;
    }

    @Override
    public SSLConfig getSSLConfig() throws RuntimeException {
        // Not cached: each call reads the current transport server configuration.
        return Server.getInstance().getBaseUnifiedTransportServer().getConfig().getSSLConfig();
    }

    @Override
    public ObjectName getRuntimeObjectName() {
        if (serverMBeanObjectName == null) {
            throw new IllegalStateException("do not call this method until J2EEServerMBean is not ready");
        } else {
            return serverMBeanObjectName;
        }
    }

    @Override
    public void setRuntimeObjectName(ObjectName objectName) {
        this.serverMBeanObjectName = objectName;
    }

    @Override
    public String getSystemAppsDirPath() {
        return systemAppsDirPath;
    }

    @Override
    public String getWebAdminPath() {
        return webAdminPath;
    }

    @Override
    public String getSharedLibDirPath() {
        return sharedLibDirPath;
    }

    @Override
    public String getTemplatesDirPath() {
        return templatesDirPath;
    }

    @Override
    public String getEjbTimerCommonsDirPath() {
        return ejbTimerCommonsDirPath;
    }

    @Override
    public String getServerNMDirPath() {
        return serverNMDirPath;
    }

    @Override
    public String getServerLogDirPath() {
        return serverLogDirPath;
    }

    @Override
    public String getEmbeddedDerbyLogDirPath() {
        // Built on each call from getServerLogDirPath, so it follows a log directory moved by
        // setServerLogDir; with logs at D/logs this gives D/logs/embeddedDB and the file
        // D/logs/embeddedDB/derby.log.
        return getServerLogDirPath() + File.separator + "embeddedDB";
    }

    @Override
    public String getEmbeddedDerbyLogFilePath() {
        return getEmbeddedDerbyLogDirPath() + File.separator + "derby.log";
    }

    @Override
    public String getServerBinDirPath() {
        return serverBinDirPath;
    }

    @Override
    public String getSetupBinServerhomeWinDirPath() {
        return setupBinServerhomeWinDirPath;
    }

    @Override
    public String getSetupBinServerhomeUnixDirPath() {
        return setupBinServerhomeUnixDirPath;
    }

    @Override
    public String getDeployedDirPath() {
        return deployedDirPath;
    }

    @Override
    public String getSessionDirPath() {
        return sessionDirPath;
    }

    @Override
    public String getTmLogDirPath() {
        return tmLogDirPath;
    }

    @Override
    public String getJeusMqJournalLogDirPath() {
        return mqJournalLogDirPath;
    }

    @Override
    public String getTimerdbDirPath() {
        return timerdbDirPath;
    }

    @Override
    public String getWebNioDirPath() {
        return webNioDirPath;
    }

    @Override
    public String getTmpDirPath() {
        return tmpDirPath;
    }

    @Override
    public String getDownloadedDirPath() {
        return downloadedDirPath;
    }

    @Override
    public String getDeploymentplansDirPath() {
        return deploymentplansDirPath;
    }

    @Override
    public void setListenPort(int listenport) {
        this.listenPort = listenport;
    }

    @Override
    public void setListenAddress(String address) {
        this.listenAddress = address;
    }

    @Override
    public void setServerInfo() throws UnknownHostException {
        // With a null listenAddress, InetAddress.getByName resolves to the loopback address; an
        // unresolvable name throws UnknownHostException and leaves every local field unchanged.
        listenInetAddress = InetAddress.getByName(listenAddress);

        localAddress = listenInetAddress.isAnyLocalAddress() ? NetworkConstants.LOCAL_HOSTADDRESS : listenAddress;
        localInetAddress = InetAddress.getByName(localAddress);
        // getHostName may perform a reverse lookup, so this step can block on name resolution.
        localHostName = localInetAddress.getHostName();
    }

    @Override
    public void initializeHostInfoMap(Map<String, HostInfo> hostInfoMap) {
        // Only fills gaps: an entry already cached from an earlier call, a GMS lookup or a join
        // event is never overwritten here.
        for (String serverName : hostInfoMap.keySet()) {
            if (server2HostInfoMap.get(serverName) == null) {
                server2HostInfoMap.put(serverName, hostInfoMap.get(serverName));
            }
        }
    }

    @Override
    public HostInfo getServerHostInfo(String serverName) {
        // The local server never needs GMS; its entry is built from its own listen settings.
        if (serverName.equals(this.serverName)) {
            return getLocalServerHostInfo();
        }

        HostInfo hostInfo = server2HostInfoMap.get(serverName);
        if (hostInfo == null) {
            // not cached yet: look up the member's address through GMS and cache it
            SystemAdvertisement systemAdvertisement =
                    JEUSGroupManagementService.getJeusDomainGMS().getSystemAdvertisementForMember(serverName);

            // A member that GMS has not yet advertised has no known address, so the caller gets an
            // IllegalStateException instead of a null.
            if (systemAdvertisement == null) {
                throw new IllegalStateException(
                        "check out if " + serverName + " is ready. cannot find its address.");
            }

            // The advertisement's unique ID is expected to be a NodeInfo; any other type fails
            // with ClassCastException.
            NodeInfo info = (NodeInfo) systemAdvertisement.getID().getUniqueID();
            hostInfo = new HostInfo(info.getHost(), info.getBasePort());

            // Caching means later calls skip GMS entirely; join events handled by
            // ServerLifeCycleListener overwrite the entry with a fresh address.
            server2HostInfoMap.put(serverName, hostInfo);
        }
        return hostInfo;
    }

    @Override
    @Deprecated
    public HostInfo getServerHostInfo(String serverName, int retry) {
        // Polls only the cache and never asks GMS. It sleeps one second between attempts but not
        // after the last one, so a retry of 3 waits at most about 2 seconds, and a retry of 0 or
        // less throws at once.
        HostInfo hostInfo = null;
        for (int i = 0; i < retry; i++) {
            hostInfo = server2HostInfoMap.get(serverName);
            if (hostInfo == null) {
                if (i < retry - 1) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupted sleep ends polling immediately, with the
                        // InterruptedException kept as the cause.
                        throw new IllegalStateException(
                                "check out if " + serverName + " is ready. cannot find its address.", e);
                    }
                }
            } else {
                return hostInfo;
            }
        }

        throw new IllegalStateException("check out if " + serverName + " is ready. cannot find its address.");
    }

    @Override
    public HostInfo getLocalServerHostInfo() {
        // The entry is created on the first call from the values current at that moment, so
        // setServerInfo and setListenPort should run before it. A later setListenPort does not
        // change the cached entry, and an entry put by initializeHostInfoMap wins over these
        // values.
        HostInfo hostInfo = server2HostInfoMap.get(serverName);
        if (hostInfo == null) {
            hostInfo = new HostInfo(localAddress, listenPort);
            server2HostInfoMap.put(serverName, hostInfo);
        }

        return hostInfo;
    }

    @Override
    public String getDomainAdminServerName() {
        return JEUSConfigurationRoot.getInstance().getDomainDescriptor().getAdminServerName();
    }

    @Override
    public HostInfo getDasHostInfo() {
        // Goes through getServerHostInfo, so on the admin server itself this returns the local
        // entry without a GMS lookup.
        return getServerHostInfo(getDomainAdminServerName());
    }

    @Override
    public int getListenPort() {
        return listenPort;
    }

    @Override
    public String getListenAddress() {
        return listenAddress;
    }

    @Override
    public InetAddress getListenInetAddress() {
        return listenInetAddress;
    }

    @Override
    public InetAddress getLocalInetAddress() {
        return localInetAddress;
    }

    @Override
    public String getLocalAddress() {
        return localAddress;
    }

    @Override
    public String getLocalHostName() {
        return localHostName;
    }

    @Override
    public String getServerWorkspaceDirPath() {
        return serverWorkspaceDirPath;
    }

    @Override
    public List<String> getServerNamesFromClusterName(String clusterName) {
        return JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor()
                .getServerNamesFromClusterName(clusterName);
    }

    /**
     * Every path here is the JEUS home plus one name; with a home of /opt/jeus, templatesDirPath
     * becomes /opt/jeus/templates.
     */
    private void initDirs() {
        // init temp dir paths for server initialization
        templatesDirPath = composePath("templates");
        ejbTimerCommonsDirPath = composePath(DIR_TEMPLATES_EJB_TIMER);
        libDirPath = composePath("lib");

        systemAppsDirPath = composePath(DIR_SYSTEM_APPS);
        sharedLibDirPath = composePath(DIR_SHARED_LIB);
        webAdminPath = composePath(WEB_ADMIN);
        setupBinServerhomeWinDirPath = composePath(DIR_SETUP_BIN_SERVERHOME_WIN);
        setupBinServerhomeUnixDirPath = composePath(DIR_SETUP_BIN_SERVERHOME_UNIX);
    }

    private void initServerDirs() {
        // init standard server dir paths
        serverDirPath = getDomainNameDir(getDomainName()) + File.separator + "servers" + File.separator + serverName;
        serverNMDirPath = serverDirPath + File.separator + "nodemanager";
        serverLogDirPath = serverDirPath + File.separator + "logs";
        serverWorkspaceDirPath = serverDirPath + File.separator + ".workspace";
        serverBinDirPath = serverDirPath + File.separator + "bin";
        deployedDirPath = serverWorkspaceDirPath + File.separator + "deployed";
        sessionDirPath = serverWorkspaceDirPath + File.separator + "session";
        tmLogDirPath = serverWorkspaceDirPath + File.separator + "tmlog";
        mqJournalLogDirPath = serverWorkspaceDirPath + File.separator + "jeusmq";
        timerdbDirPath = serverWorkspaceDirPath + File.separator + "ejbtimerdb";
        webNioDirPath = serverWorkspaceDirPath + File.separator + "web-nio";
        tmpDirPath = serverWorkspaceDirPath + File.separator + "tmp";

        deploymentplansDirPath = deployedDirPath + File.separator + "deploymentplans";
        downloadedDirPath = serverWorkspaceDirPath + File.separator + "downloaded";
    }

    @Override
    public String getServerRootPath() {
        return serverDirPath;
    }

    /**
     * Chooses the log directory in order: an explicit path, then the domain's log home, otherwise
     * the default from initServerDirs stays. The server name is appended to the chosen directory,
     * so call this after setServerName; for example /var/log/jeus and server s1 give
     * /var/log/jeus/s1.
     */
    void setServerLogDir(String path) {
        String defaultServerLogDirPath = serverLogDirPath;
        if (path != null) {
            File f = new File(path);
            serverLogDirPath = f.getAbsolutePath() + File.separator + serverName;
            File serverLogDir = new File(serverLogDirPath);
            // The mkdirs result is not checked; an unwritable directory is only logged and still
            // becomes the log path.
            serverLogDir.mkdirs();

            if (!serverLogDir.canWrite() && Server.logger.isLoggable(JeusMessage_Server.MGR_64_LEVEL)) {
                Server.logger.log(JeusMessage_Server.MGR_64_LEVEL, JeusMessage_Server.MGR_64);
            }
        } else {
            final JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
            JEUSDomainDescriptor domainDescriptor = configurationRoot.getDomainDescriptor();
            DomainType domainType = domainDescriptor.getDomainType();
            String domainLogHome = domainType.getDomainLogHome();

            // Without a domain log home, the default path set by initServerDirs is kept.
            if (domainLogHome != null) {
                File f = new File(domainLogHome);
                serverLogDirPath = f.getAbsolutePath() + File.separator + serverName;

                File serverLogDir = new File(serverLogDirPath);
                serverLogDir.mkdirs();

                if (!new File(serverLogDirPath).canWrite() && Server.logger.isLoggable(JeusMessage_Server.MGR_63_LEVEL)) {
                    Server.logger.log(JeusMessage_Server.MGR_63_LEVEL, JeusMessage_Server.MGR_63);
                }
            }
        }
    }

    private String composePath(String dirName) {
        // Uses File.separator, so the same code yields backslash paths on Windows and slash paths
        // elsewhere.
        return jeusHome + File.separator + dirName;
    }

    private SSLContext createSSLContext() throws RuntimeException {
        return Server.getInstance().getBaseUnifiedTransportServer().getSSLContext();
    }

    /**
     * Membership listener that keeps the shared HostInfo cache current on joins. Each process*
     * method logs the event and then calls the matching do* hook, and those hooks are empty here
     * so subclasses can add behavior.
     */
    public static class ServerLifeCycleListener implements MembershipListener {
        public static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.domain");
        public static final byte STATE = 0;
        public static final byte ENGINE = 1;

        public void doJoin(JoinNotification notification) {
        }

        public void doPlannedShutdown(PlannedShutdownNotification notification) {
        }

        public void doFailure(FailureNotification notification) {
        }

        @Override
        public String getComponentName() {
            return "DomainAdminServer";
        }

        @Override
        public boolean ignoreLoopback() {
            return false;
        }

        @Override
        public void processJoin(JoinNotification notification) {
            if (logger.isLoggable(JeusMessage_Domain._200_LEVEL)) {
                logger.log(JeusMessage_Domain._200_LEVEL, JeusMessage_Domain._200, "processJoin",
                        notification.getMemberToken());
            }

            // The cache is updated before the hook runs, so an overriding doJoin already sees the
            // new member's address.
            updateHostInfo(notification.getMemberToken(), notification.getSourceNodeInfo());

            doJoin(notification);
        }

        @Override
        public void processPlannedShutdown(PlannedShutdownNotification notification) {
            if (logger.isLoggable(JeusMessage_Domain._200_LEVEL)) {
                logger.log(JeusMessage_Domain._200_LEVEL, JeusMessage_Domain._200, "processPlannedShutdown",
                        notification.getMemberToken());
            }

            // Neither shutdown nor failure removes the cached HostInfo; the old address stays
            // until the member joins again.
            doPlannedShutdown(notification);
        }

        @Override
        public void processFailure(FailureNotification notification) {
            if (logger.isLoggable(JeusMessage_Domain._200_LEVEL)) {
                logger.log(JeusMessage_Domain._200_LEVEL, JeusMessage_Domain._200, "processFailure",
                        notification.getMemberToken());
            }

            doFailure(notification);
        }

        protected void updateHostInfo(String serverName, NodeInfo nodeInfo) {
            // Unlike initializeHostInfoMap, this always overwrites, so the address from the latest
            // join replaces any earlier entry.
            HostInfo targetHostInfo = new HostInfo(nodeInfo.getHost(), nodeInfo.getBasePort());
            server2HostInfoMap.put(serverName, targetHostInfo);
        }

        /**
         * Returns a proxy for the J2EEServerMBean of the given server.
         *
         * @param serverName the serverName.
         * @return J2EEServerMBean.
         * @throws IOException if an I/O error occurs.
         */
        protected J2EEServerMBean getJ2EEServerMBean(String serverName) throws IOException {
            // The connection is looked up by server name, the J2EEServer ObjectName is found
            // through that same connection, and a typed proxy is built over both.
            MBeanServerConnection connection = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(
                    serverName);
            return JMXUtility.getProxy(connection, JMXUtility.queryJ2EEServer(connection, serverName), J2EEServerMBean.class, false);
        }
    }
}
