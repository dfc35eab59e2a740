package jeus.management.enterprise.agent;

/**
 * Thrown when the JMX connector of a node or container cannot be reached from this process.
 */
public class JMXConnectorNotReachableException extends Exception {
	private static final long serialVersionUID = 2474447702880325170L;

	public JMXConnectorNotReachableException(String message) {
		super(message);
	}
}
