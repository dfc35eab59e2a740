package jeus.deploy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.enterprise.deploy.spi.TargetModuleID;

import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;

/**
 * The result of a deployment operation of the domain on its target servers: a message and an
 * exception per target (NullThrowable while the target has not failed), the target modules made,
 * and the state of the application before the operation.
 */
public class DeploymentResult implements Serializable {
	/**
	 * Stands in the exception table for a target without an error.
	 */
	public static class NullThrowable extends Throwable {
		public NullThrowable() {
			super("no error");
		}
	}

	private boolean successful;

	private String message;

	private final Map<String, Throwable> targetExceptionTable = new Hashtable<String, Throwable>();

	private final Map<String, String> targetMessageTable = new Hashtable<String, String>();

	private List<TargetModuleID> targetModuleIDList = new ArrayList<TargetModuleID>();

	private List<String> targetServers = new ArrayList<String>();

	private DASApplicationStatus previousState;

	private int undeployCase;

	private ApplicationDeploymentDescription deploymentDescription;

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Starts the tables with an entry per target: no error and no message.
	 */
	public void setupTargetTable(List<String> targets) {
		for (String target : targets) {
			targetExceptionTable.put(target, new NullThrowable());
			targetMessageTable.put(target, "");
		}
	}

	public void setTargetException(String target, Throwable t) {
		targetExceptionTable.put(target, t == null ? new NullThrowable() : t);
	}

	public void setTargetMessage(String target, String message) {
		targetMessageTable.put(target, message == null ? "" : message);
	}

	public Map<String, Throwable> getTargetExceptionTable() {
		return targetExceptionTable;
	}

	public Map<String, String> getTargetMessageTable() {
		return targetMessageTable;
	}

	/**
	 * True if no target failed.
	 */
	public boolean allTargetSuccessful() {
		for (Throwable t : targetExceptionTable.values()) {
			if (!(t instanceof NullThrowable))
				return false;
		}
		return true;
	}

	/**
	 * True if some target did not fail.
	 */
	public boolean anyTargetSuccessful() {
		for (Throwable t : targetExceptionTable.values()) {
			if (t instanceof NullThrowable)
				return true;
		}
		return false;
	}

	public List<TargetModuleID> getTargetModuleIDList() {
		return targetModuleIDList;
	}

	public void setTargetModuleIDList(List<TargetModuleID> targetModuleIDList) {
		this.targetModuleIDList = targetModuleIDList;
	}

	public synchronized void addTargetModuleIDList(TargetModuleID targetModuleID) {
		targetModuleIDList.add(targetModuleID);
	}

	public List<String> getTargetServers() {
		return targetServers;
	}

	public void setTargetServers(List<String> targetServers) {
		this.targetServers = targetServers;
	}

	public DASApplicationStatus getPreviousState() {
		return previousState;
	}

	public void setPreviousState(DASApplicationStatus previousState) {
		this.previousState = previousState;
	}

	public int getUndeployCase() {
		return undeployCase;
	}

	public void setUndeployCase(int undeployCase) {
		this.undeployCase = undeployCase;
	}

	public ApplicationDeploymentDescription getDeploymentDescription() {
		return deploymentDescription;
	}

	public void setDeploymentDescription(ApplicationDeploymentDescription deploymentDescription) {
		this.deploymentDescription = deploymentDescription;
	}

	public String toString() {
		return "DeploymentResult[successful=" + successful + ", message=" + message + ", targets=" + targetMessageTable + "]";
	}
}
