/*
 * Holds the shared constants and mutable settings of the deployment and configuration tool: the
 * file separator, directory paths built from the home directories, descriptor and schema file
 * names, and integer context-type codes. The lookup methods that take an int code test it against
 * those codes in an if-else chain using ==, so the first matching branch wins and any unmatched
 * code falls through to a fixed fallback value. getContextTypeFromModule turns a ModuleType into a
 * deploy code, and getDeployDDContext turns that code into a vendor descriptor code. getPublicID,
 * getSystemID, getConfigName, getMainFileName and getFileDescription then give the doctype
 * identifiers, the file name or the label for that code. Fields such as DTD_PATH, HOST_NAME and
 * IS_IP_HOST are plain mutable statics shared by all callers, and a static initializer overwrites
 * HOST_NAME when the class loads.
 */
package jeus.tool.builder.constant;

import java.awt.Color;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusProperties;
import jeus.util.properties.JeusNetPropertyValues;
import jeus.util.properties.JeusPropertyValues;

public class WIOParameter
{
  // 관련 기존 툴에서 같은 정보를 가지고 있던 많은 constant 들을 가지고 있던 클래스 
  // takes care of residuals of other tools 

  public final static String FS = System.getProperty("file.separator");
  /**
   * Takes the first character of the separator string, which is a single character on common
   * platforms: '/' on Unix and '\' on Windows.
   */
  public final static char FS_CHAR = FS.charAt(0);

  public final static String XML = "xml";
  public static final String LANG_ENGLISH = "english";
  public static final String LANG_KOREA = "korea";


  public static final String SERVLET_HOME_AUTO = "servlet:";
  public static final String WEB_INF = "WEB-INF";
  public static final String META_INF = "META-INF";
  public static final String SOURCE_JAR_AUTO = "ejb:/sourceJar.jar";

  public static final String STD_NAMESPACE = "http://java.sun.com/xml/ns/j2ee";
  public static final String JEUS_NAMESPACE = "http://www.tmaxsoft.com/xml/ns/jeus";

  // JEUS HOME 상의 디렉토리 관련 =============================================
  public final static String JEUS_HOME = JeusBootstrapProperties.JEUS_HOME;
  public final static String JEUS_EJB_HOME = JeusProperties.JEUS_EJB_HOME;
  public final static String JEUS_EAR_HOME = JeusProperties.JEUS_EAR_HOME;
  public final static String JEUS_CLIENT_HOME = JeusProperties.JEUS_CLIENT_HOME;
  public final static String JEUS_XSD_HOME = JeusPropertyValues.JEUS_XSD_HOME;
  



  /**
   * CONFIG_DIR and the two paths below are built once at class load, from whatever the property
   * classes hold at that moment.
   */
  public final static String CONFIG_DIR = JeusProperties.JEUS_CONFIG_HOME;
  /**
   * The pieces are joined with the platform separator. If JEUS_HOME is "/srv/home", WORKSPACE_DIR
   * becomes "/srv/home/workspace" and WORKING_DIR becomes "/srv/home/workspace/deployment".
   */
  public final static String WORKSPACE_DIR = JEUS_HOME + FS + "workspace";
  public final static String WORKING_DIR =  WORKSPACE_DIR + FS + "deployment";
  public final static String TOOL_OPTION = "tool-option.xml";


  // jeus descriptor ===========================================================
  public static final String JEUS_EAR_DD_PREFIX = "jeus-application-dd_";
  public static final String JEUS_EJB_DD_PREFIX = "jeus-ejb-dd_";
  public static final String JEUS_WEB_DD_PREFIX = "jeus-web-dd_";
  public static final String JEUS_CONNECTOR_DD_PREFIX = "jeus-connector-dd_";
  public static final String JEUS_CLIENT_DD_PREFIX = "jeus-client-dd_";
  public static final String JEUS_WS_DD_PREFIX = "jeus-webservices-dd_";

  /**
   * These are the vendor descriptor file names, and each matches its prefix above with the
   * trailing "_" replaced by ".xml". getConfigName returns the EJB, web and client names for both
   * the plain and the deploy descriptor codes.
   */
  public static final String JEUS_EAR_DD = "jeus-application-dd.xml";
  public static final String JEUS_EJB_DD = "jeus-ejb-dd.xml";
  public static final String JEUS_WEB_DD = "jeus-web-dd.xml";
  public static final String JEUS_CONNECTOR_DD = "jeus-connector-dd.xml";
  public static final String JEUS_CLIENT_DD = "jeus-client-dd.xml";
  public static final String JEUS_WS_DD = "jeus-webservices-dd.xml";
  public static final String JEUS_WS_CLIENT_DD = "jeus-webservices-client-dd.xml";
  public static final String JEUS_WS_CONFIG_DD = "jeus-webservices-config.xml";

  // standard descriptor ===========================================================
  public static final String STD_EAR_DD = "application.xml";
  /**
   * getConfigName returns these standard descriptor names for the deploy module codes in the 1100
   * range.
   */
  public static final String STD_EJB_DD = "ejb-jar.xml";
  public static final String STD_WEB_DD = "web.xml";
  public static final String STD_CONNECTOR_DD = "ra.xml";
  public static final String STD_CLIENT_DD = "application-client.xml";
  public static final String STD_WS_RPC_DD = "jax-rpc-mapping.xml";
  public static final String STD_WS_DD = "webservices.xml";


