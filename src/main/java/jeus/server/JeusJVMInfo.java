package jeus.server;

import java.io.Serializable;

/**
 * What a server tells of its JVM and installation (version, patches, licence, OS, Java, class
 * path, arguments, system properties and uptime); a client prints it.
 */
public interface JeusJVMInfo extends Serializable {
}
