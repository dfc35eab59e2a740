package jeus.webservices.ext.configuration;

import org.apache.axis.AxisEngine;
import org.apache.axis.ConfigurationException;

/**
 * Client configuration that needs no context object. It is built only through
 * J2seClientWsddEngineConfigurationFactory.
 */
public class J2seClientWsddEngineConfiguration extends
		AbstractWsddEngineConfiguration {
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
		// The default deployment is built once. Every later call configures the engine from that
		// same instance.
		if (deployment == null) {
			J2seClientWsddDeploymentGenerator generator = new J2seClientWsddDeploymentGenerator();
			deployment = generator.makeNewDeployment();
		}

		deployment.configureEngine(engine);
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
