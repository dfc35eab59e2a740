/*
 * Converts in both directions between the parsed XML tree of the system configuration and a
 * JeusSystemConfig object: getUserObject reads a tree into the object, and constructXMLTree writes
 * an object back to a tree. Both methods first check the wio flag. While it is true, which is its
 * starting value, they hand the whole job to a WIOSystemConfigConverter, so the hand-written path
 * below runs only when wio is false, for example after setWIO(false). Reading handles each
 * NodeConfig, then the URL, mail, external, connector, data-source, naming and security sections.
 * It checks each value and throws XMLConverterException with a per-section error code at the first
 * bad one. Writing covers the same sections and passes many values with the same default strings
 * the reader applies, so defaults must be changed on both sides together.
 */
package jeus.tool.common.xml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.extresource.ExtResourceDescriptor;
import jeus.descriptor.extresource.IBMMQJMSDescriptor;
import jeus.descriptor.extresource.SonicMQJMSDescriptor;
import jeus.descriptor.extresource.TmaxDescriptor;
import jeus.descriptor.jeusserver.EmailDescriptor;
import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.descriptor.jeusserver.JNDIServerDescriptor;
import jeus.descriptor.jeusserver.MailSessionDescriptor;
import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.descriptor.jeusserver.TransactionManagerDescriptor;
import jeus.descriptor.jeusserver.URLDescriptor;
import jeus.descriptor.security.JSMDescriptor;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.tool.admin.config.EngineCommandConfig;
import jeus.tool.admin.config.EngineContainerConfig;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.admin.config.LogInfo;
import jeus.tool.admin.config.NodeConfig;
import jeus.tool.admin.config.SecurityDBInfo;
import jeus.tool.admin.config.SessionServerConfig;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.xml.WIOSystemConfigConverter;
import jeus.tool.util.KeyTable;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusPort;
import jeus.util.Logger;

/**
 *  XMLConverter for jeus-system-config.xml config file.
 */
public class JeusSystemConfigConverter extends XMLConverter {
	public static final String SYSTEM_ID = "jeus-system-config.dtd";

	public static final String PUBLIC_ID = "-//Tmax Soft, Inc.//DTD Jeus System Config 1.0//EN";

	/**
	 * Name of the root element. getUserObject returns null for a tree with any other root name,
	 * and constructXMLTree creates its result under this name.
	 */
	public static final String JEUS_SYSTEM_CONFIG = "JeusSystemConfig";
	// NodeConfigs
	public static final String NODE_CONFIG = "NodeConfig";
	/**
	 * NodeName is the only required node field. It also becomes the key in the node table and the
	 * prefix of every engine container key in that node.
	 */
	public static final String NODE_NAME = "NodeName";
	public static final String BACKUP_NODE = "BackupNode";

	// EngineContainerConfig
	public static final String ENGINE_CONTAINER = "EngineContainer";
	public static final String COMMAND_OPTION = "CommandOption";
	/**
	 * Read at node level together with SerialStart, and at engine-container level on its own. When
	 * writing, the node's serial-start flag is always emitted under this name.
	 */
	public static final String SEQUENTIAL_START = "SequentialStart";
	public static final String USER_CLASS_PATH = "UserClassPath";
	/**
	 * Falls back to EngineContainerConfig.NO_ACTION when absent, and its text is passed on without
	 * any check.
	 */
	public static final String INVOCATION_MANAGER_ACTION = "InvocationManagerAction";

	/**
	 * Each EngineCommand needs Type and Name, and the pair type_name must be unique across all
	 * containers of one node.
	 */
	public static final String ENGINE_COMMAND = "EngineCommand";
	public static final String TYPE = "Type";
	public static final String NAME = "Name";
	/**
	 * StartupMode and DeployMode accept ser or xml in any letter case and fall back to xml when
	 * absent.
	 */
	public static final String STARTUP_MODE = "StartupMode";
	public static final String DEPLOY_MODE = "DeployMode";

	/**
	 * The Scheduler element is held as a true/false string at node level and parsed into a boolean
	 * at engine-container level.
	 */
	public static final String SCHEDULING = "Scheduler";
	public static final String ENABLE_JNLP = "EnableJNLP";
	public static final String ENABLE_WB = "EnableWebAdmin";
	public static final String SECURITY_SWITCH = "SecuritySwitch";
	public static final String CLASS_FTP = "ClassFTP";

	public static final String SERIAL_START = "SerialStart";
	/**
	 * UserLogging accepts only stdout or file as its target, while Logging also accepts
	 * stdout:file.
	 */
	public static final String USER_LOGGING = "UserLogging";
	public static final String LOGGING = "Logging";
	public static final String TARGET = "Target";
	public static final String BUFFER_SIZE = "BufferSize";
	/**
	 * Level must be fatal, notice, information or debug, in any case, and falls back to fatal.
	 */
	public static final String LEVEL = "Level";

	public static final String DATABASE = "Database";
	public static final String DATA_SOURCE = "DataSource";
	public static final String EXPORT_NAME = "ExportName";
	public static final String DESCRIPTION = "Description";
	public static final String MIN_POOL_SIZE = "MinPoolSize";
	public static final String MAX_POOL_SIZE = "MaxPoolSize";
	public static final String INCREASING_STEP = "IncreasingStep";
	public static final String RESIZING_PERIOD = "ResizingPeriod";
	public static final String PASSWORD = "Password";

	public static final String EXT_SOURCE = "ExternalSource";
	// External sources
	public static final String SONIC_MQ = "SONICMQ";
	public static final String IBMMQ = "IBMMQ";
	public static final String TMAX = "Tmax";
	public static final String BACKUP_HOST_NAME = "BackupHostName";
	public static final String BACKUP_PORT = "BackupPort";
	public static final String TMAX_CONNECTION_POOL = "TmaxConnectionPool";
	public static final String WAIT_FOR_FREE_CONNECTION = "WaitForFreeConnection";
	public static final String WAITING_TIME = "WaitingTime";
	/**
	 * Resource-type codes 1 to 8, stored in the external-source descriptors by getExtSourceValue.
	 * fillSONICDesc and fillIBMMQDesc treat a stored 0 as not set and throw 5158.
	 */
	public static final int QCF = 1;
	public static final int TCF = 2;
	public static final int Q = 3;
	public static final int T = 4;
	public static final int XAQCF = 5;
	public static final int XATCF = 6;
	public static final int LOCALXAQCF = 7;
	public static final int LOCALXATCF = 8;
	/**
	 * Child element names that select the resource type inside an IBMMQ element. The writer's
	 * fillExtXMLTree compares the element name against these ignoring case.
	 */
	public static final String TYPE_QCF = "QCF";
	public static final String TYPE_TCF = "TCF";
	public static final String TYPE_Q = "Q";
	public static final String TYPE_T = "T";
	public static final String TYPE_XAQCF = "XAQCF";
	public static final String TYPE_XATCF = "XATCF";
	public static final String TYPE_LOCALXAQCF = "LOCALXAQCF";
	public static final String TYPE_LOCALXATCF = "LOCALXATCF";
	/**
	 * Same role inside a SONIC_MQ element. The writer's fillExtSonicTree compares against these
	 * with exact equals, so the case matters there.
	 */
	public static final String TYPE_QCF_SONIC = "SONIC-QCF";
	public static final String TYPE_TCF_SONIC = "SONIC-TCF";
	public static final String TYPE_Q_SONIC = "SONIC-Q";
	public static final String TYPE_T_SONIC = "SONIC-T";
	public static final String TYPE_XAQCF_SONIC = "SONIC-XAQCF";
	public static final String TYPE_XATCF_SONIC = "SONIC-XATCF";
	public static final String TYPE_LOCALXAQCF_SONIC = "SONIC-LOCALXAQCF";
	public static final String TYPE_LOCALXATCF_SONIC = "SONIC-LOCALXATCF";

	/**
	 * Holds the same string as TYPE.
	 */
	public static final String IBMMQ_TYPE = "Type";
	public static final String TRANSPORT = "Transport";
	public static final String CLIENT_ID = "ClientID";
	public static final String QMANAGER = "QManager";
	public static final String HOST_NAME = "HostName";
	public static final String PORT = "Port";
	public static final String CHANNEL = "Channel";
	public static final String CCSID = "CCSID";
	public static final String REC_EXIT = "RecExit";
	public static final String REC_EXIT_INIT = "RecExitInit";
	public static final String SEC_EXIT = "SecExit";
	public static final String SEC_EXIT_INIT = "SecExitInit";
	public static final String SEND_EXIT = "SendExit";
	public static final String SEND_EXIT_INIT = "SendExitInit";
	public static final String TEMP_MODEL = "TempModel";
	public static final String MSG_RETENTION = "MsgRetention";
	public static final String BROKER_PUB_Q = "BrokerPubQ";
	public static final String BROKER_SUB_Q = "BrokerSubQ";
	public static final String BROKER_DUR_SUB_Q = "BrokerDurSubQ";
	public static final String BROKER_CC_SUB_Q = "BrokerCCSubQ";
	public static final String BROKER_CCD_SUB_Q = "BrokerCCDSubQ";
	public static final String BROKER_Q_MGR = "BrokerQMgr";
	public static final String BROKER_CON_Q = "BrokerConQ";
	public static final String EXPIRY = "Expiry";
	public static final String PRIORITY = "Priority";
	public static final String PERSISTENCE = "Persistence";
	public static final String TARG_CLIENT = "TargClient";
	public static final String ENCODING = "Encoding";
	public static final String QUEUE = "Queue";
	public static final String TOPIC = "Topic";
	public static final String SELECTOR_AT_BROKER = "SelectorAtBroker";
	public static final String PREFETCH_COUNT = "PrefetchCount";
	public static final String PREFETCH_THRESHOLD = "PrefetchThreshold";
	public static final String BROKER_HOST_NAME = "BrokerHostName";
	public static final String BROKER_PORT = "BrokerPort";
	public static final String BROKER_PROTOCOL = "BrokerProtocol";
	public static final String CONNECT_ID = "ConnectID";
	public static final String CONNECTION_URL = "ConnectURL";
	public static final String DEFAULT_PASSWORD = "DefaultPassword";
	public static final String DEFAULT_USER = "DefaultUser";
	public static final String LOAD_BALANCING = "LoadBalancing";
	public static final String MONITORING_INTERVAL = "MonitoringInterval";
	public static final String PERSISTENT_DELIVERY = "PersistentDelivery";
	public static final String SEQUENTIAL = "Sequential";

	// MailSession
	public static final String MAIL_SOURCE = "MailSource";
	public static final String MAIL_ENTRY = "MailEntry";
	public static final String PROPERTY = "Property";
	public static final String VALUE = "Value";

	// URL
	public static final String URL_SOURCE = "URLSource";
	public static final String URL_ENTRY = "URLEntry";

	// JNDIServerConfig
	public static final String NAMING_SERVER_CONFIG = "NamingServerConfig";
	/**
	 * The Server and Local subsections of NamingServerConfig each take a Resolution, a buffer size
	 * and an optional ThreadPool.
	 */
	public static final String NAMING_SERVER = "Server";
	public static final String NAMING_LOCAL = "Local";

	/**
	 * Resolution is the child name used by the naming Server and Local sections and by
	 * SMConnectionPool. SESSION_RESOLUTION holds the same string for the SessionServer element
	 * itself.
	 */
	public static final String RESOLUTION = "Resolution";
	public static final String SERVER_BUFFER_SIZE = "ServerBufferSize";
	public static final String SERVER_BACK_LOG_SIZE = "ServerBackLogSize";

	public static final String THREAD_POOL = "ThreadPool";

	public static final String LOCAL_BUFFER_SIZE = "LocalBufferSize";
	public static final String EXPORT_COS_NAMING = "ExportCosNaming";

	// TMConfig
	public static final String TM_CONFIG = "TMConfig";

	// SessionServerConfig
	public static final String MULTI_SESSION = "MultiSession";
	/**
	 * SessionServer is read per node and yields nothing unless it holds at least one
	 * SessionManager.
	 */
	public static final String SESSION_SERVER = "SessionServer";
	public static final String SESSION_RESOLUTION = "Resolution";
	/**
	 * SMConnectionPool is optional. When present, its five values are read as strings with
	 * defaults.
	 */
	public static final String SM_CONNECTION_POOL = "SMConnectionPool";
	public static final String BACK_LOG_SIZE = "BackLogSize";

	/**
	 * Each SessionManager needs SessionName and SessionExportName, and at most one manager per
	 * SessionServer may carry MultiSession.
	 */
	public static final String SESSION_MANAGER = "SessionManager";
	public static final String SESSION_NAME = "SessionName";
	public static final String SESSION_EXPORTNAME = "SessionExportName";
	public static final String SESSION_PASSIVATIONTO = "PassivationTO";
	public static final String SESSION_REMOVALTO = "RemovalTO";
	public static final String SESSION_FILEDBPATH = "FileDBPath";
	public static final String SESSION_FILEDBNAME = "FileDBName";
	public static final String SESSION_MINHOLE = "MinHole";
	public static final String SESSION_PACKINGRATE = "PackingRate";
	public static final String SESSION_CHECKTO = "CheckTO";
	public static final String SESSION_BACKUPNAME = "BackupName";
	public static final String SESSION_BACKUPTRIGGER = "BackupTrigger";
	public static final String SESSION_OPERATIONTO = "OperationTO";

	// JMXConfig
	public static final String JMX_MANAGER = "JMXManager";
	/**
	 * Each StartupClass contributes one StartupMethod and one StartupParameters. They are kept in
	 * two parallel vectors whose indexes must stay aligned.
	 */
	public static final String STARTUP_CLASS = "StartupClass";
	public static final String STARTUP_METHOD = "StartupMethod";
	public static final String STARTUP_PARAMETER = "StartupParameters";
	public static final String SHUTDOWN_CLASS = "ShutdownClass";
	public static final String SHUTDOWN_METHOD = "ShutdownMethod";
	public static final String SHUTDOWN_PARAMETER = "ShutdownParameters";
	/**
	 * MLET_URL may repeat, and each occurrence adds one URL string in document order.
	 */
	public static final String MLET_URL = "MLET_URL";
	public static final String HTML_ADAPTOR_PORT = "HTMLAdaptorPort";
	public static final String RMI_CONNECTOR_PORT = "RMIConnectorPort";
	public static final String SNMP_ADAPTOR_PORT = "SNMPAdaptorPort";

	// EmailConfig
	public static final String EMAIL_NOTIFICATION = "EmailNotification";
	/**
	 * EmailSMTPAddress, EmailFromAddress and EmailToAddress are required whenever
	 * EmailNotification is present, while CC and BCC are optional.
	 */
	public static final String EMAIL_SMTP_ADDRESS = "EmailSMTPAddress";
	public static final String EMAIL_TO_ADDRESS = "EmailToAddress";
	public static final String EMAIL_FROM_ADDRESS = "EmailFromAddress";
	public static final String EMAIL_CC_ADDRESS = "EmailCCAddress";
	public static final String EMAIL_BCC_ADDRESS = "EmailBCCAddress";

	//  Security Manager Config
	public static final String SECURITY_MANAGER_CONFIG = "SecurityManagerConfig";
	/**
	 * RealmType takes xml, db or ser. The db realm additionally requires DBRealmInfo.
	 */
	public static final String REALM_TYPE = "RealmType";
	public static final String DB_REALM_INFO = "DBRealmInfo";
	public static final String DB_REALM_DRIVER = "Driver";
	public static final String URL = "Url";
	public static final String DB_REALM_USERNAME = "User";

	/**
	 * Chooses the delegated path in getUserObject and constructXMLTree. It starts true, so the
	 * native parsing and writing below run only after it is set to false.
	 */
	boolean wio = true;
	/**
	 * Created with each instance and called only from the two branches taken while wio is true.
	 */
	WIOSystemConfigConverter wioConverter = new WIOSystemConfigConverter();

	/**
	 * @return SystemID of this XML .
	 */
	public String getSystemID() {
		// Asks WIOParameters for entry 1, the same number getType returns, whatever wio currently
		// holds.
		return WIOParameters.getSystemID(1);
	}

	/**
	 * @return PublicID of this XML .
	 */
	public String getPublicID() {
		// Uses the same entry 1 of WIOParameters as getSystemID, independent of wio.
		return WIOParameters.getPublicID(1);
	}

	/**
	 * @return type of this XML .
	 */
	public int getType() {
		// Fixed type number 1, matching the index passed to WIOParameters in the two ID getters.
		return 1;
	}

	public void setWIO(boolean val) {
		// Takes effect on the next getUserObject or constructXMLTree call. Within this class no
		// other member reads wio.
		wio = val;
	}

