/*
 * Creates an EJB module deployer wrapped around a newly created real MBean and links the two in
 * both directions. When a packaged time is given and this is not a redeploy, it also builds a
 * delegate MBean that refers to the real one and attaches it to the deployer.
 */
package jeus.deploy.deployer;

import javax.management.ObjectName;

import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.EJBModuleDelegate;
import jeus.management.j2ee.EJBModuleMBean;

public class EJBModuleDeployerFactory implements DeployerFactory {

	/* (non-Javadoc)
	 * @see jeus.deploy.deployer.DeployerFactory#createDeployer(java.lang.String, java.lang.String, javax.management.ObjectName, javax.management.ObjectName, boolean)
	 */
	@Override
	public EJBModuleDeployer createDeployer(String moduleName,
			String packagedTime, ObjectName realParent,
			ObjectName representativeParent, boolean isRedeploy) throws Exception {

		EJBModule realMBean = EJBModule.createMBean(moduleName, packagedTime, realParent);
		EJBModuleDeployer deployer = new EJBModuleDeployer(realMBean);
		realMBean.setDeployer(deployer);

		EJBModuleDelegate representativeMBean = null;
        // A null packaged time or a redeploy skips the delegate, so no representative MBean is set
        // on the deployer here.
        if (packagedTime != null && !isRedeploy) {
            // A null representative parent falls back to the real parent.
            representativeMBean = new EJBModuleDelegate(representativeParent == null ? realParent : representativeParent);
            representativeMBean.setRealMBeanReference(realMBean);
            representativeMBean.createMBean(moduleName, null, "EJBModule", representativeParent == null ? realParent : representativeParent, EJBModuleMBean.parentKeyMap, null);
            deployer.setRepresentativeMBean(representativeMBean);
		}
        return deployer;
	}

}
