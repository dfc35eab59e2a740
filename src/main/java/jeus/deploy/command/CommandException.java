package jeus.deploy.command;

/**
 * An unchecked failure of a deployment command: creating, running or waiting for it.
 */
public class CommandException extends RuntimeException {
	public CommandException(String message) {
		super(message);
	}

	public CommandException(Throwable cause) {
		super(cause);
	}

	public CommandException(String message, Throwable cause) {
		super(message, cause);
	}
}
