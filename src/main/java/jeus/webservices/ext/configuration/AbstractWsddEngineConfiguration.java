/*
 * Answers the Axis engine's configuration queries by delegating each one to the WSDDDeployment in
 * the deployment field. A subclass must set that field before any lookup, because while it is null
 * every delegating method throws a NullPointerException.
 */
package jeus.webservices.ext.configuration;

import org.apache.axis.ConfigurationException;
import org.apache.axis.Handler;
import org.apache.axis.WSDDEngineConfiguration;
import org.apache.axis.deployment.wsdd.WSDDDeployment;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.handlers.soap.SOAPService;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Engine configuration over a WSDDDeployment that a subclass builds in configureEngine; every
 * lookup is answered by that deployment.
 */
public abstract class AbstractWsddEngineConfiguration implements WSDDEngineConfiguration {
	/**
	 * Set by a subclass and read by every lookup below, so replacing it changes all of their
	 * answers at once.
	 */
	protected WSDDDeployment deployment;

	public WSDDDeployment getDeployment() {
		return deployment;
	}

	public Handler getHandler(QName qname) throws ConfigurationException {
		return deployment.getHandler(qname);
	}

	/**
	 * A null from the deployment becomes a ConfigurationException here, so callers of getService
	 * never receive null.
	 */
	public SOAPService getService(QName qname) throws ConfigurationException {
		SOAPService service = deployment.getService(qname);
		if (service == null) {
			throw new ConfigurationException("no service named " + qname);
		}
		return service;
	}

	/**
	 * Returns whatever the deployment gives, without the null check that getService makes.
	 */
	public SOAPService getServiceByNamespaceURI(String namespace) throws ConfigurationException {
		return deployment.getServiceByNamespaceURI(namespace);
	}

	public Handler getTransport(QName qname) throws ConfigurationException {
		return deployment.getTransport(qname);
	}

	public TypeMappingRegistry getTypeMappingRegistry() throws ConfigurationException {
		return deployment.getTypeMappingRegistry();
	}

	public Handler getGlobalRequest() throws ConfigurationException {
		return deployment.getGlobalRequest();
	}

	public Handler getGlobalResponse() throws ConfigurationException {
		return deployment.getGlobalResponse();
	}

	public Hashtable getGlobalOptions() throws ConfigurationException {
		return deployment.getGlobalOptions();
	}

	public Iterator getDeployedServices() throws ConfigurationException {
		return deployment.getDeployedServices();
	}

	public List getRoles() {
		return deployment.getRoles();
	}
}
