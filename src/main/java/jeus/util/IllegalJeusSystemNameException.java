package jeus.util;

/**
 * A node, container or engine name that does not follow the JEUS naming rules
 * (for example a container name that is not "node_container").
 */
public class IllegalJeusSystemNameException extends Exception {
	public IllegalJeusSystemNameException() {
		super();
	}

	public IllegalJeusSystemNameException(String message) {
		super(message);
	}

	public IllegalJeusSystemNameException(String message, Throwable cause) {
		super(message, cause);
	}
}
