package jeus.tool.manager;

import jeus.tool.builder.constant.WIOParameter;

/**
 * The settings and file-type tables of the GUI manager and the tools. The constants, the mutable
 * tool options and the type lookups (getPublicID, getSystemID, getMainFileName, getConfigName,
 * getDeployDDContext) are those of WIOParameter, whose static fields this class shares; it adds
 * the few settings the manager keeps besides.
 */
public class WIOParameters extends WIOParameter {

	/** The language of the screens: "English", "Korean" or "Japanese". */
	public static String LANGUAGE = "English";

	/** The short host name of this machine. */
	public static String LOCAL_HOST_NAME = HOST_NAME;

	/** "JAR" to send a module to a node as its archive; anything else sends it unpacked. */
	public static String DEPLOY_MODE = System.getProperty("jeus.tool.deploymode");
}
