package jeus.util;

import jeus.util.properties.JeusJNDIProperties;
import jeus.util.properties.JeusSslProperties;
import jeus.util.protocol.ssl.SSLConfig;

/**
 * Settings of the client connections of the naming service.
 */
public class IOUtil {
	/**
	 * The SSL settings of a client connection (the server's key and trust stores, client mode), or
	 * null when the naming service does not use SSL (jeus.jndi.usessl).
	 */
	public static SSLConfig getSSLConfigForClient() {
		if (!JeusJNDIProperties.USE_SSL)
			return null;
		SSLConfig config = new SSLConfig();
		config.setKeyStoreFile(JeusSslProperties.SSL_KEY_STORE_PATH);
		config.setKeyStorePassphrase(JeusSslProperties.SSL_KEY_STORE_PASSWORD);
		config.setKeyStoreKeyPassphrase(JeusSslProperties.SSL_KEY_STORE_PASSWORD);
		config.setKeyStoreType(JeusSslProperties.SSL_KEY_STORE_TYPE);
		config.setKeyManagementAlgorithm(JeusSslProperties.SSL_KEY_MANAGEMENT_ALGO);
		config.setTrustStoreFile(JeusSslProperties.SSL_TRUST_STORE_PATH);
		config.setTrustStorePassphrase(JeusSslProperties.SSL_TRUST_STORE_PASSWORD);
		config.setTrustStoreType(JeusSslProperties.SSL_TRUST_STORE_TYPE);
		config.setTrustManagementAlgorithm(JeusSslProperties.SSL_TRUST_MANAGEMENT_ALGO);
		config.setUseClientMode(true);
		return config;
	}
}
