/*
 * Keeps one application's deployment bookkeeping for the domain administration server. The domain
 * status sits in an atomic reference and the per-server states in a concurrent map. All other
 * fields are plain and are read and written through getters and setters without locking. A
 * redeployment snapshots path, description and graceful flag with prepareRollbackInformation, and
 * rollback writes them back. The set-valued getters return the live sets, so changes made by
 * callers show here.
 */
package jeus.deploy;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.enterprise.deploy.spi.TargetModuleID;

import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.deploy.util.AutoRedeployTask;

/**
 * What the domain administration server keeps about one application: its file, description,
 * targets, state in the domain and in each server, and what a redeployment needs to roll back.
 * The domain state changes only through checkAndSetDASApplicationStatus, so concurrent operations
 * on the application exclude each other.
 */
public class DeploymentInformation {
	/**
	 * The application as it was before a redeployment started.
	 */
	public static class RollbackInformation {
		/**
		 * Path, description and graceful flag as they stood when the snapshot was taken; fixed
		 * after construction.
		 */
		private final String oldApplicationPath;

		private final ApplicationDeploymentDescription oldApplicationDeploymentDescription;

		private final boolean oldSupportGracefulRedeploy;

		/**
		 * The only mutable part, set after construction once a backup copy exists.
		 */
		private String backupApplicationPath;

		/**
		 * Package-private; outside this package a snapshot comes from prepareRollbackInformation.
		 */
		RollbackInformation(String oldApplicationPath, ApplicationDeploymentDescription oldDescription, boolean oldSupportGracefulRedeploy) {
			this.oldApplicationPath = oldApplicationPath;
			this.oldApplicationDeploymentDescription = oldDescription;
			this.oldSupportGracefulRedeploy = oldSupportGracefulRedeploy;
		}

		public String getOldApplicationPath() {
			return oldApplicationPath;
		}

		public ApplicationDeploymentDescription getOldApplicationDeploymentDescription() {
			return oldApplicationDeploymentDescription;
		}

		public boolean isOldSupportGracefulRedeploy() {
			return oldSupportGracefulRedeploy;
		}

		/**
		 * The copy of the old application file kept during the redeployment.
		 */
		public String getBackupApplicationPath() {
			return backupApplicationPath;
		}

		public void setBackupApplicationPath(String backupApplicationPath) {
			this.backupApplicationPath = backupApplicationPath;
		}
	}

	/**
	 * Starts as UNINSTALLED for every new instance.
	 */
	private final AtomicReference<DASApplicationStatus> status = new AtomicReference<DASApplicationStatus>(DASApplicationStatus.UNINSTALLED);

	/**
	 * Concurrent so that state updates from several servers can be written while others are read.
	 */
	private final Map<String, ApplicationState> appStateInServers = new ConcurrentHashMap<String, ApplicationState>();

	private String applicationID;

	private String applicationPath;

	private ApplicationDeploymentDescription deploymentDescription;

	private boolean absolutePath;

	/**
	 * Separate from status; nothing in this class keeps the two in step.
	 */
	private boolean installed;

	private boolean installedBeforeRedeploying;

	private boolean installingForcibly;

	private boolean onlyDistribute;

	private boolean supportGracefulRedeploy;

	private boolean allTargetDeploy;

	private boolean todoUndeploy;

	private boolean retry;

	/**
	 * Target sets start empty; their setters replace the whole set rather than merging.
	 */
	private Set<String> serverTargets = new HashSet<String>();

	private Set<String> clusterTargets = new HashSet<String>();

	private Set<String> runningServers = new HashSet<String>();

	/**
	 * Null until setTargetModuleIDs is called.
	 */
	private List<TargetModuleID> targetModuleIDs;

	/**
	 * Null until prepareRollbackInformation or setRollbackInformation is called, and rollback then
	 * does nothing.
	 */
	private RollbackInformation rollbackInformation;

	private AutoRedeployTask autoRedeployTask;

	/**
	 * Returns the holder itself, not a copy of the current status.
	 */
	public AtomicReference<DASApplicationStatus> getStatus() {
		return status;
	}

	/**
	 * Writes unconditionally, with no check of the current status.
	 */
	public void setStatus(DASApplicationStatus newStatus) {
		status.set(newStatus);
	}

	/**
	 * Moves the state from expected to newStatus; false, without change, if it is not expected.
	 */
	public boolean checkAndSetDASApplicationStatus(DASApplicationStatus expected, DASApplicationStatus newStatus) {
		// compareAndSet compares by reference. When two callers expect the same status, only one
		// moves it, and the other gets false and leaves the status as it is.
		return status.compareAndSet(expected, newStatus);
	}

