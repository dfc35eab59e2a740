package jeus.tool.converter.weblogicxslt.wltojeus;

import jeus.tool.manager.WIOParameters;

/**
 * JEUS_WORKING_PATH is built once at class load, so later changes to JEUS_HOME do not reach it.
 */
public class WLParameter
{
	// JEUS_HOME
	public static String JEUS_HOME = WIOParameters.JEUS_HOME;
    public static String FS = System.getProperty("file.separator");
	
	// JEUS_HOME/workspace/convertTmp
	public static String JEUS_WORKING_PATH = JEUS_HOME + FS + "workspace" + FS + "convertTmp"; 
	
	// Context Group과 관련된 ID의 접두사
	public static String CONTEXT_GROUP_PREFIX = "CtxGrp_";	
	
	// Context Group 요약 (context-group-doc) 관련 접두사
	public static String CONTEXT_GROUP_DOC_PREFIX = "GroupDoc_";

}
