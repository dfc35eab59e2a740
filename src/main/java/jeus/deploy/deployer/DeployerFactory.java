package jeus.deploy.deployer;

import javax.management.ObjectName;

/**
 * Makes the deployer of one kind of module together with its management MBean.
 */
public interface DeployerFactory {
	/**
	 * @param moduleName the module
	 * @param packagedTime the time stamp of a packaged module, null for a directory
	 * @param realParent the parent of the module MBean
	 * @param representativeParent the parent of the representative MBean, or null for realParent
	 * @param isRedeploy true while the application is redeployed
	 */
	AbstractDeployer createDeployer(String moduleName, String packagedTime, ObjectName realParent,
			ObjectName representativeParent, boolean isRedeploy) throws Exception;
}