  // schema ===========================================================

  public final static String JEUS_EAR_XSD = "";
  public final static String JEUS_EJB_XSD = "jeus-ejb-dd.xsd";
  public final static String JEUS_WEB_XSD = "jeus-web-dd.xsd";
  public final static String JEUS_CONNECTOR_XSD = "jeus-connector-dd.xsd";
  public static final String JEUS_CLIENT_XSD = "jeus-client-dd.xsd";
  public final static String JEUS_WS_XSD = "jeus-webservices-dd.xsd";
  public final static String JEUS_WS_CLIENT_XSD = "jeus-webservices-client-dd.xsd";
  public final static String JEUS_WS_CONFIG_XSD = "jeus-webservices-config.xsd";




  /**
   * getMainFileName and getConfigName map the engine and system context codes to these main
   * configuration file names.
   */
  public final static String JEUS_MAIN_XML = "JEUSMain.xml";

  public final static String EJB_MAIN_XML = "EJBMain.xml";
  public final static String SERVLET_MAIN_XML = "WEBMain.xml";
  public final static String JMS_MAIN_XML = "JMSMain.xml";
  public final static String FILE_REALM_XML = "file-realm.xml";
  public final static String JNLP_MAIN_XML = "JNLPMain.xml";
  public final static String JPS_MAIN_XML = "JPSMain.xml";
  public final static String JPS_RESOURCE_SCHEMA_XML = "JPSConfig.xml";
  /**
   * This has the same value as JEUS_CLIENT_DD, so either constant names the same file.
   */
  public final static String JEUS_CLIENT_DD_XML = "jeus-client-dd.xml";

  /**
   * These are aliases of the deployment API module types. getContextTypeFromModule compares
   * against ModuleType directly, so these aliases and the ModuleType values can be used
   * interchangeably.
   */
  public final static ModuleType MODULE_TYPE_EAR = ModuleType.EAR;
  public final static ModuleType MODULE_TYPE_EJB = ModuleType.EJB;
  public final static ModuleType MODULE_TYPE_CAR = ModuleType.CAR;
  public final static ModuleType MODULE_TYPE_RAR = ModuleType.RAR;
  public final static ModuleType MODULE_TYPE_WAR = ModuleType.WAR;


  /**
   * These are command strings that can be compared against an action command string.
   */
  public final static String ACTION_COMMAND_OK = "OK";
  public final static String ACTION_COMMAND_CANCEL = "CANCEL";
  public final static String ACTION_COMMAND_ABORT = "ABORT";

  /**
   * The opening and closing markers are distinct strings, so a search for one never matches the
   * other.
   */
  public final static String STACK_TRACE_PREFIX = "<<__Exception__>>";
  public final static String STACK_TRACE_POSTFIX = "<<__!Exception__>>";

  /**
   * The level values are ordered but not contiguous: ANALYSIS_ELEMENT (21) sits between ELEMENT
   * (20) and ADMIN_UI (30), so anything that orders by level places it right after ELEMENT.
   */
  public final static String DEFAULT_CONTEXT = "default_context";
  public final static int CONTEXT_LEVEL_DEFAULT = 0;
  public final static int CONTEXT_LEVEL_TOP = 1;
  public final static int CONTEXT_LEVEL_DOMAIN = 10;
  public final static int CONTEXT_LEVEL_ELEMENT = 20;
  public final static int CONTEXT_LEVEL_ADMIN_UI = 30;
  public final static int CONTEXT_LEVEL_ANALYSIS_ELEMENT = 21;


  /**
   * These are string keys for the domain contexts. They are separate from the int level and type
   * codes below.
   */
  public final static String CONTEXT_DOMAIN_ADMIN = "domain_admin";
  public final static String CONTEXT_DOMAIN_DEPLOY = "domain_deploy";
  public final static String CONTEXT_DOMAIN_ANALYSIS = "domain_analysis";
  public final static String CONTEXT_DOMAIN_RELOAD = "domain_reload";

  /**
   * These two values select between showing an admin UI as a tab or as a window.
   */
  public final static int ADMIN_UI_TAB = 0;
  public final static int ADMIN_UI_WINDOW = 1;


  /**
   * This negative code lies outside every positive range below. getPublicID, getSystemID and
   * getFileDescription each have a branch for it, and it leads to the tool-option DTD.
   */
  public final static int CONTEXT_TYPE_TOOL_OPTION = -10; 

  /**
   * The context-type codes are grouped by range: 0 to 12 for engines and system configuration,
   * 100s for security, 200s for pools and connectors, 300s for EJB, 400s for web, 500s for JMS,
   * 600s for JNLP, 1000s for descriptors, 1100s for deploy, 1200s for JPS and 2000s for logs. The
   * lookups compare with ==, so every code must stay unique, or an earlier branch would take over
   * the other code's mapping.
   */
  public final static int CONTEXT_TYPE_DEFAULT = 0;
  public final static int CONTEXT_TYPE_SYSTEM = 1;
  public final static int CONTEXT_TYPE_EJB_ENGINE = 2;
  public final static int CONTEXT_TYPE_JMS_ENGINE = 3;
  public final static int CONTEXT_TYPE_WEB_ENGINE = 4;
  public final static int CONTEXT_TYPE_WS_ENGINE = 5;
  public final static int CONTEXT_TYPE_SECURITY_CONFIG = 6;
  public final static int CONTEXT_TYPE_SECURITY_REALM = 7;
  public final static int CONTEXT_TYPE_NODE = 8;
  public final static int CONTEXT_TYPE_ENGINE_CONTAINER = 9;
  public final static int CONTEXT_TYPE_ENGINE_GROUP = 10;
  public final static int CONTEXT_TYPE_DATASOURCE = 11;
  public final static int CONTEXT_TYPE_DATABASE  = 12;