	/**
	 * Build data structure of jeus-system-config.xml
	 *
	 * @param xmlTree XmlTree for jeus-system-config.xml
	 * @return data Structure of jeus-system-config.xml
	 * @throws XMLConverterException if xml is malformed.
	 */
	public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
		// With wio set, the delegate builds the whole result and none of the validation below
		// runs.
		if (wio) {
			return wioConverter.getUserObject(xmlTree);
		} else {

			// A wrong root yields null rather than an exception, so callers of the native path
			// must expect a null result.
			if (!(xmlTree.getName()).equals(JEUS_SYSTEM_CONFIG))
				return null;

			JeusSystemConfig systemConfig = new JeusSystemConfig();
			// The table is created empty here and receives one entry per NodeConfig at the end of
			// each loop pass, keyed by getNodeName().
			systemConfig.nodeConfigTable = new KeyTable();

			// NodeConfig elements are converted in document order. Any exception inside the loop
			// stops the whole read, so no partial config is returned.
			Enumeration e = xmlTree.elements(NODE_CONFIG);
			while (e.hasMoreElements()) {
				XMLTree nodeTree = (XMLTree) e.nextElement();
				NodeConfig nodeConfig = new NodeConfig();

				// A missing NodeName stops the read with error 5101, the code used for every
				// node-level problem.
				String nodeName = XMLUtil.getSubtreeValue(nodeTree, NODE_NAME);
				if (nodeName == null)
					throw new XMLConverterException(
							5101, new String[] { NODE_NAME,
									"setting required" });

				nodeConfig.setNodeName(XMLUtil.getSubtreeValue(nodeTree,
						NODE_NAME));

				// BackupNode is optional and is stored as read, without any validation.
				nodeConfig.setBackupNode(XMLUtil.getSubtreeValue(nodeTree,
						BACKUP_NODE));

				// ClassFTP falls back to false. The case-insensitive match rewrites TRUE or True
				// to lower-case true, and any other text such as yes throws 5101.
				String classFTP = XMLUtil.getSubtreeValueDefault(nodeTree,
						CLASS_FTP, "false");
                if (classFTP != null) {
                    if (classFTP.compareToIgnoreCase("true") == 0)
                        classFTP = "true";
                    else if (classFTP.compareToIgnoreCase("false") == 0)
                        classFTP = "false";
                    else
                        throw new XMLConverterException(
                                5101,
                                new String[] { CLASS_FTP,
                                        "wrong type of value" });

                    nodeConfig.setClassFTP(classFTP);
                }

				// either SerialStart or SequentialStart enables serial start
                String serialStart = XMLUtil.getSubtreeValueDefault(
                        nodeTree, SERIAL_START, "false");
				// Serial start is true when either element says true in any case. For example,
				// SerialStart=false with SequentialStart=TRUE gives true. Unlike the flags around
				// it, any other text counts as false instead of failing.
				String sequentialStart = XMLUtil.getSubtreeValueDefault(nodeTree, SEQUENTIAL_START, "false");
				if(serialStart.compareToIgnoreCase("true")==0 || sequentialStart.compareToIgnoreCase("true")==0)
					nodeConfig.setSerialStart("true");
				else nodeConfig.setSerialStart("false");

				// Scheduler follows the ClassFTP pattern: it defaults to false, is normalized to
				// lower case, and any other value throws 5101.
				String scheduling = XMLUtil.getSubtreeValueDefault(nodeTree,
						SCHEDULING, "false");
				if (scheduling != null) {
					if (scheduling.compareToIgnoreCase("true") == 0)
						scheduling = "true";
					else if (scheduling.compareToIgnoreCase("false") == 0)
						scheduling = "false";
					else
						throw new XMLConverterException(
								5101, new String[] {
										SCHEDULING,
										"wrong type of value" });

					nodeConfig.setScheduling(scheduling);
				}

				// EnableJNLP follows the same true/false normalization and 5101 error as ClassFTP.
				String useJNLP = XMLUtil.getSubtreeValueDefault(nodeTree,
						ENABLE_JNLP, "false");
				if (useJNLP != null) {
					if (useJNLP.compareToIgnoreCase("true") == 0)
						useJNLP = "true";
					else if (useJNLP.compareToIgnoreCase("false") == 0)
						useJNLP = "false";
					else
						throw new XMLConverterException(
								5101, new String[] {
										ENABLE_JNLP,
										"wrong type of value" });

					nodeConfig.setJNLP(useJNLP);
				}

				// EnableWebAdmin follows the same true/false normalization and 5101 error as
				// ClassFTP.
				String useWB = XMLUtil.getSubtreeValueDefault(nodeTree,
						ENABLE_WB, "false");
				if (useWB != null) {
					if (useWB.compareToIgnoreCase("true") == 0)
						useWB = "true";
					else if (useWB.compareToIgnoreCase("false") == 0)
						useWB = "false";
					else
						throw new XMLConverterException(
								5101, new String[] {
										ENABLE_WB,
										"wrong type of value" });

					nodeConfig.setWebAdmin(useWB);
				}

				// Logging is optional. Without it, setLogInfo is never called for the node.
				XMLTree logTree = nodeTree.getFirstElement(LOGGING);
				if (logTree != null) {
					LogInfo logInfo = new LogInfo();
					// Target falls back to stdout and must be stdout, file or stdout:file ignoring
					// case. The canonical lower-case form is what gets stored.
					String target = XMLUtil.getSubtreeValueDefault(logTree,
							TARGET, "stdout");
					if (target.compareToIgnoreCase("stdout") == 0)
						target = "stdout";
					else if (target.compareToIgnoreCase("file") == 0)
						target = "file";
					else if (target.compareToIgnoreCase("stdout:file") == 0)
						target = "stdout:file";
					else
						throw new XMLConverterException(
								5101, new String[] {
										TARGET,
										"wrong type of value" });

					logInfo.setTarget(target);

					// BufferSize is stored as a string. The parse below only proves it is a
					// decimal int, so 8192 passes, while 8k or 2147483648 (one past the int range)
					// throws 5101.
					String bufferSize = XMLUtil.getSubtreeValueDefault(logTree,
							BUFFER_SIZE, "4096");
					try {
						// only checks that the value is numeric
						Integer.valueOf(bufferSize).intValue();
						logInfo.setBufferSize(bufferSize);
					} catch (Exception ex) {
						throw new XMLConverterException(
								5101, new String[] {
										BUFFER_SIZE,
										"wrong type of value" });
					}

					// Level falls back to fatal, and its case-insensitive match stores the
					// lower-case name. Any other word throws 5101.
					String level = XMLUtil.getSubtreeValueDefault(logTree,
							LEVEL, "fatal");
					if (level.compareToIgnoreCase("fatal") == 0) {
						level = "fatal";
					} else if (level.compareToIgnoreCase("notice") == 0)
						level = "notice";
					else if (level.compareToIgnoreCase("information") == 0)
						level = "information";
					else if (level.compareToIgnoreCase("debug") == 0)
						level = "debug";
					else
						throw new XMLConverterException(
								5101, new String[] { LEVEL,
										"wrong type of value" });

					logInfo.setLevel(level);

					nodeConfig.setLogInfo(logInfo);
				}

				// Both collections are per node. engineNameList gathers type_name keys across
				// every container of this node, so a duplicate engine in any two containers of the
				// same node is rejected.
				KeyTable engineContainers = new KeyTable();
				Vector engineNameList = new Vector();

				// The table is attached before the loop fills it, so the node sees every container
				// added below.
				nodeConfig.engineContainers = engineContainers;

				Enumeration enumeration = nodeTree.elements(ENGINE_CONTAINER);
				while (enumeration.hasMoreElements()) {
					XMLTree engineContainerTree = (XMLTree) enumeration
							.nextElement();

					EngineContainerConfig engineContainer = new EngineContainerConfig();

					// set ContainerName (REQUIRED)
					String containerName = XMLUtil.getSubtreeValue(
							engineContainerTree, NAME);
					// A container without Name throws 5102, the code used for every
					// engine-container problem.
					if (containerName == null)
						throw new XMLConverterException(
								5102, new String[] { NAME,
										"setting required" });

					engineContainer.setName(containerName);

					// set CommandOption
					String commandOption = XMLUtil.getSubtreeValue(
							engineContainerTree, COMMAND_OPTION);
					if (commandOption != null)
						engineContainer.setCommandOption(commandOption);

					// set UserClassPath
					String userClassPath = XMLUtil.getSubtreeValue(
							engineContainerTree, USER_CLASS_PATH);
					if (userClassPath != null)
						engineContainer.setUserClassPath(userClassPath);

					// set InvocationManagerAction
					String invocationManager = XMLUtil.getSubtreeValueDefault(engineContainerTree, INVOCATION_MANAGER_ACTION, EngineContainerConfig.NO_ACTION);
					if (invocationManager != null)
						engineContainer.setInvocationManagerActionValue(invocationManager);
					
					// set SequentialStart
					String sequentialValue = XMLUtil.getSubtreeValue(
							engineContainerTree, SEQUENTIAL_START);
					if (sequentialValue != null) {
						boolean sequential = getBooleanValueOfSubtree(
								engineContainerTree, SEQUENTIAL_START);
						engineContainer.setSequentialStart(sequential);
					}

					// set SecuritySwitch
					String securityValue = XMLUtil.getSubtreeValue(
							engineContainerTree, SECURITY_SWITCH);
					if (securityValue != null) {
						boolean security = getBooleanValueOfSubtree(
								engineContainerTree, SECURITY_SWITCH);
						engineContainer.setSecuritySwitch(security);
					}

					// set Scheduling
					String schedulingValue = XMLUtil.getSubtreeValue(
							engineContainerTree, SCHEDULING);
					if (schedulingValue != null) {
						boolean engineScheduling = getBooleanValueOfSubtree(
								engineContainerTree, SCHEDULING);
						engineContainer.setScheduling(engineScheduling);
					}

					// set JMXConfig to EngineContainer
					XMLTree jmxTree = engineContainerTree
							.getFirstElement(JMX_MANAGER);
					JMXManagerDescriptor jmxConfig = getJMXDescriptor(jmxTree);
					engineContainer.setJMXConfig(jmxConfig);

					// set LoggingInfo
					XMLTree logEngTree = engineContainerTree
							.getFirstElement(LOGGING);
					if (logEngTree != null) {
						LogInfo logEngInfo = new LogInfo();
						// Container-level Logging uses the same target, buffer and level rules as
						// node-level Logging, but reports errors as 5102.
						String target = XMLUtil.getSubtreeValueDefault(
								logEngTree, TARGET, "stdout");
						if (target.compareToIgnoreCase("stdout") == 0)
							target = "stdout";
						else if (target.compareToIgnoreCase("file") == 0)
							target = "file";
						else if (target.compareToIgnoreCase("stdout:file") == 0)
							target = "stdout:file";
						else
							throw new XMLConverterException(
									5102, new String[] {
											TARGET,
											"wrong type of value" });

						logEngInfo.setTarget(target);

						String bufferSize = XMLUtil.getSubtreeValueDefault(
								logEngTree, BUFFER_SIZE, "4096");
						try {
							// only checks that the value is numeric
							Integer.valueOf(bufferSize).intValue();
							logEngInfo.setBufferSize(bufferSize);
						} catch (Exception ex) {
							throw new XMLConverterException(
									5102,
									new String[] {
											BUFFER_SIZE,
											"wrong type of value" });
						}

						String level = XMLUtil.getSubtreeValueDefault(
								logEngTree, LEVEL, "fatal");
						if (level.compareToIgnoreCase("fatal") == 0)
							level = "fatal";
						else if (level.compareToIgnoreCase("notice") == 0)
							level = "notice";
						else if (level.compareToIgnoreCase("information") == 0)
							level = "information";
						else if (level.compareToIgnoreCase("debug") == 0)
							level = "debug";
						else
							throw new XMLConverterException(
									5102, new String[] {
											LEVEL,
											"wrong type of value" });

						logEngInfo.setLevel(level);

						engineContainer.setLogInfo(logEngInfo);
					}

					// UserLogging accepts only stdout or file, so stdout:file, which Logging
					// allows, throws 5102 here.
					XMLTree userLogTree = engineContainerTree.getFirstElement(USER_LOGGING);
					if (userLogTree != null) {
						LogInfo userLogInfo = new LogInfo();
						String target = XMLUtil.getSubtreeValueDefault(userLogTree, TARGET, "stdout");
						if (target.compareToIgnoreCase("stdout") == 0)
							target = "stdout";
						else if (target.compareToIgnoreCase("file") == 0)
							target = "file";
						else {
							throw new XMLConverterException(5102, new String[] { TARGET,
									"wrong type of value" });
						}
						userLogInfo.setTarget(target);

						// The user-log buffer size follows the same numeric check, default 4096,
						// with error 5102.
						String bufferSize = XMLUtil.getSubtreeValueDefault(userLogTree, BUFFER_SIZE, "4096");
						try {
							// only checks that the value is numeric
							Integer.valueOf(bufferSize).intValue();
							userLogInfo.setBufferSize(bufferSize);
						} catch (Exception ex) {
							throw new XMLConverterException(5102, new String[] { BUFFER_SIZE,
									"wrong type of value" });
						}

						engineContainer.setUserLogInfo(userLogInfo);

						// An EmailNotification nested in UserLogging is read only when UserLogging
						// itself exists, and it follows getEmailDescriptor's required-field rules.
						XMLTree userLogEmailTree = userLogTree.getFirstElement(EMAIL_NOTIFICATION);
						if (userLogEmailTree != null) {
							EmailDescriptor emailConfig = getEmailDescriptor(userLogEmailTree);
							engineContainer.setUserLogEmail(emailConfig);
						}
					}
					// set EngineCommand
					Vector engineCommands = new Vector();
					engineContainer.setEngineCommands(engineCommands);

					Enumeration enumEng = engineContainerTree.elements(ENGINE_COMMAND);
					while (enumEng.hasMoreElements()) {
						XMLTree engineTree = (XMLTree) enumEng.nextElement();

						EngineCommandConfig engineCommand = new EngineCommandConfig();

						// set EngineType
						String type = XMLUtil.getSubtreeValue(engineTree, TYPE);
						// Type is required and normalized to lower case. Only ejb, servlet, jms
						// and ws are accepted, so EJB becomes ejb while jsp throws 5102.
						if (type == null)
							throw new XMLConverterException(
									5102, new String[] {
											TYPE,
											"setting required" });
						if (type.compareToIgnoreCase("ejb") == 0)
							type = "ejb";
						else if (type.compareToIgnoreCase("servlet") == 0)
							type = "servlet";
						else if (type.compareToIgnoreCase("jms") == 0)
							type = "jms";
						else if (type.compareToIgnoreCase("ws") == 0)
							type = "ws";
						else
							throw new XMLConverterException(
									5102, new String[] {
											TYPE,
											"wrong type of value" });

						engineCommand.setType(type);

						// set EngineName (REQUIRED)
						String name = XMLUtil.getSubtreeValue(engineTree, NAME);
						// A missing Name reports ENGINE_COMMAND as the element at fault, not NAME.
						if (name == null)
							throw new XMLConverterException(
									5102, new String[] {
											ENGINE_COMMAND,
											"setting required" });

						engineCommand.setName(name);

						// Builds the uniqueness key. Type ejb with name e1 gives ejb_e1, so a
						// second ejb e1 anywhere in the same node throws 5102 naming that key,
						// while servlet e1 is still accepted.
						String engineName = new String(type + "_" + name);
						if (engineNameList.contains(engineName))
							throw new XMLConverterException(
									5102, new String[] {
											engineName,
											"setting duplicated" });
						else
							engineNameList.addElement(engineName);

						// set StartupMode
						String startupMode = XMLUtil.getSubtreeValue(engineTree, STARTUP_MODE);
						// A missing StartupMode means xml. The check below then normalizes ser or
						// xml to lower case.
						if (startupMode == null) {
							startupMode = "xml";
						}
						if (startupMode.compareToIgnoreCase("ser") == 0)
							startupMode = "ser";
						else if (startupMode.compareToIgnoreCase("xml") == 0)
							startupMode = "xml";
						else
							throw new XMLConverterException(
									ErrorMsgManager
											.getLocalizedString(
													5102,
													new String[] {
															STARTUP_MODE,
															"wrong type of value" }));
						engineCommand.setStartupMode(startupMode);

						// set DeployMode
						String deployMode = XMLUtil.getSubtreeValue(engineTree, DEPLOY_MODE);
						// A missing DeployMode likewise means xml, and other text throws 5102.
						if (deployMode == null)
							deployMode = "xml";
						if (deployMode.compareToIgnoreCase("ser") == 0)
							deployMode = "ser";
						else if (deployMode.compareToIgnoreCase("xml") == 0)
							deployMode = "xml";
						else
							throw new XMLConverterException(
									5102, new String[] {
											DEPLOY_MODE,
											"wrong type of value" });
						engineCommand.setDeployMode(deployMode);

						// add EngineCommand into EngineCommands Vector.
						engineCommands.addElement(engineCommand);
					}
					
					// A TransactionManagerDescriptor is always attached. Without TMConfig it keeps
					// its constructed state; otherwise CommonXMLConverter.getTMConfig fills it in
					// place.
					XMLTree tmConfigTree = engineContainerTree
							.getFirstElement(TM_CONFIG);
					TransactionManagerDescriptor tmDesc = new TransactionManagerDescriptor();
					if (tmConfigTree != null) {
						CommonXMLConverter.getTMConfig(tmConfigTree, tmDesc);
					}
					// The container is then stored under nodeName_name, for example node1_c1, so
					// containers with equal names in different nodes do not collide.
					engineContainer.setTMDesc(tmDesc);
					// add EngineContainer into EngineContainers Table
					engineContainers.put(nodeName + "_" + engineContainer.getName(), engineContainer);
				}

				// set SessionServer
				XMLTree sessionTree = nodeTree.getFirstElement(SESSION_SERVER);
				// getSessionServerConfig returns null when SessionServer is absent or has no
				// SessionManager, and that null is stored as is.
				SessionServerConfig ssDesc = getSessionServerConfig(sessionTree);
				nodeConfig.setSsDesc(ssDesc);

				// set EmailNotification
				XMLTree emailTree = nodeTree
						.getFirstElement(EMAIL_NOTIFICATION);
				// Node-level email and JMX settings are stored even when null, because both
				// helpers return null for a missing element.
				EmailDescriptor emailConfig = getEmailDescriptor(emailTree);
				nodeConfig.setEmailConfig(emailConfig);

				// set JMXConfig to NodeConfig
				XMLTree jmxTree = nodeTree.getFirstElement(JMX_MANAGER);
				JMXManagerDescriptor jmxConfig = getJMXDescriptor(jmxTree);
				nodeConfig.setJMXConfig(jmxConfig);

				// add NodeConfig into a NodeConfigTable.
				systemConfig.nodeConfigTable.put(nodeConfig.getNodeName(),
						nodeConfig);
			}

			// set URLSource
			Vector urlSources = new Vector();
			// URL sources are set only when URLSource exists. An URLSource with no URLEntry still
			// sets an empty vector.
			XMLTree urlSourceTree = xmlTree.getFirstElement(URL_SOURCE);
			if (urlSourceTree != null) {
				Enumeration enumeration = urlSourceTree.elements(URL_ENTRY);

				while (enumeration.hasMoreElements()) {
					XMLTree urlEntryTree = (XMLTree) enumeration.nextElement();

					URLDescriptor urlDesc = new URLDescriptor();
					// ExportName and Url are both required for each entry. They are checked in
					// that order, and a missing one fails with 5156.
					String exportName = XMLUtil.getSubtreeValue(urlEntryTree,
							EXPORT_NAME);
					if (exportName == null)
						throw new XMLConverterException(
								5156, new String[] {
										EXPORT_NAME,
										"setting required" });
					urlDesc.setExportName(exportName);

					String urlName = XMLUtil
							.getSubtreeValue(urlEntryTree, URL);
					if (urlName == null)
						throw new XMLConverterException(
								5156, new String[] { URL,
										"setting required" });
					urlDesc.setURL(urlName);

					urlSources.addElement(urlDesc);
				}
				systemConfig.setUrlSources(urlSources);
			}

			// set MailSource
			Vector mailSources = new Vector();
			// Mail sources follow the URL pattern: they are set only when MailSource exists, with
			// error code 5139.
			XMLTree mailSourceTree = xmlTree.getFirstElement(MAIL_SOURCE);
			if (mailSourceTree != null) {
				Enumeration enumeration = mailSourceTree.elements(MAIL_ENTRY);

				while (enumeration.hasMoreElements()) {
					XMLTree mailTree = (XMLTree) enumeration.nextElement();

					MailSessionDescriptor mailDesc = new MailSessionDescriptor();
					String exportName = XMLUtil.getSubtreeValue(mailTree,
							EXPORT_NAME);
					if (exportName == null)
						throw new XMLConverterException(
								5139, new String[] {
										EXPORT_NAME,
										"setting required" });
					mailDesc.setExportName(exportName);

					// Each Property needs Name and Value, both checked before the put. A repeated
					// Name overwrites the earlier value in the properties table, so the last one
					// wins.
					Enumeration propertyEnum = mailTree.elements(PROPERTY);
					while(propertyEnum.hasMoreElements()) {
						XMLTree propertyTree = (XMLTree) propertyEnum.nextElement();
						String propertyName = XMLUtil.getSubtreeValue(propertyTree, NAME);
						String propertyValue = XMLUtil.getSubtreeValue(propertyTree, VALUE);
						if (propertyName == null)
							throw new XMLConverterException(5139, new String[] { NAME, "setting required" });

						if (propertyValue == null)
							throw new XMLConverterException(5139, new String[] {VALUE, "setting required"});

						mailDesc.properties.put(propertyName, propertyValue);
					}

					mailSources.addElement(mailDesc);
				}
				systemConfig.setMailSources(mailSources);
			}

			// set ExternalSource
			Vector extSources = getExtSourceValue(xmlTree);
			if(extSources!=null) {
				systemConfig.setExtSources(extSources);
			}

			// The connector converter receives the config built so far and returns the object used
			// from here on. The data source, naming and security steps below therefore write into
			// its result, and moving them above this call would attach them to the object passed
			// in instead.
			ConnectorJeusConfigConverter connConv = new ConnectorJeusConfigConverter(systemConfig);
			systemConfig = connConv.fillJeusSystemDescriptor(xmlTree);

			// set DataSource
			Vector dataSources = new Vector();
			XMLTree dataSourceTree = xmlTree.getFirstElement(DATA_SOURCE);
			if (dataSourceTree != null) {
				// Each Database element becomes one DBDSBindInfo through CommonXMLConverter, in
				// document order.
				Enumeration enumeration = dataSourceTree.elements(DATABASE);

				while (enumeration.hasMoreElements()) {
					XMLTree databaseTree = (XMLTree) enumeration.nextElement();

					DBDSBindInfo dbInfo = CommonXMLConverter
							.getDBDSBindInfo(databaseTree);

					dataSources.addElement(dbInfo);
				}
				systemConfig.setDataSources(dataSources);
			}

			// set NamingServerConfig
			XMLTree nsConfigTree = xmlTree
					.getFirstElement(NAMING_SERVER_CONFIG);
			// getJNDIDescriptor builds a descriptor from the element, falling back to a default
			// one when the element is absent.
			JNDIServerDescriptor nsDesc = getJNDIDescriptor(nsConfigTree);
			if(nsDesc != null)
				systemConfig.setNsDesc(nsDesc);

			// set Security Manager Config
			XMLTree smConfigTree = xmlTree.getFirstElement(SECURITY_MANAGER_CONFIG);
			// The security section is stored only when present, since getJSMDescriptor returns
			// null for a missing element.
			JSMDescriptor jsmDesc = getJSMDescriptor(smConfigTree);
			if(jsmDesc != null)
				systemConfig.setJsmDesc(jsmDesc);
			return systemConfig;
		}
	}

	/**
	 * Reads SecurityManagerConfig into a JSMDescriptor, returning null when the element is absent.
	 * RealmType falls back to xml and is trimmed and matched ignoring case, so " DB " becomes db,
	 * while any other value throws 5106. A db realm requires DBRealmInfo. Whenever DBRealmInfo is
	 * present, for any realm, its Driver, Url, User and Password must each be non-blank.
	 */
	private JSMDescriptor getJSMDescriptor(XMLTree smConfigTree) throws XMLConverterException {
		JSMDescriptor jsmDesc = new JSMDescriptor();
		if (smConfigTree == null)
			return null;

		String realmType = XMLUtil.getSubtreeValueDefault(smConfigTree, REALM_TYPE, "xml");
		if (realmType != null) {
			if (realmType.trim().equalsIgnoreCase("xml"))
				realmType = "xml";
			else if (realmType.trim().equalsIgnoreCase("db"))
				realmType = "db";
			else if (realmType.trim().equalsIgnoreCase("ser"))
				realmType = "ser";
			else {
				throw new XMLConverterException(5106, new String[] { REALM_TYPE, "wrong type of value" });
			}

			jsmDesc.setRealmType(realmType);

			XMLTree dbinfoTree = smConfigTree.getFirstElement(DB_REALM_INFO);
			// Only this missing-DBRealmInfo case logs through Logger before throwing.
			if (dbinfoTree == null && realmType.equalsIgnoreCase("db")) {
				Logger.log(5106, new String[] { DB_REALM_INFO, "setting required" }, 3);
				throw new XMLConverterException(5106, new String[] { DB_REALM_INFO, "setting required" });
			} else if (dbinfoTree != null) {
				String driver = XMLUtil.getSubtreeValue(dbinfoTree, DB_REALM_DRIVER);
				String url = XMLUtil.getSubtreeValue(dbinfoTree, URL);
				String userName = XMLUtil.getSubtreeValue(dbinfoTree, DB_REALM_USERNAME);
				String passWord = XMLUtil.getSubtreeValue(dbinfoTree, PASSWORD);
				// Text that is blank after trimming counts as missing, so a value made only of
				// spaces throws 5106 just like an absent one.
				if (driver == null || driver.trim().compareTo("") == 0) {
					throw new XMLConverterException(5106, new String[] { DB_REALM_DRIVER, "setting required" });
				}
				if (url == null || url.trim().compareTo("") == 0) {
					throw new XMLConverterException(5106, new String[] { URL, "setting required" });
				}
				if (userName == null || userName.trim().compareTo("") == 0) {
					throw new XMLConverterException(5106, new String[] { DB_REALM_USERNAME, "setting required" });
				}
				if (passWord == null || passWord.trim().compareTo("") == 0) {
					throw new XMLConverterException(5106, new String[] { PASSWORD, "setting required" });
				}
				jsmDesc.setSecurityDBInfo(new SecurityDBInfo(driver, url, userName, passWord));
			}
		}
		return jsmDesc;
	}

	/**
	 * Returns null for an absent element. Otherwise EmailSMTPAddress, EmailFromAddress and
	 * EmailToAddress are required in that order, with the first missing one throwing 5104. CC and
	 * BCC are set only when present.
	 */
	private EmailDescriptor getEmailDescriptor(XMLTree emailTree)
			throws XMLConverterException {

		if (emailTree == null)
			return null;

		EmailDescriptor emailConfig = new EmailDescriptor();

		String smtp = XMLUtil.getSubtreeValue(emailTree, EMAIL_SMTP_ADDRESS);
		if (smtp == null)
			throw new XMLConverterException(5104,
					new String[] { EMAIL_SMTP_ADDRESS,
							"setting required" });
		emailConfig.setSMTPHostAddress(smtp);

		String from = XMLUtil.getSubtreeValue(emailTree, EMAIL_FROM_ADDRESS);
		if (from == null)
			throw new XMLConverterException(5104,
					new String[] { EMAIL_FROM_ADDRESS,
							"setting required" });
		emailConfig.setFromEmailAddress(from);

		String to = XMLUtil.getSubtreeValue(emailTree, EMAIL_TO_ADDRESS);
		if (to == null)
			throw new XMLConverterException(5104,
					new String[] { EMAIL_TO_ADDRESS,
							"setting required" });
		emailConfig.setToRecipients(to);

		String cc = XMLUtil.getSubtreeValue(emailTree, EMAIL_CC_ADDRESS);
		if (cc != null)
			emailConfig.setCcRecipients(cc);

		String bcc = XMLUtil.getSubtreeValue(emailTree, EMAIL_BCC_ADDRESS);
		if (bcc != null)
			emailConfig.setBccRecipients(bcc);

		return emailConfig;
	}

	/**
	 * Returns null when JMXManager is absent. The three ports default to -1; a non-numeric port
	 * throws error 5100.
	 */
	private JMXManagerDescriptor getJMXDescriptor(XMLTree jmxTree)
			throws XMLConverterException {

		if (jmxTree == null)
			return null;

		JMXManagerDescriptor jmxDesc = new JMXManagerDescriptor();

		// Each port parses as an int, and a missing element takes the default string, so a missing
		// HTMLAdaptorPort yields -1.
		jmxDesc.setHTMLAdaptorPort(getIntValueOfSubtreeDefault(jmxTree, HTML_ADAPTOR_PORT, "-1"));
		jmxDesc.setRMIConnectorPort(getIntValueOfSubtreeDefault(jmxTree, RMI_CONNECTOR_PORT, "-1"));
		jmxDesc.setSNMPAdaptorPort(getIntValueOfSubtreeDefault(jmxTree, SNMP_ADAPTOR_PORT, "-1"));

		// Find MLET URL
		Enumeration enumMLet = jmxTree.elements(MLET_URL);
		Vector mletVector = new Vector();
		while (enumMLet.hasMoreElements()) {
			XMLTree mletTree = (XMLTree) enumMLet.nextElement();
			mletVector.addElement(mletTree.getValue());
		}
		jmxDesc.setMletFileURLs(mletVector);

		// Find StartupClasses
		Enumeration enumSt = jmxTree.elements(STARTUP_CLASS);
		// Methods and parameters are added in lockstep, so index i in both vectors belongs to the
		// i-th StartupClass. A StartupClass lacking one child still adds whatever getSubtreeValue
		// returned, which keeps the indexes aligned.
		Vector startupMethods = new Vector();
		Vector startupParameters = new Vector();
		while (enumSt.hasMoreElements()) {
			XMLTree startupTree = (XMLTree) enumSt.nextElement();
			String startupMethod = XMLUtil.getSubtreeValue(startupTree,
					STARTUP_METHOD);
			String startupParameter = XMLUtil.getSubtreeValue(startupTree,
					STARTUP_PARAMETER);
			startupMethods.add(startupMethod);
			startupParameters.add(startupParameter);
		}
		jmxDesc.setStartupMethods(startupMethods);
		jmxDesc.setStartupParameters(startupParameters);

		// Find ShutdownClasses
		Enumeration enumSh = jmxTree.elements(SHUTDOWN_CLASS);
		Vector shutdownMethods = new Vector();
		Vector shutdownParameters = new Vector();
		while (enumSh.hasMoreElements()) {
			XMLTree shutdownTree = (XMLTree) enumSh.nextElement();
			String shutdownMethod = XMLUtil.getSubtreeValue(shutdownTree,
					SHUTDOWN_METHOD);
			String shutdownParameter = XMLUtil.getSubtreeValue(shutdownTree,
					SHUTDOWN_PARAMETER);
			shutdownMethods.add(shutdownMethod);
			shutdownParameters.add(shutdownParameter);
		}
		jmxDesc.setShutdownMethods(shutdownMethods);
		jmxDesc.setShutdownParameters(shutdownParameters);

		return jmxDesc;
	}

	/**
	 * Builds a node's session server settings, returning null when the element is absent or holds
	 * no SessionManager. Numeric manager fields are parsed only when present. Errors use code
	 * 5103, except PassivationTO and RemovalTO, which go through getIntValueOfSubtree and report
	 * 5100.
	 */
	private SessionServerConfig getSessionServerConfig(XMLTree sessionTree) throws XMLConverterException {

		if (sessionTree == null)
			return null;

		SessionServerConfig ssDesc = new SessionServerConfig();

		// Resolution is kept as a string and falls back to 60000.
		String sessionResolution = XMLUtil.getSubtreeValueDefault(sessionTree, SESSION_RESOLUTION, "60000");
		if (sessionResolution != null) {
			ssDesc.setResolution(XMLUtil.getSubtreeValueDefault(sessionTree, SESSION_RESOLUTION, "60000"));
		}

		Vector sessionManagers = new Vector();
		ssDesc.setSessionManagerDescs(sessionManagers);

		Enumeration en = sessionTree.elements(SESSION_MANAGER);
		// Counts managers that carry a MultiSession element. With managers A and B both carrying
		// one, the counter reaches 2 at B and the read throws, so at most one is allowed.
		int multiSessionCount = 0;
		while (en.hasMoreElements()) {
			XMLTree sessionManagerTree = (XMLTree) en.nextElement();
			SessionManagerDescriptor sessionManagerDescriptor = new SessionManagerDescriptor();
			String sessionName = XMLUtil.getSubtreeValue(sessionManagerTree, SESSION_NAME);
			if (sessionName == null)
				throw new XMLConverterException(5103, new String[] { SESSION_NAME, "setting required" });
			sessionManagerDescriptor.setName(sessionName);

			String multiSession = XMLUtil.getSubtreeValue(sessionManagerTree, MULTI_SESSION);
			if (multiSession != null) {
				if (++multiSessionCount >= 2)
					throw new XMLConverterException(5103, new String[] { MULTI_SESSION, "No more than one MultiSession can be configured" });
			}
			// setMultiSession receives the raw text, including null when the element is absent.
			sessionManagerDescriptor.setMultiSession(multiSession);

			String exportName = XMLUtil.getSubtreeValue(sessionManagerTree, SESSION_EXPORTNAME);
			if (exportName == null)
				throw new XMLConverterException(5103, new String[] { SESSION_EXPORTNAME, "setting required" });
			sessionManagerDescriptor.setExportName(exportName);

			String passivationTO = XMLUtil.getSubtreeValue(sessionManagerTree, SESSION_PASSIVATIONTO);
			if (passivationTO != null) {
				// The presence check above makes the helper's "setting required" branch
				// unreachable here, so only bad numbers fail.
				int sessionPassivationTO = getIntValueOfSubtree(sessionManagerTree, SESSION_PASSIVATIONTO);
				sessionManagerDescriptor.setPassivationTO(sessionPassivationTO);
			}

			String removalTO = XMLUtil.getSubtreeValue(sessionManagerTree, SESSION_REMOVALTO);
			if (removalTO != null) {
				int sessionRemovalTO = getIntValueOfSubtree(sessionManagerTree, SESSION_REMOVALTO);
				sessionManagerDescriptor.setRemovalTO(sessionRemovalTO);
			}

			String fileDBPath = XMLUtil.getSubtreeValue(sessionManagerTree, SESSION_FILEDBPATH);
			if (fileDBPath != null)
				sessionManagerDescriptor.setFileDBPath(fileDBPath);

			String fileDBName = XMLUtil.getSubtreeValue(sessionManagerTree, SESSION_FILEDBNAME);
			if (fileDBName != null)
				sessionManagerDescriptor.setFileDBName(fileDBName);

			String backupName = XMLUtil.getSubtreeValue(sessionManagerTree, SESSION_BACKUPNAME);
			if (backupName != null)
			sessionManagerDescriptor.setBackupName(backupName);
			
			String minHole = XMLUtil.getSubtreeValue(sessionManagerTree, SESSION_MINHOLE);
			if (minHole != null) {
				int min = 0;
				try {
					// The Integer result is unboxed into min. Text such as 1e3 or 10.5 throws
					// 5103.
					min = Integer.valueOf(minHole);
				} catch (Exception ex) {
					throw new XMLConverterException(5103, new String[] { SESSION_MINHOLE,
							"wrong type of value" });
				}
				sessionManagerDescriptor.setMinHole(min);
			}

			String packingRate = XMLUtil.getSubtreeValue(sessionManagerTree, SESSION_PACKINGRATE);
			if (packingRate != null) {
				float rate = 0;
				try {
					// Float.valueOf accepts forms such as 0.5 or 5e-1. Only this field logs
					// through Logger before throwing.
					rate = Float.valueOf(packingRate);
				} catch (Exception ex) {
					Logger.log(5103, new String[] { SESSION_PACKINGRATE, "wrong type of value" },
							3);
					throw new XMLConverterException(5103, new String[] { SESSION_PACKINGRATE,
							"wrong type of value" });
				}

				sessionManagerDescriptor.setPackingRate(rate);
			}

			String checkTO = XMLUtil.getSubtreeValue(sessionManagerTree, SESSION_CHECKTO);
			if (checkTO != null) {
				int check = 0;
				try {
					// CheckTO must be a whole int, and anything else throws 5103.
					check = Integer.valueOf(checkTO);
				} catch (Exception ex) {
					throw new XMLConverterException(5103, new String[] { SESSION_CHECKTO, "wrong type of value" });
				}

				sessionManagerDescriptor.setCheckTO(check);
			}

			String operationTO = XMLUtil.getSubtreeValue(sessionManagerTree, SESSION_OPERATIONTO);
			if (operationTO != null) {
				int oto = 0;
				try {
					// OperationTO follows the same int check as CheckTO.
					oto = Integer.valueOf(operationTO);
				} catch (Exception ex) {
					throw new XMLConverterException(5103, new String[] { SESSION_OPERATIONTO, "wrong type of value" });
				}

				sessionManagerDescriptor.setOperationTO(oto);
			}
			
			String backupTrigger = XMLUtil.getSubtreeValue(sessionManagerTree, SESSION_BACKUPTRIGGER);
			if (backupTrigger != null) {
				int backupT = 0;
				try {
					// BackupTrigger follows the same int check, reporting its own element name on
					// failure.
					backupT = Integer.valueOf(backupTrigger);
				} catch (Exception ex) {
					throw new XMLConverterException(5103, new String[] { SESSION_BACKUPTRIGGER,
							"wrong type of value" });
				}

				sessionManagerDescriptor.setBackupTrigger(backupT);
			}
			sessionManagers.addElement(sessionManagerDescriptor);
		}

		// With no SessionManager the whole config is dropped, so SMConnectionPool, Port,
		// BackLogSize and BufferSize below are never read.
		if (sessionManagers.isEmpty())
			return null;
		
		XMLTree smConnectionPool = sessionTree.getFirstElement(SM_CONNECTION_POOL);
		if (smConnectionPool != null) {
			// Pool values stay strings, with defaults 60000, 5, 15, 5 and 60000 for resolution,
			// min, max, step and resize period. Without SMConnectionPool the pool setters are not
			// called.
			ssDesc.setPoolResolution(XMLUtil.getSubtreeValueDefault(smConnectionPool, RESOLUTION, "60000"));
			ssDesc.setPoolMin(XMLUtil.getSubtreeValueDefault(smConnectionPool, MIN_POOL_SIZE, "5"));
			ssDesc.setPoolMax(XMLUtil.getSubtreeValueDefault(smConnectionPool, MAX_POOL_SIZE, "15"));
			ssDesc.setPoolStep(XMLUtil.getSubtreeValueDefault(smConnectionPool, INCREASING_STEP, "5"));
			ssDesc.setPoolResizePeriod(XMLUtil.getSubtreeValueDefault(smConnectionPool, RESIZING_PERIOD, "60000"));
		}
		
		// Port falls back to JeusPort.SessionServer as text, BackLogSize to 50 and BufferSize to
		// 20480, all read from SessionServer itself rather than from the pool.
		ssDesc.setPort(XMLUtil.getSubtreeValueDefault(sessionTree, PORT, String.valueOf(JeusPort.SessionServer)));
		ssDesc.setBackLogSize(XMLUtil.getSubtreeValueDefault(sessionTree, BACK_LOG_SIZE, "50"));
		ssDesc.setBufferSize(XMLUtil.getSubtreeValueDefault(sessionTree, BUFFER_SIZE, "20480"));

		return ssDesc;
	}

	/**
	 * Never returns null: an absent NamingServerConfig yields a freshly constructed descriptor.
	 * Each Server and Local value is set only when its element is present, so the default strings
	 * passed in those calls are not reached. A number that fails to parse throws 5100.
	 */
	private JNDIServerDescriptor getJNDIDescriptor(XMLTree nsConfigTree) throws XMLConverterException {

		JNDIServerDescriptor nsDesc = new JNDIServerDescriptor();

		if (nsConfigTree == null)
			return nsDesc;
		
		// Find Server
		XMLTree nsServerTree = nsConfigTree.getFirstElement(NAMING_SERVER);
		if(nsServerTree!= null) {
			if (XMLUtil.getSubtreeValue(nsServerTree, RESOLUTION) != null)
				nsDesc.setServerResolution(getLongValueOfSubtreeDefault(nsServerTree, RESOLUTION, "60000"));
			if (XMLUtil.getSubtreeValue(nsServerTree, EXPORT_COS_NAMING) != null) 
				nsDesc.setExportCosNaming(getBooleanValueOfSubtreeDefault(nsServerTree, EXPORT_COS_NAMING, "false"));
			if (XMLUtil.getSubtreeValue(nsServerTree, SERVER_BUFFER_SIZE) != null) 
				nsDesc.setServerBufferSize(getIntValueOfSubtreeDefault(nsServerTree, SERVER_BUFFER_SIZE, "20480"));
			if (XMLUtil.getSubtreeValue(nsServerTree, SERVER_BACK_LOG_SIZE) != null) 
				nsDesc.setServerBackLogSize(getIntValueOfSubtreeDefault(nsServerTree, SERVER_BACK_LOG_SIZE, "50"));

			// Find Server ThreadPool
			XMLTree threadTree = nsServerTree.getFirstElement(THREAD_POOL);
			// ThreadPool sets all four values at once and fills gaps from defaults. A pool with
			// only MaxPoolSize 20 gives min 5, max 20, step 1 and period 60000.
			if(threadTree != null) {
					nsDesc.setServerPool(getIntValueOfSubtreeDefault(threadTree, MIN_POOL_SIZE, "5"), 
							                          getIntValueOfSubtreeDefault(threadTree, MAX_POOL_SIZE, "10"), 
							                          getIntValueOfSubtreeDefault(threadTree, INCREASING_STEP, "1"), 
							                          getLongValueOfSubtreeDefault(threadTree, RESIZING_PERIOD, "60000"));
			}
		}
		// Find Local
		XMLTree nsLocalTree = nsConfigTree.getFirstElement(NAMING_LOCAL);
		if(nsLocalTree != null) {
			if (XMLUtil.getSubtreeValue(nsLocalTree, RESOLUTION) != null)
				nsDesc.setLocalResolution(getLongValueOfSubtreeDefault(nsLocalTree, RESOLUTION, "60000"));
			if (XMLUtil.getSubtreeValue(nsLocalTree, LOCAL_BUFFER_SIZE) != null)
				nsDesc.setLocalBufferSize(getIntValueOfSubtreeDefault(nsLocalTree, LOCAL_BUFFER_SIZE, "20480"));

			// Find Local ThreadPool
			XMLTree localThreadTree = nsLocalTree.getFirstElement(THREAD_POOL);
			// The local pool uses a smaller default minimum. A local ThreadPool with only
			// MinPoolSize 2 gives 2, 10, 1 and 60000.
			if(localThreadTree != null) {
				nsDesc.setLocalPool(getIntValueOfSubtreeDefault(localThreadTree, MIN_POOL_SIZE, "3"), 
						                  getIntValueOfSubtreeDefault(localThreadTree, MAX_POOL_SIZE, "10"), 
						                  getIntValueOfSubtreeDefault(localThreadTree, INCREASING_STEP, "1"), 
						                  getLongValueOfSubtreeDefault(localThreadTree, RESIZING_PERIOD, "60000"));
			}
		}
		
		return nsDesc;
	}

	/**
	 * Collects every external resource into one vector: all TMAX entries first, then SONIC_MQ,
	 * then IBMMQ, each group in document order, so the result is grouped by kind rather than
	 * following the file. Returns null when ExternalSource is absent and an empty vector when it
	 * has none of these children.
	 */
	private Vector getExtSourceValue(XMLTree xmlTree) throws XMLConverterException {
		XMLTree extSourceTree = xmlTree.getFirstElement(EXT_SOURCE);
		if (extSourceTree == null)
			return null;

		Vector extSources = new Vector();
		Enumeration enumTmax = extSourceTree.elements(TMAX);
		while (enumTmax.hasMoreElements()) {
			XMLTree tmaxTree = (XMLTree) enumTmax.nextElement();

			// get TMAX descriptor
			TmaxDescriptor tmaxDesc = new TmaxDescriptor();

			// setting
			tmaxDesc.setExportName(XMLUtil.getSubtreeValue(tmaxTree, EXPORT_NAME));
			tmaxDesc.setHostName(XMLUtil.getSubtreeValue(tmaxTree, HOST_NAME));
			
			String backupHost = XMLUtil.getSubtreeValue(tmaxTree, BACKUP_HOST_NAME);
			if (backupHost != null)
				tmaxDesc.setBackupHostName(backupHost);
			
			// BackupPort falls back to 0, and a non-numeric value throws 5100.
			tmaxDesc.setBackupPort(getIntValueOfSubtreeDefault(tmaxTree, BACKUP_PORT, "0"));

			// get TmaxConnectionPool descriptor
			XMLTree tPoolTree = tmaxTree.getFirstElement(TMAX_CONNECTION_POOL);
			// Without TmaxConnectionPool neither the pool setters nor setWaiting run, so the
			// descriptor keeps its constructed values.
			if (tPoolTree != null) {
				// Pool defaults are min 2, max 10, step 2 and resizing period 1800000, each parsed
				// as a number that throws 5100 when malformed.
				tmaxDesc.setMin(getIntValueOfSubtreeDefault(tPoolTree, MIN_POOL_SIZE, "2"));
				tmaxDesc.setMax(getIntValueOfSubtreeDefault(tPoolTree, MAX_POOL_SIZE, "10"));
				tmaxDesc.setStep(getIntValueOfSubtreeDefault(tPoolTree, INCREASING_STEP, "2"));
				tmaxDesc.setResizingPeriod(getLongValueOfSubtreeDefault(tPoolTree, RESIZING_PERIOD, "1800000"));

				// Waiting for free connection
				XMLTree waitFreeConnTree = tPoolTree.getFirstElement(WAIT_FOR_FREE_CONNECTION);
				// The mere presence of WaitForFreeConnection turns waiting on. WaitingTime falls
				// back to 10000 and must parse as a long; otherwise an XMLConverterException
				// carrying a plain message rather than a code is thrown.
				if (waitFreeConnTree != null) {
					tmaxDesc.setWaiting(true);
					String waitingTime = XMLUtil.getSubtreeValueDefault(waitFreeConnTree, WAITING_TIME, "10000");
					if (waitingTime == null) {
						throw new XMLConverterException("Waiting Time is not set for Tmax Connection");
					} else {
						try {
							long time = Long.valueOf(waitingTime).longValue();
							tmaxDesc.setWaitingTime(time);
						} catch (NumberFormatException ex) {
							throw new XMLConverterException("Waiting Time is not properly set for Tmax Connection");
						}
					}
				} else {
					tmaxDesc.setWaiting(false);
				}
			}

			// A missing or blank Port becomes 0. Other text goes straight to Integer.valueOf,
			// whose NumberFormatException is not converted into XMLConverterException here.
			String portVal = XMLUtil.getSubtreeValue(tmaxTree, PORT);
			if (portVal == null || portVal.trim().equals(""))
				portVal = "0";
			tmaxDesc.setPort(Integer.valueOf(portVal).intValue());

			extSources.add(tmaxDesc);
		}

		Enumeration enumMQ = extSourceTree.elements(SONIC_MQ);
		while (enumMQ.hasMoreElements()) {
			XMLTree sonicTree = (XMLTree) enumMQ.nextElement();
			// get SonicMQJMSDescriptor
			SonicMQJMSDescriptor smDesc = new SonicMQJMSDescriptor();

			XMLTree QCFTree = sonicTree.getFirstElement(TYPE_QCF_SONIC);
			XMLTree TCFTree = sonicTree.getFirstElement(TYPE_TCF_SONIC);
			XMLTree QTree = sonicTree.getFirstElement(TYPE_Q_SONIC);
			XMLTree TTree = sonicTree.getFirstElement(TYPE_T_SONIC);
			XMLTree XAQCFTree = sonicTree.getFirstElement(TYPE_XAQCF_SONIC);
			XMLTree XATCFTree = sonicTree.getFirstElement(TYPE_XATCF_SONIC);
			XMLTree LOCALXAQCFTree = sonicTree.getFirstElement(TYPE_LOCALXAQCF_SONIC);
			XMLTree LOCALXATCFTree = sonicTree.getFirstElement(TYPE_LOCALXATCF_SONIC);

			// The checks are separate ifs rather than else-if, so every type child present is
			// applied in turn to the same descriptor. With both SONIC-QCF and SONIC-T present, the
			// type ends as T and the later fill overwrites shared fields such as the export name.
			// With none present, the descriptor is added without any fill.
			if (QCFTree != null) {
				// setResourceType must come before the fill, because fillSONICDesc reads the type
				// back to choose which children it requires.
				smDesc.setResourceType(QCF);
				fillSONICDesc(QCFTree, smDesc);
			} if (TCFTree != null) {
				smDesc.setResourceType(TCF);
				fillSONICDesc(TCFTree, smDesc);
			} if (QTree != null) {
				smDesc.setResourceType(Q);
				fillSONICDesc(QTree, smDesc);
			} if (TTree != null) {
				smDesc.setResourceType(T);
				fillSONICDesc(TTree, smDesc);
			} if (XAQCFTree != null) {
				smDesc.setResourceType(XAQCF);
				fillSONICDesc(XAQCFTree, smDesc);
			} if (XATCFTree != null) {
				smDesc.setResourceType(XATCF);
				fillSONICDesc(XATCFTree, smDesc);
			} if (LOCALXAQCFTree != null) {
				smDesc.setResourceType(LOCALXAQCF);
				fillSONICDesc(LOCALXAQCFTree, smDesc);
			} if (LOCALXATCFTree != null) {
				smDesc.setResourceType(LOCALXATCF);
				fillSONICDesc(LOCALXATCFTree, smDesc);
			}

			extSources.add(smDesc);
		}


		Enumeration enumeration = extSourceTree.elements(IBMMQ);
		while (enumeration.hasMoreElements()) {
			XMLTree ibmmqTree = (XMLTree) enumeration.nextElement();
			IBMMQJMSDescriptor ibmmqDesc = new IBMMQJMSDescriptor();

			// Same dispatch as for SONIC_MQ, using the unprefixed names QCF, TCF and so on.
			XMLTree QCFTree = ibmmqTree.getFirstElement(TYPE_QCF);
			XMLTree TCFTree = ibmmqTree.getFirstElement(TYPE_TCF);
			XMLTree QTree = ibmmqTree.getFirstElement(TYPE_Q);
			XMLTree TTree = ibmmqTree.getFirstElement(TYPE_T);
			XMLTree XAQCFTree = ibmmqTree.getFirstElement(TYPE_XAQCF);
			XMLTree XATCFTree = ibmmqTree.getFirstElement(TYPE_XATCF);
			XMLTree LOCALXAQCFTree = ibmmqTree.getFirstElement(TYPE_LOCALXAQCF);
			XMLTree LOCALXATCFTree = ibmmqTree.getFirstElement(TYPE_LOCALXATCF);

			if (QCFTree != null) {
				// As above, the type is set first because fillIBMMQDesc decides its required
				// fields from it.
				ibmmqDesc.setResourceType(QCF);
				fillIBMMQDesc(QCFTree, ibmmqDesc);
			} if (TCFTree != null) {
				ibmmqDesc.setResourceType(TCF);
				fillIBMMQDesc(TCFTree, ibmmqDesc);
			} if (QTree != null) {
				ibmmqDesc.setResourceType(Q);
				fillIBMMQDesc(QTree, ibmmqDesc);
			} if (TTree != null) {
				ibmmqDesc.setResourceType(T);
				fillIBMMQDesc(TTree, ibmmqDesc);
			} if (XAQCFTree != null) {
				ibmmqDesc.setResourceType(XAQCF);
				fillIBMMQDesc(XAQCFTree, ibmmqDesc);
			} if (XATCFTree != null) {
				ibmmqDesc.setResourceType(XATCF);
				fillIBMMQDesc(XATCFTree, ibmmqDesc);
			} if (LOCALXAQCFTree != null) {
				ibmmqDesc.setResourceType(LOCALXAQCF);
				fillIBMMQDesc(LOCALXAQCFTree, ibmmqDesc);
			} if (LOCALXATCFTree != null) {
				ibmmqDesc.setResourceType(LOCALXATCF);
				fillIBMMQDesc(LOCALXATCFTree, ibmmqDesc);
			}

			extSources.add(ibmmqDesc);
		}
		return extSources;
	}

    /**
     @param xmlTree XML tree which represents XML file
     @param desc SonicMQJMSResourceDescriptor
     */
	void fillSONICDesc(XMLTree xmlTree, SonicMQJMSDescriptor desc)
			throws XMLConverterException {
		// The caller must have set the resource type already. It decides which children are read,
		// and 0 throws 5158.
		int type = desc.getResourceType();
		if (type==0){
			throw new XMLConverterException(5158, new String[] { "TYPE", "setting required" });
		}

		// ExportName is required for every kind and fails with 5158 when missing.
		String exportName = XMLUtil.getSubtreeValue(xmlTree, EXPORT_NAME);

		if (exportName !=null) {
			desc.setExportName(exportName);
		} else {
			throw new XMLConverterException(5158, new String[] { EXPORT_NAME, "setting required" });
		}

		// A topic resource (T) requires Topic and a queue resource (Q) requires Queue. Neither of
		// them reads any of the broker settings below.
		if (type==T) {
			String topic = XMLUtil.getSubtreeValue(xmlTree, TOPIC);
			if (topic!=null)
				desc.setTopicName(topic);
			else
				throw new XMLConverterException(5158, new String[] { TOPIC, "setting required" });
		}

		if (type==Q) {
			String queue = XMLUtil.getSubtreeValue(xmlTree, QUEUE);
			if (queue!=null)
				desc.setQueueName(queue);
			else
				throw new XMLConverterException(5158, new String[] { QUEUE, "setting required" });
		}

		// SelectorAtBroker is read only for the three topic factory kinds: TCF, XATCF and
		// LOCALXATCF.
		if (type==TCF || type==LOCALXATCF || type==XATCF) {
			String sab = XMLUtil.getSubtreeValue(xmlTree, SELECTOR_AT_BROKER);
			if (sab!=null)
				desc.setSelectorAtBroker(sab);
		}

		// The prefetch settings are read only for the three queue factory kinds: QCF, XAQCF and
		// LOCALXAQCF.
		if (type==QCF || type==LOCALXAQCF || type==XAQCF) {
			String pc = XMLUtil.getSubtreeValue(xmlTree, PREFETCH_COUNT);
			if (pc!=null)
				desc.setPrefetchCount(pc);

			String pth = XMLUtil.getSubtreeValue(xmlTree, PREFETCH_THRESHOLD);
			if (pth!=null)
				desc.setPrefetchThreshold(pth);
		}

		// Every factory kind, meaning any type other than T and Q, reads the broker address,
		// protocol, client and connect ids, default user and password, load balancing, monitoring
		// interval, persistent delivery and sequential flags. Each is optional and stored as text.
		if (type!=T && type!=Q) {
			String value = XMLUtil.getSubtreeValue(xmlTree, BROKER_HOST_NAME);
			if (value!=null)
				desc.setBrokerHostName(value);
	
			value = XMLUtil.getSubtreeValue(xmlTree, BROKER_PORT);
			if (value!=null)
				desc.setBrokerPort(value);
	
			value = XMLUtil.getSubtreeValue(xmlTree, BROKER_PROTOCOL);
			if (value!=null)
				desc.setBrokerProtocol(value);

			value = XMLUtil.getSubtreeValue(xmlTree, CLIENT_ID);
            if (value!=null)
                desc.setClientID(value);
                
			value = XMLUtil.getSubtreeValue(xmlTree, CONNECT_ID);
            if (value!=null)
                desc.setConnectID(value);

            value = XMLUtil.getSubtreeValue(xmlTree, DEFAULT_PASSWORD);
			if (value!=null)
				desc.setDefaultPassword(value);

			value = XMLUtil.getSubtreeValue(xmlTree, DEFAULT_USER);
			if (value!=null)
				desc.setDefaultUser(value);
	
			value = XMLUtil.getSubtreeValue(xmlTree, LOAD_BALANCING);
			if (value!=null)
				desc.setLoadBalancing(value);	

			value = XMLUtil.getSubtreeValue(xmlTree, MONITORING_INTERVAL);
			if (value!=null)
				desc.setMonitorInterval(value);

			value = XMLUtil.getSubtreeValue(xmlTree, PERSISTENT_DELIVERY);
			if (value!=null)
				desc.setPersistentDelivery(value);

			value = XMLUtil.getSubtreeValue(xmlTree, SEQUENTIAL);
			if (value!=null)
				desc.setSequential(value);
		}

	}

	/**
	 * Fills an IBMMQJMSDescriptor from one type child, using the type already set on it.
	 * ExportName is required for all kinds, QManager for all but T, Queue for Q and Topic for T,
	 * and each missing one throws 5158. Every other field is optional and copied as text only for
	 * the kinds named in its block.
	 */
	void fillIBMMQDesc(XMLTree xmlTree, IBMMQJMSDescriptor desc)
			throws XMLConverterException {
		int type = desc.getResourceType();
		if (type==0){
			throw new XMLConverterException(5158, new String[] { "TYPE", "setting required" });
		}

		String exportName = XMLUtil.getSubtreeValue(xmlTree, EXPORT_NAME);

		if (exportName!=null) {
			desc.setExportName(exportName);
		} else {
			throw new XMLConverterException(5158, new String[] { EXPORT_NAME, "setting required" });
		}

		if (type!=T) {
			String qManager = XMLUtil.getSubtreeValue(xmlTree, QMANAGER);
			if (qManager!=null) {
				desc.setQmanager(qManager);
			} else {
				throw new XMLConverterException(5158, new String[] { QMANAGER, "setting required" });
			}
		}

		if (type==Q) {
			String queue = XMLUtil.getSubtreeValue(xmlTree, QUEUE);
			if (queue!=null) {
				desc.setQueue(queue);
			} else {
				throw new XMLConverterException(5158, new String[] { QUEUE, "setting required" });
			}
		}

		if (type==T) {
			String topic = XMLUtil.getSubtreeValue(xmlTree, TOPIC);
			if (topic!=null) {
				desc.setTopic(topic);
			} else {
				throw new XMLConverterException(5158, new String[] { TOPIC, "setting required" });
			}
		}

		// QCF and LOCALXAQCF read the full connection set (transport, client id, host, port,
		// channel, CCSID, the exits and their init strings) plus TempModel and MsgRetention.
		if (type==QCF || type ==LOCALXAQCF) {
			String description = XMLUtil.getSubtreeValue(xmlTree, DESCRIPTION);
			if (description!=null)
				desc.setDescription(description);

			String transport = XMLUtil.getSubtreeValue(xmlTree, TRANSPORT);
			if (transport!=null)
				desc.setTransport(transport);

			String clientid = XMLUtil.getSubtreeValue(xmlTree, CLIENT_ID);
			if (clientid!=null)
				desc.setClientid(clientid);

			String port = XMLUtil.getSubtreeValue(xmlTree, PORT);
			if (port!=null)
				desc.setPort(port);
			
			String hostname = XMLUtil.getSubtreeValue(xmlTree, HOST_NAME);
			if (hostname!=null)
			    desc.setHostname(hostname);
			
			String channel = XMLUtil.getSubtreeValue(xmlTree, CHANNEL);
			if (channel!=null)
			    desc.setChannel(channel);

			String ccsid = XMLUtil.getSubtreeValue(xmlTree, CCSID);
			if (ccsid!=null)
			    desc.setCcsid(ccsid);

			String recexit = XMLUtil.getSubtreeValue(xmlTree, REC_EXIT);
			if (recexit!=null)
			    desc.setRecexit(recexit);

			String recexitinit = XMLUtil.getSubtreeValue(xmlTree, REC_EXIT_INIT);
			if (recexitinit!=null)
			    desc.setRecexitinit(recexitinit);

			String secexit = XMLUtil.getSubtreeValue(xmlTree, SEC_EXIT);
			if (secexit!=null)
			    desc.setSecexit(secexit);

			String secexitinit = XMLUtil.getSubtreeValue(xmlTree, SEC_EXIT_INIT);
			if (secexitinit!=null)
			    desc.setSecexitinit(secexitinit);

			String sendexit = XMLUtil.getSubtreeValue(xmlTree, SEND_EXIT);
			if (sendexit!=null)
			    desc.setSendexit(sendexit);

			String sendexitinit = XMLUtil.getSubtreeValue(xmlTree, SEND_EXIT_INIT);
			if (sendexitinit!=null)
			    desc.setSendexitinit(sendexitinit);

			String tempmodel = XMLUtil.getSubtreeValue(xmlTree, TEMP_MODEL);
			if (tempmodel!=null)
			    desc.setTempmodel(tempmodel);

			String msgretention = XMLUtil.getSubtreeValue(xmlTree, MSG_RETENTION);
			if (msgretention!=null)
			    desc.setMsgretention(msgretention);
		}

		// TCF and LOCALXATCF share the same connection set and add the five broker queue and
		// manager names instead of TempModel and MsgRetention.
		if (type==TCF || type ==LOCALXATCF) {
			String description = XMLUtil.getSubtreeValue(xmlTree, DESCRIPTION);
			if (description!=null)
				desc.setDescription(description);

			String transport = XMLUtil.getSubtreeValue(xmlTree, TRANSPORT);
			if (transport!=null)
				desc.setTransport(transport);

			String clientid = XMLUtil.getSubtreeValue(xmlTree, CLIENT_ID);
			if (clientid!=null)
				desc.setClientid(clientid);

			String port = XMLUtil.getSubtreeValue(xmlTree, PORT);
			if (port!=null)
				desc.setPort(port);
			
			String hostname = XMLUtil.getSubtreeValue(xmlTree, HOST_NAME);
			if (hostname!=null)
			    desc.setHostname(hostname);
			
			String channel = XMLUtil.getSubtreeValue(xmlTree, CHANNEL);
			if (channel!=null)
			    desc.setChannel(channel);

			String ccsid = XMLUtil.getSubtreeValue(xmlTree, CCSID);
			if (ccsid!=null)
			    desc.setCcsid(ccsid);

			String recexit = XMLUtil.getSubtreeValue(xmlTree, REC_EXIT);
			if (recexit!=null)
			    desc.setRecexit(recexit);

			String recexitinit = XMLUtil.getSubtreeValue(xmlTree, REC_EXIT_INIT);
			if (recexitinit!=null)
			    desc.setRecexitinit(recexitinit);

			String secexit = XMLUtil.getSubtreeValue(xmlTree, SEC_EXIT);
			if (secexit!=null)
			    desc.setSecexit(secexit);

			String secexitinit = XMLUtil.getSubtreeValue(xmlTree, SEC_EXIT_INIT);
			if (secexitinit!=null)
			    desc.setSecexitinit(secexitinit);

			String sendexit = XMLUtil.getSubtreeValue(xmlTree, SEND_EXIT);
			if (sendexit!=null)
			    desc.setSendexit(sendexit);

			String sendexitinit = XMLUtil.getSubtreeValue(xmlTree, SEND_EXIT_INIT);
			if (sendexitinit!=null)
			    desc.setSendexitinit(sendexitinit);

			String brokerpubq = XMLUtil.getSubtreeValue(xmlTree, BROKER_PUB_Q);
			if (brokerpubq!=null)
			    desc.setBrokerpubq(brokerpubq);

			String brokersubq = XMLUtil.getSubtreeValue(xmlTree, BROKER_SUB_Q);
			if (brokersubq!=null)
			    desc.setBrokersubq(brokersubq);

			String brokerccsubq = XMLUtil.getSubtreeValue(xmlTree, BROKER_CC_SUB_Q);
			if (brokerccsubq!=null)
			    desc.setBrokerccsubq(brokerccsubq);

			String brokerqmgr = XMLUtil.getSubtreeValue(xmlTree, BROKER_Q_MGR);
			if (brokerqmgr!=null)
			    desc.setBrokerqmgr(brokerqmgr);

			String brokerconq = XMLUtil.getSubtreeValue(xmlTree, BROKER_CON_Q);
			if (brokerconq!=null)
			    desc.setBrokerconq(brokerconq);
		}

		// A queue resource reads message-level settings: description, CCSID, expiry, priority,
		// persistence, target client and encoding.
		if (type==Q) {
			String description = XMLUtil.getSubtreeValue(xmlTree, DESCRIPTION);
			if (description!=null)
				desc.setDescription(description);

			String ccsid = XMLUtil.getSubtreeValue(xmlTree, CCSID);
			if (ccsid!=null)
			    desc.setCcsid(ccsid);

			String expiry = XMLUtil.getSubtreeValue(xmlTree, EXPIRY);
			if (expiry!=null)
			    desc.setExpiry(expiry);

			String priority = XMLUtil.getSubtreeValue(xmlTree, PRIORITY);
			if (priority!=null)
			    desc.setPriority(priority);

			String persistence = XMLUtil.getSubtreeValue(xmlTree, PERSISTENCE);
			if (persistence!=null)
			    desc.setPersistence(persistence);

			String targclient = XMLUtil.getSubtreeValue(xmlTree, TARG_CLIENT);
			if (targclient!=null)
			    desc.setTargclient(targclient);

			String encoding = XMLUtil.getSubtreeValue(xmlTree, ENCODING);
			if (encoding!=null)
			    desc.setEncoding(encoding);
		}

		// A topic resource reads the same message-level settings as a queue, plus the two
		// durable-subscriber broker queues.
		if (type==T) {
			String description = XMLUtil.getSubtreeValue(xmlTree, DESCRIPTION);
			if (description!=null)
				desc.setDescription(description);

			String ccsid = XMLUtil.getSubtreeValue(xmlTree, CCSID);
			if (ccsid!=null)
			    desc.setCcsid(ccsid);

			String brokerdursubq = XMLUtil.getSubtreeValue(xmlTree, BROKER_DUR_SUB_Q);
			if (brokerdursubq!=null)
			    desc.setBrokerdursubq(brokerdursubq);

			String brokerccdsubq = XMLUtil.getSubtreeValue(xmlTree, BROKER_CCD_SUB_Q);
			if (brokerccdsubq!=null)
			    desc.setBrokerccdsubq(brokerccdsubq);

			String expiry = XMLUtil.getSubtreeValue(xmlTree, EXPIRY);
			if (expiry!=null)
			    desc.setExpiry(expiry);

			String priority = XMLUtil.getSubtreeValue(xmlTree, PRIORITY);
			if (priority!=null)
			    desc.setPriority(priority);

			String persistence = XMLUtil.getSubtreeValue(xmlTree, PERSISTENCE);
			if (persistence!=null)
			    desc.setPersistence(persistence);

			String targclient = XMLUtil.getSubtreeValue(xmlTree, TARG_CLIENT);
			if (targclient!=null)
			    desc.setTargclient(targclient);

			String encoding = XMLUtil.getSubtreeValue(xmlTree, ENCODING);
			if (encoding!=null)
			    desc.setEncoding(encoding);
		}

		// XAQCF reads a shorter set than QCF, without host, port, channel, CCSID or any exit.
		if (type==XAQCF) {
			String description = XMLUtil.getSubtreeValue(xmlTree, DESCRIPTION);
			if (description!=null)
				desc.setDescription(description);

			String transport = XMLUtil.getSubtreeValue(xmlTree, TRANSPORT);
			if (transport!=null)
				desc.setTransport(transport);

			String clientid = XMLUtil.getSubtreeValue(xmlTree, CLIENT_ID);
			if (clientid!=null)
				desc.setClientid(clientid);

			String tempmodel = XMLUtil.getSubtreeValue(xmlTree, TEMP_MODEL);
			if (tempmodel!=null)
			    desc.setTempmodel(tempmodel);

			String msgretention = XMLUtil.getSubtreeValue(xmlTree, MSG_RETENTION);
			if (msgretention!=null)
			    desc.setMsgretention(msgretention);
		}

		// XATCF likewise omits the connection details and keeps description, transport, client id
		// and the broker names.
		if (type==XATCF) {
			String description = XMLUtil.getSubtreeValue(xmlTree, DESCRIPTION);
			if (description!=null)
				desc.setDescription(description);

			String transport = XMLUtil.getSubtreeValue(xmlTree, TRANSPORT);
			if (transport!=null)
				desc.setTransport(transport);

			String clientid = XMLUtil.getSubtreeValue(xmlTree, CLIENT_ID);
			if (clientid!=null)
				desc.setClientid(clientid);

			String brokerpubq = XMLUtil.getSubtreeValue(xmlTree, BROKER_PUB_Q);
			if (brokerpubq!=null)
			    desc.setBrokerpubq(brokerpubq);

			String brokersubq = XMLUtil.getSubtreeValue(xmlTree, BROKER_SUB_Q);
			if (brokersubq!=null)
			    desc.setBrokersubq(brokersubq);

			String brokerccsubq = XMLUtil.getSubtreeValue(xmlTree, BROKER_CC_SUB_Q);
			if (brokerccsubq!=null)
			    desc.setBrokerccsubq(brokerccsubq);

			String brokerqmgr = XMLUtil.getSubtreeValue(xmlTree, BROKER_Q_MGR);
			if (brokerqmgr!=null)
			    desc.setBrokerqmgr(brokerqmgr);

			String brokerconq = XMLUtil.getSubtreeValue(xmlTree, BROKER_CON_Q);
			if (brokerconq!=null)
			    desc.setBrokerconq(brokerconq);
		}

	}

	/**
	 * Reads a required boolean element. An absent one throws 5100 "setting required". The value
	 * must be true or false in any case, so TRUE gives true and yes throws 5100 "wrong type of
	 * value". Each failure is logged through Logger before the exception leaves.
	 */
	private boolean getBooleanValueOfSubtree(XMLTree xmlTree, String elementName) throws XMLConverterException {
		String value = XMLUtil.getSubtreeValue(xmlTree, elementName);
		if (value == null) {
			Logger.log(5100, new String[] { elementName, "setting required" }, 3);
			throw new XMLConverterException(5100, new String[] { elementName, "setting required" });
		}

		try {
			if (value.compareToIgnoreCase("true") != 0 && value.compareToIgnoreCase("false") != 0) {
				Logger.log(5100, new String[] { elementName, "wrong type of value" }, 3);
				throw new XMLConverterException(5100, new String[] { elementName, "wrong type of value" });
			}
			if (value.compareToIgnoreCase("true") != 0)
				return false;
			else
				return true;
		} catch (Exception ex) {
			Logger.log(5100, new String[] { elementName, "wrong type of value" }, 3);
			throw new XMLConverterException(5100, new String[] { elementName, "wrong type of value" });
		}

	}

	/**
	 * Same check with a fallback: an absent element uses defaultValue, which must itself be true
	 * or false. Failures throw 5100 without logging.
	 */
	private boolean getBooleanValueOfSubtreeDefault(XMLTree xmlTree, String elementName, String defaultValue) throws XMLConverterException {
		String value = XMLUtil.getSubtreeValue(xmlTree, elementName);

		if (value == null)
			value = defaultValue;

		try {
			if (value.compareToIgnoreCase("true") != 0 && value.compareToIgnoreCase("false") != 0) {
				throw new XMLConverterException(5100, new String[] { elementName, "wrong type of value" });
			}
			if (value.compareToIgnoreCase("true") != 0)
				return false;
			else
				return true;
		} catch (Exception ex) {
			throw new XMLConverterException(5100, new String[] { elementName, "wrong type of value" });
		}
	}

	/**
	 * Required long element: an absent value or text that Long.parseLong rejects is logged and
	 * throws 5100.
	 */
	private long getLongValueOfSubtree(XMLTree xmlTree, String elementName)
			throws XMLConverterException {
		String value = XMLUtil.getSubtreeValue(xmlTree, elementName);
		if (value == null) {
			Logger.log(
					5100,
					new String[] { elementName, "setting required" },
					3);
			throw new XMLConverterException(5100,
					new String[] { elementName, "setting required" });
		} else {
			try {
				return Long.parseLong(value);
			} catch (NumberFormatException ex) {
				Logger.log(5100, new String[] {
						elementName, "wrong type of value" },
						3);
				throw new XMLConverterException(5100,
						new String[] { elementName,
								"wrong type of value" });
			}
		}
	}

	/**
	 * Long element with a textual default. A missing Resolution with default 60000 gives 60000L,
	 * while text with spaces or a decimal point fails Long.parseLong and throws 5100 without
	 * logging.
	 */
	private long getLongValueOfSubtreeDefault(XMLTree xmlTree, String elementName, String defaultValue) throws XMLConverterException {
		String value = XMLUtil.getSubtreeValue(xmlTree, elementName);
		if (value == null)
			value = defaultValue;

		try {
			return Long.parseLong(value);
		} catch (NumberFormatException ex) {
			throw new XMLConverterException(5100, new String[] { elementName, "wrong type of value" });
		}
	}

	/**
	 * Int element with a textual default. A missing HTMLAdaptorPort with default -1 yields -1,
	 * while a value beyond the int range such as 3000000000 throws 5100.
	 */
	private int getIntValueOfSubtreeDefault(XMLTree xmlTree, String elementName,
			String defaultValue) throws XMLConverterException {
		String value = XMLUtil.getSubtreeValue(xmlTree, elementName);

		if (value == null)
			value = defaultValue;

		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			throw new XMLConverterException(5100,
					new String[] { elementName,
							"wrong type of value" });
		}
	}

	/**
	 * Required int element, used for PassivationTO and RemovalTO after the caller has already
	 * confirmed the element is present.
	 */
	private int getIntValueOfSubtree(XMLTree xmlTree, String elementName)
			throws XMLConverterException {
		String value = XMLUtil.getSubtreeValue(xmlTree, elementName);

		if (value == null) {
			Logger.log(5100, new String[] { elementName,
					"setting required" }, 3);
			throw new XMLConverterException(5100,
					new String[] { elementName, "setting required" });
		} else {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException ex) {
				Logger.log(5100, new String[] {
						elementName, "wrong type of value" },
						3);
				throw new XMLConverterException(5100,
						new String[] { elementName,
								"wrong type of value" });
			}
		}
	}

	/**
	 *
	 * @param object Payload which will be converted.
	 * @return XMLTree  which represents the payload
	 *
	 */
	public XMLTree constructXMLTree(Object object) {
		// With wio set, the delegate writes the tree and none of the code below runs.
		if (wio) {
			return wioConverter.constructXMLTree(object);
		} else {
			XMLTree xmlTree = new XMLTree(JEUS_SYSTEM_CONFIG);

			// The cast requires a JeusSystemConfig, and any other object throws
			// ClassCastException.
			JeusSystemConfig systemConfig = (JeusSystemConfig) object;
			KeyTable nodeConfigTable = systemConfig.nodeConfigTable;

			// One NodeConfig element is written per entry of nodeConfigTable, in the table's
			// enumeration order.
			Enumeration e = nodeConfigTable.elements();
			while (e.hasMoreElements()) {
				NodeConfig nodeConfig = (NodeConfig) e.nextElement();
				XMLTree nodeTree = new XMLTree(NODE_CONFIG);

				XMLUtil.constructSubtree(nodeTree, NODE_NAME,
						nodeConfig.getNodeName());

				String backupNode = nodeConfig.getBackupNode();
				XMLUtil.constructStrictSubtree(nodeTree, BACKUP_NODE, backupNode);

				// The flags are written with the same false default the reader falls back to.
				XMLUtil.constructSubtreeDefault(nodeTree, CLASS_FTP, nodeConfig.getClassFTP(), "false");
				// The serial-start flag is always written as SequentialStart, so a file that used
				// SerialStart comes back with SequentialStart instead.
				XMLUtil.constructSubtreeDefault(nodeTree, SEQUENTIAL_START, nodeConfig.getSerialStart(), "false");
				XMLUtil.constructSubtreeDefault(nodeTree, SCHEDULING, nodeConfig.getScheduling(), "false");

				XMLUtil.constructSubtreeDefault(nodeTree, ENABLE_JNLP,
						nodeConfig.getJNLP(), "false");
				XMLUtil.constructSubtreeDefault(nodeTree, ENABLE_WB,
						nodeConfig.getWebAdmin(), "false");

				LogInfo logInfo = nodeConfig.getLogInfo();
				
				// Logging is added to the node only if at least one of its children was produced.
				if (logInfo != null) {
					XMLTree logTree = new XMLTree(LOGGING);
					XMLUtil.constructSubtreeDefault(logTree, TARGET,
							logInfo.getTarget(), "stdout");
					XMLUtil.constructSubtreeDefault(logTree, BUFFER_SIZE,
							logInfo.getBufferSize(), "4096");
					XMLUtil.constructSubtreeDefault(logTree, LEVEL,
							logInfo.getLevel(), "fatal");
					if (logTree.getElementCount() > 0)
						nodeTree.addElement(logTree);
				}

				KeyTable engineContainers = nodeConfig.engineContainers;
				if (engineContainers != null) {
					Enumeration enumeration = engineContainers.elements();
					while (enumeration.hasMoreElements()) {
						EngineContainerConfig engineContainer = (EngineContainerConfig) enumeration
								.nextElement();
						XMLTree engineContainerTree = new XMLTree(
								ENGINE_CONTAINER);

						XMLUtil.constructSubtree(engineContainerTree, NAME,
								engineContainer.getName());
						XMLUtil.constructStrictSubtree(engineContainerTree,
								COMMAND_OPTION,
								engineContainer.getCommandOption());
						XMLUtil.constructStrictSubtree(engineContainerTree,
								USER_CLASS_PATH,
								engineContainer.getUserClassPath());
						// Boolean fields are written through String.valueOf, giving true or false.
						// SecuritySwitch passes true as its default, while SequentialStart and
						// Scheduler pass false.
						XMLUtil.constructSubtreeDefault(
								engineContainerTree,
								SECURITY_SWITCH,
								String.valueOf(engineContainer
										.getSecuritySwitch()), "true");
						XMLUtil.constructSubtreeDefault(
								engineContainerTree,
								SEQUENTIAL_START,
								String.valueOf(engineContainer
										.getSequentialStart()), "false");
						XMLUtil.constructSubtreeDefault(
								engineContainerTree,
								SCHEDULING,
								String.valueOf(engineContainer.getScheduling()),
								"false");
						XMLUtil.constructSubtreeDefault(
								engineContainerTree,
								INVOCATION_MANAGER_ACTION,
								engineContainer.getInvocationManagerActionValue(),
								EngineContainerConfig.NO_ACTION);

						LogInfo logEngInfo = engineContainer.getLogInfo();
						if (logEngInfo != null) {
							XMLTree logEngTree = new XMLTree(LOGGING);
							XMLUtil.constructSubtreeDefault(logEngTree, TARGET,
									logEngInfo.getTarget(), "stdout");
							XMLUtil
									.constructSubtreeDefault(logEngTree,
											BUFFER_SIZE, logEngInfo
													.getBufferSize(), "4096");
							XMLUtil.constructSubtreeDefault(logEngTree, LEVEL,
									logEngInfo.getLevel(), "fatal");
							// The container's Logging element follows the node rule and is
							// attached only when it has children.
							if (logEngTree.getElementCount() > 0)
								engineContainerTree.addElement(logEngTree);
						}

						Vector engineCommands = engineContainer
								.getEngineCommands();
						if (engineCommands != null) {
							Enumeration enumEng = engineCommands.elements();
							while (enumEng.hasMoreElements()) {
								EngineCommandConfig engineCommand = (EngineCommandConfig) enumEng
										.nextElement();
								XMLTree engineTree = new XMLTree(ENGINE_COMMAND);

								XMLUtil.constructSubtree(engineTree, TYPE,
										engineCommand.getType());
								XMLUtil.constructSubtree(engineTree, NAME,
										engineCommand.getName());
								// StartupMode is written for every type except ws, and DeployMode
								// only for ejb. When read back, an absent mode falls back to xml.
								if (!engineCommand.getType().equalsIgnoreCase("ws"))
									XMLUtil.constructSubtree(engineTree,
											STARTUP_MODE, engineCommand
													.getStartupMode());
								if (engineCommand.getType().equalsIgnoreCase("ejb"))
									XMLUtil.constructSubtree(engineTree,
											DEPLOY_MODE, engineCommand
													.getDeployMode());

								engineContainerTree.addElement(engineTree);
							}
						}
						
						LogInfo userLogInfo = engineContainer.getUserLogInfo();
						// The UserLogging tree is always built but attached only when it has at
						// least one child, either from the log info or from the nested
						// EmailNotification.
						XMLTree userLogTree = new XMLTree(USER_LOGGING);
						if (userLogInfo != null) {
							XMLUtil.constructSubtreeDefault(userLogTree, TARGET,
									userLogInfo.getTarget(), "stdout");
							XMLUtil.constructSubtreeDefault(userLogTree, BUFFER_SIZE,
									userLogInfo.getBufferSize(), "4096");
						}
						
						EmailDescriptor emailConfig = engineContainer.getUserLogEmail(); 
						if (emailConfig != null) {
							XMLTree emailTree = new XMLTree(EMAIL_NOTIFICATION);
							XMLUtil.constructSubtree(emailTree,
                            		EMAIL_SMTP_ADDRESS,
                            		emailConfig.getSMTPHostAddress());
                            XMLUtil.constructSubtree(emailTree,
                            		EMAIL_FROM_ADDRESS,
                            		emailConfig.getFromEmailAddress());
                            XMLUtil.constructSubtree(emailTree,
                            		EMAIL_TO_ADDRESS,
                            		emailConfig.getToRecipients());
                            XMLUtil.constructStrictSubtree(
                            		emailTree,
                            		EMAIL_CC_ADDRESS,
                            		emailConfig.getCcRecipients());
                            XMLUtil.constructStrictSubtree(
                            		emailTree,
                            		EMAIL_BCC_ADDRESS,
                            		emailConfig.getBccRecipients());
							userLogTree.addElement(emailTree);
						}
						
						if (userLogTree.getElementCount() > 0)
							engineContainerTree.addElement(userLogTree);
						
						JMXManagerDescriptor jmxConfig = engineContainer.getJMXConfig();
						// constructJMXTree returns without adding anything for a null descriptor,
						// so no JMXManager element appears.
						constructJMXTree(engineContainerTree, jmxConfig);
						
						TransactionManagerDescriptor tmDesc = engineContainer.getTMDesc();
						// TMConfig is written only when the container holds a transaction
						// descriptor.
						if (tmDesc != null) {
							CommonXMLConverter.constructTMConfigTree(
									engineContainerTree, tmDesc);
						}

						nodeTree.addElement(engineContainerTree);
					}
				}

                SessionServerConfig ssDesc = nodeConfig.getSsDesc();
                // The helper adds nothing when ssDesc is null, which is what the reader stores for
                // a SessionServer without managers.
                constructSessionServerTree(nodeTree, ssDesc);

                EmailDescriptor emailConfig = nodeConfig.getEmailConfig();
                // Node-level email uses the same five children as the user-log email, with CC and
                // BCC written through constructStrictSubtree.
                if (emailConfig != null) {
                    XMLTree emailTree = new XMLTree(EMAIL_NOTIFICATION);
                    XMLUtil.constructSubtree(emailTree,
                            EMAIL_SMTP_ADDRESS,
                            emailConfig.getSMTPHostAddress());
                    XMLUtil.constructSubtree(emailTree,
                            EMAIL_FROM_ADDRESS,
                            emailConfig.getFromEmailAddress());
                    XMLUtil.constructSubtree(emailTree,
                            EMAIL_TO_ADDRESS,
                            emailConfig.getToRecipients());
                    XMLUtil.constructStrictSubtree(
                            emailTree,
                            EMAIL_CC_ADDRESS,
                            emailConfig.getCcRecipients());
                    XMLUtil.constructStrictSubtree(
                            emailTree,
                            EMAIL_BCC_ADDRESS,
                            emailConfig.getBccRecipients());
                    nodeTree.addElement(emailTree);
                }

                JMXManagerDescriptor jmxConfig = nodeConfig.getJMXConfig();
                constructJMXTree(nodeTree, jmxConfig);
                
				xmlTree.addElement(nodeTree);
			}

			Vector urlSources = systemConfig.getUrlSources();
			// URL entries are written only when the vector is set, mirroring the reader, which
			// sets it only when URLSource existed.
			if(urlSources != null) {
				XMLTree urlSourceTree = new XMLTree(URL_SOURCE);

				Enumeration enumeration = urlSources.elements();
				while(enumeration.hasMoreElements()) {
					URLDescriptor urlDesc = (URLDescriptor) enumeration.nextElement();
					XMLTree urlEntryTree = new XMLTree(URL_ENTRY);

					XMLUtil.constructSubtree(urlEntryTree, EXPORT_NAME,  urlDesc.getExportName());
					XMLUtil.constructSubtree(urlEntryTree, URL, urlDesc.getURL());
					if(urlEntryTree.getElementCount() > 0) urlSourceTree.addElement(urlEntryTree);
				}
				// URLSource is attached only if at least one entry was added to it.
				if(urlSourceTree.getElementCount() > 0) xmlTree.addElement(urlSourceTree);
			}

			Vector mailSources = systemConfig.getMailSources();
			if(mailSources != null) {
				XMLTree mailSourceTree = new XMLTree(MAIL_SOURCE);

				Enumeration enumeration = mailSources.elements();
				while(enumeration.hasMoreElements()) {
					MailSessionDescriptor mailDesc = (MailSessionDescriptor) enumeration.nextElement();
					XMLTree mailTree = new XMLTree(MAIL_ENTRY);

					XMLUtil.constructSubtree(mailTree, EXPORT_NAME, mailDesc.getExportName());

					// properties is read as a Hashtable. The order of Property elements in the
					// output follows its key enumeration, not the input order.
					Hashtable mailProperty = mailDesc.properties;
					Enumeration propertyKeys = mailProperty.keys();
					while(propertyKeys.hasMoreElements()) {
						XMLTree propertyTree = new XMLTree(PROPERTY);
						String name = (String) propertyKeys.nextElement();
						String value = (String) mailProperty.get(name);
						XMLUtil.constructSubtree(propertyTree, NAME, name);
						XMLUtil.constructSubtree(propertyTree, VALUE, value);
						if(propertyTree.getElementCount() > 0) mailTree.addElement(propertyTree);
					}
					if(mailTree != null && mailTree.getElementCount() > 0) mailSourceTree.addElement(mailTree);
				}
				if(mailSourceTree != null && mailSourceTree.getElementCount() > 0) xmlTree.addElement(mailSourceTree);
			}

			Vector extSources = systemConfig.getExtSources();
			// A failure while building ExternalSource, such as a descriptor with type 0 or an
			// empty export name, is printed as a localized message. The section is then omitted
			// while the rest of the tree is still written.
			try {
				XMLTree extSourceTree = getExtSourceTree(extSources);				
            	if(extSourceTree!=null)	{
            		if(extSourceTree.getElementCount() > 0) xmlTree.addElement(extSourceTree);
            	}
			} catch (XMLConverterException ex) {
				String msg = ErrorMsgManager.getLocalizedString(ex);				
				System.out.println(msg);				
			}

			Vector dataSources = systemConfig.getDataSources();
			if (dataSources != null) {
				XMLTree dataSourceTree = new XMLTree(DATA_SOURCE);

				Enumeration enumeration = dataSources.elements();
				while (enumeration.hasMoreElements()) {
					DBDSBindInfo dbInfo = (DBDSBindInfo) enumeration
							.nextElement();

					// CommonXMLConverter adds each Database element directly under dataSourceTree,
					// which is attached only when non-empty.
					CommonXMLConverter.constructDatabaseTree(dataSourceTree,
							dbInfo);
				}
				if (dataSourceTree.getElementCount() > 0)
					xmlTree.addElement(dataSourceTree);
			}
			
			// The connector converter appends its own elements to xmlTree here, after DataSource
			// and before the security and naming sections.
			ConnectorJeusConfigConverter connConv = new ConnectorJeusConfigConverter(systemConfig);
			connConv.constructXMLTree(xmlTree);

			JSMDescriptor jsmDesc = systemConfig.getJsmDesc();
			if (jsmDesc != null) {
				XMLTree smConfigTree = new XMLTree(SECURITY_MANAGER_CONFIG);
				if (smConfigTree != null) {
					// RealmType is written with default xml. DBRealmInfo is added only for the db
					// realm, and in that case getSecurityDBInfo must be set because its four
					// fields are read directly.
					XMLUtil.constructSubtreeDefault(smConfigTree, REALM_TYPE, String.valueOf(jsmDesc.getRealmType()), "xml");
					if (jsmDesc.getRealmType().equalsIgnoreCase("db")) {
						XMLTree dbinfoTree = new XMLTree(DB_REALM_INFO);
						XMLUtil.constructSubtree(dbinfoTree, DB_REALM_DRIVER, jsmDesc.getSecurityDBInfo().Driver);
						XMLUtil.constructSubtree(dbinfoTree, URL, jsmDesc.getSecurityDBInfo().Url);
						XMLUtil.constructSubtree(dbinfoTree, DB_REALM_USERNAME, jsmDesc.getSecurityDBInfo().UserName);
						XMLUtil.constructSubtree(dbinfoTree, PASSWORD, jsmDesc.getSecurityDBInfo().PassWord);
						smConfigTree.addElement(dbinfoTree);
					}
					if (smConfigTree.getElementCount() > 0)
						xmlTree.addElement(smConfigTree);
				}
			}
            
            JNDIServerDescriptor nsDesc = systemConfig.getNsDesc();
            // Naming is written last, and constructJNDITree skips it when the descriptor is null.
            constructJNDITree(xmlTree, nsDesc);
			
			return xmlTree;
		}
	}

	/**
	 * Appends a JMXManager element to the given parent, either a node or an engine container, for
	 * a non-null descriptor. Ports are written with default -1 to match getJMXDescriptor, and each
	 * MLET URL becomes its own element. Startup and shutdown classes are written by walking the
	 * method and parameter vectors in step, so index i of each forms one class element.
	 */
	private void constructJMXTree(XMLTree nodeTree, JMXManagerDescriptor jmxDesc) {
		if (jmxDesc == null)
			return;

		XMLTree jmxTree = new XMLTree(JMX_MANAGER);
		int htmlAdaptorPort = jmxDesc.getHTMLAdaptorPort();
		XMLUtil.constructSubtreeDefault(jmxTree, HTML_ADAPTOR_PORT, String.valueOf(htmlAdaptorPort), "-1");
		int rmiConnectorPort = jmxDesc.getRMIConnectorPort();
		XMLUtil.constructSubtreeDefault(jmxTree, RMI_CONNECTOR_PORT, String.valueOf(rmiConnectorPort), "-1");
		int snmpAdaptorPort = jmxDesc.getSNMPAdaptorPort();
		XMLUtil.constructSubtreeDefault(jmxTree, SNMP_ADAPTOR_PORT, String.valueOf(snmpAdaptorPort), "-1");

		// generate and add mlet url(s)
		Vector mletFileURLs = jmxDesc.getMletFileURLs();
		Enumeration e = mletFileURLs.elements();
		while(e.hasMoreElements())
			XMLUtil.constructSubtree(jmxTree, MLET_URL, (String)e.nextElement());

		// generate and add startup class(es)
		Vector startupMethods = jmxDesc.getStartupMethods();
		Vector startupParameters = jmxDesc.getStartupParameters();
		Vector shutdownMethods = jmxDesc.getShutdownMethods();
		Vector shutdownParameters = jmxDesc.getShutdownParameters();

		// Startup classes are written only when both the method vector and the parameter vector
		// are non-empty.
		if (!startupMethods.isEmpty() && !startupParameters.isEmpty()) {
			Enumeration enumeration = startupMethods.elements();
			Enumeration parameterEnum = startupParameters.elements();
			while (enumeration.hasMoreElements()) {
				if (parameterEnum.hasMoreElements()) {
					String startupMethod = (String) enumeration.nextElement();
					String startupParameter = (String) parameterEnum.nextElement();

					XMLTree startupTree = new XMLTree(STARTUP_CLASS);
					XMLUtil.constructSubtree(startupTree, STARTUP_METHOD,
							startupMethod);
					XMLUtil.constructSubtree(startupTree, STARTUP_PARAMETER,
							startupParameter);
					jmxTree.addElement(startupTree);
				} else {
					System.out.println("Startup Class element is not appropriate");
					return;
				}
			}
		}

		// generate and add shutdown class(es)
		if (!shutdownMethods.isEmpty() && !shutdownParameters.isEmpty()) {
			Enumeration enumeration = shutdownMethods.elements();
			Enumeration parameterEnum = shutdownParameters.elements();
			while (enumeration.hasMoreElements()) {
				if (parameterEnum.hasMoreElements()) {
					String shutdownMethod = (String) enumeration.nextElement();
					String shutdownParameter = (String) parameterEnum
							.nextElement();

					XMLTree shutdownTree = new XMLTree(SHUTDOWN_CLASS);
					XMLUtil.constructSubtree(shutdownTree, SHUTDOWN_METHOD,
							shutdownMethod);
					XMLUtil.constructSubtree(shutdownTree, SHUTDOWN_PARAMETER,
							shutdownParameter);
					jmxTree.addElement(shutdownTree);
				} else
					return;
			}
		}

		nodeTree.addElement(jmxTree);
	}

	/**
	 * Writes SessionServer under the node, with Resolution, Port, BufferSize, BackLogSize and an
	 * SMConnectionPool using the reader's defaults, followed by one SessionManager per descriptor.
	 * The SessionServer element is attached only when the manager vector is non-null.
	 */
	private void constructSessionServerTree(XMLTree nodeTree,
			SessionServerConfig ssDesc) {

		if (ssDesc == null)
			return;

		XMLTree sessionTree = new XMLTree(SESSION_SERVER);
		XMLUtil.constructSubtreeDefault(sessionTree, SESSION_RESOLUTION, String.valueOf(ssDesc.getResolution()),
				"60000");
		XMLUtil.constructSubtreeDefault(sessionTree, PORT, String.valueOf(ssDesc.getPort()),
				String.valueOf(JeusPort.SessionServer));
		XMLUtil.constructSubtreeDefault(sessionTree, BUFFER_SIZE, String.valueOf(ssDesc.getBufferSize()),
				"20480");
		XMLUtil.constructSubtreeDefault(sessionTree, BACK_LOG_SIZE, String.valueOf(ssDesc.getBackLogSize()),
				"50");

		XMLTree smConnectionPoolTree = new XMLTree(SM_CONNECTION_POOL);
		XMLUtil.constructSubtreeDefault(smConnectionPoolTree, RESOLUTION, String.valueOf(ssDesc.getPoolResolution()),
				"60000");
		XMLUtil.constructSubtreeDefault(smConnectionPoolTree, MIN_POOL_SIZE, String.valueOf(ssDesc.getPoolMin()),
				"5");
		XMLUtil.constructSubtreeDefault(smConnectionPoolTree, MAX_POOL_SIZE, String.valueOf(ssDesc.getPoolMax()),
				"15");
		XMLUtil.constructSubtreeDefault(smConnectionPoolTree, INCREASING_STEP, String.valueOf(ssDesc.getPoolStep()),
				"5");
		XMLUtil.constructSubtreeDefault(smConnectionPoolTree, RESIZING_PERIOD, String.valueOf(ssDesc.getPoolResizePeriod()),
				"60000");
		// The pool element is attached only when it received children.
		if (smConnectionPoolTree.getElementCount() > 0)
			sessionTree.addElement(smConnectionPoolTree);
		
		Vector sessionManagers = ssDesc.getSessionManagerDescs();
		if (sessionManagers != null) {
			Enumeration enumeration = sessionManagers.elements();
			while (enumeration.hasMoreElements()) {
				SessionManagerDescriptor sessionManager = (SessionManagerDescriptor) enumeration.nextElement();
				XMLTree sessionManagerTree = new XMLTree(SESSION_MANAGER);
				// An empty name or export name omits that element. getSessionServerConfig requires
				// both, so such a manager would fail with 5103 when read back.
				if (!sessionManager.getName().equals("")) {
					XMLUtil.constructSubtree(sessionManagerTree, SESSION_NAME, sessionManager.getName());
				}
				XMLUtil.constructStrictSubtree(sessionManagerTree, MULTI_SESSION, sessionManager.getMultiSession());
				if (!sessionManager.getExportName().equals("")) {
					XMLUtil.constructSubtree(sessionManagerTree, SESSION_EXPORTNAME, sessionManager.getExportName());
				}
				// Numeric fields are written through String.valueOf, with defaults -1 and -1 for
				// the passivation and removal timeouts, 1000 for MinHole, 0.5 for PackingRate,
				// 30000 for the check and operation timeouts, and 1000 for BackupTrigger.
				XMLUtil.constructSubtreeDefault(sessionManagerTree, SESSION_PASSIVATIONTO, String.valueOf(sessionManager
						.getPassivationTO()), "-1");
				XMLUtil.constructSubtreeDefault(sessionManagerTree, SESSION_REMOVALTO, String.valueOf(sessionManager
						.getRemovalTO()), "-1");
				XMLUtil.constructStrictSubtree(sessionManagerTree, SESSION_FILEDBPATH, sessionManager.getFileDBPath());
				XMLUtil.constructStrictSubtree(sessionManagerTree, SESSION_FILEDBNAME, sessionManager.getFileDBName());
				XMLUtil.constructSubtreeDefault(sessionManagerTree, SESSION_MINHOLE, String.valueOf(sessionManager
						.getMinHole()), "1000");
				XMLUtil.constructSubtreeDefault(sessionManagerTree, SESSION_PACKINGRATE, String.valueOf(sessionManager
						.getPackingRate()), "0.5");
				XMLUtil.constructSubtreeDefault(sessionManagerTree, SESSION_CHECKTO, String.valueOf(sessionManager
						.getCheckTO()), "30000");
				XMLUtil.constructSubtreeDefault(sessionManagerTree, SESSION_OPERATIONTO, String.valueOf(sessionManager.getOperationTO()),
						"30000");
				XMLUtil.constructStrictSubtree(sessionManagerTree, SESSION_BACKUPNAME, sessionManager.getBackupName());
				XMLUtil.constructSubtreeDefault(sessionManagerTree, SESSION_BACKUPTRIGGER, String.valueOf(sessionManager.getBackupTrigger()),
						"1000");
				sessionTree.addElement(sessionManagerTree);
			}
			nodeTree.addElement(sessionTree);
		}
	}
	
	/**
	 * Writes NamingServerConfig with Server and Local parts from the descriptor, using the same
	 * defaults as getJNDIDescriptor: server pool 5, 10, 1 and 60000, local pool 3, 10, 1 and
	 * 60000. Each wrapper element is added to its parent only if it gained children, and nothing
	 * is written for a null descriptor.
	 */
	public void constructJNDITree(XMLTree xmlTree, JNDIServerDescriptor nsDesc) {
		if (nsDesc == null)
			return;
		
		XMLTree nsConfigTree = new XMLTree(NAMING_SERVER_CONFIG);
	
		// server
		XMLTree serverNsTree = new XMLTree(NAMING_SERVER);
		XMLUtil.constructSubtreeDefault(serverNsTree, EXPORT_COS_NAMING, String.valueOf(nsDesc.getExportCosNaming()), "false");
		XMLUtil.constructSubtreeDefault(serverNsTree, RESOLUTION, String.valueOf(nsDesc.getServerResolution()), "60000");
		XMLUtil.constructSubtreeDefault(serverNsTree, SERVER_BUFFER_SIZE, String.valueOf(nsDesc.getServerBufferSize()), "20480");
		XMLUtil.constructSubtreeDefault(serverNsTree, SERVER_BACK_LOG_SIZE, String.valueOf(nsDesc.getServerBackLogSize()), "50");
		
		XMLTree threadTree = new XMLTree(THREAD_POOL);
		XMLUtil.constructSubtreeDefault(threadTree, MIN_POOL_SIZE, String.valueOf(nsDesc.getServerPoolMin()), "5");
		XMLUtil.constructSubtreeDefault(threadTree, MAX_POOL_SIZE, String.valueOf(nsDesc.getServerPoolMax()), "10");
		XMLUtil.constructSubtreeDefault(threadTree, INCREASING_STEP, String.valueOf(nsDesc.getServerPoolStep()), "1");
		XMLUtil.constructSubtreeDefault(threadTree, RESIZING_PERIOD, String.valueOf(nsDesc.getServerPoolPeriod()), "60000");
		if(threadTree.getElementCount() > 0) serverNsTree.addElement(threadTree);

		if(serverNsTree.getElementCount() > 0) nsConfigTree.addElement(serverNsTree);

		// local
		XMLTree localNsTree = new XMLTree(NAMING_LOCAL);
		XMLUtil.constructSubtreeDefault(localNsTree, RESOLUTION, String.valueOf(nsDesc.getLocalResolution()), "60000");
		XMLUtil.constructSubtreeDefault(localNsTree, LOCAL_BUFFER_SIZE, String.valueOf(nsDesc.getLocalBufferSize()), "20480");
		
		XMLTree localThreadTree = new XMLTree(THREAD_POOL);
		XMLUtil.constructSubtreeDefault(localThreadTree, MIN_POOL_SIZE, String.valueOf(nsDesc.getLocalPoolMin()), "3");
		XMLUtil.constructSubtreeDefault(localThreadTree, MAX_POOL_SIZE, String.valueOf(nsDesc.getLocalPoolMax()), "10");
		XMLUtil.constructSubtreeDefault(localThreadTree, INCREASING_STEP, String.valueOf(nsDesc.getLocalPoolStep()), "1");
		XMLUtil.constructSubtreeDefault(localThreadTree, RESIZING_PERIOD, String.valueOf(nsDesc.getLocalPoolPeriod()), "60000");
		if(localThreadTree.getElementCount() > 0) localNsTree.addElement(localThreadTree);

		if(localNsTree.getElementCount() > 0) nsConfigTree.addElement(localNsTree);
		
		if(nsConfigTree.getElementCount() > 0) xmlTree.addElement(nsConfigTree);
	}

	/**
	 * Builds ExternalSource from the mixed descriptor vector, dispatching on the runtime class
	 * (TmaxDescriptor, SonicMQJMSDescriptor or IBMMQJMSDescriptor) and skipping other kinds.
	 * Returns null for a null vector. A SONIC_MQ or IBMMQ descriptor with type 0 throws 5158,
	 * which constructXMLTree catches.
	 */
	XMLTree getExtSourceTree(Vector extSources) throws XMLConverterException {
        if (extSources == null) return null;

        XMLTree extSourceTree = new XMLTree(EXT_SOURCE);
        Enumeration enumeration = extSources.elements();
        while (enumeration.hasMoreElements()) {
            ExtResourceDescriptor extResDesc = (ExtResourceDescriptor) (enumeration.nextElement());

            if (extResDesc instanceof TmaxDescriptor) {
                TmaxDescriptor desc = (TmaxDescriptor) extResDesc;
                XMLTree tmaxTree = new XMLTree(TMAX);

                XMLUtil.constructSubtree(tmaxTree, EXPORT_NAME, desc.getExportName());
                XMLUtil.constructSubtree(tmaxTree, HOST_NAME, desc.getHostName());
                // Port is always written as a number, including 0, the value the reader
                // substitutes for a missing or blank Port.
                XMLUtil.constructSubtree(tmaxTree, PORT, String.valueOf(desc.getPort()));
                XMLUtil.constructStrictSubtree(tmaxTree, BACKUP_HOST_NAME, desc.getBackupHostName());
                XMLUtil.constructSubtreeDefault(tmaxTree, BACKUP_PORT, String.valueOf(desc.getBackupPort()), "0");

                XMLTree tmaxConnTree = new XMLTree(TMAX_CONNECTION_POOL);
                XMLUtil.constructSubtreeDefault(tmaxConnTree, MIN_POOL_SIZE, String.valueOf(desc.getMin()), "2");
                XMLUtil.constructSubtreeDefault(tmaxConnTree, MAX_POOL_SIZE, String.valueOf(desc.getMax()), "10");
                XMLUtil.constructSubtreeDefault(tmaxConnTree, INCREASING_STEP, String.valueOf(desc.getStep()), "2");
                XMLUtil.constructSubtreeDefault(tmaxConnTree, RESIZING_PERIOD, String.valueOf(desc.getResizingPeriod()), "1800000");

                // WaitForFreeConnection is written only when waiting is on, matching the reader,
                // which turns waiting on by the element's mere presence.
                if (desc.getWaiting()) {
                    XMLTree waitFreeConnTree = new XMLTree(WAIT_FOR_FREE_CONNECTION);
                    XMLUtil.constructSubtreeDefault(waitFreeConnTree, WAITING_TIME, String.valueOf(desc.getWaitingTime()), "10000");
                    tmaxConnTree.addElement(waitFreeConnTree);
                }

                if (tmaxConnTree.getElementCount() > 0) tmaxTree.addElement(tmaxConnTree);
                extSourceTree.addElement(tmaxTree);
            }
            if(extResDesc instanceof SonicMQJMSDescriptor) {
                SonicMQJMSDescriptor desc = (SonicMQJMSDescriptor) extResDesc;
                int type = desc.getResourceType();
                XMLTree sonicTree = new XMLTree(SONIC_MQ);

                if (type==0){
                    throw new XMLConverterException(5158, new String[] { "TYPE", "setting required" });
                } if (desc.getResourceType()==SonicMQJMSDescriptor.QCF) {
                    XMLTree QCFTree = new XMLTree(TYPE_QCF_SONIC);
                    fillExtSonicTree(QCFTree, desc);
                    sonicTree.addElement(QCFTree);
                }else if (desc.getResourceType()==SonicMQJMSDescriptor.TCF) {
                    XMLTree TCFTree = new XMLTree(TYPE_TCF_SONIC);
                    fillExtSonicTree(TCFTree, desc);
                    sonicTree.addElement(TCFTree);
                }else if (desc.getResourceType()==SonicMQJMSDescriptor.Q) {
                    XMLTree QTree = new XMLTree(TYPE_Q_SONIC);
                    fillExtSonicTree(QTree, desc);
                    sonicTree.addElement(QTree);
                }else if (desc.getResourceType()==SonicMQJMSDescriptor.T) {
                    XMLTree TTree = new XMLTree(TYPE_T_SONIC);
                    fillExtSonicTree(TTree, desc);
                    sonicTree.addElement(TTree);
                }else if (desc.getResourceType()==SonicMQJMSDescriptor.XAQCF) {
                    XMLTree XAQCFTree = new XMLTree(TYPE_XAQCF_SONIC);
                    fillExtSonicTree(XAQCFTree, desc);
                    sonicTree.addElement(XAQCFTree);
                }else if (desc.getResourceType()==SonicMQJMSDescriptor.XATCF) {
                    XMLTree XATCFTree = new XMLTree(TYPE_XATCF_SONIC);
                    fillExtSonicTree(XATCFTree, desc);
                    sonicTree.addElement(XATCFTree);
                }else if (desc.getResourceType()==SonicMQJMSDescriptor.LOCALXAQCF) {
                    XMLTree LOCALXAQCFTree = new XMLTree(TYPE_LOCALXAQCF_SONIC);
                    fillExtSonicTree(LOCALXAQCFTree, desc);
                    sonicTree.addElement(LOCALXAQCFTree);
                }else if (desc.getResourceType()==SonicMQJMSDescriptor.LOCALXATCF) {
                    XMLTree LOCALXATCFTree = new XMLTree(TYPE_LOCALXATCF_SONIC);
                    fillExtSonicTree(LOCALXATCFTree, desc);
                    sonicTree.addElement(LOCALXATCFTree);
                }
                extSourceTree.addElement(sonicTree);
            }
            if(extResDesc instanceof IBMMQJMSDescriptor) {
                IBMMQJMSDescriptor desc = (IBMMQJMSDescriptor) extResDesc;
                int type = desc.getResourceType();
                XMLTree ibmmqTree = new XMLTree(IBMMQ);

                if (type==0){
                    throw new XMLConverterException(5158, new String[] { "TYPE", "setting required" });
                } if (desc.getResourceType()==IBMMQJMSDescriptor.QCF) {
                    XMLTree QCFTree = new XMLTree(TYPE_QCF);
                    fillExtXMLTree(QCFTree, desc);
                    ibmmqTree.addElement(QCFTree);
                }else if (desc.getResourceType()==IBMMQJMSDescriptor.TCF) {
                    XMLTree TCFTree = new XMLTree(TYPE_TCF);
                    fillExtXMLTree(TCFTree, desc);
                    ibmmqTree.addElement(TCFTree);
                }else if (desc.getResourceType()==IBMMQJMSDescriptor.Q) {
                    XMLTree QTree = new XMLTree(TYPE_Q);
                    fillExtXMLTree(QTree, desc);
                    ibmmqTree.addElement(QTree);
                }else if (desc.getResourceType()==IBMMQJMSDescriptor.T) {
                    XMLTree TTree = new XMLTree(TYPE_T);
                    fillExtXMLTree(TTree, desc);
                    ibmmqTree.addElement(TTree);
                }else if (desc.getResourceType()==IBMMQJMSDescriptor.XAQCF) {
                    XMLTree XAQCFTree = new XMLTree(TYPE_XAQCF);
                    fillExtXMLTree(XAQCFTree, desc);
                    ibmmqTree.addElement(XAQCFTree);
                }else if (desc.getResourceType()==IBMMQJMSDescriptor.XATCF) {
                    XMLTree XATCFTree = new XMLTree(TYPE_XATCF);
                    fillExtXMLTree(XATCFTree, desc);
                    ibmmqTree.addElement(XATCFTree);
                }else if (desc.getResourceType()==IBMMQJMSDescriptor.LOCALXAQCF) {
                    XMLTree LOCALXAQCFTree = new XMLTree(TYPE_LOCALXAQCF);
                    fillExtXMLTree(LOCALXAQCFTree, desc);
                    ibmmqTree.addElement(LOCALXAQCFTree);
                }else if (desc.getResourceType()==IBMMQJMSDescriptor.LOCALXATCF) {
                    XMLTree LOCALXATCFTree = new XMLTree(TYPE_LOCALXATCF);
                    fillExtXMLTree(LOCALXATCFTree, desc);
                    ibmmqTree.addElement(LOCALXATCFTree);
                }
                extSourceTree.addElement(ibmmqTree);
            }
        }
        return extSourceTree;
    }

	/**
	 * Writes the fields of one SONIC_MQ descriptor under the already-named type element, choosing
	 * the fields by that name with exact equals, and returns quietly for a null tree or name.
	 * ExportName must be non-empty or 5158 is thrown. Queue and topic elements get only Queue or
	 * Topic, while factory kinds get the selector or prefetch settings plus all broker and
	 * connection fields.
	 */
	void fillExtSonicTree(XMLTree xmlTree, SonicMQJMSDescriptor desc)
			throws XMLConverterException {

		if (xmlTree == null) return;
		if (xmlTree.getName() == null) return;

		String treeName = xmlTree.getName();

		if(desc.getExportName()==null || (desc.getExportName().equals(""))) {
			throw new XMLConverterException(5158, new String[] { EXPORT_NAME, "setting required" });
		} else
			XMLUtil.constructStrictSubtree(xmlTree, EXPORT_NAME, desc.getExportName());

		if (treeName.equals(TYPE_Q_SONIC))
			XMLUtil.constructStrictSubtree(xmlTree, QUEUE, desc.getQueue());
		else if (treeName.equals(TYPE_T_SONIC))
			XMLUtil.constructStrictSubtree(xmlTree, TOPIC, desc.getTopic());	
		else {

			// The selector is written only for the topic factory kinds and the prefetch pair only
			// for the queue factory kinds, matching fillSONICDesc.
			if (treeName.equals(TYPE_TCF_SONIC) || treeName.equals(TYPE_XATCF_SONIC) || treeName.equals(TYPE_LOCALXATCF_SONIC))
				XMLUtil.constructStrictSubtree(xmlTree, SELECTOR_AT_BROKER, desc.getSelectorAtBroker());

			if (treeName.equals(TYPE_QCF_SONIC) || treeName.equals(TYPE_XAQCF_SONIC) || treeName.equals(TYPE_LOCALXAQCF_SONIC)) {
				XMLUtil.constructStrictSubtree(xmlTree, PREFETCH_COUNT, desc.getPrefetchCount());
				XMLUtil.constructStrictSubtree(xmlTree, PREFETCH_THRESHOLD, desc.getPrefetchThreshold());
			}

			XMLUtil.constructStrictSubtree(xmlTree, BROKER_HOST_NAME, desc.getBrokerHostName());
			XMLUtil.constructStrictSubtree(xmlTree, BROKER_PORT, desc.getBrokerPort());
			XMLUtil.constructStrictSubtree(xmlTree, BROKER_PROTOCOL, desc.getBrokerProtocol());
			XMLUtil.constructStrictSubtree(xmlTree, CLIENT_ID, desc.getClientID());
			XMLUtil.constructStrictSubtree(xmlTree, CONNECT_ID, desc.getConnectID());
			XMLUtil.constructStrictSubtree(xmlTree, DEFAULT_PASSWORD, desc.getDefaultPassword());
			XMLUtil.constructStrictSubtree(xmlTree, DEFAULT_USER, desc.getDefaultUser());
			XMLUtil.constructStrictSubtree(xmlTree, LOAD_BALANCING, desc.getLoadBalancing());
			XMLUtil.constructStrictSubtree(xmlTree, MONITORING_INTERVAL, desc.getMonitorInterval());
			XMLUtil.constructStrictSubtree(xmlTree, PERSISTENT_DELIVERY, desc.getPersistentDelivery());
			XMLUtil.constructStrictSubtree(xmlTree, SEQUENTIAL, desc.getSequential());

		}
	}

	/**
	 * IBMMQ counterpart of fillExtSonicTree, comparing the element name ignoring case. It enforces
	 * the same required fields as fillIBMMQDesc: ExportName always, QManager unless T, Queue for Q
	 * and Topic for T, with an empty string counted as missing. It then writes the optional fields
	 * in the same per-kind groups the reader uses.
	 */
	void fillExtXMLTree(XMLTree xmlTree, IBMMQJMSDescriptor desc)
			throws XMLConverterException {
			
		if (xmlTree == null) return;
		if (xmlTree.getName() == null) return;
		
		String treeName = xmlTree.getName();

		if(desc.getExportName()==null || (desc.getExportName().equals(""))) {
			throw new XMLConverterException(5158, new String[] { EXPORT_NAME, "setting required" });
		} else
			XMLUtil.constructStrictSubtree(xmlTree, EXPORT_NAME, desc.getExportName());

		if (!treeName.equalsIgnoreCase(TYPE_T)) {
			if(desc.getQmanager()==null || (desc.getQmanager().equals("")))
				throw new XMLConverterException(5158, new String[] { QMANAGER, "setting required" });
			else
				XMLUtil.constructStrictSubtree(xmlTree, QMANAGER, desc.getQmanager());
		}

		if (treeName.equalsIgnoreCase(TYPE_Q)) {
			if(desc.getQueue()==null || (desc.getQueue().equals("")))
				throw new XMLConverterException(5158, new String[] { QUEUE, "setting required" });
			else
				XMLUtil.constructStrictSubtree(xmlTree, QUEUE, desc.getQueue());
		}

		if (treeName.equalsIgnoreCase(TYPE_T)) {
			if(desc.getTopic()==null || (desc.getTopic().equals("")))
				throw new XMLConverterException(5158, new String[] { TOPIC, "setting required" });
			else
				XMLUtil.constructStrictSubtree(xmlTree, TOPIC, desc.getTopic());
		}

		// QCF and LOCALXAQCF get the full connection set plus TempModel and MsgRetention, the same
		// group fillIBMMQDesc reads for them.
		if (treeName.equalsIgnoreCase(TYPE_QCF) || treeName.equalsIgnoreCase(TYPE_LOCALXAQCF)) {
			XMLUtil.constructStrictSubtree(xmlTree, DESCRIPTION, desc.getDescription());
			XMLUtil.constructStrictSubtree(xmlTree, TRANSPORT, desc.getTransport());
			XMLUtil.constructStrictSubtree(xmlTree, CLIENT_ID, desc.getClientid());
			XMLUtil.constructStrictSubtree(xmlTree, HOST_NAME, desc.getHostname());
			XMLUtil.constructStrictSubtree(xmlTree, PORT, desc.getPort());
			XMLUtil.constructStrictSubtree(xmlTree, CHANNEL, desc.getChannel());
			XMLUtil.constructStrictSubtree(xmlTree, CCSID, desc.getCcsid());
			XMLUtil.constructStrictSubtree(xmlTree, REC_EXIT, desc.getRecexit());
			XMLUtil.constructStrictSubtree(xmlTree, REC_EXIT_INIT, desc.getRecexitinit());
			XMLUtil.constructStrictSubtree(xmlTree, SEC_EXIT, desc.getSecexit());
			XMLUtil.constructStrictSubtree(xmlTree, SEC_EXIT_INIT, desc.getSecexitinit());
			XMLUtil.constructStrictSubtree(xmlTree, SEND_EXIT, desc.getSendexit());
			XMLUtil.constructStrictSubtree(xmlTree, SEND_EXIT_INIT, desc.getSendexitinit());
			XMLUtil.constructStrictSubtree(xmlTree, TEMP_MODEL, desc.getTempmodel());
			XMLUtil.constructStrictSubtree(xmlTree, MSG_RETENTION, desc.getMsgretention());
		}

		// TCF and LOCALXATCF get the connection set plus the broker queue and manager names.
		if (treeName.equalsIgnoreCase(TYPE_TCF) || treeName.equalsIgnoreCase(TYPE_LOCALXATCF)) {
			XMLUtil.constructStrictSubtree(xmlTree, DESCRIPTION, desc.getDescription());
			XMLUtil.constructStrictSubtree(xmlTree, TRANSPORT, desc.getTransport());
			XMLUtil.constructStrictSubtree(xmlTree, CLIENT_ID, desc.getClientid());
			XMLUtil.constructStrictSubtree(xmlTree, HOST_NAME, desc.getHostname());
			XMLUtil.constructStrictSubtree(xmlTree, PORT, desc.getPort());
			XMLUtil.constructStrictSubtree(xmlTree, CHANNEL, desc.getChannel());
			XMLUtil.constructStrictSubtree(xmlTree, CCSID, desc.getCcsid());
			XMLUtil.constructStrictSubtree(xmlTree, REC_EXIT, desc.getRecexit());
			XMLUtil.constructStrictSubtree(xmlTree, REC_EXIT_INIT, desc.getRecexitinit());
			XMLUtil.constructStrictSubtree(xmlTree, SEC_EXIT, desc.getSecexit());
			XMLUtil.constructStrictSubtree(xmlTree, SEC_EXIT_INIT, desc.getSecexitinit());
			XMLUtil.constructStrictSubtree(xmlTree, SEND_EXIT, desc.getSendexit());
			XMLUtil.constructStrictSubtree(xmlTree, SEND_EXIT_INIT, desc.getSendexitinit());
			XMLUtil.constructStrictSubtree(xmlTree, BROKER_PUB_Q, desc.getBrokerpubq());
			XMLUtil.constructStrictSubtree(xmlTree, BROKER_SUB_Q, desc.getBrokersubq());
			XMLUtil.constructStrictSubtree(xmlTree, BROKER_CC_SUB_Q, desc.getBrokerccsubq());
			XMLUtil.constructStrictSubtree(xmlTree, BROKER_Q_MGR, desc.getBrokerqmgr());
			XMLUtil.constructStrictSubtree(xmlTree, BROKER_CON_Q, desc.getBrokerconq());
		}

		if (treeName.equalsIgnoreCase(TYPE_Q)) {
			XMLUtil.constructStrictSubtree(xmlTree, DESCRIPTION, desc.getDescription());
			XMLUtil.constructStrictSubtree(xmlTree, CCSID, desc.getCcsid());
			XMLUtil.constructStrictSubtree(xmlTree, EXPIRY, desc.getExpiry());
			XMLUtil.constructStrictSubtree(xmlTree, PRIORITY, desc.getPriority());
			XMLUtil.constructStrictSubtree(xmlTree, PERSISTENCE, desc.getPersistence());
			XMLUtil.constructStrictSubtree(xmlTree, TARG_CLIENT, desc.getTargclient());
			XMLUtil.constructStrictSubtree(xmlTree, ENCODING, desc.getEncoding());
		}

		if (treeName.equalsIgnoreCase(TYPE_T)) {
			XMLUtil.constructStrictSubtree(xmlTree, DESCRIPTION, desc.getDescription());
			XMLUtil.constructStrictSubtree(xmlTree, CCSID, desc.getCcsid());
			XMLUtil.constructStrictSubtree(xmlTree, BROKER_DUR_SUB_Q, desc.getBrokerdursubq());
			XMLUtil.constructStrictSubtree(xmlTree, BROKER_CCD_SUB_Q, desc.getBrokerccdsubq());
			XMLUtil.constructStrictSubtree(xmlTree, EXPIRY, desc.getExpiry());
			XMLUtil.constructStrictSubtree(xmlTree, PRIORITY, desc.getPriority());
			XMLUtil.constructStrictSubtree(xmlTree, PERSISTENCE, desc.getPersistence());
			XMLUtil.constructStrictSubtree(xmlTree, TARG_CLIENT, desc.getTargclient());
			XMLUtil.constructStrictSubtree(xmlTree, ENCODING, desc.getEncoding());
		}

		// XAQCF and XATCF get the shorter groups, without host, port, channel, CCSID or exits, as
		// on the reading side.
		if (treeName.equalsIgnoreCase(TYPE_XAQCF)) {
			XMLUtil.constructStrictSubtree(xmlTree, DESCRIPTION, desc.getDescription());
			XMLUtil.constructStrictSubtree(xmlTree, TRANSPORT, desc.getTransport());
			XMLUtil.constructStrictSubtree(xmlTree, CLIENT_ID, desc.getClientid());
			XMLUtil.constructStrictSubtree(xmlTree, TEMP_MODEL, desc.getTempmodel());
			XMLUtil.constructStrictSubtree(xmlTree, MSG_RETENTION, desc.getMsgretention());
		}

		if (treeName.equalsIgnoreCase(TYPE_XATCF)) {
			XMLUtil.constructStrictSubtree(xmlTree, DESCRIPTION, desc.getDescription());
			XMLUtil.constructStrictSubtree(xmlTree, TRANSPORT, desc.getTransport());
			XMLUtil.constructStrictSubtree(xmlTree, CLIENT_ID, desc.getClientid());
			XMLUtil.constructStrictSubtree(xmlTree, BROKER_PUB_Q, desc.getBrokerpubq());
			XMLUtil.constructStrictSubtree(xmlTree, BROKER_SUB_Q, desc.getBrokersubq());
			XMLUtil.constructStrictSubtree(xmlTree, BROKER_CC_SUB_Q, desc.getBrokerccsubq());
			XMLUtil.constructStrictSubtree(xmlTree, BROKER_Q_MGR, desc.getBrokerqmgr());
			XMLUtil.constructStrictSubtree(xmlTree, BROKER_CON_Q, desc.getBrokerconq());
		}
	}
}
