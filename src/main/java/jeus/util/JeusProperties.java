/*
 * Resolves the server's directory layout and its socket and feature switches once, when the class
 * initializes. Values come from jeus.* system properties, with defaults derived from one another.
 * Every field reads through the inherited getters, so each read also drops that key from the
 * missing-property set. Static initializers run in textual order, so a default may only use fields
 * declared above it. The param methods let a caller's Properties override the system property.
 */
package jeus.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import jeus.util.properties.JeusNetPropertyValues;

/**
 * The server-wide system properties: the JEUS directories and the socket options. The module
 * property classes (jeus.util.properties.*) extend this class.
 */
public class JeusProperties extends JeusBootstrapPropertyValues {

	/** jeus.home, the installation directory; the working directory when unset. */
	public static final String JEUS_HOME =
			JeusBootstrapProperties.JEUS_HOME != null ? JeusBootstrapProperties.JEUS_HOME : new java.io.File(".").getAbsolutePath();

	public static final String JEUS_URL_PREFIX = JeusBootstrapProperties.JEUS_URL_PREFIX;

	/**
	 * With jeus.home=/opt/jeus and no override this is /opt/jeus/config. A trailing separator on
	 * an override is cut off.
	 */
	public static final String JEUS_CONFIG_HOME = getDirectorySystemProperty("jeus.config.home", JEUS_HOME + fs + "config");
	public static final String JEUS_LOG_HOME = getDirectorySystemProperty("jeus.log.home", JEUS_HOME + fs + "logs");

	/**
	 * The app, EJB, servlet, client, deploy and autodeploy homes below default under this
	 * directory, and the ear home defaults to it. Setting jeus.webhome therefore moves all of them
	 * unless each one is set too.
	 */
	public static final String JEUS_WEBHOME = getDirectorySystemProperty("jeus.webhome", JEUS_HOME + fs + "webhome");
	public static final String JEUS_APP_HOME = getDirectorySystemProperty("jeus.app.home", JEUS_WEBHOME + fs + "app_home");
	public static final String JEUS_EJB_HOME = getDirectorySystemProperty("jeus.ejb.home", JEUS_WEBHOME + fs + "ejb_home");
	public static final String JEUS_SERVLET_HOME = getDirectorySystemProperty("jeus.servlet.home", JEUS_WEBHOME + fs + "servlet_home");
	public static final String JEUS_CLIENT_HOME = getDirectorySystemProperty("jeus.client.home", JEUS_WEBHOME + fs + "client_home");
	/** Unpacked applications (ears and the modules deployed from outside the app home). */
	public static final String JEUS_EAR_HOME = getDirectorySystemProperty("jeus.ear.home", JEUS_WEBHOME);
	public static final String DEPLOY_HOME = getDirectorySystemProperty("jeus.deploy.home", JEUS_WEBHOME + fs + "deploy_home");
	public static final String JEUS_AUTO_DEPLOY_HOME = getDirectorySystemProperty("jeus.autodeploy.home", JEUS_WEBHOME + fs + "autodeploy");
	/** The file that lists the auto-deployed modules. */
	public static final String JEUS_AUTO_DEPLOY_DEFAULT_PATH =
			getSystemProperty("jeus.autodeploy.path", JEUS_AUTO_DEPLOY_HOME + fs + "autodeploy.properties");

	/**
	 * These name files, so they are read without separator trimming. Both default inside
	 * JEUS_CONFIG_HOME.
	 */
	public static final String VHOST_FILE_PATH = getSystemProperty("jeus.vhost.file", JEUS_CONFIG_HOME + fs + "vhost.xml");
	public static final String VHOST_PROPERTIES_PATH = getSystemProperty("jeus.vhost.properties", JEUS_CONFIG_HOME + fs + "vhost.properties");

