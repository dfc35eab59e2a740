package jeus.deploy;

/**
 * The application already exists in the server.
 */
public class ApplicationAlreadyExistsException extends JeusDeploymentException {
	public ApplicationAlreadyExistsException(String message) {
		super(message);
	}
}