  /**
   * CONTEXT_TYPE_SECURITY (100) and CONTEXT_TYPE_SECURITY_REALM (7) lead to the same file-realm
   * DTD and XML, but getFileDescription gives them different labels. The SECURITY_INFO codes that
   * follow share the 100s range.
   */
  public final static int CONTEXT_TYPE_SECURITY = 100;
  public final static int SECURITY_INFO_USERS = 101;
  public final static int SECURITY_INFO_USER = 102;
  public final static int SECURITY_INFO_GROUPS = 103;
  public final static int SECURITY_INFO_GROUP = 104;
  public final static int SECURITY_INFO_ROLES = 105;
  public final static int SECURITY_INFO_ROLE = 106;
  public final static int SECURITY_INFO_ACLS = 107;
  public final static int SECURITY_INFO_ACL = 108;  

  /**
   * In each pair, the odd code is a label node and the next even code is the item under that
   * label.
   */
  public final static int CONTEXT_TYPE_DB_CONN_POOL_J_LABEL = 201;
  public final static int CONTEXT_TYPE_DB_CONN_POOL_J = 202;
  public final static int CONTEXT_TYPE_DB_CONN_POOL_W_LABEL = 203;
  public final static int CONTEXT_TYPE_DB_CONN_POOL_W = 204;
  public final static int CONTEXT_TYPE_CONNECTOR_INFO_LABEL = 205;
  public final static int CONTEXT_TYPE_CONNECTOR_INFO = 206;

  /**
   * The lookup methods have no branch for the EJB module and bean codes, so they get the fallback
   * values.
   */
  public final static int CONTEXT_TYPE_EJB_MODULE = 300;
  public final static int CONTEXT_TYPE_EJB_BEAN = 301; 

  /**
   * This differs from CONTEXT_TYPE_WEB_CONTEXTGROUP (2000), which has nearly the same name. The
   * two are separate codes.
   */
  public final static int CONTEXT_TYPE_WEB_CONTEXT_GROUP = 401;
  public final static int CONTEXT_TYPE_WEB_CONTEXT = 402;
  public final static int CONTEXT_TYPE_WEB_SERVLET = 403;
  public final static int CONTEXT_TYPE_WEB_LISTENER_LABEL = 404;
  public final static int CONTEXT_TYPE_WEB_LISTENER = 405;

  /**
   * The label codes are mostly even and the items odd. Queue and topic variants share one label:
   * 504 covers 505 and 508, and 506 covers 507 and 509.
   */
  public final static int CONTEXT_TYPE_JMS_CLIENT_LABEL = 500;
  public final static int CONTEXT_TYPE_JMS_CLIENT = 501;
  public final static int CONTEXT_TYPE_JMS_DSUBSCRIBER_LABEL = 502;
  public final static int CONTEXT_TYPE_JMS_DSUBSCRIBER = 503;
  public final static int CONTEXT_TYPE_JMS_DESTINATION_LABEL = 504;
  public final static int CONTEXT_TYPE_JMS_DESTINATION_Q = 505;
  public final static int CONTEXT_TYPE_JMS_CONNECTION_FACTORY_LABEL = 506;
  public final static int CONTEXT_TYPE_JMS_CONNECTION_FACTORY_Q = 507;
  public final static int CONTEXT_TYPE_JMS_DESTINATION_T = 508;
  public final static int CONTEXT_TYPE_JMS_CONNECTION_FACTORY_T = 509;

  /**
   * CONTEXT_TYPE_JNLP is the only code for which getPublicID and getSystemID return null instead
   * of a string, so callers must handle null for it.
   */
  public final static int CONTEXT_TYPE_JNLP_RESOURCE = 601;
  public final static int CONTEXT_TYPE_JNLP = 602;

  /**
   * These non-deploy descriptor codes give the same public ID, system ID, label and file name as
   * their deploy counterparts 1107, 1108 and 1109.
   */
  public final static int CONTEXT_TYPE_JEUS_DD = 1000;
  public final static int CONTEXT_TYPE_JEUS_CLIENT_DD = 1001;
  public final static int CONTEXT_TYPE_JEUS_WEB_DD = 1002;
  /**
   * DEPLOY_MODULE (1110) falls inside the deploy range, but no lookup method has a branch for it.
   */
  public final static int DEPLOY_MODULE = 1110; 

  /**
   * getContextTypeFromModule produces these five module codes. The lookups map each one to a
   * standard descriptor name and its DTD.
   */
  public final static int CONTEXT_TYPE_DEPLOY_EJB_MODULE = 1100;
  public final static int CONTEXT_TYPE_DEPLOY_WEB_MODULE = 1101;
  public final static int CONTEXT_TYPE_DEPLOY_CLIENT_MODULE = 1102;
  public final static int CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE = 1103;
  public final static int CONTEXT_TYPE_DEPLOY_RAR_MODULE = 1105;

