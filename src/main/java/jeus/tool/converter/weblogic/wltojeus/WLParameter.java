/*
 * Holds shared values for the conversion: the JEUS home taken from WIOParameters, the platform
 * file separator, a temporary working directory under JEUS home and two context-group name
 * prefixes.
 */
package jeus.tool.converter.weblogic.wltojeus;

import jeus.tool.manager.WIOParameters;

public class WLParameter
{
	/*=============================================================================
		CONSTANCE VARIABLE .......
	 =============================================================================*/
	public static String JEUS_HOME = WIOParameters.JEUS_HOME;
	public static String FS        = System.getProperty("file.separator");
	
	/**
	 * Built once at class load from the JEUS_HOME copy above, giving workspace/convertTmp under
	 * JEUS home; later changes to WIOParameters.JEUS_HOME do not reach it.
	 */
	public static String JEUS_WORKING_PATH  = new StringBuffer().append(JEUS_HOME).append(FS).append("workspace").append(FS).append("convertTmp").toString();

	public static String CONTEXT_GROUP_PREFIX  = "CtxGrp_";
	public static String CONTEXT_GROUP_DOC_PREFIX  = "GroupDoc_";
}
