package jeus.management.j2ee;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.ObjectNameTarget;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.management.JMXUtility;
import jeus.management.JeusManagementException;
import jeus.net.SocketID;
import jeus.security.util.LoginUtil;
import jeus.server.JeusServerException;
import jeus.server.enginecontainer.EngineContainer;
import jeus.server.enginecontainer.EngineContainerException;
import jeus.server.identity.JeusEngineType;
import jeus.server.service.JEUSService;
import jeus.transport.unification.UnifiedTransportServerInfo;
import jeus.util.CUtility;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusProperties;
import jeus.util.JeusRuntimeException;
import jeus.util.JeusVersion;
import jeus.util.StringUtil;
import jeus.util.ThreadPoolInfo;
import jeus.util.properties.JeusNetPropertyValues;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.ClientComponentType;
import jeus.xml.binding.jeusDD.ConnectorComponentType;
import jeus.xml.binding.jeusDD.EjbComponentType;
import jeus.xml.binding.jeusDD.WebComponentType;

/**
 * The server of an engine container (JSR-77 J2EEServer): its JVM, engines, deployed applications,
 * resources and services, and the control of the container. A module is found by its file under
 * the application homes of the container.
 */
public class J2EEServer extends JEUSService implements J2EEServerMBean {
	private static J2EEServer instance;

	private final EngineContainer container;
	private final long startTime = System.currentTimeMillis();
	private volatile JeusServerState state = JeusServerState.RUNNING;
	private volatile String actionOnResourceLeak = RESOURCE_LEAK_NO_ACTION;
	private ObjectName containerManagerServiceName;

	private J2EEServer(EngineContainer container) {
		this.container = container;
	}

	public static J2EEManagedObject createMBean(String containerName, ObjectName parent, Object container)
			throws InstanceAlreadyExistsException {
		J2EEServer server = new J2EEServer((EngineContainer) container);
		server.createMBean(containerName, J2EE_TYPE, parent, parentKeyMap, null);
		synchronized (J2EEServer.class) {
			instance = server;
		}
		return server;
	}

	/** The server of this engine container, or null before it is registered. */
	public static synchronized J2EEServer getInstance() throws IOException {
		return instance;
	}

	/** The server is a deployment target. */
	protected void setAdditionalNameProperties(Hashtable prop) {
		prop.put("isTargetable", "true");
	}

	protected String initPermissionName() {
		return "jeus.server." + myNameString;
	}

	/** The deployment target this server stands for. */
	public ObjectNameTarget getTarget() {
		return new ObjectNameTarget(myObjectName);
	}

	public String getJeusType() {
		return J2EE_TYPE;
	}

	public String[] getEventTypes() {
		return eventType;
	}

	public MBeanNotificationInfo[] getNotificationInfo() {
		return eventNotificationInfo;
	}

	// ---- children

