package jeus.deploy.deployer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.persistence.EntityManager;

import jeus.container.ExecutionModule;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.persistence.container.PersistenceUnit;
import jeus.persistence.container.PersistenceUnitNotFoundException;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.ServiceClientType;

/**
 * The deployer of one deployed application (an EAR) or module: its deployment description, the
 * directory it is deployed from, its class loader and its state. Deployers of a server are kept by
 * the DeploymentAdministrator.
 */
public abstract class AbstractDeployer implements ExecutionModule {
	private static final AtomicInteger threadNumber = new AtomicInteger();

	/**
	 * Runs deployment work that must not block the caller, such as graceful undeployments.
	 */
	public static final ExecutorService deployPool = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "DeployPool-" + threadNumber.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	private ApplicationDeploymentDescription applicationDeploymentDescription;

	private FileArchive deploymentRootArchive;

	private ClassLoader classLoader;

	private int applicationIndex;

	private volatile ApplicationState state = ApplicationState.INSTALLED;

	private GracefulUndeployer gracefulUndeployer;

	public ApplicationDeploymentDescription getApplicationDeploymentDescription() {
		return applicationDeploymentDescription;
	}

	public void setApplicationDeploymentDescription(ApplicationDeploymentDescription description) {
		this.applicationDeploymentDescription = description;
	}

	public String getApplicationID() {
		return applicationDeploymentDescription == null ? null : applicationDeploymentDescription.getApplicationId();
	}

	/**
	 * The application name: the given one, else the application ID.
	 */
	public String getApplicationName() {
		if (applicationDeploymentDescription == null)
			return null;
		String name = applicationDeploymentDescription.getApplicationName();
		return name == null ? getApplicationID() : name;
	}

	/**
	 * The version number of the application; a redeployed application gets the next one.
	 */
	public int getApplicationIndex() {
		return applicationIndex;
	}

	public void setApplicationIndex(int applicationIndex) {
		this.applicationIndex = applicationIndex;
	}

	/**
	 * The module name; null for an application that is not a module.
	 */
	public abstract String getModuleName();

	public abstract JeusModuleType getModuleType();

	/**
	 * The application name and version, unique among the deployed versions of the application.
	 */
	public String getUniqueModuleName() {
		String name = getModuleName() == null ? getApplicationName() : getModuleName();
		return applicationIndex == 0 ? name : name + "#" + applicationIndex;
	}

	public boolean isKeepGenerated() {
		return applicationDeploymentDescription != null && applicationDeploymentDescription.isKeepGenerated();
	}

	public boolean isFastDeploy() {
		return applicationDeploymentDescription != null && applicationDeploymentDescription.isFastDeploy();
	}

	public ClassLoading getClassLoading() {
		return applicationDeploymentDescription == null ? ClassLoading.ISOLATED : applicationDeploymentDescription.getClassLoading();
	}

	public FileArchive getDeploymentRootArchive() {
		return deploymentRootArchive;
	}

