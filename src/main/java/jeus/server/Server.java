package jeus.server;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

import jeus.descriptor.DomainDescriptorException;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEDomain;
import jeus.management.j2ee.JeusServerState;
import jeus.security.base.Environment;
import jeus.security.base.SecurityNetworkServer;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.LoginUtil;
import jeus.server.config.CustomResourceRefsInClusterAddAndRemoveHandler;
import jeus.server.config.CustomResourceRefsInServerAddAndRemoveHandler;
import jeus.server.config.CustomResourceTypeAddAndRemoveHandler;
import jeus.server.config.EjbEngineTypeObserver;
import jeus.server.config.ExternalResourceRefsInClusterAddAndRemoveHandler;
import jeus.server.config.ObserverFactory;
import jeus.server.config.UserLogHandlerTypeListModifyHandler;
import jeus.server.config.UserLoggingTypeObserver;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.service.ThreadPoolManagementService;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.server.service.util.JeusServerServiceList;
import jeus.server.service.util.JeusServiceList;
import jeus.transport.TransportServer;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.util.FileMonitor;
import jeus.util.Runner;
import jeus.util.UserLogger;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.SecurityDomainType;

/**
 * A server of a domain (domain.xml): it takes the domain and its name from the command line
 * (-domain NAME -server NAME, else the properties jeus.domain.name and jeus.server.name), reads
 * its configuration, starts its listeners and the services of its service list, and runs until it
 * is shut down. DomainAdminServer is the domain's administration server.
 */
public class Server implements FileMonitor {
	public static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.server");

	protected static Server server;

	protected final ServerContext serverContext;
	protected JeusServiceList serviceList = new JeusServerServiceList();
	protected volatile JeusServerState serverState = JeusServerState.SHUTDOWN;

	private List<TransportServer> transportServers = new ArrayList<TransportServer>();
	private final List<JeusLifeCycleService> startedServices = new ArrayList<JeusLifeCycleService>();
	private JeusServerPermissions permissions;
	private boolean hasPending;

	public Server(ServerContext serverRuntimeContext) throws DomainDescriptorException {
		this.serverContext = serverRuntimeContext;
		JEUSConfigurationRoot root = JEUSConfigurationRoot.getInstance();
		root.setServerName(serverRuntimeContext.getServerName());
		root.loadConfiguration();
		server = this;
	}

	public static Server getInstance() {
		return server;
	}

	/** The name of this server's runtime MBean. */
	public static ObjectName getObjectName() {
		// null in a node's server process (JeusServer), where no domain server runs
		return server == null ? null : server.serverContext.getRuntimeObjectName();
	}

	public static void main(String[] args) {
		mainMethod(args, false);
	}

