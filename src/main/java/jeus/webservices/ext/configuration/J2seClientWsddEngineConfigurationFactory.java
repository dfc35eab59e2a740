/*
 * Gives Axis a plain client engine configuration built from a fixed default deployment.
 */
package jeus.webservices.ext.configuration;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.EngineConfigurationFactory;

public class J2seClientWsddEngineConfigurationFactory implements
		EngineConfigurationFactory {
	public EngineConfiguration getClientEngineConfig() {
		return new J2seClientWsddEngineConfiguration();
	}

	public EngineConfiguration getServerEngineConfig() {
		// This factory offers no server configuration.
		return null;
	}
}
