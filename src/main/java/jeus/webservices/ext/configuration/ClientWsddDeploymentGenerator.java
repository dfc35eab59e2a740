package jeus.webservices.ext.configuration;

import jeus.webservices.naming.ServiceReference;

/**
 * Builds the client deployment of a service-ref: the same "http" transport and global
 * configuration as a standalone client. The JAX-RPC handlers of the service-ref go to the
 * Service's handler registry, which Axis runs around each call of a port.
 */
public class ClientWsddDeploymentGenerator extends J2seClientWsddDeploymentGenerator {
	public ClientWsddDeploymentGenerator(ServiceReference reference) {
	}
}
