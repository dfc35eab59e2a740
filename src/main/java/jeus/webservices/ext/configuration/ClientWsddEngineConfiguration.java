package jeus.webservices.ext.configuration;

import org.apache.axis.AxisEngine;
import org.apache.axis.ConfigurationException;

import jeus.webservices.naming.ServiceReference;

public class ClientWsddEngineConfiguration extends AbstractWsddEngineConfiguration {
	ServiceReference context;

	public ClientWsddEngineConfiguration(Object context) {
		// The constructor accepts any Object but needs a ServiceReference. Any other type fails
		// this cast.
		this.context = (ServiceReference)context;
	}

	/**
	 * creates jaxrpc handler list objects from deployment description file.
	 * initialize axis engine configuration using jeusdd and webservices dd.
	 * 
	 * @param engine
	 *            axis engine.
	 * @throws ConfigurationException
	 *             raised internally.
	 */
	public void configureEngine(AxisEngine engine)
			throws ConfigurationException {
		// The deployment is generated only on the first call. Later calls reuse it and skip the
		// generator.
		if (deployment == null) {
			ClientWsddDeploymentGenerator generator = new ClientWsddDeploymentGenerator(
					context);
			deployment = generator.makeNewDeployment();
		}

		deployment.configureEngine(engine);
		// Global options are refreshed after the deployment has configured the engine, so they
		// reflect its settings.
		engine.refreshGlobalOptions();
	}

	/**
	 * writes engine configuration into config file. not yet implmented.
	 * 
	 * @param engine
	 *            axis engine.
	 * @throws ConfigurationException
	 *             internal exception.
	 */
	public void writeEngineConfig(AxisEngine engine)
			throws ConfigurationException {
	}
}
