/*
 * Runs one engine container as its own process, or as the node's default container inside the node
 * process. main prepares loggers and class loaders, then the constructor's init does the startup
 * in order: archives, logging, security, JMX, management MBeans, the controller binding, the ORB,
 * transactions, the scheduler, BOOT hooks, engine threads and application deployment. If any step
 * fails, init undoes the steps already done in reverse order. down later stops the same pieces in
 * roughly reverse order. Static fields hold the single running container and its MBeans, so static
 * helpers and other classes can reach them.
 */
package jeus.server.enginecontainer;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.rmi.server.RMISocketFactory;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NamingException;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.deploy.io.runtime.ApplicationRuntimeDDFile;
import jeus.deploy.util.ContainerAutoDeployTask;
import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.EARDescriptor;
import jeus.descriptor.jeusserver.EngineContainerDescriptor;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.ejb.ejbserver.EJBORBManager;
import jeus.ejb.ejbserver.EJBServer;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.ejb.util.EJBRMISocketFactory;
import jeus.ejb.util.EJBRootClassLoader;
import jeus.jndi.jns.local.JNSLocal;
import jeus.jndi.jns.local.Service;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.J2EEDeployedObjectMBean;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEServer;
import jeus.management.j2ee.JDBCResource;
import jeus.management.j2ee.JVM;
import jeus.management.j2ee.manager.JeusProcess;
import jeus.rmi.http.JEUSCheck;
import jeus.security.base.Environment;
import jeus.security.base.ServiceException;
import jeus.security.resource.JeusSecurityManager;
import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.EncryptionUtil;
import jeus.security.util.LoginUtil;
import jeus.server.JeusServer;
import jeus.server.NodeControllerStub;
import jeus.server.RootClassLoader;
import jeus.server.service.JMXExportService;
import jeus.server.service.JMXExportServiceMBean;
import jeus.server.service.JeusLogService;
import jeus.server.service.NodeListService;
import jeus.server.service.SchedulerService;
import jeus.server.service.SchedulerServiceMBean;
import jeus.server.util.EngineSync;
import jeus.servlet.common.WebContainerManager;
import jeus.tool.common.StatusMonitorValue;
import jeus.transaction.TMException;
import jeus.transaction.TMServer;
import jeus.transaction.TMService;
import jeus.util.CUtility;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.JeusException;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusPooledExecutorFactory;
import jeus.util.JeusPort;
import jeus.util.JeusPrintStream;
import jeus.util.JeusProperties;
import jeus.util.JeusRootClassLoader;
import jeus.util.JeusRuntimeException;
import jeus.util.Logger;
import jeus.util.PooledExecutorFactory;
import jeus.util.StringUtil;
import jeus.util.TimerService;
import jeus.util.UserLogger;
import jeus.util.VirtualDNS;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.message.JeusMessage_EJB8;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.message.JeusMessage_Manager1;
import jeus.util.net.JeusSocketDispatcher;
import jeus.util.properties.JeusManagerProperties;
import jeus.util.properties.JeusNetProperties;
import jeus.util.properties.JeusPropertyValues;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.ContainerAutoDeployType;
import jeus.xml.binding.jeusDD.EnableInteropType;
import jeus.xml.binding.jeusDD.InvocationType;
import jeus.xml.binding.jeusDD.JeusSystem;
import jeus.xml.binding.jeusDD.JndiInfoType;
import jeus.xml.binding.jeusDD.LifecycleInvocationType;
import jeus.xml.binding.jeusDD.MethodParamType;
import jeus.xml.binding.jeusDD.MethodParamsType;
import jeus.xml.binding.jeusDD.SecurityDomainType;
import jeus.xml.binding.jeusDD.SecurityDomainsType;
import jeus.xml.binding.jeusDD.SecurityManagerType;
import jeus.xml.binding.util.JeusBinding;

public class EngineContainer implements JeusProcess
{
	/**
	 * The one running container, set at the start of init so static helpers such as isDown,
	 * getFirstServletEngine and restart can reach it while startup is still running.
	 */
	public static EngineContainer container = null;

	private static final String fs = System.getProperty("file.separator");
	public static String containerName;
	public static String nodeName;
	/**
	 * True when the container runs inside the node process; such a container skips its own
	 * logging, security, JMX setup and the System.exit in down.
	 */
	protected boolean isDefaultContainer;
	/**
	 * Names of the engines whose start threads reported success; startEngine, downEngine and down
	 * synchronize on this vector while they change it.
	 */
	private Vector engineList = new Vector();
	/**
	 * Set only after JMXManager.init succeeds, so rollback and down call JMXManager.stop only when
	 * there is something to stop.
	 */
	private boolean isJMXManagerStarted = false;
	/**
	 * This container's entry from the node's main descriptor; getEngineOption may swap in a
	 * freshly reloaded copy.
	 */
	private EngineContainerDescriptor desc = null;
	/**
	 * The server home directory and this container's directory under webhome; init requires the
	 * latter to be a directory.
	 */
	public static FileArchive jeusArchive, containerModuleArchive;
	public static J2EEServer serverMBean;
	public static JDBCResource jdbcResourceMBean;
	public static SchedulerServiceMBean schedulerMBean;
	public static JMXExportServiceMBean jmxExport;
	public static String partialContainerName;
	/**
	 * Auto-deploy timer task scheduled by deployApp; down cancels it first so no new deployment
	 * starts during shutdown.
	 */
	private ContainerAutoDeployTask task;
	private static String servletEngineName;
	protected static JeusLogger logger;
	/**
	 * Set at the start of down so a second call returns at once; getStatus reports it.
	 */
	private boolean isDown;
	private volatile boolean isForcedDown;
	public static NodeListService nodeListServiceMBean;
	/**
	 * Context with local and forced bindings, created on the first registerResourceRefs and
	 * dropped by unregisterResourceRefs.
	 */
	private InitialContext initialCtx;
	/**
	 * Resource references taken from the descriptor; kept so that unregisterResourceRefs unbinds
	 * exactly the names that were bound.
	 */
	private List resourceRefs;
	/**
	 * Null when not bound, which lets unbindController run safely from any rollback step.
	 */
	private EngineContainerControllerImpl controller;
	/** The node's base port in the node's own process (its socket dispatcher listens there), until init sets a container's. */
	private static int containerBasePort = JeusPort.JeusBase;
	/**
	 * Static, so EJBORBManager is initialized at most once per JVM, even if init runs again in the
	 * same process.
	 */
	private static boolean ORBinitiated = false;

	static {
		// Runs at class load, before main, so encryption is ready before any descriptor or
		// security code needs it; the directory is the security folder under the configuration
		// home for the local virtual node name.
		EncryptionUtil.init(
			JeusPropertyValues.JEUS_CONFIG_HOME + JeusPropertyValues.fs +
			VirtualDNS.LOCAL_VIRTUALNAME + JeusPropertyValues.fs + "security");
	}

	/**
	 * Leaves all setup to a later init call by a subclass.
	 */
	protected EngineContainer() {
	}

	/**
	 * Standalone container: init with isDefaultContainer false, so this container sets up its own
	 * logging, security and JMX.
	 */
	public EngineContainer(String[] args) throws EngineContainerException
	{
		init(args, false);
	}

