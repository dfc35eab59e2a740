/*
 * Converts the jeus-system configuration in both directions. getUserObject walks an XMLTree and
 * builds a JeusSystemConfig with nodes, engine containers, session servers and routers, resources,
 * applications, naming server and security manager. It validates as it goes and throws
 * XMLConverterException on a missing required element or a value outside the accepted set.
 * constructXMLTree writes such a config back, mostly with the same defaults the read side applies.
 * Each private reader for one subtree, such as getJMXDescriptor, getSessionServerConfig or
 * getExtSourceValue, has a construct or fill counterpart that writes it. Reading also records each
 * session manager's node name in JVM system properties.
 */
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
import jeus.descriptor.jeusserver.EmailDescriptor;
import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.descriptor.jeusserver.JNDIServerDescriptor;
import jeus.descriptor.jeusserver.MailSessionDescriptor;
import jeus.descriptor.jeusserver.SessionRouterConfigDescriptor;
import jeus.descriptor.jeusserver.TransactionManagerDescriptor;
import jeus.descriptor.jeusserver.URLDescriptor;
import jeus.descriptor.security.JSMDescriptor;
import jeus.jdbc.datasource.ClusterDSBindInfo;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.tool.admin.config.EngineCommandConfig;
import jeus.tool.admin.config.EngineContainerConfig;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.admin.config.LogInfo;
import jeus.tool.admin.config.NodeConfig;
import jeus.tool.admin.config.SessionServerConfig;
import jeus.tool.util.KeyTable;
import jeus.util.ErrorMsgManager;
import jeus.util.Logger;
import jeus.descriptor.ejb.JNDIInfo;
import jeus.descriptor.jeusserver.BackupSessionRouterDescriptor;
import jeus.descriptor.jeusserver.SessionRouterDescriptor;
import jeus.servlet.deployment.descriptor.FileDBDescriptor;
import jeus.tool.admin.config.EARConfig;
import jeus.tool.admin.config.SubModuleConfig;
import jeus.descriptor.extresource.IBMMQJMSDescriptor;
import jeus.descriptor.extresource.SonicMQJMSDescriptor;
import jeus.descriptor.extresource.TmaxDescriptor;
import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.tool.xmlconverter.CommonMethod;
import jeus.util.JeusPort;
import java.util.Hashtable;
import jeus.util.JeusProperties;
import jeus.descriptor.extresource.ExtResourceDescriptor;

/**
 * No instance fields are declared. Each method works only on its arguments, and the static
 * repository helpers create their own WIOAdminDB. Apart from return values, the only lasting
 * effect is the system properties written by setSessionManagerNodeMap.
 */
public class WIOSystemConfigConverter extends XMLConverter {

    /** system configuration DTD tag names */
    // System config tag
    public static final String JEUS_SYSTEM_CONFIG = "jeus-system";
    // node tag
    public static final String NODE_CONFIG = "node";
    /**
     * Has the same text as NAME. The static helpers use NODE_NAME for a node's name element and
     * NAME for an engine container's, so both resolve to an element called name.
     */
    public static final String NODE_NAME = "name";
    /**
     * Optional child of node naming a backup node. getUserObject copies it without validation, and
     * constructXMLTree writes it back through constructStrictSubtree.
     */
    public static final String BACKUP_NODE = "backup-node";
    /**
     * Repeating child of node. Each occurrence becomes one EngineContainerConfig, stored in the
     * node's engineContainers table under the key nodeName_containerName.
     */
    public static final String ENGINE_CONTAINER = "engine-container";

    // engine option tag
    public static final String COMMAND_OPTION = "command-option";
    /**
     * Accepted on node, where the text is stored as written, and on engine-container, where
     * getBooleanValueOfSubtree requires true or false in any case.
     */
    public static final String SEQUENTIAL_START = "sequential-start";
    /**
     * Optional engine-container child, copied as a string only when present and written back
     * through constructStrictSubtree.
     */
    public static final String USER_CLASS_PATH = "user-class-path";
    /**
     * Read with EngineContainerConfig.NO_ACTION as its default, so the container always receives a
     * value. constructXMLTree writes it back with that same default.
     */
    public static final String INVOCATION_MANAGER_ACTION = "invocation-manager-action";
    /**
     * Repeating engine-container child. Its type and name pair must be unique across every
     * container of the same node, not only within one container.
     */
    public static final String ENGINE_COMMAND = "engine-command";

    /**
     * Engine command kind. getUserObject accepts ejb, servlet, jms or ws in any case and stores
     * the lower-case form; any other text throws.
     */
    public static final String TYPE = "type";
    /**
     * Shared by engine containers, engine commands, session managers, mail properties and
     * applications, all of which use a child called name.
     */
    public static final String NAME = "name";
    /**
     * Accepts ser or xml in any case, stored in lower case, and defaults to xml when the element
     * is absent. Other text throws.
     */
    public static final String STARTUP_MODE = "startup-mode";
    /**
     * Same rule as STARTUP_MODE on read. On write, constructXMLTree emits deploy-mode only for ejb
     * commands.
     */
    public static final String DEPLOY_MODE = "deploy-mode";
    /**
     * On node it must read true or false in any case, but it is stored as written, so TRUE stays
     * TRUE. On an engine container it becomes a boolean through getBooleanValueOfSubtree.
     */
    public static final String SCHEDULING = "scheduler";
    /**
     * Node flag with default false, normalised to the exact lower-case strings true or false. Any
     * other text throws code 5101.
     */
    public static final String ENABLE_JNLP = "enable-jnlp";
    /**
     * Node flag handled exactly like ENABLE_JNLP: default false, normalised to lower case, and
     * anything other than true or false throws.
     */
    public static final String ENABLE_WB = "enable-webadmin";
    /**
     * Engine-container flag, read with getBooleanValueOfSubtree only when present. It is written
     * back with default true, unlike the other booleans here, which use false.
     */
    public static final String SECURITY_SWITCH = "security-switch";
    /**
     * Node flag with default false, normalised to lower-case true or false; other text throws.
     */
    public static final String CLASS_FTP = "class-ftp";
    /**
     * Engine-container wrapper whose optional children are user-log and email-notify.
     * constructXMLTree builds it up front and attaches it only when at least one child was
     * written.
     */
    public static final String USER_NOTIFY = "user-notify";
    /**
     * Log block under user-notify. Its target may be only stdout or file, and it carries no level
     * or files-per-day.
     */
    public static final String USER_LOG = "user-log";
    /**
     * Log block read for each node and for each engine container, holding target, buffer size,
     * level and files per day.
     */
    public static final String SYSTEM_LOG = "system-log";
    /**
     * Log destination. An unrecognised value falls back to stdout and is reported through
     * Logger.log with code 5400 instead of failing the conversion.
     */
    public static final String TARGET = "target";
    /**
     * Log buffer size with default 4096. It must parse as an int, yet the original string is what
     * gets stored.
     */
    public static final String BUFFER_SIZE = "buffer-size";
    /**
     * Log level: fatal, notice, information or debug in any case, default fatal, stored in lower
     * case. Anything else throws.
     */
    public static final String LEVEL = "level";
    /**
     * Number of log files per day, default 1. It is parsed and stored as an int.
     */
    public static final String FILES_PER_DAY = "files-per-day";
    // end engine option

    // Resource Wrap
    public static final String RESOURCE_WRAP = "resource";
    
    // Datasource wrap
    public static final String DATABASE = "database";
    /**
     * Child of resource holding both database and cluster-ds entries. Only when it exists are the
     * data source lists handed to the config.
     */
    public static final String DATA_SOURCE = "data-source";
    /**
     * Lookup name of a resource entry. It is required for cluster-ds, mail-entry, url-entry and
     * every external resource, and it is the only value getDatasourceNameList collects.
     */
    public static final String EXPORT_NAME = "export-name";

    /**
     * Optional text, read in this class only for IBMMQ entries; there the queue and topic types
     * and the factory types all copy it when present.
     */
    public static final String DESCRIPTION = "description";
    /**
     * Pool minimum. Read defaults are 5 for the session server, 5 for the naming server pool, 3
     * for the local naming pool and 2 for tmax.
     */
    public static final String MIN_POOL_SIZE = "min";
    /**
     * Pool maximum. Read defaults are 15 for the session server and 10 for both naming pools and
     * for tmax.
     */
    public static final String MAX_POOL_SIZE = "max";
    /**
     * Pool growth step. Read defaults are 5 for the session server, 1 for both naming pools and 2
     * for tmax.
     */
    public static final String INCREASING_STEP = "step";
    /**
     * Pool resize period. Read defaults are 60000 for the session server and naming pools and
     * 1800000 for tmax.
     */
    public static final String RESIZING_PERIOD = "period";
    /**
     * Required and non-blank inside db-realm-info wherever that element is present, both in
     * getSecurityDBInfo and in getJSMDescriptor.
     */
    public static final String PASSWORD = "password";
    // End datasource

    // tmax connection info
    public static final String EXT_SOURCE = "external-source";
    /**
     * Element name matched exactly, in upper case, under external-source. Each occurrence yields
     * one IBMMQJMSDescriptor.
     */
    public static final String IBMMQ = "IBMMQ";
    /**
     * Each tmax element under external-source yields one TmaxDescriptor, read after all IBMMQ
     * entries.
     */
    public static final String TMAX = "tmax";
    /**
     * Each SONICMQ element yields one SonicMQJMSDescriptor, read after all IBMMQ and tmax entries.
     */
    public static final String SONIC_MQ = "SONICMQ";
    /**
     * Optional tmax backup host, copied only when present.
     */
    public static final String BACKUP_HOST_NAME = "backup-host-name";
    /**
     * tmax backup port with default 0. It must parse as an int, or code 5100 is thrown.
     */
    public static final String BACKUP_PORT = "backup-port";
    /**
     * Optional wrapper for the tmax pooling and wait-free-connection settings. Without it, neither
     * pool values nor waiting are set on read.
     */
    public static final String TMAX_CONNECTION_POOL = "tmax-connection-pool";
    /**
     * Pool element reused by the session server, the naming server, the local naming side and
     * tmax, each with its own defaults.
     */
    public static final String POOLING = "pooling";
    /**
     * Inside tmax-connection-pool, an absent wait-free-connection sets waiting to false. When
     * present, waiting is turned on only if enable-wait reads true.
     */
    public static final String WAIT_FREE_CONNECTION = "wait-free-connection";
    /**
     * Compared with true ignoring case. Any other text, such as yes, skips setWaiting(true)
     * without raising an error.
     */
    public static final String ENABLE_WAIT = "enable-wait";
    /**
     * Wait time in a tmax pool, default 10000, parsed as a long. Text that fails to parse throws
     * an exception carrying a plain message.
     */
    public static final String WAITING_TIME = "wait-time";
    /**
     * Holds tmax-address children. Blank entries are skipped, and each remaining one is added as a
     * backup delegate.
     */
    public static final String BACKUP_DELEGATION = "backup-delegate";

    /**
     * Repeated backup address inside backup-delegate, collected with XMLUtil.getSubtreeValues.
     */
    public static final String TMAX_ADDRESS = "tmax-address";
    /**
     * Optional tmax credentials. Each of its four children is copied only when
     * CommonMethod.notEmptyString accepts it.
     */
    public static final String TMAX_SECURITY = "tmax-security";
    public static final String USER_NAME = "user-name";
    public static final String USER_PASSWORD = "user-password";
    public static final String DOMIAN_NAME = "domain-name";
    public static final String DOMAIN_PASSWORD = "domain-password";
    /**
     * Optional tmax timeout, read through CommonMethod.getProperTypeFromString and applied only
     * when that call returns non-null. The same holds for transaction, connection and block
     * timeouts.
     */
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
    /**
     * An IBMMQ element is expected to hold one of these eight children. getExtSourceValue checks
     * all eight in this order, and each one found resets the resource type, so the last present
     * one wins.
     */
    public static final String TYPE_TCF = "IBM-TCF";
    public static final String TYPE_Q = "IBM-Q";
    public static final String TYPE_T = "IBM-T";
    public static final String TYPE_XAQCF = "IBM-XAQCF";
    public static final String TYPE_XATCF = "IBM-XATCF";
    public static final String TYPE_LOCALXAQCF = "IBM-LOCALXAQCF";
    public static final String TYPE_LOCALXATCF = "IBM-LOCALXATCF";
    // SONIC-MQ
    public static final String TYPE_QCF_SONIC = "SONIC-QCF";
    /**
     * The SONICMQ counterparts of the IBMMQ type tags. getExtSourceValue checks them in the same
     * order, with the same last-one-wins effect.
     */
    public static final String TYPE_TCF_SONIC = "SONIC-TCF";
    public static final String TYPE_Q_SONIC = "SONIC-Q";
    public static final String TYPE_T_SONIC = "SONIC-T";
    public static final String TYPE_XAQCF_SONIC = "SONIC-XAQCF";
    public static final String TYPE_XATCF_SONIC = "SONIC-XATCF";
    public static final String TYPE_LOCALXAQCF_SONIC = "SONIC-LOCALXAQCF";
    public static final String TYPE_LOCALXATCF_SONIC = "SONIC-LOCALXATCF";

    //common
    public static final String TRANSPORT = "transport";
    /**
     * Read for IBMMQ QCF, TCF, their LOCAL variants and XAQCF and XATCF. For SONICMQ it is read
     * only for connection factory types, since queues and topics return early.
     */
    public static final String CLIENT_ID = "client-id";

    //IBMMQ factory
    public static final String QMANAGER = "qmanager";
    /**
     * Used for tmax hosts and for IBMMQ QCF, TCF and their LOCAL variants. IBMMQ XAQCF and XATCF
     * neither read nor write it.
     */
    public static final String HOST_NAME = "host-name";
    /**
     * Parsed to an int for tmax, where a missing or blank value becomes 0. It is kept as a string
     * for IBMMQ entries and defaults to JeusPort.SessionServer for the session server.
     */
    public static final String PORT = "port";
    public static final String CONNECT_TIMEOUT = "connect-timeout";
    public static final String CHANNEL = "channel";
    /**
     * Character set id. It is read for IBMMQ Q and T and for QCF, TCF and their LOCAL variants,
     * but not for XAQCF or XATCF.
     */
    public static final String CCSID = "ccs-id";
    public static final String REC_EXIT = "rec-exit";
    public static final String REC_EXIT_INIT = "rec-exit-init";
    public static final String SEC_EXIT = "sec-exit";
    public static final String SEC_EXIT_INIT = "sec-exit-init";
    public static final String SEND_EXIT = "send-exit";
    public static final String SEND_EXIT_INIT = "send-exit-init";

    //IBMMQ destination
    public static final String TEMP_MODEL = "temp-model";
    /**
     * Rewritten to Yes or No when it matches either ignoring case, but only for QCF and
     * LOCALXAQCF. XAQCF keeps the text as written.
     */
    public static final String MSG_RETENTION = "msg-retention";

    //IBMMQ connection factory
    public static final String BROKER_PUB_Q = "broker-pubq";
    /**
     * Broker queue settings read for IBMMQ TCF, LOCALXATCF and XATCF and written back by
     * fillTopic. The durable and ccd variants belong to IBM-T instead.
     */
    public static final String BROKER_SUB_Q = "broker-subq";
    public static final String BROKER_DUR_SUB_Q = "broker-dursubq";
    public static final String BROKER_CC_SUB_Q = "broker-ccsubq";
    public static final String BROKER_CCD_SUB_Q = "broker-ccdsubq";
    public static final String BROKER_Q_MGR = "broker-qmgr";
    public static final String BROKER_CON_Q = "broker-conq";

    //common destination
    public static final String EXPIRY = "expiry";
    /**
     * For IBM-Q entries, expiry, priority, persistence and targ-client values matching a known
     * keyword in any case are rewritten in upper case. IBM-T entries keep them as written.
     */
    public static final String PRIORITY = "priority";
    public static final String PERSISTENCE = "persistence";
    public static final String TARG_CLIENT = "targ-client";

    /**
     * NATIVE is the only encoding value normalised, and only for IBM-Q.
     */
    public static final String ENCODING = "encoding";
    /**
     * Required for IBM-Q and SONIC-Q entries, both when reading and when writing.
     */
    public static final String QUEUE = "queue";
    /**
     * Required for IBM-T and SONIC-T entries, both when reading and when writing.
     */
    public static final String TOPIC = "topic";
    /**
     * Read only for SONIC TCF, XATCF and LOCALXATCF.
     */
    public static final String SELECTOR_AT_BROKER = "selector-broker";

    /**
     * Read, together with prefetch-threshold, only for SONIC QCF, XAQCF and LOCALXAQCF.
     */
    public static final String PREFETCH_COUNT = "prefetch-count";
    public static final String PREFETCH_THRESHOLD = "prefetch-threshold";

    // Connection Factory Common
    public static final String BROKER_HOST_NAME = "broker-host-name";
    /**
     * The broker and connection settings from here to sequential are read only for SONICMQ
     * connection factories, because queues and topics return before them.
     */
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

    /**
     * Holds mail-entry elements. Each entry needs export-name, and every mail-property inside it
     * needs both name and value.
     */
    public static final String MAIL_SOURCE = "mail-source";

    public static final String MAIL_ENTRY = "mail-entry";

    public static final String MAIL_PROPERTY = "mail-property";

    public static final String PROPERTY = "property";
    public static final String VALUE = "value";

    /**
     * Holds url-entry elements, each needing both export-name and url.
     */
    public static final String URL_SOURCE = "url-source";

    public static final String URL_ENTRY = "url-entry";

    // Naming server config
    public static final String NAMING_SERVER_CONFIG = "naming-server";
    /**
     * Naming-server child for the server side. Each numeric setting under it is applied only when
     * present.
     */
    public static final String NAMING_SERVER = "server";
    /**
     * Naming-server child for the local side, with the same pool shape but a pool minimum default
     * of 3.
     */
    public static final String NAMING_LOCAL = "local";
    /**
     * Resolution defaults to 60000 in every place it is read: naming server, local naming and
     * session server.
     */
    public static final String RESOLUTION = "resolution";
    /**
     * Same text as BUFFER_SIZE and LOCAL_BUFFER_SIZE; the parent element decides which setting it
     * means. Outside the log blocks its default is 20480.
     */
    public static final String SERVER_BUFFER_SIZE = "buffer-size";
    public static final String SERVER_BACK_LOG_SIZE = "backlog-size";
    /**
     * Same text as POOLING and SM_CONNECTION_POOL; all three name the pooling element.
     */
    public static final String THREAD_POOL = "pooling";
    public static final String LOCAL_BUFFER_SIZE = "buffer-size";
    /**
     * Boolean, default false, read only when present under server and validated as true or false.
     */
    public static final String EXPORT_COS_NAMING = "export-cos-naming";
    // naming server config end

    // TM info in system config
    public static final String TM_CONFIG = "tm-config";
    
    // session server
    public static final String SESSION_SERVER = "session-server";
    
	/**
	 * At most one session-manager per session-server may carry this element; a second one throws.
	 */
	public static final String MULTI_SESSION = "multi-session";
    public static final String SESSION_RESOLUTION = "resolution";
    public static final String SM_CONNECTION_POOL = "pooling";
    public static final String BACK_LOG_SIZE = "backlog-size";

    // session manager
    public static final String SESSION_MANAGER = "session-manager";
    public static final String SESSION_NAME = "name";
    /**
     * Read with getIntValueOfSubtree when present, which throws on non-numeric text. It is written
     * back with default -1, like removal-to.
     */
    public static final String SESSION_PASSIVATIONTO = "passivation-to";
    public static final String SESSION_REMOVALTO = "removal-to";
    public static final String SESSION_FILEDBPATH = "file-db-path";
    public static final String SESSION_FILEDBNAME = "file-db-name";
    /**
     * Must parse as an int when present; it is written back with default 1000.
     */
    public static final String SESSION_MINHOLE = "min-hole";
    /**
     * Parsed as a float when present; it is written back with default 0.5.
     */
    public static final String SESSION_PACKINGRATE = "packing-rate";
    /**
     * Must parse as an int when present; it is written back with default 30000, as operation-to
     * is.
     */
    public static final String SESSION_CHECKTO = "check-to";
    /**
     * Copied as text when present; it is written back with default active-only.
     */
    public static final String SESSION_RECOVERY_MODE = "recovery-mode";
    public static final String SESSION_BACKUPNAME = "backup-name";
    /**
     * Must parse as an int when present; it is written back with default 1000.
     */
    public static final String SESSION_BACKUPTRIGGER = "backup-trigger";
    public static final String SESSION_OPERATIONTO = "operation-to";
    // end session server config

    // jmx manager
    public static final String JMX_MANAGER = "jmx-manager";
    // startup class
    public static final String STARTUP_CLASS = "startup-class";
    /**
     * Each startup-class contributes one method and one parameter to parallel vectors, even when
     * either is null, so their positions stay paired.
     */
    public static final String STARTUP_METHOD = "startup-method";
    public static final String STARTUP_PARAMETER = "startup-parameter";
    
    /**
     * Each shutdown-class contributes to parallel method and parameter vectors, in the same way
     * startup-class does.
     */
    public static final String SHUTDOWN_CLASS = "shutdown-class";
    public static final String SHUTDOWN_METHOD = "shutdown-method";
    public static final String SHUTDOWN_PARAMETER = "shutdown-parameter";
    
    /**
     * Repeated element whose own text, not a child's, becomes one entry of the MLet URL list.
     */
    public static final String MLET_URL = "mlet-url";
    
    // adaptor config
    public static final String HTML_ADAPTOR_PORT = "html-adaptor-port";
    /**
     * JMX ports default to -1 when absent on read, and constructJMXTree writes them with the same
     * default.
     */
    public static final String RMI_CONNECTOR_PORT = "rmi-connector-port";
    public static final String SNMP_ADAPTOR_PORT = "snmp-adaptor-port";
    /**
     * Optional block. When present, its port, packet size, version and security are read with
     * defaults -1, 4096, 3 and false.
     */
    public static final String SNMP_ADAPTOR = "snmp-adaptor";
    public static final String SNMP_VERSION = "snmp-version";
    public static final String SNMP_SECURITY = "snmp-security";
    public static final String SNMP_MAX_PACKET_SIZE = "snmp-max-packet-size";
	
	//email-notifier
	public static final String EMAIL_NOTIFY = "email-notify";
	/**
	 * smtp-address, from-address and to-address are required in every email-notify; cc-address and
	 * bcc-address are optional.
	 */
	public static final String EMAIL_SMTP_ADDRESS = "smtp-address";
	public static final String EMAIL_TO_ADDRESS = "to-address";
	public static final String EMAIL_FROM_ADDRESS = "from-address";
	public static final String EMAIL_CC_ADDRESS = "cc-address";
	public static final String EMAIL_BCC_ADDRESS = "bcc-address";

    // security-manager
    public static final String SECURITY_MANAGER_CONFIG = "security-manager";