  /**
   * The bean and servlet codes are placed between the module codes. Any range check over 1100 to
   * 1105 would also take in 1104, the bean code.
   */
  public final static int CONTEXT_TYPE_DEPLOY_EJB_BEAN = 1104;  
  public final static int CONTEXT_TYPE_DEPLOY_SERVLET = 1106;

  /**
   * getDeployDDContext returns 1107, 1108 or 1109 for the EJB, client and web modules. The RAR and
   * application codes (1112, 1113) have no branches in the lookups.
   */
  public final static int CONTEXT_TYPE_DEPLOY_JEUS_DD = 1107;
  public final static int CONTEXT_TYPE_DEPLOY_JEUS_CLIENT_DD = 1108;
  public final static int CONTEXT_TYPE_DEPLOY_JEUS_WEB_DD = 1109;
  public final static int CONTEXT_TYPE_DEPLOY_JEUS_RAR_DD = 1112;
  public final static int CONTEXT_TYPE_DEPLOY_JEUS_APPLICATION_DD = 1113;

  /**
   * The deploy action codes form their own block from 1120 to 1124, one code per module kind.
   */
  public final static int CONTEXT_TYPE_DEPLOY_ACTION_APPLICATION = 1120;
  public final static int CONTEXT_TYPE_DEPLOY_ACTION_EJB = 1121;
  public final static int CONTEXT_TYPE_DEPLOY_ACTION_WEB = 1122;
  public final static int CONTEXT_TYPE_DEPLOY_ACTION_CLIENT = 1123;
  public final static int CONTEXT_TYPE_DEPLOY_ACTION_RAR = 1124;


  /**
   * The numbering skips 1202. All three codes have public-ID, system-ID and description branches,
   * but only the schema and engine codes have main file names.
   */
  public final static int CONTEXT_TYPE_JPS_RESOURCE_SCHEMA = 1200;
  public final static int CONTEXT_TYPE_JPS_RULESET = 1201;
  public final static int CONTEXT_TYPE_JPS_ENGINE = 1203;


  /**
   * These are log and context-group codes outside every lookup chain.
   */
  public final static int CONTEXT_TYPE_WEB_CONTEXTGROUP = 2000;
  public final static int CONTEXT_TYPE_ERROR_LOG = 2001;
  public final static int CONTEXT_TYPE_ACCESS_LOG = 2002;
  

  

  public final static int TOOL_SETTING = 3000;

  /**
   * These module states are not final, unlike the surrounding codes, so any code can reassign
   * them.
   */
  public static int MODULE_RUNNING = 1;
  public static int MODULE_STOP = 2;
  public static int MODULE_FTP = 3;


  /**
   * This pair of constants picks between deploying from a directory and deploying from an archive.
   */
  public final static int DEPLOY_MODE_DIR = 1;
  public final static int DEPLOY_MODE_JAR = 2;

  /**
   * These short type keys are lowercase strings, so compare them with equals rather than ==.
   */
  public final static String TYPE_EJB_STRING = "ejb";
  public final static String TYPE_SERVLET_STRING = "servlet";
  public final static String TYPE_JMS_STRING = "jms";
  public final static String TYPE_WS_STRING = "ws";
  public final static String TYPE_JPS_STRING = "jps";
  
  public final static String WIZARD_KEY = "wizard-key";
  public final static String WIZARD_DEPLOY_KEY = "wizard-deploy-key";
  
  /**
   * These are XML element and attribute names. NODE_NAME and NAME hold the same value, so either
   * one matches a "name" tag.
   */
  public final static String NODE_CONFIG = "node";

  public final static String NODE_NAME = "name";  
  public final static String ENGINE_CONTAINER = "engine-container";
  public final static String ENGINE_COMMAND = "engine-command";
  public final static String TYPE = "type";
  public static final String NAME = "name";
  
  public final static String DATABASE = "database";
  public final static String DATA_SOURCE = "data-source";
  public final static String EXPORT_NAME = "export-name";

  public final static String SECURITY_MANAGER_CONFIG = "security-manager";

  /**
   * getSystemID appends these DTD file names to DTD_PATH.
   */
  public final static String JEUS_MAIN_DTD = "jeus-main-config.dtd";
  public static final String EJB_MAIN_DTD = "ejb-main-config.dtd";
  public static final String SERVLET_MAIN_DTD = "web-main-config.dtd";
  public final static String JMS_MAIN_DTD = "jms-main-config.dtd";
  public final static String FILE_REALM_DTD = "file-realm.dtd";
  public final static String JNLP_MAIN_DTD = "jnlp-resource-config.dtd";


  /**
   * These DTDs back the vendor descriptor codes. The web one is used for both 1002 and 1109.
   */
  public final static String JEUS_EJB_DD_DTD = "jeus-ejb-dd.dtd";
  public final static String JEUS_CLIENT_DD_DTD = "jeus-client-dd.dtd";
  public final static String JEUS_WEB_DD_DTD = "jeus-web-dd.dtd";

