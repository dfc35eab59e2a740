package jeus.server;

/**
 * The node could not be booted: its configuration was not found.
 */
public class BootFailureException extends Exception {
	public BootFailureException() {
		super("boot failed: the node configuration is not found");
	}
}
