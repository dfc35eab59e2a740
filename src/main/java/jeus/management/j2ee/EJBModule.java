package jeus.management.j2ee;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.cert.Certificate;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.enterprise.deploy.spi.TargetModuleID;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.runtime.EjbRuntimeDDFile;
import jeus.ejb.container.Container;
import jeus.ejb.ejbserver.EJBServer;
import jeus.ejb.ejbserver.FailedBeanInfo;
import jeus.management.JMXUtility;
import jeus.service.archive.ArchiveArrayClassLoader;
import jeus.service.descriptor.DescriptorFile;
import jeus.util.JeusException;
import jeus.util.JeusProperties;
import jeus.util.JeusRuntimeException;
import jeus.util.file.FileUtils;
import jeus.xml.binding.j2ee.EjbJar;
import jeus.xml.binding.jeusDD.EjbComponentType;
import jeus.xml.binding.jeusDD.JeusEjbDd;

/**
 * An EJB module deployed on a server (JSR-77 EJBModule); its children are its beans. Its
 * deployment is carried out by the module deployer set on it.
 */
public class EJBModule extends J2EEModule implements EJBModuleMBean {
	private static final PermissionCollection defaultPermissions;

	static {
		// Granted to EJB code by the installed policy, read once when the class loads.
		try {
			defaultPermissions = Policy.getPolicy().getPermissions(
					new CodeSource(new URL("file:/jeus/ejb/"), (Certificate[]) null));
		} catch (java.net.MalformedURLException e) {
			throw new JeusRuntimeException(e);
		}
	}

	private final Vector<ObjectName> ejbs = new Vector<ObjectName>();
	private boolean forcedCompile;
	private String classFtp;
	private jeus.ejb.ejbserver.EJBModule ejbModule;
	/** The module of annotated beans or of a bean archive (beans.xml), deployed by the EJB 3 engine. */
	private jeus.ejb.EJB3Module ejb3Module;
	private final List<String> additionalModuleUris = new ArrayList<String>();

	public EJBModule(ObjectName parent, Object target) {
		super(parent);
	}

	public static EJBModule createMBean(String moduleName, String packagedTime, ObjectName parent)
			throws InstanceAlreadyExistsException {
		EJBModule module = new EJBModule(parent, null);
		return (EJBModule) module.createMBean(moduleName, packagedTime, J2EE_TYPE, parent, EJBModuleMBean.parentKeyMap,
				null);
	}

	public void setDeployer(EJBModuleDeployer deployer) {
		this.deployer = deployer;
	}

	/** Whether the beans are compiled even when their generated classes are up to date. */
	public void setForcedCompile(boolean forcedCompile) {
		this.forcedCompile = forcedCompile;
	}

	/** How the classes of the module are sent to remote clients ("JAR", "CLASS"). */
	public void setClassFtp(String classFtp) {
		this.classFtp = classFtp;
	}

	public PermissionCollection getDefaultPermissions() {
		return defaultPermissions;
	}

	public String[] getejbs() {
		return JMXUtility.getAsStringArray(ejbs);
	}

	public void addChild(ObjectName child) {
		if (!ejbs.contains(child)) {
			ejbs.add(child);
		}
		super.addChild(child);
	}

	public void removeChild(ObjectName child) {
		ejbs.remove(child);
		super.removeChild(child);
	}