	public void setDeploymentRootArchive(FileArchive deploymentRootArchive) {
		this.deploymentRootArchive = deploymentRootArchive;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public ApplicationState getState() {
		return state;
	}

	public void setState(ApplicationState state) {
		this.state = state;
	}

	/**
	 * The graceful undeployer waiting for this (old) application, or null.
	 */
	public GracefulUndeployer getGracefulUndeployerRef() {
		return gracefulUndeployer;
	}

	public void setGracefulUndeployerRef(GracefulUndeployer gracefulUndeployer) {
		this.gracefulUndeployer = gracefulUndeployer;
	}

	/**
	 * True once the old version no longer serves requests, so it can be undeployed.
	 */
	public boolean isOldUndeployable() {
		return !ApplicationState.isServiceProvidable(state);
	}

	/**
	 * Takes the application out of service; the administrator drops it afterwards.
	 */
	public void undeploy() throws Exception {
		state = ApplicationState.UNDISTRIBUTING;
		if (gracefulUndeployer != null)
			gracefulUndeployer.release();
		state = ApplicationState.INSTALLED;
	}

	// ---- ExecutionModule: names the code of the application resolves through its deployer. A
	// module of an EAR resolves them through the EAR; the deployer itself registers no EJB,
	// destination, managed bean or persistence unit names, so what is not found is null.

	private AbstractDeployer enclosing() {
		return this instanceof ModuleDeployer ? ((ModuleDeployer) this).getEARDeployer() : null;
	}

	public String getEJBJndiNameFrom(String moduleName, String ejbName, Boolean local) {
		AbstractDeployer ear = enclosing();
		return ear == null ? null : ear.getEJBJndiNameFrom(moduleName, ejbName, local);
	}

	public String getMessageDestinationJndiNameWithLink(String linkName) {
		AbstractDeployer ear = enclosing();
		return ear == null ? null : ear.getMessageDestinationJndiNameWithLink(linkName);
	}

	public PersistenceUnit lookupPersistenceUnit(String unitName) throws PersistenceUnitNotFoundException {
		PersistenceUnit unit = lookupPersistenceUnit(unitName, null);
		if (unit == null)
			throw new PersistenceUnitNotFoundException("persistence unit " + unitName + " is not found in " + getUniqueModuleName());
		return unit;
	}

	public PersistenceUnit lookupPersistenceUnit(String unitName, String rootName) {
		if (persistenceUnits != null && persistenceUnits.isInitialized()) {
			if (unitName == null || unitName.length() == 0) {
				java.util.Collection<PersistenceUnit> all = persistenceUnits.getPersistenceUnitCollection();
				if (all.size() == 1)
					return all.iterator().next();
			} else {
				PersistenceUnit unit = persistenceUnits.getPersistenceUnit(unitName);
				if (unit != null)
					return unit;
			}
		}
		AbstractDeployer ear = enclosing();
		return ear == null ? null : ear.lookupPersistenceUnit(unitName, rootName);
	}

	// ---- the persistence units of the module (META-INF/persistence.xml), loaded by its engine

	private jeus.persistence.container.PersistenceUnits persistenceUnits;

	public jeus.persistence.container.PersistenceUnits getPersistenceUnits() {
		return persistenceUnits;
	}

	public void setPersistenceUnits(jeus.persistence.container.PersistenceUnits units) {
		this.persistenceUnits = units;
	}

	// ---- graceful redeployment and managed beans (@ManagedBean) of the module

	private final GracefulRedeploymentInformation gracefulRedeploymentInformation = new GracefulRedeploymentInformation();

	private jeus.container.managedbean.ManagedBeanDeployment managedBeans;

	public GracefulRedeploymentInformation getGracefulRedeploymentInformation() {
		return gracefulRedeploymentInformation;
	}

	/** Reads the managed beans of the module's classes. */
	public void prepareManagedBeanManager(ClassLoader loader) throws Exception {
		managedBeans = new jeus.container.managedbean.ManagedBeanDeployment(this);
		managedBeans.prepare(loader);
	}

	public jeus.container.managedbean.ManagedBeanManager getManagedBeanManager() {
		return managedBeans == null ? null : managedBeans.getManagedBeanManager();
	}

	public void bindManagedBean(boolean keepGenerated) throws Exception {
		if (managedBeans != null)
			managedBeans.bind(keepGenerated);
	}

	public void initManagedBeanInterceptors() {
		if (managedBeans != null)
			managedBeans.initInterceptors();
	}

	public void unbindManagedBean() {
		if (managedBeans != null)
			managedBeans.unbind();
	}

	/**
	 * Called when a component instance of the module is destroyed. The managed bean instances made
	 * for the module are destroyed with the module (unbindManagedBean), so nothing is done here.
	 */
	public void destroyManagedBean() {
	}

	public EntityManager getCurrentExtendedPersistenceContext(PersistenceUnit persistUnit) {
		return null;
	}

	public void processPortComponentlink(ServiceClientType serviceClientType, ServiceRefType serviceRefType) {
	}

	public String getManagedBeanJndiName(String beanName) {
		AbstractDeployer ear = enclosing();
		return ear == null ? null : ear.getManagedBeanJndiName(beanName);
	}
}
