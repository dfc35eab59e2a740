package jeus.server.util;

import java.io.File;

import jeus.server.DomainContext;
import jeus.server.JeusEnvironment;
import jeus.util.JeusProperties;

/**
 * Turns a path that a client gives into the path on this machine: "${JEUS_HOME}" stands for the
 * installation directory (and "${DOMAIN_HOME}" for the domain's directory), a relative path is
 * taken from there, and '/' or '\' become this system's separator. A few prefixes name the
 * directories of the domain and the server (see getDasDependentPath).
 */
public class ServerUtil {
	public static final String JEUS_HOME_VARIABLE = "${JEUS_HOME}";
	public static final String DOMAIN_HOME_VARIABLE = "${DOMAIN_HOME}";

	/**
	 * The path on this node of a file that an administrator names (ftp, rftp); the tools' roots
	 * "jeus:/", "ear:/" and "servlet:/" stand for the installation, EAR and servlet homes
	 * ("jeus:/config/" for the node's configuration home).
	 */
	public static String getNodeDependentPath(String path) {
		if (path.startsWith("jeus:/config/"))
			return resolve(path.substring("jeus:/config/".length()), JeusProperties.JEUS_CONFIG_HOME);
		if (path.startsWith("jeus:/"))
			return resolve(path.substring("jeus:/".length()), JeusProperties.JEUS_HOME);
		if (path.startsWith("ear:/"))
			return resolve(path.substring("ear:/".length()), JeusProperties.JEUS_EAR_HOME);
		if (path.startsWith("servlet:/"))
			return resolve(path.substring("servlet:/".length()), JeusProperties.JEUS_SERVLET_HOME);
		return resolve(path, JeusProperties.JEUS_HOME);
	}

	/** The path on this server of a file of the domain (application and plan uploads). */
	public static String getDasDependentPath(String path) {
		DomainContext domain = JeusEnvironment.currentDomain();
		String base = domain == null ? JeusProperties.JEUS_HOME : domain.getRootPath();
		// "temp:/" names the domain's upload directory, "servertemp:/" this server's temporary
		// directory and "config:/" the domain's config directory
		if (domain != null && path.startsWith("temp:/"))
			return resolve(path.substring("temp:/".length()), domain.getUploadDirPath());
		if (path.startsWith("servertemp:/") && JeusEnvironment.currentServerContext() != null)
			return resolve(path.substring("servertemp:/".length()), JeusEnvironment.currentServerContext().getTmpDirPath());
		if (domain != null && path.startsWith("config:/"))
			return resolve(path.substring("config:/".length()), domain.getConfigDirPath());
		if (domain != null)
			path = path.replace(DOMAIN_HOME_VARIABLE, domain.getRootPath());
		return resolve(path, base);
	}

	private static String resolve(String path, String base) {
		path = path.replace(JEUS_HOME_VARIABLE, JeusProperties.JEUS_HOME);
		path = path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
		File file = new File(path);
		if (!file.isAbsolute())
			file = new File(base, path);
		return file.getPath();
	}
}
