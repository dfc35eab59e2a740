package jeus.tool.manager.xml;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;
import jeus.tool.admin.config.SecurityDBInfo;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.WIOAdminDB;

/**
 * Converter for the "jeus-system" configuration document. It holds the tag names used in that
 * document and static helpers that read node, engine container, data source and security realm
 * settings from it.
 */
public class WIOSystemConfigConverter extends XMLConverter {

    /** system configuration DTD tag names */
    // System config tag
    public static final String JEUS_SYSTEM_CONFIG = "jeus-system";
    // node tag
    public static final String NODE_CONFIG = "node";
    /**
     * NODE_NAME and NAME are both "name". Tag names only need to be unique under one parent
     * element, so several constants here share a string. Changing one of them does not change the
     * others.
     */
    public static final String NODE_NAME = "name";
    public static final String BACKUP_NODE = "backup-node";
    public static final String ENGINE_CONTAINER = "engine-container";

    // engine option tag
    public static final String COMMAND_OPTION = "command-option";
    public static final String SEQUENTIAL_START = "sequential-start";
    public static final String USER_CLASS_PATH = "user-class-path";
    public static final String INVOCATION_MANAGER_ACTION = "invocation-manager-action";
    public static final String ENGINE_COMMAND = "engine-command";

    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String STARTUP_MODE = "startup-mode";
    public static final String DEPLOY_MODE = "deploy-mode";
    public static final String SCHEDULING = "scheduler";
    public static final String ENABLE_JNLP = "enable-jnlp";
    public static final String ENABLE_WB = "enable-webadmin";
    public static final String SECURITY_SWITCH = "security-switch";
    public static final String CLASS_FTP = "class-ftp";
    public static final String USER_NOTIFY = "user-notify";
    public static final String USER_LOG = "user-log";
    public static final String SYSTEM_LOG = "system-log";
    public static final String TARGET = "target";
    /**
     * SERVER_BUFFER_SIZE and LOCAL_BUFFER_SIZE have the same value "buffer-size". Which one is
     * meant depends only on the parent element being read.
     */
    public static final String BUFFER_SIZE = "buffer-size";
    public static final String LEVEL = "level";
    public static final String FILES_PER_DAY = "files-per-day";
    // end engine option

    // Resource Wrap
    public static final String RESOURCE_WRAP = "resource";
    
    // Datasource wrap
    public static final String DATABASE = "database";
    public static final String DATA_SOURCE = "data-source";
    public static final String EXPORT_NAME = "export-name";

    public static final String DESCRIPTION = "description";
    public static final String MIN_POOL_SIZE = "min";
    public static final String MAX_POOL_SIZE = "max";
    public static final String INCREASING_STEP = "step";
    public static final String RESIZING_PERIOD = "period";
    public static final String PASSWORD = "password";
    // End datasource

    // tmax connection info
    public static final String EXT_SOURCE = "external-source";
    public static final String IBMMQ = "IBMMQ";
    public static final String TMAX = "tmax";
    public static final String SONIC_MQ = "SONICMQ";
    public static final String BACKUP_HOST_NAME = "backup-host-name";
    public static final String BACKUP_PORT = "backup-port";
    public static final String TMAX_CONNECTION_POOL = "tmax-connection-pool";
    public static final String POOLING = "pooling";
    public static final String WAIT_FREE_CONNECTION = "wait-free-connection";
    public static final String ENABLE_WAIT = "enable-wait";
    public static final String WAITING_TIME = "wait-time";
    public static final String BACKUP_DELEGATION = "backup-delegate";

    public static final String TMAX_ADDRESS = "tmax-address";
    public static final String TMAX_SECURITY = "tmax-security";
    public static final String USER_NAME = "user-name";
    public static final String USER_PASSWORD = "user-password";
    public static final String DOMIAN_NAME = "domain-name";
    public static final String DOMAIN_PASSWORD = "domain-password";
    public static final String SERVICE_TIMEOUT = "service-timeout";
    public static final String TRANSACTION_TIMEOUT = "transaction-timeout";
    public static final String TRANSACTION_BLOCK_TIMEOUT = "transaction-block-timeout";
    // tmax connection info end

