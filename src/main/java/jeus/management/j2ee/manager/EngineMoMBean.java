package jeus.management.j2ee.manager;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.server.enginecontainer.EngineContainerException;

/**
 * An engine (web, EJB, JMS, web server) of an engine container.
 */
public interface EngineMoMBean extends J2EEManagedObjectMBean {
	/** Stops the engine. */
	void down() throws EngineContainerException;
}