	/**
	 * Parameter args holds the full container name first and the engine names after it. Any
	 * failure after the login step triggers the rollback below, which then throws
	 * EngineContainerException.
	 */
	protected void init(String[] args, boolean isDefaultContainer) throws EngineContainerException {
		this.isDefaultContainer = isDefaultContainer;
		// Published before any step runs, so static lookups made during startup already see this
		// container.
		container = this;

		// jeusArchive initialization
		try {
			JEUSCheck.isJEUS = true;
			// The node name and the short container name are both derived from the full name, so a
			// malformed name fails here and is wrapped as MGR_60.
			containerName = args[0];
			nodeName = StringUtil.getNodeNameFromContainerName(containerName);
			partialContainerName = StringUtil.getEngineContainerNameFromContainerName(containerName);
			if (JeusBootstrapProperties.JEUS_HOME == null) {
				throw new EngineContainerException(JeusMessage_Manager.MGR_2);
			}
			jeusArchive = (FileArchive) FileArchiveFactory.openArchiveStatic(JeusBootstrapProperties.JEUS_HOME);
			AbstractArchive archive = jeusArchive.getEmbeddedArchive("webhome" + File.separator + containerName);
			// A container whose webhome entry is not a directory is treated as a wrong container
			// name.
			if (!(archive instanceof FileArchive)) {//check the correctness of container name
				throw new IllegalJeusSystemNameException("The file " + archive.getArchiveUri() + " is not directory, maybe the container name is not correct");
			}
			containerModuleArchive = (FileArchive) archive;
		} catch (Throwable t) {
			throw new EngineContainerException(JeusMessage_Manager.MGR_60, t);
		}

		//logger init
		JeusMainDescriptor mdesc;
		try {
			mdesc = JeusMainDescriptorJB.getJeusMainDescriptor(nodeName);
			desc = (EngineContainerDescriptor)mdesc.engineContainers.get(containerName);
			// Stored in the static field so that getBasePort and getContainerBasePort report the
			// port from this container's descriptor.
			containerBasePort = desc.getEngineContainerRoot().getBasePort();
			if (!isDefaultContainer) {
				desc.initContainerLogging();
				// Destination 0 creates a logger with an empty path, 1 logs to
				// logs/JeusServer/<name>/<name> under the home, and 2 gives the same path prefixed
				// with "stdout:". Any other value creates no logger here.
				switch (desc.getLogDestination()) {
					case 0 :
						Logger.createLogger("", 0);
						break;
					case 1 :
						Logger.createLogger(JeusBootstrapProperties.JEUS_HOME + fs + "logs"	+ fs + "JeusServer"
							+ fs + containerName + fs + containerName, desc.getLogBufferSize());
						break;
					case 2 :
						Logger.createLogger("stdout:" + JeusBootstrapProperties.JEUS_HOME + fs + "logs"	+ fs
							+ "JeusServer" + fs + containerName + fs + containerName, desc.getLogBufferSize());
						break;
				}				
				Logger.setLogLevel(desc.getLogLevel());
			} else {
				// The default container shares the node process's "jeus" logger; a standalone
				// container already got it from main.
				logger = (JeusLogger)JeusLogger.getLogger("jeus");
			}
			desc.initUserLogging();
			// The logger must be non-null here: main sets it for a standalone container, and the
			// line above sets it for the default one.
			if (logger.isLoggable(JeusMessage_Manager.MGR_61_LEVEL)) {
				logger.log(JeusMessage_Manager.MGR_61_LEVEL, JeusMessage_Manager.MGR_61);
			}
		} catch (Throwable ex) {
			throw new EngineContainerException(JeusMessage_Manager.MGR_62, ex);
		}

		// The socket dispatcher is started from the whole main descriptor, before security and JMX
		// open any connections.
		try {
		// socket channel dispatcher init
		JeusSocketDispatcher.start(mdesc);
		} catch (Exception ex) {
			throw new EngineContainerException(JeusMessage_Manager.MGR_395, ex);
		}
		
		// Copies the security-manager settings from the main descriptor into the slave environment
		// before installing security. These are the NIO flag, the retry count only when set, and
		// each domain by name in the map and the names array. A failure here escapes as
		// JeusRuntimeException, outside the rollback.
		if (!isDefaultContainer) {
			Environment env = Environment.getSlaveConfiguration();
			JeusSystem system = mdesc.getJeusSystem();
			SecurityManagerType securityManagerType = system.getSecurityManager();
			if (securityManagerType != null) {
				env.enableNIO = securityManagerType.isUseNio();
				if (securityManagerType.isSetConnectRetries()) {
					env.setRetries(securityManagerType.getConnectRetries());
				}
				SecurityDomainsType securityDomainsType = securityManagerType.getSecurityDomains();
				if (securityDomainsType != null) {
					List domains = securityDomainsType.getSecurityDomain();
					Iterator iter = domains.iterator();
					List domainNames = new ArrayList();
					while (iter.hasNext()) {
						SecurityDomainType securityDomainType = (SecurityDomainType)iter.next();
						env.domainsInfoMap.put(securityDomainType.getName(), securityDomainType);
						domainNames.add(securityDomainType.getName());
					}
					env.domains = (String[])domainNames.toArray(new String[domainNames.size()]);
				}
			}
			
			// security module initialization
			try {
				SecurityInstaller.installSecurity(env);
			} catch (Throwable e) {
				throw new JeusRuntimeException(e);
			}
		}

		// Read once: true starts engines one after another, false starts them all at once and
		// waits for them together.
		boolean sequentialStart = desc.isSequentialStart();
		int processedStep = 0;

		// Startup runs as the code subject; the finally at the end of init logs out on both
		// success and failure.
		LoginUtil.loginCodeSubjectWithRuntimeException();

		try {
			ResourceManager.startTimer();
			InvocationManager.init(desc.getInvocationManagerAction());
			if (!isDefaultContainer) {
				// Only a standalone container replaces the process-wide RMI socket factory; the
				// default container shares the node's.
				RMISocketFactory.setSocketFactory(new EJBRMISocketFactory());
				// security module option initialization

				try {
					// Security stays on unless the system property jeus.security.enable is set to
					// something other than "true", ignoring case.
					boolean securityon = Boolean.valueOf(System.getProperty("jeus.security.enable", "true")).booleanValue();
					if (securityon) {
						if (logger.isLoggable(JeusMessage_Manager.MGR_63_LEVEL)) {
							logger.log(JeusMessage_Manager.MGR_63_LEVEL, JeusMessage_Manager.MGR_63);
						}
					} else {
						SecurityInstaller.disableSecurity();
						if (logger.isLoggable(JeusMessage_Manager.MGR_64_LEVEL)) {
							logger.log(JeusMessage_Manager.MGR_64_LEVEL, JeusMessage_Manager.MGR_64);
						}
					}
				} catch (Exception e) {
					throw new EngineContainerException(JeusMessage_Manager.MGR_65, e);
				}

				// Each processedStep value marks the furthest step the rollback switch must undo.
				// In a default container the value stays 0 until step 3, because steps 1 and 2 are
				// skipped.
				processedStep = 1;
				J2EEManagedObject.setMEJBUtilityEnable();

				processedStep = 2;
				//JMX env init
				try {
					// isJMXManagerStarted is set between init and export, so a failed export is
					// still followed by JMXManager.stop during rollback.
					JMXManager.init(desc.getJMXManagerDescriptor(), containerName, false);
					isJMXManagerStarted = true;
					JMXManager.exportJMXManager(containerName, true);
				} catch (Throwable ex) {
					throw new EngineContainerException(JeusMessage_Manager.MGR_66, ex);
				}
			}

			// The node manager's MBean name becomes the parent of the J2EEServer MBean created
			// next.
			ObjectName jeusManagerMo = getJeusManagerMo();

			//J2EEServer MBean creation
			try {
				// The J2EEServer MBean is the parent of the JVM, log, JMX export and JDBC resource
				// MBeans. If any of them fails, the server MBean is destroyed before the error is
				// rethrown.
				serverMBean = (J2EEServer)J2EEServer.createMBean(containerName, jeusManagerMo, this);

				JVM.createMBean(containerName, serverMBean.getObjectName(), this);
				if (!isDefaultContainer) {
					JMXUtility.setNodeObjectName(serverMBean.getObjectName());
					JeusLogService.createMBean(containerName, serverMBean.getObjectName(), null);
					J2EEManagedObject jmxObject = JMXExportService.createMBean(containerName, serverMBean.getObjectName(), this);
					((JMXExportService)jmxObject).isContainer = true;
					// Keeps a typed proxy to the export service; the MBean interface class is
					// looked up once and cached in its static field.
					jmxExport = (JMXExportServiceMBean)JMXUtility.getProxy(JMXManager.getMbeanServer(), jmxObject.getObjectName(), jmxExportServiceMBeanClass == null ? (jmxExportServiceMBeanClass = classForName("jeus.server.service.JMXExportServiceMBean")) : jmxExportServiceMBeanClass, false);
					SecurityInstaller.registerMBean(serverMBean.getObjectName());
				}
				jdbcResourceMBean = (JDBCResource)jeus.jdbc.management.JDBCResourceInternal.createMBean(containerName, serverMBean.getObjectName(), this);
			} catch (Exception e) {
				if (serverMBean != null) {
					serverMBean.destroyMBean();
				}
				throw new JeusRuntimeException(JeusMessage_Manager.MGR_67, e);
			}
			if (logger.isLoggable(JeusMessage_Manager.MGR_68_LEVEL)) {
				logger.log(JeusMessage_Manager.MGR_68_LEVEL, JeusMessage_Manager.MGR_68, containerName);
			}

			// The node list service takes both the server MBean name and that MBean's parent name.
			nodeListServiceMBean = 	(NodeListService)NodeListService.createMBean(containerName, serverMBean.getObjectName(), serverMBean.getParentObjectName());

			processedStep = 3;
			bindController();
			//ORB initialization
			if (!ORBinitiated) {
				// The interop settings are passed to the ORB only when the descriptor has an
				// enable-interop element.
				EnableInteropType enableInteropType = desc.getEnableInterop();
				boolean enableInterop = enableInteropType != null;
				if (enableInterop) {
					EJBORBManager.init(enableInterop, enableInteropType);
				} else
					EJBORBManager.init(enableInterop);
				ORBinitiated = true;
			}

			//TM init
			try {
				// The SNMP adaptor is exported only for a standalone container, and before the
				// transaction manager starts.
				if (!isDefaultContainer) {
					JMXManager.exportSNMPAdaptor(desc.getJMXManagerDescriptor(), true, containerName);
				}
				TMService.init(desc.getTransactionManagerDescriptor());
			} catch (TMException ex) {
				throw new EngineContainerException(JeusMessage_Manager.MGR_69, ex);
			}
			// OTS recovery starts once the transaction service has been initialized.
			EJBORBManager.startOTSRecovery();

			processedStep = 4;
			J2EEManagedObject schedulerMo = SchedulerService.createMBean(containerName, serverMBean.getObjectName(), this);
			// The scheduler is started through its MBean proxy, with the descriptor and this
			// container.
			schedulerMBean = (SchedulerServiceMBean)JMXUtility.getProxy(JMXManager.getMbeanServer(), schedulerMo.getObjectName(), schedulerServiceMBeanClass == null ? (schedulerServiceMBeanClass = classForName("jeus.server.service.SchedulerServiceMBean")) : schedulerServiceMBeanClass, false);
			schedulerMBean.startService(desc, this);

			processedStep = 5;
			//boot method
			initRootClassLoader();
			// The resource-reference links are bound before the BOOT hooks run, so those hooks can
			// already look the references up.
			registerResourceRefs();
			invokeMethod("BOOT");
			// Lifecycle hooks and notifications follow the same order on every start: BOOT, engine
			// start, BEFORE_DEPLOY, deployment, AFTER_DEPLOY.
			serverMBean.sendNotification("jeus.enginecontainer.boot", "container booted", containerName);

			//engine start
			EngineSync sync = null;
			if (!sequentialStart) {
				// A parallel start shares one sync counting every engine argument; for example,
				// args {c, e1, e2, e3} gives a count of 3.
				sync = new EngineSync(args.length - 1);
			}
			for (int i = 1; i < args.length; i++) {
				String engineName = args[i];
				try {
					// In a sequential start each engine gets its own sync and is awaited before
					// the next one; its name is recorded only if its thread reported success.
					if (sequentialStart) {
						sync = new EngineSync(1);
						innerStartEngine(engineName, sync);
						sync.waiting();
						if (sync.getList().size() == 1) {
							engineList.add(engineName);
						}
					} else {					
						innerStartEngine(engineName, sync);
					}
				} catch (Throwable t) {
					if (logger.isLoggable(JeusMessage_Manager.MGR_71_LEVEL)) {
						logger.log(JeusMessage_Manager.MGR_71_LEVEL, JeusMessage_Manager.MGR_71, engineName, t);
					}
				}
			}

			// After a parallel start the sync's list of successful engines replaces engineList
			// wholesale.
			if (!sequentialStart) {
				sync.waiting();
				engineList = sync.getList();
			}
			// A container with no running engine is a startup failure and triggers the rollback.
			if (engineList.size() == 0) {
				throw new EngineContainerException(JeusMessage_Manager._72);
			}

			invokeMethod("BEFORE_DEPLOY");
			serverMBean.sendNotification("jeus.enginecontainer.prestart", "container starting", null);

			//application deploy
			deployApp();
			invokeMethod("AFTER_DEPLOY");
			serverMBean.sendNotification("jeus.enginecontainer.poststart", "container started", null);
			if (logger.isLoggable(JeusMessage_Manager._73_LEVEL)) {
				logger.log(JeusMessage_Manager._73_LEVEL, JeusMessage_Manager._73, containerName);
			}
			// The server's own security manager wraps the current one only after deployment has
			// finished.
			if (JeusManagerProperties.ENABLE_JEUSSECURITY_MANAGER) {
				JeusSecurityManager jsm = new JeusSecurityManager(System.getSecurityManager());
				System.setSecurityManager(jsm);
			}
		} catch (Throwable ex) {
			// Rollback first undeploys whatever was deployed, with its lifecycle hooks. Then the
			// switch falls through from the last step reached down to 0, so each earlier step is
			// undone after the later ones.
			invokeMethod("BEFORE_UNDEPLOY");
			undeployApp(null);
			invokeMethod("AFTER_UNDEPLOY");
			// undo the completed steps, falling through from the highest one
			switch (processedStep) {
				// Reached only at step 5, where the scheduler had been started.
				case 5 :
					try {
						if (schedulerMBean != null) schedulerMBean.stopService();
					} catch (Throwable t) {
						if (logger.isLoggable(JeusMessage_Manager._74_LEVEL)) {
							logger.log(JeusMessage_Manager._74_LEVEL, JeusMessage_Manager._74, t);
						}
					}
				// Reached from step 4 or 5, once the transaction service may be running.
				case 4 :
					try {
						TMService.shutdown();
					} catch (Throwable t) {
						if (logger.isLoggable(JeusMessage_Manager._75_LEVEL)) {
							logger.log(JeusMessage_Manager._75_LEVEL, JeusMessage_Manager._75, t);
						}
					}
				// Steps 1 to 3 share one undo. unbindController does nothing if the controller was
				// never bound, and JMX is stopped only if it started. The flag is cleared even
				// when the stop fails.
				case 3 :
				case 2 :
				case 1 :
					unbindController();
					try {
						if (serverMBean != null) {
							serverMBean.destroyMBean();
						}
						if (isJMXManagerStarted == true) {
							JMXManager.stop();
						}
					} catch(Throwable t) {
						if (logger.isLoggable(JeusMessage_Manager._76_LEVEL)) {
							logger.log(JeusMessage_Manager._76_LEVEL, JeusMessage_Manager._76, t);
						}
					} finally {
						isJMXManagerStarted = false;
					}
				// Runs at every step; security is uninstalled only for a standalone container,
				// which is the only kind that installed it.
				case 0 :
					if (!isDefaultContainer) {
						try {
							 SecurityInstaller.uninstallSecurity();
							 if(logger.isLoggable(JeusMessage_Manager._77_LEVEL))
								{
									logger.log(JeusMessage_Manager._77_LEVEL, JeusMessage_Manager._77 );
								}
						 } catch (Exception e){
							 if(logger.isLoggable(JeusMessage_Manager._78_LEVEL))
								{
									logger.log(JeusMessage_Manager._78_LEVEL, JeusMessage_Manager._78, e );
								}
						 }
					}
			}

			// The original failure is wrapped together with the container name.
			throw new EngineContainerException(JeusMessage_Manager._79, containerName, ex);
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	/**
	 * The first call adopts the EJB root loader that main registered. Each later call clears the
	 * old loader and registers a fresh, empty one named for this container. Either way, EJBServer
	 * uses the result.
	 */
	private void initRootClassLoader() throws EJBServerException {
		try {
			EJBRootClassLoader loader;
			if (!EJBRootClassLoader.isInitialized()) {
				loader = (EJBRootClassLoader)((RootClassLoader)JeusRootClassLoader.loader).getEJBRootClassLoader();
				EJBRootClassLoader.setInitialized();
			} else {
				loader = (EJBRootClassLoader)((RootClassLoader)JeusRootClassLoader.loader).removeEJBRootClassLoader();
				loader.clear();
				loader = new EJBRootClassLoader(new URL[0], JeusRootClassLoader.loader, containerName);
				((RootClassLoader)JeusRootClassLoader.loader).registerEJBRootClassLoader(loader);
			}
			EJBServer.rootClassLoader = loader;
		} catch (Throwable ex) {
			logger.log(JeusMessage_EJB8._5079_LEVEL, JeusMessage_EJB8._5079, ex);
			throw new EJBServerException(JeusMessage_EJB8._5079, ex);
		}
	}
	
	/**
	 * Runs the descriptor's lifecycle hooks that match the given type, such as BOOT or
	 * AFTER_UNDEPLOY. It visits hook classes in descriptor order and each class's invocations in
	 * order. A failing entry is logged and the rest still run.
	 */
	private void invokeMethod(String invocationType){
		LifecycleInvocationType lifecycleInvocationType;
		List invokeList = desc.getLifecycleInvocation();
		for (int i = 0; i < invokeList.size(); i++) {
			try {
				lifecycleInvocationType = (LifecycleInvocationType)invokeList.get(i);
				String className = lifecycleInvocationType.getClassName();
				Class appClass = null;
				List invocationList = lifecycleInvocationType.getInvocation();
				for (int j = 0; j < invocationList.size(); j++) {
					try {
						InvocationType type = (InvocationType)invocationList.get(j);
						if (type.getInvocationType().equals(invocationType)) {
							// The class is loaded lazily, only when one of its invocations
							// matches, and at most once per class per call.
							if(appClass == null)
								appClass = JeusRootClassLoader.loader.loadClass(className);
							MethodParamType method = type.getInvocationMethod();
							MethodParamsType paramsType = method.getMethodParams();

							Class[] paramClasses;
							// Without a params element the method is looked up with no parameters.
							// The argument string is converted into objects of the resolved
							// parameter classes.
							if(paramsType != null){
								List params = paramsType.getMethodParam();
								paramClasses = new Class[params.size()];
								for (int k = 0; k < params.size(); k++) {
									String paramName = (String)params.get(k);
									paramClasses[k] = StringUtil.getClassFromString(paramName, JeusRootClassLoader.loader);
								}
							} else {
								paramClasses = new Class[0];
							}
							Method invokeMethod = appClass.getMethod(method.getMethodName(), paramClasses);
							Object[] args = jeus.ejb.util.StringUtil.getArgumentObjectsFromString(paramClasses, type.getInvocationArgument());

							// A static method is called with a null receiver. Otherwise a new
							// instance is made through the public no-argument constructor for each
							// matching invocation.
							if(Modifier.isStatic(invokeMethod.getModifiers())){
								invokeMethod.invoke(null, args);
							} else {
								invokeMethod.invoke(appClass.newInstance(), args);
							}
						}
					} catch (Exception ex) {
						if (logger.isLoggable(JeusMessage_Manager1._408_LEVEL)) { logger.log(JeusMessage_Manager1._408_LEVEL, JeusMessage_Manager1._408, ex); }
					}
				}
			} catch (Exception ex) {
				if (logger.isLoggable(JeusMessage_Manager1._408_LEVEL)) { logger.log(JeusMessage_Manager1._408_LEVEL, JeusMessage_Manager1._408, ex); }
			}
		}
	}

	/**
	 * Undeploys every application of this container, or only those of the given module MBean type
	 * when one is passed. Each failure is logged and the loop continues, and a failed query is
	 * only logged.
	 */
	public static void undeployApp(String moduleMBeanType) {
		// main sets the logger; an engine started in another process's code (a test) has none yet
		if (logger == null) logger = (JeusLogger)JeusLogger.getLogger("jeus");
		try {
			MBeanServer server = JMXManager.getMbeanServer();
			J2EEDeployedObjectMBean[] apps = (J2EEDeployedObjectMBean[])JMXUtility.getProxy(server, JMXUtility.queryJ2EEDeployedApplications(server, null, containerName, moduleMBeanType, null), 
					j2eeDeployedObjectMBeanClass == null ? (j2eeDeployedObjectMBeanClass = classForName("jeus.management.j2ee.J2EEDeployedObjectMBean")) : j2eeDeployedObjectMBeanClass, false);
			for (int i = 0; i < apps.length; i++) {
				J2EEDeployedObjectMBean app = apps[i];
				try {
					app.undeploy(true);
				} catch (Exception ex) {
					if (logger.isLoggable(JeusMessage_Manager1._406_LEVEL)) { logger.log(JeusMessage_Manager1._406_LEVEL, JeusMessage_Manager1._406, app.getObjectName(), ex); }
				}
			}
		} catch (Exception ex1) {
			if (logger.isLoggable(JeusMessage_Manager1._407_LEVEL)) { logger.log(JeusMessage_Manager1._407_LEVEL, JeusMessage_Manager1._407, ex1); }
		}
	}

	/**
	 * The node manager query runs under the code subject, and the finally logs out even when the
	 * query fails.
	 */
	private ObjectName getJeusManagerMo() throws jeus.security.base.SecurityException, ServiceException {
		LoginService.loginCodeSubject();
		try {
			return JMXUtility.queryJeusManager(MEJBUtility.getMEJBUtility(), nodeName);
		} catch (Exception ex) {
			throw new JeusRuntimeException(JeusMessage_Manager._80, ex);
		} finally {
			LoginService.logout();
		}
	}

	/**
	 * Starts the engine on its own StartThread and returns without waiting; callers wait on the
	 * sync.
	 */
	private void innerStartEngine(String engineName, EngineSync sync) throws EngineContainerException {
		try {
			String engineOption = getEngineOption(engineName);
			StartThread starter = new StartThread(engineName, engineOption, sync, desc, serverMBean);
			starter.start();
			if (logger.isLoggable(JeusMessage_Manager._81_LEVEL)) {
				logger.log(JeusMessage_Manager._81_LEVEL, JeusMessage_Manager._81, engineName);
			}
		} catch (Throwable t) {
			// The failure is reported to the sync before rethrowing, because a parallel start
			// waits on one sync shared by every engine.
			sync.fail();
			throw new EngineContainerException(JeusMessage_Manager._82, engineName, t);
		}
	}

	/**
	 * Finds the option string at the same index as the engine name in the descriptor's vectors. On
	 * a miss it reloads this container's descriptor from the node's main descriptor and searches
	 * once more. A second miss throws _84, and a reload failure throws _83.
	 */
	private String getEngineOption(String engineName) throws EngineContainerException {
		String engineOption = null;
		boolean retry = false;
		while (true) {
			for (int j = 0; j < desc.engineNames.size(); j++) {
				if (engineName.equals(desc.engineNames.elementAt(j))) {
					engineOption = (String)desc.engineOptions.elementAt(j);
					break;
				}
			}
			if (engineOption != null) {
				break;
			} else if (retry) {
				throw new EngineContainerException(JeusMessage_Manager._84, engineName);
			} else {
				try {
					JeusMainDescriptor mdesc = JeusMainDescriptorJB.getJeusMainDescriptor(nodeName);
					desc = (EngineContainerDescriptor)mdesc.engineContainers.get(containerName);
					// The reload also replaces the desc field, so later lookups use the new
					// descriptor.
					retry = true;
				} catch (Throwable t) {
					throw new EngineContainerException(JeusMessage_Manager._83, engineName, t);
				}
			}
		}
		return engineOption;
	}

	/**
	 * Starts one engine at runtime and waits for it. After a successful ejb or servlet engine
	 * start, it deploys the registered standalone modules of that type.
	 */
	public void startEngine(String engineName) throws EngineContainerException {
		synchronized (engineList) {
			EngineSync sync;
			try {
				sync = new EngineSync(1);
				innerStartEngine(engineName, sync);
				sync.waiting();
			} catch (Throwable t) {
				throw new EngineContainerException(JeusMessage_Manager._85, engineName, t);
			}
			if (sync.getList().size() == 0) {
				throw new EngineContainerException(JeusMessage_Manager._85, engineName);
			}
			engineList.add(engineName);

			String engineType = StringUtil.getEngineTypeFromEngineName(engineName);

			if (engineType.equals("ejb") || engineType.equals("servlet")) {
				deployRegisteredApp(engineType);
			}
		}
	}

	/**
	 * Asks the local node controller to restart this whole container. The engine name appears only
	 * in the log and error messages.
	 */
	public void restartEngine(String engineName) throws EngineContainerException {
		if (logger.isLoggable(JeusMessage_Manager._86_LEVEL)) {
			logger.log(JeusMessage_Manager._86_LEVEL, JeusMessage_Manager._86, new String[] {engineName, containerName});
		}
		LoginUtil.loginCodeSubjectWithRuntimeException();
		try {			
			NodeControllerStub ncontroller = new NodeControllerStub();
			ncontroller.connectTo(VirtualDNS.getRealNodeName(VirtualDNS.LOCAL_VIRTUALNAME));
			ncontroller.restartContainer(containerName);
		} catch (Throwable t) {
			throw new EngineContainerException(JeusMessage_Manager._87, engineName, t);
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	/**
	 * Refuses names that are not in engineList, so only engines that this container started can be
	 * downed.
	 */
	public void downEngine(String engineName) throws EngineContainerException {
		synchronized (engineList) {
			if (!engineList.contains(engineName)) {
				throw new EngineContainerException(JeusMessage_Manager._88, engineName);
			}
			innerDownEngine(engineName);
		}
	}

	/**
	 * Stops one engine on a DownThread and waits at most CHECK_TIMEOUT for it. The name leaves
	 * engineList only when the thread finished and reported success.
	 */
	private void innerDownEngine(String engineName) throws EngineContainerException {
		try {
			// Clears any pending interrupt on this thread, so the timed wait below does not end at
			// once with InterruptedException.
			Thread.interrupted(); //ignore
			Object sync = new Object();
			DownThread stopper = new DownThread(engineName, sync, serverMBean);
			stopper.start();
			if (logger.isLoggable(JeusMessage_Manager._89_LEVEL)) {
				logger.log(JeusMessage_Manager._89_LEVEL, JeusMessage_Manager._89, engineName);
			}
			// isDowned is checked under the lock before waiting, so a stopper that already
			// finished does not make this thread wait out the full timeout.
			synchronized (sync) {
				if (!stopper.isDowned()) {
					sync.wait(JeusNetProperties.CHECK_TIMEOUT);
					if (!stopper.isDowned()) {
						throw new EngineContainerException(JeusMessage_Manager._90, engineName);
					}
				}
			}
			
			if (!stopper.isSuccessful()) {
				throw new EngineContainerException(JeusMessage_Manager._92, engineName);
			}
			
			engineList.remove(engineName);
			if (logger.isLoggable(JeusMessage_Manager._91_LEVEL)) {
				logger.log(JeusMessage_Manager._91_LEVEL, JeusMessage_Manager._91, engineName);
			}
		} catch (Throwable t) {
			throw new EngineContainerException(JeusMessage_Manager._93, engineName, t);
		}
	}

	/**
	 * Returns the live vector itself, not a copy.
	 */
	public Vector getEngineList() {
		return engineList;
	}

	/**
	 * Shuts down in order: auto-deploy, undeploy hooks and applications, the scheduler,
	 * transactions, the controller binding, the engines, the timer, MBeans, JMX, resource links,
	 * security and logs. A standalone container then ends its JVM with status 0; the default
	 * container returns.
	 */
	public void down() {
		if (isDown) {
			return;
		}
		isDown = true;
		if (task != null) {
			task.cancel();
		}

		invokeMethod("BEFORE_UNDEPLOY");

		serverMBean.sendNotification("jeus.enginecontainer.prestop", "container stopping", null);
		undeployApp(null);
		invokeMethod("AFTER_UNDEPLOY");
		serverMBean.sendNotification("jeus.container.down", "container is downed", null);
		if (schedulerMBean != null) {
			try {
				schedulerMBean.stopService();
			} catch (Throwable ex) {
				if (logger.isLoggable(JeusMessage_Manager._95_LEVEL)) { logger.log(JeusMessage_Manager._95_LEVEL, JeusMessage_Manager._95, ex); }
			}
		}
		// Transactions are suspended before the transaction service shuts down.
		TMServer.suspend();
		try {
			TMService.shutdown();
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_Manager._96_LEVEL)) { logger.log(JeusMessage_Manager._96_LEVEL, JeusMessage_Manager._96, ex); }
		}
		unbindController();
		// innerDownEngine removes names from engineList, so the loop walks a clone while holding
		// the original's lock.
		Vector list = (Vector)engineList.clone();
		synchronized (engineList) {
			for (int i = 0; i < list.size(); i++) {
				String engineName = (String)list.elementAt(i);
				try {
					innerDownEngine(engineName);
				} catch (Throwable t) {
					if (logger.isLoggable(JeusMessage_Manager._94_LEVEL)) { logger.log(JeusMessage_Manager._94_LEVEL, JeusMessage_Manager._94, engineName, t); }
				}
			}
		}
		ResourceManager.destroyTimer();
		serverMBean.sendNotification("jeus.enginecontainer.poststop", "container stopped", null);
		if (serverMBean != null) {
			serverMBean.destroyMBean();
			serverMBean = null;
		}
		if (isJMXManagerStarted == true) {
			try {
				JMXManager.stop();
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_Manager._76_LEVEL)) {
					logger.log(JeusMessage_Manager._76_LEVEL, JeusMessage_Manager._76, t);
				}
			} finally {
				isJMXManagerStarted = false;
			}
		}
		
		// Only the default container bound resource links into the shared local naming context, so
		// only it unbinds them here.
		if(isDefaultContainer)
			unregisterResourceRefs ();
			
		if (!isDefaultContainer) {
			try{
				SecurityInstaller.uninstallSecurity();
				 if(logger.isLoggable(JeusMessage_Manager._97_LEVEL))
					{
						logger.log(JeusMessage_Manager._97_LEVEL, JeusMessage_Manager._97 );
					}
			 } catch (Exception e){
				 if(logger.isLoggable(JeusMessage_Manager._98_LEVEL))
					{
						logger.log(JeusMessage_Manager._98_LEVEL, JeusMessage_Manager._98, e );
					}
			 }
		}

		if (logger.isLoggable(JeusMessage_Manager._99_LEVEL)) {
			logger.log(JeusMessage_Manager._99_LEVEL, JeusMessage_Manager._99, containerName);
		}
		UserLogger.flush();
		UserLogger.close();

		// The timer, local naming, the socket dispatcher and the logger belong to the process, so
		// only a standalone container tears them down before exiting.
		if (isDefaultContainer == false) {
			TimerService.cancelTimer();
			JNSLocal.down();
			JeusSocketDispatcher.destroySocketDispatcher();
			Logger.flush();
			Logger.close();
			System.exit(0);
		}
	}