  /**
   * These are the standard module DTDs that getSystemID picks for the deploy module codes 1100 to
   * 1105.
   */
  public static final String APPLICATION_DTD = "application_1_3.dtd";
  public static final String EJB_JAR_DTD = "ejb-jar_2_0.dtd";
  public static final String WEB_WAR_DTD = "web-app_2_3.dtd";
  public static final String APPLICATION_CLIENT_DTD = "application-client_1_3.dtd";
  public static final String RAR_DTD = "connector_1_0.dtd";


  public final static String JPS_RULESET_DTD = "jps-ruleset.dtd";
  public final static String JPS_RESOURCE_SCHEMA_DTD = "jps-resource-schema.dtd";
  public final static String JPS_MAIN_CONFIG_DTD = "jps-main-config.dtd";

  public static String LOGIN_NAME = null;
  public static String LOGIN_PASSWORD = null;
  public static Runnable deployDrawer = null;


  /**
   * The field initializers run before the static block below, so HOST_NAME is "localhost" first
   * and stays that way if the lookup throws.
   */
  public static String HOST_NAME = "localhost";
  public static String HOST_IP = "127.0.0.1";

  /**
   * The font name and size are mutable defaults that the tool reads for its display text.
   */
  public static int FONT_SIZE = 13;
  public static String FONT = "gulim";
  public static String LOCALHOST_NAME = "localhost";
  /**
   * These two flags are independent. IS_IP_HOST alone decides what CONNECTED_SYSTEM_HOST_ID
   * returns.
   */
  public static boolean IS_LOCAL = true;
  public static boolean IS_IP_HOST = false;


  /**
   * The path is computed once from CONFIG_DIR at class load, so a later change to CONFIG_DIR does
   * not update it.
   */
  public static String TOOL_PROPERTY_PATH = CONFIG_DIR + FS + TOOL_OPTION;

  /**
   * These validation switches start off, except IGNORE_ORDER_VALIDATE, which starts on.
   */
  public static boolean XML_VALIDATION = false;
  public static boolean LOCAL_DTD_VALIDATION = false;
  public static boolean IGNORE_ORDER_VALIDATE = true;
  /**
   * getSystemID concatenates with no separator, so this default, and any replacement value for
   * DTD_PATH, must end with "/".
   */
  public static final String DTD_PATH_DEFAULT = "http://www.tmaxsoft.com/jeus/dtd/4.0/";

  /**
   * getSystemID reads DTD_PATH each time it is called, so assigning it at runtime changes every
   * system ID returned afterwards.
   */
  public static String DTD_PATH = DTD_PATH_DEFAULT;
  public static boolean GENERATE_SAVE_BACKUP = false;
  public static boolean FORCED_DTD = false;
  public static boolean IS_DYNAMIC_BOOT = false;
  public static boolean IS_XML_BOOT = true;  
  public static boolean IS_EJB_RELOAD_FAST = false;
  public static int NODE_CONNECT_TIMEOUT = 5000;





  /**
   * The array holds seven fixed colors in order. Because the field is not final, the array or its
   * elements can be replaced.
   */
  public static Color[] monitorColorList = new Color[]{Color.yellow, Color.green, Color.pink, Color.magenta,Color.cyan,Color.red,Color.blue};



  static {
    // Any exception from the address lookup is swallowed, so class loading never fails here and
    // HOST_NAME keeps "localhost".
    try
    {
      // This replaces the default with the host name of the local address that the net property
      // values report.
      HOST_NAME = JeusNetPropertyValues.getLocalInetAddress().getHostName();


      // keep only the host part, without the domain
      int index = HOST_NAME.indexOf('.');
      // The check index > 0 leaves a name with no dot, or one that starts with a dot, unchanged.
      if(index > 0)
      {
        // The domain part is dropped. For example, "alpha.beta.gamma" has index 5, so substring(0,
        // 5) gives "alpha".
        HOST_NAME = HOST_NAME.substring(0, index);
      }
    } catch(Exception ex) {}


  }

  /**
   * Returns the identifier of the connected host, chosen by the current IS_IP_HOST flag each time
   * it is called.
   */
  public static String CONNECTED_SYSTEM_HOST_ID() {

    // When the flag is set, this returns HOST_IP, which keeps its initial loopback value unless
    // reassigned. Otherwise it returns the short host name set at class load.
    if(IS_IP_HOST) return HOST_IP;
    return HOST_NAME;    


  }


