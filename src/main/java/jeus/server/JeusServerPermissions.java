package jeus.server;

/**
 * Names of the resources that the server's permissions are granted on.
 */
public class JeusServerPermissions {
	/** The resource of the domain (as the domain MBean's); the actions of domain services are on it. */
	public static String getDomainPermissionName() {
		return "jeus.domain";
	}
}
