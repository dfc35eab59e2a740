package jeus.security.base;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import jeus.net.impl.NodeInfo;
import jeus.util.JeusPort;
import jeus.util.JeusProperties;
import jeus.util.VirtualDNS;
import jeus.util.properties.JeusNetPropertyValues;

/**
 * The configuration the security system is installed with (see
 * {@link jeus.security.spi.SecurityInstaller#installSecurity(Environment)}). Exactly one of
 * master, slave and client says what the process is: the node manager (master), an engine
 * container (slave) or a client tool. The environment of each process is also sent to the
 * processes it connects to, so it is Serializable.
 */
public class Environment implements Serializable {
    /** The node manager, which holds the security repositories. */
    public boolean master = false;

    /** An engine container, which reads the repositories of the node it belongs to. */
    public boolean slave = false;

    /** A client (console, tool, application client). */
    public boolean client = false;

    /** A client that authenticates its subjects on the server at login. */
    public boolean requiresLocalAuthentication = false;

    /** A client that manages the server's subjects and policies. */
    public boolean requiresSecurityManagement = false;

    public boolean requiresSecureConnection = false;

    /** The security domains the process works with. */
    public String[] domains = new String[]{"SYSTEM_DOMAIN", Domain.DEFAULT_APPLICATION_DOMAIN_NAME};

    /** Class names of the SubjectFactoryService of each domain of a client, by position. */
    public String[] clientSubjectFactoryServiceClassnames = null;

    public String defaultDomainName = "SYSTEM_DOMAIN";

    /** The directory holding one directory per domain with its accounts and policies files. */
    public String baseSecurityConfigurationDirectory = defaultSecurityDirectory();

    /** The port of the security network service of this process. */
    public int baseSecurityPort = JeusPort.Security;

    public String localHostName = JeusNetPropertyValues.LOCAL_HOSTNAME;

    /**
     * The hosts and security ports of the nodes this process connects to; without a port of its
     * own a host is reached on baseSecurityPort.
     */
    public String[] hostNames = new String[]{JeusNetPropertyValues.LOCAL_HOSTNAME};

    public int[] remoteBaseSecurityPorts = null;

    public boolean enableNIO = true;

    /** Security is on unless this is false. */
    public boolean securitySwitch = true;

    /** The class name of the JAAS callback handler of the installed login modules. */
    public String jaasCallbackHandler = "jeus.security.impl.callback.CommandLineCallbackHandler";

    /** When the security system of this process was installed, -1 before. */
    public long startTime = -1;

    /** The security-domain configurations of JEUSMain.xml by domain name. */
    public transient Map domainsInfoMap = new Hashtable();

    private int retries = 10;

    private boolean enableClientAznCache = true;

    public Environment() {
    }

    private static String defaultSecurityDirectory() {
        return JeusProperties.JEUS_CONFIG_HOME + File.separator + VirtualDNS.LOCAL_VIRTUALNAME
                + File.separator + "security";
    }

    public static Environment getMasterConfiguration() {
        Environment env = new Environment();
        env.master = true;
        return env;
    }

    public static Environment getSlaveConfiguration() {
        Environment env = new Environment();
        env.slave = true;
        return env;
    }

    /** A client that manages the subjects and policies of a server: consoles and tools. */
    public static Environment getSecurityManagementClientConfiguration() {
        Environment env = new Environment();
        env.client = true;
        env.requiresSecurityManagement = true;
        env.requiresLocalAuthentication = true;
        return env;
    }

    /** A client that only authenticates its users on the server. */
    public static Environment getBasicLocalAuthClientConfiguration() {
        Environment env = new Environment();
        env.client = true;
        env.requiresLocalAuthentication = true;
        return env;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public boolean isEnableClientAznCache() {
        return enableClientAznCache;
    }

    /**
     * The address of the security service of the process this environment describes.
     */
    public NodeInfo getNodeInfo() {
        return new NodeInfo(localHostName, baseSecurityPort, JeusPort.Security_ID, 0);
    }

    public String toString() {
        return "Environment[" + (master ? "master" : slave ? "slave" : client ? "client" : "none")
                + ", host=" + localHostName + ":" + baseSecurityPort
                + ", domains=" + (domains == null ? null : Arrays.asList(domains))
                + ", default domain=" + defaultDomainName
                + ", configuration=" + baseSecurityConfigurationDirectory
                + ", remote=" + (hostNames == null ? null : Arrays.asList(hostNames)) + "]";
    }
}