	private String[] children(String... types) {
		List<String> result = new ArrayList<String>();
		for (ObjectName child : getChildObjectNames().toArray(new ObjectName[0])) {
			String type = JMXUtility.getJ2eeType(child);
			for (String t : types) {
				if (t.equals(type) || (t.equals("*Resource") && type != null && type.endsWith("Resource"))) {
					result.add(child.toString());
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	public String[] getjavaVMs() {
		return children(JVMMBean.J2EE_TYPE);
	}

	public String[] getdeployedObjects() {
		return children(J2EEApplicationMBean.J2EE_TYPE, EJBModuleMBean.J2EE_TYPE, "WebModule", "ResourceAdapterModule",
				"AppClientModule");
	}

	/** The deployed objects, by the attribute name the node manager asks for. */
	public String[] getDeployedObjects() {
		return getdeployedObjects();
	}

	public String[] getresources() {
		return children("*Resource");
	}

	public String[] getjeusServices() {
		return children(JMXUtility.JEUS_SERVICE);
	}

	public ObjectName[] getEngines() {
		List<ObjectName> engines = new ArrayList<ObjectName>();
		for (ObjectName child : getChildObjectNames().toArray(new ObjectName[0])) {
			String type = child.getKeyProperty(JMXUtility.JEUS_TYPE);
			if (type != null && type.endsWith("Engine")) {
				engines.add(child);
			}
		}
		return engines.toArray(new ObjectName[engines.size()]);
	}

	// ---- information

	public String getServerName() {
		return myNameString;
	}

	public String getserverVersion() {
		return JeusVersion.getVersion();
	}

	public String getserverVendor() {
		return "EXAMPLE VENDOR";
	}

	public JeusServerState getCurrentStatus() {
		return state;
	}

	public String getStartedTime() {
		return new Date(startTime).toString();
	}

	public String getClusterName() {
		return null;
	}

	public long getPID() {
		return EngineContainer.getPID();
	}

	public String getJeusHome() {
		return JeusBootstrapProperties.JEUS_HOME;
	}

	public String getDomainHome() {
		return JeusBootstrapProperties.JEUS_HOME;
	}

	public String getServerHome() {
		return JeusProperties.JEUS_APP_HOME;
	}

	public String getListenAddress() {
		return JeusNetPropertyValues.LOCAL_HOSTNAME;
	}

	public int getListenPort() {
		return EngineContainer.getContainerBasePort();
	}

	public String getDomainAdminServerName() {
		return null;
	}

	public MBeanServerConnection getDASMBeanServerConnection() throws JeusManagementException {
		throw new JeusManagementException("an engine container has no domain administration server");
	}

	/** The name of the other servers of the container's node. */
	public List<String> getAllServerNames() {
		return getAliveServerNames();
	}

	public List<String> getAliveServerNames() {
		List<String> names = new ArrayList<String>();
		try {
			names.addAll(JMXUtility.getContainerNames(mbs, container == null ? null : container.getNodeName()));
		} catch (IOException e) {
			logger.log(java.util.logging.Level.FINE, "cannot list the servers", e);
		}
		return names;
	}

	public List<String> getServerNameListFromClusterName(String clusterName) {
		return Collections.emptyList();
	}

	public UnifiedTransportServerInfo getNetworkListenerInfo(SocketID name) {
		return null;
	}

	public UnifiedTransportServerInfo getNetworkListenerInfo(InetSocketAddress name) {
		return null;
	}

	public UnifiedTransportServerInfo getNetworkListenerInfo(String name) {
		return null;
	}

	/** An engine container listens on its base port only, which no unified listener shares. */
	public Collection<UnifiedTransportServerInfo> getAllNetworkListenerInfo() {
		return Collections.emptyList();
	}

	public List<ThreadPoolInfo> getThreadPoolInfo(boolean detailed) {
		return Collections.emptyList();
	}

	public Object[] getServerInfo() throws IOException {
		return new Object[] {getServerName(), getserverVersion(), getCurrentStatus().toString(), getStartedTime(),
				Long.valueOf(getPID())};
	}

	/** The last lines of a log file of the server. */
	public String getServerLog(String logFile, int lines) {
		File file = new File(logFile);
		if (!file.isAbsolute()) {
			file = new File(JeusBootstrapProperties.JEUS_HOME + File.separator + "logs", logFile);
		}
		try {
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				long pos = in.length();
				int found = 0;
				while (pos > 0 && found <= lines) {
					pos--;
					in.seek(pos);
					if (in.read() == '\n') {
						found++;
					}
				}
				if (found > lines) {
					pos++;
				}
				byte[] tail = new byte[(int) (in.length() - pos)];
				in.seek(pos);
				in.readFully(tail);
				return new String(tail);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public Boolean removeTempServerLog(String name) {
		File dir = new File(System.getProperty("java.io.tmpdir"));
		File file = new File(dir, name);
		try {
			if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				return Boolean.FALSE;
			}
		} catch (IOException e) {
			return Boolean.FALSE;
		}
		return Boolean.valueOf(file.isFile() && file.delete());
	}

	public void checkAlive() {
	}

	public void dumpThread() {
		LoginUtil.checkPermissionWithRuntimeException(readPropertiesPermission);
		System.out.println("Dump Stack for the engine container " + myNameString);
		CUtility.dumpThreadStack(CUtility.thisProcessPID);
		System.out.println("End of dump Stack for the engine container " + myNameString);
	}

	public String getActionOnResourceLeak() {
		return actionOnResourceLeak;
	}

	public void setActionOnResourceLeak(String action) {
		this.actionOnResourceLeak = action;
	}

	// ---- control

	public boolean startOnStandby(boolean automatically) {
		state = automatically ? JeusServerState.RUNNING : JeusServerState.STANDBY;
		return true;
	}

	public boolean resume() {
		state = JeusServerState.RUNNING;
		return true;
	}

	public boolean suspend(long timeout) {
		state = JeusServerState.SUSPENDED;
		return true;
	}

	/** Stops the engine container, after the given time (milliseconds) when it is positive. */
	public boolean down(final long timeout) throws JeusServerException {
		LoginUtil.checkPermissionWithCodeSubject(readPropertiesPermission);
		state = JeusServerState.SHUTTING_DOWN;
		Thread down = new Thread("down-" + myNameString) {
			public void run() {
				try {
					if (timeout > 0) {
						Thread.sleep(timeout);
					}
				} catch (InterruptedException e) {
					// goes down at once
				}
				container.down();
			}
		};
		down.start();
		return true;
	}

	public void startEngine(String engineName) throws EngineContainerException {
		container.startEngine(engineName);
	}

	public void downEngine(String engineName) throws EngineContainerException {
		container.downEngine(engineName);
	}

	public void setContainerManagerServiceName(ObjectName name) {
		this.containerManagerServiceName = name;
	}

	public ObjectName getContainerManagerServiceName() {
		return containerManagerServiceName;
	}

	public String ejbCompiler(String[] args) throws JeusServerException {
		try {
			ObjectName engine = JMXUtility.queryEJBEngine(mbs, myNameString);
			if (engine == null) {
				throw new JeusServerException("the engine container " + myNameString + " has no EJB engine");
			}
			return (String) mbs.invoke(engine, "ejbCompiler", new Object[] {args}, new String[] {String[].class.getName()});
		} catch (JeusServerException e) {
			throw e;
		} catch (Exception e) {
			throw new JeusServerException("fail to compile " + java.util.Arrays.toString(args), e);
		}
	}

	public String getJndiInfo(String jndiName) throws javax.naming.NamingException {
		return jeus.util.JNDIUtil.getJndiInfo(jndiName, null);
	}

	public String getJndiListInfo(String jndiName) throws javax.naming.NamingException {
		return jeus.util.JNDIUtil.getJndiListInfo(jndiName, null);
	}

	// ---- deployment

	/**
	 * Deploys the application the settings describe on this server, an EAR or one module, found
	 * at its path (absolute, or under the application homes). It is left stopped: its MBean
	 * starts it.
	 *
	 * @return the id of the application or module
	 */
	public TargetModuleID deploy(ApplicationType appType) throws Exception {
		String resolved = JeusDeploymentManager.getResolvedPath(appType);
		File file = resolved == null ? null : new File(resolved);
		if ((file == null || !file.exists()) && appType.getPath() != null) {
			file = findModule(appType.getPath());
		}
		if (file == null || !file.exists()) {
			throw new JeusDeploymentException("cannot find the application " + appType.getPath());
		}
		return deploy(appType, file, myObjectName).getTargetModuleID();
	}

	/**
	 * Deploys the application of the settings from its file under the parent MBean (this
	 * container's server, or the server of a domain), left stopped.
	 */
	public static J2EEDeployedObject deploy(ApplicationType appType, File file, ObjectName parent) throws Exception {
		String name = JeusDeploymentManager.getNameFromPath(appType);
		FileArchive home = (FileArchive) FileArchiveFactory.openArchiveStatic(file.getAbsoluteFile().getParentFile());
		ModuleType type = JeusDeploymentManager.getModuleType(appType);
		J2EEDeployedObject deployed;
		if (ModuleType.EAR.equals(type)) {
			deployed = J2EEApplication.deployApplication(name, home, file.getName(), appType, parent);
		} else if (type != null) {
			Object component = type == ModuleType.EJB ? appType.getEjbComponent().get(0)
					: type == ModuleType.WAR ? appType.getWebComponent().get(0)
					: type == ModuleType.RAR ? appType.getConnectorComponent().get(0) : appType.getClientComponent().get(0);
			setUri(component, file.getName());
			deployed = deployModule(type, name, home, component, appType, name, "COMPONENT", null, parent, null);
		} else {
			throw new JeusDeploymentException("the application " + name + " names no module");
		}
		return deployed;
	}

	/**
	 * Deploys the application from the module the leading server of a deployment was given on
	 * its node; "abs:" marks an absolute path, which this server must reach.
	 */
	public TargetModuleID deploy(String node, String srcPath, ApplicationType appType) throws Exception {
		String path = srcPath.startsWith("abs:") ? srcPath.substring("abs:".length()) : getRealModulePath(srcPath);
		if (path == null || !new File(path).exists()) {
			throw new JeusDeploymentException("the module " + (path == null ? srcPath : path) + " of the node " + node + " is not reachable from "
					+ myNameString);
		}
		ApplicationType copy = appType.cloneApplicationType();
		copy.getInfoMap().put("absolute-path", path);
		return deploy(copy);
	}

	/** The absolute path of the module file (name with extension) under the application homes, or null. */
	public String getModulePath(String moduleName) throws IOException {
		return getRealModulePath(moduleName);
	}

	/** Sets the URI of a component entry that has none. */
	static void setUri(Object component, String uri) {
		if (component instanceof EjbComponentType && ((EjbComponentType) component).getUri() == null) {
			((EjbComponentType) component).setUri(uri);
		} else if (component instanceof WebComponentType && ((WebComponentType) component).getUri() == null) {
			((WebComponentType) component).setUri(uri);
		} else if (component instanceof ConnectorComponentType && ((ConnectorComponentType) component).getUri() == null) {
			((ConnectorComponentType) component).setUri(uri);
		} else if (component instanceof ClientComponentType && ((ClientComponentType) component).getUri() == null) {
			((ClientComponentType) component).setUri(uri);
		}
	}

	/**
	 * Makes the MBean of a module of the type under the parent and deploys the module of the
	 * component (its URI) under the home.
	 *
	 * @param deployType "COMPONENT" for a standalone module, "EAR" for a module of an application
	 * @param loader the class loader of the application, or null for one of the module's own
	 * @param deployDesc the module's entry in the application's standard descriptor, or null
	 */
	static J2EEDeployedObject deployModule(ModuleType type, String name, FileArchive home, Object component,
			ApplicationType appType, String appName, String deployType, ClassLoader loader, ObjectName parent,
			Object deployDesc) throws Exception {
		boolean standalone = "COMPONENT".equals(deployType);
		J2EEDeployedObject module;
		if (ModuleType.EJB.equals(type)) {
			module = EJBModule.createMBean(name, null, parent);
		} else if (ModuleType.WAR.equals(type)) {
			module = (J2EEDeployedObject) WebModule.createMBean(name, parent, component);
		} else if (ModuleType.RAR.equals(type)) {
			module = (J2EEDeployedObject) ResourceAdapterModule.createMBean(name, parent, component, standalone);
		} else {
			module = (J2EEDeployedObject) J2EEAppClientModule.createMBean(name, parent, component);
		}
		module.setApplicationType(appType);
		module.setApplicationName(appName);
		module.setDeployType(deployType);
		module.setPath(home.getArchiveUri());
		if (!(module instanceof ResourceAdapterModule)) {
			module.setComponentType(component);
		}
		if (loader != null) {
			module.setClassLoader(loader);
		}
		if (!standalone || module instanceof WebModule) {
			// (a web module's MBean, which would give the name, is registered only by its deploy)
			module.setAppModuleName(name);
		}
		try {
			if (module instanceof ResourceAdapterModule) {
				((ResourceAdapterModule) module).extract();
			}
			// a web module is registered by the web engine when it deploys the context
			module.deploy(deployDesc);
		} catch (Exception e) {
			if (module.getObjectName() != null) {
				module.destroyMBean(true);
			}
			throw e;
		}
		return module;
	}

	// ---- engines

	/** The name of the engine of the type: running ones first, else configured ones; or null. */
	private static String engineName(JeusEngineType type, boolean running) {
		EngineContainer container = EngineContainer.container;
		if (container == null) {
			return null;
		}
		String kind = type == JeusEngineType.WEB ? "servlet" : type.name().toLowerCase();
		Object[] names = running ? container.getEngineList().toArray() : container.getEngineNamesFromDescriptor();
		for (Object name : names) {
			if (kind.equals(StringUtil.getEngineTypeFromEngineName((String) name))) {
				return (String) name;
			}
		}
		return null;
	}

	/** Whether the configuration of this server names a JMS engine. */
	public static boolean useJMSEngine() {
		return engineName(JeusEngineType.JMS, false) != null;
	}

	/** Whether a JMS engine runs in this server. */
	public static boolean isJMSEngineOn() {
		return engineName(JeusEngineType.JMS, true) != null;
	}

	/**
	 * Whether the engines start with the server (engine-init-on-startup, true when not set) rather
	 * than when an application first needs them.
	 */
	public static boolean isEngineInitOnStartup() {
		JEUSServerDescriptor desc;
		try {
			desc = JEUSConfigurationRoot.getInstance().getServerDescriptor();
		} catch (RuntimeException e) {
			desc = null; // an engine container outside a domain
		}
		return desc == null || !desc.getServerType().isSetEngineInitOnStartup()
				|| desc.getServerType().getEngineInitOnStartup().booleanValue();
	}

	/** Starts the configured engine of the type if it does not run yet. */
	public static void createAndStartEngine(JeusEngineType type) throws EngineContainerException {
		if (engineName(type, true) != null) {
			return;
		}
		String name = engineName(type, false);
		if (name == null) {
			throw new EngineContainerException("no " + type + " engine is configured for this server", null);
		}
		EngineContainer.container.startEngine(name);
	}

	// ---- modules in the application homes

	/** The application homes of the container that exist, as archives. */
	public ArrayList getAppArchives() {
		ArrayList archives = new ArrayList();
		try {
			for (Object path : container.getAppHomeList()) {
				File home = new File((String) path);
				if (home.exists()) {
					archives.add(new FileArchive(home));
				}
			}
		} catch (IOException e) {
			throw new JeusRuntimeException(e);
		}
		return archives;
	}

	/** The paths of the application homes. */
	public List getAppPaths() throws IOException {
		List paths = new ArrayList();
		for (Object home : getAppArchives()) {
			paths.add(((FileArchive) home).getArchiveUri());
		}
		return paths;
	}

	/** The file name of the module under the application homes, with its extension; or null. */
	public String getRealModuleName(String moduleName) throws IOException {
		File file = findModule(moduleName);
		return file == null ? null : file.getName();
	}

	public String getRealModulePath(String moduleName) throws IOException {
		File file = findModule(moduleName);
		return file == null ? null : file.getAbsolutePath();
	}

	private File findModule(String moduleName) throws IOException {
		String[] suffixes = {"", ".ear", ".war", ".jar", ".rar"};
		for (Object home : getAppArchives()) {
			for (String suffix : suffixes) {
				File file = ((FileArchive) home).getFile(moduleName + suffix);
				if (file != null && file.exists()) {
					return file;
				}
			}
		}
		return null;
	}

	private AbstractArchive openModule(String path) throws IOException {
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = findModule(path);
			if (file == null) {
				throw new IOException("cannot find module " + path);
			}
		}
		return file.isDirectory() ? FileArchiveFactory.openArchiveStatic(file) : JarArchiveFactory.openArchiveStatic(file);
	}

	/** The kind of module at the path: by its extension, or by the descriptors of a directory. */
	public ModuleType getModuleType(String path, String moduleName) throws IOException {
		AbstractArchive archive = openModule(path != null ? path : moduleName);
		try {
			String uri = archive.getArchiveUri();
			if (uri.endsWith(".ear") || archive.contains("META-INF/application.xml")) {
				return ModuleType.EAR;
			} else if (uri.endsWith(".war") || archive.contains("WEB-INF/web.xml")) {
				return ModuleType.WAR;
			} else if (uri.endsWith(".rar") || archive.contains("META-INF/ra.xml")) {
				return ModuleType.RAR;
			} else if (archive.contains("META-INF/application-client.xml")) {
				return ModuleType.CAR;
			}
			return ModuleType.EJB;
		} finally {
			archive.close();
		}
	}

	/** The text of a descriptor entry of the module, or null when it has none. */
	public String getModuleDescriptor(String path, String entry) throws IOException {
		AbstractArchive archive = openModule(path);
		try {
			if (!archive.contains(entry)) {
				return null;
			}
			InputStream in = archive.getEntry(entry);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			archive.close();
		}
	}

	/** Writes a descriptor entry of an exploded module. */
	public void setModuleDescriptor(String path, String entry, String text) throws IOException {
		AbstractArchive archive = openModule(path);
		try {
			OutputStream out = archive.addEntry(entry);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				archive.closeEntry(out);
			}
		} finally {
			archive.close();
		}
	}
}
