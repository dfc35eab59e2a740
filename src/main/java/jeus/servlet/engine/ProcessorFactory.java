/*
 * An abstract source of RequestProcessor workers, built from a connection descriptor, the owning
 * pool manager and a context group.
 */
package jeus.servlet.engine;

import jeus.servlet.deployment.descriptor.ConnectionDescriptor;

public abstract class ProcessorFactory {

	/**
	 * Gets request processor instance
	 */
	public abstract RequestProcessor getProcessor(ConnectionDescriptor pool, ThreadPoolManager pooler, ContextGroup cg);

}
