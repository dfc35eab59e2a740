package jeus.net;

import jeus.io.protocol.ssl.SSLConfig;

/**
 * The SSL context of the endpoints that use SSL, made from the javax.net.ssl system properties;
 * null when they set no key store or trust store.
 */
public class JeusSSLConfiguration {

	public static final javax.net.ssl.SSLContext sslContext = createSSLContext();

	private static javax.net.ssl.SSLContext createSSLContext() {
		SSLConfig config = SSLConfig.createWithSystemProperties();
		if (config == null)
			return null;
		try {
			return config.getSSLContext();
		} catch (java.io.IOException e) {
			throw new IllegalStateException("cannot make the SSL context of the endpoints", e);
		}
	}
}
