package jeus.ejb.container;

import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.ejb.EJBLoggers;
import jeus.ejb.baseimpl.RemoteExporter;
import jeus.ejb.baseimpl.RemoteInvocationManager;
import jeus.ejb.baseimpl.UnicastRemoteExporter;
import jeus.util.ExecutionContext;
import jeus.util.logging.JeusLogger;

/**
 * What every container of the EJB 3 engine has: the identity of its bean and module, the class
 * loader of the module, and the means to serve remote calls (the exporter of its remote objects
 * and the manager of the remote calls it serves).
 */
public abstract class AbstractContainer {
	protected static final JeusLogger logger = EJBLoggers.logger;

	/** The execution-context key set while a call arrived over IIOP. */
	public static final String IIOP_CALL = "jeus.ejb.iiop";

	protected String moduleId;
	protected String beanName;
	protected String ejbId;
	protected ClassLoader classLoader;
	protected EJBModuleDeployer moduleDeployer;
	protected RemoteExporter remoteExporter = new UnicastRemoteExporter();
	protected final RemoteInvocationManager remoteInvocationManager = new RemoteInvocationManager(this);

	/** Whether the current call arrived over IIOP. */
	public static boolean isIIOP() {
		return Boolean.TRUE.equals(ExecutionContext.getFromContextStacks(IIOP_CALL));
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getBeanName() {
		return beanName;
	}

	public String getEJBId() {
		return ejbId;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public EJBModuleDeployer getModuleDeployer() {
		return moduleDeployer;
	}

	public RemoteExporter getRemoteExporter() {
		return remoteExporter;
	}

	public void setRemoteExporter(RemoteExporter exporter) {
		this.remoteExporter = exporter;
	}

	public RemoteInvocationManager getRemoteInvocationManager() {
		return remoteInvocationManager;
	}

	/** Whether the application of the bean does not serve calls now (it is not running). */
	public boolean isEJBApplicationNotRunning() {
		if (moduleDeployer == null)
			return false;
		ApplicationState state = moduleDeployer.getState();
		return state != null && state != ApplicationState.RUNNING;
	}

	/** Whether the application is being replaced by a new version and finishes its calls. */
	public boolean isEJBApplicationRetiring() {
		return moduleDeployer != null && moduleDeployer.getState() == ApplicationState.RETIRING;
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + ejbId + "]";
	}
}
