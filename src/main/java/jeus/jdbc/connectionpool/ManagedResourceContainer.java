package jeus.jdbc.connectionpool;

import jeus.util.trace.ManagedResource;

/**
 * A connection handed out by a pool that carries the resource the invocation tracks for it.
 */
public interface ManagedResourceContainer {
	ManagedResource getManagedResource();
}
