package jeus.server;

import jeus.util.trace.ManagedResource;

/**
 * Registers the resources a thread opens with the invocation it runs (see ResourceLeakManager).
 */
public class ResourceRegistry {
	public static void addResource(ManagedResource res) {
		ResourceLeakManager.addResource(res);
	}

	public static void removeResource(ManagedResource res) {
		ResourceLeakManager.removeResource(res);
	}
}