    // external source
    // IBMMQ connection factory type
    public static final int QCF = 1;
    public static final int TCF = 2;
    public static final int Q = 3;
    public static final int T = 4;
    public static final int XAQCF = 5;
    public static final int XATCF = 6;
    public static final int LOCALXAQCF = 7;
    public static final int LOCALXATCF = 8;
    // IBMMQ
    public static final String TYPE_QCF = "IBM-QCF";
    public static final String TYPE_TCF = "IBM-TCF";
    public static final String TYPE_Q = "IBM-Q";
    public static final String TYPE_T = "IBM-T";
    public static final String TYPE_XAQCF = "IBM-XAQCF";
    public static final String TYPE_XATCF = "IBM-XATCF";
    public static final String TYPE_LOCALXAQCF = "IBM-LOCALXAQCF";
    public static final String TYPE_LOCALXATCF = "IBM-LOCALXATCF";
    // SONIC-MQ
    public static final String TYPE_QCF_SONIC = "SONIC-QCF";
    public static final String TYPE_TCF_SONIC = "SONIC-TCF";
    public static final String TYPE_Q_SONIC = "SONIC-Q";
    public static final String TYPE_T_SONIC = "SONIC-T";
    public static final String TYPE_XAQCF_SONIC = "SONIC-XAQCF";
    public static final String TYPE_XATCF_SONIC = "SONIC-XATCF";
    public static final String TYPE_LOCALXAQCF_SONIC = "SONIC-LOCALXAQCF";
    public static final String TYPE_LOCALXATCF_SONIC = "SONIC-LOCALXATCF";

    //common
    public static final String TRANSPORT = "transport";
    public static final String CLIENT_ID = "client-id";

    //IBMMQ factory
    public static final String QMANAGER = "qmanager";
    public static final String HOST_NAME = "host-name";
    public static final String PORT = "port";
    public static final String CONNECT_TIMEOUT = "connect-timeout";
    public static final String CHANNEL = "channel";
    public static final String CCSID = "ccs-id";
    public static final String REC_EXIT = "rec-exit";
    public static final String REC_EXIT_INIT = "rec-exit-init";
    public static final String SEC_EXIT = "sec-exit";
    public static final String SEC_EXIT_INIT = "sec-exit-init";
    public static final String SEND_EXIT = "send-exit";
    public static final String SEND_EXIT_INIT = "send-exit-init";

    //IBMMQ destination
    public static final String TEMP_MODEL = "temp-model";
    public static final String MSG_RETENTION = "msg-retention";

    //IBMMQ connection factory
    public static final String BROKER_PUB_Q = "broker-pubq";
    public static final String BROKER_SUB_Q = "broker-subq";
    public static final String BROKER_DUR_SUB_Q = "broker-dursubq";
    public static final String BROKER_CC_SUB_Q = "broker-ccsubq";
    public static final String BROKER_CCD_SUB_Q = "broker-ccdsubq";
    public static final String BROKER_Q_MGR = "broker-qmgr";
    public static final String BROKER_CON_Q = "broker-conq";

    //common destination
    public static final String EXPIRY = "expiry";
    public static final String PRIORITY = "priority";
    public static final String PERSISTENCE = "persistence";
    public static final String TARG_CLIENT = "targ-client";

    public static final String ENCODING = "encoding";
    public static final String QUEUE = "queue";
    public static final String TOPIC = "topic";
    public static final String SELECTOR_AT_BROKER = "selector-broker";

    public static final String PREFETCH_COUNT = "prefetch-count";
    public static final String PREFETCH_THRESHOLD = "prefetch-threshold";

    // Connection Factory Common
    public static final String BROKER_HOST_NAME = "broker-host-name";
    public static final String BROKER_PORT = "broker-port";
    public static final String BROKER_PROTOCOL = "broker-protocol";
    public static final String CONNECT_ID = "connect-id";
    public static final String CONNECT_URL = "connect-url";
    public static final String DEFAULT_PASSWORD = "default-password";
    public static final String DEFAULT_USER = "default-user";
    public static final String LOAD_BALANCING = "load-balance";
    public static final String MONITORING_INTERVAL = "monitor-interval";
    public static final String PERSISTENT_DELIVERY = "persistent-delivery";
    public static final String SEQUENTIAL = "sequential";

    public static final String MAIL_SOURCE = "mail-source";

    public static final String MAIL_ENTRY = "mail-entry";

    public static final String MAIL_PROPERTY = "mail-property";

    public static final String PROPERTY = "property";
    public static final String VALUE = "value";

    public static final String URL_SOURCE = "url-source";

    public static final String URL_ENTRY = "url-entry";

