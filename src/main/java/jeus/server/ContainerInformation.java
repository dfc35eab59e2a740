/*
 * Exposes a container's name and its state as a string; the constants give the state values used.
 */
package jeus.server;

public interface ContainerInformation {
	public static final String STATE_FAILED = "FAILED";

	public static final String STATE_STARTING = "STARTING";

	public static final String STATE_READY = "READY";

	public static final String STATE_STOPPING = "STOPPING";

	public static final String STATE_SHUTDOWN = "SHUTDOWN";

	public String getName();

	public String getState();
}