    /**
     * Must be xml, db or ser after trimming, in any case, and defaults to xml when absent.
     */
    public static final String REALM_TYPE = "realm-type";
    /**
     * Required when realm-type is db. If present under another realm type, its four fields are
     * still validated and stored.
     */
    public static final String DB_REALM_INFO = "db-realm-info";
    public static final String DB_REALM_DRIVER = "driver";

    public static final String URL = "url";

    public static final String DB_REALM_USERNAME = "user";
    // end security-manager

    // Applications info in system config
    public static final String APPLICATION = "application";
    public static final String PATH = "path";

    /**
     * Each ejb-module becomes a SubModuleConfig typed ejb, holding only the engine container names
     * of its deploy targets.
     */
    public static final String EJB_MODULE = "ejb-module";
    /**
     * Each web-module becomes a SubModuleConfig typed web, holding container names plus any
     * context group per container.
     */
    public static final String WEB_MODULE = "web-module";
    public static final String URI = "uri";
    /**
     * Appears under application, ejb-module and web-module. Under application it may name a node
     * instead of an engine container.
     */
    public static final String DEPLOY_TARGET = "deploy-target";
    /**
     * A deploy-target holding node-name makes the application node-targeted.
     * constructApplicationTree then writes that single node target and no application-level
     * container targets.
     */
    public static final String TARGET_NODE = "node-name";

    public static final String CONTEXT_GROUP_NAME = "context-group-name";
    public static final String ENGINE_CONTAINER_NAME = "engine-container-name";
    /**
     * Under application it is passed as text to EARConfig.setFast. Under auto-deploy it is a
     * boolean with default false.
     */
    public static final String FAST_DEPLOY = "fast-deploy";

    /**
     * Engine-container block. Every child, whatever its tag, is read as one ref-name and
     * export-name pair.
     */
    public static final String RES_REF = "res-ref";
    public static final String REF_NAME = "ref-name";
    public static final String JNDI_INFO = "jndi-info";
    public static final String BACKUP_DATASOURCE = "backup-data-source";
    /**
     * cluster-ds flag with default false, parsed with Boolean.valueOf, so only true in any case
     * counts.
     */
    public static final String IS_PRE_CONN = "is-pre-conn";
    public static final String CLUSTER_DS = "cluster-ds";

    /**
     * If an engine container has no auto-deploy element at all, auto deploy is switched on.
     */
    public static final String AUTO_DEPLOY = "auto-deploy";
    public static final String ENABLE_AUTO_DEPLOY = "enable-auto-deploy";
    public static final String AUTO_DEPLOY_PATH = "auto-deploy-path";
    /**
     * Interval parsed as a long with default 10000; non-numeric text throws code 5100.
     */
    public static final String AUTO_DEPLOY_CHECK_INTERVAL = "auto-deploy-check-interval";
    
    // end applications info

    // session router configuration
    private static final String SESSION_ROUTER_CONFIG = "session-router-config";
    private static final String CONNECTION_TIMEOUT = "connection-timeout";
    private static final String READ_TIMEOUT = "read-timeout";
    private static final String CHECKTO = "check-to";
    /**
     * Copied as text even when absent, so it may be null; constructSessionRouterTree writes it
     * with default set.
     */
    private static final String CHECK_LEVEL = "check-level";

    private static final String BACKUP_TRIGGER = "backup-trigger";
    /**
     * Appears directly under session-router-config and inside each session-router; both are read
     * into a FileDBDescriptor.
     */
    private static final String FILE_DB = "file-db";
    /**
     * Written back with default 86400000 for both file-db placements.
     */
    private static final String STARTUP_CLEARTO = "startup-clear-to";
    private static final String FILE_DB_PATH = "file-db-path";
    private static final String MIN_HOLE = "min-hole";
    private static final String PASSIVATIONTO = "passivation-to";
    private static final String PACKING_RATE = "packing-rate";
    private static final String SESSION_ROUTER = "session-router";
    private static final String SERVLET_ENGINE_NAME = "servlet-engine-name";
    /**
     * Optional per-router element. constructSessionRouterTree writes it back only when its port is
     * above 0.
     */
    private static final String BACKUP_SESSION_ROUTER = "backup-session-router";

    // end session router configuration

    public int getType() {
        // The same type value 1 is passed to WIOParameters by getSystemID and getPublicID and used
        // by the static helpers when loading the JEUS System config from WIOAdminDB.
        return 1;
    }

    public String getSystemID() {
        return WIOParameters.getSystemID(1);
    }

    public String getPublicID() {
        return WIOParameters.getPublicID(1);
    }

    /**
     * Unlike getUserObject, which returns null for a foreign root, this helper throws when the
     * root is not jeus-system. It returns the export names of database entries in document order.
     */
    public static ArrayList getDatasourceNameList(XMLTree xmlTree) throws XMLConverterException {
        if (!xmlTree.getName().equals(JEUS_SYSTEM_CONFIG)) throw new XMLConverterException("JEUS Main Config is not available.");

        ArrayList dblist = new ArrayList();
        // A missing resource or data-source element yields an empty list, not an error.
        XMLTree resourceTree = xmlTree.getFirstElement(RESOURCE_WRAP);
        if (resourceTree != null) {
            XMLTree dataSourceTree = resourceTree.getFirstElement(DATA_SOURCE);
            if (dataSourceTree != null) {
                Enumeration enumeration = dataSourceTree.elements(DATABASE);
                while (enumeration.hasMoreElements()) {
                    XMLTree databaseTree = (XMLTree) enumeration.nextElement();
                    String exportName = XMLUtil.getSubtreeValue(databaseTree, EXPORT_NAME);
                    // A database without export-name is skipped, so the list can be shorter than
                    // the number of database elements.
                    if (exportName != null) dblist.add(exportName);
                }
            }
        }
        return dblist;
    }

    /**
     * Takes no tree. Each call creates a new WIOAdminDB and reads the stored JEUS System config,
     * then lists every node's name in document order.
     */
    public static Vector getNodeNameList() throws Exception {
        WIOAdminDB repository = new WIOAdminDB();
        Vector myVector = new Vector();
        // The loaded tree is used directly, without the root-name check that the tree-based
        // helpers perform.
        XMLTree systemTree = repository.getConfig(1, "JEUS System");

        Enumeration nodeEnum = systemTree.elements(NODE_CONFIG);
        while (nodeEnum.hasMoreElements()) {
            XMLTree nodeTree = (XMLTree) nodeEnum.nextElement();
            String nodeName = XMLUtil.getSubtreeValue(nodeTree, NODE_NAME);
            // A node without a name element contributes null to the result rather than being
            // skipped.
            myVector.add(nodeName);
        }

        return myVector;
    }

