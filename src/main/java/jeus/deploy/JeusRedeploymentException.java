package jeus.deploy;

/**
 * A failure to redeploy an application.
 */
public class JeusRedeploymentException extends JeusDeploymentException {
	public JeusRedeploymentException(String message) {
		super(message);
	}

	public JeusRedeploymentException(String message, Throwable cause) {
		super(message, cause);
	}
}
