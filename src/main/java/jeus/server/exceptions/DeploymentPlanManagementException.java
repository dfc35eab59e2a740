package jeus.server.exceptions;

/**
 * A deployment plan cannot be installed, uninstalled or applied.
 */
public class DeploymentPlanManagementException extends Exception {
	public DeploymentPlanManagementException(String message) {
		super(message);
	}

	public DeploymentPlanManagementException(String message, Throwable cause) {
		super(message, cause);
	}
}