	/**
	 * Starts the server (the administration server when isAdmin); a failure ends the process
	 * with status 1.
	 */
	public static void mainMethod(String[] args, boolean isAdmin) {
		// the licence check of the server's start (as in JeusServer.main) stays in force
		if (!Runner.check(Runner.BASE) && !Runner.check(Runner.DEVELOPER) && !Runner.check(Runner.SKYMAIL)
				&& !Runner.check(Runner.ACADEMIC)) {
			System.out.println("Invalid License");
			return;
		}
		try {
			String domainName = System.getProperty("jeus.domain.name");
			String serverName = System.getProperty("jeus.server.name");
			for (int i = 0; i + 1 < args.length; i++) {
				if (args[i].equals("-domain"))
					domainName = args[++i];
				else if (args[i].equals("-server"))
					serverName = args[++i];
			}
			if (serverName == null)
				throw new IllegalArgumentException("usage: -domain DOMAIN_NAME -server SERVER_NAME");

			ServerContextImpl context = new ServerContextImpl();
			JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
			context.createDomainContext(domainName, null);
			context.checkDomainDIR();
			context.setServerName(serverName);
			if (isAdmin)
				context.setAdminServer();

			Server s = isAdmin ? new jeus.server.admin.DomainAdminServer(context) : new Server(context);
			s.start();
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Boots the server: listeners, group membership, management, then its services.
	 */
	public void start() throws Exception {
		changedServerState(JeusServerState.STARTING);
		JEUSConfigurationRoot root = JEUSConfigurationRoot.getInstance();
		JEUSDomainDescriptor domainDesc = root.getDomainDescriptor();
		JEUSServerDescriptor serverDesc = root.getServerDescriptor();
		if (serverDesc == null)
			throw new JeusServerException("no server " + serverContext.getServerName() + " in the domain "
					+ serverContext.getDomainName());
		permissions = new JeusServerPermissions(getServerName());

		serverContext.setListenAddress(serverDesc.getListenAddress());
		transportServers = CommonProcessInitializer.startTransportServers(serverDesc.getServerType());
		serverContext.setListenPort(getBaseUnifiedTransportServer().getPort());
		serverContext.setServerInfo();
		CommonProcessInitializer.init(serverDesc);
		ThreadPoolManagementService.initSystemThreadPool(serverDesc);
		installSecurity(domainDesc);
		SecurityNetworkServer.getNetworkService().export();
		// the rest of the start runs as the code subject
		LoginUtil.loginCodeSubjectWithRuntimeException();
		try {
			initializeGMS(domainDesc);

			JMXManager.init(null, getServerName(), false);
			if (isAdminServer()) {
				setDomainMBean(J2EEDomain.createMBean(serverContext.getDomainName(), null, this));
			}
			// the server's own MBean, the parent of its services' MBeans
			serverContext.setRuntimeObjectName(jeus.management.j2ee.J2EEServer.createMBean(getServerName(), null, null).getObjectName());

			startServices();
			addDomainListeners();
			changedServerState(JeusServerState.RUNNING);
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	/**
	 * Installs the security system of the domain's security-manager (its security domains, the
	 * files under the domain's config/security), as the node manager installs its own.
	 */
	private void installSecurity(JEUSDomainDescriptor domainDesc) throws Exception {
		Environment env = Environment.getMasterConfiguration();
		env.baseSecurityConfigurationDirectory = JeusEnvironment.currentDomain().getSecurityDirPath();
		List<String> domains = new ArrayList<String>();
		for (SecurityDomainType domain : domainDesc.getDomainType().getSecurityManager().getSecurityDomains().getSecurityDomain()) {
			domains.add(domain.getName());
			env.domainsInfoMap.put(domain.getName(), domain);
		}
		if (!domains.isEmpty())
			env.domains = domains.toArray(new String[domains.size()]);
		SecurityInstaller.installSecurity(env);
	}

	/** Joins the domain's group; only the administration server does so here. */
	protected void initializeGMS(JEUSDomainDescriptor domainDesc) throws JeusServerException {
	}

	protected void setDomainMBean(Object instance) {
	}

	/**
	 * Registers the observers of domain.xml changes that every server has: its user logging, its
	 * EJB engine, and the custom and external resources it (or its cluster) refers to.
	 */
	public void addDomainListeners() {
		ConfigurationManagerAgentService.addDomainListener(new UserLoggingTypeObserver());
		ConfigurationManagerAgentService.addDomainListener(
				ObserverFactory.getObserver(new UserLogHandlerTypeListModifyHandler(UserLogger.USER_LOGGER_NAME)));
		JEUSServerDescriptor desc = JEUSConfigurationRoot.getInstance().getServerDescriptor();
		if (desc != null && desc.getServerType().getEjbEngine() != null)
			ConfigurationManagerAgentService.addDomainListener(new EjbEngineTypeObserver());
		ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(new CustomResourceTypeAddAndRemoveHandler()));
		ConfigurationManagerAgentService.addDomainListener(new CustomResourceRefsInServerAddAndRemoveHandler(getServerName()));
		ClusterType cluster = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getClusterTypeOf(getServerName());
		if (cluster != null) {
			ConfigurationManagerAgentService.addDomainListener(new CustomResourceRefsInClusterAddAndRemoveHandler(cluster.getName()));
			ConfigurationManagerAgentService.addDomainListener(new ExternalResourceRefsInClusterAddAndRemoveHandler(cluster.getName()));
		}
	}

	private void startServices() throws Exception {
		String[] names = serviceList.getServices();
		for (int i = 0; i < names.length; i++) {
			Class serviceClass = Class.forName(names[i], true, Server.class.getClassLoader());
			Method getInstance = serviceClass.getMethod("getInstance", new Class[0]);
			Object instance = getInstance.invoke(null, new Object[0]);
			if (instance instanceof JEUSService) {
				serviceClass.getMethod("createMBean", new Class[] { String.class, ObjectName.class })
						.invoke(instance, new Object[] { getServerName(), serverContext.getRuntimeObjectName() });
			}
			// a service with no life cycle of its own (the console executor) is its MBean only
			if (!(instance instanceof JeusLifeCycleService))
				continue;
			JeusLifeCycleService service = (JeusLifeCycleService) instance;
			if (service.isStartOnBoot()) {
				service.startService();
				startedServices.add(service);
			}
		}
		serviceList.setStartedList(startedServices);
	}

	/**
	 * Stops the services (in reverse order) and the listeners; with exit, ends the process too.
	 * waitTime is not waited for: the services stop at once.
	 */
	public synchronized void shutdown(boolean exit, long waitTime) {
		changedServerState(JeusServerState.SHUTTING_DOWN);
		if (SecurityInstaller.isSecurityInstalled())
			LoginUtil.loginCodeSubjectWithRuntimeException();
		for (int i = startedServices.size() - 1; i >= 0; i--) {
			try {
				startedServices.get(i).stopService();
			} catch (Throwable t) {
				logger.log(java.util.logging.Level.WARNING, "failed to stop " + startedServices.get(i).getServiceName(), t);
			}
		}
		startedServices.clear();
		for (TransportServer transportServer : transportServers) {
			if (transportServer != null)
				transportServer.stop();
		}
		if (SecurityInstaller.isSecurityInstalled()) {
			LoginUtil.logoutWithRuntimeException();
			SecurityInstaller.uninstallSecurity();
		}
		changedServerState(JeusServerState.SHUTDOWN);
		if (exit)
			exit();
	}

	public void exit() {
		System.exit(0);
	}

	public void changedServerState(JeusServerState newState) {
		serverState = newState;
	}

	public JeusServerState getServerState() {
		return serverState;
	}

	public String getServerName() {
		return serverContext.getServerName();
	}

	public int getListenPort() {
		return serverContext.getListenPort();
	}

	public boolean isAdminServer() {
		return serverContext.isAdminServer();
	}

	public JeusServerPermissions getPermissions() {
		return permissions;
	}

	/** The listener of the base port, which the services share. */
	public UnifiedTransportServer getBaseUnifiedTransportServer() {
		return (UnifiedTransportServer) transportServers.get(0);
	}

	/** Whether changed configuration waits for this server's restart. */
	public void setHasPending(boolean hasPending) {
		this.hasPending = hasPending;
	}

	public boolean hasPending() {
		return hasPending;
	}

	/** Whether this server runs a web engine (its configuration names one). */
	public boolean isUseWebEngine() {
		JEUSServerDescriptor desc = JEUSConfigurationRoot.getInstance().getServerDescriptor();
		return desc != null && desc.getServerType().getWebEngine() != null;
	}

	/** Starts the web administration (WebAdmin) of the administration server, as deployed in the installation. */
	public void startupWebAdmin() {
		checkSystemApplication(serverContext.getWebAdminPath());
	}

	/** Starts the JSON command service of the web engine. */
	public void startupJsonCommand() {
		checkSystemApplication(serverContext.getSystemAppsDirPath());
	}

	private void checkSystemApplication(String path) {
		if (!new File(path).exists())
			throw new IllegalStateException("the system application is not installed: " + path);
	}

	/** A configuration file changed: the domain's configuration is read again. */
	public void fileChanged(File file) {
		try {
			JEUSConfigurationRoot.getInstance().loadConfigurationIfChanged();
		} catch (Exception e) {
			logger.log(java.util.logging.Level.WARNING, "failed to reload " + file, e);
		}
	}
}