  /**
   * Maps a context code to the doctype public identifier for its XML file. Codes with no branch
   * get the literal text "public id", and CONTEXT_TYPE_JNLP gets null.
   */
  public static String getPublicID(int fileType)
  {

    // Both security codes (100 and 7) share one identifier, and so do each plain and deploy
    // descriptor pair, such as 1000 and 1107.
    if(fileType == CONTEXT_TYPE_SYSTEM) return "-//Tmax Soft, Inc.//DTD JEUS Main Config 4.0//EN";        
    else if(fileType == CONTEXT_TYPE_EJB_ENGINE) return "-//Tmax Soft, Inc.//DTD EJB Main Config 4.0//EN";
    else if(fileType == CONTEXT_TYPE_WEB_ENGINE) return "-//Tmax Soft., Inc.//DTD WEB Main Config 4.0//EN";
    else if(fileType == CONTEXT_TYPE_JMS_ENGINE) return "-//Tmax Soft, Inc.//DTD JMS Main Config 4.0//EN";
    else if(fileType == CONTEXT_TYPE_SECURITY) return "-//Tmax Soft, Inc.//DTD File Realm 4.0//EN";
    else if(fileType == CONTEXT_TYPE_SECURITY_REALM) return "-//Tmax Soft, Inc.//DTD File Realm 4.0//EN";
    else if(fileType == CONTEXT_TYPE_JNLP_RESOURCE) return "-//Tmax Soft, Inc.//DTD JNLP Resource Config 4.0//EN";
    else if(fileType == CONTEXT_TYPE_JNLP) return null;


    else if(fileType == CONTEXT_TYPE_JEUS_DD) return "-//Tmax Soft, Inc.//DTD JEUS EJB Deployment Info 4.0//EN";    
    else if(fileType == CONTEXT_TYPE_DEPLOY_JEUS_DD) return  "-//Tmax Soft, Inc.//DTD JEUS EJB Deployment Info 4.0//EN";

    else if(fileType == CONTEXT_TYPE_JEUS_CLIENT_DD) return "-//Sun Microsystems, Inc.//DTD JEUS Application Client 4.0//EN";        
    else if(fileType == CONTEXT_TYPE_DEPLOY_JEUS_CLIENT_DD) return "-//Sun Microsystems, Inc.//DTD JEUS Application Client 4.0//EN";
    else if(fileType == CONTEXT_TYPE_JEUS_WEB_DD) return "-//Tmax Soft., Inc.//DTD JEUS WEB Deployment Info 4.0//EN";        
    else if(fileType == CONTEXT_TYPE_DEPLOY_JEUS_WEB_DD) return "-//Tmax Soft., Inc.//DTD JEUS WEB Deployment Info 4.0//EN";        

    else if(fileType == CONTEXT_TYPE_TOOL_OPTION) return "-//Tmax Soft., Inc.//DTD JEUS Tool Option 4.0//EN";
    else if(fileType == CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE) return "-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN";    
    else if(fileType == CONTEXT_TYPE_DEPLOY_EJB_MODULE) return "-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN";        
    else if(fileType == CONTEXT_TYPE_DEPLOY_WEB_MODULE) return "-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN";    
    else if(fileType == CONTEXT_TYPE_DEPLOY_CLIENT_MODULE) return "-//Sun Microsystems, Inc.//DTD J2EE Application Client 1.3//EN";
    else if(fileType == CONTEXT_TYPE_DEPLOY_RAR_MODULE) return "-//Sun Microsystems, Inc.//DTD Connector 1.0//EN";    

    else if(fileType == CONTEXT_TYPE_JPS_RESOURCE_SCHEMA) return "-//Tmax Soft., Inc.//DTD Jeus Personalization Server Schema Info.//EN";      
    else if(fileType == CONTEXT_TYPE_JPS_RULESET) return "-//Tmax Soft., Inc.//DTD Jeus Personalization Server RuleSet.//EN";      
    else if(fileType == CONTEXT_TYPE_JPS_ENGINE) return "-//Tmax Soft, Inc.//DTD Jeus Personalization Server Config.//EN";      



    else return "public id";
  }



  /**
   * Builds the doctype system identifier by appending a DTD file name to the current DTD_PATH.
   * Codes with no branch get "system id", and CONTEXT_TYPE_JNLP gets null.
   */
  public static String getSystemID(int fileType)
  {	    
    // For example, if DTD_PATH is "dtd/", CONTEXT_TYPE_EJB_ENGINE (2) gives
    // "dtd/ejb-main-config.dtd" and CONTEXT_TYPE_DEPLOY_WEB_MODULE (1101) gives
    // "dtd/web-app_2_3.dtd".
    if(fileType == CONTEXT_TYPE_SYSTEM) return DTD_PATH + JEUS_MAIN_DTD;
    else if(fileType == CONTEXT_TYPE_EJB_ENGINE) return DTD_PATH +  EJB_MAIN_DTD;

    else if(fileType == CONTEXT_TYPE_WEB_ENGINE) return DTD_PATH + SERVLET_MAIN_DTD;
    else if(fileType == CONTEXT_TYPE_JMS_ENGINE) return DTD_PATH + JMS_MAIN_DTD;  
    else if(fileType == CONTEXT_TYPE_SECURITY) return DTD_PATH + FILE_REALM_DTD;
    else if(fileType == CONTEXT_TYPE_SECURITY_REALM) return DTD_PATH +  FILE_REALM_DTD;
    else if(fileType == CONTEXT_TYPE_JNLP_RESOURCE) return DTD_PATH + JNLP_MAIN_DTD;
    else if(fileType == CONTEXT_TYPE_JNLP) return null;


    else if(fileType == CONTEXT_TYPE_JEUS_DD) return DTD_PATH + JEUS_EJB_DD_DTD;
    else if(fileType == CONTEXT_TYPE_DEPLOY_JEUS_DD) return DTD_PATH + JEUS_EJB_DD_DTD;

    else if(fileType == CONTEXT_TYPE_JEUS_CLIENT_DD) return DTD_PATH + JEUS_CLIENT_DD_DTD;
    else if(fileType == CONTEXT_TYPE_DEPLOY_JEUS_CLIENT_DD) return DTD_PATH + JEUS_CLIENT_DD_DTD;        
    else if(fileType == CONTEXT_TYPE_JEUS_WEB_DD) return DTD_PATH + JEUS_WEB_DD_DTD;
    else if(fileType == CONTEXT_TYPE_DEPLOY_JEUS_WEB_DD) return DTD_PATH + JEUS_WEB_DD_DTD; 

    else if(fileType == CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE) return DTD_PATH + APPLICATION_DTD;
    else if(fileType == CONTEXT_TYPE_DEPLOY_EJB_MODULE) return DTD_PATH + EJB_JAR_DTD;    
    else if(fileType == CONTEXT_TYPE_DEPLOY_WEB_MODULE) return DTD_PATH + WEB_WAR_DTD;    
    else if(fileType == CONTEXT_TYPE_DEPLOY_CLIENT_MODULE) return DTD_PATH + APPLICATION_CLIENT_DTD;    
    else if(fileType == CONTEXT_TYPE_DEPLOY_RAR_MODULE) return DTD_PATH + RAR_DTD;
    else if(fileType == CONTEXT_TYPE_TOOL_OPTION) return DTD_PATH + "tool-option.dtd";

    else if(fileType == CONTEXT_TYPE_JPS_RESOURCE_SCHEMA) return DTD_PATH + JPS_RESOURCE_SCHEMA_DTD;  
    else if(fileType == CONTEXT_TYPE_JPS_RULESET) return DTD_PATH + JPS_RULESET_DTD;  
    else if(fileType == CONTEXT_TYPE_JPS_ENGINE) return DTD_PATH + JPS_MAIN_CONFIG_DTD;  

    else return "system id";
  }

