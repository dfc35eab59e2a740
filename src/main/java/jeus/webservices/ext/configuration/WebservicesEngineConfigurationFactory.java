package jeus.webservices.ext.configuration;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.EngineConfigurationFactory;
import org.apache.axis.deployment.wsdd.WSDDService;

import jeus.webservices.naming.ServiceReference;
import jeus.webservices.server.EndpointTie;

/**
 * Returns appropriate configuration factory. If given parameter is properly
 * associated with the service, getXXEngineConfig method returns proper axis
 * engine configuration.
 */
public class WebservicesEngineConfigurationFactory implements
		EngineConfigurationFactory {
	Object context;

	/**
	 * Protected, so instances come from newFactory, which checks the context type first.
	 */
	protected WebservicesEngineConfigurationFactory(Object context) {
		this.context = context;
	}

	/**
	 * Returns appropriate EngineConfigurationFactory object depending on
	 * given parameter type. Available parameter are EndpointTie,
	 * ServiceReference, WSDDService object.
	 * 
	 * @param param
	 *            parameter which is used for creating proper WSDD objects.
	 * @return EngineConfigurationFactory object, or null for other types.
	 */
	public static EngineConfigurationFactory newFactory(Object param) {
		// EndpointTie and ServiceReference share this factory. The client getter casts the context
		// to ServiceReference and the server getter casts it to EndpointTie, so each context fits
		// only one getter.
		if (param instanceof EndpointTie) {
			return new WebservicesEngineConfigurationFactory(param);
		} else if (param instanceof ServiceReference) {
			return new WebservicesEngineConfigurationFactory(param);
		} else if (param instanceof WSDDService) {
			// A bare WSDDService carries no context object, so it gets the standalone client
			// factory.
			return new J2seClientWsddEngineConfigurationFactory();
		} else {
			// Null is returned for any other type, including a null param.
			return null;
		}
	}

	/**
	 * Creates and returns client engine configuration instance. Returned
	 * configuration instance creates handler list instances default handler
	 * instances for client.
	 * 
	 * @return ClientWsddEngineConfiguration object.
	 */
	public EngineConfiguration getClientEngineConfig() {
		return new ClientWsddEngineConfiguration(context);
	}

	/**
	 * Creates and returns server engine configuration instance. Returned
	 * configuration instance creates handler list instances default handler
	 * instances for server.
	 * 
	 * @return ServerWsddEngineConfiguration object.
	 */
	public EngineConfiguration getServerEngineConfig() {
		return new ServerWsddEngineConfiguration(context);
	}
}
