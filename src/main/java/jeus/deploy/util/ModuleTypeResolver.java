package jeus.deploy.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.deploy.archivist.AbstractArchive;

/**
 * Tells the module type of an archive from its standard descriptor, else from its layout and
 * name: application.xml gives an EAR, ejb-jar.xml an EJB module, web.xml or WEB-INF a WAR,
 * application-client.xml (or a Main-Class) an application client, ra.xml a resource adapter.
 */
public class ModuleTypeResolver {
	private static final String APPLICATION_DD = "META-INF/application.xml";
	private static final String EJB_DD = "META-INF/ejb-jar.xml";
	private static final String WEB_DD = "WEB-INF/web.xml";
	private static final String CLIENT_DD = "META-INF/application-client.xml";
	private static final String CONNECTOR_DD = "META-INF/ra.xml";

	private ModuleTypeResolver() {
	}

	/**
	 * The standard descriptor entry of the module type, or null.
	 */
	public static String getEntry(ModuleType moduleType) {
		if (ModuleType.EAR.equals(moduleType))
			return APPLICATION_DD;
		if (ModuleType.EJB.equals(moduleType))
			return EJB_DD;
		if (ModuleType.WAR.equals(moduleType))
			return WEB_DD;
		if (ModuleType.CAR.equals(moduleType))
			return CLIENT_DD;
		if (ModuleType.RAR.equals(moduleType))
			return CONNECTOR_DD;
		return null;
	}

	/**
	 * The module type of the archive, or null if it cannot be told.
	 */
	public static ModuleType getModuleType(AbstractArchive archive) throws IOException {
		if (archive == null)
			return null;
		ModuleType[] byDescriptor = { ModuleType.EAR, ModuleType.EJB, ModuleType.WAR, ModuleType.CAR, ModuleType.RAR };
		for (int i = 0; i < byDescriptor.length; i++) {
			if (archive.contains(getEntry(byDescriptor[i])))
				return byDescriptor[i];
		}

		String uri = archive.getArchiveUri();
		String name = uri == null ? "" : uri.toLowerCase();
		if (name.endsWith("/") || name.endsWith("\\"))
			name = name.substring(0, name.length() - 1);
		if (name.endsWith(".ear"))
			return ModuleType.EAR;
		if (name.endsWith(".war"))
			return ModuleType.WAR;
		if (name.endsWith(".rar"))
			return ModuleType.RAR;

		boolean hasClasses = false;
		for (Enumeration e = archive.entries(); e.hasMoreElements();) {
			String entry = String.valueOf(e.nextElement()).replace('\\', '/');
			if (entry.startsWith("WEB-INF/"))
				return ModuleType.WAR;
			if (entry.endsWith(".class"))
				hasClasses = true;
		}
		Manifest manifest = archive.getManifest();
		if (manifest != null && manifest.getMainAttributes().getValue(Attributes.Name.MAIN_CLASS) != null)
			return ModuleType.CAR;
		if (name.endsWith(".jar") || hasClasses)
			return ModuleType.EJB;
		return null;
	}
}
