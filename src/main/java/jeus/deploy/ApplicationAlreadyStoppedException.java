package jeus.deploy;

/**
 * The application is already stopped in the server.
 */
public class ApplicationAlreadyStoppedException extends JeusDeploymentException {
	public ApplicationAlreadyStoppedException(String message) {
		super(message);
	}
}
