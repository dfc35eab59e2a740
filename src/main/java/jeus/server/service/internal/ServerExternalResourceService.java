package jeus.server.service.internal;

import java.util.Collections;

import jeus.external.ExternalResourceException;
import jeus.server.service.ExternalResourceHandler;
import jeus.xml.binding.jeusDD.ExternalResourceType;

/**
 * The external resources (resources that a ResourceBootstrapper class of the user binds in JNDI)
 * this server binds: those of the domain that the server, or its cluster, refers to.
 */
public class ServerExternalResourceService {
	private static final ServerExternalResourceService instance = new ServerExternalResourceService();

	private final ExternalResourceHandler handler = new ExternalResourceHandler();

	public static ServerExternalResourceService getInstance() {
		return instance;
	}

	public synchronized void bindResourceToServer(ExternalResourceType resource) throws ExternalResourceException {
		if (handler.getExternalResource(resource.getName()) != null)
			throw new ExternalResourceException("the external resource " + resource.getName() + " is bound already");
		try {
			handler.bindResources(Collections.singletonList(resource));
		} catch (RuntimeException e) {
			throw new ExternalResourceException("failed to bind the external resource " + resource.getName(), e);
		}
	}

	public synchronized void unbindResourceFromServer(String name) throws Exception {
		if (!handler.destroyResource(name))
			throw new ExternalResourceException("no external resource " + name + " is bound");
	}
}
