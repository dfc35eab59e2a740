package jeus.servlet.connection;

import java.io.File;
import java.io.IOException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import jeus.servlet.deployment.descriptor.ConnectionDescriptor;

/**
 * SSL settings of the web listeners: the server socket factory of a listener, the values of the
 * key store and trust store settings, and the key size a cipher suite gives.
 */
public class SSLSupport {
	private ConnectionDescriptor connDesc;

	public SSLSupport(ConnectionDescriptor connDesc) {
		this.connDesc = connDesc;
	}

	/**
	 * The JSSE factory for the listener's key store, trust store and protocol.
	 */
	public SSLServerSocketFactory getSSLServerSocketFactory() throws IOException {
		return new SSLSocketFactory14(connDesc).getServerSocketFactory();
	}

	/**
	 * A setting taken from the descriptor value, else the JEUS system property (jeusKey), else
	 * the JSSE system property (systemKey), else its default. The index names the setting:
	 * 1 key store file, 2 key store password, 3 key store type, 4 key manager algorithm,
	 * 5 trust store file, 6 trust store password, 7 trust store type, 8 trust manager algorithm.
	 */
	public static String getSSLConfigValue(String value, String jeusKey, String systemKey, int index) {
		if (value != null && value.trim().length() > 0)
			return value.trim();
		if (jeusKey != null && System.getProperty(jeusKey) != null)
			return System.getProperty(jeusKey);
		if (systemKey != null && System.getProperty(systemKey) != null)
			return System.getProperty(systemKey);
		switch (index) {
		case 1:
			return System.getProperty("user.home") + File.separator + ".keystore";
		case 2:
			return "changeit";
		case 3:
		case 7:
			return "JKS";
		case 4:
			return KeyManagerFactory.getDefaultAlgorithm();
		case 8:
			return TrustManagerFactory.getDefaultAlgorithm();
		default:
			return null;
		}
	}

	/**
	 * The key size of the bulk cipher named in a cipher suite, as for the request attribute
	 * javax.servlet.request.key_size; null when the suite is not known.
	 */
	public static Integer getKeySize(String cipherSuite) {
		if (cipherSuite == null)
			return null;
		String cs = cipherSuite.toUpperCase();
		if (cs.indexOf("WITH_NULL") >= 0)
			return Integer.valueOf(0);
		if (cs.indexOf("_256") >= 0)
			return Integer.valueOf(256);
		if (cs.indexOf("3DES") >= 0)
			return Integer.valueOf(168);
		if (cs.indexOf("_128") >= 0)
			return Integer.valueOf(128);
		if (cs.indexOf("DES40") >= 0 || cs.indexOf("_40_") >= 0 || cs.indexOf("EXPORT") >= 0)
			return Integer.valueOf(40);
		if (cs.indexOf("DES_CBC") >= 0)
			return Integer.valueOf(56);
		return null;
	}
}
