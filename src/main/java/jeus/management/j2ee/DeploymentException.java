package jeus.management.j2ee;

import jeus.util.JeusException;

/**
 * Thrown when an application or one of its parts cannot be deployed.
 */
public class DeploymentException extends JeusException {
	private static final long serialVersionUID = 5014219813624593087L;

	public DeploymentException(String message) {
		super(message);
	}

	public DeploymentException(String message, Throwable cause) {
		super(message, cause);
	}
}
