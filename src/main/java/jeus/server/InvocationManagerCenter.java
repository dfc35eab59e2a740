/*
 * Static entry points that forward managed-resource adds and removes to ResourceRegistry, holding
 * no state of their own.
 */
package jeus.server;

import jeus.util.trace.ManagedResource;

public class InvocationManagerCenter {
	// --------------------------------------------------------------------------------
	// public API for ManagedResource Management
	// --------------------------------------------------------------------------------

	public static void removeResource(ManagedResource res) {
		ResourceRegistry.removeResource(res);
	}

	public static void addResource(ManagedResource res) {
		ResourceRegistry.addResource(res);
	}

}
