package jeus.management;

import jeus.util.JeusException;

/**
 * Thrown when a management operation cannot reach the MBean server it needs.
 */
public class JeusManagementException extends JeusException {

	private static final long serialVersionUID = 6263140312398498165L;

	public JeusManagementException(String message) {
		super(message);
	}

	public JeusManagementException(String message, Throwable cause) {
		super(message, cause);
	}
}