    // Naming server config
    public static final String NAMING_SERVER_CONFIG = "naming-server";
    public static final String NAMING_SERVER = "server";
    public static final String NAMING_LOCAL = "local";
    public static final String RESOLUTION = "resolution";
    public static final String SERVER_BUFFER_SIZE = "buffer-size";
    public static final String SERVER_BACK_LOG_SIZE = "backlog-size";
    /**
     * THREAD_POOL, SM_CONNECTION_POOL and POOLING all equal "pooling". RESOLUTION and
     * SESSION_RESOLUTION also share a value.
     */
    public static final String THREAD_POOL = "pooling";
    public static final String LOCAL_BUFFER_SIZE = "buffer-size";
    public static final String EXPORT_COS_NAMING = "export-cos-naming";
    // naming server config end

    // TM info in system config
    public static final String TM_CONFIG = "tm-config";
    
    // session server
    public static final String SESSION_SERVER = "session-server";
    
	public static final String MULTI_SESSION = "multi-session";
    public static final String SESSION_RESOLUTION = "resolution";
    public static final String SM_CONNECTION_POOL = "pooling";
    public static final String BACK_LOG_SIZE = "backlog-size";

    // session manager
    public static final String SESSION_MANAGER = "session-manager";
    public static final String SESSION_NAME = "name";
    public static final String SESSION_PASSIVATIONTO = "passivation-to";
    public static final String SESSION_REMOVALTO = "removal-to";
    public static final String SESSION_FILEDBPATH = "file-db-path";
    public static final String SESSION_FILEDBNAME = "file-db-name";
    public static final String SESSION_MINHOLE = "min-hole";
    public static final String SESSION_PACKINGRATE = "packing-rate";
    public static final String SESSION_CHECKTO = "check-to";
    public static final String SESSION_RECOVERY_MODE = "recovery-mode";
    public static final String SESSION_BACKUPNAME = "backup-name";
    public static final String SESSION_BACKUPTRIGGER = "backup-trigger";
    public static final String SESSION_OPERATIONTO = "operation-to";
    // end session server config

    // jmx manager
    public static final String JMX_MANAGER = "jmx-manager";
    // startup class
    public static final String STARTUP_CLASS = "startup-class";
    public static final String STARTUP_METHOD = "startup-method";
    public static final String STARTUP_PARAMETER = "startup-parameter";
    
    public static final String SHUTDOWN_CLASS = "shutdown-class";
    public static final String SHUTDOWN_METHOD = "shutdown-method";
    public static final String SHUTDOWN_PARAMETER = "shutdown-parameter";
    
    public static final String MLET_URL = "mlet-url";
    
    // adaptor config
    public static final String HTML_ADAPTOR_PORT = "html-adaptor-port";
    public static final String RMI_CONNECTOR_PORT = "rmi-connector-port";
    public static final String SNMP_ADAPTOR_PORT = "snmp-adaptor-port";
    public static final String SNMP_ADAPTOR = "snmp-adaptor";
    public static final String SNMP_VERSION = "snmp-version";
    public static final String SNMP_SECURITY = "snmp-security";
    public static final String SNMP_MAX_PACKET_SIZE = "snmp-max-packet-size";
	
	//email-notifier
	public static final String EMAIL_NOTIFY = "email-notify";
	public static final String EMAIL_SMTP_ADDRESS = "smtp-address";
	public static final String EMAIL_TO_ADDRESS = "to-address";
	public static final String EMAIL_FROM_ADDRESS = "from-address";
	public static final String EMAIL_CC_ADDRESS = "cc-address";
	public static final String EMAIL_BCC_ADDRESS = "bcc-address";

    // security-manager
    public static final String SECURITY_MANAGER_CONFIG = "security-manager";

    public static final String REALM_TYPE = "realm-type";
    public static final String DB_REALM_INFO = "db-realm-info";
    public static final String DB_REALM_DRIVER = "driver";

    public static final String URL = "url";

    public static final String DB_REALM_USERNAME = "user";
    // end security-manager

    // Applications info in system config
    public static final String APPLICATION = "application";
    public static final String PATH = "path";

    public static final String EJB_MODULE = "ejb-module";
    public static final String WEB_MODULE = "web-module";
    public static final String URI = "uri";
    public static final String DEPLOY_TARGET = "deploy-target";
    public static final String TARGET_NODE = "node-name";

    public static final String CONTEXT_GROUP_NAME = "context-group-name";
    public static final String ENGINE_CONTAINER_NAME = "engine-container-name";
    public static final String FAST_DEPLOY = "fast-deploy";

