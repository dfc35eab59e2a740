/*
 * Maps a module kind to the path of its standard or server-specific deployment descriptor. The
 * ModuleType overloads build paths under the assembly directories from Constants. The String
 * overloads match J2EE type names and return paths relative to the module root, using the platform
 * separator. The two Descriptor methods return archive entry names joined with '/'. Every method
 * returns null for an unmatched kind.
 */
package jeus.tool.builder.util;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.J2EEApplication;
import jeus.management.j2ee.ResourceAdapterModule;
import jeus.management.j2ee.WebModule;
import jeus.tool.builder.Constants;

public class ModuleUtil {
	/**
	 * Copied once from Constants.FS when the class loads, and used only by the String overloads.
	 */
	private static String FS = Constants.FS;

	public static String getStandardFileName(ModuleType moduleType) {
		String descFile = null;

		// A null moduleType throws NullPointerException here, because equals is called on it.
		if ( moduleType.equals( ModuleType.EAR ) ) {
			// Only EAR uses the EAR directory's META-INF. The other module kinds use
			// DIR_ASSEMBLY_METAINF or, for WAR, DIR_ASSEMBLY_WEBINF.
			descFile = Constants.DIR_ASSEMBLY_EAR_METAINF + Constants.FS
					+ "application.xml";
		} else if ( moduleType.equals( ModuleType.EJB ) ) {
			descFile = Constants.DIR_ASSEMBLY_METAINF + Constants.FS
					+ "ejb-jar.xml";
		} else if ( moduleType.equals( ModuleType.CAR ) ) {
			descFile = Constants.DIR_ASSEMBLY_METAINF + Constants.FS
					+ "application-client.xml";
		} else if ( moduleType.equals( ModuleType.RAR ) ) {
			descFile = Constants.DIR_ASSEMBLY_METAINF + Constants.FS + "ra.xml";
		} else if ( moduleType.equals( ModuleType.WAR ) ) {
			descFile = Constants.DIR_ASSEMBLY_WEBINF + Constants.FS + "web.xml";
		}

		return descFile;
	}

	public static String getStandardFileName(String moduleType) {
		String descFile = null;

		if ( moduleType.equals( J2EEApplication.J2EE_TYPE ) ) {
			descFile = "META-INF" + FS + "application" + ".xml";
		} else if ( moduleType.equals( EJBModule.J2EE_TYPE ) ) {
			descFile = "META-INF" + FS + "ejb-jar.xml";
		} else if ( moduleType.equals( "AppClientModule" ) ) {
			descFile = "META-INF" + FS + "application-client.xml";
		} else if ( moduleType.equals( ResourceAdapterModule.J2EE_TYPE ) ) {
			descFile = "META-INF" + FS + "ra.xml";
		} else if ( moduleType.equals( WebModule.J2EE_TYPE ) ) {
			descFile = "WEB-INF" + FS + "web.xml";
		}

		return descFile;
	}
	
	public static String getJ2eeDescriptorFileName(ModuleType moduleType){
	    String descFile = null;
        if ( moduleType.equals(ModuleType.EAR) ) {
            // Forward slashes are kept on every platform, since archive entry names use '/'.
            descFile = "META-INF/application.xml";
        } else if (moduleType.equals(ModuleType.EJB) ) {
            descFile = "META-INF/ejb-jar.xml";
        } else if (moduleType.equals(ModuleType.CAR) ) {
            descFile = "META-INF/application-client.xml";
        } else if (moduleType.equals(ModuleType.RAR) ) {
            descFile = "META-INF/ra.xml";
        } else if (moduleType.equals(ModuleType.WAR) ) {
            descFile = "WEB-INF/web.xml";
        }

        return descFile;
	}
	
    public static String getJeusDescriptorFileName(ModuleType moduleType){
        String descFile = null;
        if ( moduleType.equals(ModuleType.EAR) ) {
            // Covers the same five kinds as getJ2eeDescriptorFileName but names the server's own
            // descriptor beside the standard one. For example, WAR gives WEB-INF/jeus-web-dd.xml
            // next to WEB-INF/web.xml.
            descFile = "META-INF/jeus-application-dd.xml";
        } else if (moduleType.equals(ModuleType.EJB) ) {
            descFile = "META-INF/jeus-ejb-dd.xml";
        } else if (moduleType.equals(ModuleType.CAR) ) {
            descFile = "META-INF/jeus-client-dd.xml";
        } else if (moduleType.equals(ModuleType.RAR) ) {
            descFile = "META-INF/jeus-connector-dd.xml";
        } else if (moduleType.equals(ModuleType.WAR) ) {
            descFile = "WEB-INF/jeus-web-dd.xml";
        }

        return descFile;
	}

	
	/**
	 * Assembly-directory counterpart of getJeusDescriptorFileName, laid out like
	 * getStandardFileName(ModuleType) with the same EAR special case.
	 */
	public static String getJeusFileName(ModuleType moduleType) {
		String descFile = null;

		if ( moduleType.equals( ModuleType.EAR ) ) {
			descFile = Constants.DIR_ASSEMBLY_EAR_METAINF + Constants.FS
					+ "jeus-application-dd.xml";
		} else if ( moduleType.equals( ModuleType.EJB ) ) {
			descFile = Constants.DIR_ASSEMBLY_METAINF + Constants.FS
					+ "jeus-ejb-dd.xml";
		} else if ( moduleType.equals( ModuleType.CAR ) ) {
			descFile = Constants.DIR_ASSEMBLY_METAINF + Constants.FS
					+ "jeus-client-dd.xml";
		} else if ( moduleType.equals( ModuleType.RAR ) ) {
			descFile = Constants.DIR_ASSEMBLY_METAINF + Constants.FS
					+ "jeus-connector-dd.xml";
		} else if ( moduleType.equals( ModuleType.WAR ) ) {
			descFile = Constants.DIR_ASSEMBLY_WEBINF + Constants.FS
					+ "jeus-web-dd.xml";
		}

		return descFile;
	}

	/**
	 * Kept in step with getStandardFileName(String): it matches the same type names and uses the
	 * same root directories, and only the file names differ.
	 */
	public static String getJeusFileName(String moduleType) {
		String descFile = null;

		if ( moduleType.equals( J2EEApplication.J2EE_TYPE ) ) {
			descFile = "META-INF" + FS + "jeus-application-dd.xml";
		} else if ( moduleType.equals( EJBModule.J2EE_TYPE ) ) {
			descFile = "META-INF" + FS + "jeus-ejb-dd.xml";
		} else if ( moduleType.equals( "AppClientModule" ) ) {
			descFile = "META-INF" + FS + "jeus-client-dd.xml";
		} else if ( moduleType.equals( ResourceAdapterModule.J2EE_TYPE ) ) {
			descFile = "META-INF" + FS + "jeus-connector-dd.xml";
		} else if ( moduleType.equals( WebModule.J2EE_TYPE ) ) {
			descFile = "WEB-INF" + FS + "jeus-web-dd.xml";
		}

		return descFile;
	}
}
