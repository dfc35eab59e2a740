package jeus.deploy;

/**
 * The application does not exist in the server.
 */
public class ApplicationNotExistException extends JeusDeploymentException {
	public ApplicationNotExistException(String message) {
		super(message);
	}
}
