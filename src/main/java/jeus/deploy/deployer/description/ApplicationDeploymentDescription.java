/*
 * Carries the settings a deployment request can give for one application, as a serializable bean
 * of getters and setters whose only logic is a few defaults and one flag. Identity rests on
 * applicationId alone: equals, hashCode and toString all read it, so two descriptions with the
 * same id are equal whatever else they hold. The server and cluster name sets are final and only
 * grow, since their setters add into them and the getters return the live sets. Class loading
 * keeps a separate flag that records whether a value was set explicitly.
 */
package jeus.deploy.deployer.description;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.util.properties.JeusAppProperties;

/**
 * Holds the deployment information that can be specified for an application at deployment time.
 * <p/>
 * All file system path names within this class should be either absolute paths (unfortunately platform-dependent) or
 * relative to domain root.
 */
public class ApplicationDeploymentDescription implements Serializable {
	/**
	 * Fixed so that serialized instances still read back after the class is recompiled; changing
	 * it makes earlier serialized descriptions fail to deserialize.
	 */
	private static final long serialVersionUID = 1966702842058196722L;
	
	/**
	 * Sole key for equals, hashCode and toString; while it is null, hashCode throws
	 * NullPointerException, and so does equals when given another description.
	 */
	private String applicationId;
	/**
	 * Held apart from applicationPath; each has its own accessor pair and nothing here copies one
	 * into the other.
	 */
	private String dasApplicationPath;
	private String applicationPath;
	private JeusModuleType applicationType;
	private String applicationName;

	/* deployment targets */
	private boolean allTarget = false;
	/**
	 * Final and created empty, so getServerNames and getClusterNames never return null; the
	 * setters merge into these sets rather than swapping them.
	 */
	private final Set<String> serverNames = new HashSet<>();
	private final Set<String> clusterNames = new HashSet<>();

	private String virtualHostName;
	/**
	 * Defaults to ISOLATED; isSetClassLoading is what tells an explicit choice of ISOLATED apart
	 * from this default.
	 */
	private ClassLoading classLoading = ClassLoading.ISOLATED;
	private boolean isSetClassLoading; /* true once setClassLoading has been called */

	private boolean fastDeploy = false;
	private boolean keepGenerated = false;
	private boolean shared = false;
	/**
	 * Left at the long default of 0 until setAutoRedeployInterval is called.
	 */
	private long autoRedeployInterval;
	private String securityDomainName;

	private boolean isDirectoryMode;

	private boolean forceNormalRedeployment;
	/**
	 * Starts at 0, while the graceful timeout below starts from a configured default.
	 */
	private int oldApplicationUndeploymentTimeout;
	private boolean distributeOnlyOnRedeploy;
	/**
	 * Initialised from JeusAppProperties rather than 0, so a description that never calls the
	 * setter still carries that default.
	 */
	private int gracefulUndeploymentTimeoutInSec = JeusAppProperties.DEFAULT_GRACEFUL_UNDEPLOYMENT_TIMEOUT;
	private boolean isFindingOldApplication;
	private boolean isFindingNewApplication;
	private boolean undeployOldAndNewApplication;

	private boolean systemApp = false;
	private boolean onlyDistribute = false;
	private boolean undeployed = false;
	private String deploymentPlanName;

	/**
	 * Null until setApplicationState is called; passing that null to
	 * ApplicationState.convertDASApplicationState would throw at its switch.
	 */
	private ApplicationState applicationState;
	private String contextPath;
	private boolean stagingMode = false;

