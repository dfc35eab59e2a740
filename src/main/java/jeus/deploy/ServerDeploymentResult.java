package jeus.deploy;

import java.io.Serializable;

import javax.enterprise.deploy.spi.TargetModuleID;

import jeus.deploy.deployer.description.type.JeusModuleType;

/**
 * The result of a deployment operation on one application in one server: success, or the
 * exception; on success the application's name, type and target module.
 */
public class ServerDeploymentResult implements Serializable {
	private final String applicationId;

	private boolean successful;

	private String applicationName;

	private JeusModuleType applicationType;

	private TargetModuleID targetModuleID;

	private Exception exception;

	public ServerDeploymentResult(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public JeusModuleType getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(JeusModuleType applicationType) {
		this.applicationType = applicationType;
	}

	public TargetModuleID getTargetModuleID() {
		return targetModuleID;
	}

	public void setTargetModuleID(TargetModuleID targetModuleID) {
		this.targetModuleID = targetModuleID;
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * Records the failure of the operation.
	 */
	public void setException(Exception exception) {
		this.exception = exception;
		this.successful = false;
	}
}