  /**
   * Returns a main configuration file name for nine codes. For every other code it delegates to
   * getFileDescription, so the result may be a label instead of a file name.
   */
  public static String getMainFileName(int fileType)
  {

    // For example, 1100 has no branch here, so it falls through and returns "EJB Jar DD". A code
    // unknown to both methods returns " a file", which has a leading space.
    if(fileType == CONTEXT_TYPE_SYSTEM) return JEUS_MAIN_XML;
    else if(fileType == CONTEXT_TYPE_EJB_ENGINE) return EJB_MAIN_XML;

    else if(fileType == CONTEXT_TYPE_WEB_ENGINE) return SERVLET_MAIN_XML;
    else if(fileType == CONTEXT_TYPE_JMS_ENGINE) return JMS_MAIN_XML;
    else if(fileType == CONTEXT_TYPE_SECURITY) return FILE_REALM_XML;
    else if(fileType == CONTEXT_TYPE_SECURITY_REALM) return FILE_REALM_XML;    
    else if(fileType == CONTEXT_TYPE_JNLP_RESOURCE) return JNLP_MAIN_XML;
    else if(fileType == CONTEXT_TYPE_JPS_ENGINE) return JPS_MAIN_XML;
    else if(fileType == CONTEXT_TYPE_JPS_RESOURCE_SCHEMA) return JPS_RESOURCE_SCHEMA_XML;
    else return getFileDescription(fileType);
  }

  /**
   * Maps a context code to a human-readable label. Several code pairs share a label, and the
   * fallback " a file" starts with a space.
   */
  public static String getFileDescription(int fileType)
  {
    // Both security codes lead to the file-realm files elsewhere, but their labels differ here:
    // 100 is "Security Config" and 7 is "File Realm".
    if(fileType == CONTEXT_TYPE_SYSTEM) return "Jeus System Config";
    else if(fileType == CONTEXT_TYPE_EJB_ENGINE) return "EJB Main Config";

    else if(fileType == CONTEXT_TYPE_WEB_ENGINE) return "WEB Main Config";
    else if(fileType == CONTEXT_TYPE_JMS_ENGINE) return "JMS Main Config";
    else if(fileType == CONTEXT_TYPE_SECURITY) return "Security Config";
    else if(fileType == CONTEXT_TYPE_SECURITY_REALM) return "File Realm";
    else if(fileType == CONTEXT_TYPE_JNLP_RESOURCE) return "JNLP Resource Config";
    else if(fileType == CONTEXT_TYPE_JNLP) return "JNLP Description";


    else if(fileType == CONTEXT_TYPE_JEUS_DD) return "JEUS EJB DD";
    else if(fileType == CONTEXT_TYPE_DEPLOY_JEUS_DD) return "JEUS EJB DD";

    else if(fileType == CONTEXT_TYPE_JEUS_CLIENT_DD) return "JEUS CLIENT DD";
    else if(fileType == CONTEXT_TYPE_DEPLOY_JEUS_CLIENT_DD) return "JEUS CLIENT DD";    
    else if(fileType == CONTEXT_TYPE_JEUS_WEB_DD) return "JEUS WEB DD";
    else if(fileType == CONTEXT_TYPE_DEPLOY_JEUS_WEB_DD) return "JEUS WEB DD"; 

    else if(fileType == CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE) return "JEUS Appplication DD";
    else if(fileType == CONTEXT_TYPE_DEPLOY_EJB_MODULE) return "EJB Jar DD";        
    else if(fileType == CONTEXT_TYPE_DEPLOY_WEB_MODULE) return "WEB War DD";
    else if(fileType == CONTEXT_TYPE_DEPLOY_CLIENT_MODULE) return "Application Client DD";    
    else if(fileType == CONTEXT_TYPE_DEPLOY_RAR_MODULE) return "Connector RAR DD";
    else if(fileType == CONTEXT_TYPE_TOOL_OPTION) return "Tool Option Config";
    else if(fileType == CONTEXT_TYPE_JPS_RESOURCE_SCHEMA) return "JPS Resource Schema";      
    else if(fileType == CONTEXT_TYPE_JPS_RULESET) return "JPS Ruleset";      
    else if(fileType == CONTEXT_TYPE_JPS_ENGINE) return "JPS Main Config";      

    else return " a file";
  }



