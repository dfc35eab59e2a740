/*
 * Declares adding and removing ManagedResource objects for an invocation manager.
 */
package jeus.server.enginecontainer;

import jeus.util.trace.ManagedResource;

public interface InvocationManagerInterface {
	void removeResource(ManagedResource mr);

	void addResource(ManagedResource mr);
}