    /**
     * Returns the engine container keys of one node in the nodeName_containerName form that
     * getUserObject also uses. For example, node1 holding ec1 and ec2 gives node1_ec1 and
     * node1_ec2.
     */
    public static Vector getEngineContainerListPerNode(String node) throws Exception {
        WIOAdminDB repository = new WIOAdminDB();
        Vector myVector = new Vector();
        XMLTree systemTree = repository.getConfig(1, "JEUS System");

        Enumeration nodeEnum = systemTree.elements(NODE_CONFIG);
        while (nodeEnum.hasMoreElements()) {
            XMLTree nodeTree = (XMLTree) nodeEnum.nextElement();
            String nodeName = XMLUtil.getSubtreeValue(nodeTree, NODE_NAME);
            // Every node whose name matches contributes, so nodes sharing a name give one merged
            // list.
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
     * Gives false when security-manager is absent and when realm-type is missing, because the
     * default is xml. Only db in any case gives true.
     */
    public static boolean isDBSecurityRealmType(XMLTree xmlTree) throws XMLConverterException {
        if (!xmlTree.getName().equals(JEUS_SYSTEM_CONFIG)) throw new XMLConverterException("JEUS Main Config is not available.");

        XMLTree smConfigTree = xmlTree.getFirstElement(SECURITY_MANAGER_CONFIG);
        if(smConfigTree == null) {
        	return false;
        }
        String realmType = XMLUtil.getSubtreeValueDefault(smConfigTree, REALM_TYPE, "xml");
        if (realmType.equalsIgnoreCase("db")) {
            return true;
        } else return false;
    }

    /**
     * Applies the same four checks as the db-realm-info branch of getJSMDescriptor. Here, though,
     * a missing security-manager or db-realm-info throws instead of being allowed.
     */
    public static SecurityDBInfo getSecurityDBInfo(XMLTree xmlTree) throws XMLConverterException{
        if (!xmlTree.getName().equals(JEUS_SYSTEM_CONFIG)) throw new XMLConverterException("JEUS Main Config is not available");

        XMLTree smConfigTree = xmlTree.getFirstElement(SECURITY_MANAGER_CONFIG);
        if(smConfigTree == null) {
        	throw new XMLConverterException("Security DB Realm Info is not available.");
        }
        XMLTree dbinfoTree = smConfigTree.getFirstElement(DB_REALM_INFO);
        if (dbinfoTree == null) throw new XMLConverterException("Security DB Realm Info is not available.");
        String driver = XMLUtil.getSubtreeValue(dbinfoTree, DB_REALM_DRIVER);
        String url = XMLUtil.getSubtreeValue(dbinfoTree, URL);
        String userName = XMLUtil.getSubtreeValue(dbinfoTree, DB_REALM_USERNAME);
        String passWord = XMLUtil.getSubtreeValue(dbinfoTree, PASSWORD);

        // Each value is trimmed before the emptiness test, so a value made only of spaces counts
        // as missing. The first failing field is the one reported.
        if (driver == null || driver.trim().compareTo("") == 0) throw new XMLConverterException(5106, new String[]{DB_REALM_DRIVER, "setting required"});
        if (url == null || url.trim().compareTo("") == 0) throw new XMLConverterException(5106, new String[]{URL, "setting required"});
        if (userName == null || userName.trim().compareTo("") == 0) throw new XMLConverterException(5106, new String[]{DB_REALM_USERNAME, "setting required"});
        if (passWord == null || passWord.trim().compareTo("") == 0) throw new XMLConverterException(5106, new String[]{PASSWORD, "setting required"});

        return new SecurityDBInfo(driver, url, userName, passWord);
    }


    /**
     * Builds a complete JeusSystemConfig in one pass. It reads nodes first, then resource entries,
     * then applications, naming server and security manager. Any invalid setting aborts with
     * XMLConverterException, while a root other than jeus-system returns null.
     */
    public Object getUserObject(XMLTree xmlTree)
	    throws XMLConverterException {
	// Reused for each node's system-log lookup and, inside the container loop, for user-notify.
	XMLTree subTree;
	
	if (!xmlTree.getName().equals("jeus-system"))
	    return null;

	JeusSystemConfig systemConfig = new JeusSystemConfig();

	// Node table keyed by node name and shared with systemConfig before any node is read. Each
	// node is put at the end of its iteration.
	KeyTable nentries = new KeyTable();
	systemConfig.nodeConfigTable = nentries;

	for (Enumeration e = xmlTree.elements("node"); e.hasMoreElements(); ) {

	    /* node */
	    XMLTree nodeTree = (XMLTree)e.nextElement();
	    NodeConfig nodeConfig = new NodeConfig();
	    
	    String nodeName = XMLUtil.getSubtreeValue(nodeTree, "name");
	    // The node name is the only node-level element that must be present. Without it the loop
	    // throws code 5101.
	    if (nodeName == null)
		throw new XMLConverterException(5101, 
						new String[]{"name", "setting required"});
	    nodeConfig.setNodeName(XMLUtil.getSubtreeValue(nodeTree, "name"));
	    nodeConfig.setBackupNode(XMLUtil.getSubtreeValue(nodeTree, "backup-node"));

	    // The default false makes an absent class-ftp the string false. Values such as TRUE or
	    // False are rewritten in lower case.
	    String classFTP = XMLUtil.getSubtreeValueDefault(nodeTree, "class-ftp", "false");
	    if (classFTP != null) {
		if (classFTP.compareToIgnoreCase("true") == 0) {
		    classFTP = "true";
		} else if (classFTP.compareToIgnoreCase("false") == 0) {
		    classFTP = "false";
		} else {
		    throw new XMLConverterException(5101, 
						    new String[]{"class-ftp", "wrong type of value"});
		}
		nodeConfig.setClassFTP(classFTP);
	    }

	    // Copied verbatim when present. Unlike the engine container version, the node does not
	    // require true or false here.
	    String serialStartValue = XMLUtil.getSubtreeValue(nodeTree, "sequential-start");
	    if (serialStartValue != null)
	    {
		nodeConfig.setSerialStart(XMLUtil.getSubtreeValue(nodeTree, "sequential-start"));
	    }

	    // Only validated, not normalised, so a value of TRUE is stored as TRUE.
	    String scheduling = XMLUtil.getSubtreeValueDefault(nodeTree, "scheduler", "false");        
	    if (scheduling != null)
	    {                
		if ( (scheduling.equalsIgnoreCase("true") == false) && 
			(scheduling.equalsIgnoreCase("false") == false) )
		    throw new XMLConverterException(5101, 
						    new String[]{"scheduler", "wrong type of value"});        		
	    }
	    // setScheduling runs after validation even when the text came from the default.
	    nodeConfig.setScheduling(scheduling);

	    String useJNLP = XMLUtil.getSubtreeValueDefault(nodeTree, "enable-jnlp", "false");
	    if (useJNLP != null) {
		if (useJNLP.compareToIgnoreCase("true") == 0) {
                    useJNLP = "true";
                } else if (useJNLP.compareToIgnoreCase("false") == 0) {
                    useJNLP = "false";
                } else {
                    throw new XMLConverterException(5101, 
                                                    new String[]{"enable-jnlp", "wrong type of value"});
                }
                nodeConfig.setJNLP(useJNLP);
	    }
	    String useWB = XMLUtil.getSubtreeValueDefault(nodeTree, "enable-webadmin", "false");
	    if (useWB != null) {
		if (useWB.compareToIgnoreCase("true") == 0) {
                    useWB = "true";
                } else if (useWB.compareToIgnoreCase("false") == 0) {
                    useWB = "false";
                } else {
                    throw new XMLConverterException(5101,
                                                    new String[]{"enable-webadmin", "wrong type of value"});
                }
                nodeConfig.setWebAdmin(useWB);
	    }
	    /* LogInfo */
	    subTree = nodeTree.getFirstElement("system-log");
	    if (subTree != null) {
		LogInfo logInfo = new LogInfo();
		// Example: File becomes file, STDOUT:FILE becomes stdout:file, and console becomes stdout
		// with log message 5400.
		String target = XMLUtil.getSubtreeValueDefault(subTree, "target", "stdout");
		if (target.compareToIgnoreCase("stdout") == 0)
		    target = "stdout";
		else if (target.compareToIgnoreCase("file") == 0)
		    target = "file";
		else if (target.compareToIgnoreCase("stdout:file") == 0)
		    target = "stdout:file";
		else {
		    target = "stdout";
		    Logger.log(5400, "Target value is wrong. Set default type [stdout].", 0);
		}
		
		logInfo.setTarget(target);
		
		String bufferSize =  XMLUtil.getSubtreeValueDefault(subTree, 
								    "buffer-size", 
								    "4096");
		try {
		    // The parsed int is discarded. Parsing only proves the string is numeric before it is
		    // stored unchanged, so 4096 passes and 4k throws.
		    Integer.valueOf(bufferSize).intValue();
		    logInfo.setBufferSize(bufferSize);
		    
		} catch (Exception ex) {
		    throw new XMLConverterException(5101, 
						    new String[]{"buffer-size", "wrong type of value"});
		}
		
		// Example: Debug is stored as debug, while warn throws code 5101 with wrong type of value.
		String level = XMLUtil.getSubtreeValueDefault(subTree, "level", "fatal");
		if (level.compareToIgnoreCase("fatal") == 0) {
		    level = "fatal";
		}
		else if (level.compareToIgnoreCase("notice") == 0) {
		    level = "notice";
		}
		else if (level.compareToIgnoreCase("information") == 0) {
		    level = "information";
		}
		else if (level.compareToIgnoreCase("debug") == 0) {
		    level = "debug";
		}
		else {
		    throw new XMLConverterException(5101, 
						new String[]{"level", "wrong type of value"});
		}
		
		logInfo.setLevel(level);
		
		String logsPerDay = XMLUtil.getSubtreeValueDefault(subTree, 
								  "files-per-day", 
								  "1");
		try {
		    // Example: 3 stores the int 3. A value such as 2.5 fails Integer.valueOf and throws
		    // code 5101.
		    int days = Integer.valueOf(logsPerDay).intValue();
		    logInfo.setLogFilesPerDay(days);
		    
		} catch (Exception ex) {
		    throw new XMLConverterException(5101,
						    new String[]{"files-per-day", "wrong type of value"});
		}
		
		nodeConfig.setLogInfo(logInfo);
	    }
	    
	    // engineNameList is created once per node, so the duplicate check further down spans every
	    // container in this node.
	    KeyTable engineContainers = new KeyTable();
	    Vector engineNameList = new Vector();
	    nodeConfig.engineContainers = engineContainers;

	    /* Engine Container */
	    for (Enumeration e1 = nodeTree.elements("engine-container"); e1.hasMoreElements(); ) {
		XMLTree engineContainerTree = (XMLTree)e1.nextElement();
		EngineContainerConfig enginContainer = new EngineContainerConfig();
		
		// Container-level errors use code 5102, while node-level errors use 5101.
		String checkValue = XMLUtil.getSubtreeValue(engineContainerTree, "name");
		if (checkValue == null)
		    throw new XMLConverterException(5102, 
						    new String[]{"name", "setting required"});
		enginContainer.setName(checkValue);

		checkValue = XMLUtil.getSubtreeValue(engineContainerTree, "command-option");
		if (checkValue != null)
		    enginContainer.setCommandOption(checkValue);

		checkValue = XMLUtil.getSubtreeValue(engineContainerTree, "user-class-path");
		if (checkValue != null)
		    enginContainer.setUserClassPath(checkValue);
		
		// The NO_ACTION default keeps this value non-null when the element is absent.
		checkValue = XMLUtil.getSubtreeValueDefault(engineContainerTree, 
							    "invocation-manager-action", 
							    EngineContainerConfig.NO_ACTION);

		if (checkValue != null)
		    enginContainer.setInvocationManagerActionValue(checkValue);

		// Read twice: once to test presence, then again inside getBooleanValueOfSubtree, which
		// throws unless the text is true or false in any case.
		checkValue = XMLUtil.getSubtreeValue(engineContainerTree, "sequential-start");

		if (checkValue != null)
		    enginContainer.setSequentialStart(getBooleanValueOfSubtree(engineContainerTree, "sequential-start"));
		
		checkValue = XMLUtil.getSubtreeValue(engineContainerTree, "security-switch");

		if (checkValue != null)
		    enginContainer.setSecuritySwitch(getBooleanValueOfSubtree(engineContainerTree, "security-switch"));

		checkValue = XMLUtil.getSubtreeValue(engineContainerTree, "scheduler");

		if (checkValue != null)
		    enginContainer.setScheduling(getBooleanValueOfSubtree(engineContainerTree, "scheduler"));
		
		// Three outcomes. No auto-deploy element turns auto deploy on. An element whose
		// enable-auto-deploy is absent or true in any case turns it on and reads the other
		// settings. Any other value, such as yes, turns it off and ignores the rest.
		XMLTree autoDeployTree = engineContainerTree.getFirstElement("auto-deploy");
                    
		if (autoDeployTree != null)
		{
		    checkValue = XMLUtil.getSubtreeValue(autoDeployTree, "enable-auto-deploy");

		    if (checkValue == null || 
			Boolean.valueOf(checkValue).booleanValue() == true)
		    {
			enginContainer.setAutoDeploy(true);

			checkValue = XMLUtil.getSubtreeValue(autoDeployTree, "auto-deploy-path");

			if (checkValue != null)
			    enginContainer.setAutoDeployPath(checkValue);

			// The check interval is a long with default 10000. A non-numeric value throws code
			// 5100 from getLongValueOfSubtreeDefault.
			enginContainer.setAutoDeployCheckInterval(
							getLongValueOfSubtreeDefault(autoDeployTree, 
									 "auto-deploy-check-interval", 
									 "10000")); 

			checkValue = XMLUtil.getSubtreeValue(autoDeployTree, "context-group-name");

			if (checkValue != null)
			    enginContainer.setAutoDeployContextGroup(checkValue);
			// fast-deploy must read true or false when present, with default false.
			enginContainer.setFastAutoDeploy(getBooleanValueOfSubtreeDefault(autoDeployTree, "fast-deploy", "false"));
		    }
		    else
			enginContainer.setAutoDeploy(false);
		}
		else    //autoDeployTree == null
		    enginContainer.setAutoDeploy(true);
	
		/* JMXManagerDescriptor */
		XMLTree jmxTree = engineContainerTree.getFirstElement("jmx-manager");
		    
		// getJMXDescriptor returns null when jmx-manager is absent, so the container's JMX config
		// may be null.
		JMXManagerDescriptor jmxConfig = getJMXDescriptor(jmxTree);
		enginContainer.setJMXConfig(jmxConfig);

		/* LogInfo */
		XMLTree subTree1 = engineContainerTree.getFirstElement("system-log");
		if (subTree1 != null) {
		    LogInfo engLogInfo = new LogInfo();
		    
		    // Containers accept more spellings than nodes: default:stdout and file:stdout also map
		    // to stdout:file.
		    String target = XMLUtil.getSubtreeValueDefault(subTree1, "target", "stdout");
		    if (target.compareToIgnoreCase("stdout") == 0)
			target = "stdout";
		    else if (target.compareToIgnoreCase("file") == 0)
			target = "file";
		    else if (target.compareToIgnoreCase("stdout:file") == 0 ||
			     target.equalsIgnoreCase("default:stdout") ||
			     target.equalsIgnoreCase("stdout:file") ||
			     target.equalsIgnoreCase("file:stdout"))
			target = "stdout:file";
		    else {
			target = "stdout";
			Logger.log(5400, "Target value is wrong. Set default type [stdout].", 0);
		    }
		    
		    engLogInfo.setTarget(target);
		
		    String bufferSize =  XMLUtil.getSubtreeValueDefault(subTree1, 
									"buffer-size", 
									"4096");
		    
		    try {
			Integer.valueOf(bufferSize).intValue();
			engLogInfo.setBufferSize(bufferSize);
			
		    } catch (Exception ex) {
			throw new XMLConverterException(5102, 
							new String[]{"buffer-size", "wrong type of value"});
		    }
		    
		    String level = XMLUtil.getSubtreeValueDefault(subTree1, "level", "fatal");
		    if (level.compareToIgnoreCase("fatal") == 0) {
			level = "fatal";
		    }
		    else if (level.compareToIgnoreCase("notice") == 0) {
			level = "notice";
		    }
		    else if (level.compareToIgnoreCase("information") == 0) {
			level = "information";
		    }
		    else if (level.compareToIgnoreCase("debug") == 0) {
			level = "debug";
		    }
		    else {
			throw new XMLConverterException(5102,
							new String[]{"level", "wrong type of value"});
		    }
		    
		    engLogInfo.setLevel(level);
		    
		    String filesPerDay = XMLUtil.getSubtreeValueDefault(subTree1, 
									"files-per-day", 
									"1");
		    
		    try {
			int days = Integer.valueOf(filesPerDay).intValue();
			engLogInfo.setLogFilesPerDay(days);
			
		    } catch (Exception ex) {
			throw new XMLConverterException(5102, 
							new String[]{"files-per-day", "wrong type of value"});
		    }
		    
		    enginContainer.setLogInfo(engLogInfo);
		}
		
		// Only user-log and email-notify are read under user-notify. user-log carries just target
		// and buffer size.
		subTree = engineContainerTree.getFirstElement("user-notify");
		if (subTree != null) 
		{
		    XMLTree subTree2 = subTree.getFirstElement("user-log");
		    if (subTree2 != null)
		    {
			LogInfo userLogInfo = new LogInfo();
			
			String target = XMLUtil.getSubtreeValueDefault(subTree2, 
								       "target", 
								       "stdout");
			
			// Only stdout and file are valid here. stdout:file falls back to stdout with log
			// message 5400.
			if (target.compareToIgnoreCase("stdout") == 0)
			    target = "stdout";
			else if (target.compareToIgnoreCase("file") == 0)
			    target = "file";
			else {
			    target = "stdout";
			    Logger.log(5400, "Target value is wrong. Set default type [stdout].", 0);
				}
			
			userLogInfo.setTarget(target);
			
			String bufferSize =  XMLUtil.getSubtreeValueDefault(subTree2, 
									    "buffer-size", 
									    "4096");
			try {
			    Integer.valueOf(bufferSize).intValue();
			    userLogInfo.setBufferSize(bufferSize);
			    
			} catch (Exception ex) {
			    throw new XMLConverterException(5102, 
							    new String[]{"buffer-size", "wrong type of value"});
			}
			
			enginContainer.setUserLogInfo(userLogInfo);
		    }

		    XMLTree subTree3 = subTree.getFirstElement("email-notify");
		    // Inside this block the email element exists, so getEmailDescriptor returns a
		    // descriptor or throws for a missing required address.
		    if (subTree3 != null)
		    {
			/* EmailDescriptor */        
			EmailDescriptor emailConfig = getEmailDescriptor(subTree3);
			enginContainer.setUserLogEmail(emailConfig);
		    }
		}

		// The commands vector is attached before it is filled, so every container holds a vector,
		// empty when there is no engine-command.
		Vector engineCommands = new Vector();
		enginContainer.setEngineCommands(engineCommands);

		/* Engine Commands */
		for (Enumeration e3 = engineContainerTree.elements("engine-command"); e3.hasMoreElements(); ) {
		    XMLTree engineTree = (XMLTree)e3.nextElement();
		    EngineCommandConfig engineCommand = new EngineCommandConfig();
		    
		    // type is normalised first, so the duplicate key built below uses its lower-case form.
		    String type = XMLUtil.getSubtreeValue(engineTree, "type");
		    if (type == null)
			throw new XMLConverterException(5102, 
							new String[]{"type", "setting required"});

		    if (type.compareToIgnoreCase("ejb") == 0)
			type = "ejb";
		    else if (type.compareToIgnoreCase("servlet") == 0)
			type = "servlet";
		    else if (type.compareToIgnoreCase("jms") == 0)
			type = "jms";
		    else if (type.compareToIgnoreCase("ws") == 0)
			type = "ws";
		    else
			throw new XMLConverterException(5102, 
							new String[]{"type", "wrong type of value"});

		    engineCommand.setType(type);

		    checkValue = XMLUtil.getSubtreeValue(engineTree, "name");
		    if (checkValue == null)
		    {
			throw new XMLConverterException(5102,
							new String[]{"engine-command", "setting required"});        	    
		    }
		    engineCommand.setName(checkValue);

		    /* check for duplicated engine-command name */
		    String engineName = new String(type + "_" + checkValue);
		    // The key is type_name, for example ejb_engine1. Because type is normalised, EJB
		    // engine1 and ejb engine1 collide, and two containers in one node cannot both define
		    // ejb engine1.
		    if (engineNameList.contains(engineName) == true)
		    {
			throw new XMLConverterException(5102,
							new String[]{engineName, "setting duplicated"});         
		    }
		    engineNameList.addElement(engineName);

		    // An absent startup-mode defaults to xml, and SER becomes ser; anything else throws.
		    // This error is built from ErrorMsgManager.getLocalizedString rather than a code and
		    // argument array.
		    checkValue = XMLUtil.getSubtreeValue(engineTree, "startup-mode");
		    if (checkValue == null)
			checkValue = "xml"; // default mode
		    if (checkValue.compareToIgnoreCase("ser") == 0)
			checkValue = "ser";
		    else if (checkValue.compareToIgnoreCase("xml") == 0)
			checkValue = "xml";
		    else
			throw new XMLConverterException(ErrorMsgManager.getLocalizedString(5102,
											   new String[]{"startup-mode", "wrong type of value"}));

		    engineCommand.setStartupMode(checkValue);

		    checkValue = XMLUtil.getSubtreeValue(engineTree, "deploy-mode");
		    if (checkValue == null)
			checkValue = "xml"; // default mode
		    if (checkValue.compareToIgnoreCase("ser") == 0)
			checkValue = "ser";
		    else if (checkValue.compareToIgnoreCase("xml") == 0)
			checkValue = "xml";
		    else
			throw new XMLConverterException(5102,
							new String[]{"deploy-mode", "wrong type of value"});

		    engineCommand.setDeployMode(checkValue);

		    engineCommands.addElement(engineCommand);
		}
		
		/* Resource */
		XMLTree subTree4 = engineContainerTree.getFirstElement("tm-config");
		
		// A TransactionManagerDescriptor is always attached. tm-config only fills it, so a
		// container without tm-config still gets an unfilled descriptor.
		TransactionManagerDescriptor tmDesc = new TransactionManagerDescriptor();

		if (subTree4 != null)
		{
		    WIOCommonXMLConverter.getTMConfig(subTree4, tmDesc);
		}
		
		enginContainer.setTMDesc(tmDesc);
		
		// Presence is checked here, but getResRefDescriptor receives the container tree and looks
		// up res-ref again itself.
		XMLTree resTree = engineContainerTree.getFirstElement("res-ref");
		if (resTree != null)
		{
		    enginContainer.setResourceRefs(getResRefDescriptor(engineContainerTree));
		}
		
		// The key joins node and container names with an underscore, the same form
		// getEngineContainerListPerNode builds, for example node1_ec1.
		engineContainers.put(nodeName + "_" + enginContainer.getName(), enginContainer);
	    }

	    /* session-server */
	    XMLTree sessionTree = nodeTree.getFirstElement("session-server");
	    
	    // Returns null both when session-server is absent and when it holds no session-manager.
	    SessionServerConfig ssDesc = getSessionServerConfig(sessionTree);
	    nodeConfig.setSsDesc(ssDesc);
	    
	    // Runs after getSessionServerConfig has validated every session manager, so a bad manager
	    // throws before any property is set. A later error in this or another node does not undo
	    // properties already set.
	    setSessionManagerNodeMap(nodeName, sessionTree);
	    
	    XMLTree sessionRouterConfigTree = nodeTree.getFirstElement("session-router-config");
	    // Null when session-router-config is absent.
	    SessionRouterConfigDescriptor srConfigDes = getSessionRouterConfig(sessionRouterConfigTree);
	    nodeConfig.setSessionRouterConfig(srConfigDes);
	    
	    XMLTree emailTree = nodeTree.getFirstElement("email-notify");
	    /* EmailDescriptor */        
	    EmailDescriptor emailConfig = getEmailDescriptor(emailTree);
	    // The email config is null when the node has no email-notify. When present, smtp, from and
	    // to addresses are enforced.
	    nodeConfig.setEmailConfig(emailConfig);
	    
	    /* JMXManagerDescriptor */        
	    XMLTree jmxTree = nodeTree.getFirstElement("jmx-manager");
	    
	    JMXManagerDescriptor jmxConfig = getJMXDescriptor(jmxTree);
	    nodeConfig.setJMXConfig(jmxConfig);
	    
	    // The key is read back from nodeConfig, which received the same name checked non-null at
	    // the start of the iteration.
	    systemConfig.nodeConfigTable.put(nodeConfig.getNodeName(), nodeConfig);        
	}
	
	/* data-source */
	Vector dataSources = new Vector();
	// Both vectors exist even without a resource element, but they reach systemConfig only when
	// data-source is present.
	Vector cdsSources = new Vector();

	// Without resource, no data, mail, url, external or connector sources are read, and none of
	// their setters is called.
	XMLTree resourceTree = xmlTree.getFirstElement("resource");

	if (resourceTree != null)
	{    
	    XMLTree dataSourceTree = resourceTree.getFirstElement("data-source");

	    if (dataSourceTree != null)
	    {
		for (Enumeration e1 = dataSourceTree.elements("database"); e1.hasMoreElements();  ) 
		{
		    XMLTree databaseTree = (XMLTree)e1.nextElement();
		    // Each database entry is parsed and validated by
		    // WIOCommonXMLConverter.getDBDSBindInfo, the counterpart of constructDatabaseTree.
		    DBDSBindInfo dbInfo = WIOCommonXMLConverter.getDBDSBindInfo(databaseTree);
		    dataSources.addElement(dbInfo);		
		}

		systemConfig.setDataSources(dataSources);

		for (Enumeration cenum = dataSourceTree.elements("cluster-ds"); cenum.hasMoreElements();  )
		{
		    XMLTree clusterDsTree = (XMLTree)cenum.nextElement();
		    ClusterDSBindInfo cdsInfo = new ClusterDSBindInfo();

		    String exportName = XMLUtil.getSubtreeValue(clusterDsTree, "export-name");
		    
		    if (exportName == null)
		    {
			throw new XMLConverterException(5107, 
							new String[]{"export-name", "setting required"});
		    }

		    cdsInfo.setExportName(exportName);
		    
		    // The backup delegate is set only when the element is present.
		    if (XMLUtil.getSubtreeValue(clusterDsTree, "backup-data-source") != null)
		        cdsInfo.setBackupDelegate(XMLUtil.getSubtreeValue(clusterDsTree, "backup-data-source"));

		    // Example: TRUE gives Boolean true, while yes or a missing element gives false.
		    String isPre = XMLUtil.getSubtreeValueDefault(clusterDsTree, "is-pre-conn", "false");
		    
		    cdsInfo.setPreMakeBackupConnection(Boolean.valueOf(isPre));

		    cdsSources.addElement(cdsInfo);
		}
		
		systemConfig.setClusterDataSources(cdsSources);
	    }
	    
	    /* mail-source */
	    Vector mailSources = new Vector();
	    
	    // A mail-entry without any mail-property is still added, with no properties put into it.
	    XMLTree mailSourceTree = resourceTree.getFirstElement("mail-source");
	    
	    if (mailSourceTree != null)
	    {    
		for (Enumeration e1 = mailSourceTree.elements("mail-entry"); e1.hasMoreElements();  ) 
		{
		    XMLTree mailTree = (XMLTree)e1.nextElement();
		    MailSessionDescriptor mailDesc = new MailSessionDescriptor();
		    
		    String exportName = XMLUtil.getSubtreeValue(mailTree, "export-name");
		    
		    if (exportName == null)
		    {
			throw new XMLConverterException(5139, 
							new String[]{"export-name", "setting required"}); 
		    }

		    mailDesc.setExportName(exportName);

		    for (Enumeration e2 = mailTree.elements("mail-property"); e2.hasMoreElements();  ) 
		    {
			XMLTree propertyTree = (XMLTree)e2.nextElement();

			String propertyName = XMLUtil.getSubtreeValue(propertyTree, "name");
			String propertyValue = XMLUtil.getSubtreeValue(propertyTree, "value");


			if (propertyName == null)
                            throw new XMLConverterException(5139,
                                                            new String[]{"name", "setting required"});
                        if (propertyValue == null)
                            throw new XMLConverterException(5139, 
                                                            new String[]{"value", "setting required"});
			
			// Put into the properties table, so a repeated property name keeps only its last
			// value.
			mailDesc.properties.put(propertyName, propertyValue);
		    }

		    mailSources.addElement(mailDesc);
		}
		
		// setMailSources is called whenever mail-source exists, even if it holds no mail-entry.
		systemConfig.setMailSources(mailSources);
	    }
	    
	    Vector urlSources = new Vector();
	    
	    XMLTree urlSourceTree = resourceTree.getFirstElement("url-source");
	    
	    if (urlSourceTree != null)
	    {    
		for (Enumeration e1 = urlSourceTree.elements("url-entry"); e1.hasMoreElements();  ) 
		{
		    XMLTree urlEntryTree = (XMLTree)e1.nextElement();
		    URLDescriptor urlDesc = new URLDescriptor();
		    
		    String exportName = XMLUtil.getSubtreeValue(urlEntryTree, "export-name");
		    
		    if (exportName == null)
		    {
			throw new XMLConverterException(5156, 
							new String[]{"export-name", "setting required"});
		    }

		    urlDesc.setExportName(exportName);
        
		    String urlName = XMLUtil.getSubtreeValue(urlEntryTree, "url");
		    
		    if (urlName == null)
                        throw new XMLConverterException(5156,
                                               		new String[]{"url", "setting required"});

		    urlDesc.setURL(urlName);

		    urlSources.addElement(urlDesc);
		}
		
		systemConfig.setUrlSources(urlSources);
	    }

	    // Null when external-source is absent, and then the config's external sources stay unset.
	    Vector extSources = getExtSourceValue(resourceTree);
	    
	    if (extSources != null)
	    {
		systemConfig.setExtSources(extSources);
	    }

	    // The connector converter receives both the config and the resource tree and adds the
	    // entries it reads from that tree.
	    WIOConnectorJeusConfigConverter connConv = new WIOConnectorJeusConfigConverter(systemConfig);
	    connConv.fillJeusSystemDescriptor(resourceTree, systemConfig);
	}
	
	/* application-descriptor */
	Vector earConfigs = getApplicationDescriptor(xmlTree);
	// getApplicationDescriptor returns null only for a null tree, so here the EAR list is always
	// set, possibly empty.
	if (earConfigs != null)
	{
	    systemConfig.setEARList(earConfigs);
	}
	
	/* naming server descriptor*/
	XMLTree nsConfigTree = xmlTree.getFirstElement("naming-server"); // do not check NULL
	
	// getJNDIDescriptor returns a fresh descriptor when naming-server is missing, so setNsDesc
	// always runs.
	JNDIServerDescriptor nsDesc = getJNDIDescriptor(nsConfigTree);
	if (nsDesc != null)
	    systemConfig.setNsDesc(nsDesc);        
	
	/* Security manager */
	XMLTree smConfigTree = xmlTree.getFirstElement("security-manager");
	
	// Null when security-manager is absent, and then the config's security descriptor stays unset.
	JSMDescriptor jsmDesc = getJSMDescriptor(smConfigTree);
	if (jsmDesc != null)
	    systemConfig.setJsmDesc(jsmDesc);        
	
	return systemConfig;
    }


    /**
     * Returns null when the tree is absent. Numeric settings are taken only when their text passes
     * checkValidString and are then parsed with Integer.valueOf, so non-numeric text surfaces as
     * NumberFormatException instead of XMLConverterException.
     */
    private SessionRouterConfigDescriptor getSessionRouterConfig(XMLTree sessionRouterConfigTree) {
        if (sessionRouterConfigTree == null) {
            return null;
        }

        SessionRouterConfigDescriptor srConfigDes = new SessionRouterConfigDescriptor();

        if (checkValidString(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "port"))) {
            Integer portVal = Integer.valueOf(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "port"));
            srConfigDes.setPort(portVal);
        }

        if (checkValidString(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "connect-timeout"))) {
            Integer connectTOVal = Integer.valueOf(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "connect-timeout"));
            srConfigDes.setConnectTimeout(connectTOVal);
        }

        if (checkValidString(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "read-timeout"))) {
            Integer readTOVal = Integer.valueOf(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "read-timeout"));
            srConfigDes.setReadTimeout(readTOVal);
        }

        if (checkValidString(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "check-to"))) {
            Integer checkTOVal = Integer.valueOf(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "check-to"));
            srConfigDes.setCheckTo(checkTOVal.intValue());
        }

        // check-level is copied even when absent, so it may be null; the write side substitutes
        // set as its default.
        srConfigDes.setCheckLevel(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "check-level"));

        if (checkValidString(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "backup-trigger"))) {
            Integer backupTiggerVal = Integer.valueOf(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "backup-trigger"));
            srConfigDes.setBackupTrigger(backupTiggerVal);
        }

        // File-db values pass through as strings, and FileDBDescriptor's setters decide how to
        // store them.
        XMLTree fileDBTree = sessionRouterConfigTree.getFirstElement("file-db");
        if (fileDBTree != null) {
            FileDBDescriptor fileDBDes = new FileDBDescriptor();
            fileDBDes.setStartupClearTo(XMLUtil.getSubtreeValue(fileDBTree, "startup-clear-to"));
            fileDBDes.setPath(XMLUtil.getSubtreeValue(fileDBTree, "file-db-path"));
            fileDBDes.setPassivationTo(XMLUtil.getSubtreeValue(fileDBTree, "passivation-to"));
            fileDBDes.setMinHole(XMLUtil.getSubtreeValue(fileDBTree, "min-hole"));
            fileDBDes.setPackingRate(XMLUtil.getSubtreeValue(fileDBTree, "packing-rate"));
            srConfigDes.setFileDB(fileDBDes);
        }

        // Every session-router gets a descriptor, even without servlet-engine-name. The vector is
        // set even when it stays empty.
        Enumeration enumeration = sessionRouterConfigTree.elements("session-router");
        Vector srDesVector = new Vector();
        while (enumeration.hasMoreElements()) {
            XMLTree srTree = (XMLTree)enumeration.nextElement();
            SessionRouterDescriptor srDes = new SessionRouterDescriptor();
            srDes.setServletEngineName(XMLUtil.getSubtreeValue(srTree, "servlet-engine-name"));

            XMLTree srFileDBTree = srTree.getFirstElement("file-db");
            if (srFileDBTree != null) {
                FileDBDescriptor fileDBDes = new FileDBDescriptor();
                fileDBDes.setStartupClearTo(XMLUtil.getSubtreeValue(srFileDBTree, "startup-clear-to"));
                fileDBDes.setPath(XMLUtil.getSubtreeValue(srFileDBTree, "file-db-path"));
                fileDBDes.setPassivationTo(XMLUtil.getSubtreeValue(srFileDBTree, "passivation-to"));
                fileDBDes.setMinHole(XMLUtil.getSubtreeValue(srFileDBTree, "min-hole"));
                fileDBDes.setPackingRate(XMLUtil.getSubtreeValue(srFileDBTree, "packing-rate"));
                srDes.setFileDb(fileDBDes);
            }

            XMLTree backupSrTree = srTree.getFirstElement("backup-session-router");
            // The backup router's port is set only when non-blank, while its node and engine names
            // are copied even if null.
            if (backupSrTree != null) {
                BackupSessionRouterDescriptor backupSrDes = new BackupSessionRouterDescriptor();

                if (checkValidString(XMLUtil.getSubtreeValue(backupSrTree, "port"))) {
                    Integer bcPortVal = Integer.valueOf(XMLUtil.getSubtreeValue(backupSrTree, "port"));
                    backupSrDes.setPort(bcPortVal);
                }
                backupSrDes.setNodeName(XMLUtil.getSubtreeValue(backupSrTree, "node-name"));
                backupSrDes.setServletEngineName(XMLUtil.getSubtreeValue(backupSrTree, "servlet-engine-name"));

                srDes.setBackupSessionRouter(backupSrDes);
            }

            srDesVector.add(srDes);
        }

        srConfigDes.setSessionRouters(srDesVector);
        return srConfigDes;
    }


    /**
     * Takes the parent tree, not res-ref. Returns an empty vector when res-ref is absent and
     * throws code 12100 when any child lacks ref-name or export-name.
     */
    public Vector getResRefDescriptor(XMLTree xmlTree)
            throws XMLConverterException {

        XMLTree resRefTree = xmlTree.getFirstElement("res-ref");
        Vector resRefs = new Vector();
        if (resRefTree != null) {
            // getElements returns every child, so each one is treated as an entry whatever its
            // tag; constructResRefTree writes them as jndi-info.
            Vector jndiTrees = resRefTree.getElements();
            for (int i = 0; i < jndiTrees.size(); i++) {
                XMLTree jndiTree = (XMLTree) jndiTrees.get(i);

                String refName = XMLUtil.getSubtreeValue(jndiTree, "ref-name");
                if (refName == null) {
                    throw new XMLConverterException(12100, new String[]{"RES_REF's REF_NAME", "setting required"});
                }

                String exportName = XMLUtil.getSubtreeValue(jndiTree, "export-name");
                if (exportName == null) {
                    throw new XMLConverterException(12100, new String[]{"RES_REF's EXPORT_NAME", "setting required"});
                }

                // Example: ref-name jdbc/app with export-name ds1 yields JNDIInfo(jdbc/app, ds1),
                // appended in document order.
                JNDIInfo jndiInfo = new JNDIInfo(refName, exportName);
                resRefs.addElement(jndiInfo);
            }
        }

        return resRefs;
    }


    /**
     * Appends one application element per EARConfig, in the same shape getApplicationDescriptor
     * reads: name, path, modules with their targets, then either one node target or per-container
     * targets, and finally fast-deploy. It does nothing for a null config or EAR list.
     */
    public void constructApplicationTree(XMLTree xmlTree, JeusSystemConfig systemConfig) {

        if (systemConfig == null)
            return;
        Vector appList = systemConfig.getEARList();
        if (appList == null)
            return;

        Enumeration appEnum = appList.elements();
        while (appEnum.hasMoreElements()) {
            EARConfig earConfig = (EARConfig)appEnum.nextElement();
            XMLTree applicationTree = new XMLTree("application");

            XMLUtil.constructSubtree(applicationTree, "name", earConfig.getName());

            XMLUtil.constructSubtree(applicationTree, "path", earConfig.getPath());

            Vector ejbList = earConfig.getEJBList();
            Enumeration ejbEnum = ejbList.elements();
            while (ejbEnum.hasMoreElements()) {
                SubModuleConfig subConfig = (SubModuleConfig)ejbEnum.nextElement();
                // A sub-module with no type is written as ejb here. An entry in the EJB list typed
                // as anything other than ejb is skipped.
                if (subConfig.getType() == null || subConfig.getType().equalsIgnoreCase("ejb")) {
                    XMLTree ejbTree = new XMLTree("ejb-module");
                    XMLUtil.constructSubtree(ejbTree, "name", subConfig.getName());
                    XMLUtil.constructSubtree(ejbTree, "uri", subConfig.getURI());

                    Vector ejbTarget = subConfig.getTarget();
                    Enumeration ejbtEnum = ejbTarget.elements();
                    while (ejbtEnum.hasMoreElements()) {
                        String ecName = (String)ejbtEnum.nextElement();

                        XMLTree targetTree = new XMLTree("deploy-target");
                        XMLUtil.constructSubtree(targetTree, "engine-container-name", ecName);
                        ejbTree.addElement(targetTree);
                    }
                    applicationTree.addElement(ejbTree);
                }
            }

            Vector webList = earConfig.getWEBList();
            Enumeration webEnum = webList.elements();
            while (webEnum.hasMoreElements()) {
                SubModuleConfig subConfig = (SubModuleConfig)webEnum.nextElement();
                // The same rule for the web list: a null type or web is written, and any other
                // type is skipped.
                if (subConfig.getType() == null || subConfig.getType().equalsIgnoreCase("web")) {
                    XMLTree webTree = new XMLTree("web-module");
                    XMLUtil.constructSubtree(webTree, "name", subConfig.getName());
                    XMLUtil.constructSubtree(webTree, "uri", subConfig.getURI());

                    Vector webTarget = subConfig.getTarget();
                    Enumeration webtEnum = webTarget.elements();
                    while (webtEnum.hasMoreElements()) {
                        String ecName = (String)webtEnum.nextElement();
                        // The context group is looked up by container name and written only when
                        // one exists.
                        String ctxGroupName = subConfig.getCtxGroupName(ecName);

                        XMLTree targetTree = new XMLTree("deploy-target");
                        XMLUtil.constructSubtree(targetTree, "engine-container-name", ecName);
                        if (ctxGroupName != null) {
                            XMLUtil.constructSubtree(targetTree, "context-group-name", ctxGroupName);
                        }
                        webTree.addElement(targetTree);
                    }
                    applicationTree.addElement(webTree);
                }
            }

            // A node target replaces all application-level container targets. On read, a node-name
            // deploy-target sets the node name, while container targets are still collected
            // separately.
            String targetNode = earConfig.getNodeName();
            if (targetNode != null) {
                XMLTree targetTree = new XMLTree("deploy-target");
                XMLUtil.constructSubtree(targetTree, "node-name", targetNode);
                if (earConfig.getNodeContextGroupName() != null) {
                    XMLUtil.constructSubtree(targetTree, "context-group-name", earConfig.getNodeContextGroupName());
                }

                applicationTree.addElement(targetTree);
            } else {
                Vector targetList = earConfig.getTarget();
                Enumeration tEnum = targetList.elements();
                while (tEnum.hasMoreElements()) {
                    String ecName = (String)tEnum.nextElement();
                    String ctxGroupName = earConfig.getCtxGroupName(ecName);

                    XMLTree targetTree = new XMLTree("deploy-target");
                    XMLUtil.constructSubtree(targetTree, "engine-container-name", ecName);
                    if (ctxGroupName != null) {
                        XMLUtil.constructSubtree(targetTree, "context-group-name", ctxGroupName);
                    }
                    applicationTree.addElement(targetTree);
                }
            }
            // fast-deploy is always written, as the text of isFast.
            XMLUtil.constructSubtree(applicationTree, "fast-deploy", String.valueOf(earConfig.isFast()));
            xmlTree.addElement(applicationTree);
        }

    }


    /**
     * Returns null only for a null tree. Otherwise it returns a vector, possibly empty, with one
     * EARConfig per application element in document order.
     */
    public Vector getApplicationDescriptor(XMLTree xmlTree) {

        if (xmlTree == null)
            return null;

        Vector appList = new Vector();
        Enumeration en = xmlTree.elements("application");
        while (en.hasMoreElements()) {
            XMLTree applicationTree = (XMLTree)en.nextElement();
            EARConfig oneConfig = new EARConfig();
            oneConfig.setName(XMLUtil.getSubtreeValue(applicationTree, "name"));
            oneConfig.setPath(XMLUtil.getSubtreeValue(applicationTree, "path"));
            oneConfig.setFast(XMLUtil.getSubtreeValue(applicationTree, "fast-deploy"));
            Enumeration apTEnum = applicationTree.elements("deploy-target");
            Vector apdtVector = new Vector();
            while (apTEnum.hasMoreElements()) {
                XMLTree dtTree = (XMLTree)apTEnum.nextElement();
                // A deploy-target may carry node-name and engine-container-name together, and both
                // are taken. When several carry node-name, the last one wins.
                String targetNodeName = XMLUtil.getSubtreeValue(dtTree, "node-name");
                if (targetNodeName != null) {
                    oneConfig.setNodeName(targetNodeName);
                    String ctxGroupName = XMLUtil.getSubtreeValue(dtTree, "context-group-name");
                    oneConfig.setNodeContextGroupName(ctxGroupName);
                }
                String ecName = XMLUtil.getSubtreeValue(dtTree, "engine-container-name");
                // context-group-name is read again for the container branch, so one value can
                // serve as both the node's and that container's group.
                String ctxGroupName = XMLUtil.getSubtreeValue(dtTree, "context-group-name");

                if (ecName != null) {
                    apdtVector.add(ecName);
                    if (ctxGroupName != null) {
                        oneConfig.setCtxGroupName(ecName, ctxGroupName);
                    }
                }
            }
            oneConfig.setTarget(apdtVector);

            Vector ejbModuleList = new Vector();
            Enumeration ejbEnum = applicationTree.elements("ejb-module");
            while (ejbEnum.hasMoreElements()) {
                XMLTree ejbModuleTree = (XMLTree)ejbEnum.nextElement();
                SubModuleConfig subEJBConfig = new SubModuleConfig();
                // The type is fixed to ejb so that constructApplicationTree writes this module
                // back under ejb-module.
                subEJBConfig.setType("ejb");
                subEJBConfig.setName(XMLUtil.getSubtreeValue(ejbModuleTree, "name"));
                subEJBConfig.setURI(XMLUtil.getSubtreeValue(ejbModuleTree, "uri"));

                Enumeration dtEnum = ejbModuleTree.elements("deploy-target");
                Vector dtVector = new Vector();
                while (dtEnum.hasMoreElements()) {
                    XMLTree dtTree = (XMLTree)dtEnum.nextElement();
                    // EJB targets keep only container names; any context-group-name in them is
                    // ignored.
                    String ecName = XMLUtil.getSubtreeValue(dtTree, "engine-container-name");

                    if (ecName != null) {
                        dtVector.add(ecName);
                    }
                }
                subEJBConfig.setTarget(dtVector);
                ejbModuleList.add(subEJBConfig);
            }
            oneConfig.setEJBList(ejbModuleList);

            Vector webModuleList = new Vector();
            Enumeration webEnum = applicationTree.elements("web-module");
            while (webEnum.hasMoreElements()) {
                XMLTree webModuleTree = (XMLTree)webEnum.nextElement();
                SubModuleConfig subWEBConfig = new SubModuleConfig();
                subWEBConfig.setType("web");
                subWEBConfig.setName(XMLUtil.getSubtreeValue(webModuleTree, "name"));
                subWEBConfig.setURI(XMLUtil.getSubtreeValue(webModuleTree, "uri"));

                Enumeration dtEnum = webModuleTree.elements("deploy-target");
                Vector dtVector = new Vector();
                while (dtEnum.hasMoreElements()) {
                    XMLTree dtTree = (XMLTree)dtEnum.nextElement();
                    String ecName = XMLUtil.getSubtreeValue(dtTree, "engine-container-name");
                    String ctxGroupName = XMLUtil.getSubtreeValue(dtTree, "context-group-name");

                    if (ecName != null) {
                        dtVector.add(ecName);
                    }
                    // Web targets may carry a context group per container, stored through
                    // setCtxGroupName under the container name.
                    if (ctxGroupName != null) {
                        subWEBConfig.setCtxGroupName(ecName, ctxGroupName);
                    }
                }
                subWEBConfig.setTarget(dtVector);
                webModuleList.add(subWEBConfig);
            }
            oneConfig.setWEBList(webModuleList);

            appList.add(oneConfig);
        }

        return appList;
    }


    /**
     * Publishes each named session manager's node as a JVM-wide system property. For example,
     * manager sm1 on node node1 sets jeus.server.session.backup.sm1 to node1. Because the
     * properties are global, a later node with a manager of the same name overwrites the value.
     */
    public void setSessionManagerNodeMap(String nodeName, XMLTree sessionTree) {
        if (sessionTree == null)
            return;
        Enumeration en = sessionTree.elements("session-manager");
        while (en.hasMoreElements()) {
            XMLTree sessionManagerTree = (XMLTree)en.nextElement();
            String exportName = XMLUtil.getSubtreeValue(sessionManagerTree, "name");
            // Managers without a name are skipped here; getSessionServerConfig, called first, has
            // already thrown for them.
            if (exportName != null) {
                System.setProperty("jeus.server.session.backup." + exportName, nodeName);
            }
        }
    }


    /**
     * Null when security-manager is absent. Otherwise it validates realm-type and, when present or
     * required, db-realm-info, returning a descriptor that carries both.
     */
    private JSMDescriptor getJSMDescriptor(XMLTree smConfigTree) throws XMLConverterException {
        JSMDescriptor jsmDesc = new JSMDescriptor();
        if (smConfigTree == null)
            return null;

        String realmType = XMLUtil.getSubtreeValueDefault(smConfigTree, "realm-type", "xml");
        if (realmType != null) {
            // Validation trims, but the stored value is the untrimmed text, so ' DB ' passes the
            // check and is stored as ' DB '.
            if (!realmType.trim().equalsIgnoreCase("xml") && !realmType.trim().equalsIgnoreCase("db") && !realmType.trim().equalsIgnoreCase("ser")) {
                throw new XMLConverterException(5106, new String[]{"realm-type", "wrong type of value"});
            }

            jsmDesc.setRealmType(realmType);

            XMLTree dbinfoTree = smConfigTree.getFirstElement("db-realm-info");
            // For a db realm, a missing db-realm-info is logged first and then thrown with the
            // same arguments.
            if (dbinfoTree == null && realmType.equalsIgnoreCase("db")) {
                Logger.log(5106, new String[]{"db-realm-info", "setting required"}, 3);
                throw new XMLConverterException(5106, new String[]{"db-realm-info", "setting required"});
            }

            if (dbinfoTree != null) {
                String driver = XMLUtil.getSubtreeValue(dbinfoTree, "driver");
                String url = XMLUtil.getSubtreeValue(dbinfoTree, "url");
                String userName = XMLUtil.getSubtreeValue(dbinfoTree, "user");
                String passWord = XMLUtil.getSubtreeValue(dbinfoTree, "password");

                if (driver == null || driver.trim().compareTo("") == 0) {
                    throw new XMLConverterException(5106, new String[]{"driver", "setting required"});
                }

                if (url == null || url.trim().compareTo("") == 0) {
                    throw new XMLConverterException(5106, new String[]{"url", "setting required"});
                }

                if (userName == null || userName.trim().compareTo("") == 0) {
                    throw new XMLConverterException(5106, new String[]{"user", "setting required"});
                }

                if (passWord == null || passWord.trim().compareTo("") == 0) {
                    throw new XMLConverterException(5106, new String[]{"password", "setting required"});
                }
                // All four DB values have been checked non-blank before SecurityDBInfo is built.
                jsmDesc.setSecurityDBInfo(new SecurityDBInfo(driver, url, userName, passWord));
            }
        }
        return jsmDesc;
    }


    /**
     * Null for an absent tree. Otherwise it requires smtp-address, then from-address, then
     * to-address, reporting the first missing one with code 5104.
     */
    private EmailDescriptor getEmailDescriptor(XMLTree emailTree) throws XMLConverterException {
        if (emailTree == null) {
            return null;
        }

        EmailDescriptor emailConfig = new EmailDescriptor();

        String smtp = XMLUtil.getSubtreeValue(emailTree, "smtp-address");
        if (smtp == null) {
            throw new XMLConverterException(5104, new String[]{"smtp-address", "setting required"});
        } else {
            emailConfig.setSMTPHostAddress(smtp);
        }
        String from = XMLUtil.getSubtreeValue(emailTree, "from-address");
        if (from == null) {
            throw new XMLConverterException(5104, new String[]{"from-address", "setting required"});
        } else {
            emailConfig.setFromEmailAddress(from);
        }

        String to = XMLUtil.getSubtreeValue(emailTree, "to-address");
        if (to == null) {
            throw new XMLConverterException(5104, new String[]{"to-address", "setting required"});
        } else {
            emailConfig.setToRecipients(to);
        }

        String cc = XMLUtil.getSubtreeValue(emailTree, "cc-address");
        if (cc != null) {
            emailConfig.setCcRecipients(cc);
        }

        String bcc = XMLUtil.getSubtreeValue(emailTree, "bcc-address");
        if (bcc != null) {
            emailConfig.setBccRecipients(bcc);
        }
        return emailConfig;
    }


    /**
     * Null when jmx-manager is absent. Port and SNMP values go straight to Integer.parseInt and
     * Long.parseLong, so non-numeric text surfaces as NumberFormatException.
     */
    private JMXManagerDescriptor getJMXDescriptor(XMLTree jmxTree) throws XMLConverterException {
        if (jmxTree == null) {
            return null;
        }

        JMXManagerDescriptor jmxDesc = new JMXManagerDescriptor();

        String htmlAdaptorPort = XMLUtil.getSubtreeValueDefault(jmxTree, "html-adaptor-port", "-1");
        String rmiConnectorPort = XMLUtil.getSubtreeValueDefault(jmxTree, "rmi-connector-port", "-1");

        XMLTree snmpTree = jmxTree.getFirstElement("snmp-adaptor");
        if (snmpTree != null) {
            // SNMP values are set only when snmp-adaptor exists; otherwise the descriptor keeps
            // whatever its constructor set.
            jmxDesc.setSNMPAdaptorPort(Integer.parseInt(XMLUtil.getSubtreeValueDefault(snmpTree, "snmp-adaptor-port", "-1")));
            jmxDesc.setSNMPMaxPacketSize(Integer.parseInt(XMLUtil.getSubtreeValueDefault(snmpTree, "snmp-max-packet-size", "4096")));
            jmxDesc.setSNMPVersion(Long.parseLong(XMLUtil.getSubtreeValueDefault(snmpTree, "snmp-version", "3")));
            jmxDesc.setSNMPSecurityOn(Boolean.valueOf(XMLUtil.getSubtreeValueDefault(snmpTree, "snmp-security", "false")));
        }

        jmxDesc.setHTMLAdaptorPort(Integer.parseInt(htmlAdaptorPort));
        jmxDesc.setRMIConnectorPort(Integer.parseInt(rmiConnectorPort));

        Enumeration enumMLet = jmxTree.elements("mlet-url");
        Vector mletVector = new Vector();
        while (enumMLet.hasMoreElements()) {
            XMLTree mletTree = (XMLTree)enumMLet.nextElement();
            // Uses the element's own text rather than a child's.
            mletVector.addElement(mletTree.getValue());
        }
        jmxDesc.setMletFileURLs(mletVector);

        Enumeration enumSt = jmxTree.elements("startup-class");
        Vector startupMethods = new Vector();
        Vector startupParameters = new Vector();
        while (enumSt.hasMoreElements()) {
            XMLTree startupTree = (XMLTree)enumSt.nextElement();

            String startupMethod = XMLUtil.getSubtreeValue(startupTree, "startup-method");
            String startupParameter = XMLUtil.getSubtreeValue(startupTree, "startup-parameter");

            // Both vectors grow together, one slot per startup-class even when the method or
            // parameter is null, so index i pairs them for constructJMXTree.
            startupMethods.add(startupMethod);
            startupParameters.add(startupParameter);
        }
        jmxDesc.setStartupMethods(startupMethods);
        jmxDesc.setStartupParameters(startupParameters);

        Enumeration enumSh = jmxTree.elements("shutdown-class");
        Vector shutdownMethods = new Vector();
        Vector shutdownParameters = new Vector();
        while (enumSh.hasMoreElements()) {
            XMLTree shutdownTree = (XMLTree)enumSh.nextElement();
            String shutdownMethod = XMLUtil.getSubtreeValue(shutdownTree, "shutdown-method");
            String shutdownParameter = XMLUtil.getSubtreeValue(shutdownTree, "shutdown-parameter");
            shutdownMethods.add(shutdownMethod);
            shutdownParameters.add(shutdownParameter);
        }
        jmxDesc.setShutdownMethods(shutdownMethods);
        jmxDesc.setShutdownParameters(shutdownParameters);
        return jmxDesc;
    }


    /**
     * Builds a SessionServerConfig from session-server, validating each session-manager. Returns
     * null if the tree is absent or holds no session-manager, in which case pooling, port, backlog
     * and buffer sizes are not read.
     */
    private SessionServerConfig getSessionServerConfig(XMLTree sessionTree) throws XMLConverterException {
        if (sessionTree == null)
            return null;

        SessionServerConfig ssDesc = new SessionServerConfig();

        // The default 60000 applies when resolution is absent. The value is read again with the
        // same default for the setter.
        String sessionResolution = XMLUtil.getSubtreeValueDefault(sessionTree, "resolution", "60000");
        boolean isSessionResolution = (sessionResolution != null);
        if (isSessionResolution) {
            ssDesc.setResolution(XMLUtil.getSubtreeValueDefault(sessionTree, "resolution", "60000"));
        }
        Vector sessionManagers = new Vector();
        // The vector is attached before the loop, so the config sees every manager the loop
        // appends.
        ssDesc.setSessionManagerDescs(sessionManagers);
        int multiSessionCount = 0;
        Enumeration en = sessionTree.elements("session-manager");
        while (en.hasMoreElements()) {
            XMLTree sessionManagerTree = (XMLTree) en.nextElement();
            SessionManagerDescriptor sessionManagerDescriptor = new SessionManagerDescriptor();

            String sessionName = XMLUtil.getSubtreeValue(sessionManagerTree, "name");
            if (sessionName == null) {
                throw new XMLConverterException(5103,
                        new String[]{"name", "setting required"});
            }
            sessionManagerDescriptor.setName(sessionName);

            String multiSession = XMLUtil.getSubtreeValue(sessionManagerTree, "multi-session");
            // Counts only managers that carry multi-session. The first sets the count to 1, and a
            // second reaches 2 and throws. The && leaves the count unchanged for managers without
            // the element.
            if(multiSession != null && ++multiSessionCount >= 2) {
                throw new XMLConverterException(5103,
                        new String[] { "multi-session", "No more than one MultiSession can be configured"});
            }
            sessionManagerDescriptor.setMultiSession(multiSession);

            // The export name mirrors the manager name.
            sessionManagerDescriptor.setExportName(sessionName);

            String passivationTO = XMLUtil.getSubtreeValue(sessionManagerTree, "passivation-to");
            if (passivationTO != null)
                sessionManagerDescriptor.setPassivationTO(getIntValueOfSubtree(sessionManagerTree, "passivation-to"));

            String removalTO = XMLUtil.getSubtreeValue(sessionManagerTree, "removal-to");
            if (removalTO != null)
                sessionManagerDescriptor.setRemovalTO(getIntValueOfSubtree(sessionManagerTree, "removal-to"));

            String fileDBPath = XMLUtil.getSubtreeValue(sessionManagerTree, "file-db-path");
            if (fileDBPath != null)
                sessionManagerDescriptor.setFileDBPath(fileDBPath);

            String fileDBName = XMLUtil.getSubtreeValue(sessionManagerTree, "file-db-name");
            if (fileDBName != null)
                sessionManagerDescriptor.setFileDBName(fileDBName);

            String recoveryMode = XMLUtil.getSubtreeValue(sessionManagerTree, "recovery-mode");
            if (recoveryMode != null)
                sessionManagerDescriptor.setRecoveryMode(recoveryMode);

            String backupName = XMLUtil.getSubtreeValue(sessionManagerTree, "backup-name");
            if (backupName != null)
                sessionManagerDescriptor.setBackupName(backupName);

            String minHole = XMLUtil.getSubtreeValue(sessionManagerTree, "min-hole");
            if (minHole != null) {
                int min;
                try {
                    // Example: min-hole 1000 stores 1000, while 10.5 throws code 5103.
                    min = Integer.valueOf(minHole).intValue();
                } catch (Exception ex) {
                    throw new XMLConverterException(5103,
                            new String[]{"min-hole", "wrong type of value"});
                }

                sessionManagerDescriptor.setMinHole(min);
            }

            String packingRate = XMLUtil.getSubtreeValue(sessionManagerTree, "packing-rate");
            if (packingRate != null) {
                float rate;
                try {
                    // Float parsing accepts forms such as 0.5 or 1e-1. On failure the error is
                    // logged before it is thrown.
                    rate = Float.valueOf(packingRate).floatValue();
                } catch (Exception ex) {
                    Logger.log(5103, new String[]{"packing-rate", "wrong type of value"}, 3);
                    throw new XMLConverterException(5103,
                            new String[]{"packing-rate", "wrong type of value"});
                }
                sessionManagerDescriptor.setPackingRate(rate);
            }

            String checkTO = XMLUtil.getSubtreeValue(sessionManagerTree, "check-to");
            if (checkTO != null) {
                int check;
                try {
                    // The Integer result of valueOf is auto-unboxed into the int.
                    check = Integer.valueOf(checkTO);
                } catch (Exception ex) {
                    throw new XMLConverterException(5103,
                            new String[]{"check-to", "wrong type of value"});
                }
                sessionManagerDescriptor.setCheckTO(check);
            }

            String operationTO = XMLUtil.getSubtreeValue(sessionManagerTree, "operation-to");
            if (operationTO != null) {
                int oto;
                try {
                    oto = Integer.valueOf(operationTO);
                } catch (Exception ex) {
                    throw new XMLConverterException(5103,
                            new String[]{"operation-to", "wrong type of value"});
                }
                sessionManagerDescriptor.setOperationTO(oto);
            }

            String backupTrigger = XMLUtil.getSubtreeValue(sessionManagerTree, "backup-trigger");
            if (backupTrigger != null) {
                int backupT;
                try {
                    backupT = Integer.valueOf(backupTrigger);
                } catch (Exception ex) {
                    throw new XMLConverterException(5103,
                            new String[]{"backup-trigger", "wrong type of value"});
                }
                sessionManagerDescriptor.setBackupTrigger(backupT);
            }
            sessionManagers.addElement(sessionManagerDescriptor);
        }
        // Returning null here drops a session-server that is present but empty, so no
        // session-server element is written back for this node.
        if (sessionManagers.isEmpty())
            return null;
        XMLTree smConnectionPool = sessionTree.getFirstElement("pooling");
        if (smConnectionPool != null) {
            // Pool defaults are 5, 15, 5 and 60000, the same values constructSessionServerTree
            // writes with.
            ssDesc.setPoolMin(XMLUtil.getSubtreeValueDefault(smConnectionPool, "min", "5"));
            ssDesc.setPoolMax(XMLUtil.getSubtreeValueDefault(smConnectionPool, "max", "15"));
            ssDesc.setPoolStep(XMLUtil.getSubtreeValueDefault(smConnectionPool, "step", "5"));
            ssDesc.setPoolResizePeriod(XMLUtil.getSubtreeValueDefault(smConnectionPool, "period", "60000"));
        }
        // The port defaults to JeusPort.SessionServer, backlog to 50 and buffer size to 20480,
        // matching the write side.
        ssDesc.setPort(XMLUtil.getSubtreeValueDefault(sessionTree, "port", String.valueOf(JeusPort.SessionServer)));
        ssDesc.setBackLogSize(XMLUtil.getSubtreeValueDefault(sessionTree, "backlog-size", "50"));
        ssDesc.setBufferSize(XMLUtil.getSubtreeValueDefault(sessionTree, "buffer-size", "20480"));

        return ssDesc;
    }


    /**
     * Never returns null. An absent naming-server yields a new JNDIServerDescriptor carrying only
     * its own constructor values.
     */
    private JNDIServerDescriptor getJNDIDescriptor(XMLTree nsConfigTree) throws XMLConverterException {
        JNDIServerDescriptor nsDesc = new JNDIServerDescriptor();
        if (nsConfigTree == null)
            return nsDesc;
        XMLTree threadTree;
        XMLTree nsServerTree = nsConfigTree.getFirstElement("server");
        if (nsServerTree != null) {
            // Each setting is applied only when present, so the descriptor's own values survive
            // for absent ones, and the default passed to the helper is not reached in these calls.
            if (XMLUtil.getSubtreeValue(nsServerTree, "resolution") != null) {
                nsDesc.setServerResolution(getLongValueOfSubtreeDefault(nsServerTree, "resolution", "60000"));
            }
            if (XMLUtil.getSubtreeValue(nsServerTree, "export-cos-naming") != null) {
                nsDesc.setExportCosNaming(getBooleanValueOfSubtreeDefault(nsServerTree, "export-cos-naming", "false"));
            }
            if (XMLUtil.getSubtreeValue(nsServerTree, "buffer-size") != null) {
                nsDesc.setServerBufferSize(getIntValueOfSubtreeDefault(nsServerTree, "buffer-size", "20480"));
            }
            if (XMLUtil.getSubtreeValue(nsServerTree, "backlog-size") != null) {
                nsDesc.setServerBackLogSize(getIntValueOfSubtreeDefault(nsServerTree, "backlog-size", "50"));
            }
            // Missing pool children default to 5, 10, 1 and 60000.
            threadTree = nsServerTree.getFirstElement("pooling");
            if (threadTree != null) {
                nsDesc.setServerPool(getIntValueOfSubtreeDefault(threadTree, "min", "5"),
                        getIntValueOfSubtreeDefault(threadTree, "max", "10"),
                        getIntValueOfSubtreeDefault(threadTree, "step", "1"),
                        getLongValueOfSubtreeDefault(threadTree, "period", "60000"));
            }
        }
        XMLTree nsLocalTree = nsConfigTree.getFirstElement("local");
        if (nsLocalTree != null) {
            if (XMLUtil.getSubtreeValue(nsLocalTree, "resolution") != null) {
                nsDesc.setLocalResolution(getLongValueOfSubtreeDefault(nsLocalTree, "resolution", "60000"));
            }
            if (XMLUtil.getSubtreeValue(nsLocalTree, "buffer-size") != null) {
                nsDesc.setLocalBufferSize(getIntValueOfSubtreeDefault(nsLocalTree, "buffer-size", "20480"));
            }
            XMLTree thread2Tree = nsLocalTree.getFirstElement("pooling");
            if (thread2Tree != null) {
                // The local pool defaults differ from the server pool only in min, which is 3
                // instead of 5.
                nsDesc.setLocalPool(getIntValueOfSubtreeDefault(thread2Tree, "min", "3"),
                        getIntValueOfSubtreeDefault(thread2Tree, "max", "10"),
                        getIntValueOfSubtreeDefault(thread2Tree, "step", "1"),
                        getLongValueOfSubtreeDefault(thread2Tree, "period", "60000"));
            }
        }
        return nsDesc;
    }


    /**
     * Reads external-source into a vector of descriptors, with all IBMMQ entries first, then tmax,
     * then SONICMQ, so document order across kinds is not kept. Returns null when external-source
     * is absent.
     */
    private Vector getExtSourceValue(XMLTree xmlTree) throws XMLConverterException {
        XMLTree extSourceTree = xmlTree.getFirstElement("external-source");
        if (extSourceTree == null)
            return null;
        Vector extSources = new Vector();
        Enumeration enumeration = extSourceTree.elements("IBMMQ");
        while (enumeration.hasMoreElements()) {
            XMLTree resourceTree = (XMLTree) enumeration.nextElement();
            IBMMQJMSDescriptor ibmmqDesc = new IBMMQJMSDescriptor();

            XMLTree QCFTree = resourceTree.getFirstElement("IBM-QCF");
            XMLTree TCFTree = resourceTree.getFirstElement("IBM-TCF");
            XMLTree QTree = resourceTree.getFirstElement("IBM-Q");
            XMLTree TTree = resourceTree.getFirstElement("IBM-T");
            XMLTree XAQCFTree = resourceTree.getFirstElement("IBM-XAQCF");
            XMLTree XATCFTree = resourceTree.getFirstElement("IBM-XATCF");
            XMLTree LOCALXAQCFTree = resourceTree.getFirstElement("IBM-LOCALXAQCF");
            XMLTree LOCALXATCFTree = resourceTree.getFirstElement("IBM-LOCALXATCF");

            // Each present type child calls setResourceType and then fillIBMMQDesc. If both
            // IBM-QCF and IBM-Q are present, the descriptor is filled twice and ends typed Q. With
            // none present the type stays unset, the descriptor is still added, and
            // getExtSourceTree later throws code 5158 for it.
            if (QCFTree != null) {
                ibmmqDesc.setResourceType(IBMMQJMSDescriptor.QCF);
                fillIBMMQDesc(QCFTree, ibmmqDesc);
            }
            if (TCFTree != null) {
                ibmmqDesc.setResourceType(IBMMQJMSDescriptor.TCF);
                fillIBMMQDesc(TCFTree, ibmmqDesc);
            }
            if (QTree != null) {
                ibmmqDesc.setResourceType(IBMMQJMSDescriptor.Q);
                fillIBMMQDesc(QTree, ibmmqDesc);
            }
            if (TTree != null) {
                ibmmqDesc.setResourceType(IBMMQJMSDescriptor.T);
                fillIBMMQDesc(TTree, ibmmqDesc);
            }
            if (XAQCFTree != null) {
                ibmmqDesc.setResourceType(IBMMQJMSDescriptor.XAQCF);
                fillIBMMQDesc(XAQCFTree, ibmmqDesc);
            }
            if (XATCFTree != null) {
                ibmmqDesc.setResourceType(IBMMQJMSDescriptor.XATCF);
                fillIBMMQDesc(XATCFTree, ibmmqDesc);
            }
            if (LOCALXAQCFTree != null) {
                ibmmqDesc.setResourceType(IBMMQJMSDescriptor.LOCALXAQCF);
                fillIBMMQDesc(LOCALXAQCFTree, ibmmqDesc);
            }
            if (LOCALXATCFTree != null) {
                ibmmqDesc.setResourceType(IBMMQJMSDescriptor.LOCALXATCF);
                fillIBMMQDesc(LOCALXATCFTree, ibmmqDesc);
            }
            extSources.add(ibmmqDesc);
        }
        Enumeration enumTmax = extSourceTree.elements("tmax");
        while (enumTmax.hasMoreElements()) {
            XMLTree resourceTree = (XMLTree) enumTmax.nextElement();
            TmaxDescriptor tmaxDesc = new TmaxDescriptor();

            tmaxDesc.setExportName(XMLUtil.getSubtreeValue(resourceTree, "export-name"));
            tmaxDesc.setHostName(XMLUtil.getSubtreeValue(resourceTree, "host-name"));
            String backupHost = XMLUtil.getSubtreeValue(resourceTree, "backup-host-name");
            if (backupHost != null)
                tmaxDesc.setBackupHostName(backupHost);
            // The backup port defaults to 0 when absent.
            tmaxDesc.setBackupPort(getIntValueOfSubtreeDefault(resourceTree, "backup-port", "0"));

            XMLTree tPoolTree = resourceTree.getFirstElement("tmax-connection-pool");
            if (tPoolTree != null) {
                XMLTree poolingTree = tPoolTree.getFirstElement("pooling");
                if (poolingTree != null) {
                    tmaxDesc.setMin(getIntValueOfSubtreeDefault(poolingTree, "min", "2"));
                    tmaxDesc.setMax(getIntValueOfSubtreeDefault(poolingTree, "max", "10"));
                    tmaxDesc.setStep(getIntValueOfSubtreeDefault(poolingTree, "step", "2"));
                    tmaxDesc.setResizingPeriod(getLongValueOfSubtreeDefault(poolingTree, "period", "1800000"));
                }
                XMLTree waitFreeConnTree = tPoolTree.getFirstElement("wait-free-connection");
                if (waitFreeConnTree != null) {
                    // Defaults to false. Only true in any case enables waiting.
                    String enableWait = XMLUtil.getSubtreeValueDefault(waitFreeConnTree, "enable-wait", "false");
                    if (enableWait.compareToIgnoreCase("true") == 0)
                        tmaxDesc.setWaiting(true);
                    String waitingTime = XMLUtil.getSubtreeValueDefault(waitFreeConnTree, "wait-time", "10000");
                    if (waitingTime == null)
                        throw new XMLConverterException("Waiting Time is not set for Tmax Connection");
                    try {
                        // Example: wait-time 5000 stores 5000, while 5s throws with a message
                        // rather than a code.
                        long time = Long.valueOf(waitingTime);
                        tmaxDesc.setWaitingTime(time);
                    } catch (NumberFormatException ex) {
                        throw new XMLConverterException("Waiting Time is not properly set for Tmax Connection");
                    }
                } else {
                    // A tmax-connection-pool without wait-free-connection explicitly disables
                    // waiting. Without tmax-connection-pool at all, nothing is set.
                    tmaxDesc.setWaiting(false);
                }
            }

            String portVal = XMLUtil.getSubtreeValue(resourceTree, "port");
            // A missing or blank port becomes 0. Non-numeric text throws NumberFormatException
            // from Integer.valueOf.
            if (portVal == null || portVal.trim().equals(""))
                portVal = "0";

            tmaxDesc.setPort(Integer.valueOf(portVal));

            XMLTree backupTree = resourceTree.getFirstElement("backup-delegate");
            if (backupTree != null) {
                String[] addrs = XMLUtil.getSubtreeValues(backupTree, "tmax-address");
                if (addrs != null) {
                    for (int i = 0; i < addrs.length; i++) {
                        // Blank addresses are skipped, so a backup-delegate holding one blank and
                        // one real address yields one delegate.
                        if (CommonMethod.notEmptyString(addrs[i]))
                            tmaxDesc.addBackupDelegate(addrs[i]);
                    }
                }
            }

            XMLTree security = resourceTree.getFirstElement("tmax-security");
            if (security != null) {
                String userName = XMLUtil.getSubtreeValue(security, "user-name");
                if (CommonMethod.notEmptyString(userName))
                    tmaxDesc.setUserName(userName);
                String userPass = XMLUtil.getSubtreeValue(security, "user-password");
                if (CommonMethod.notEmptyString(userPass))
                    tmaxDesc.setUserPasswd(userPass);
                String domainName = XMLUtil.getSubtreeValue(security, "domain-name");
                if (CommonMethod.notEmptyString(domainName))
                    tmaxDesc.setDomainName(domainName);
                String domainPass = XMLUtil.getSubtreeValue(security, "domain-password");
                if (CommonMethod.notEmptyString(domainPass))
                    tmaxDesc.setDomainPasswd(domainPass);
            }

            // Timeouts are optional. A null result leaves the descriptor's value untouched.
            Integer serviceTO = (Integer) CommonMethod.getProperTypeFromString(
                    resourceTree,
                    "service-timeout",
                    0, false, null);
            if (serviceTO != null)
                tmaxDesc.setServiceTimeout(serviceTO);
            Integer transactionTO = (Integer) CommonMethod.getProperTypeFromString(
                    resourceTree,
                    "transaction-timeout",
                    0, false, null);
            if (transactionTO != null)
                tmaxDesc.setTransactionTimeout(transactionTO);
            Integer connectionTO = (Integer) CommonMethod.getProperTypeFromString(
                    resourceTree,
                    "connection-timeout",
                    0, false, null);
            if (connectionTO != null)
                tmaxDesc.setConnectionTimeout(connectionTO);
            Integer blockTO = (Integer) CommonMethod.getProperTypeFromString(
                    resourceTree,
                    "transaction-block-timeout",
                    0, false, null);
            if (blockTO != null)
                tmaxDesc.setTxBlockTimeout(blockTO);

            extSources.add(tmaxDesc);
        }
        Enumeration enumMQ = extSourceTree.elements("SONICMQ");
        while (enumMQ.hasMoreElements()) {
            XMLTree resourceTree = (XMLTree) enumMQ.nextElement();
            SonicMQJMSDescriptor smDesc = new SonicMQJMSDescriptor();

            XMLTree QCFTree = resourceTree.getFirstElement("SONIC-QCF");
            XMLTree TCFTree = resourceTree.getFirstElement("SONIC-TCF");
            XMLTree QTree = resourceTree.getFirstElement("SONIC-Q");
            XMLTree TTree = resourceTree.getFirstElement("SONIC-T");
            XMLTree XAQCFTree = resourceTree.getFirstElement("SONIC-XAQCF");
            XMLTree XATCFTree = resourceTree.getFirstElement("SONIC-XATCF");
            XMLTree LOCALXAQCFTree = resourceTree.getFirstElement("SONIC-LOCALXAQCF");
            XMLTree LOCALXATCFTree = resourceTree.getFirstElement("SONIC-LOCALXATCF");
            // Same last-one-wins type resolution as the IBMMQ loop, filled through fillSONICDesc.
            if (QCFTree != null) {
                smDesc.setResourceType(SonicMQJMSDescriptor.QCF);
                fillSONICDesc(QCFTree, smDesc);
            }
            if (TCFTree != null) {
                smDesc.setResourceType(SonicMQJMSDescriptor.TCF);
                fillSONICDesc(TCFTree, smDesc);
            }
            if (QTree != null) {
                smDesc.setResourceType(SonicMQJMSDescriptor.Q);
                fillSONICDesc(QTree, smDesc);
            }
            if (TTree != null) {
                smDesc.setResourceType(SonicMQJMSDescriptor.T);
                fillSONICDesc(TTree, smDesc);
            }
            if (XAQCFTree != null) {
                smDesc.setResourceType(SonicMQJMSDescriptor.XAQCF);
                fillSONICDesc(XAQCFTree, smDesc);
            }
            if (XATCFTree != null) {
                smDesc.setResourceType(SonicMQJMSDescriptor.XATCF);
                fillSONICDesc(XATCFTree, smDesc);
            }
            if (LOCALXAQCFTree != null) {
                smDesc.setResourceType(SonicMQJMSDescriptor.LOCALXAQCF);
                fillSONICDesc(LOCALXAQCFTree, smDesc);
            }
            if (LOCALXATCFTree != null) {
                smDesc.setResourceType(SonicMQJMSDescriptor.LOCALXATCF);
                fillSONICDesc(LOCALXATCFTree, smDesc);
            }
            extSources.add(smDesc);
        }
        return extSources;
    }


	/**
	 * Fills one SONICMQ descriptor from its type element. The caller must set the resource type
	 * first, since type 0 throws. export-name is always required, topic for T and queue for Q;
	 * every other value is optional.
	 */
	void fillSONICDesc(XMLTree configTree, SonicMQJMSDescriptor sonicDesc) throws XMLConverterException {
		String tmpvalue = null;
		int resourceType = sonicDesc.getResourceType();

		/****** SONIC DESCRIPTOR CHECK ******/
		if (resourceType == 0) {
			throw new XMLConverterException(5158, new String[] {"TYPE", "setting required"});
		}

		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "export-name")) != null) {
			sonicDesc.setExportName(tmpvalue);
		} else {
			throw new XMLConverterException(5158, new String[] {"export-name", "setting required"});
		}

		if (resourceType == SonicMQJMSDescriptor.T) {
			if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "topic")) != null) {
				sonicDesc.setTopicName(tmpvalue);
			} else {
				throw new XMLConverterException(5158, new String[] {"topic", "setting required"});
			}
		}

		if (resourceType == SonicMQJMSDescriptor.Q) {
			if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "queue")) != null) {
				sonicDesc.setQueueName(tmpvalue);
			} else {
				throw new XMLConverterException(5158, new String[] {"queue", "setting required"});
			}
		}

		// selector-broker applies only to topic connection factory types, and the prefetch values
		// below only to queue connection factory types.
		if (resourceType == SonicMQJMSDescriptor.TCF
				|| resourceType == SonicMQJMSDescriptor.LOCALXATCF
				|| resourceType == SonicMQJMSDescriptor.XATCF) {
			if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "selector-broker")) != null) {
				sonicDesc.setSelectorAtBroker(tmpvalue);
			}
		}

		if (resourceType == SonicMQJMSDescriptor.QCF
				|| resourceType == SonicMQJMSDescriptor.LOCALXAQCF
				|| resourceType == SonicMQJMSDescriptor.XAQCF) {
			if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "prefetch-count")) != null) {
				sonicDesc.setPrefetchCount(tmpvalue);
			}
			if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "prefetch-threshold")) != null) {
				sonicDesc.setPrefetchThreshold(tmpvalue);
			}
		}

		// topics and queues carry no broker connection settings
		if (resourceType == SonicMQJMSDescriptor.T || resourceType == SonicMQJMSDescriptor.Q) {
			return;
		}

		// All remaining settings are optional strings copied as written, for connection factory
		// types only.
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-host-name")) != null) {
			sonicDesc.setBrokerHostName(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-port")) != null) {
			sonicDesc.setBrokerPort(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-protocol")) != null) {
			sonicDesc.setBrokerProtocol(tmpvalue);
		}

		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "client-id")) != null) {
			sonicDesc.setClientID(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "connect-id")) != null) {
			sonicDesc.setConnectID(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "connect-url")) != null) {
			sonicDesc.setConnectionURLs(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "default-password")) != null) {
			sonicDesc.setDefaultPassword(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "default-user")) != null) {
			sonicDesc.setDefaultUser(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "load-balance")) != null) {
			sonicDesc.setLoadBalancing(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "monitor-interval")) != null) {
			sonicDesc.setMonitorInterval(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "persistent-delivery")) != null) {
			sonicDesc.setPersistentDelivery(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "sequential")) != null) {
			sonicDesc.setSequential(tmpvalue);
		}
	}


	/**
	 * Fills one IBMMQ descriptor from its type element after setResourceType. export-name is
	 * required for all types, qmanager for all but T, queue for Q and topic for T. The branches
	 * below read the remaining values per type.
	 */
	void fillIBMMQDesc(XMLTree configTree, IBMMQJMSDescriptor ibmMQdesc) throws XMLConverterException {
		String tmpvalue = null;
		int resourceType = ibmMQdesc.getResourceType();

		/****** IBM MQ DESCRIPTOR CHECK AND SETTING******/
		if (resourceType == 0) {
			throw new XMLConverterException(5158, new String[] {"TYPE", "setting required"});
		}
		tmpvalue = XMLUtil.getSubtreeValue(configTree, "export-name");
		if (tmpvalue != null) {
			ibmMQdesc.setExportName(tmpvalue);
		} else {
			throw new XMLConverterException(5158, new String[] {"export-name", "setting required"});
		}
		// Topics are the only IBMMQ type without a queue manager requirement, matching
		// fillExtXMLTree, which writes no qmanager for IBM-T.
		if (resourceType != IBMMQJMSDescriptor.T) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "qmanager");
			if (tmpvalue != null) {
				ibmMQdesc.setQmanager(tmpvalue);
			} else {
				throw new XMLConverterException(5158, new String[] {"qmanager", "setting required"});
			}
		}
		if (resourceType == IBMMQJMSDescriptor.Q) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "queue");
			if (tmpvalue != null) {
				ibmMQdesc.setQueue(tmpvalue);
			} else {
				throw new XMLConverterException(5158, new String[] {"queue", "setting required"});
			}
		}
		if (resourceType == IBMMQJMSDescriptor.T) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "topic");
			if (tmpvalue != null) {
				ibmMQdesc.setTopic(tmpvalue);
			} else {
				throw new XMLConverterException(5158, new String[] {"topic", "setting required"});
			}
		}

		// QCF and LOCALXAQCF share one branch, as do TCF and LOCALXATCF. XAQCF and XATCF read a
		// shorter list without host, port, channel or exit settings.
		if (resourceType == IBMMQJMSDescriptor.QCF || resourceType == IBMMQJMSDescriptor.LOCALXAQCF) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "description");
			if (tmpvalue != null) {
				ibmMQdesc.setDescription(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "transport");
			if (tmpvalue != null) {
				// Example: bind becomes BIND and client becomes CLIENT. Any other text is stored
				// unchanged, and only this branch normalises transport.
				if (tmpvalue.compareToIgnoreCase("BIND") == 0) {
					tmpvalue = "BIND";
				} else if (tmpvalue.compareToIgnoreCase("CLIENT") == 0) {
					tmpvalue = "CLIENT";
				}
				ibmMQdesc.setTransport(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "client-id");
			if (tmpvalue != null) {
				ibmMQdesc.setClientid(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "port");
			if (tmpvalue != null) {
				ibmMQdesc.setPort(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "host-name");
			if (tmpvalue != null) {
				ibmMQdesc.setHostname(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "channel");
			if (tmpvalue != null) {
				ibmMQdesc.setChannel(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "ccs-id");
			if (tmpvalue != null) {
				ibmMQdesc.setCcsid(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "rec-exit");
			if (tmpvalue != null) {
				ibmMQdesc.setRecexit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "rec-exit-init");
			if (tmpvalue != null) {
				ibmMQdesc.setRecexitinit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "sec-exit");
			if (tmpvalue != null) {
				ibmMQdesc.setSecexit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "sec-exit-init");
			if (tmpvalue != null) {
				ibmMQdesc.setSecexitinit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "send-exit");
			if (tmpvalue != null) {
				ibmMQdesc.setSendexit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "send-exit-init");
			if (tmpvalue != null) {
				ibmMQdesc.setSendexitinit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "temp-model");
			if (tmpvalue != null) {
				ibmMQdesc.setTempmodel(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "msg-retention");
			if (tmpvalue != null) {
				if (tmpvalue.compareToIgnoreCase("Yes") == 0) {
					tmpvalue = "Yes";
				} else if (tmpvalue.compareToIgnoreCase("No") == 0) {
					tmpvalue = "No";
				}
				ibmMQdesc.setMsgretention(tmpvalue);
			}
		} else if (resourceType == IBMMQJMSDescriptor.TCF || resourceType == IBMMQJMSDescriptor.LOCALXATCF) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "description");
			if (tmpvalue != null) {
				ibmMQdesc.setDescription(tmpvalue);
			}
			// Transport is stored as written here, without upper-casing.
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "transport");
			if (tmpvalue != null) {
				ibmMQdesc.setTransport(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "client-id");
			if (tmpvalue != null) {
				ibmMQdesc.setClientid(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "port");
			if (tmpvalue != null) {
				ibmMQdesc.setPort(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "host-name");
			if (tmpvalue != null) {
				ibmMQdesc.setHostname(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "channel");
			if (tmpvalue != null) {
				ibmMQdesc.setChannel(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "ccs-id");
			if (tmpvalue != null) {
				ibmMQdesc.setCcsid(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "rec-exit");
			if (tmpvalue != null) {
				ibmMQdesc.setRecexit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "rec-exit-init");
			if (tmpvalue != null) {
				ibmMQdesc.setRecexitinit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "sec-exit");
			if (tmpvalue != null) {
				ibmMQdesc.setSecexit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "sec-exit-init");
			if (tmpvalue != null) {
				ibmMQdesc.setSecexitinit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "send-exit");
			if (tmpvalue != null) {
				ibmMQdesc.setSendexit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "send-exit-init");
			if (tmpvalue != null) {
				ibmMQdesc.setSendexitinit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-pubq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerpubq(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-subq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokersubq(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-ccsubq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerccsubq(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-qmgr");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerqmgr(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-conq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerconq(tmpvalue);
			}
		} else if (resourceType == IBMMQJMSDescriptor.Q) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "description");
			if (tmpvalue != null) {
				ibmMQdesc.setDescription(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "ccs-id");
			if (tmpvalue != null) {
				ibmMQdesc.setCcsid(tmpvalue);
			}
			// Example: app becomes APP and unlim becomes UNLIM, while a number such as 60000 is
			// kept as written.
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "expiry");
			if (tmpvalue != null) {
				if (tmpvalue.compareToIgnoreCase("APP") == 0) {
					tmpvalue = "APP";
				} else if (tmpvalue.compareToIgnoreCase("UNLIM") == 0) {
					tmpvalue = "UNLIM";
				}
				ibmMQdesc.setExpiry(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "priority");
			if (tmpvalue != null) {
				if (tmpvalue.compareToIgnoreCase("APP") == 0) {
					tmpvalue = "APP";
				} else if (tmpvalue.compareToIgnoreCase("QDEF") == 0) {
					tmpvalue = "QDEF";
				}
				ibmMQdesc.setPriority(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "persistence");
			if (tmpvalue != null) {
				if (tmpvalue.compareToIgnoreCase("APP") == 0) {
					tmpvalue = "APP";
				} else if (tmpvalue.compareToIgnoreCase("QDEF") == 0) {
					tmpvalue = "QDEF";
				} else if (tmpvalue.compareToIgnoreCase("PERS") == 0) {
					tmpvalue = "PERS";
				} else if (tmpvalue.compareToIgnoreCase("NON") == 0) {
					tmpvalue = "NON";
				}
				ibmMQdesc.setPersistence(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "targ-client");
			if (tmpvalue != null) {
				if (tmpvalue.compareToIgnoreCase("JMS") == 0) {
					tmpvalue = "JMS";
				} else if (tmpvalue.compareToIgnoreCase("MQ") == 0) {
					tmpvalue = "MQ";
				}
				ibmMQdesc.setTargclient(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "encoding");
			if (tmpvalue != null) {
				if (tmpvalue.compareToIgnoreCase("NATIVE") == 0) {
					tmpvalue = "NATIVE";
				}
				ibmMQdesc.setEncoding(tmpvalue);
			}
		} else if (resourceType == IBMMQJMSDescriptor.T) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "description");
			if (tmpvalue != null) {
				ibmMQdesc.setDescription(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "ccs-id");
			if (tmpvalue != null) {
				ibmMQdesc.setCcsid(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-dursubq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerdursubq(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-ccdsubq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerccdsubq(tmpvalue);
			}
			// Topic values are stored as written, without the keyword normalisation applied to
			// queues.
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "expiry");
			if (tmpvalue != null) {
				ibmMQdesc.setExpiry(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "priority");
			if (tmpvalue != null) {
				ibmMQdesc.setPriority(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "persistence");
			if (tmpvalue != null) {
				ibmMQdesc.setPersistence(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "targ-client");
			if (tmpvalue != null) {
				ibmMQdesc.setTargclient(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "encoding");
			if (tmpvalue != null) {
				ibmMQdesc.setEncoding(tmpvalue);
			}
		} else if (resourceType == IBMMQJMSDescriptor.XAQCF) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "description");
			if (tmpvalue != null) {
				ibmMQdesc.setDescription(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "transport");
			if (tmpvalue != null) {
				ibmMQdesc.setTransport(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "client-id");
			if (tmpvalue != null) {
				ibmMQdesc.setClientid(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "temp-model");
			if (tmpvalue != null) {
				ibmMQdesc.setTempmodel(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "msg-retention");
			if (tmpvalue != null) {
				ibmMQdesc.setMsgretention(tmpvalue);
			}
		} else if (resourceType == IBMMQJMSDescriptor.XATCF) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "description");
			if (tmpvalue != null) {
				ibmMQdesc.setDescription(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "transport");
			if (tmpvalue != null) {
				ibmMQdesc.setTransport(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "client-id");
			if (tmpvalue != null) {
				ibmMQdesc.setClientid(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-pubq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerpubq(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-subq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokersubq(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-ccsubq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerccsubq(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-qmgr");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerqmgr(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-conq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerconq(tmpvalue);
			}
		}
		return;
	}


	/****************************************************************************/
	/* DESCRIPTION : XML subtree에서 ElementName에 해당하는 Boolean값을 얻는다. */
	/* PARAM : ElementName */
	/****************************************************************************/
	private boolean getBooleanValueOfSubtree(XMLTree configTree, String ElementName) throws XMLConverterException {

		// A missing element is logged with code 5100 and thrown. Present text must equal true or
		// false ignoring case. Example: TRUE gives true, False gives false, and yes throws wrong
		// type of value.
		String ValueTemp = XMLUtil.getSubtreeValue(configTree, ElementName);

		if (ValueTemp == null) {
			Logger.log(5100, new String[] {ElementName, "setting required"},
					3);
			throw new XMLConverterException(5100, new String[] {ElementName, "setting required"});
		}
		// The inner throw is caught below and replaced by an equivalent exception, so callers see
		// the same message either way.
		try {

			if (ValueTemp.compareToIgnoreCase(Boolean.TRUE.toString()) == 0 || ValueTemp
					.compareToIgnoreCase(Boolean.FALSE.toString()) == 0) {
				if (ValueTemp.compareToIgnoreCase(Boolean.TRUE.toString()) == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				throw new XMLConverterException(5100, new String[] {ElementName, "wrong type of value"});
			}

		} catch (Exception e) {
			throw new XMLConverterException(5100, new String[] {ElementName, "wrong type of value"});
		}
	}


	/****************************************************************************/
	/* DESCRIPTION : XML subtree에서 ElementName에 해당하는 Boolean값을 얻는다. */
	/* PARAM : ElementName, Default */
	/****************************************************************************/
	private boolean getBooleanValueOfSubtreeDefault(XMLTree configTree, String ElementName, String Default)
			throws XMLConverterException {

		// Works like getBooleanValueOfSubtree, except that a missing element takes the given
		// default and nothing is logged. The default itself must be true or false.
		String ValueTemp = XMLUtil.getSubtreeValue(configTree, ElementName);

		if (ValueTemp == null) {
			ValueTemp = Default;
		}

		try {

			if (ValueTemp.compareToIgnoreCase(Boolean.TRUE.toString()) == 0 || ValueTemp
					.compareToIgnoreCase(Boolean.FALSE.toString()) == 0) {
				if (ValueTemp.compareToIgnoreCase(Boolean.TRUE.toString()) == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				throw new XMLConverterException(5100, new String[] {ElementName, "wrong type of value"});
			}

		} catch (Exception e) {
			throw new XMLConverterException(5100, new String[] {ElementName, "wrong type of value"});
		}
	}


	/****************************************************************************/
	/* DESCRIPTION : XML subtree에서 ElementName에 해당하는 Long값을 얻는다. */
	/* PARAM : ElementName : tag name. */
	/****************************************************************************/
	private long getLongValueOfSubtree(XMLTree configTree, String ElementName) throws XMLConverterException {

		// A missing value or non-numeric text is logged and thrown with code 5100. For example,
		// 10000 gives 10000L, while 10s throws.
		String ValueTemp = XMLUtil.getSubtreeValue(configTree, ElementName);
		long iValue;

		if (ValueTemp == null) {
			Logger.log(5100, new String[] {ElementName, "setting required"},
					3);
			throw new XMLConverterException(5100, new String[] {ElementName, "setting required"});
		}
		try {
			iValue = Long.parseLong(ValueTemp);
		} catch (NumberFormatException nfe) {
			Logger.log(5100, new String[] {ElementName, "wrong type of value"},
					3);
			throw new XMLConverterException(5100, new String[] {ElementName, "wrong type of value"});
		}

		return iValue;
	}


	/****************************************************************************/
	/* DESCRIPTION : XML subtree에서 ElementName에 해당하는 Long값을 얻는다. */
	/* PARAM : ElementName : tag name. DefaultValue : value used when the tag is missing. */
	/****************************************************************************/
	private long getLongValueOfSubtreeDefault(XMLTree configTree, String ElementName, String DefaultValue)
			throws XMLConverterException {

		// A missing element uses DefaultValue, which is parsed like user text. Errors are thrown
		// without logging.
		String ValueTemp = XMLUtil.getSubtreeValue(configTree, ElementName);
		long iValue;

		if (ValueTemp == null) {
			ValueTemp = DefaultValue;
		}
		try {
			iValue = Long.parseLong(ValueTemp);
		} catch (NumberFormatException nfe) {
			throw new XMLConverterException(5100, new String[] {ElementName, "wrong type of value"});
		}

		return iValue;
	}


	/****************************************************************************/
	/* DESCRIPTION : XML subtree에서 ElementName에 해당하는 integer값을 얻는다. */
	/* PARAM : ElementName, defaultValue */
	/****************************************************************************/
	private int getIntValueOfSubtreeDefault(XMLTree configTree, String ElementName, String defaultValue)
			throws XMLConverterException {
		// Example: backlog-size absent with default 50 returns 50, while 50.0 throws because
		// Integer.parseInt accepts no decimal point.
		String valueTemp = XMLUtil.getSubtreeValue(configTree, ElementName);
		int returnValue;

		if (valueTemp == null) {
			valueTemp = defaultValue;
		}

		try {
			returnValue = Integer.parseInt(valueTemp);
		} catch (NumberFormatException nfe) {
			throw new XMLConverterException(5100, new String[] {ElementName, "wrong type of value"});
		}

		return returnValue;
	}


	/****************************************************************************/
	/* DESCRIPTION : XML subtree에서 ElementName에 해당하는 integer값을 얻는다. */
	/* PARAM : ElementName */
	/****************************************************************************/
	private int getIntValueOfSubtree(XMLTree configTree, String ElementName) throws XMLConverterException {
		// Callers check presence first. Non-numeric text is logged and then thrown with code 5100.
		String valueTemp = XMLUtil.getSubtreeValue(configTree, ElementName);
		int returnValue;

		if (valueTemp == null) {
			Logger.log(5100, new String[] {ElementName, "setting required"},
					3);
			throw new XMLConverterException(5100, new String[] {ElementName, "setting required"});
		}
		try {
			returnValue = Integer.parseInt(valueTemp);
		} catch (NumberFormatException nfe) {
			Logger.log(5100, new String[] {ElementName, "wrong type of value"},
					3);
			throw new XMLConverterException(5100, new String[] {ElementName, "wrong type of value"});
		}

		return returnValue;
	}

	/**
	 * Writes a JeusSystemConfig back as a jeus-system tree: nodes with their containers and
	 * services, then naming server, security manager, resources and applications. The argument
	 * must be a JeusSystemConfig, or the cast throws ClassCastException.
	 */
	public XMLTree constructXMLTree(Object object)
	{
		XMLTree xmlTree = new XMLTree("jeus-system");
		JeusSystemConfig systemConfig = (JeusSystemConfig) object;

		/*--------------------------------------
		 *  Transform for NodeConfig
		 *--------------------------------------*/
		KeyTable nodeConfigTable = systemConfig.nodeConfigTable;
		Enumeration nodeEnum = nodeConfigTable.elements();

		while (nodeEnum.hasMoreElements())
		{
			NodeConfig nodeConfig = (NodeConfig) nodeEnum.nextElement();
			XMLTree nodeTree = new XMLTree("node");

			XMLUtil.constructSubtree(nodeTree, "name", nodeConfig.getNodeName());
			// backup-node goes through constructStrictSubtree, while name uses constructSubtree.
			XMLUtil.constructStrictSubtree(nodeTree, "backup-node", nodeConfig.getBackupNode());

			// Construct EngineContainerTree
			KeyTable engineContainers = nodeConfig.engineContainers;

			if (engineContainers != null)
			{
				Enumeration enumeration = engineContainers.elements();
				while (enumeration.hasMoreElements())
				{
					EngineContainerConfig engineContainer = (EngineContainerConfig) enumeration.nextElement();
					XMLTree engineContainerTree = new XMLTree("engine-container");

					XMLUtil.constructSubtree(engineContainerTree, "name", engineContainer.getName());

					XMLUtil.constructStrictSubtree(engineContainerTree, "command-option", engineContainer.getCommandOption());
					Vector engineCommands = engineContainer.getEngineCommands();

					if (engineCommands != null)
					{
						Enumeration enumEng = engineCommands.elements();
						while (enumEng.hasMoreElements())
						{
							EngineCommandConfig engineCommand = (EngineCommandConfig) enumEng.nextElement();
							XMLTree engineTree = new XMLTree("engine-command");

							XMLUtil.constructSubtree(engineTree, "type", engineCommand.getType());
							XMLUtil.constructSubtree(engineTree, "name", engineCommand.getName());

							// startup-mode is written for every type except ws, and deploy-mode
							// only for ejb, although reading accepts both for any type.
							if (!engineCommand.getType().equalsIgnoreCase("ws"))
							{
								XMLUtil.constructSubtree(engineTree, "startup-mode", engineCommand.getStartupMode());
							}

							if (engineCommand.getType().equalsIgnoreCase("ejb"))
							{
								XMLUtil.constructSubtree(engineTree, "deploy-mode", engineCommand.getDeployMode());
							}

							engineContainerTree.addElement(engineTree);
						}
					}

					// Booleans become text through String.valueOf and get the defaults the read
					// side uses. security-switch is the exception, written with default true.
					XMLUtil.constructSubtreeDefault(engineContainerTree, "sequential-start", String.valueOf(engineContainer.getSequentialStart()), "false");
					XMLUtil.constructStrictSubtree(engineContainerTree, "user-class-path", engineContainer.getUserClassPath());

					TransactionManagerDescriptor tmDesc = engineContainer.getTMDesc();

					if (tmDesc != null)
					{
						WIOCommonXMLConverter.constructTMConfigTree(engineContainerTree, tmDesc);
					}

					XMLUtil.constructSubtreeDefault(engineContainerTree, "security-switch", String.valueOf(engineContainer.getSecuritySwitch()), "true");
					XMLUtil.constructSubtreeDefault(engineContainerTree, "scheduler", String.valueOf(engineContainer.getScheduling()), "false");

					LogInfo userLogInfo = engineContainer.getUserLogInfo();
					// user-notify is built up front and attached only if it gained user-log or
					// email-notify.
					XMLTree userNotifyTree = new XMLTree("user-notify");

					if (userLogInfo != null)
					{
						XMLTree userLogTree = new XMLTree("user-log");
						// The user log writes only target and buffer size, matching what
						// getUserObject reads for user-log.
						XMLUtil.constructSubtreeDefault(userLogTree, "target", userLogInfo.getTarget(), "stdout");
						XMLUtil.constructSubtreeDefault(userLogTree, "buffer-size", userLogInfo.getBufferSize(), "4096");

						if (userLogTree.getElementCount() > 0)
						{
							userNotifyTree.addElement(userLogTree);
						}
					}

					EmailDescriptor emailConfig = engineContainer.getUserLogEmail();

					if (emailConfig != null)
					{
						XMLTree emailTree = new XMLTree("email-notify");
						XMLUtil.constructSubtree(emailTree, "smtp-address", emailConfig.getSMTPHostAddress());
						XMLUtil.constructSubtree(emailTree, "to-address", emailConfig.getToRecipients());
						XMLUtil.constructSubtree(emailTree, "from-address", emailConfig.getFromEmailAddress());

						XMLUtil.constructStrictSubtree(emailTree, "cc-address", emailConfig.getCcRecipients());
						XMLUtil.constructStrictSubtree(emailTree, "bcc-address", emailConfig.getBccRecipients());

						userNotifyTree.addElement(emailTree);
					}

					if (userNotifyTree.getElementCount() > 0)
					{
						engineContainerTree.addElement(userNotifyTree);
					}

					LogInfo logEngInfo = engineContainer.getLogInfo();

					if (logEngInfo != null)
					{
						XMLTree logEngTree = new XMLTree("system-log");
						XMLUtil.constructSubtreeDefault(logEngTree, "target", logEngInfo.getTarget(), "stdout");
						XMLUtil.constructSubtreeDefault(logEngTree, "buffer-size", logEngInfo.getBufferSize(), "4096");
						XMLUtil.constructSubtreeDefault(logEngTree, "level", logEngInfo.getLevel(), "fatal");
						XMLUtil.constructSubtreeDefault(logEngTree, "files-per-day", String.valueOf(logEngInfo.getLogFilesPerDay()), "1");

						if (logEngTree.getElementCount() > 0)
						{
							engineContainerTree.addElement(logEngTree);
						}
					}

					// The NO_ACTION default matches the read side.
					XMLUtil.constructSubtreeDefault(engineContainerTree, "invocation-manager-action", 
							engineContainer.getInvocationManagerActionValue(), EngineContainerConfig.NO_ACTION);

					JMXManagerDescriptor jmxConfig = engineContainer.getJMXConfig();
					constructJMXTree(engineContainerTree, jmxConfig);
					// constructResRefTree writes nothing for a null or empty list.
					constructResRefTree(engineContainerTree, engineContainer.getResourceRefs());

					// When auto deploy is on, enable-auto-deploy is "true" with the other settings;
					// when it is off, only enable-auto-deploy "false" is written.
					if (engineContainer.isAutoDeploy())
					{
						XMLTree autoDeployTree = new XMLTree("auto-deploy");
						XMLUtil.constructSubtree(autoDeployTree, "enable-auto-deploy", "true");

						XMLUtil.constructSubtreeDefault(autoDeployTree, "auto-deploy-path",
								engineContainer.getAutoDeployPath(), JeusProperties.JEUS_AUTO_DEPLOY_HOME);

						XMLUtil.constructSubtreeDefault(autoDeployTree, "auto-deploy-check-interval",
								String.valueOf(engineContainer.getAutoDeployCheckInterval()), "10000");

						XMLUtil.constructSubtreeDefault(autoDeployTree, "fast-deploy",
								String.valueOf(engineContainer.isFastAutoDeploy()), "false");

						// The context group default is _NULL on write; the read side keeps the
						// text as given.
						XMLUtil.constructSubtreeDefault(autoDeployTree, "context-group-name",
								engineContainer.getAutoDeployContextGroup(), "_NULL");

						if (autoDeployTree.getElementCount() > 0)
						{
							engineContainerTree.addElement(autoDeployTree);
						}
					}
					else
					{
						// Disabled auto deploy is written explicitly as false. Without this
						// element, getUserObject would turn auto deploy back on, because a missing
						// auto-deploy means enabled.
						XMLTree autoDeployTree = new XMLTree("auto-deploy");
						XMLUtil.constructSubtree(autoDeployTree, "enable-auto-deploy", "false");
						engineContainerTree.addElement(autoDeployTree);
					}

					nodeTree.addElement(engineContainerTree);
				}
			}

			// Node flags are written after the containers, with the false defaults the read side
			// uses.
			XMLUtil.constructSubtreeDefault(nodeTree, "class-ftp", nodeConfig.getClassFTP(), "false");
			XMLUtil.constructSubtreeDefault(nodeTree, "sequential-start", nodeConfig.getSerialStart(), "false");
			XMLUtil.constructSubtreeDefault(nodeTree, "scheduler", nodeConfig.getScheduling(), "false");
			XMLUtil.constructSubtreeDefault(nodeTree, "enable-jnlp", nodeConfig.getJNLP(), "false");
			XMLUtil.constructSubtreeDefault(nodeTree, "enable-webadmin", nodeConfig.getWebAdmin(), "false");

			LogInfo logInfo = nodeConfig.getLogInfo();

			if (logInfo != null)
			{
				XMLTree logTree = new XMLTree("system-log");
				XMLUtil.constructSubtreeDefault(logTree, "target", logInfo.getTarget(), "stdout");
				XMLUtil.constructSubtreeDefault(logTree, "buffer-size", logInfo.getBufferSize(), "4096");
				XMLUtil.constructSubtreeDefault(logTree, "level", logInfo.getLevel(), "fatal");
				XMLUtil.constructSubtreeDefault(logTree, "files-per-day", String.valueOf(logInfo.getLogFilesPerDay()), "1");

				if (logTree.getElementCount() > 0)
				{
					nodeTree.addElement(logTree);
				}
			}

			SessionServerConfig ssDesc = nodeConfig.getSsDesc();
			// Both helpers return without writing when their descriptor is null.
			constructSessionServerTree(nodeTree, ssDesc);

			SessionRouterConfigDescriptor srConfigDes = nodeConfig.getSessionRouterConfig();
			constructSessionRouterTree(nodeTree, srConfigDes);

			EmailDescriptor emailConfig = nodeConfig.getEmailConfig();

			if (emailConfig != null)
			{
				XMLTree emailTree = new XMLTree("email-notify");
				XMLUtil.constructSubtree(emailTree, "smtp-address", emailConfig.getSMTPHostAddress());
				XMLUtil.constructSubtree(emailTree, "to-address", emailConfig.getToRecipients());
				XMLUtil.constructSubtree(emailTree, "from-address", emailConfig.getFromEmailAddress());

				XMLUtil.constructStrictSubtree(emailTree, "cc-address", emailConfig.getCcRecipients());
				XMLUtil.constructStrictSubtree(emailTree, "bcc-address", emailConfig.getBccRecipients());

				nodeTree.addElement(emailTree);
			}

			JMXManagerDescriptor jmxConfig = nodeConfig.getJMXConfig();
			constructJMXTree(nodeTree, jmxConfig);

			xmlTree.addElement(nodeTree);
		}

		/*--------------------------------------
		 *  Transform for NameServer
		 *--------------------------------------*/
		JNDIServerDescriptor nsDesc = systemConfig.getNsDesc();
		// constructJNDITree writes nothing for a null descriptor, whereas getUserObject always
		// sets one.
		constructJNDITree(xmlTree, nsDesc);

		/*--------------------------------------
		 *  Transform for Security Manager
		 *--------------------------------------*/
		JSMDescriptor jsmDesc = systemConfig.getJsmDesc();

		if (jsmDesc != null)
		{
			XMLTree smConfigTree = new XMLTree("security-manager");

			if (smConfigTree != null)
			{
				XMLUtil.constructSubtreeDefault(smConfigTree, "realm-type", String.valueOf(jsmDesc.getRealmType()), "xml");

				// Only a db realm writes db-realm-info, taken from getSecurityDBInfo, so a db
				// realm needs that info set.
				if (jsmDesc.getRealmType().equalsIgnoreCase("db"))
				{
					XMLTree dbinfoTree = new XMLTree("db-realm-info");
					XMLUtil.constructSubtree(dbinfoTree, "driver", jsmDesc.getSecurityDBInfo().Driver);
					XMLUtil.constructSubtree(dbinfoTree, "url", jsmDesc.getSecurityDBInfo().Url);
					XMLUtil.constructSubtree(dbinfoTree, "user", jsmDesc.getSecurityDBInfo().UserName);
					XMLUtil.constructSubtree(dbinfoTree, "password", jsmDesc.getSecurityDBInfo().PassWord);
					smConfigTree.addElement(dbinfoTree);
				}

				if (smConfigTree.getElementCount() > 0)
				{
					xmlTree.addElement(smConfigTree);
				}
			}
		}

		/*--------------------------------------
		 *  Transform for Resources
		 *--------------------------------------*/

		// Resource
		XMLTree resourceTree = new XMLTree("resource");

		// DS
		XMLTree dataSourceTree = new XMLTree("data-source");
		// Database entries are written by WIOCommonXMLConverter.constructDatabaseTree, the
		// counterpart of getDBDSBindInfo.
		Vector dataSources = systemConfig.getDataSources();

		if (dataSources != null)
		{
			Enumeration enumeration = dataSources.elements();
			while (enumeration.hasMoreElements())
			{
				DBDSBindInfo dbInfo = (DBDSBindInfo) enumeration.nextElement();
				WIOCommonXMLConverter.constructDatabaseTree(dataSourceTree, dbInfo);
			}
		}

		Vector cdsSources = systemConfig.getClusterDataSources();

		if (cdsSources != null)
		{
			Enumeration cdsEnum = cdsSources.elements();
			while (cdsEnum.hasMoreElements())
			{
				ClusterDSBindInfo cdsInfo = (ClusterDSBindInfo) cdsEnum.nextElement();
				XMLTree cdsSourceTree = new XMLTree("cluster-ds");
				XMLUtil.constructSubtree(cdsSourceTree, "export-name", cdsInfo.getExportName());
				// The is-pre-conn default false matches the read default.
				XMLUtil.constructSubtreeDefault(cdsSourceTree, "is-pre-conn", String.valueOf(cdsInfo.isPreConn()), "false");
				XMLUtil.constructSubtree(cdsSourceTree, "backup-data-source", cdsInfo.getBackupDelegate());
				dataSourceTree.addElement(cdsSourceTree);
			}
		}

		if (dataSourceTree.getElementCount() > 0)
		{
			resourceTree.addElement(dataSourceTree);
		}

		// MailSrc
		Vector mailSources = systemConfig.getMailSources();

		if (mailSources != null)
		{
			XMLTree mailSourceTree = new XMLTree("mail-source");
			Enumeration enumeration = mailSources.elements();

			while (enumeration.hasMoreElements())
			{
				MailSessionDescriptor mailDesc = (MailSessionDescriptor) enumeration.nextElement();
				XMLTree mailTree = new XMLTree("mail-entry");

				XMLUtil.constructSubtree(mailTree, "export-name", mailDesc.getExportName());
				Hashtable mailProperty = mailDesc.properties;
				// Keys come from the properties Hashtable, whose iteration order is unspecified,
				// so mail-property order may differ from the input.
				Enumeration propertyKeys = mailProperty.keys();

				while (propertyKeys.hasMoreElements())
				{
					XMLTree propertyTree = new XMLTree("mail-property");
					String name = (String) propertyKeys.nextElement();
					String value = (String) mailProperty.get(name);

					XMLUtil.constructSubtree(propertyTree, "name", name);
					XMLUtil.constructSubtree(propertyTree, "value", value);

					if (propertyTree.getElementCount() > 0)
					{
						mailTree.addElement(propertyTree);
					}
				}

				if (mailTree != null)
				{
					if (mailTree.getElementCount() > 0)
					{
						mailSourceTree.addElement(mailTree);
					}
				}
			}

			if (mailSourceTree != null)
			{
				if (mailSourceTree.getElementCount() > 0)
				{
					resourceTree.addElement(mailSourceTree);
				}
			}
		}

		// UrlSrc
		Vector urlSources = systemConfig.getUrlSources();

		if (urlSources != null)
		{
			XMLTree urlSourceTree = new XMLTree("url-source");
			Enumeration enumeration = urlSources.elements();
			while (enumeration.hasMoreElements())
			{
				URLDescriptor urlDesc = (URLDescriptor) enumeration.nextElement();
				XMLTree urlEntryTree = new XMLTree("url-entry");
				XMLUtil.constructSubtree(urlEntryTree, "export-name", urlDesc.getExportName());
				XMLUtil.constructSubtree(urlEntryTree, "url", urlDesc.getURL());

				if (urlEntryTree.getElementCount() > 0)
				{
					urlSourceTree.addElement(urlEntryTree);
				}
			}

			if (urlSourceTree.getElementCount() > 0)
			{
				resourceTree.addElement(urlSourceTree);
			}
		}

		// ExtSrc
		Vector extSources = systemConfig.getExtSources();
		// An error from getExtSourceTree, such as a descriptor with no resource type, is printed
		// and the external-source block is left out. The rest of the tree is still built.
		try
		{
			XMLTree extSourceTree = getExtSourceTree(extSources);
			if (extSourceTree != null)
			{
				if (extSourceTree.getElementCount() > 0)
				{
					resourceTree.addElement(extSourceTree);
				}
			}
		}
		catch (XMLConverterException ex)
		{
			String msg = ErrorMsgManager.getLocalizedString(ex);
			System.out.println(msg);
		}

		// Connector
		WIOConnectorJeusConfigConverter conv = new WIOConnectorJeusConfigConverter(systemConfig);
		// Connector entries are written into resourceTree before it is attached, so they count
		// toward its element count.
		conv.constructXMLTree(resourceTree);

		// resource is attached only if at least one block was written into it.
		if (resourceTree.getElementCount() > 0)
		{
			xmlTree.addElement(resourceTree);
		}

		/*--------------------------------------
		 *  Transform for Applications
		 *--------------------------------------*/
		constructApplicationTree(xmlTree, systemConfig);

		return xmlTree;
	}

	/**
	 * Writes res-ref with one jndi-info per JNDIInfo and nothing for a null or empty list.
	 * getTarget is cast to String, so entries must hold a String target.
	 */
	private void constructResRefTree(XMLTree xmlTree, Vector resRefs)
	{
		if (resRefs == null)
		{
			return;
		}

		if ((resRefs != null) && !resRefs.isEmpty())
		{
			XMLTree resRefTree = new XMLTree("res-ref");

			XMLTree jndiTree;
			JNDIInfo jndiInfo;

			for (int i=0; i<resRefs.size(); i++)
			{
				jndiTree = new XMLTree("jndi-info");
				jndiInfo = (JNDIInfo)resRefs.get(i);

				XMLUtil.constructStrictSubtree(jndiTree, "ref-name", jndiInfo.getRefName());
				XMLUtil.constructStrictSubtree(jndiTree, "export-name", (String)jndiInfo.getTarget());

				if (jndiTree.getElementCount() > 0)
				{
					resRefTree.addElement(jndiTree);
				}
			}

			if (resRefTree.getElementCount() > 0)
			{
				xmlTree.addElement(resRefTree);
			}
		}
	}


	/**
	 * Writes jmx-manager under the given parent, a node or an engine container. Nothing is written
	 * for a null descriptor, for a tree left without children, or when a startup or shutdown
	 * pairing runs short.
	 */
	private void constructJMXTree(XMLTree nodeTree, JMXManagerDescriptor jmxDesc)
	{
		if (jmxDesc == null)
		{
			return;
		}

		XMLTree jmxTree = new XMLTree("jmx-manager");

		int htmlAdaptorPort = jmxDesc.getHTMLAdaptorPort();
		// The -1 defaults match getJMXDescriptor.
		XMLUtil.constructSubtreeDefault(jmxTree, "html-adaptor-port", String.valueOf(htmlAdaptorPort), "-1");

		int rmiConnectorPort = jmxDesc.getRMIConnectorPort();
		XMLUtil.constructSubtreeDefault(jmxTree, "rmi-connector-port", String.valueOf(rmiConnectorPort), "-1");

		// snmp-adaptor is always built here, whether or not the source had one.
		XMLTree snmpTree = new XMLTree("snmp-adaptor");

		XMLUtil.constructSubtreeDefault(snmpTree, "snmp-adaptor-port", String.valueOf(jmxDesc.getSNMPAdaptorPort()), "-1");
		XMLUtil.constructSubtreeDefault(snmpTree, "snmp-version", String.valueOf(jmxDesc.getSNMPVersion()), "3");
		XMLUtil.constructSubtreeDefault(snmpTree, "snmp-max-packet-size", String.valueOf(jmxDesc.getSNMPMaxPacketSize()), "4096");
		XMLUtil.constructSubtreeDefault(snmpTree, "snmp-security", String.valueOf(jmxDesc.getSNMPSecurity()), "false");

		if (snmpTree.getElementCount() > 0)
		{
			jmxTree.addElement(snmpTree);
		}

		Vector mletFileURLs = jmxDesc.getMletFileURLs();
		Enumeration mletEnum = mletFileURLs.elements();

		// Each URL becomes its own mlet-url element, in vector order.
		while (mletEnum.hasMoreElements())
		{
			XMLUtil.constructSubtree(jmxTree, "mlet-url", (String) mletEnum.nextElement());
		}

		Vector startupMethods = jmxDesc.getStartupMethods();
		Vector startupParameters = jmxDesc.getStartupParameters();
		Vector shutdownMethods = jmxDesc.getShutdownMethods();
		Vector shutdownParameters = jmxDesc.getShutdownParameters();

		// Methods and parameters are paired by position; a missing parameter aborts the whole JMX tree.
		if (!startupMethods.isEmpty() && !startupParameters.isEmpty())
		{
			// If either vector is empty, no startup-class is written. Example: two methods with
			// one parameter write the first pair, then return at the second without attaching
			// jmx-manager.
			Enumeration enumeration = startupMethods.elements();
			Enumeration startupParamEnum = startupParameters.elements();

			while (enumeration.hasMoreElements())
			{
				if (!startupParamEnum.hasMoreElements())
				{
					System.out.println("Startup Class element is not appropriate");
					return;
				}

				String startupMethod = (String) enumeration.nextElement();
				String startupParameter = (String) startupParamEnum.nextElement();

				XMLTree startupTree = new XMLTree("startup-class");
				XMLUtil.constructSubtree(startupTree, "startup-method", startupMethod);
				XMLUtil.constructSubtree(startupTree, "startup-parameter", startupParameter);

				if (startupTree.getElementCount() > 0)
				{
					jmxTree.addElement(startupTree);
				}
			}
		}

		if (!shutdownMethods.isEmpty() && !shutdownParameters.isEmpty())
		{
			Enumeration enumeration = shutdownMethods.elements();
			Enumeration shutdownParamEnum = shutdownParameters.elements();

			while (enumeration.hasMoreElements())
			{
				if (!shutdownParamEnum.hasMoreElements())
				{
					// The shutdown pairing follows the same rule, but this early return prints
					// nothing.
					return;
				}

				String shutdownMethod = (String) enumeration.nextElement();
				String shutdownParameter = (String) shutdownParamEnum.nextElement();

				XMLTree shutdownTree = new XMLTree("shutdown-class");
				XMLUtil.constructSubtree(shutdownTree, "shutdown-method", shutdownMethod);
				XMLUtil.constructSubtree(shutdownTree, "shutdown-parameter", shutdownParameter);

				if (shutdownTree.getElementCount() > 0)
				{
					jmxTree.addElement(shutdownTree);
				}
			}
		}

		if (jmxTree.getElementCount() > 0)
		{
			nodeTree.addElement(jmxTree);
		}
	}

	
	/**
	 * Writes session-server under the node and nothing for a null config. The block is attached
	 * only inside the session-manager branch, so a config whose manager vector is null writes
	 * nothing.
	 */
	private void constructSessionServerTree(XMLTree nodeTree, SessionServerConfig ssDesc)
	{
		if (ssDesc == null) return;

		XMLTree sessionTree = new XMLTree("session-server");

		// Defaults match getSessionServerConfig: resolution 60000, pool 5, 15, 5 and 60000, port
		// JeusPort.SessionServer, buffer 20480 and backlog 50.
		XMLUtil.constructSubtreeDefault(sessionTree, "resolution",  String.valueOf(ssDesc.getResolution()), "60000");

		XMLTree smConnectionPoolTree = new XMLTree("pooling");
		XMLUtil.constructSubtreeDefault(smConnectionPoolTree, "min", String.valueOf(ssDesc.getPoolMin()), "5");
		XMLUtil.constructSubtreeDefault(smConnectionPoolTree, "max", String.valueOf(ssDesc.getPoolMax()), "15");
		XMLUtil.constructSubtreeDefault(smConnectionPoolTree, "step", String.valueOf(ssDesc.getPoolStep()), "5");
		XMLUtil.constructSubtreeDefault(smConnectionPoolTree, "period", String.valueOf(ssDesc.getPoolResizePeriod()), "60000");

		if (smConnectionPoolTree.getElementCount() > 0) {
			sessionTree.addElement(smConnectionPoolTree);
		}

		XMLUtil.constructSubtreeDefault(sessionTree, "port", String.valueOf(ssDesc.getPort()), String.valueOf(JeusPort.SessionServer));
		XMLUtil.constructSubtreeDefault(sessionTree, "buffer-size", String.valueOf(ssDesc.getBufferSize()), "20480");
		XMLUtil.constructSubtreeDefault(sessionTree, "backlog-size", String.valueOf(ssDesc.getBackLogSize()), "50");

		Vector sessionManagers = ssDesc.getSessionManagerDescs();

		if (sessionManagers != null)
		{
			Enumeration enumeration = sessionManagers.elements();

			while (enumeration.hasMoreElements())
			{
				SessionManagerDescriptor sessionManager = (SessionManagerDescriptor) enumeration.nextElement();
				XMLTree sessionManagerTree = new XMLTree("session-manager");

				// An empty name is not written.
				if (!sessionManager.getName().equals("")) {
					XMLUtil.constructSubtree(sessionManagerTree, "name", sessionManager.getName());
				}

				XMLUtil.constructStrictSubtree(sessionManagerTree, "multi-session", sessionManager.getMultiSession());
				// -1 is the written default for both passivation-to and removal-to.
				XMLUtil.constructSubtreeDefault(sessionManagerTree, "passivation-to", String.valueOf(sessionManager.getPassivationTO()), "-1");
				XMLUtil.constructSubtreeDefault(sessionManagerTree, "removal-to", String.valueOf(sessionManager.getRemovalTO()), "-1");
				XMLUtil.constructStrictSubtree(sessionManagerTree, "file-db-path", sessionManager.getFileDBPath());
				XMLUtil.constructStrictSubtree(sessionManagerTree, "file-db-name", sessionManager.getFileDBName());
				XMLUtil.constructSubtreeDefault(sessionManagerTree, "min-hole", String.valueOf(sessionManager.getMinHole()),
								   "1000");
				XMLUtil.constructSubtreeDefault(sessionManagerTree, "packing-rate", String.valueOf(sessionManager.getPackingRate()), "0.5");
				XMLUtil.constructSubtreeDefault(sessionManagerTree, "check-to", String.valueOf(sessionManager.getCheckTO()), "30000");
				XMLUtil.constructSubtreeDefault(sessionManagerTree, "recovery-mode", sessionManager.getRecoveryMode(), "active-only");		
							
				XMLUtil.constructStrictSubtree(sessionManagerTree, "backup-name", sessionManager.getBackupName());
				XMLUtil.constructSubtreeDefault(sessionManagerTree, "backup-trigger",
				    String.valueOf(sessionManager.getBackupTrigger()),
				    "1000");
				XMLUtil.constructSubtreeDefault(sessionManagerTree, "operation-to",
				    String.valueOf(sessionManager.getOperationTO()), "30000");		
				
				sessionTree.addElement(sessionManagerTree);
			}

			nodeTree.addElement(sessionTree);
		}
	}


	//write node tree's session-router-config
	private void constructSessionRouterTree(XMLTree nodeTree, SessionRouterConfigDescriptor srConfigDes)
	{
		// Writes session-router-config, and nothing for a null descriptor. Defaults are 60000 for
		// both timeouts, 1000 for backup-trigger, 30000 for check-to and set for check-level.
		if (srConfigDes == null) return;

		XMLTree srConfigTree = new XMLTree("session-router-config");
		XMLUtil.constructStrictSubtree(srConfigTree, "port", String.valueOf(srConfigDes.getPort()));
		XMLUtil.constructSubtreeDefault(srConfigTree,
										"connect-timeout",
										String.valueOf(srConfigDes.getConnectTimeout()),
										"60000");
		XMLUtil.constructSubtreeDefault(srConfigTree,
										"read-timeout",
										String.valueOf(srConfigDes.getReadTimeout()),
										"60000");
        XMLUtil.constructSubtreeDefault(srConfigTree, "backup-trigger", 
        						String.valueOf(srConfigDes.getBackupTrigger()), 
        						"1000");
	    XMLUtil.constructSubtreeDefault(srConfigTree, "check-to", 
						    String.valueOf(srConfigDes.getCheckTo()),
						    "30000");
		XMLUtil.constructSubtreeDefault(srConfigTree, "check-level", srConfigDes.getCheckLevel(), "set");

        FileDBDescriptor fileDBDes = srConfigDes.getFileDB();

        if (fileDBDes != null)
        {
            XMLTree fileDBTree = new XMLTree("file-db");

            // File-db defaults are startup-clear-to 86400000, passivation-to -1, min-hole 1000 and
            // packing-rate 0.5, the same set used for each router's own file-db.
            XMLUtil.constructSubtreeDefault(fileDBTree,
                                            "startup-clear-to",
                                            String.valueOf(fileDBDes.getStartupClearTo()),
                                            "86400000");
           XMLUtil.constructStrictSubtree(fileDBTree, "file-db-path", fileDBDes.getPath());
           XMLUtil.constructSubtreeDefault(fileDBTree,
                                            "passivation-to",
                                            String.valueOf(fileDBDes.getPassivationTo()),
                                            "-1");
           XMLUtil.constructSubtreeDefault(fileDBTree,
                                           "min-hole",
                                           String.valueOf(fileDBDes.getMinHole()),
                                           "1000");
           XMLUtil.constructSubtreeDefault(fileDBTree,
                                           "packing-rate",
                                           String.valueOf(fileDBDes.getPackingRate()),
                                           "0.5");

            srConfigTree.addElement(fileDBTree);
        }

        // session-routers
		Vector sessionRouters = srConfigDes.getSessionRouters();

		if (sessionRouters != null)
		{
			Enumeration enumeration = sessionRouters.elements();

			while (enumeration.hasMoreElements())
			{
				SessionRouterDescriptor srDes = (SessionRouterDescriptor) enumeration.nextElement();
				XMLTree srTree = new XMLTree("session-router");

				// servlet-engine-name required
				XMLUtil.constructStrictSubtree(srTree, "servlet-engine-name", srDes.getServletEngineName());

				//file-db
				FileDBDescriptor srFileDBDes = srDes.getFileDb();
				if (srFileDBDes != null)
                {
                    XMLTree srFileDBTree = new XMLTree("file-db");

                    XMLUtil.constructSubtreeDefault(srFileDBTree,
                                                    "startup-clear-to",
                                                    String.valueOf(srFileDBDes.getStartupClearTo()),
                                                    "86400000");
					XMLUtil.constructStrictSubtree(srFileDBTree, "file-db-path", srFileDBDes.getPath());
					XMLUtil.constructSubtreeDefault(srFileDBTree,
                                                    "passivation-to",
                                                    String.valueOf(srFileDBDes.getPassivationTo()),
                                                    "-1");
                    XMLUtil.constructSubtreeDefault(srFileDBTree,
                                                    "min-hole",
                                                    String.valueOf(srFileDBDes.getMinHole()),
                                                    "1000");
                    XMLUtil.constructSubtreeDefault(srFileDBTree,
                                                    "packing-rate",
                                                    String.valueOf(srFileDBDes.getPackingRate()),
                                                    "0.5");

                    srTree.addElement(srFileDBTree);
                }

				//backup-session-router
				BackupSessionRouterDescriptor backupSrDes = srDes.getBackupSessionRouter();
				// A backup router is written only with a positive port.
				if (backupSrDes != null && backupSrDes.getPort() > 0)
				{
					XMLTree srFileDBTree = new XMLTree("backup-session-router");

					XMLUtil.constructStrictSubtree(srFileDBTree, "port", String.valueOf(backupSrDes.getPort()));
					XMLUtil.constructStrictSubtree(srFileDBTree, "node-name", backupSrDes.getNodeName());
					XMLUtil.constructStrictSubtree(srFileDBTree, "servlet-engine-name", backupSrDes.getServletEngineName());

					srTree.addElement(srFileDBTree);
				}
				srConfigTree.addElement(srTree);
			}
		}

		// session-router-config is attached even if it holds only default values.
		nodeTree.addElement(srConfigTree);
	}


	/**
	 * Writes naming-server with server and local sections and nothing for a null descriptor.
	 * Defaults match getJNDIDescriptor, with the local pool min at 3 instead of 5.
	 */
	public void constructJNDITree(XMLTree xmlTree, JNDIServerDescriptor nsDesc)
	{
		if (nsDesc == null) {
			return;
		}

		// Naming Server
		XMLTree nsConfigTree = new XMLTree("naming-server");

		// Server Configuration
		XMLTree serverNsTree = new XMLTree("server");

		XMLUtil.constructSubtreeDefault(serverNsTree, "export-cos-naming", String.valueOf(nsDesc.getExportCosNaming()), String.valueOf(false));
		XMLUtil.constructSubtreeDefault(serverNsTree, "resolution", String.valueOf(nsDesc.getServerResolution()), "60000");
		XMLUtil.constructSubtreeDefault(serverNsTree, "buffer-size", String.valueOf(nsDesc.getServerBufferSize()), "20480");
		XMLUtil.constructSubtreeDefault(serverNsTree, "backlog-size", String.valueOf(nsDesc.getServerBackLogSize()), "50");

		// Server thread pool
		XMLTree threadTree = new XMLTree("pooling");
		XMLUtil.constructSubtreeDefault(threadTree, "min", String.valueOf(nsDesc.getServerPoolMin()), "5");
		XMLUtil.constructSubtreeDefault(threadTree, "max", String.valueOf(nsDesc.getServerPoolMax()), "10");
		XMLUtil.constructSubtreeDefault(threadTree, "step", String.valueOf(nsDesc.getServerPoolStep()), "1");
		XMLUtil.constructSubtreeDefault(threadTree, "period", String.valueOf(nsDesc.getServerPoolPeriod()), "60000");

		if (threadTree.getElementCount() > 0) {
			serverNsTree.addElement(threadTree);
		}

		if (serverNsTree.getElementCount() > 0) {
			nsConfigTree.addElement(serverNsTree);
		}

		// Local Configuration
		XMLTree localNsTree = new XMLTree("local");

		XMLUtil.constructSubtreeDefault(localNsTree, "resolution", String.valueOf(nsDesc.getLocalResolution()), "60000");
		XMLUtil.constructSubtreeDefault(localNsTree, "buffer-size", String.valueOf(nsDesc.getLocalBufferSize()), "20480");

		// Local thread pool
		XMLTree thread2Tree = new XMLTree("pooling");
		XMLUtil.constructSubtreeDefault(thread2Tree, "min", String.valueOf(nsDesc.getLocalPoolMin()), "3");
		XMLUtil.constructSubtreeDefault(thread2Tree, "max", String.valueOf(nsDesc.getLocalPoolMax()), "10");
		XMLUtil.constructSubtreeDefault(thread2Tree, "step", String.valueOf(nsDesc.getLocalPoolStep()), "1");
		XMLUtil.constructSubtreeDefault(thread2Tree, "period", String.valueOf(nsDesc.getLocalPoolPeriod()), "60000");

		if (thread2Tree.getElementCount() > 0) {
			localNsTree.addElement(thread2Tree);
		}

		if (localNsTree.getElementCount() > 0) {
			nsConfigTree.addElement(localNsTree);
		}

		// Nothing is attached when every part is empty.
		if (nsConfigTree.getElementCount() > 0) {
			xmlTree.addElement(nsConfigTree);
		}
	}


	/**
	 * Writes one IBMMQ, tmax or SONICMQ element per descriptor, in vector order, and returns null
	 * for null input. A JMS descriptor with resource type 0 throws code 5158, which aborts the
	 * whole block.
	 */
	XMLTree getExtSourceTree(Vector extSources) throws XMLConverterException {
		if (extSources == null) return null;

		XMLTree extSourceTree = new XMLTree("external-source");
		Enumeration enumeration = extSources.elements();

		while (enumeration.hasMoreElements()) {
			ExtResourceDescriptor extResDesc = (ExtResourceDescriptor) enumeration.nextElement();

			if (extResDesc instanceof IBMMQJMSDescriptor) {
				IBMMQJMSDescriptor desc = (IBMMQJMSDescriptor) extResDesc;
				int type = desc.getResourceType();
				XMLTree ibmmqTree = new XMLTree("IBMMQ");

				if (type == 0)  // the type was never set
				{
					throw new XMLConverterException(5158,
							new String[] { "TYPE", "setting required" });
				}

				if (desc.getResourceType() == IBMMQJMSDescriptor.QCF)  // IBM-QCF
				{
					XMLTree QCFTree = new XMLTree("IBM-QCF");
					fillExtXMLTree(QCFTree, desc);
					ibmmqTree.addElement(QCFTree);
				}
				else if (desc.getResourceType() == IBMMQJMSDescriptor.TCF)  // IBM-TCF
				{
					XMLTree TCFTree = new XMLTree("IBM-TCF");
					fillExtXMLTree(TCFTree, desc);
					ibmmqTree.addElement(TCFTree);
				}
				else if (desc.getResourceType() == IBMMQJMSDescriptor.Q)  // IBM-Q
				{
					XMLTree QTree = new XMLTree("IBM-Q");
					fillExtXMLTree(QTree, desc);
					ibmmqTree.addElement(QTree);
				}
				else if (desc.getResourceType() == IBMMQJMSDescriptor.T)  // IBM-T
				{
					XMLTree TTree = new XMLTree("IBM-T");
					fillExtXMLTree(TTree, desc);
					ibmmqTree.addElement(TTree);
				}
				else if (desc.getResourceType() == IBMMQJMSDescriptor.XAQCF)  // IBM-XAQCF
				{
					XMLTree XAQCFTree = new XMLTree("IBM-XAQCF");
					fillExtXMLTree(XAQCFTree, desc);
					ibmmqTree.addElement(XAQCFTree);
				}
				else if (desc.getResourceType() == IBMMQJMSDescriptor.XATCF)  // IBM-XATCF
				{
					XMLTree XATCFTree = new XMLTree("IBM-XATCF");
					fillExtXMLTree(XATCFTree, desc);
					ibmmqTree.addElement(XATCFTree);
				}
				else if (desc.getResourceType() == IBMMQJMSDescriptor.LOCALXAQCF)  // IBM-LOCALXAQCF
				{
					XMLTree LOCALXAQCFTree = new XMLTree("IBM-LOCALXAQCF");
					fillExtXMLTree(LOCALXAQCFTree, desc);
					ibmmqTree.addElement(LOCALXAQCFTree);
				}
				else if (desc.getResourceType() == IBMMQJMSDescriptor.LOCALXATCF)  // IBM-LOCALXATCF
				{
					XMLTree LOCALXATCFTree = new XMLTree("IBM-LOCALXATCF");
					fillExtXMLTree(LOCALXATCFTree, desc);
					ibmmqTree.addElement(LOCALXATCFTree);
				}
				extSourceTree.addElement(ibmmqTree);
			}

			if (extResDesc instanceof TmaxDescriptor) {
				TmaxDescriptor desc = (TmaxDescriptor) extResDesc;
				XMLTree tmaxTree = new XMLTree("tmax");

				XMLUtil.constructSubtree(tmaxTree, "export-name", desc.getExportName());
				XMLUtil.constructSubtree(tmaxTree, "host-name", desc.getHostName());
				// The port is always written as text, including 0 for a port that was read as
				// missing.
				XMLUtil.constructSubtree(tmaxTree, "port", String.valueOf(desc.getPort()));
				XMLUtil.constructStrictSubtree(tmaxTree, "backup-host-name", desc.getBackupHostName());
				XMLUtil.constructSubtreeDefault(tmaxTree, "backup-port", String.valueOf(desc.getBackupPort()), "0");

				XMLTree tmaxConnTree = new XMLTree("tmax-connection-pool");

				XMLTree poolingTree = new XMLTree("pooling");
				XMLUtil.constructSubtreeDefault(poolingTree, "min", String.valueOf(desc.getMin()), "2");
				XMLUtil.constructSubtreeDefault(poolingTree, "max", String.valueOf(desc.getMax()), "10");
				XMLUtil.constructSubtreeDefault(poolingTree, "step", String.valueOf(desc.getStep()), "2");
				XMLUtil.constructSubtreeDefault(poolingTree, "period", String.valueOf(desc.getResizingPeriod()), "1800000");

				if (poolingTree.getElementCount() > 0) {
					tmaxConnTree.addElement(poolingTree);
				}

				// wait-free-connection is written only when waiting is on. On read, its absence
				// inside tmax-connection-pool sets waiting to false.
				if (desc.getWaiting() == true) {
					XMLTree waitFreeConnTree = new XMLTree("wait-free-connection");
					XMLUtil.constructSubtree(waitFreeConnTree, "enable-wait", "true");

					XMLUtil.constructSubtreeDefault(waitFreeConnTree, "wait-time", String.valueOf(desc.getWaitingTime()), "10000");
					tmaxConnTree.addElement(waitFreeConnTree);
				}

				if (tmaxConnTree.getElementCount() > 0) {
					tmaxTree.addElement(tmaxConnTree);
				}

				Vector backups = new Vector(desc.getBackupDelegate());

				// getBackupDelegate must return a non-null list whose entries are Strings, or
				// this call or the cast below throws. An empty Vector writes no backup-delegate
				// element.
				if (backups.size() > 0) {
					XMLTree backupTree = new XMLTree("backup-delegate");

					for (int i = 0; i < backups.size(); i++) {
						String addr = (String) backups.elementAt(i);
						XMLUtil.constructStrictSubtree(backupTree, "tmax-address", addr);
					}
					tmaxTree.addElement(backupTree);
				}

				// Construct tmax-security
				XMLTree securityTree = new XMLTree("tmax-security");

				// tmax-security is always attached, even when none of its four values is written.
				if (securityTree != null) {
					XMLUtil.constructStrictSubtree(securityTree, "user-name", desc.getUserName());
					XMLUtil.constructStrictSubtree(securityTree, "user-password", desc.getUserPasswd());
					XMLUtil.constructStrictSubtree(securityTree, "domain-name", desc.getDomainName());
					XMLUtil.constructStrictSubtree(securityTree, "domain-password", desc.getDomainPasswd());

					tmaxTree.addElement(securityTree);
				}

				// The four timeouts are always written as the text of their current values.
				XMLUtil.constructSubtree(tmaxTree, "service-timeout", String.valueOf(desc.getServiceTimeout()));
				XMLUtil.constructSubtree(tmaxTree, "transaction-timeout", String.valueOf(desc.getTransactionTimeout()));
				XMLUtil.constructSubtree(tmaxTree, "transaction-block-timeout", String.valueOf(desc.getTxBlockTimeout()));
				XMLUtil.constructSubtree(tmaxTree, "connection-timeout", String.valueOf(desc.getConnectionTimeout()));

				extSourceTree.addElement(tmaxTree);
			}

			if (extResDesc instanceof SonicMQJMSDescriptor) {
				SonicMQJMSDescriptor desc = (SonicMQJMSDescriptor) extResDesc;
				int type = desc.getResourceType();
				XMLTree sonicTree = new XMLTree("SONICMQ");

				if (type == 0)  // the type was never set
				{
					throw new XMLConverterException(5158,
							new String[] { "TYPE", "setting required" });
				}

				if (desc.getResourceType() == SonicMQJMSDescriptor.QCF)  // SONIC-QCF
				{
					XMLTree QCFTree = new XMLTree("SONIC-QCF");
					fillExtSonicTree(QCFTree, desc);
					sonicTree.addElement(QCFTree);
				}
				else if (desc.getResourceType() == SonicMQJMSDescriptor.TCF)  // SONIC-TCF
				{
					XMLTree TCFTree = new XMLTree("SONIC-TCF");
					fillExtSonicTree(TCFTree, desc);
					sonicTree.addElement(TCFTree);
				}
				else if (desc.getResourceType() == SonicMQJMSDescriptor.Q)  // SONIC-Q
				{
					XMLTree QTree = new XMLTree("SONIC-Q");
					fillExtSonicTree(QTree, desc);
					sonicTree.addElement(QTree);
				}
				else if (desc.getResourceType() == SonicMQJMSDescriptor.T)  // SONIC-T
				{
					XMLTree TTree = new XMLTree("SONIC-T");
					fillExtSonicTree(TTree, desc);
					sonicTree.addElement(TTree);
				}
				else if (desc.getResourceType() == SonicMQJMSDescriptor.XAQCF)  // SONIC-XAQCF
				{
					XMLTree XAQCFTree = new XMLTree("SONIC-XAQCF");
					fillExtSonicTree(XAQCFTree, desc);
					sonicTree.addElement(XAQCFTree);
				}
				else if (desc.getResourceType() == SonicMQJMSDescriptor.XATCF)  // SONIC-XATCF
				{
					XMLTree XATCFTree = new XMLTree("SONIC-XATCF");
					fillExtSonicTree(XATCFTree, desc);
					sonicTree.addElement(XATCFTree);
				}
				else if (desc.getResourceType() == SonicMQJMSDescriptor.LOCALXAQCF)  // SONIC-LOCALXAQCF
				{
					XMLTree LOCALXAQCFTree = new XMLTree("SONIC-LOCALXAQCF");
					fillExtSonicTree(LOCALXAQCFTree, desc);
					sonicTree.addElement(LOCALXAQCFTree);
				}
				else if (desc.getResourceType() == SonicMQJMSDescriptor.LOCALXATCF)  // SONIC-LOCALXATCF
				{
					XMLTree LOCALXATCFTree = new XMLTree("SONIC-LOCALXATCF");
					fillExtSonicTree(LOCALXATCFTree, desc);
					sonicTree.addElement(LOCALXATCFTree);
				}
				extSourceTree.addElement(sonicTree);
			}
		}

		return extSourceTree;
	}

    /**
     * Writes one SONICMQ type element and requires export-name. Queues and topics get only
     * export-name and their destination, mirroring fillSONICDesc, which stops reading at the same
     * point.
     */
    void fillExtSonicTree(XMLTree xmlTree, SonicMQJMSDescriptor desc) throws XMLConverterException {
        if (xmlTree == null)
            return;
        if (xmlTree.getName() == null)
            return;

        String treeName = xmlTree.getName();

        if (desc.getExportName() == null || desc.getExportName().equals(""))
            throw new XMLConverterException(5158, new String[]{"export-name", "setting required"});
        XMLUtil.constructStrictSubtree(xmlTree, "export-name", desc.getExportName());

        // destinations carry only their name
        if (treeName.equals("SONIC-Q")) {
            XMLUtil.constructStrictSubtree(xmlTree, "queue", desc.getQueue());
            return;
        }
        if (treeName.equals("SONIC-T")) {
            XMLUtil.constructStrictSubtree(xmlTree, "topic", desc.getTopic());
            return;
        }

        // TCF, XATCF and LOCALXATCF have those
        if (treeName.equals("SONIC-TCF") || treeName.equals("SONIC-XATCF") || treeName.equals("SONIC-LOCALXATCF")) {
            XMLUtil.constructStrictSubtree(xmlTree, "selector-broker", desc.getSelectorAtBroker());
        }
        // QCF, XAQCF and LOCALXAQCF have those
        if (treeName.equals("SONIC-QCF") || treeName.equals("SONIC-XAQCF") || treeName.equals("SONIC-LOCALXAQCF")) {
            XMLUtil.constructStrictSubtree(xmlTree, "prefetch-count", desc.getPrefetchCount());
            XMLUtil.constructStrictSubtree(xmlTree, "prefetch-threshold", desc.getPrefetchThreshold());
        }

        // Every connection factory type gets the broker and connection settings.
        XMLUtil.constructStrictSubtree(xmlTree, "broker-host-name", desc.getBrokerHostName());
        XMLUtil.constructStrictSubtree(xmlTree, "broker-port", desc.getBrokerPort());
        XMLUtil.constructStrictSubtree(xmlTree, "broker-protocol", desc.getBrokerProtocol());
        XMLUtil.constructStrictSubtree(xmlTree, "client-id", desc.getClientID());
        XMLUtil.constructStrictSubtree(xmlTree, "connect-id", desc.getConnectID());
        XMLUtil.constructStrictSubtree(xmlTree, "connect-url", desc.getConnectionURLs());
        XMLUtil.constructStrictSubtree(xmlTree, "default-password", desc.getDefaultPassword());
        XMLUtil.constructStrictSubtree(xmlTree, "default-user", desc.getDefaultUser());

        XMLUtil.constructStrictSubtree(xmlTree, "load-balance", desc.getLoadBalancing());
        XMLUtil.constructStrictSubtree(xmlTree, "monitor-interval", desc.getMonitorInterval());
        XMLUtil.constructStrictSubtree(xmlTree, "persistent-delivery", desc.getPersistentDelivery());
        XMLUtil.constructStrictSubtree(xmlTree, "sequential", desc.getSequential());
    }


    /**
     * Picks the writer helpers by tree name, ignoring case. QCF and LOCALXAQCF get fillCF, fillXA
     * and fillQueue; TCF and LOCALXATCF get fillCF, fillXA and fillTopic; XAQCF and XATCF skip
     * fillXA; Q and T use fillNormal. This mirrors the field groups fillIBMMQDesc reads per type,
     * and an unmatched name writes nothing.
     */
    void fillExtXMLTree(XMLTree xmlTree, IBMMQJMSDescriptor desc) throws XMLConverterException {

        if (xmlTree == null)
            return;
        if (xmlTree.getName() == null)
            return;

        String treeName = xmlTree.getName();

        if (treeName.equalsIgnoreCase("IBM-QCF") || treeName.equalsIgnoreCase("IBM-LOCALXAQCF")) {
            fillCF(xmlTree, desc);
            fillXA(xmlTree, desc);
            fillQueue(xmlTree, desc);

        } else if (treeName.equalsIgnoreCase("IBM-TCF") || treeName.equalsIgnoreCase("IBM-LOCALXATCF")) {
            fillCF(xmlTree, desc);
            fillXA(xmlTree, desc);
            fillTopic(xmlTree, desc);

        } else if (treeName.equalsIgnoreCase("IBM-Q")) {
            fillNormal(xmlTree, desc);
            // A thrown exception here makes constructXMLTree leave out the whole external-source
            // block.
            if (desc.getQueue() == null || desc.getQueue().equals(""))
                throw new XMLConverterException(5158, new String[]{"queue", "setting required"});
            XMLUtil.constructStrictSubtree(xmlTree, "queue", desc.getQueue());
            if (desc.getQmanager() == null || desc.getQmanager().equals(""))
                throw new XMLConverterException(5158, new String[]{"qmanager", "setting required"});
            XMLUtil.constructStrictSubtree(xmlTree, "qmanager", desc.getQmanager());

        } else if (treeName.equalsIgnoreCase("IBM-T")) {
            fillNormal(xmlTree, desc);
            if (desc.getTopic() == null || desc.getTopic().equals(""))
                throw new XMLConverterException(5158, new String[]{"topic", "setting required"});
            XMLUtil.constructStrictSubtree(xmlTree, "topic", desc.getTopic());
            XMLUtil.constructStrictSubtree(xmlTree, "broker-dursubq", desc.getBrokerdursubq());
            XMLUtil.constructStrictSubtree(xmlTree, "broker-ccdsubq", desc.getBrokerccdsubq());

        } else if (treeName.equalsIgnoreCase("IBM-XAQCF")) {
            fillCF(xmlTree, desc);
            fillQueue(xmlTree, desc);

        } else if (treeName.equalsIgnoreCase("IBM-XATCF")) {
            fillCF(xmlTree, desc);
            fillTopic(xmlTree, desc);
        }
    }


    /**
     * Writes the fields shared by IBMMQ queues and topics. export-name is required, and the rest
     * is optional.
     */
    private void fillNormal(XMLTree xmlTree, IBMMQJMSDescriptor desc) throws XMLConverterException {
        if (desc.getExportName() == null || desc.getExportName().equals(""))
            throw new XMLConverterException(5158, new String[]{"export-name", "setting required"});
        XMLUtil.constructStrictSubtree(xmlTree, "export-name", desc.getExportName());
        XMLUtil.constructStrictSubtree(xmlTree, "description", desc.getDescription());

        XMLUtil.constructStrictSubtree(xmlTree, "ccs-id", desc.getCcsid());
        XMLUtil.constructStrictSubtree(xmlTree, "expiry", desc.getExpiry());
        XMLUtil.constructStrictSubtree(xmlTree, "priority", desc.getPriority());
        XMLUtil.constructStrictSubtree(xmlTree, "persistence", desc.getPersistence());
        XMLUtil.constructStrictSubtree(xmlTree, "targ-client", desc.getTargclient());
        XMLUtil.constructStrictSubtree(xmlTree, "encoding", desc.getEncoding());
    }


    /**
     * Writes broker queue settings for topic connection factories, read back by the TCF and XATCF
     * branches of fillIBMMQDesc.
     */
    private void fillTopic(XMLTree xmlTree, IBMMQJMSDescriptor desc) {
        XMLUtil.constructStrictSubtree(xmlTree, "broker-pubq", desc.getBrokerpubq());
        XMLUtil.constructStrictSubtree(xmlTree, "broker-subq", desc.getBrokersubq());
        XMLUtil.constructStrictSubtree(xmlTree, "broker-ccsubq", desc.getBrokerccsubq());
        XMLUtil.constructStrictSubtree(xmlTree, "broker-qmgr", desc.getBrokerqmgr());
        XMLUtil.constructStrictSubtree(xmlTree, "broker-conq", desc.getBrokerconq());
    }


    /**
     * Writes queue connection factory extras, read back for QCF, LOCALXAQCF and XAQCF.
     */
    private void fillQueue(XMLTree xmlTree, IBMMQJMSDescriptor desc) {
        XMLUtil.constructStrictSubtree(xmlTree, "temp-model", desc.getTempmodel());
        XMLUtil.constructStrictSubtree(xmlTree, "msg-retention", desc.getMsgretention());
    }


    /**
     * Writes client connection and exit settings. fillExtXMLTree uses it only for QCF, TCF and
     * their LOCAL variants.
     */
    private void fillXA(XMLTree xmlTree, IBMMQJMSDescriptor desc) {
        XMLUtil.constructStrictSubtree(xmlTree, "port", desc.getPort());
        XMLUtil.constructStrictSubtree(xmlTree, "host-name", desc.getHostname());
        XMLUtil.constructStrictSubtree(xmlTree, "channel", desc.getChannel());
        XMLUtil.constructStrictSubtree(xmlTree, "ccs-id", desc.getCcsid());
        XMLUtil.constructStrictSubtree(xmlTree, "rec-exit", desc.getRecexit());
        XMLUtil.constructStrictSubtree(xmlTree, "rec-exit-init", desc.getRecexitinit());
        XMLUtil.constructStrictSubtree(xmlTree, "sec-exit", desc.getSecexit());
        XMLUtil.constructStrictSubtree(xmlTree, "sec-exit-init", desc.getSecexitinit());
        XMLUtil.constructStrictSubtree(xmlTree, "send-exit", desc.getSendexit());
        XMLUtil.constructStrictSubtree(xmlTree, "send-exit-init", desc.getSendexitinit());
    }


    /**
     * Writes the connection factory core. export-name and qmanager must be non-empty, or code 5158
     * is thrown.
     */
    private void fillCF(XMLTree xmlTree, IBMMQJMSDescriptor desc) throws XMLConverterException {
        if (desc.getExportName() == null || desc.getExportName().equals(""))
            throw new XMLConverterException(5158, new String[]{"export-name", "setting required"});
        XMLUtil.constructStrictSubtree(xmlTree, "export-name", desc.getExportName());

        if (desc.getQmanager() == null || desc.getQmanager().equals(""))
            throw new XMLConverterException(5158, new String[]{"qmanager", "setting required"});
        XMLUtil.constructStrictSubtree(xmlTree, "qmanager", desc.getQmanager());

        XMLUtil.constructStrictSubtree(xmlTree, "description", desc.getDescription());
        XMLUtil.constructStrictSubtree(xmlTree, "transport", desc.getTransport());
        XMLUtil.constructStrictSubtree(xmlTree, "client-id", desc.getClientid());
    }


    /**
     * Returns false for null or for text that is blank after trimming. For example, null, '' and '
     * ' give false, while '9000' gives true.
     */
    boolean checkValidString(String string) {
        if (string == null)
            return false;
        if (string.trim().equals(""))
            return false;
        return true;
    }
}
