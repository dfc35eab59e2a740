package jeus.server.service;

import java.io.IOException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.util.JeusException;

/**
 * The base of the services a node or an engine container starts. Each service class has a static
 * createMBean(String, ObjectName, Object) that registers it under the node or container MBean;
 * the process then calls startService, and stopService when it shuts down.
 */
public abstract class JEUSService extends J2EEManagedObjectSupport implements JEUSServiceMBean {

	/** The kind of MBean the service is registered under: 1 the domain's, 2 a server's. */
	private int parentType = 2;

	public JEUSService() {
		super();
	}

	public JEUSService(ObjectName parent) {
		super(parent);
	}

	public void setParentType(int parentType) {
		this.parentType = parentType;
	}

	public int getParentType() {
		return parentType;
	}

	/**
	 * Registers the service's MBean under the server's (a service that has an MBean of its own
	 * does so here; the server calls it before startService).
	 */
	public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException, IOException {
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
