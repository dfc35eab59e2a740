/*
 * Runs a node's manager process and the server tier it can boot on top of it. main prepares the
 * output streams, logging, class loaders and the ORB class property, stores a new instance in the
 * static server field and calls start. start installs the RMI socket factory, socket dispatcher,
 * security, JMX MBeans and manager services, and boots at once when a user name or password file
 * was given. boot, backup, down and internalExit check their permission, test or change
 * serverState while holding runsync, and log out in a finally block. initNodeList builds the
 * primarys map of NodeEntry objects, which is rebuilt when a watched configuration file changes,
 * and the class also records configuration file times for getConfigModifyInfo.
 */
package jeus.server;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.rmi.server.RMISocketFactory;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import javax.management.ObjectName;
import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.ejb.util.EJBRMISocketFactory;
import jeus.ejb.util.EJBRootClassLoader;
import jeus.io.helper.JeusIOComponentCreator;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEDomain;
import jeus.management.j2ee.JEUSManager;
import jeus.management.j2ee.JVM;
import jeus.management.j2ee.manager.JeusProcess;
import jeus.net.impl.ClusterInfo;
import jeus.net.impl.NodeInfo;
import jeus.security.base.Environment;
import jeus.security.base.Subject;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.EncryptionUtil;
import jeus.security.util.LoginUtil;
import jeus.security.util.PasswordFileManager;
import jeus.security.util.PermissionMaker;
import jeus.server.cluster.NodeEntry;
import jeus.server.service.ClusterService;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLogService;
import jeus.server.service.util.JeusManagerServiceList;
import jeus.server.service.util.JeusServerServiceList;
import jeus.server.service.util.JeusServiceList;
import jeus.util.ConsoleUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.FileMonitor;
import jeus.util.FileMonitorTask;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusPooledExecutorFactory;
import jeus.util.JeusPort;
import jeus.util.JeusPrintStream;
import jeus.util.JeusProperties;
import jeus.util.JeusRootClassLoader;
import jeus.util.JeusRuntimeException;
import jeus.util.Logger;
import jeus.util.PooledExecutorFactory;
import jeus.util.Runner;
import jeus.util.TimerService;
import jeus.util.VirtualDNS;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.message.JeusMessage_JNSServer;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.message.JeusMessage_Manager1;
import jeus.util.net.JeusSocketDispatcher;
import jeus.util.properties.JeusManagerProperties;
import jeus.util.properties.JeusNetPropertyValues;
import jeus.util.properties.JeusPropertyValues;
import jeus.webserver.RemoteWebServerProxyImpl;
import jeus.xml.binding.jeusDD.JeusNodeType;
import jeus.xml.binding.jeusDD.JeusSystem;
import jeus.xml.binding.jeusDD.RemoteWebtobListType;
import jeus.xml.binding.jeusDD.RemoteWebtobType;
import jeus.xml.binding.jeusDD.SecurityDomainType;
import jeus.xml.binding.jeusDD.SecurityDomainsType;
import jeus.xml.binding.jeusDD.SecurityManagerType;

/**
 * Serves as the FileMonitor that start hands to its FileMonitorTask, so fileChanged receives
 * changes to the watched configuration files.
 */
public class JeusServer implements FileMonitor, JeusProcess {
    /**
     * Platform path separator used by installConfigModifyInfo and getConfigModifyInfo to build the
     * paths that key configModifyDayList; both have to build a given file's path the same way or
     * its recorded time is not found.
     */
    private static final String fs = System.getProperty("file.separator");
    /**
     * Resource name shared by the five permissions below; for a node whose virtual name is node1
     * it reads jeus.server.node1, and the actions are boot, backup, down, exit and downBackup.
     */
    private static final String permissionName = "jeus.server." + VirtualDNS.LOCAL_VIRTUALNAME;

    /** boot permission */
    public final static Permission bootPermission = PermissionMaker.makeResourcePermission(permissionName, "boot");

    /** backup permission */
    public final static Permission backupPermission = PermissionMaker.makeResourcePermission(permissionName, "backup");

    /** down permission */
    public final static Permission downPermission = PermissionMaker.makeResourcePermission(permissionName, "down");

    /** exit permission */
    public final static Permission exitPermission = PermissionMaker.makeResourcePermission(permissionName, "exit");

    /** down backup permission */
    public final static Permission downBackupPermission = PermissionMaker.makeResourcePermission(permissionName, "downBackup");

    /**
     * RMI operation timeout.
     */
    public static final int RMIOperationTO = 300000;

    /**
     * Values of serverState: boot proceeds only from NOT_BOOTED and down only from BOOTED, while
     * BOOTING and DOWNING mark the steps in between; getServerState turns each into a display
     * string.
     */
    private final int NOT_BOOTED = 0;
    private final int BOOTING = 1;
    private final int BOOTED = 2;
    private final int DOWNING = 3;
    /**
     * Written under runsync by boot, down and their failure paths; isBooted, isDowned and
     * getServerState read it without taking that lock.
     */
    private int serverState = NOT_BOOTED;
    /**
     * Lock that keeps a transition's state check and its state change together, so another
     * caller's boot or down cannot slip in between them.
     */
    private final Object runsync = new Object();

    /**
     * Node name to NodeEntry for every name in the descriptor's primaries list; initNodeList
     * replaces the whole map, and the readers here synchronize on the map object they fetched.
     */
    private Map primarys;
    public static Vector resurrectEventListeners = new Vector();
    /** Beacon bytes of a node link: a probe that is not echoed, and the notice that the peer leaves. */
    public static final byte[] testBeacon = new byte[] { 0 };
    public static final byte[] beaconChange = new byte[] { -1 };
    public static ObjectName ServerObjectName;
    public static JEUSManager jeusManager;
    /**
     * Assigned by main before start runs; initNodeList passes it to every NodeEntry it creates, so
     * it has to be set before the first initNodeList call.
     */
    public static JeusServer server;
    /**
     * Manager services are started by start and stopped by internalExit; bootServiceList holds the
     * services that boot starts and down stops.
     */
    private JeusManagerServiceList managerServiceList;
    private JeusServerServiceList bootServiceList;
    /**
     * Set from outside through setContainerManagerServiceName; boot, installConfigModifyInfo and
     * getConfigModifyInfo read this MBean's BootedContainerList attribute, so it has to be set
     * before those reads or they fail.
     */
    private ObjectName containerManagerServiceName;
    /**
     * Null when security is off or when installJSM or the provider's constructor threw;
     * internalExit tests it before unexporting.
     */
    private jeus.security.remote.JeusRemoteSecurityProvider remoteSecurityProvider;
    /**
     * Opened in the static initializer: configArchive over the configuration home, moduleArchive
     * over the webhome entry of the installation home; start builds the watched file paths from
     * configArchive's URI.
     */
    public static FileArchive configArchive;
    public static FileArchive moduleArchive;
    /**
     * Holds the ORB class configured before main installed JORB, or null when neither ORB property
     * was set; see the ORB handling in main.
     */
    public static String defaultORBClassName;
    /**
     * Replaced as a whole by initNodeList and holds the NodeInfo of every primary node in list
     * order.
     */
    public static ClusterInfo clusterInfo;
    /**
     * Maps a configuration file path to the Date.toString() text of its last-modified time as last
     * recorded, which setConfigModifyInfo compares against.
     */
    private Hashtable configModifyDayList = new Hashtable();
    /**
     * The entry of the backups list at this node's position among the primaries, when that entry
     * is non-empty; it is set only by initNodeList and picks which NodeEntry gets needBackup.
     */
    private String backupNodeName;
    /**
     * Starts true and the -d option sets it true again, so in this class initNodeList marks every
     * NodeEntry as always needing a connection.
     */
    private boolean isDynamic = true;
    /**
     * First ClusterService among the started manager services, found in start; fileChanged
     * restarts it after rebuilding the node list and relies on it being set.
     */
    private ClusterService clusterService;
    /**
     * Set true by a backup call that passed its state check and set false by down; a failed boot
     * after backup leaves it true.
     */
    private boolean backupRunning;