	/**
	 * The same values as JeusNetPropertyValues, offered again for code that reads JeusProperties.
	 */
	public static final String LOCAL_HOSTNAME = JeusNetPropertyValues.LOCAL_HOSTNAME;
	public static final String LOCAL_HOSTADDRESS = JeusNetPropertyValues.LOCAL_HOSTADDRESS;
	public static final String LOCAL_FULL_HOSTNAME = JeusNetPropertyValues.LOCAL_FULL_HOSTNAME;

	/** The JDK version as 10 * major + minor of "1.x" (13 for 1.3, 18 for 1.8), or 10 * feature. */
	public static final int JDK_VERSION = JAVA_VERSION < 2F ? Math.round(JAVA_VERSION * 10F) : Math.round(JAVA_VERSION) * 10;

	/**
	 * An unset or empty value gives the default. Any other text that is not "true" (case ignored)
	 * reads as false.
	 */
	public static final boolean SOCKET_OPTION_ON = getBooleanSystemProperty("jeus.socket.option", false);
	public static final boolean SOCKET_KEEPALIVE = getBooleanSystemProperty("jeus.socket.keepalive", false);
	public static final boolean SOCKET_TCP_NO_DELAY = getBooleanSystemProperty("jeus.socket.tcpnodelay", true);
	public static final boolean SOCKET_REUSEADDR = getBooleanSystemProperty("jeus.socket.reuseaddr", true);
	/**
	 * Both buffer sizes default to 0, and a non-numeric value also falls back to 0.
	 */
	public static final int SOCKET_SENDBUFFER_SIZE = getIntSystemProperty("jeus.socket.sendbuffer", 0);
	public static final int SOCKET_RECEIVEBUFFER_SIZE = getIntSystemProperty("jeus.socket.receivebuffer", 0);

	public static final boolean PRINT_SYSTEM_PROPERTIES = getBooleanSystemProperty("jeus.sysprop.print", false);
	public static final boolean PRINT_SYSTEM_PROPERTIES_SINCE_7 = getBooleanSystemProperty("jeus.properties.print", false);

	/**
	 * These switches are read the same way; DEFAULT_EJB_TX_ATTRIBUTE is null when unset.
	 */
	public static final boolean CTS_ENABLED = getBooleanSystemProperty("jeus.cts", false);
	public static final boolean USE_KARMI = getBooleanSystemProperty("jeus.rmi.karmi", false);
	public static final boolean JEUS_RMI = getBooleanSystemProperty("jeus.ejb.rmi.jeus", false);
	public static final String DEFAULT_EJB_TX_ATTRIBUTE = getSystemProperty("jeus.ejb.transaction.attribute.default");
	public static final boolean ALLOW_MODIFY_SHARED_CMP_CMR = getBooleanSystemProperty("jeus.ejb.sharedcolumn.modify", false);
	public static final boolean WEBT_ENABLE_LOAD_BALANCE = getBooleanSystemProperty("jeus.webt.loadbalance", false);

	public static InetAddress getLocalInetAddress() {
		return JeusNetPropertyValues.getLocalInetAddress();
	}

	public static InetAddress getByName(String host) throws UnknownHostException {
		return JeusNetPropertyValues.getByName(host);
	}

	public static boolean getBooleanParamValue(String key, boolean defaultValue) {
		return getBooleanParamValue(key, defaultValue, null);
	}

	/** The value in props wins over the system property; both missing give the default. */
	public static boolean getBooleanParamValue(String key, boolean defaultValue, Properties props) {
		// An empty string from either source also gives defaultValue. For example, props holding
		// key="" returns the default, not false.
		String value = getStringParamValue(key, null, props);
		return value == null || value.length() == 0 ? defaultValue : Boolean.valueOf(value).booleanValue();
	}

	public static String getStringParamValue(String key, String defaultValue, Properties props) {
		// A key found in props counts as read and leaves the missing set without the system
		// property being consulted. The value is trimmed like a system property.
		String value = props == null ? null : props.getProperty(key);
		if (value != null) {
			removeFromMissingPropertySet(key);
			return value.trim();
		}
		// Falls back to the system property, which also removes the key from the missing set. Null
		// props behave like props without the key.
		return getSystemProperty(key, defaultValue);
	}
}
