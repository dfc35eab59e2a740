package jeus.deploy.deployer;

import java.util.Collections;
import java.util.List;

import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.ejb.EJB3Module;
import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.EJBModuleDelegate;
import jeus.security.base.Policy;

/**
 * The deployer of an EJB module: its management MBean (and the representative MBean of a packaged
 * module), the EJB module deployed from it and the security policy of the module.
 */
public class EJBModuleDeployer extends ModuleDeployer {
	private final EJBModule realMBean;

	private EJBModuleDelegate representativeMBean;

	private EJB3Module module;

	private Policy appPolicy;

	private String currentTargetedRuntime;

	public EJBModuleDeployer(EJBModule realMBean) {
		super(JeusModuleType.EJB);
		this.realMBean = realMBean;
	}

	public EJBModule getJ2EEDeployedObject() {
		return realMBean;
	}

	public EJBModuleDelegate getRepresentativeMBean() {
		return representativeMBean;
	}

	public void setRepresentativeMBean(EJBModuleDelegate representativeMBean) {
		this.representativeMBean = representativeMBean;
	}

	public EJB3Module getModule() {
		return module;
	}

	public void setModule(EJB3Module module) {
		this.module = module;
	}

	/**
	 * The beans of the deployed module; empty before it is deployed.
	 */
	public List getBeanList() {
		return module == null || module.getModuleInfo() == null ? Collections.EMPTY_LIST : module.getModuleInfo().getBeanList();
	}

	/**
	 * The container of the bean, or null.
	 */
	public Object getContainer(String ejbName) {
		return module == null ? null : module.getBeanContainerList().get(ejbName);
	}

	public Policy getAppPolicy() {
		return appPolicy;
	}

	public void setAppPolicy(Policy appPolicy) {
		this.appPolicy = appPolicy;
	}

	/**
	 * The server (cluster member) the module is being compiled and deployed for.
	 */
	public String getCurrentTargetedRuntime() {
		return currentTargetedRuntime;
	}

	public void setCurrentTargetedRuntime(String currentTargetedRuntime) {
		this.currentTargetedRuntime = currentTargetedRuntime;
	}

	/**
	 * True if the module runs in the embeddable EJB container rather than in a server.
	 */
	public boolean isEmbeddableContainerMode() {
		return realMBean == null;
	}

	/**
	 * True if the application is deployed to a cluster.
	 */
	public boolean isClusteredApplication() {
		return getApplicationDeploymentDescription() != null && !getApplicationDeploymentDescription().getClusterNames().isEmpty();
	}
}
