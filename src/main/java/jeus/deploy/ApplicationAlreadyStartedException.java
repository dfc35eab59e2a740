package jeus.deploy;

/**
 * The application is already started in the server.
 */
public class ApplicationAlreadyStartedException extends JeusDeploymentException {
	public ApplicationAlreadyStartedException(String message) {
		super(message);
	}
}