	/**
	 * Ends this container's process at once, without the normal down (its manager is gone and
	 * the down did not finish in time).
	 */
	public void exit() {
		isForcedDown = true;
		System.exit(1);
	}

	/** Whether the process is ending without its normal down. */
	public boolean isForcedDown() {
		return isForcedDown;
	}

	/**
	 * Static entry point that restarts the running container as the code subject; restartEngine
	 * also logs in and out around its own call.
	 */
	public static void restart(String engineName) throws EngineContainerException {
		LoginUtil.loginCodeSubjectWithRuntimeException();
		try {
			container.restartEngine(engineName);
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	public static int getPID() {
		return CUtility.thisProcessPID;
	}

    /**
     * Process entry point: args[0] is the full container name and the rest are engine names. On
     * success, one status line reports the PID and the started engines; on failure, an error line
     * is printed and the JVM exits with status 1.
     */
    public static void main(String[] args)  {
		containerName = args[0];
		try {
			nodeName = StringUtil.getNodeNameFromContainerName(containerName);
		} catch (IllegalJeusSystemNameException e) {
			throw new JeusRuntimeException(e);
		}
		partialContainerName = StringUtil.getEngineContainerNameFromContainerName(containerName);
		// The pooled executor factory is replaced unless the system property jeus.use.oldpool is
		// set.
		if (System.getProperty("jeus.use.oldpool") == null) {
			PooledExecutorFactory.setPooledExecutorFactory(new JeusPooledExecutorFactory());
		}
		JeusLoggerConfiguration.setDefaultFilePath();
		// The original stderr is kept before the server's print stream takes over, so the status
		// line goes to the real stderr.
		PrintStream stderr = System.err;
		JeusPrintStream.setJeusStream();
		try {
			logger = (JeusLogger)JeusLogger.getLogger("jeus");
			JeusPrintStream.setLogger(logger);
			Logger.createLogger("", 0);
			Logger.setLogLevel(1);
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}

		// The root loader starts as the loader of this class, looked up through the cached Class
		// field.
		JeusRootClassLoader.loader = (engineContainerClass == null ? (engineContainerClass = classForName("jeus.server.enginecontainer.EngineContainer")) : engineContainerClass).getClassLoader();
		JeusRootClassLoader.inServer = true;
		String msg;
		try {
			// The EJB root loader must be registered here, before the constructor runs, because
			// initRootClassLoader picks it up on its first call. As in JeusServer, the root loader
			// becomes a RootClassLoader unless it already is one.
			if (!(JeusRootClassLoader.loader instanceof RootClassLoader))
				JeusRootClassLoader.loader = new RootClassLoader(new URL[0], JeusRootClassLoader.loader);
			if (JeusRootClassLoader.loader instanceof RootClassLoader) {
				((RootClassLoader)JeusRootClassLoader.loader).registerEJBRootClassLoader(new EJBRootClassLoader(new URL[0], JeusRootClassLoader.loader,args[0]));
			}
			// The constructor publishes the container, so container is non-null below.
			new EngineContainer(args);
			if (logger.isLoggable(JeusMessage_Manager._100_LEVEL)) {
				logger.log(JeusMessage_Manager._100_LEVEL, JeusMessage_Manager._100, args[0]);
			}
			Vector engines = container.getEngineList();
			String enginelist = "[";
			for (int i = 0; i < engines.size(); i++) {
				if (i != 0) {
					enginelist += ",";
				}
				enginelist += (String)engines.elementAt(i);
			}
			enginelist += "]";
			if (logger.isLoggable(JeusMessage_Manager._101_LEVEL)) {
				logger.log(JeusMessage_Manager._101_LEVEL, JeusMessage_Manager._101, new String[]{args[0], enginelist});
			}
			// The status line wraps "ok(" + PID + ")" and the engine list in the same marker
			// string; for example, PID 4120 with engines a and b gives ok(4120)[a,b] between the
			// markers.
			msg = "973630ok(" + CUtility.thisProcessPID + ")" + enginelist + "973630";
			stderr.println(msg);
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_Manager._102_LEVEL)) {
				logger.log(JeusMessage_Manager._102_LEVEL, JeusMessage_Manager._102, args[0], ex);
			}
			Logger.flush();
			Logger.close();
			// The error line uses the same marker and is flushed before exit, so it is written
			// even though the JVM ends right after.
			stderr.println("973630error");
			stderr.flush();
			System.exit(1);
		}
	}

