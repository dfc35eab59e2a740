/*
 * Creates a minimal deployment descriptor file (an XML declaration and an empty root element with
 * a namespace) inside an archive laid out as a directory. Four public entry points choose the
 * namespace, root element and file name, either fixed or from type-keyed lookup helpers, and pass
 * them to one private writer. The writer picks the META-INF or WEB-INF folder and writes the file
 * only when it is absent.
 */
package jeus.tool.builder.module;

import java.io.File;
import java.io.FileWriter;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.deploy.archivist.AbstractArchive;
import jeus.tool.builder.Constants;

/**
 * Writes empty deployment descriptor files into an archive.
 */
public class EmptyDescriptor {
	
	/**
	 * For a WAR this writes WEB-INF/web.xml with root web-app; for a type the lookups don't list,
	 * both the file name and the root are null.
	 */
	public static void makeJ2eeDescriptor(AbstractArchive archive, ModuleType type) {
		makeDescriptor(archive, type, 
					   " xmlns=\"http://java.sun.com/xml/ns/j2ee\"", 
					   getJ2eeRootElement(type),
					   getJ2eeFileName(type));
	}
	
	/**
	 * For an EAR the root element is application rather than a jeus-prefixed name, and the writer
	 * also adds a deployment-type element to that file.
	 */
	public static void makeJeusDescriptor(AbstractArchive archive, ModuleType type) {
		makeDescriptor(archive, type, 
					   " xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"", 
					   getJeusRootElement(type),
					   getJeusFileName(type));
	}
	
	/**
	 * The file name is the same for every module type; only the target folder changes with the
	 * type.
	 */
	public static void makeJ2eeWebserviceDescriptor(AbstractArchive archive, ModuleType type) {
		makeDescriptor(archive, type, 
					   " xmlns=\"http://java.sun.com/xml/ns/j2ee\"", 
					   "webservices",
					   "webservices.xml");
	}

	public static void makeJeusWebserviceDescriptor(AbstractArchive archive, ModuleType type) {
		makeDescriptor(archive, type, 
					   " xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"", 
					   "jeus-webservices-dd",
					   "jeus-webservices-dd.xml");
	}

	private static void makeDescriptor(AbstractArchive archive, 
									   ModuleType type,
									   String nameSpace,
									   String rootElementName,
									   String fileName) {
		// The archive URI is joined with folder and file name as a file system path, so it must
		// name a directory.
		String archiveURI = archive.getArchiveUri();
		String path = "META-INF";
		// Only a WAR keeps descriptors under WEB-INF; every other type uses META-INF.
		if (type.equals(ModuleType.WAR)) {
			path = "WEB-INF";
		}
		
		File destFile = new File(archiveURI + File.separator + path + Constants.FS + fileName);
		// An existing descriptor is never overwritten, so repeated calls leave the first file in
		// place.
		if (destFile.exists()) {   // check the descriptor file exist. if then skip.
			return;
		}
		
		File folder = destFile.getParentFile();
		if (!folder.exists()) {
			// Creates the missing META-INF or WEB-INF folder and any missing parents; if this
			// fails, opening the writer fails and the error is handled below.
			folder.mkdirs();
		}
		
		FileWriter fout = null;
		boolean failed = false;
		try {
			fout = new FileWriter(destFile);
			// Example for an EJB module through makeJeusDescriptor: the declaration, a blank line,
			// an opening jeus-ejb-dd tag with the namespace attribute, then the closing
			// jeus-ejb-dd tag.
			fout.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");
			fout.write("<" + rootElementName + nameSpace +">\n");
			
			// Only the vendor EAR descriptor gets a body, which states the deployment type.
			if (fileName.equals("jeus-application-dd.xml")) {
				fout.write("<deployment-type>EAR</deployment-type>");
			}
			fout.write("</" + rootElementName + ">\n");
			
			fout.flush();
		} catch (Throwable e) {
			e.printStackTrace();
			failed = true;
		} finally {
			try {
				if (fout != null) {
					fout.close();
				}
				// Removing a partly written file after closing it matters because a later call
				// skips any file that already exists.
				if (failed && destFile != null) {
					destFile.delete();
				}
				if (destFile != null) {
					destFile = null;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Each lookup covers EAR, EJB, WAR, RAR and CAR, and returns null for any other type.
	 */
	private static String getJ2eeFileName(ModuleType type) {
		if (type.equals(ModuleType.EAR)) {
			return "application.xml";
		} else if (type.equals(ModuleType.EJB)) {
			return "ejb-jar.xml";
		} else if (type.equals(ModuleType.WAR)) {
			return "web.xml";
		} else if (type.equals(ModuleType.RAR)) {
			return "ra.xml";
		} else if (type.equals(ModuleType.CAR)) {
			return "application-client.xml";
		}
		return null;
	}
	
	private static String getJ2eeRootElement(ModuleType type) {
		if (type.equals(ModuleType.EAR)) {
			return "application";
		} else if (type.equals(ModuleType.EJB)) {
			return "ejb-jar";
		} else if (type.equals(ModuleType.WAR)) {
			return "web-app";
		} else if (type.equals(ModuleType.RAR)) {
			return "connector";
		} else if (type.equals(ModuleType.CAR)) {
			return "application-client";
		}
		return null;
	}
	
	private static String getJeusFileName(ModuleType type) {
		if (type.equals(ModuleType.EAR)) {
			return "jeus-application-dd.xml";
		} else if (type.equals(ModuleType.EJB)) {
			return "jeus-ejb-dd.xml";
		} else if (type.equals(ModuleType.WAR)) {
			return "jeus-web-dd.xml";
		} else if (type.equals(ModuleType.RAR)) {
			return "jeus-connector-dd.xml";
		} else if (type.equals(ModuleType.CAR)) {
			return "jeus-client-dd.xml";
		}
		return null;
	}
	
	private static String getJeusRootElement(ModuleType type) {
		if (type.equals(ModuleType.EAR)) {
			return "application";
		} else if (type.equals(ModuleType.EJB)) {
			return "jeus-ejb-dd";
		} else if (type.equals(ModuleType.WAR)) {
			return "jeus-web-dd";
		} else if (type.equals(ModuleType.RAR)) {
			return "jeus-connector-dd";
		} else if (type.equals(ModuleType.CAR)) {
			return "jeus-client-dd";
		}
		return null;
	}
}
