package jeus.server.service.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jeus.server.exceptions.DeploymentPlanManagementException;

/**
 * The deployment plans installed on the domain administration server (uploaded there by
 * DeploymentPlanSynchronizer) and the applications each one is applied to. A plan that an
 * application uses can be neither replaced nor removed.
 */
public class DeploymentPlanManagementService {
	private static final DeploymentPlanManagementService instance = new DeploymentPlanManagementService();

	/** The file of each installed plan, by its name. */
	private final Map<String, String> plans = new HashMap<String, String>();
	/** The applications each plan is applied to. */
	private final Map<String, Set<String>> applied = new HashMap<String, Set<String>>();

	public static DeploymentPlanManagementService getInstance() {
		return instance;
	}

	public synchronized boolean isDeploymentPlanInstalled(String deploymentPlanName) {
		return plans.containsKey(deploymentPlanName);
	}

	/** The file of the installed plan, or null. */
	public synchronized String getDeploymentPlanPath(String deploymentPlanName) {
		return plans.get(deploymentPlanName);
	}

	public synchronized List<String> getApplicationsDeploymentPlanApplied(String deploymentPlanName)
			throws DeploymentPlanManagementException {
		if (!plans.containsKey(deploymentPlanName))
			throw new DeploymentPlanManagementException("the deployment plan " + deploymentPlanName + " is not installed");
		Set<String> applications = applied.get(deploymentPlanName);
		return applications == null ? new ArrayList<String>() : new ArrayList<String>(applications);
	}

	/**
	 * Installs the plan file under its name; a plan of the same name is replaced only forcibly and
	 * when no application uses it.
	 */
	public synchronized void installDeploymentPlan(String path, String deploymentPlanName, boolean forcibly)
			throws DeploymentPlanManagementException {
		if (plans.containsKey(deploymentPlanName)) {
			if (!forcibly)
				throw new DeploymentPlanManagementException("the deployment plan " + deploymentPlanName + " is installed already");
			checkNotApplied(deploymentPlanName);
		}
		plans.put(deploymentPlanName, path);
	}

	public synchronized void uninstallDeploymentPlan(String deploymentPlanName) throws DeploymentPlanManagementException {
		if (!plans.containsKey(deploymentPlanName))
			throw new DeploymentPlanManagementException("the deployment plan " + deploymentPlanName + " is not installed");
		checkNotApplied(deploymentPlanName);
		plans.remove(deploymentPlanName);
		applied.remove(deploymentPlanName);
	}

	private void checkNotApplied(String deploymentPlanName) throws DeploymentPlanManagementException {
		Set<String> applications = applied.get(deploymentPlanName);
		if (applications != null && !applications.isEmpty())
			throw new DeploymentPlanManagementException("the deployment plan " + deploymentPlanName
					+ " is applied to " + applications);
	}

	public synchronized void addApplicationDeploymentPlanApplied(String deploymentPlanName, String applicationId)
			throws DeploymentPlanManagementException {
		if (!plans.containsKey(deploymentPlanName))
			throw new DeploymentPlanManagementException("the deployment plan " + deploymentPlanName + " is not installed");
		Set<String> applications = applied.get(deploymentPlanName);
		if (applications == null)
			applied.put(deploymentPlanName, applications = new LinkedHashSet<String>());
		applications.add(applicationId);
	}

	public synchronized void removeApplicationDeploymentPlanApplied(String deploymentPlanName, String applicationId)
			throws DeploymentPlanManagementException {
		Set<String> applications = applied.get(deploymentPlanName);
		if (applications == null || !applications.remove(applicationId))
			throw new DeploymentPlanManagementException("the deployment plan " + deploymentPlanName
					+ " is not applied to " + applicationId);
	}
}