	/**
	 * Every field starts at its declared default; callers fill in the rest through the setters.
	 */
	public ApplicationDeploymentDescription() {
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getDASApplicationPath() {
		return dasApplicationPath;
	}

	public void setDASApplicationPath(String dasAapplicationPath) {
		this.dasApplicationPath = dasAapplicationPath;
	}

	public String getApplicationPath() {
		return applicationPath;
	}

	public void setApplicationPath(String applicationPath) {
		this.applicationPath = applicationPath;
	}

	public JeusModuleType getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(JeusModuleType applicationType) {
		this.applicationType = applicationType;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * Returns the internal set itself, so a caller that adds or removes names changes this
	 * description.
	 */
	public Set<String> getServerNames() {
		return serverNames;
	}

	/**
	 * Adds to the names already held instead of replacing them: calling with {a} and then {b}
	 * leaves {a, b}. A null argument throws NullPointerException from addAll.
	 */
	public void setServerNames(Set<String> serverNames) {
		this.serverNames.addAll(serverNames);
	}

	public Set<String> getClusterNames() {
		return clusterNames;
	}

	/**
	 * Merges like setServerNames; there is no way here to drop a cluster name except through the
	 * live set from getClusterNames.
	 */
	public void setClusterNames(Set<String> clusterNames) {
		this.clusterNames.addAll(clusterNames);
	}

	public boolean isAllTarget() {
		return allTarget;
	}

	public void setAllTarget(boolean allTarget) {
		this.allTarget = allTarget;
	}

	public String getVirtualHostName() {
		return virtualHostName;
	}

	public void setVirtualHostName(String virtualHostName) {
		this.virtualHostName = virtualHostName;
	}

	public ClassLoading getClassLoading() {
		return classLoading;
	}

	/**
	 * Sets the explicit flag even when the value equals the ISOLATED default, and nothing here
	 * clears the flag again.
	 */
	public void setClassLoading(ClassLoading classLoading) {
		this.classLoading = classLoading;
		this.isSetClassLoading = true;
	}

	public boolean isSetClassLoading() {
		return isSetClassLoading;
	}

	public boolean isFastDeploy() {
		return fastDeploy;
	}

	public void setFastDeploy(boolean fastDeploy) {
		this.fastDeploy = fastDeploy;
	}

	public boolean isKeepGenerated() {
		return keepGenerated;
	}

	public void setKeepGenerated(boolean keepGenerated) {
		this.keepGenerated = keepGenerated;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public String getSecurityDomainName() {
		return securityDomainName;
	}

	public void setSecurityDomainName(String securityDomainName) {
		this.securityDomainName = securityDomainName;
	}

	public long getAutoRedeployInterval() {
		return autoRedeployInterval;
	}

	public void setAutoRedeployInterval(long autoRedeployInterval) {
		this.autoRedeployInterval = autoRedeployInterval;
	}
	
	public boolean isDirectoryMode() {
		return isDirectoryMode;
	}

	public void setDirectoryMode(boolean directoryMode) {
		isDirectoryMode = directoryMode;
	}

	public void setForceNormalRedeployment(boolean forceNormalRedeployment) {
		this.forceNormalRedeployment = forceNormalRedeployment;
	}

	public boolean isForceNormalRedeployment() {
		return forceNormalRedeployment;
	}

	public void setFindingOldApplication(boolean oldApplication) {
		isFindingOldApplication = oldApplication;
	}

	public boolean isFindingOldApplication() {
		return isFindingOldApplication;
	}

	public void setFindingNewApplication(boolean newApplication) {
		isFindingNewApplication = newApplication;
	}

	public boolean isFindingNewApplication() {
		return isFindingNewApplication;
	}

	public void setOldApplicationUndeploymentTimeout(int oldApplicationUndeploymentTimeout) {
		this.oldApplicationUndeploymentTimeout = oldApplicationUndeploymentTimeout;
	}

	public void setUndeployOldAndNewApplication(boolean undeployOldAndNewApplication) {
		this.undeployOldAndNewApplication = undeployOldAndNewApplication;
	}

	public boolean isUndeployOldAndNewApplication() {
		return undeployOldAndNewApplication;
	}

	public int getOldApplicationUndeploymentTimeout() {
		return oldApplicationUndeploymentTimeout;
	}

	public void setGracefulUndeploymentTimeoutInSec(int gracefulUndeploymentTimeoutInSec) {
		this.gracefulUndeploymentTimeoutInSec = gracefulUndeploymentTimeoutInSec;
	}

	public int getGracefulUndeploymentTimeoutInSec() {
		return gracefulUndeploymentTimeoutInSec;
	}

	public void setDistributeOnlyOnRedeploy(boolean distributeOnlyOnRedeploy) {
		this.distributeOnlyOnRedeploy = distributeOnlyOnRedeploy;
	}

	public boolean isDistributeOnlyOnRedeploy() {
		return distributeOnlyOnRedeploy;
	}

	public boolean isSystemApp() {
		return systemApp;
	}

	public void setSystemApp(boolean systemApp) {
		this.systemApp = systemApp;
	}

	public void setOnlyDistribute(boolean onlyDistribute) {
		this.onlyDistribute = onlyDistribute;
	}

	public boolean isOnlyDistribute() {
		return onlyDistribute;
	}

	public void setUndeployed(boolean undeployed) {
		this.undeployed = undeployed;
	}

	public boolean isUndeployed() {
		return undeployed;
	}

	/**
	 * Shows only the id, which is null before setApplicationId is called.
	 */
	@Override
	public String toString() {
		return applicationId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ApplicationDeploymentDescription)) {
			return false;
		}

		ApplicationDeploymentDescription deploymentDescription = (ApplicationDeploymentDescription) obj;
		// Compares ids only; a subclass instance passes the instanceof check as well.
		return this.applicationId.equals(deploymentDescription.getApplicationId());
	}

	@Override
	public int hashCode() {
		// Agrees with equals by hashing the id alone, so the id must not change while the object
		// is held in a HashSet or used as a HashMap key.
		return applicationId.hashCode();
	}

	public ApplicationState getApplicationState() {
		return applicationState;
	}

	public void setApplicationState(ApplicationState applicationState) {
		this.applicationState = applicationState;
	}

	public String getDeploymentPlanName() {
		return deploymentPlanName;
	}

	public void setDeploymentPlanName(String deploymentPlanName) {
		this.deploymentPlanName = deploymentPlanName;
	}

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public boolean isStagingMode() {
		return stagingMode;
	}

	public void setStagingMode(boolean stagingMode) {
		this.stagingMode = stagingMode;
	}
}