	/**
	 * Deploys the beans of the EJB module at the URI under the home through the EJB engine. A
	 * packed module is extracted first, into its URI without ".jar"; the classes generated for the
	 * clients go to the client view directory of the component (then it is one of the additional
	 * module URIs) or to the engine's client directory.
	 *
	 * @param ejbType the component entry of the module; its ejb-jar and jeus-ejb-dd name other
	 *            descriptor files than those of the module
	 * @param isOnlyGenerating only generate the classes of the beans, make no container
	 * @return the beans that could not be deployed
	 */
	public FailedBeanInfo[] deployEJB(String ejbUri, FileArchive home, EjbComponentType ejbType, boolean isOnlyGenerating)
			throws Exception {
		FileArchive moduleArchive = FileUtils.isExploded(home.getArchiveUri(), ejbUri)
				? (FileArchive) home.getEmbeddedArchive(ejbUri) : ArchiveHelper.extractArchive(home, ejbUri, ".jar");
		String moduleName = getUniqueModuleName();
		String clientViewPath = ejbType == null ? null : ejbType.getClientViewPath();
		FileArchive clientView;
		if (clientViewPath != null) {
			clientView = (FileArchive) home.getEmbeddedArchive(clientViewPath);
			if (!additionalModuleUris.contains(clientViewPath)) {
				additionalModuleUris.add(clientViewPath);
			}
		} else {
			clientView = new FileArchive();
			clientView.create(EJBServer.tmpClientJarDir + File.separator + moduleName);
		}
		EjbJar ejbJar = (EjbJar) readDescriptor(new EjbDeploymentDescriptorFile(), moduleArchive,
				ejbType == null ? null : ejbType.getEjbJar());
		JeusEjbDd ejbDD = (JeusEjbDd) readDescriptor(new EjbRuntimeDDFile(), moduleArchive,
				ejbType == null ? null : ejbType.getJeusEjbDd());
		if (!(loader instanceof ArchiveArrayClassLoader)) {
			loader = ArchiveArrayClassLoader.createClassLoader(new AbstractArchive[] {moduleArchive, clientView},
					EJBServer.rootClassLoader, isIsolatedClassloading, moduleName);
		}
		if (appPolicy == null) {
			appPolicy = new jeus.security.base.Policy();
		}
		if (deployer == null) {
			EJBModuleDeployer moduleDeployer = new EJBModuleDeployer(this);
			moduleDeployer.setModuleName(getAppModuleName());
			setDeployer(moduleDeployer);
		}
		EJBModuleDeployer moduleDeployer = (EJBModuleDeployer) deployer;
		moduleDeployer.setDeploymentRootArchive(moduleArchive);
		moduleDeployer.setClassLoader(loader);
		moduleDeployer.setAppPolicy(appPolicy);
		EJBServer server = EJBServer.server;
		if (server == null) {
			throw new JeusException("no EJB engine runs here to deploy " + moduleName);
		}
		boolean keepGenerated = isKeepGenerated() || (ejbType != null && ejbType.isSetKeepGenerated() && ejbType.isKeepGenerated());
		if (isEJB3Module(moduleArchive, loader)) {
			deployEJB3(moduleDeployer, clientView, ejbJar, ejbDD, appType == null ? null : appType.getSecurityDomainName(),
					isOnlyGenerating);
			return new FailedBeanInfo[0];
		}
		ejbModule = server.deploy(moduleArchive, isFastDeploy(), forcedCompile, keepGenerated, (ArchiveArrayClassLoader) loader,
				appName, isOnlyGenerating, clientView, appPolicy, ejbJar, ejbDD, isOnlyGenerating,
				appType == null ? null : appType.getSecurityDomainName(), moduleName);
		// as WebModule does: the application's role-permissions join the module's policy, in the
		// domain the callers of the beans log in to (the named one, else the default domain)
		if (appType != null && !isOnlyGenerating && !jeus.security.spi.SecurityInstaller.isSecurityOff()) {
			jeus.security.container.ear.ApplicationSecurity.addPolicy(appPolicy, appType.getSecurityDomainName() != null
					? appType.getSecurityDomainName() : jeus.security.spi.SecurityInstaller.getEnvironment().defaultDomainName, appType);
		}
		ejbModule.setEJBModuleMBean(this);
		return ejbModule.getFailedBeanInfo();
	}

	/**
	 * Whether the module is one of the EJB 3 engine: a bean archive (META-INF/beans.xml) or a
	 * module with a class annotated as an enterprise bean.
	 */
	private static boolean isEJB3Module(FileArchive module, ClassLoader loader) throws IOException {
		if (module.contains("META-INF/beans.xml")) {
			return true;
		}
		for (java.util.Enumeration e = module.entries(); e.hasMoreElements();) {
			String entry = String.valueOf(e.nextElement()).replace('\\', '/');
			if (!entry.endsWith(".class") || entry.startsWith("META-INF/")) {
				continue;
			}
			try {
				Class c = Class.forName(entry.substring(0, entry.length() - 6).replace('/', '.'), false, loader);
				if (c.isAnnotationPresent(javax.ejb.Stateless.class) || c.isAnnotationPresent(javax.ejb.Stateful.class)
						|| c.isAnnotationPresent(javax.ejb.Singleton.class)
						|| c.isAnnotationPresent(javax.ejb.MessageDriven.class)) {
					return true;
				}
			} catch (Throwable t) {
				// a class that does not load is no bean
			}
		}
		return false;
	}