    /**
     * Assigned only in main within this class, so start, boot, readJeusMainDescriptor and every
     * other logging path need main to have run first.
     */
    static JeusLogger logger;
    static {
        // Runs at class load, before main; EncryptionUtil is pointed at the node's security
        // directory, for example the configuration home, then node1, then security on a node named
        // node1.
        try {
            configArchive = (FileArchive) FileArchiveFactory.openArchiveStatic(JeusProperties.JEUS_CONFIG_HOME);
            moduleArchive = (FileArchive) ((FileArchive) FileArchiveFactory.openArchiveStatic(JeusBootstrapProperties.JEUS_HOME)).getEmbeddedArchive("webhome");
            EncryptionUtil.init(JeusPropertyValues.JEUS_CONFIG_HOME + JeusPropertyValues.fs + VirtualDNS.LOCAL_VIRTUALNAME + JeusPropertyValues.fs + "security");
        } catch (IOException e) {
            // An IOException is only printed, so class loading goes on with whichever archive
            // fields were not opened left null.
            e.printStackTrace();
        }
    }

    /**
     * JeusServer-start.
     * 
     * @param args argument
     * 
     * @exception JeusServerException exception occurred while starting JeusServer.
     */
    public void start(String[] args) throws JeusServerException {
        // Boots only when isBoot ends up true; the manager tier itself is always brought up first,
        // and any failing step throws out of start.
        boolean isBoot = false;
        String userName = null;
        String password = null;
        String passFile = null;

        // Each branch drops the head argument, so the loop ends only once every argument has been
        // consumed; values are glued to their option, for example -Uadmin gives userName admin and
        // -fpw.txt gives passFile pw.txt.
        while (args.length > 0) {
            if (args[0].equals("-xml")) {
                args = ConsoleUtil.removeElements(args);
            } else if (args[0].startsWith("-U")) {
                userName = args[0].substring(2);
                args = ConsoleUtil.removeElements(args);
            } else if (args[0].startsWith("-P")) {
                password = args[0].substring(2);
                args = ConsoleUtil.removeElements(args);
            } else if (args[0].equals("-d")) {
                isDynamic = true;
                args = ConsoleUtil.removeElements(args);
            } else if (args[0].startsWith("-f")) {
                passFile = args[0].substring(2);
                args = ConsoleUtil.removeElements(args);
            } else {
                // Any unrecognized argument aborts start with an unchecked exception before
                // anything is installed; -xml is accepted and dropped.
                throw new RuntimeException("Invalid argument : " + args[0]);
            }
        }
        // A password file alone triggers the boot because the user name and password are read from
        // it later; -P alone does not.
        if ((userName != null) || (passFile != null)) {
            isBoot = true;
        }

        // Install EJBRMISocketFactory
        try {
            // Done before anything here exports over RMI; RMISocketFactory.setSocketFactory may be
            // called only once per JVM and throws if a factory is already set, which ends start
            // with MGR_53.
            RMISocketFactory.setSocketFactory(new EJBRMISocketFactory());
        } catch (Throwable ex) {
            throw new JeusServerException(JeusMessage_Manager.MGR_53, ex);
        }

        // Read once here and used for logging, the socket dispatcher, security and JMX; boot reads
        // the descriptor again, so later edits take effect on the next boot.
        JeusMainDescriptor desc = readJeusMainDescriptor(VirtualDNS.LOCAL_VIRTUALNAME);
        // Init JeusLogger
        try {
            desc.initJeusServerLogger(VirtualDNS.LOCAL_VIRTUALNAME);
        } catch (Throwable e) {
            throw new JeusServerException("Fail to init jeus logger", e);
        }
        
        try {
        	// Builds primarys and clusterInfo early; boot sends primarys' key set and the node
        	// queries lock primarys, which stays null until this has run.
        	initNodeList();
        } catch (Throwable e) {
        	throw new JeusServerException("Fail to init node list", e);
        }
        
        // Start JeusSocketDispatcher
        try {
        	JeusSocketDispatcher.start(desc);
        } catch (Exception ex) {
            throw new JeusServerException(JeusMessage_Manager.MGR_395, ex);
        }

        // Install SecurityManager
        try {
            // Fills the master security Environment from the descriptor; every change to env in
            // this block has to come before the installSecurity call at its end, which reads it.
            Environment env = Environment.getMasterConfiguration();
            JeusSystem system = desc.getJeusSystem();
            SecurityManagerType securityManagerType = system.getSecurityManager();

            // read SecurityManager tag configurations
            if (securityManagerType != null) {
                // enableNIO follows the descriptor's default NIO setting, while the retry count
                // changes only when the element is set, otherwise the Environment keeps its own
                // value.
                env.enableNIO = securityManagerType.getDefaultUseNio();

                if (securityManagerType.isSetConnectRetries()) {
                    env.setRetries(securityManagerType.getConnectRetries());
                }

                // read SecurityDomains tag configurations
                SecurityDomainsType securityDomainsType = securityManagerType.getSecurityDomains();
                if (securityDomainsType != null) {
                    // env.domains keeps the descriptor's domain order, and domainsInfoMap maps
                    // each name to its full descriptor entry.
                    List domains = securityDomainsType.getSecurityDomain();
                    Iterator iter = domains.iterator();
                    List domainNames = new ArrayList();
                    while (iter.hasNext()) {
                        SecurityDomainType securityDomainType = (SecurityDomainType) iter.next();
                        domainNames.add(securityDomainType.getName());
                        env.domainsInfoMap.put(securityDomainType.getName(), securityDomainType);
                    }
                    env.domains = (String[]) domainNames.toArray(new String[domainNames.size()]);
                }
            }

            // Node virtual names in descriptor order; host and port below keep that order, so
            // index i of both arrays describes the same node.
            List nodeList = system.getNode();
            ArrayList hostNames = new ArrayList();

            for (int i = 0; i < nodeList.size(); i++) {
                JeusNodeType nodeType = (JeusNodeType) nodeList.get(i);
                hostNames.add(nodeType.getName());// virtual name
            }

            String[] host = new String[hostNames.size()];
            int[] port = new int[hostNames.size()];

            // VirtualDNS resolves each virtual name to host:port text, which is split at the first
            // colon; the security port is that port plus JeusPort.Security_ID, so alpha:9736 gives
            // host alpha and port 9736 plus Security_ID.
            for (int i = 0; i < hostNames.size(); i++) {
                String s = VirtualDNS.getRealNodeName((String) hostNames.get(i));

                // A resolved name without a colon makes substring throw, as does a non-numeric
                // port in parseInt, and the catch below turns either into the _185
                // JeusServerException.
                int index = s.indexOf(":");
                String h = s.substring(0, index);
                int p = Integer.parseInt(s.substring(index + 1)) + JeusPort.Security_ID;

                host[i] = h;
                port[i] = p;
            }
            env.remoteBaseSecurityPorts = port;
            env.hostNames = host;
            // Boolean.valueOf yields true only for the text true in any letter case, so security
            // is on unless jeus.security.enable is set to some other value.
            env.securitySwitch = Boolean.valueOf(System.getProperty("jeus.security.enable", "true"));
            SecurityInstaller.installSecurity(env);

            if (logger.isLoggable(JeusMessage_Manager._184_LEVEL)) {
                logger.log(JeusMessage_Manager._184_LEVEL, JeusMessage_Manager._184);
            }
        } catch (Throwable ex) {
            throw new JeusServerException(JeusMessage_Manager._185, ex);
        }

        // the older (v4) security manager of this node and its remote provider (base port + 7), which
        // the older clients (SMController, webadmin, the GUI tools) reach through RemoteSystemRealm;
        // a node without its realm file (config/<host>/file-realm.xml) runs without them
        if (!SecurityInstaller.isSecurityOff()) {
            // A failure here is only logged as a warning and start continues without the
            // JeusSecurityManager and its remote provider.
            try {
                jeus.security.JeusSecurityManager.installJSM(desc.getJSMDescriptor(), false);
                remoteSecurityProvider = new jeus.security.remote.JeusRemoteSecurityProvider();
                remoteSecurityProvider.export();
            } catch (Exception e) {
                logger.log(Level.WARNING, "the v4 security manager and its remote provider are not started", e);
            }
        }

        // Everything up to the manager-started notification runs as the code subject; the finally
        // below logs it out even when a step throws.
        LoginUtil.loginCodeSubjectWithRuntimeException();
        try {
            // JeusManager start

            try {
                // An IOException from JMX initialization surfaces as JeusRuntimeException rather
                // than JeusServerException.
                JMXManager.init(desc.getJMXManagerDescriptor(), VirtualDNS.LOCAL_VIRTUALNAME, true);
            } catch (IOException e) {
                throw new JeusRuntimeException(e);
            }

            // register Manager MBeans
            J2EEDomain domainMo = null;

            try {
                // The JEUSManager MBean's object name is the parent passed to the JVM, log service
                // and security MBeans and to the manager services below, so it is created right
                // after the domain MBean.
                domainMo = (J2EEDomain)J2EEDomain.createMBean("JeusSystem", null, this);
                jeusManager = (JEUSManager)JEUSManager.createMBean(VirtualDNS.LOCAL_VIRTUALNAME, null, this);
                JMXUtility.setNodeObjectName(jeusManager.getObjectName());
                JVM.createMBean(VirtualDNS.LOCAL_VIRTUALNAME, jeusManager.getObjectName(), this);
                JeusLogService.createMBean(VirtualDNS.LOCAL_VIRTUALNAME, jeusManager.getObjectName(), null);
                SecurityInstaller.registerMBean(jeusManager.getObjectName());
            } catch (Exception e) {
                // On failure only the domain and manager MBeans are destroyed; each is tested for
                // null because the failure may come before it was created.
                if (domainMo != null) {
                    domainMo.destroyMBean();
                }

                if (jeusManager != null) {
                    jeusManager.destroyMBean();
                }

                throw new JeusServerException(JeusMessage_Manager._240, e);
            }

            // start Manager services
            managerServiceList = new JeusManagerServiceList();
            // startJeusService starts the class names in list order and throws after cleanup on
            // any failure, so on return started holds every listed service.
            List started = startJeusService(managerServiceList.getServices(), VirtualDNS.LOCAL_VIRTUALNAME, jeusManager);
            managerServiceList.setStartedList(started);
            List list = managerServiceList.getStartedServices();
            JEUSService service;
            for (int i = 0; i < list.size(); i++) {
                service = (JEUSService) list.get(i);
                if (service instanceof ClusterService) {
                    clusterService = (ClusterService)service;
                    break;
                }
            }
            
            // export snmp
            JMXManager.exportSNMPAdaptor(desc.getJMXManagerDescriptor(), false, VirtualDNS.LOCAL_VIRTUALNAME);

            // clustering: watch the clustering base files
            String[] checkFiles = { VirtualDNS.LOCAL_VIRTUALNAME + "/JEUSMain.xml", "vhost.xml" };
            // Watched paths join the configuration archive URI with each name, for example the URI
            // followed by node1/JEUSMain.xml and by vhost.xml; fileChanged matches changes by the
            // same suffixes.
            List checkPaths = new ArrayList();
            for (int i = 0; i < checkFiles.length; i++) {
                checkPaths.add(configArchive.getArchiveUri() + File.separator + checkFiles[i]);
            }
            FileMonitorTask task = new FileMonitorTask(checkPaths, this);
            // Timer.schedule with delay and period both FILE_MONITOR_INTERVAL: the first check
            // runs after one interval and then repeats at that spacing.
            TimerService.getTimer().schedule(task, JeusManagerProperties.FILE_MONITOR_INTERVAL, JeusManagerProperties.FILE_MONITOR_INTERVAL);
            
            // auto boot remote WebServer
            List nodeList = desc.getJeusSystem().getNode();
            
            // Remote web servers of every node in the descriptor are booted, not only this node's;
            // a boot that returns false is logged with the server's name, an exception is printed,
            // and in both cases the loop moves on to the next entry.
            for (int i = 0; i < nodeList.size(); i++) {
            	RemoteWebtobListType webtobList = ((JeusNodeType) nodeList.get(i)).getRemoteWebtobList();
            	if (webtobList != null) {
                	List remoteWS = webtobList.getRemoteWebtob();
                    for (int j = 0; j < remoteWS.size(); j++) {
                        try {
                            RemoteWebtobType remoteWSType = (RemoteWebtobType) remoteWS.get(j);
                            if (!RemoteWebServerProxyImpl.boot(remoteWSType)) {
                                if (logger.isLoggable(JeusMessage_Manager._110_LEVEL)) {
                                    logger.log(JeusMessage_Manager._110_LEVEL, JeusMessage_Manager._110, remoteWSType.getName());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (logger.isLoggable(JeusMessage_Manager._241_LEVEL)) {
                logger.log(JeusMessage_Manager._241_LEVEL, JeusMessage_Manager._241);
            }

            // Sent once the manager services are up, with an empty message and no user data.
            jeusManager.sendNotification("jeus.manger.started", "", null);
        } catch (IOException e) {
            throw new JeusRuntimeException(e);
        } finally {
            LoginUtil.logoutWithRuntimeException();
        }

        if (isBoot) {
            // A password file replaces the -U and -P values when it yields a pair; a null pair
            // keeps the command-line values, and a read error aborts start with only the error's
            // message, without its cause.
            if (passFile != null) {
                String[] pair;
                try {
                    pair = PasswordFileManager.getUnamePassPair(passFile);
                } catch (Exception e) {
                    throw new JeusServerException(e.getMessage());
                }

                if (pair != null) {
                    userName = pair[0];
                    password = pair[1];
                }
            }
            // Boot runs as the given user in SYSTEM_DOMAIN, so boot's permission check sees that
            // user rather than the code subject that ran the manager startup.
            LoginUtil.loginWithRuntimeException(Subject.makeSubject("SYSTEM_DOMAIN", userName, password));
            try {
                Vector cons = boot();
                if (cons != null) {
                    // Formats the booted container names, for example c1 and c2 give [c1, c2]; a
                    // null result, which boot returns when it did not boot, is not logged.
                    String constr = "[";
                    for (int i = 0; i < cons.size(); i++) {
                        if (i != 0) {
                            constr = constr + ", ";
                        }
                        constr = constr + (String) cons.elementAt(i);
                    }
                    constr = constr + "]";

                    if (logger.isLoggable(JeusMessage_Manager._242_LEVEL)) {
                        logger.log(JeusMessage_Manager._242_LEVEL, JeusMessage_Manager._242, constr);
                    }
                }
            } catch (Throwable t) {
                throw new JeusServerException(JeusMessage_Manager._243, t);
            } finally {
                LoginUtil.logoutWithRuntimeException();
            }
        }
    }

    /**
     * Create cluster information with the nodes in current JEUSMain.
     */
    public void initNodeList() throws JAXBException, IOException {
    	 // Two passes over the primaries list: the first finds this node's position to read its
    	 // backup entry, the second builds fresh ClusterInfo and NodeEntry objects for every
    	 // primary.
    	 String serverName = VirtualDNS.LOCAL_VIRTUALNAME;
    	 JeusMainDescriptor desc =  JeusMainDescriptorJB.getLocalJeusMainDescriptor();
         int i = 0;
         // If this node is not among the primaries the loop ends without touching backupNodeName,
         // which keeps any earlier value.
         while (i < desc.primarys.size()) {
             String nodeName = (String) desc.primarys.get(i);

             if (!serverName.equals(nodeName)) {
                 i++;
                 continue;
             }

             // backups is read at the same index as primarys, so the two lists have to line up; a
             // null or empty entry leaves backupNodeName as it was.
             String bkname = (String) desc.backups.get(i);
             if ((bkname != null) && (bkname.length() > 0)) {
                 backupNodeName = bkname;
             }
             break;
         }

         // Built on the local host name and JeusPort.JeusBase, then filled with the NodeInfo of
         // each primary in list order.
         ClusterInfo newClusterInfo = new ClusterInfo(JeusNetPropertyValues.LOCAL_HOSTNAME, JeusPort.JeusBase);
         // A new map is filled and then replaces the old one, so readers that lock primarys see
         // either the old or the new map, whole.
         Map newPrimarys = new Hashtable();
         for (int nodeIndex = 0; nodeIndex < desc.primarys.size(); nodeIndex++) {
             String nodeName = (String) desc.primarys.get(nodeIndex);

             NodeInfo nodeInfo = VirtualDNS.getNodeInfo(nodeName);
             newClusterInfo.addNode(nodeInfo);

             // Add NodeEntry considering the backup node
             boolean needBackup = nodeName.equals(backupNodeName);
             // Only the entry named by backupNodeName gets needBackup true; with primaries a, b
             // and c and a backups entry of c at this node's position, only c's entry needs
             // backup.
             NodeEntry nodeEntry = new NodeEntry(nodeName, serverName, server, needBackup);
             
             if (isDynamic) {
                 nodeEntry.setAlwaysNeedConnection();
             }

             newPrimarys.put(nodeName, nodeEntry);

            if (logger.isLoggable(JeusMessage_JNSServer._179_LEVEL)) {
                logger.log(JeusMessage_JNSServer._179_LEVEL, JeusMessage_JNSServer._179, nodeInfo);
            }
         }
         // clusterInfo and primarys are swapped in only after the loop finishes, so an exception
         // inside the loop leaves both as they were, although backupNodeName may already have
         // changed.
         clusterInfo = newClusterInfo;
         this.primarys = newPrimarys;
         if (logger.isLoggable(JeusMessage_Manager._251_LEVEL)) {
             logger.log(JeusMessage_Manager._251_LEVEL, JeusMessage_Manager._251);
         }
    }

    /**
     * start Jeus Services.
     * 
     * @param services services
     * @param host host
     * @param jeusManager jeuManager
     * @return list of started Services
     * 
     * @exception JeusServerException exception occurred while starting JeusServer.
     */
    private ArrayList startJeusService(String[] services, String host, JEUSManager jeusManager) throws JeusServerException {
        // For each class name, loads the class through the root loader, calls its static
        // createMBean(String, ObjectName, Object) and then startService(this). On any failure it
        // logs the class name, destroys the MBeans of the services already started and of the one
        // in progress, and throws JeusServerException.
        ArrayList startedServices = new ArrayList();
        JEUSService mo = null;
        String className = null;

        try {
            for (int i = 0; i < services.length; i++) {
                className = services[i];

                if (logger.isLoggable(JeusMessage_Manager._244_LEVEL)) {
                    logger.log(JeusMessage_Manager._244_LEVEL, JeusMessage_Manager._244, className);
                }

                Class serviceClass = JeusRootClassLoader.loader.loadClass(className);
                // The parameter types come from the cached Class fields, filled by classForName on
                // first use; getMethod finds only a public method and throws NoSuchMethodException
                // when the class lacks it.
                Method createMethod = serviceClass.getMethod("createMBean", 
                		new Class[] { stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, 
                				objectNameClass == null ? (objectNameClass = classForName("javax.management.ObjectName")) : objectNameClass, 
                				objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass});
                // Static call, so the target is null; the arguments are the host name, the
                // JEUSManager object name as parent and this server.
                mo = (JEUSService) createMethod.invoke(null, new Object[] { host, jeusManager.getObjectName(), this });
                mo.startService(this);
                startedServices.add(mo);
                // Cleared once the service is in startedServices, so the failure path does not
                // destroy its MBean a second time.
                mo = null;
            }
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_Manager._245_LEVEL)) {
                logger.log(JeusMessage_Manager._245_LEVEL, JeusMessage_Manager._245, className, e);
            }

            for (int i = 0; i < startedServices.size(); i++) {
                ((JEUSService) startedServices.get(i)).destroyMBean();
            }

            if (mo != null) {
                mo.destroyMBean();
            }
            // className names the service being processed when the failure happened.
            throw new JeusServerException(JeusMessage_Manager._245, className, e);
        }
        return startedServices;
    }

    /**
     * stop Jeus Services.
     *
     * @param list JeusService list
     *
     * @throws JeusServerException exception occurred while stopping JeusServer
     */
    private void stopJeusService(JeusServiceList list) throws JeusServerException {
        // Stops the started services last-first, the reverse of their start order; the first stop
        // that throws ends the loop with a JeusServerException, and the services before it in the
        // list are not stopped by this call.
        List services = list.getStartedServices();
        ObjectName objectName;

        for (int i = services.size() - 1; i >= 0; i--) {
            JEUSService service = (JEUSService) services.get(i);
            objectName = service.getObjectName();

            try {
                if (logger.isLoggable(JeusMessage_Manager._246_LEVEL)) {
                    logger.log(JeusMessage_Manager._246_LEVEL, JeusMessage_Manager._246, objectName);
                }

                service.stopService();
            } catch (Throwable e) {
                throw new JeusServerException(JeusMessage_Manager._247, objectName.toString(), e);
            }
        }
    }

    /**
     * server-boot
     * 
     * @return JeusEngine list
     */
    @SuppressWarnings("unchecked")
	public Vector boot() {
        // The permission check runs before the state check and outside runsync.
        LoginUtil.checkPermissionWithCodeSubject(bootPermission);
        try {
            synchronized (runsync) {
                // Returns null when the server is booting, booted or downing, which callers read
                // as nothing booted by this call.
                if (!isDowned()) {
                    return null;
                }

                // Every failure path below sets NOT_BOOTED again, so a failed boot can be tried
                // once more.
                serverState = BOOTING;

                JeusMainDescriptor desc;
                try {
                    // Rereads the descriptor so logging and the boot follow the current JEUSMain
                    // settings.
                    desc = readJeusMainDescriptor(VirtualDNS.LOCAL_VIRTUALNAME);
                } catch (Throwable e) {
                    logger.log(JeusMessage_Manager._248_LEVEL, JeusMessage_Manager._248, e);
                    serverState = NOT_BOOTED;
                    return null;
                }

                // reset log level, output
                try {
                    desc.initJeusServerLogger(VirtualDNS.LOCAL_VIRTUALNAME);
                    // Also rebuilds the jeus.util.Logger first set up in main.
                    Logger.createLogger("", 0);
                } catch (Throwable ex) {
                    logger.log(JeusMessage_Manager._249_LEVEL, JeusMessage_Manager._249, ex);
                    serverState = NOT_BOOTED;
                    return null;
                }

                logger.log(JeusMessage_Manager._250_LEVEL, JeusMessage_Manager._250, VirtualDNS.LOCAL_VIRTUALNAME);
                // Runs before the boot services start, so they begin with a workspace emptied
                // except for its deployment directory.
                clearWorkspace();

                // start Jeus Server Service
                try {
                    bootServiceList = new JeusServerServiceList();
                    bootServiceList.setStartedList(startJeusService(bootServiceList.getServices(), VirtualDNS.LOCAL_VIRTUALNAME, jeusManager));
                    logger.log(JeusMessage_Manager._252_LEVEL, JeusMessage_Manager._252, VirtualDNS.LOCAL_VIRTUALNAME);
                    // The notification carries the primary node names as user data, which needs
                    // primarys to have been built by initNodeList.
                    jeusManager.sendNotification("jeus.server.started", "", new ArrayList(primarys.keySet()));

                    // booted container list
                    Vector englist = (Vector) JMXManager.getMbeanServer().getAttribute(containerManagerServiceName, "BootedContainerList");
                    // BOOTED is set only after the container list was read, so a failure in that
                    // read also goes through the rollback below.
                    serverState = BOOTED;
                    return englist;
                } catch (Throwable ex) {
                    // Stops the services recorded in bootServiceList; a stop failure is only
                    // logged, and the state still returns to NOT_BOOTED.
                    try {
                        if (bootServiceList != null) {
                            stopJeusService(bootServiceList);
                        }
                    } catch (JeusServerException e) {
                        logger.log(Level.SEVERE, "Exception occurred", e);
                    }
                    logger.log(JeusMessage_Manager._253_LEVEL, JeusMessage_Manager._253, ex);
                    logger.flush();
                    serverState = NOT_BOOTED;
                    return null;
                }
            }// synchronized
        } finally {
            // Runs on every exit from boot, including the early null returns, and records the
            // JEUSMain and booted containers' file times as the baseline for getConfigModifyInfo.
            installConfigModifyInfo();
            LoginUtil.logoutWithRuntimeException();
        }
    }

    /**
     * Clear the workspace directory, except the deployment directory.
     *
     */
    private void clearWorkspace() {
        // Any failure is swallowed, so a workspace that cannot be cleared does not stop the boot.
        try {
            String dir = JeusBootstrapProperties.JEUS_HOME + File.separator + "workspace";
            String except = dir + File.separator + "deployment";
            removeDir(dir, except);
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Depth-first: a directory's contents go before the directory itself, because File.delete does
     * not remove a non-empty directory. The except path is not descended into, so its delete fails
     * while it holds files and it survives; the top-level directory is not deleted. listFiles
     * gives null for a missing or unreadable directory, which ends that branch.
     */
    private void removeDir(String dir, String except) {
        File[] list = (new File(dir)).listFiles();

        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                // For workspace/tmp/a.txt the call recurses into tmp, deletes a.txt and then
                // deletes the now empty tmp; an empty deployment directory is deleted as well.
                if (!list[i].isFile() && !list[i].getPath().equals(except)) {
                    removeDir(list[i].getPath(), except);
                }

                try {
                    String filepath = list[i].getPath();
                    new File(filepath).delete();
                } catch (Throwable t) {
                    // ignore
                }
            }
        }
    }

    /**
     * The security manager settings of this node's JEUSMain.xml.
     */
    public static jeus.descriptor.security.JSMDescriptor getJSMDescriptor() throws JeusServerException {
        // Parses the descriptor afresh on each call, so it reflects the file's current content.
        return readJeusMainDescriptor(VirtualDNS.LOCAL_VIRTUALNAME).getJSMDescriptor();
    }

    /**
     * read JeusMainDecsriptor.
     * 
     * @param nodeName nodeName
     * @return JeusMainDescriptor
     * 
     * @exception JeusServerException exception occurred while reading JeusMainDescriptor.
     */
    public static JeusMainDescriptor readJeusMainDescriptor(String nodeName) throws JeusServerException {
        // Any lookup or parse error comes back as JeusServerException _238.
        JeusMainDescriptor desc;
        try {
            desc = JeusMainDescriptorJB.getJeusMainDescriptor(nodeName);
        } catch (Exception e) {
            throw new JeusServerException(JeusMessage_Manager._238, e);
        }
        logger.log(JeusMessage_Manager._239_LEVEL, JeusMessage_Manager._239);
        return desc;
    }

    /**
     * act as failed peer node
     * 
     * @param lnode lnode
     */
    public void backup(String lnode) {
        // Takes over for the failed node lnode by booting this server; the e-mail notice goes
        // first and its failure is only logged. The state check runs under runsync, but boot is
        // called after the lock is released and checks the state again, returning null if another
        // boot got there first.
        LoginUtil.checkPermissionWithCodeSubject(backupPermission);
        if (logger.isLoggable(JeusMessage_Manager._258_LEVEL)) {
            logger.log(JeusMessage_Manager._258_LEVEL, JeusMessage_Manager._258, lnode);
        }
        try {
            // notify the takeover by e-mail
            try {
                String msg = ErrorMsgManager.getLocalizedString(JeusMessage_Manager._274, new String[] { lnode, getServerName() });

                logger.sendEmailNotification(Level.SEVERE, msg);
            } catch (Throwable ex) {
                logger.log(JeusMessage_Manager._257_LEVEL, JeusMessage_Manager._257, ex);
            }

            synchronized (runsync) {
                // A server that is booting, booted or downing does not take over; the refusal is
                // logged and backupRunning stays as it was.
                if (!isDowned()) {
                    logger.log(JeusMessage_Manager._256_LEVEL, JeusMessage_Manager._256);
                    return;
                }
                backupRunning = true;
            }
            boot();
        } finally {
            LoginUtil.logoutWithRuntimeException();
        }
    }

    /**
     * server-down.
     * 
     * @return <code>true</code> if succeed, <code>false</code> otherwise
     */
    public boolean down() {
        // Only a BOOTED server goes down; any other state returns false at once.
        LoginUtil.checkPermissionWithCodeSubject(downPermission);
        try {
            synchronized (runsync) {
                if (!isBooted()) {
                    return false;
                }
                serverState = DOWNING;
                backupRunning = false;

                logger.log(JeusMessage_Manager._261_LEVEL, JeusMessage_Manager._261);

                // Clears the calling thread's interrupt flag before the stop notifications and the
                // service stops run.
                Thread.interrupted(); // clear interrupt status

                try {
                    // stopping and stopped go out through sendNotificationByLIFO, while boot sends
                    // started through sendNotification.
                    jeusManager.sendNotificationByLIFO("jeus.server.stopping", "", null);
                    stopJeusService(bootServiceList);
                    jeusManager.sendNotificationByLIFO("jeus.server.stopped", "", null);
                    logger.log(JeusMessage_Manager._262_LEVEL, JeusMessage_Manager._262);
                    logger.flush();
                    serverState = NOT_BOOTED;
                    return true;
                } catch (Throwable ex) {
                    logger.log(JeusMessage_Manager._263_LEVEL, JeusMessage_Manager._263, ex);
                    // On a failed stop the state goes back to BOOTED so that down can be called
                    // again.
                    serverState = BOOTED;
                    return false;
                }
            }
        } finally {
            LoginUtil.logoutWithRuntimeException();
        }
    }

    /**
     * JeusServer terminated.
     * 
     * @throws JeusServerException exception occurred while JeusServer terminated.
     */
    public void exit() throws JeusServerException {
        LoginUtil.checkPermissionWithCodeSubject(exitPermission);
        try {
            // A booted node is downed first (its engine containers end), then its manager ends.
            // System.exit(0) is reached only if internalExit did not throw.
            if (isBooted())
                down();
            internalExit();
            System.exit(0);
        } finally {
            LoginUtil.logoutWithRuntimeException();
        }
    }

    /**
     * internal JeusServer terminated.
     * 
     * @throws JeusServerException exception occurred while JeusServer terminated.
     */
    public void internalExit() throws JeusServerException {
        // Ends the manager tier and requires NOT_BOOTED, which is why exit downs a booted server
        // first. The manager-service stop, the security uninstall and the JMX stop only log their
        // failures so later steps still run, and the logger is closed last so the earlier steps
        // can still log.
        LoginUtil.checkPermissionWithCodeSubject(exitPermission);
        try {
            synchronized (runsync) {
                // A server that is booting, booted or downing is refused with JeusServerException
                // _264.
                if (!isDowned()) {
                    throw new JeusServerException(JeusMessage_Manager._264);
                }

                try {
                    // kill Manager services
                    stopJeusService(managerServiceList);
                } catch (JeusServerException e) {
                    logger.log(Level.SEVERE, "Exception occurred", e);
                }
                TimerService.cancelTimer();

                if (remoteSecurityProvider != null) {
                    remoteSecurityProvider.unexport();
                }
                try {
                    SecurityInstaller.uninstallSecurity();
                    logger.log(JeusMessage_Manager._186_LEVEL, JeusMessage_Manager._186);
                } catch (Exception e) {
                    logger.log(JeusMessage_Manager._187_LEVEL, JeusMessage_Manager._187, e);
                }

                // The selector and socket dispatcher are destroyed after security is uninstalled,
                // and JMX stops after them.
                JeusIOComponentCreator.getDefaultselector().destroySelector();
                JeusSocketDispatcher.destroySocketDispatcher();

                try {
                    JMXManager.stop();
                } catch (JeusServerException e) {
                    logger.log(Level.SEVERE, "Exception occurred", e);
                }

                if (logger.isLoggable(JeusMessage_Manager._265_LEVEL)) {
                    logger.log(JeusMessage_Manager._265_LEVEL, JeusMessage_Manager._265);
                }
                logger.close();
            }
        } finally {
            LoginUtil.logoutWithRuntimeException();
        }
    }

    /**
     * return alive node list.
     * 
     * @return alive node list
     */
    public Vector getAliveNodeList() {
        // Needs initNodeList to have set primarys; the names come out in the Hashtable's iteration
        // order, which does not follow the descriptor.
        Vector v = new Vector();
        // Locks the map currently held in primarys; initNodeList swaps in a new map instead of
        // changing this one, so the iteration sees one map whole.
        synchronized (primarys) {
            Iterator iterator = primarys.values().iterator();
            NodeEntry nodeEntry;

            while (iterator.hasNext()) {
                nodeEntry = (NodeEntry) iterator.next();

                // status 1: alive
                if (nodeEntry.getStatus() == 1) {
                    v.add(nodeEntry.getTargetNodeName());
                }
            }
        }
        return v;
    }

    /**
     * getServerState
     * 
     * @return serverstate
     */
    public String getServerState() {
        // Starts as not booted, so a value outside the four cases also reads as not booted.
        String str = "not booted";
        switch (serverState) {
        case NOT_BOOTED:
            str = "not booted";
            break;
        case BOOTING:
            str = "booting";
            break;
        case BOOTED:
            str = "booted";
            break;
        case DOWNING:
            str = "downing";
            break;
        }
        return str;
    }

    /**
     * boolean whether JeusServer booted.
     * 
     * @return <code>true</code> if booted JeusServer, <code>false</code> otherwise
     */
    public boolean isBooted() {
        // Read without runsync, so the answer can change right after it returns unless the caller
        // holds runsync, as boot, backup, down and internalExit do.
        return serverState == BOOTED;
    }

    /**
     * boolean whether JeusServer downed.
     * 
     * @return <code>true</code> if downed JeusServer, <code>false</code> otherwise
     */
    public boolean isDowned() {
        return serverState == NOT_BOOTED;
    }

    /**
     * return whether server exists in the cluster or not.
     * 
     * @param nodeName serverName
     * @return <code>true</code> if server exists in the cluster, <code>false</code> otherwise
     */
    public boolean isInCluster(String nodeName) {
        // Exact, case-sensitive match on the virtual node name among the primaries last built by
        // initNodeList.
        synchronized (primarys) {
            return primarys.containsKey(nodeName);
        }
    }

    /**
     * return whether server exists in the working cluster or not, i.e. checks node is alive.
     * 
     * @param nodeName node name
     * @return <code>true</code> if server exists in working cluster or unknown status, <code>false</code> otherwise
     */
    public boolean isInWorkingCluster(String nodeName) {
        synchronized (primarys) {
            NodeEntry entry = (NodeEntry) primarys.get(nodeName);
            if (entry == null) {
                // cannot identify whether specified name exists in cluster, so return true
                return true;
            } else {
                // status 1: alive
                return entry.getStatus() == 1;
            }
        }
    }

    /**
     * JeusSever-main mehtod
     * 
     * @param args arguments for server booting
     */
    public static void main(String[] args) {
        // Set JeusPrintStream for System.out and System.err
        JeusPrintStream.setJeusStream();

        // Set PooledExecutorFactory to use Jeus Pool
        if (System.getProperty("jeus.use.oldpool") == null) {
            // The pool factory is replaced unless the jeus.use.oldpool property is set, whatever
            // its value.
            PooledExecutorFactory.setPooledExecutorFactory(new JeusPooledExecutorFactory());
        }

        // JeusServer Logger install (after JeusPrintStream)
        try {
            // Comes after setJeusStream so the stream can be handed the logger; any failure here
            // ends main with an unchecked exception.
            JeusLoggerConfiguration.setDefaultFilePath();
            logger = (JeusLogger) JeusLogger.getLogger("jeus");
            JeusPrintStream.setLogger(logger);

            // for jeus.util.Logger
            Logger.createLogger("", 0);
            Logger.setLogLevel(1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // set JeusRootClassLoader
        JeusRootClassLoader.loader = (jeusServerClass == null ? (jeusServerClass = classForName("jeus.server.JeusServer")) : jeusServerClass).getClassLoader();
        // The root loader starts as the loader of this class and is wrapped below in a
        // RootClassLoader unless it already is one.
        JeusRootClassLoader.inServer = true;

        // start Server
        JeusServer.logger.log(JeusMessage_Manager1._411_LEVEL, JeusMessage_Manager1._411, VirtualDNS.LOCAL_VIRTUALNAME);

        // Unless one of these four Runner checks passes, main prints a message and returns before
        // any server is created or started.
        if (!Runner.check(Runner.BASE) && !Runner.check(Runner.DEVELOPER) && !Runner.check(Runner.SKYMAIL) && !Runner.check(Runner.ACADEMIC)) {
            System.out.println("Invalid License");
            return;
        }

        // use JORB as the ORB class, keeping any other configured ORB class in jeus.CORBA.ORBClass
        defaultORBClassName = System.getProperty("org.omg.CORBA.ORBClass");
        // With org.omg.CORBA.ORBClass set to x.Foo, it becomes jeus.transaction.ots.JORB,
        // jeus.CORBA.ORBClass becomes x.Foo and defaultORBClassName keeps x.Foo; if it is already
        // JORB nothing changes and defaultORBClassName holds the JORB name.
        if ((defaultORBClassName != null) && (!defaultORBClassName.equals("jeus.transaction.ots.JORB"))) {
            System.setProperty("org.omg.CORBA.ORBClass", "jeus.transaction.ots.JORB");
            System.setProperty("jeus.CORBA.ORBClass", defaultORBClassName);
        } else if (defaultORBClassName == null) {
            // With org.omg.CORBA.ORBClass unset, a jeus.CORBA.ORBClass naming another class is
            // kept there and JORB becomes the ORB class; with both unset nothing is set and
            // defaultORBClassName stays null.
            defaultORBClassName = System.getProperty("jeus.CORBA.ORBClass");
            if ((defaultORBClassName != null) && (!defaultORBClassName.equals("jeus.transaction.ots.JORB"))) {
                System.setProperty("org.omg.CORBA.ORBClass", "jeus.transaction.ots.JORB");
            }
        }

        try {
            // The new RootClassLoader has no URLs of its own and the loader of the
            // JeusRootClassLoader class as parent; the EJB root loader registered next has the
            // root loader as parent and is named by the full local host name plus _default.
            if (!(JeusRootClassLoader.loader instanceof RootClassLoader)) {
                JeusRootClassLoader.loader = new RootClassLoader(new URL[0], 
                		(rootClassLoaderClass == null ? (rootClassLoaderClass = classForName("jeus.util.JeusRootClassLoader")) : rootClassLoaderClass).getClassLoader());
            }
            ((RootClassLoader) JeusRootClassLoader.loader).registerEJBRootClassLoader(
                    new EJBRootClassLoader(new URL[0], JeusRootClassLoader.loader,
                            JeusNetPropertyValues.LOCAL_FULL_HOSTNAME + "_default"));

            // server is assigned before start because initNodeList, called from start, passes it
            // to each NodeEntry.
            server = new JeusServer();
            server.start(args);

        } catch (Throwable ex) {
            // Any startup failure prints its trace and ends the JVM with status 1.
            ex.printStackTrace();
            System.exit(1);
        }
    }
    public String getServerName() {
        return VirtualDNS.LOCAL_VIRTUALNAME;
    }

    public static JEUSManager getJeusManagerMBeanInstance() {
        return jeusManager;
    }

    /**
     * Throws NullPointerException until start has created the JEUSManager MBean.
     */
    public static ObjectName getObjectName() {
        return jeusManager.getObjectName();
    }

    public void setContainerManagerServiceName(ObjectName objectName) {
        containerManagerServiceName = objectName;
    }

    public ObjectName getContainerManagerServiceName() {
        return containerManagerServiceName;
    }

    /**
     * Answers false for every container; no thread dump is taken here.
     */
    public boolean dumpThreads(String containerName) {
        return false;
    }

    /**
     * Returns the live map itself; the readers in this class lock it while using it, and
     * initNodeList later replaces it with a new map.
     */
    public Map getPrimarys() {
        return this.primarys;
    }

    /**
     * install config file information when jeus server boots,
     * 
     */
    private void installConfigModifyInfo() {
        // Records the last-modified time of JEUSMain.xml and of each booted container's main file
        // as Date.toString() text; a container named node1_servlet_c maps to the configuration
        // home, then the server name, then node1_servlet_c/WEBMain.xml. A null container list
        // stops after JEUSMain.xml, and any exception is logged and ends the pass.
        try {
            String jeusMain_xml = JeusProperties.JEUS_CONFIG_HOME + fs + getServerName() + fs + "JEUSMain.xml";
            File f = new File(jeusMain_xml);
            Date cal = new Date(f.lastModified());
            configModifyDayList.put(jeusMain_xml, cal.toString());

            // add engine config file info
            Vector list = (Vector) JMXManager.getMbeanServer().getAttribute(containerManagerServiceName, "BootedContainerList");
            if (list == null)// no booted container list
                return;
            
            String[] engineMain_xmls = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                engineMain_xmls[i] = JeusProperties.JEUS_CONFIG_HOME + fs + getServerName() + fs + list.get(i)
                        + fs + getXmlName((String) list.get(i));
                File f0 = new File(engineMain_xmls[i]);
                Date cal0 = new Date(f0.lastModified());
                configModifyDayList.put(engineMain_xmls[i], cal0.toString());
            }
        } catch (Exception e) {
            Logger.log("[JeusServer] fail to initialize config file information ", e, 0);
        }
    }

    /**
     * return the config file information(modify or not).
     * 
     * @return result of whether xml file is modified or not
     */
    public String getConfigModifyInfo() {
        // Compares each file's current time with the recorded one and writes one line per file:
        // JEUSMain.xml first, then the main file of each engine in each booted container. Engines
        // whose names match none of the markers are skipped, and a failure while querying
        // containers is logged and returns the lines built so far.
        StringBuffer result = new StringBuffer();
        String jeusMain_xml = JeusProperties.JEUS_CONFIG_HOME + fs + getServerName() + fs + "JEUSMain.xml";

        setConfigModifyInfo(jeusMain_xml, result);

        // check inner xml listed on running engine
        try {
            Vector conList = (Vector) JMXManager.getMbeanServer().getAttribute(containerManagerServiceName, "BootedContainerList");
            for (int i = 0; i < conList.size(); i++) {
                // The signature array names java.lang.String twice, matching the server name and
                // container name passed as arguments.
                Vector engineList = (Vector) JMXManager.getMbeanServer().invoke(containerManagerServiceName, "getEngineList",
                        new String[] { getServerName(), (String) conList.get(i) }, new String[] {
                                (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass).getName(), 
                                (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass).getName() });

                String[] engineMain_xmls = new String[engineList.size()];
                for (int j = 0; j < engineList.size(); j++) {
                    String engine_xml = getXmlName((String) engineList.get(j));
                    if (engine_xml != null) {
                        engineMain_xmls[j] = JeusProperties.JEUS_CONFIG_HOME + fs + getServerName() + fs
                                + engineList.get(j) + fs + engine_xml;
                        setConfigModifyInfo(engineMain_xmls[j], result);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("[JeusServer] fail to get config file information ", e, 0);
        }
        return result.toString();
    }

    /**
     * set config file information
     * 
     * @param xml xml
     * @param result result
     */
    private void setConfigModifyInfo(String xml, StringBuffer result) {
        // A file seen for the first time is reported as MODIFY and recorded; after that it reads
        // NOT MODIFY until its time text changes, which reports MODIFY once and records the new
        // text. A missing file has lastModified 0, so it reads as the epoch date and is compared
        // like any other; each line has the form path : MODIFY [time].
        File f = new File(xml);
        Date cal = new Date(f.lastModified());
        String modifyDay = cal.toString();
        String premodifyDay = (String) configModifyDayList.get(xml);

        if (premodifyDay == null) {
            result.append(xml + " : MODIFY [" + modifyDay + "]");
            configModifyDayList.put(xml, modifyDay);
        } else if (modifyDay.equals(premodifyDay)) {
            result.append(xml + " : NOT MODIFY [" + modifyDay + "]");
        } else {
            result.append(xml + " : MODIFY [" + modifyDay + "]");
            configModifyDayList.put(xml, modifyDay);
        }
        result.append("\n");
    }

    /**
     * return xml name of each engine
     */
    private String getXmlName(String engName) {
        // The marker has to appear after position 0: node1_ejb_x gives EJBMain.xml,
        // node1_servlet_x WEBMain.xml and node1_jms_x JMSMain.xml, while a name that starts with
        // the marker or lacks all three gives null. The checks run in that order, so a name
        // holding both _ejb_ and _jms_ gets EJBMain.xml.
        String xml = null;
        if (engName.indexOf("_ejb_") > 0)
            xml = "EJBMain.xml";
        else if (engName.indexOf("_servlet_") > 0)
            xml = "WEBMain.xml";
        else if (engName.indexOf("_jms_") > 0)
            xml = "JMSMain.xml";

        return xml;
    }

    /**
     * Manager reboot in cluster on changing the clustering base file.
     */
    public void fileChanged(File f) {
        // Only this node's JEUSMain.xml and vhost.xml trigger work, matched by path suffix; the
        // node list is rebuilt and the ClusterService restarted as the code subject, and any
        // failure is rethrown as RuntimeException to the monitor task.
        String path = f.getAbsolutePath();
        // Manager reboot in cluster
        if (path.endsWith(VirtualDNS.LOCAL_VIRTUALNAME + File.separator + "JEUSMain.xml") || path.endsWith("vhost.xml")) {
        	LoginUtil.loginCodeSubjectWithRuntimeException();
            try {
            	this.initNodeList();
                clusterService.restartService();
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                LoginUtil.logoutWithRuntimeException();
            }
        }
    }

    /*
     * backup 가 수행중인지 확인한다.
     */
    public boolean isBackupRunning() {
        return backupRunning;
    }

    /**
     * 현재 노드가 backup node 인지 확인한다.
     * 
     * @return boolean
     */
    public boolean isBackupNode() {
        // True once initNodeList has found a non-empty backup entry at this node's position.
        return (backupNodeName == null) ? false : true;
    }

    /**
     * 현재 노드의 노드명을 리턴한다.
     * 
     * @return String nodename
     */
    public String getNodeName() {
        return VirtualDNS.LOCAL_VIRTUALNAME;
    }

    /**
     * @return container name of JeusServer
     */
    public String getContainerName() {
        // The node's virtual name plus _default, for example node1_default.
        return VirtualDNS.LOCAL_VIRTUALNAME + "_default";
    }

	
	 /**
	  * Loads a class through Class.forName and turns ClassNotFoundException into a
	  * NoClassDefFoundError with it as cause; the outer catch passes that, or any other throwable,
	  * on through rethrowUnchecked without a throws clause.
	  */
	 static Class classForName(String className) {
		 try {
			 try {
				 return Class.forName(className); 
			 } catch (ClassNotFoundException e) {
				 throw new NoClassDefFoundError().initCause(e); } 
		 } catch (Throwable t) {
			 throw rethrowUnchecked(t); } }
	 
	 /**
	  * The cast to T is erased, so the original throwable propagates unchanged whatever its type;
	  * the RuntimeException return type lets callers write throw rethrowUnchecked(t), and the
	  * method never returns normally.
	  */
	 @SuppressWarnings("unchecked")
	 private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown; 
	 }
	 
	 /**
	  * Class objects cached by the ternaries in startJeusService, main and getConfigModifyInfo;
	  * each is filled through classForName on first use.
	  */
	 static Class stringClass;
	 static Class objectNameClass;
	 static Class objectClass;
	 static Class jeusServerClass;
	 static Class rootClassLoaderClass;
}
