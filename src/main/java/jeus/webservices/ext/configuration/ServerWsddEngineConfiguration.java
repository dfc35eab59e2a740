package jeus.webservices.ext.configuration;

import org.apache.axis.AxisEngine;
import org.apache.axis.ConfigurationException;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import jeus.webservices.server.EndpointTie;
import jeus.xml.binding.jeusDD.PortType;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

/**
 * Server configuration built from an EndpointTie. It also answers endpoint URL lookups for
 * EndpointURLMapper.
 */
public class ServerWsddEngineConfiguration extends AbstractWsddEngineConfiguration {
	private EndpointTie context;
	private WebservicesPair webservicesPair;
	
	public ServerWsddEngineConfiguration(Object context) {
		// Requires an EndpointTie. Any other context type fails this cast.
		this.context = (EndpointTie)context;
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
		try {
			if (deployment == null) {
				ServerWsddDeploymentGenerator generator = new ServerWsddDeploymentGenerator(
						context);
				deployment = generator.makeNewDeployment();
				// webservicesPair is set only together with the first deployment.
				// getServiceNameByEndpointURL needs configureEngine to have run first.
				webservicesPair = generator.getWebservicesPair();
			}
	
			deployment.configureEngine(engine);
			engine.refreshGlobalOptions();
		} catch (IOException e) {
			// Generator failures are wrapped so that callers see only ConfigurationException.
			throw new ConfigurationException(e);
		} catch (JAXBException e) {
			throw new ConfigurationException(e);
		} catch (ClassNotFoundException e) {
			throw new ConfigurationException(e);
		}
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

	/**
	 * Returns the port component name whose endpoint URL matches, or null when no port matches.
	 */
	public String getServiceNameByEndpointURL(String endpointURL) {
		PortType port = webservicesPair.getServiceByEndpointURL(endpointURL);
		if (port == null) {
			return null;
		} else {
			return port.getPortComponentName();
		}
	}
}
