/*
 * Gathers shared constants for the builder tool: the platform file separator, language and
 * look-and-feel class names, directories under the JEUS home and config home, deployment module
 * types, JEUS and standard descriptor and schema file names, archive directory layouts, action
 * command strings and a pair of stack-trace markers. Each path is built by joining strings with
 * the separator when the interface is initialized, so it reflects the home values read at that
 * moment.
 */
package jeus.tool.builder;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusProperties;

public interface Constants {
	/**
	 * FS is read from the "file.separator" system property, and FS_CHAR is its first character. If
	 * the property were missing, FS would be null and charAt would throw, failing initialization
	 * of the interface.
	 */
	String FS = System.getProperty("file.separator");
	char FS_CHAR = FS.charAt(0);

	String TRUEV = "true";
	String FALSEV = "false";
	String XML = "xml";

	// Language
	String LANG_ENGLISH = "english";
	String LANG_JAPANESE = "japanese";
	String LANG_CHINESE = "chinese";
	String LANG_KOREA = "korea";

	// Look and Feels
	String CLASS_LOOKANDFEEL_MODIF = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
	String CLASS_LOOKANDFEEL_METAL = "javax.swing.plaf.metal.MetalLookAndFeel";
	String CLASS_LOOKANDFEEL_WINDOWS = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";

	// Jeus Direcory Values
	String JEUS_HOME = JeusBootstrapProperties.JEUS_HOME;
	String JEUS_CONFIG_HOME = JeusProperties.JEUS_CONFIG_HOME;
	/**
	 * For example, with JEUS_HOME "/opt/jeus" and "/" as separator, JEUS_WEBHOME is
	 * "/opt/jeus/webhome" and JEUS_ASSEMBLY_DIR is "/opt/jeus/workspace/assembly".
	 */
	String JEUS_WEBHOME = JEUS_HOME + FS + "webhome";
	String JEUS_ASSEMBLY_DIR = JEUS_HOME + FS + "workspace" + FS + "assembly";
	String JEUS_ASSEMBLY_EAR_DIR = JEUS_HOME + FS + "workspace" + FS + "_ear_archive";

	// Module Type (Deployment)
	ModuleType MODULE_TYPE_EAR = ModuleType.EAR;
	ModuleType MODULE_TYPE_EJB = ModuleType.EJB;
	ModuleType MODULE_TYPE_CAR = ModuleType.CAR;
	ModuleType MODULE_TYPE_RAR = ModuleType.RAR;
	ModuleType MODULE_TYPE_WAR = ModuleType.WAR;

	// JEESS Configuration
	String TOOL_OPTION = "tool-option.xml";
	/**
	 * The tool option file path is the config home joined with "tool-option.xml".
	 */
	String TOOL_OPTION_PATH = JEUS_CONFIG_HOME + FS + TOOL_OPTION;
	String LOCALHOST_NAME = "localhost";
	String LOCALHOST_ADDRESS = "127.0.0.1";

	/**
	 * JEUS descriptor names; the standard descriptor names and the matching JEUS schema names
	 * follow.
	 */
	String JEUS_EAR_DD = "jeus-application-dd.xml";
	String JEUS_EJB_DD = "jeus-ejb-dd.xml";
	String JEUS_WEB_DD = "jeus-web-dd.xml";
	String JEUS_CONNECTOR_DD = "jeus-connector-dd.xml";
	String JEUS_CLIENT_DD = "jeus-client-dd.xml";
	String JEUS_WS_DD = "jeus-webservices-dd.xml";
	String JEUS_WS_CLIENT_DD = "jeus-webservices-client-dd.xml";
	String JEUS_WS_CONFIG_DD = "jeus-webservices-config.xml";

	String STD_EAR_DD = "application.xml";
	String STD_EJB_DD = "ejb-jar.xml";
	String STD_WEB_DD = "web.xml";
	String STD_WS_DD = "webservices.xml";
	String STD_CONNECTOR_DD = "ra.xml";
	String STD_CLIENT_DD = "application-client.xml";
	String STD_WS_RPC_DD = "jax-rpc-mapping.xml";

	String JEUS_EAR_XSD = "jeus-application-dd.xsd";
	String JEUS_EJB_XSD = "jeus-ejb-dd.xsd";
	String JEUS_WEB_XSD = "jeus-web-dd.xsd";
	String JEUS_CONNECTOR_XSD = "jeus-connector-dd.xsd";
	String JEUS_CLIENT_XSD = "jeus-client-dd.xsd";
	String JEUS_WS_XSD = "jeus-webservices-dd.xsd";
	String JEUS_WS_CLIENT_XSD = "jeus-webservices-client-dd.xsd";
	String JEUS_WS_CONFIG_XSD = "jeus-webservices-config.xsd";

	// J2EE Directory and Files
	String DIR_APP_INF = "APP-INF";
	/**
	 * These paths are relative to an archive root, so on a "/" platform DIR_WEB_INF_LIB is
	 * "WEB-INF/lib".
	 */
	String DIR_APP_INF_CLASSES = DIR_APP_INF + FS + "classes";
	String DIR_APP_INF_LIB = DIR_APP_INF + FS + "lib";
	String DIR_META_INF = "META-INF";
	String DIR_WEB_INF = "WEB-INF";
	String DIR_WEB_INF_CLASSES = DIR_WEB_INF + FS + "classes";
	String DIR_WEB_INF_LIB = DIR_WEB_INF + FS + "lib";

	/**
	 * These are absolute paths, built by appending the archive subdirectories to the assembly
	 * workspace directories.
	 */
	String DIR_ASSEMBLY_EAR_METAINF = JEUS_ASSEMBLY_EAR_DIR + FS + "META-INF";
	String DIR_ASSEMBLY_METAINF = JEUS_ASSEMBLY_DIR + FS + "META-INF";
	String DIR_ASSEMBLY_WEBINF = JEUS_ASSEMBLY_DIR + FS + "WEB-INF";
	String DIR_ASSEMBLY_APPINF = JEUS_ASSEMBLY_DIR + FS + "APP-INF";

	// Action Commnad
	String ACTION_COMMAND_OK = "Ok";
	String ACTION_COMMAND_CANCEL = "Cancel";
	String ACTION_COMMAND_NEXT = "Next";
	String ACTION_COMMAND_BACK = "Back";
	String ACTION_COMMAND_FINISH = "Finish";

	/**
	 * The opening and closing markers differ only by the "!" in the closing one.
	 */
	String STACK_TRACE_PREFIX = "<<__Exception__>>";
	String STACK_TRACE_POSTFIX = "<<__!Exception__>>";
}
