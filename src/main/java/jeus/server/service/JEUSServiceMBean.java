package jeus.server.service;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.util.JeusException;

/**
 * The management interface common to the services of a node or an engine container.
 */
public interface JEUSServiceMBean extends J2EEManagedObjectMBean {
	/** Stops the service and takes its MBean out. */
	void stopService() throws JeusException;
}