  /**
   * Maps a deploy module code to the code of its vendor descriptor. For example, 1101 (web) gives
   * 1109.
   */
  public static int getDeployDDContext(int moduleType)
  {
    // Only EJB, web and client modules have vendor descriptor codes. RAR is listed explicitly with
    // -1, and the application code 1103 also reaches the final -1.
    if(moduleType == CONTEXT_TYPE_DEPLOY_EJB_MODULE) return CONTEXT_TYPE_DEPLOY_JEUS_DD;
    else if(moduleType == CONTEXT_TYPE_DEPLOY_WEB_MODULE) return CONTEXT_TYPE_DEPLOY_JEUS_WEB_DD;    
    else if(moduleType == CONTEXT_TYPE_DEPLOY_RAR_MODULE) return -1;
    else if(moduleType == CONTEXT_TYPE_DEPLOY_CLIENT_MODULE) return CONTEXT_TYPE_DEPLOY_JEUS_CLIENT_DD;    

    // -1 is the "no descriptor" result, and callers must check for it before passing it to the
    // other lookups, where it would only hit their fallbacks.
    return -1;
  }


  /**
   * Converts a module type into a deploy module code. It calls equals on the argument, so a null
   * moduleType throws NullPointerException.
   */
  public static int getContextTypeFromModule(ModuleType moduleType)
  {
    // Chained lookups work like this: WAR gives 1101, getDeployDDContext(1101) gives 1109,
    // getConfigName(1109) gives "jeus-web-dd.xml", and getSystemID(1109) gives DTD_PATH +
    // "jeus-web-dd.dtd".
    if(moduleType.equals(ModuleType.EAR)) return CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE;
    else if(moduleType.equals(ModuleType.EJB)) return CONTEXT_TYPE_DEPLOY_EJB_MODULE;        
    else if(moduleType.equals(ModuleType.WAR)) return CONTEXT_TYPE_DEPLOY_WEB_MODULE;
    else if(moduleType.equals(ModuleType.CAR)) return CONTEXT_TYPE_DEPLOY_CLIENT_MODULE;    
    else if(moduleType.equals(ModuleType.RAR)) return CONTEXT_TYPE_DEPLOY_RAR_MODULE;
    // Any module type other than these five gives -1.
    return -1;
  }



  /**
   * Returns the XML file name for a code, covering main configs, standard descriptors and vendor
   * descriptors. Unlike getMainFileName, it has no branch for CONTEXT_TYPE_SECURITY (100) or the
   * JPS schema code.
   */
  public static String getConfigName(int configType)
  {
    // For engine codes the result matches getMainFileName. For example, 2 gives "EJBMain.xml" from
    // both methods.
    if(configType == CONTEXT_TYPE_SYSTEM) return JEUS_MAIN_XML;
    else if(configType == CONTEXT_TYPE_EJB_ENGINE) return EJB_MAIN_XML;
    else if(configType == CONTEXT_TYPE_WEB_ENGINE) return SERVLET_MAIN_XML;
    else if(configType == CONTEXT_TYPE_JMS_ENGINE) return JMS_MAIN_XML;
    else if(configType == CONTEXT_TYPE_JPS_ENGINE) return JPS_MAIN_XML;
    else if(configType == CONTEXT_TYPE_JNLP_RESOURCE) return JNLP_MAIN_XML;
    else if(configType == CONTEXT_TYPE_SECURITY_REALM) return FILE_REALM_XML;


    else if(configType == CONTEXT_TYPE_DEPLOY_EJB_MODULE) return STD_EJB_DD;
    else if(configType == CONTEXT_TYPE_DEPLOY_WEB_MODULE) return STD_WEB_DD;
    else if(configType == CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE) return STD_EAR_DD;   
    else if(configType == CONTEXT_TYPE_DEPLOY_CLIENT_MODULE) return STD_CLIENT_DD;   
    else if(configType == CONTEXT_TYPE_DEPLOY_RAR_MODULE) return STD_CONNECTOR_DD;

    else if(configType == CONTEXT_TYPE_JEUS_DD) return JEUS_EJB_DD;
    else if(configType == CONTEXT_TYPE_JEUS_WEB_DD) return JEUS_WEB_DD;
    else if(configType == CONTEXT_TYPE_JEUS_CLIENT_DD) return JEUS_CLIENT_DD;
    else if(configType == CONTEXT_TYPE_DEPLOY_JEUS_DD) return JEUS_EJB_DD;

    else if(configType == CONTEXT_TYPE_DEPLOY_JEUS_WEB_DD) return JEUS_WEB_DD;
    else if(configType == CONTEXT_TYPE_DEPLOY_JEUS_CLIENT_DD) return JEUS_CLIENT_DD;

    // Unmatched codes, including -1 from getDeployDDContext, return the literal "desc" rather than
    // null.
    return "desc";

  }







}
