package jeus.deploy.deployer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeus.deploy.deployer.description.ApplicationDeploymentDescription;

/**
 * The deployers of the applications deployed in this server, by application ID. While an
 * application is redeployed gracefully its old and new versions are both kept, oldest first.
 */
public class DeploymentAdministrator {
	private static final DeploymentAdministrator instance = new DeploymentAdministrator();

	private final Map<String, List<AbstractDeployer>> deployers = new HashMap<String, List<AbstractDeployer>>();

	private DeploymentAdministrator() {
	}

	public static DeploymentAdministrator getInstance() {
		return instance;
	}

	public synchronized void addDeployer(AbstractDeployer deployer) {
		List<AbstractDeployer> versions = deployers.get(deployer.getApplicationID());
		if (versions == null) {
			versions = new ArrayList<AbstractDeployer>();
			deployers.put(deployer.getApplicationID(), versions);
		}
		versions.add(deployer);
	}

	/**
	 * The newest deployed version of the application, or null.
	 */
	public synchronized AbstractDeployer getDeployer(String applicationId) {
		List<AbstractDeployer> versions = applicationId == null ? null : deployers.get(applicationId);
		return versions == null || versions.isEmpty() ? null : versions.get(versions.size() - 1);
	}

	/**
	 * The version the description asks for: the oldest when it is finding the old application,
	 * else the newest.
	 */
	public synchronized AbstractDeployer getDeployer(ApplicationDeploymentDescription description) {
		List<AbstractDeployer> versions = deployers.get(description.getApplicationId());
		if (versions == null || versions.isEmpty())
			return null;
		return description.isFindingOldApplication() && !description.isFindingNewApplication() ? versions.get(0)
				: versions.get(versions.size() - 1);
	}

	/**
	 * Undeploys the version of the application the description asks for and forgets it.
	 *
	 * @param force forget it even when its undeployment fails
	 * @return false if the application is not deployed here
	 */
	public boolean undeploy(ApplicationDeploymentDescription description, boolean force) throws Exception {
		AbstractDeployer deployer = getDeployer(description);
		if (deployer == null)
			return false;
		boolean done = false;
		try {
			deployer.undeploy();
			done = true;
		} finally {
			if (done || force)
				remove(deployer);
		}
		return true;
	}

	private synchronized void remove(AbstractDeployer deployer) {
		List<AbstractDeployer> versions = deployers.get(deployer.getApplicationID());
		if (versions != null) {
			versions.remove(deployer);
			if (versions.isEmpty())
				deployers.remove(deployer.getApplicationID());
		}
	}
}
