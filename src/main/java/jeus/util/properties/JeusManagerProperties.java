/*
 * Gathers manager-level settings from system properties at class initialization. These include the
 * deployment defaults file, SSL keystore and truststore locations and passwords, and the container
 * down timeout. They also include VM bitness, the file monitor interval, cluster and listen-port
 * flags, and the default security manager switch. The default file paths join the inherited
 * JEUS_CONFIG_HOME and VirtualDNS.LOCAL_VIRTUALNAME with the platform separator. File.separator
 * and JeusBootstrapPropertyValues.fs are each used for this.
 */
package jeus.util.properties;

import java.io.File;

import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.JeusProperties;
import jeus.util.VirtualDNS;

public class JeusManagerProperties extends JeusProperties {
	/**
	 * Manager
	 */
	public static final String DDINIT_PROPERTY_PATH = getSystemProperty("jeus.deploy.default",
			JEUS_CONFIG_HOME + File.separator + VirtualDNS.LOCAL_VIRTUALNAME + File.separator + "ddinit.properties");

	/**
	 * When unset, the path resolves to JEUS_CONFIG_HOME/<local virtual name>/keystore. The
	 * truststore below uses the same layout, ending in truststore.
	 */
	public static final String SSL_KEYSTORE =
			getSystemProperty("jeus.ssl.keystore", JEUS_CONFIG_HOME + JeusBootstrapPropertyValues.fs + VirtualDNS.LOCAL_VIRTUALNAME + JeusBootstrapPropertyValues.fs + "keystore");

	public static final String SSL_KEYPASS = getSystemProperty("jeus.ssl.keypass", "jeuskeypass");

	public static final String SSL_TRUSTSTORE =
			getSystemProperty("jeus.ssl.truststore", JEUS_CONFIG_HOME + JeusBootstrapPropertyValues.fs + VirtualDNS.LOCAL_VIRTUALNAME + JeusBootstrapPropertyValues.fs + "truststore");

	public static final String SSL_TRUSTPASS = getSystemProperty("jeus.ssl.trustpass", "jeustrustpass");

	/** Milliseconds a container may take to go down before it is killed. */
	public static final long DOWN_TIMEOUT_PER_CONTAINER = getLongSystemProperty("jeus.server.container.downTimeout", 60000L);

	/** "64" starts the containers with -d64 (only JVMs that take that option). */
	public static final String VM_BITS = getSystemProperty("jeus.vm.bits");

	/**
	 * The default of 5000 is an int literal widened to the long parameter.
	 */
	public static final long FILE_MONITOR_INTERVAL = getLongSystemProperty("jeus.server.filemonitor.interval", 5000);

	/**
	 * Defaults to an empty string rather than null, so callers can split or test it without a null
	 * check.
	 */
	public static final String REPLICATE_SYSTEM_PROPERTIES = getSystemProperty("jeus.properties.replicate", "");

	/**
	 * Both cluster and alive-check flags are read once; the first defaults to true and the second
	 * to false.
	 */
	public static final boolean DOWN_FOR_PRIMARY_BOOT = getBooleanSystemProperty("jeus.cluster.backup.downenable", true);
	public static final boolean CONTAINER_CHECK_ALIVE = getBooleanSystemProperty("jeus.server.containerCheckAlive", false);

	/**
	 * Defaults to true.
	 */
	public static final boolean USE_LISTEN_PORT_PER_CONTAINER = getBooleanSystemProperty("jeus.server.useListenPortPerContainer", true);

	/**
	 * These four interop SSL fields are not final and are read without a default, so they may be
	 * reassigned after class initialization.
	 */
	public static String INTEROP_SSL_KEYSTORE = getSystemProperty("jeus.interop.ssl.keystore");
	public static String INTEROP_SSL_KEYPASS = getSystemProperty("jeus.interop.ssl.keypass");
	public static String INTEROP_SSL_TRUSTSTORE = getSystemProperty("jeus.interop.ssl.truststore");
	public static String INTEROP_SSL_TRUSTPASS = getSystemProperty("jeus.interop.ssl.trustpass");

	public static final boolean ENABLE_JEUSSECURITY_MANAGER = JeusProperties.getBooleanSystemProperty("jeus.security.enable.default.manager", false);
}