    public static final String RES_REF = "res-ref";
    public static final String REF_NAME = "ref-name";
    public static final String JNDI_INFO = "jndi-info";
    public static final String BACKUP_DATASOURCE = "backup-data-source";
    public static final String IS_PRE_CONN = "is-pre-conn";
    public static final String CLUSTER_DS = "cluster-ds";

    public static final String AUTO_DEPLOY = "auto-deploy";
    public static final String ENABLE_AUTO_DEPLOY = "enable-auto-deploy";
    public static final String AUTO_DEPLOY_PATH = "auto-deploy-path";
    public static final String AUTO_DEPLOY_CHECK_INTERVAL = "auto-deploy-check-interval";
    
    // end applications info

    // session router configuration
    private static final String SESSION_ROUTER_CONFIG = "session-router-config";
    private static final String CONNECTION_TIMEOUT = "connection-timeout";
    private static final String READ_TIMEOUT = "read-timeout";
    private static final String CHECKTO = "check-to";
    private static final String CHECK_LEVEL = "check-level";

    private static final String BACKUP_TRIGGER = "backup-trigger";
    private static final String FILE_DB = "file-db";
    private static final String STARTUP_CLEARTO = "startup-clear-to";
    private static final String FILE_DB_PATH = "file-db-path";
    private static final String MIN_HOLE = "min-hole";
    private static final String PASSIVATIONTO = "passivation-to";
    private static final String PACKING_RATE = "packing-rate";
    private static final String SESSION_ROUTER = "session-router";
    private static final String SERVLET_ENGINE_NAME = "servlet-engine-name";
    private static final String BACKUP_SESSION_ROUTER = "backup-session-router";

    // end session router configuration

    public int getType() {
        // The document type 1 must match the 1 passed to WIOParameters below and to
        // WIOAdminDB.getConfig in the lookups. Change all of them together.
        return 1;
    }

    public String getSystemID() {
        return WIOParameters.getSystemID(1);
    }

    public String getPublicID() {
        return WIOParameters.getPublicID(1);
    }

    /**
     * Collects the export-name of every database under the first resource element's first
     * data-source element. Later resource or data-source elements are not read.
     */
    public static ArrayList getDatasourceNameList(XMLTree xmlTree) throws XMLConverterException {
        // Only the root "jeus-system" tree is accepted. Passing a subtree, such as the resource
        // element, throws instead of searching it.
        if (!xmlTree.getName().equals(JEUS_SYSTEM_CONFIG)) throw new XMLConverterException("JEUS Main Config is not available.");

        ArrayList dblist = new ArrayList();
        XMLTree resourceTree = xmlTree.getFirstElement(RESOURCE_WRAP);
        // If the resource or data-source element is missing, the result is an empty list, not an
        // exception.
        if (resourceTree != null) {
            XMLTree dataSourceTree = resourceTree.getFirstElement(DATA_SOURCE);
            if (dataSourceTree != null) {
                Enumeration enumeration = dataSourceTree.elements(DATABASE);
                while (enumeration.hasMoreElements()) {
                    XMLTree databaseTree = (XMLTree) enumeration.nextElement();
                    String exportName = XMLUtil.getSubtreeValue(databaseTree, EXPORT_NAME);
                    // A database entry without an export-name is skipped, so the list can be
                    // shorter than the number of database elements. The list keeps document order
                    // and does not remove duplicates.
                    if (exportName != null) dblist.add(exportName);
                }
            }
        }
        return dblist;
    }

    /**
     * Each call creates a new WIOAdminDB and reads the system configuration again. Nothing is
     * cached between calls.
     */
    public static Vector getNodeNameList() throws Exception {
        WIOAdminDB repository = new WIOAdminDB();
        Vector myVector = new Vector();
        XMLTree systemTree = repository.getConfig(1, "JEUS System");

        Enumeration nodeEnum = systemTree.elements(NODE_CONFIG);
        while (nodeEnum.hasMoreElements()) {
            XMLTree nodeTree = (XMLTree) nodeEnum.nextElement();
            String nodeName = XMLUtil.getSubtreeValue(nodeTree, NODE_NAME);
            // Node names are added as read, in document order. They are not checked for duplicates
            // or for being blank.
            myVector.add(nodeName);
        }

        return myVector;
    }