	/**
	 * Deploys the module through the EJB 3 engine: its beans are read and their classes generated,
	 * then (unless only generating) their containers are made and distributed.
	 */
	private void deployEJB3(EJBModuleDeployer moduleDeployer, FileArchive clientView, EjbJar ejbJar, JeusEjbDd ejbDD,
			String securityDomain, boolean isOnlyGenerating) throws Exception {
		DeploymentContext dc = new DeploymentContext(moduleDeployer);
		dc.setCompileOnlyMode(isOnlyGenerating);
		dc.setClientViewHome(clientView);
		dc.setEjbJar(ejbJar);
		dc.setJeusEjbDd(ejbDD);
		dc.setSecurityDomainName(securityDomain);
		DeploymentContext.pushContext(dc);
		try {
			ejb3Module = jeus.ejb.EJB3Module.createAndDeploy();
			moduleDeployer.setModule(ejb3Module);
			if (isOnlyGenerating) {
				return;
			}
			ejb3Module.distribute();
			ejb3Module.postDistribute();
			moduleDeployer.setState(jeus.deploy.deployer.state.ApplicationState.DISTRIBUTED);
		} finally {
			DeploymentContext.popContext();
		}
	}

	/**
	 * The descriptor in the file named, relative to the module, or else in the module's own place;
	 * null when the module has none there (an EJB 3 module may go without descriptors).
	 */
	private static Object readDescriptor(DescriptorFile file, FileArchive module, String otherPath) throws Exception {
		if (otherPath == null) {
			try {
				return file.getDeploymentDescriptor(module);
			} catch (java.io.FileNotFoundException e) {
				return null;
			}
		}
		File other = new File(otherPath);
		InputStream in = new FileInputStream(other.isAbsolute() ? other : new File(module.getArchiveUri(), otherPath));
		try {
			return file.getDeploymentDescriptor(in);
		} finally {
			in.close();
		}
	}

	/** The entries the deployment added to the home of the module (client view directories). */
	public List getAdditionalModuleUris() {
		return new ArrayList<String>(additionalModuleUris);
	}

	/**
	 * Deploys the module of the component (its URI) under the home the path names, then makes the
	 * MBeans of its beans (of the EJB 2 or the EJB 3 engine).
	 */
	protected TargetModuleID deploy(Object deployDesc) throws Exception {
		FileArchive home = (FileArchive) FileArchiveFactory.openArchiveStatic(path);
		EjbComponentType ejbType = (EjbComponentType) getComponentType();
		FailedBeanInfo[] failed = deployEJB(ejbType.getUri(), home, ejbType, false);
		if (failed != null && failed.length > 0) {
			throw new JeusException("fail to deploy the bean " + failed[0].getBeanName() + " of " + getUniqueModuleName());
		}
		for (Object container : ejbModule == null ? java.util.Collections.EMPTY_LIST : ejbModule.getContainerList().values()) {
			((Container) container).createMBean(myObjectName);
		}
		for (Object container : ejb3Module == null ? java.util.Collections.EMPTY_LIST : ejb3Module.getBeanContainerList().values()) {
			((jeus.ejb.BeanContainer) container).createMBean(myObjectName);
		}
		return super.deploy(deployDesc);
	}

	protected void preStart() throws Exception {
		if (ejb3Module != null) {
			ejb3Module.start();
			deployer.setState(jeus.deploy.deployer.state.ApplicationState.RUNNING);
		}
		if (ejbModule != null) {
			ejbModule.startService();
			ejbModule.resume();
		}
	}

	protected void preStop() throws Exception {
		if (ejb3Module != null) {
			deployer.setState(jeus.deploy.deployer.state.ApplicationState.DISTRIBUTED);
			ejb3Module.stop();
		}
		if (ejbModule != null) {
			ejbModule.suspend();
		}
	}

	protected void undeployInternal() throws Exception {
		if (ejb3Module != null) {
			jeus.ejb.EJB3Module module = ejb3Module;
			ejb3Module = null;
			module.stop();
			module.destroy(jeus.util.properties.JeusAppProperties.DEFAULT_GRACEFUL_UNDEPLOYMENT_TIMEOUT);
		}
		if (ejbModule != null) {
			jeus.ejb.ejbserver.EJBModule module = ejbModule;
			ejbModule = null;
			EJBServer.server.undeploy(module.getModuleName().toString());
		}
	}

	/**
	 * The file whose modification marks a change of the EJB module at the given path: the
	 * descriptor of an exploded module, or the jar of a packed one.
	 *
	 * @param home the application home the path is relative to, or null for the application
	 *            directory of the server
	 */
	public static File getEjbJarFile(String ejbJarPath, String ddName, FileArchive home, String appName,
			DescriptorFile descriptorFile) throws IOException {
		File module = new File(ejbJarPath);
		if (!module.isAbsolute()) {
			module = new File(home != null ? home.getArchiveUri() : JeusProperties.JEUS_APP_HOME, ejbJarPath);
		}
		if (module.isDirectory()) {
			return descriptorFile.getDeploymentDescriptorFile(FileArchiveFactory.openArchiveStatic(module));
		}
		return module;
	}
}
