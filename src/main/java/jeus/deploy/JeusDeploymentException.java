package jeus.deploy;

import jeus.util.JeusException;

/**
 * A failure to deploy an application or module.
 */
public class JeusDeploymentException extends JeusException {
	public JeusDeploymentException(String message) {
		super(message);
	}

	public JeusDeploymentException(String message, Throwable cause) {
		super(message, cause);
	}

	public JeusDeploymentException(Throwable cause) {
		super(cause);
	}
}