	public Map<String, ApplicationState> getAppStateInServers() {
		// The live map, not a copy.
		return appStateInServers;
	}

	public String getApplicationID() {
		return applicationID;
	}

	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}

	public String getApplicationPath() {
		return applicationPath;
	}

	public void setApplicationPath(String applicationPath) {
		this.applicationPath = applicationPath;
	}

	public ApplicationDeploymentDescription getDeploymentDescription() {
		return deploymentDescription;
	}

	public void setDeploymentDescription(ApplicationDeploymentDescription deploymentDescription) {
		this.deploymentDescription = deploymentDescription;
	}

	/**
	 * True if the application is deployed from where it is, not from the domain's repository.
	 */
	public boolean isAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(boolean absolutePath) {
		this.absolutePath = absolutePath;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public boolean isInstalledBeforeRedeploying() {
		return installedBeforeRedeploying;
	}

	public void setInstalledBeforeRedeploying(boolean installedBeforeRedeploying) {
		this.installedBeforeRedeploying = installedBeforeRedeploying;
	}

	public boolean isInstallingForcibly() {
		return installingForcibly;
	}

	public void setInstallingForcibly(boolean installingForcibly) {
		this.installingForcibly = installingForcibly;
	}

	public boolean isOnlyDistribute() {
		return onlyDistribute;
	}

	public void setOnlyDistribute(boolean onlyDistribute) {
		this.onlyDistribute = onlyDistribute;
	}

	public boolean isSupportGracefulRedeploy() {
		return supportGracefulRedeploy;
	}

	public void setSupportGracefulRedeploy(boolean supportGracefulRedeploy) {
		this.supportGracefulRedeploy = supportGracefulRedeploy;
	}

	public boolean isAllTargetDeploy() {
		return allTargetDeploy;
	}

	public void setAllTargetDeploy(boolean allTargetDeploy) {
		this.allTargetDeploy = allTargetDeploy;
	}

	public boolean isTodoUndeploy() {
		return todoUndeploy;
	}

	public void setTodoUndeploy(boolean todoUndeploy) {
		this.todoUndeploy = todoUndeploy;
	}

	public boolean isRetry() {
		return retry;
	}

	public void setRetry(boolean retry) {
		this.retry = retry;
	}

	public Set<String> getServerTargets() {
		// The live set is returned, so adding to it changes these targets.
		return serverTargets;
	}

	public void setServerTargets(Set<String> serverTargets) {
		// Replaces the reference; a set passed in is kept, not copied.
		this.serverTargets = serverTargets;
	}

	public Set<String> getClusterTargets() {
		return clusterTargets;
	}

	public void setClusterTarget(Set<String> clusterTargets) {
		this.clusterTargets = clusterTargets;
	}

	public Set<String> getRunningServers() {
		// Like the target sets, the live set, replaced wholesale by its setter.
		return runningServers;
	}

	public void setRunningServers(Set<String> runningServers) {
		this.runningServers = runningServers;
	}

	public List<TargetModuleID> getTargetModuleIDs() {
		return targetModuleIDs;
	}

	public void setTargetModuleIDs(List<TargetModuleID> targetModuleIDs) {
		this.targetModuleIDs = targetModuleIDs;
	}

	/**
	 * Remembers the current application, so a failed redeployment can put it back.
	 */
	public void prepareRollbackInformation() {
		// Captures the current values; the description is held by reference, not copied. A new
		// call replaces any earlier snapshot, including its backup path.
		rollbackInformation = new RollbackInformation(applicationPath, deploymentDescription, supportGracefulRedeploy);
	}

	public RollbackInformation getRollbackInformation() {
		return rollbackInformation;
	}

	public void setRollbackInformation(RollbackInformation rollbackInformation) {
		this.rollbackInformation = rollbackInformation;
	}

	/**
	 * Puts back the application remembered by prepareRollbackInformation.
	 */
	public void rollback() {
		// With no snapshot there is nothing to restore, so the current values stay.
		if (rollbackInformation == null)
			return;
		// Only path, description and graceful flag are restored. Status, targets, server states
		// and the snapshot itself stay as they are, so rollback can run again with the same
		// result.
		applicationPath = rollbackInformation.getOldApplicationPath();
		deploymentDescription = rollbackInformation.getOldApplicationDeploymentDescription();
		supportGracefulRedeploy = rollbackInformation.isOldSupportGracefulRedeploy();
	}

	public AutoRedeployTask getAutoRedeployTask() {
		return autoRedeployTask;
	}

	public void setAutoRedeployTask(AutoRedeployTask autoRedeployTask) {
		this.autoRedeployTask = autoRedeployTask;
	}
}
