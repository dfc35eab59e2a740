/*
 * Holds process-wide settings in static fields that argument parsing writes and class loading
 * reads: the generation mode, the directories and the package name, starting in base mode.
 */
package jeus.util;

/**
 *
 * class : JeusDDStatic
 * Static settings used to generate Standard DeploymentDescriptor
 */

public class JeusDDStatic
{
	public static final String FS = System.getProperty("file.separator");
	public static final int PKG_MODE = 1;
	public static final int BASE_MODE = 2;
 
	public static int DD_MODE = BASE_MODE;
	public static String BASE_DIR = null;
	public static String PKG_URL = null;
	public static String SRC_DIR = null;
	public static String DEST_DIR = System.getProperty("user.dir");
}
