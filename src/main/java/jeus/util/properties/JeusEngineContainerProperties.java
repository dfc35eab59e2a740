/*
 * Reads engine container settings from system properties once, when the class initializes, and
 * exposes them as static constants. These cover auto-restart, boot and resource paths, JVM flags,
 * and how often and how many times the container monitor checks. Most values go through
 * JeusBootstrapPropertyValues with a default argument. JVM_VERSION calls System.getProperty
 * directly, so it is null when the property is unset.
 */
package jeus.util.properties;

import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.JeusProperties;

public class JeusEngineContainerProperties extends JeusProperties {
	public static final boolean flushing =
			JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.server.vtflushing", true);

	/**
	 * The default of true leaves auto-restart on unless the property turns it off.
	 */
	public static final boolean CONTAINER_RESTART = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.container.autorestart", true);

	public static final String JEUS_BOOT_PATH = JeusBootstrapPropertyValues.getSystemProperty("jeus.boot.path");

	public static final String JEUS_USER_RESOURCE = JeusBootstrapPropertyValues.getSystemProperty("jeus.user.resource");

	public static final String SUN_BOOT_LIB_PATH = JeusBootstrapPropertyValues.getSystemProperty("sun.boot.library.path");

	public static final String PROFILE_EXECUTOR = JeusBootstrapPropertyValues.getSystemProperty("jeus.profile.executor");

	/**
	 * *************************************************************
	 * JVM
	 * *************************************************************
	 */
	public static final String JVM_VERSION = System.getProperty("jeus.jvm.version");
	/**
	 * Both JVM flags default to false.
	 */
	public static final boolean JVM_NATIVE = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.jvm.native", false);
	public static final boolean JVM_NT_SERVICE = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.jvm.ntservice", false);

	/**
	 * The period and the retry count below are both read at class load, so changing them later has
	 * no effect on these constants.
	 */
	public static final long CONTAINER_MONITOR_PERIOD =
			JeusBootstrapPropertyValues.getLongSystemProperty("jeus.container.monitor.period", 30000L);
	public static final int CONTAINER_MONITOR_RETRY_COUNT =
			JeusBootstrapPropertyValues.getIntSystemProperty("jeus.container.monitor.retry", 5);
}
