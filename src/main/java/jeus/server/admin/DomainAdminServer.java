/*
 * Runs the domain admin server as a specialised Server. The constructor installs an admin-specific
 * service list, and main starts the process through mainMethod with the flag set to true. Group
 * management startup also initialises ManagedServerManager with this instance. Extra
 * domain-configuration observers are registered ahead of the inherited ones, and every state
 * change is pushed to ManagedServerManager under this server's name. The domain MBean is kept in a
 * static field shared by the setter and the static getter.
 */
package jeus.server.admin;

import jeus.descriptor.DomainDescriptorException;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.management.j2ee.J2EEDomain;
import jeus.management.j2ee.JeusServerState;
import jeus.server.JeusServerException;
import jeus.server.Server;
import jeus.server.ServerContext;
import jeus.server.config.DeployedApplicationTypeAddAndRemoveHandler;
import jeus.server.config.DomainTypeObserver;
import jeus.server.config.ObserverFactory;
import jeus.server.config.SecurityDomainAddRemoveHandler;
import jeus.server.config.ServerAddRemoveHandler;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.server.service.util.DomainAdminServerServiceList;
import jeus.util.message.JeusMessage_Server;

public class DomainAdminServer extends Server {
	/**
	 * Static, so one value serves the whole process; stays null until setDomainMBean is called.
	 */
	private static J2EEDomain domainMBean;

	public static DomainAdminServer getInstance() {
		// Casts the inherited static server field; a null field yields null, and any non-admin
		// Server instance throws ClassCastException.
		return (DomainAdminServer) server;
	}

	public DomainAdminServer(ServerContext serverRuntimeContext) throws DomainDescriptorException {
		super(serverRuntimeContext);
		// Runs after the superclass constructor, so the admin service list is what this instance
		// ends up with.
		serviceList = new DomainAdminServerServiceList();
	}

	public static void main(String[] args) {
		mainMethod(args, true);
	}

	protected void initializeGMS(JEUSDomainDescriptor domainDesc) throws JeusServerException {
		try {
			JEUSGroupManagementService.initJeusGMS(domainDesc, Integer.MAX_VALUE);
			// Reached only if initJeusGMS returned normally, so a GMS failure leaves
			// ManagedServerManager uninitialised.
			ManagedServerManager.initialize(DomainAdminServer.this, domainDesc);
		} catch (Throwable t) {
			// Any Throwable, Errors included, is wrapped so callers only have to handle
			// JeusServerException.
			throw new JeusServerException("failed to initialize Group Management Service", t);
		}
	}

	public boolean isAdminServer() {
		return true;
	}

	protected void setDomainMBean(Object instance) {
		// Throws ClassCastException if the instance is not a J2EEDomain.
		domainMBean = (J2EEDomain) instance;
	}

	public static J2EEDomain getDomainMBean() {
		return domainMBean;
	}

	public void addDomainListeners() {
		ConfigurationManagerAgentService.addDomainListener(new DomainTypeObserver());
		ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(new ServerAddRemoveHandler()));
		ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(new DeployedApplicationTypeAddAndRemoveHandler()));
		ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(new SecurityDomainAddRemoveHandler()));
		// The four admin observers are added before the superclass's listeners, so they sit ahead
		// of them in registration order.
		super.addDomainListeners();
	}

	public void changedServerState(JeusServerState newState) {
		// The state is stored before it is logged and reported, so anything reading serverState
		// during the report already sees the new value.
		serverState = newState;
		if (logger.isLoggable(JeusMessage_Server._248_LEVEL)) {
			logger.log(JeusMessage_Server._248_LEVEL, JeusMessage_Server._248, newState);
		}
		// The state is handed over by its toString form, which changeStringToManagedServerState
		// converts to the managed-server representation.
		ManagedServerManager.changeServerState(getServerName(),
				ManagedServerManager.changeStringToManagedServerState(newState.toString()));
	}
}
