package jeus.util;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.Provider;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jeus.io.helper.IOComponentCreator;
import jeus.io.helper.JeusIOComponentCreator;
import jeus.security.util.EncryptionUtil;
import jeus.util.properties.JeusNetPropertyValues;
import jeus.util.properties.JeusSslProperties;

/**
 * What a piece of code needs to know of the process it runs in, answered differently by a client
 * (this class) and by a server (ServerEnvironmentCall, installed when it is on the class path).
 */
public class EnvironmentCall {
	private static EnvironmentCall call = new EnvironmentCall();

	static {
		try {
			Class c = EnvironmentCall.class.getClassLoader().loadClass("jeus.util.ServerEnvironmentCall");
			call = (EnvironmentCall) c.newInstance();
		} catch (Throwable ex) {
			// a client: the defaults of this class apply
		}
	}

	public static EnvironmentCall getCall() {
		return call;
	}

	// ---------------------------------------------------------------- answered per process

	/** The directory of the security files (keys, the encrypted master password). */
	public String getConfigSecurityDirPath() {
		return JeusProperties.JEUS_CONFIG_HOME + JeusProperties.fs + "security";
	}

	public String getKeyStorePath() {
		return JeusSslProperties.SSL_KEY_STORE_PATH;
	}

	public String getTrustStorePath() {
		return JeusSslProperties.SSL_TRUST_STORE_PATH;
	}

	/**
	 * The addresses ("host:port,host:port") of the servers of a cluster; a client knows no
	 * cluster and answers the name as given.
	 */
	public String getClusterAddress(String clusterName) {
		return clusterName;
	}

	protected String getEnvNameInternal() {
		return ExecutionContext.getExecutionContext().getApplicationName();
	}

	protected int getJeusBasePortInternal() {
		return JeusPort.JeusBase;
	}

	protected String getLocalFullHostNameInternal() {
		return JeusNetPropertyValues.LOCAL_FULL_HOSTNAME;
	}

	protected String getLocalHostNameInternal() {
		return JeusNetPropertyValues.LOCAL_HOSTNAME;
	}

	public static String getEnvName() {
		return call.getEnvNameInternal();
	}

	public static int getJeusBasePort() {
		return call.getJeusBasePortInternal();
	}

	public static String getLocalFullHostName() {
		return call.getLocalFullHostNameInternal();
	}

	public static String getLocalHostName() {
		return call.getLocalHostNameInternal();
	}

	// ---------------------------------------------------------------- the security service

	/** The offset of the security service port from the base port. */
	public static int getSecurityID() {
		return JeusPort.Security_ID;
	}

	public static int getSecuritySSLPort() {
		return JeusPort.JeusBaseSSL;
	}

	/**
	 * The host and the security port of a node ("host:baseport" as VirtualDNS names it: the security
	 * port is base port + the security id); the port is null when the node's base port is not known.
	 * An address that gives its port ("host:port", a server's listen port or a node's base port) is
	 * dialed as given: the security service takes the security id there.
	 */
	public static Object[] getSecurityNodeAndPort(String nodeName) {
		boolean address = nodeName.indexOf(':') >= 0;
		String real = address ? nodeName : VirtualDNS.getRealNodeName(nodeName);
		int colon = real == null ? -1 : real.lastIndexOf(':');
		if (colon < 0)
			return new Object[] { real == null ? nodeName : real, null };
		try {
			int basePort = Integer.parseInt(real.substring(colon + 1));
			return new Object[] { real.substring(0, colon), Integer.valueOf(address ? basePort : basePort + getSecurityID()) };
		} catch (NumberFormatException e) {
			return new Object[] { real.substring(0, colon), null };
		}
	}

	/** The SSL context of the security service (from the key and trust stores), or null without SSL. */
	public static SSLContext getSecuritySSLContext(boolean useSSL) throws Exception {
		if (!useSSL)
			return null;
		KeyStore keyStore = load(call.getKeyStorePath(), JeusSslProperties.SSL_KEY_STORE_TYPE,
				JeusSslProperties.SSL_KEY_STORE_PASSWORD);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(JeusSslProperties.SSL_KEY_MANAGEMENT_ALGO);
		kmf.init(keyStore, JeusSslProperties.SSL_KEY_STORE_PASSWORD.toCharArray());
		KeyStore trustStore = load(call.getTrustStorePath(), JeusSslProperties.SSL_TRUST_STORE_TYPE,
				JeusSslProperties.SSL_TRUST_STORE_PASSWORD);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(JeusSslProperties.SSL_TRUST_MANAGEMENT_ALGO);
		tmf.init(trustStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context;
	}

	private static KeyStore load(String path, String type, String password) throws Exception {
		KeyStore store = KeyStore.getInstance(type);
		FileInputStream in = new FileInputStream(path);
		try {
			store.load(in, password == null ? null : password.toCharArray());
		} finally {
			in.close();
		}
		return store;
	}

	/** The I/O components of the security service's endpoint. */
	public static IOComponentCreator getSecurityIOComponent(String name, int threads, boolean nio) {
		return nio ? JeusIOComponentCreator.DEFAULT_CREATOR : JeusIOComponentCreator.createBlockingCreator("IO-" + name, threads);
	}

	/** Makes the password encryption ready, with the given JCE provider class (may be null). */
	public static void initEncryptionUtil(Class providerClass) throws Exception {
		String dir = call.getConfigSecurityDirPath();
		if (providerClass == null)
			EncryptionUtil.init(dir);
		else
			EncryptionUtil.init(dir, (Provider) providerClass.newInstance());
	}
}