	/**
	 * Deploys the MEJB system application when the descriptor asks for it, then every registered
	 * application. It then schedules the auto-deploy task, whose first check runs after one
	 * interval and later checks repeat at that interval.
	 */
	void deployApp() throws Exception {
		LoginUtil.loginCodeSubjectWithRuntimeException();
		try {
			if (desc.useMEJB()) {
				deploySystemApp("mejb.jar");
			}
			deployRegisteredApp(null);
			ContainerAutoDeployType autoDeploy = desc.getAutoDeploy();
			if (autoDeploy != null && autoDeploy.isEnableAutoDeploy()) {
				task = new ContainerAutoDeployTask(autoDeploy);
				long interval = autoDeploy.getAutoDeployCheckInterval();
				TimerService.getTimer().schedule(task, interval, interval);
			}
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	/**
	 * Reads the named jar from the system_app directory of the server's module archive and deploys
	 * it through the J2EEServer MBean with the flag isSystemApp set. It then starts the module
	 * through JMX. Both archives are closed in the finally, whatever the outcome.
	 */
	public static void deploySystemApp(String systemAppFileName) throws Exception {
		FileArchive systemAppArchive = (FileArchive)JeusServer.moduleArchive.getEmbeddedArchive("system_app");
		InputJarArchive archive = null;
		try {
			archive = systemAppArchive.getEmbeddedJarArchive(systemAppFileName);
			ApplicationType appType = (ApplicationType)new ApplicationRuntimeDDFile().getDeploymentDescriptor(archive);
			appType.setPath(archive.getArchiveUri());
			Map map = ((JeusBinding)appType).getInfoMap();
			map.put("isSystemApp", Boolean.TRUE);
			TargetModuleID moduleId = serverMBean.deploy(appType);
			JMXUtility.invokeWithTargetModuleID(JMXManager.getMbeanServer(), moduleId, "start", null, null);
		} finally {
			systemAppArchive.close();
			if (archive != null) {
				archive.close();
			}
		}
	}
	
	/**
	 * With a null type, every registered application is a candidate. With "ejb" or "servlet", only
	 * non-EAR modules that have at least one component of that kind qualify. For example, a
	 * servlet engine start skips an EAR and a module that has only EJB components.
	 */
	private void deployRegisteredApp(String standaloneType) {
		List applicationList = desc.getApplications();
		for (int i = 0; i < applicationList.size(); i++) {
			ApplicationType applicationType = (ApplicationType)applicationList.get(i);
			if (standaloneType == null ||
			    (!applicationType.getDeploymentType().equals("EAR") && 
			    (!standaloneType.equals("ejb") || applicationType.getEjbComponent().size() != 0) && 
			    (!standaloneType.equals("servlet") || applicationType.getWebComponent().size() != 0))) {
			    // An unset deploy-when-booting flag counts as true; each deploy or start failure
			    // is logged, and the loop goes on with the next application.
			    if (!applicationType.isSetDeployWhenBooting() || applicationType.isDeployWhenBooting()) {
					try {
						TargetModuleID moduleId = getServerMBean().deploy(applicationType);
						JMXUtility.invokeWithTargetModuleID(JMXManager.getMbeanServer(), moduleId, "start", null, null);
					} catch (Throwable t) {
						if (logger.isLoggable(JeusMessage_Manager1._405_LEVEL)) {
							logger.log(JeusMessage_Manager1._405_LEVEL, JeusMessage_Manager1._405, JeusDeploymentManager.getNameFromPath(applicationType), t);
						}
					}
				}
			}
		}
	}

	/**
	 * Exports the container's controller and binds it in the naming server under the container
	 * name, where its consoles (ConnectorPoolController, the node's application list) look it up.
	 */
	protected void bindController() {
		try {
			controller = new EngineContainerControllerImpl(this);
			new InitialContext().rebind(containerName, controller);
			Logger.log(1200, 3);
		} catch (Throwable t) {
			Logger.log(1201, t, 0);
		}
	}

	/**
	 * The controller field is cleared even when unbind or unexport fails, so a later call returns
	 * at once.
	 */
	private void unbindController() {
		if (controller == null)
			return;
		try {
			new InitialContext().unbind(containerName);
			controller.unexport();
		} catch (Throwable t) {
			Logger.log(1215, t, 0);
		}
		controller = null;
	}

	/**
	 * Deploys and starts the application of the older descriptor: its EAR file, or else the
	 * application of that name under the container's application homes.
	 */
	public void deploy(EARDescriptor earD, boolean fastDeploy) throws JeusException {
		ApplicationType appType = new ApplicationType();
		appType.setName(earD.getApplicationName());
		// The older descriptor's path is used only when it is set and is not a directory;
		// otherwise the application name serves as the path.
		appType.setPath(earD.getPath() != null && !earD.isDirectory() ? earD.getPath() : earD.getApplicationName());
		appType.setDeploymentType("EAR");
		appType.setFastDeploy(fastDeploy);
		deploy(appType);
	}

	/** Deploys and starts the application registered for this container under that name. */
	public void deploy(String applicationName) throws JeusException {
		ApplicationType appType;
		try {
			// Deploys a copy of the registered entry found by that name; a failed lookup and a
			// missing name both raise error 1206.
			appType = JeusDeploymentManager.extractAndCloneApplicationTypeWithName(desc.getApplications(), applicationName);
		} catch (Exception e) {
			throw new JeusException(1206, applicationName, e);
		}
		if (appType == null)
			throw new JeusException(1206, applicationName);
		deploy(appType);
	}

	private void deploy(ApplicationType appType) throws JeusException {
		try {
			TargetModuleID moduleId = getServerMBean().deploy(appType);
			JMXUtility.invokeWithTargetModuleID(JMXManager.getMbeanServer(), moduleId, "start", null, null);
		} catch (Exception e) {
			throw new JeusException(JeusDeploymentManager.getNameFromPath(appType), e);
		}
	}

	/**
	 * Undeploys every match for the name, and 1206 is raised when none exists. The first failure
	 * stops the loop, so later matches stay deployed.
	 */
	public void undeploy(String applicationName) throws JeusException {
		J2EEDeployedObjectMBean[] apps = getDeployedApps(null, applicationName);
		if (apps.length == 0)
			throw new JeusException(1206, applicationName);
		try {
			for (int i = 0; i < apps.length; i++)
				apps[i].undeploy(true);
		} catch (Exception e) {
			throw new JeusException(applicationName, e);
		}
	}

	/** The names of the applications and standalone modules deployed on this container. */
	public Vector getAppList() throws JeusException {
		// Each name is the NAME key of the deployed object's MBean name.
		J2EEDeployedObjectMBean[] apps = getDeployedApps(null, null);
		Vector list = new Vector();
		for (int i = 0; i < apps.length; i++)
			list.add(apps[i].getObjectName().getKeyProperty(JMXUtility.NAME));
		return list;
	}

	/** The deployed applications (EARs) by name, each as the older descriptor with its path. */
	public Hashtable getApplicationInfo() throws JeusException {
		J2EEDeployedObjectMBean[] apps = getDeployedApps("J2EEApplication", null);
		Hashtable info = new Hashtable();
		for (int i = 0; i < apps.length; i++) {
			// Each entry is keyed by the MBean's NAME key, and its path comes from the deployed
			// ApplicationType.
			EARDescriptor earD = new EARDescriptor(apps[i].getObjectName().getKeyProperty(JMXUtility.NAME));
			earD.setPath(apps[i].getApplicationType().getPath());
			info.put(earD.getApplicationName(), earD);
		}
		return info;
	}

	/**
	 * Queries this container's deployed objects, filtered by module MBean type or name when given,
	 * and returns typed proxies; an IOException becomes JeusException.
	 */
	private static J2EEDeployedObjectMBean[] getDeployedApps(String moduleMBeanType, String name) throws JeusException {
		try {
			MBeanServer server = JMXManager.getMbeanServer();
			return (J2EEDeployedObjectMBean[])JMXUtility.getProxy(server, JMXUtility.queryJ2EEDeployedApplications(server, null, containerName, moduleMBeanType, name),
					j2eeDeployedObjectMBeanClass == null ? (j2eeDeployedObjectMBeanClass = classForName("jeus.management.j2ee.J2EEDeployedObjectMBean")) : j2eeDeployedObjectMBeanClass, false);
		} catch (IOException e) {
			throw new JeusException(e);
		}
	}

	/** A container that answers runs, as an engine without threshold checks of its own does. */
	public StatusMonitorValue getStatus() {
		return new StatusMonitorValue(isDown ? StatusMonitorValue.STATUS_OFF : StatusMonitorValue.STATUS_OK);
	}

	public J2EEServer getServerMBean() {
		return serverMBean;
	}

	public String[] getEngineNamesFromDescriptor() {
		Vector engineNames = desc.getEngineNames();
		return (String[])engineNames.toArray(new String[engineNames.size()]);
	}

	/**
	 * Caches the first servlet engine name. With no container, the name comes from
	 * WebContainerManager's engine controller. Otherwise the first engine whose name contains
	 * "_servlet_" is used; for example, n1_servlet_1 in [n1_ejb_1, n1_servlet_1].
	 */
	public static String getFirstServletEngine () {
		if(servletEngineName != null) {
			return servletEngineName;
		} else {
			if(container == null) {
				return (servletEngineName = WebContainerManager.ENGINE_CONTROLLER.getEngineName());
			} else {
				List engineList = container.getEngineList();
				for(int s = 0; s < engineList.size(); s++) {
					String temp = (String) engineList.get(s);
					if(temp.indexOf("_servlet_") >= 0) {
						servletEngineName = temp;
						return temp;
					}
				}
			}
		}
		// Nothing is cached when no servlet engine is found, so a later call searches again.
		return null;
	}

	/**
	* returns the application home directory list
	*/
	public ArrayList getAppHomeList() throws IOException {
		// An empty path list falls back to the application home. Relative entries are joined to
		// the server home, so "apps" becomes <home>/apps, and the deploy home is always appended
		// last.
		List appPathList = desc.getEngineContainerRoot().getApplicationPath();
		ArrayList pathArchives = new ArrayList();
		if (appPathList.size() == 0) {
			pathArchives.add(JeusProperties.JEUS_APP_HOME);
		} else {
			for (int i = 0; i < appPathList.size(); i++) {
				String pathname = (String)appPathList.get(i);
				File pathFile = new File(pathname);
				if (pathFile.isAbsolute()) {
					pathArchives.add(pathFile.getAbsolutePath());
				} else {
					pathArchives.add(JeusBootstrapProperties.JEUS_HOME + File.separator + pathname);
				}
			}
		}
		pathArchives.add(JeusProperties.DEPLOY_HOME);
		return pathArchives;
	}

	public String getNodeName() {
		// Returns the local virtual node name, not the nodeName field parsed from the container
		// name.
		return VirtualDNS.LOCAL_VIRTUALNAME;
	}

	public String getContainerName() {
		return containerName;
	}

	/**
	 * Both static checks return false before any container exists.
	 */
	public static boolean isDefaultContainer() {
		if (container != null) {
			return container.isDefaultContainer;
		} else {
			return false;
		}
	}

	public static boolean isDown() {
		if (container != null) {
			return container.isDown;
		} else {
			return false;
		}
	}

	/**
	 * Binds each resource reference name as a LinkRef to its export name in a local,
	 * forced-binding context; the context and the list are created on the first call.
	 */
	private void registerResourceRefs() throws NamingException {
		if (initialCtx == null) {
			Hashtable envs = new Hashtable();
			envs.put("jeus.jndi.jns.localbindings", "true");
			envs.put("jeus.jndi.jns.forcedbindings", "true");
			initialCtx = new InitialContext(envs);
		}
		if (resourceRefs == null) {
			resourceRefs = desc.getResourceRefs();
		}
		for (int i = 0; i < resourceRefs.size(); i++) {
			JndiInfoType info = (JndiInfoType)resourceRefs.get(i);
			initialCtx.bind(info.getRefName(), new LinkRef(info.getExportName()));
		}
	}

	/**
	 * Unbinds each link, printing any naming failure and continuing, then drops the context and
	 * the list so that a later register rebuilds them. Finally it clears the local bindings.
	 */
	private void unregisterResourceRefs() {
		if (initialCtx == null || resourceRefs == null) {
			return;
		}
		for (int i = 0; i < resourceRefs.size(); i++) {
			JndiInfoType info = (JndiInfoType)resourceRefs.get(i);
			try {
				initialCtx.unbind(info.getRefName());
			} catch (NamingException e) {
				e.printStackTrace();
			}
		}
		initialCtx = null;
		resourceRefs = null;
		Service.clearLocalBindings();
	}

	public static int getContainerBasePort() {
		return containerBasePort;
	}

	/**
	 * The container's own port is used only when per-container listen ports are enabled and this
	 * is not the default container; otherwise the node base port is used.
	 */
	public static int getBasePort() {
		if (JeusManagerProperties.USE_LISTEN_PORT_PER_CONTAINER && !isDefaultContainer()) {
			return containerBasePort;
		} else {
			return JeusPort.JeusBase;
		}
	}

	public static int getContainerID() {
		// Needs a running container; the ID comes from its descriptor root.
		return container.desc.getEngineContainerRoot().getId();
	}

	/**
	 * These fields cache the Class objects that classForName loads; each is filled on first use
	 * through the conditional expressions above.
	 */
	static Class jmxExportServiceMBeanClass;
	static Class schedulerServiceMBeanClass;
	static Class j2eeDeployedObjectMBeanClass;
	static Class engineContainerClass;


	/**
	 * A missing class is rethrown as NoClassDefFoundError, with the ClassNotFoundException as its
	 * cause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
		}
	}
}