    /**
     * Returns the names of every engine container under the node called node, each formed as
     * "<node>_<container>". For example, node "n1" with containers "ec1" and "ec2" gives "n1_ec1"
     * and "n1_ec2".
     */
    public static Vector getEngineContainerListPerNode(String node) throws Exception {
        WIOAdminDB repository = new WIOAdminDB();
        Vector myVector = new Vector();
        XMLTree systemTree = repository.getConfig(1, "JEUS System");

        Enumeration nodeEnum = systemTree.elements(NODE_CONFIG);
        while (nodeEnum.hasMoreElements()) {
            XMLTree nodeTree = (XMLTree) nodeEnum.nextElement();
            String nodeName = XMLUtil.getSubtreeValue(nodeTree, NODE_NAME);
            // The match is exact and case-sensitive. The loop does not stop at the first match, so
            // if two node elements share the name, the containers of both are returned. If no node
            // matches, the result is an empty vector.
            if (nodeName.equals(node)) {
                Enumeration ecEnum = nodeTree.elements(ENGINE_CONTAINER);
                while (ecEnum.hasMoreElements()) {
                    XMLTree ecTree = (XMLTree) ecEnum.nextElement();
                    String ecName = XMLUtil.getSubtreeValue(ecTree, NAME);
                    String containerName = nodeName + "_" + ecName;
                    myVector.add(containerName);
                }
            }
        }

        return myVector;
    }

    /**
     * Tells whether the security manager uses a database realm.
     */
    public static boolean isDBSecurityRealmType(XMLTree xmlTree) throws XMLConverterException {
        if (!xmlTree.getName().equals(JEUS_SYSTEM_CONFIG)) throw new XMLConverterException("JEUS Main Config is not available.");

        XMLTree smConfigTree = xmlTree.getFirstElement(SECURITY_MANAGER_CONFIG);
        // A missing security-manager element counts as not a DB realm rather than as an error.
        if(smConfigTree == null) {
        	return false;
        }
        // A missing realm-type falls back to "xml". The comparison ignores case, so "DB" and "Db"
        // also return true.
        String realmType = XMLUtil.getSubtreeValueDefault(smConfigTree, REALM_TYPE, "xml");
        if (realmType.equalsIgnoreCase("db")) {
            return true;
        } else return false;
    }

    /**
     * Builds the connection settings for the database security realm. Every failure is reported as
     * an XMLConverterException.
     */
    public static SecurityDBInfo getSecurityDBInfo(XMLTree xmlTree) throws XMLConverterException{
        if (!xmlTree.getName().equals(JEUS_SYSTEM_CONFIG)) throw new XMLConverterException("JEUS Main Config is not available");

        XMLTree smConfigTree = xmlTree.getFirstElement(SECURITY_MANAGER_CONFIG);
        // Unlike isDBSecurityRealmType, a missing security-manager element is an error here,
        // because the realm settings are required.
        if(smConfigTree == null) {
        	throw new XMLConverterException("Security DB Realm Info is not available.");
        }
        XMLTree dbinfoTree = smConfigTree.getFirstElement(DB_REALM_INFO);
        if (dbinfoTree == null) throw new XMLConverterException("Security DB Realm Info is not available.");
        String driver = XMLUtil.getSubtreeValue(dbinfoTree, DB_REALM_DRIVER);
        String url = XMLUtil.getSubtreeValue(dbinfoTree, URL);
        String userName = XMLUtil.getSubtreeValue(dbinfoTree, DB_REALM_USERNAME);
        String passWord = XMLUtil.getSubtreeValue(dbinfoTree, PASSWORD);

        // The four settings are checked in the order driver, url, user, password, and only the
        // first one that is absent is reported, under error code 5106. A value made only of
        // whitespace counts as absent, for example a password of "  ".
        if (driver == null || driver.trim().compareTo("") == 0) throw new XMLConverterException(5106, new String[]{DB_REALM_DRIVER, "setting required"});
        if (url == null || url.trim().compareTo("") == 0) throw new XMLConverterException(5106, new String[]{URL, "setting required"});
        if (userName == null || userName.trim().compareTo("") == 0) throw new XMLConverterException(5106, new String[]{DB_REALM_USERNAME, "setting required"});
        if (passWord == null || passWord.trim().compareTo("") == 0) throw new XMLConverterException(5106, new String[]{PASSWORD, "setting required"});

        // The checks above only trim temporary copies. The values are passed exactly as read,
        // including any leading or trailing spaces.
        return new SecurityDBInfo(driver, url, userName, passWord);
    }
}
