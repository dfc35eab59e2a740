package jeus.tool.common;

/**
 * The paths of the deployment tools, under the name the tool classes import: those of
 * WIOParameters, the separator as a char and the directory of the resource adapter descriptors.
 */
public class Parameters extends jeus.tool.manager.WIOParameters {
	public static final char FSC = FS_CHAR;

	/** Where the connector tools keep the ra.xml descriptors of the data sources. */
	public static final String RAR_LIB_DIR = JEUS_HOME + FS + "lib" + FS + "datasource";
}
