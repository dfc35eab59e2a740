package jeus.management;

import jeus.util.JeusException;

/**
 * Thrown when the JMX manager of this process cannot start, export or reach its MBean server.
 */
public class JMXManagerException extends JeusException {

	private static final long serialVersionUID = -1751373853779305291L;

	public JMXManagerException(String message) {
		super(message);
	}

	public JMXManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
