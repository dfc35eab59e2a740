package jeus.server.service;

import javax.management.ObjectName;

import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.util.JeusException;

/**
 * The base of the services a node or an engine container starts. Each service class has a static
 * createMBean(String, ObjectName, Object) that registers it under the node or container MBean;
 * the process then calls startService, and stopService when it shuts down.
 */
public abstract class JEUSService extends J2EEManagedObjectSupport implements JEUSServiceMBean {

	public JEUSService() {
		super();
	}

	public JEUSService(ObjectName parent) {
		super(parent);
	}

	/**
	 * Starts the service.
	 *
	 * @param param the process that starts it (its JeusServer or EngineContainer)
	 */
	public void startService(Object param) throws JeusException {
	}

	/** Stops the service and takes its MBean out. */
	public void stopService() throws JeusException {
		destroyMBean();
	}
}
