package jeus.management.j2ee;

import jeus.xml.binding.jeusDD.ApplicationType;

/**
 * An application or module deployed on a server (JSR-77 J2EEDeployedObject).
 */
public interface J2EEDeployedObjectMBean extends J2EEManagedObjectMBean, StateManageable {
	/** The standard deployment descriptor, as text (JSR-77 deploymentDescriptor). */
	String getdeploymentDescriptor();

	/** The deployment settings the object was deployed with. */
	ApplicationType getApplicationType();

	/** Whether this is one of the applications the server deploys for itself. */
	boolean getSystemApp();

	/** Takes the object off the server. */
	void undeploy() throws Exception;

	/**
	 * @param forced take it off even when its MBean cannot be unregistered cleanly
	 */
	void undeploy(boolean forced) throws Exception;
}
