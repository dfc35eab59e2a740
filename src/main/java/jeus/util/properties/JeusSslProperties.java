package jeus.util.properties;

import jeus.util.JeusProperties;

/**
 * The default key and trust stores of the SSL listeners, used where a listener's own ssl element
 * does not name them. Both default to the node's keystore/truststore in its config directory.
 */
public class JeusSslProperties extends JeusProperties {
	public static final String SSL_KEY_STORE_PATH =
			getSystemProperty("javax.net.ssl.keyStore", JEUS_CONFIG_HOME + fs + "keystore");
	public static final String SSL_KEY_STORE_PASSWORD = getSystemProperty("javax.net.ssl.keyStorePassword", "jeuskeypass");
	public static final String SSL_KEY_STORE_TYPE = getSystemProperty("javax.net.ssl.keyStoreType", "JKS");
	public static final String SSL_KEY_MANAGEMENT_ALGO = getSystemProperty("jeus.ssl.keymanagement.algorithm", "SunX509");

	public static final String SSL_TRUST_STORE_PATH =
			getSystemProperty("javax.net.ssl.trustStore", JEUS_CONFIG_HOME + fs + "truststore");
	public static final String SSL_TRUST_STORE_PASSWORD = getSystemProperty("javax.net.ssl.trustStorePassword", "jeustrustpass");
	public static final String SSL_TRUST_STORE_TYPE = getSystemProperty("javax.net.ssl.trustStoreType", "JKS");
	public static final String SSL_TRUST_MANAGEMENT_ALGO = getSystemProperty("jeus.ssl.trustmanagement.algorithm", "SunX509");
}
