/*
 * Defines constants for the builder: the file separator, the language, directories under the JEUS
 * home, deployment module types, action commands, deploy modes, a default font, and integer codes
 * for context types. General context codes run from 0 to 12, and deployment codes use the 1100 and
 * 1120 ranges, so no two codes share a value.
 */
package jeus.tool.builder;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusProperties;

public interface WIOParameters 
{
	/**
	 * As in Constants, FS_CHAR takes the first character of the "file.separator" property.
	 */
	String FS = System.getProperty("file.separator");
	char FS_CHAR = FS.charAt(0);
	
	String TRUEV = "true";
	String FALSEV = "false";
	String XML = "xml";

	// language
	String LANG_ENGLISH = "english";
	String LANG_KOREA = "korea";

	/**
	 * LANGUAGE is fixed to the English value. The Korean name is defined, but it is not selected
	 * here.
	 */
	String LANGUAGE = LANG_ENGLISH;
	
	String JEUS_HOME = JeusBootstrapProperties.JEUS_HOME;

	String CONFIG = "config";
	String CONFIG_DIR = JeusProperties.JEUS_CONFIG_HOME;
	/**
	 * For example, WORKING_DIR nests inside WORKSPACE_DIR and becomes
	 * "/opt/jeus/workspace/deployment" when JEUS_HOME is "/opt/jeus".
	 */
	String WORKSPACE_DIR = JEUS_HOME + FS + "workspace";
	String WORKING_DIR = WORKSPACE_DIR + FS + "deployment";

	ModuleType MODULE_TYPE_EAR =  ModuleType.EAR;
	ModuleType MODULE_TYPE_EJB =  ModuleType.EJB;
	ModuleType MODULE_TYPE_CAR =  ModuleType.CAR;
	ModuleType MODULE_TYPE_RAR =  ModuleType.RAR;
	ModuleType MODULE_TYPE_WAR =  ModuleType.WAR;

	String ACTION_COMMAND_OK = "Ok";
	String ACTION_COMMAND_CANCEL = "Cancel";
	String ACTION_COMMAND_NEXT = "Next";
	String ACTION_COMMAND_BACK = "Back";
	String ACTION_COMMAND_FINISH = "Finish";

	/**
	 * The two deploy modes, one for directories and one for archives, have distinct nonzero
	 * values.
	 */
	int DEPLOY_MODE_DIR = 1;
	int DEPLOY_MODE_JAR = 2;
	
	/**
	 * These are the default font family name and size.
	 */
	int FONT_SIZE = 13;
	String FONT = "gulim";

	// context type
	int CONTEXT_TYPE_TOOL_OPTION = -10;	
	int CONTEXT_TYPE_DEFAULT = 0;
	int CONTEXT_TYPE_SYSTEM = 1;
	int CONTEXT_TYPE_EJB_ENGINE = 2;
	int CONTEXT_TYPE_JMS_ENGINE = 3;	
	int CONTEXT_TYPE_WEB_ENGINE = 4;
	int CONTEXT_TYPE_WS_ENGINE = 5;	
	int CONTEXT_TYPE_SECURITY_CONFIG = 6;
	int CONTEXT_TYPE_SECURITY_REALM = 7;
	int CONTEXT_TYPE_NODE = 8;
	int CONTEXT_TYPE_ENGINE_CONTAINER = 9;
	int CONTEXT_TYPE_ENGINE_GROUP = 10;	
	int CONTEXT_TYPE_DATASOURCE = 11;	
	int CONTEXT_TYPE_DATABASE = 12;
	
	/**
	 * DEPLOY_MODULE, at 1110, lies just above the 1100 to 1109 deployment codes and below the 1120
	 * to 1124 action codes.
	 */
	int DEPLOY_MODULE = 1110;
	int CONTEXT_TYPE_DEPLOY_EJB_MODULE = 1100;
	int CONTEXT_TYPE_DEPLOY_WEB_MODULE = 1101;
	int CONTEXT_TYPE_DEPLOY_CLIENT_MODULE = 1102;
	int CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE = 1103;
	int CONTEXT_TYPE_DEPLOY_EJB_BEAN = 1104;
	int CONTEXT_TYPE_DEPLOY_RAR_MODULE = 1105;
	int CONTEXT_TYPE_DEPLOY_SERVLET = 1106;
	
	int CONTEXT_TYPE_DEPLOY_JEUS_DD = 1107;
	int CONTEXT_TYPE_DEPLOY_JEUS_CLIENT_DD = 1108;
	int CONTEXT_TYPE_DEPLOY_JEUS_WEB_DD = 1109;
	
	int CONTEXT_TYPE_DEPLOY_ACTION_APPLICATION = 1120;
	int CONTEXT_TYPE_DEPLOY_ACTION_EJB = 1121;
	int CONTEXT_TYPE_DEPLOY_ACTION_WEB = 1122;
	int CONTEXT_TYPE_DEPLOY_ACTION_CLIENT = 1123;
	int CONTEXT_TYPE_DEPLOY_ACTION_RAR = 1124;
	
	String STACK_TRACE_PREFIX = "<<__Exception__>>";
	String STACK_TRACE_POSTFIX = "<<__!Exception__>>";
}
