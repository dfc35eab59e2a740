package jeus.server;

import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;

/**
 * The permissions of a server's operations, on the resource "jeus.server.SERVER_NAME"; and the
 * name of the domain's resource.
 */
public class JeusServerPermissions {
	/** Sending a file to the server. */
	public final ResourcePermission ftp;
	/** Fetching a file from the server. */
	public final ResourcePermission rftp;

	public JeusServerPermissions(String serverName) {
		String permissionName = "jeus.server." + serverName;
		ftp = PermissionMaker.makeResourcePermission(permissionName, "ftp");
		rftp = PermissionMaker.makeResourcePermission(permissionName, "rftp");
	}

	/** The resource of the domain (as the domain MBean's); the actions of domain services are on it. */
	public static String getDomainPermissionName() {
		return "jeus.domain";
	}
}
