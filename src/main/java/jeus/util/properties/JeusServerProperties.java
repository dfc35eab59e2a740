/*
 * Holds server-wide settings as static fields read once from system properties at class
 * initialization: file, CPU and memory monitoring, RMI export ports, interop SSL stores, JVM
 * flags, deploy socket limits and restart options. Some fields use the lookups inherited from
 * JeusProperties and others go through JeusBootstrapPropertyValues. The two RMI port fields
 * default to -1, which JeusManagerPropertyValues treats as unset and replaces with a port derived
 * from JeusPort.JeusBase.
 */
package jeus.util.properties;

import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.JeusProperties;

public class JeusServerProperties extends JeusProperties {

    public static final long FILE_MONITOR_INTERVAL = getLongSystemProperty("jeus.server.filemonitor.interval", 5000);

    /** system properties that same as this keys will be replicated into managed servers */
    public static final String REPLICATE_SYSTEM_PROPERTIES =
            getSystemProperty("jeus.properties.replicate", "");
    public static final boolean DOWN_FOR_PRIMARY_BOOT =
            getBooleanSystemProperty("jeus.cluster.backup.downenable", true);


    public static final boolean ENABLE_JEUSSECURITY_MANAGER =
            getBooleanSystemProperty("jeus.security.enable.default.manager", false);

    /**
     * The default -1 marks the port as unset; getDefaultRMIPort tests for any negative value, not
     * for -1 exactly.
     */
    public static final int RMI_DEFAULT_EXPORT_PORT = getIntSystemProperty("jeusx.rmi.defaultPort", -1);
    public static final int RMI_DEFAULT_EXPORT_PORT_FOR_JEUSRMI =
            getIntSystemProperty("jeus.rmi.jeusrmi.defaultPort", -1);
    /**
     * Consulted by getDefaultRMIPort only when RMI_DEFAULT_EXPORT_PORT is negative, where it picks
     * the base port over the base plus 7.
     */
    public static final boolean RMI_USE_BASEPORT = getBooleanSystemProperty("jeus.rmi.usebaseport", false);

    // INTEROP
    public static String INTEROP_SSL_KEYSTORE = getSystemProperty("jeus.interop.ssl.keystore");
    public static String INTEROP_SSL_KEYPASS = getSystemProperty("jeus.interop.ssl.keypass");
    public static String INTEROP_SSL_TRUSTSTORE = getSystemProperty("jeus.interop.ssl.truststore");
    public static String INTEROP_SSL_TRUSTPASS = getSystemProperty("jeus.interop.ssl.trustpass");

    /**
     * Read with the long lookup and 0 as the default.
     */
    public static final long DOWN_TIMEOUT_FOR_SERVER = getLongSystemProperty("jeus.server.maxdowntime", 0);

    public static final boolean CHECK_INTERRUPTED_STATUS =
            getBooleanSystemProperty("jeus.server.check-interrupted-status", true);

    /**
     * Read with no default, unlike the JVM version below, which defaults to hotspot.
     */
    public static final String SUN_BOOT_LIB_PATH =
            JeusBootstrapPropertyValues.getSystemProperty("sun.boot.library.path");
    public static final String JVM_VERSION =
            JeusBootstrapPropertyValues.getSystemProperty("jeus.jvm.version", "hotspot");
    public static final boolean JVM_NATIVE =
            JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.jvm.native", false);
    public static final boolean JVM_NT_SERVICE =
            JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.jvm.ntservice", false);

    // monitor property
    public static final boolean CPU_MONITOR_ENABLE =
            JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.server.cpumonitor.enabled", false);
    public static final long CPU_MONITOR_INTERVAL =
            JeusBootstrapPropertyValues.getLongSystemProperty("jeus.server.cpumonitor.interval", 60000);
    public static final boolean PROCESS_CPU_MONITOR_ENABLE =
            JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.server.process.cpumonitor.enabled", false);
    public static final long PROCESS_CPU_MONITOR_INTERVAL =
            JeusBootstrapPropertyValues.getLongSystemProperty("jeus.server.process.cpumonitor.interval", 2000);
    /**
     * The ratio defaults to 0.8 and is read with the double lookup, as is the memory ratio below.
     */
    public static final double PROCESS_CPU_MONITOR_RATIO =
            JeusBootstrapPropertyValues.getDoubleSystemProperty("jeus.server.process.cpumonitor.ratio", 0.8);

    public static final boolean MEMORY_MONITOR_ENABLE =
            JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.server.memorymonitor.enabled", false);
    public static final long MEMORY_MONITOR_INTERVAL =
            JeusBootstrapPropertyValues.getLongSystemProperty("jeus.server.memorymonitor.interval", 2000);
    /**
     * By default the memory monitor samples every 2000 over a duration of 60000, so one duration
     * spans thirty intervals.
     */
    public static final long MEMORY_MONITOR_DURATION =
            JeusBootstrapPropertyValues.getLongSystemProperty("jeus.server.memorymonitor.duration", 60000);
    public static final double MEMORY_MONITOR_RATIO =
            JeusBootstrapPropertyValues.getDoubleSystemProperty("jeus.server.memorymonitor.ratio", 0.8);


    /**
     * Concurrent deploy sockets default to 100 for the domain admin server and 5 for a managed
     * server.
     */
    public static final int DAS_CONCURRENT_SOCKET_NUM = getIntSystemProperty("jeus.domainadminserver.deploy.socket", 100);
    public static final int MS_CONCURRENT_SOCKET_NUM = getIntSystemProperty("jeus.managedserver.deploy.socket", 5);

    public static final boolean NO_LOGGING_JVM = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.server.nologging.jvmlog", false);

    public static final boolean BACKGROUND_WEBADMIN =
            JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.domainadminserver.webadmin.background.deploy", true);

    public static final int CONFIG_FILE_BACKUP_SIZE = JeusBootstrapPropertyValues.getIntSystemProperty("jeus.server.configfile.backup.size", 50);
    
    public static final boolean ENABLE_RESTART_SERVER_IN_MEMORY_SERVICE = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.server.enable.restart.in.memory.shortage", true);
    
    /**
     * Passes null as the default value.
     */
    public static final String JMAP_OPTION = JeusBootstrapPropertyValues.getSystemProperty("jeus.server.heapdump.option.memory.monitor.service", null);

    public static final boolean AUTO_RESTART_OPTION = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.server.autorestart", true);
}
