package jeus.cdi.util;

/**
 * What the CDI deployment knows of an archive of an application: its kind decides how its bean
 * archive is found (META-INF/beans.xml of a jar, WEB-INF/beans.xml of a web module) and which
 * bean archives it can see.
 */
public class CDIArchiveInfo {
	/** The kinds of archives a bean archive comes from. */
	public enum ArchiveType {
		/** the application (EAR) itself */
		EAR,
		/** an EJB module */
		EJB,
		/** a web module (WAR) */
		WAR,
		/** a library jar of the application or of a module */
		LIB
	}
}
