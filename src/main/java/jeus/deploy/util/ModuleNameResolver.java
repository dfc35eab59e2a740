package jeus.deploy.util;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.deploy.archivist.AbstractArchive;

/**
 * The default name of a module inside an EAR: its URI without the module extension, e.g.
 * "web/shop.war" gives "web/shop". The nominated name is used when the URI is not given.
 */
public class ModuleNameResolver {
	private ModuleNameResolver() {
	}

	public static String getModuleNameInEAR(AbstractArchive earArchive, String moduleUri, String nominatedName, ModuleType type) {
		String uri = moduleUri != null ? moduleUri : nominatedName;
		if (uri == null)
			return null;
		uri = uri.replace('\\', '/');
		while (uri.endsWith("/"))
			uri = uri.substring(0, uri.length() - 1);
		String extension = type == null ? null : type.getModuleExtension();
		if (extension != null && uri.toLowerCase().endsWith(extension))
			return uri.substring(0, uri.length() - extension.length());
		int dot = uri.lastIndexOf('.');
		return dot > uri.lastIndexOf('/') ? uri.substring(0, dot) : uri;
	}
}
