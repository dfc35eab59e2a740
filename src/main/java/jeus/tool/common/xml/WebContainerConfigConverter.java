/*
 * Converts a web container configuration between an XML tree rooted at a Container element and a
 * WebContainerDescriptor object graph, in both directions. getUserObject walks the tree from the
 * top: container-level monitor intervals and timeouts, DB connection pools through
 * getDBConnectionPoolDescriptor, the distributed session block, then each ContextGroup with its
 * JSP engine, logging, response header, contexts and connections, and finally the startup and
 * shutdown class lists. constructXMLTree goes the other way, handing each section to a private
 * construct helper that appends a child element to the tree it is given and returns without adding
 * anything when its descriptor is null. Both public entry points first check the wio flag; when it
 * is set, which is the default, the whole job goes to a WIOWEBContainerConfigConverter instead.
 * Several timing attributes given in seconds in the XML are multiplied by 1000 when they are read
 * into descriptors.
 */
package jeus.tool.common.xml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ContainerMonitorDescriptor;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.DBConnectionPoolDescriptor;
import jeus.servlet.deployment.descriptor.DescriptorException;
import jeus.servlet.deployment.descriptor.DistributedSessionDescriptor;
import jeus.servlet.deployment.descriptor.FileCachingDescriptor;
import jeus.servlet.deployment.descriptor.LoggerDescriptor;
import jeus.servlet.deployment.descriptor.ResponseHeaderDescriptor;
import jeus.servlet.deployment.descriptor.RoleMappingDescriptor;
import jeus.servlet.deployment.descriptor.SessionServerDescriptor;
import jeus.servlet.deployment.descriptor.ThreadPoolDescriptor;
import jeus.servlet.deployment.descriptor.VirtualHostDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.xml.WIOWEBContainerConfigConverter;
import jeus.util.ErrorMsgManager;

/**
 * XMLConverter subclass whose public String constants are the element and attribute names used by
 * both the reading path and the writing path, so changing one constant changes both the XML that
 * is accepted and the XML that is emitted.
 */
public class WebContainerConfigConverter extends XMLConverter {

	public static final String SYSTEM_ID = "web-container.dtd";

	public static final String PUBLIC_ID = "-//Tmax Soft., Inc.//DTD Web Container//EN";

	public static final String CONTAINER = "Container";

	public static final String CONTEXT_GROUP = "ContextGroup";

	public static final String ADMIN_PORT = "AdminPort";

	/**
	 * Value in seconds; getUserObject multiplies it by 1000 before storing the thread pool check
	 * period, and falls back to 300 seconds when the text is not an integer.
	 */
	public static final String MONITORING_INTVAL = "MonitoringIntval";

	public static final String REDIRECT_STDOUT = "RedirectStdOut";

	public static final String REDIRECT_STDERR = "RedirectStdErr";

	/**
	 * Repeatable child of Container; each occurrence becomes one DBConnectionPoolDescriptor
	 * registered under its ConnectionPoolID.
	 */
	public static final String DB_CONNECTION_POOL = "DBConnectionPool";

	public static final String CONNECTION_POOL_ID = "ConnectionPoolID";

	public static final String CONNECTION_POOL_TYPE = "ConnectionPoolType";

	public static final String CONNECTION_URL = "ConnectionURL";

	public static final String DRIVER_CLASS_NAME = "DriverClassName";

	/**
	 * When writing, the pool's Properties are joined as name=value pairs separated by ';' with no
	 * trailing separator, for example "a=1;b=2".
	 */
	public static final String CONNECTION_ARGUMENTS = "ConnectionArguments";

	public static final String CONNECTION_POOLING_RULE = "ConnectionPoolingRule";

	public static final String THREAD_POOL_PORT = "ThreadPoolPort";

	public static final String THREAD_POOL_ADDRESS = "ThreadPoolAddress";

	public static final String DYNAMIC_INCREMENT = "DynamicIncrement";

	/**
	 * Seconds in XML; read with a fallback of 10 when the text is not an integer and stored
	 * multiplied by 1000, so "10" becomes "10000".
	 */
	public static final String CONNECTION_TIMEOUT_SECS = "ConnectionTimeOutSecs";

	public static final String CLOSE_LONG_ACTIVE_CONNECTION = "CloseLongActiveConnection";

	/**
	 * Seconds in XML; stored multiplied by 1000 only when the text parses as an integer, otherwise
	 * the setter is skipped.
	 */
	public static final String MAX_ACTIVE_TIME_SECS = "MaxActiveTimeSecs";

	public static final String LOGIN_DELAY_MILLIS = "LoginDelayMillis";

	public static final String CLOSE_DELAY_MILLIS = "CloseDelayMillis";

	public static final String DB_POOL_CONTROL = "DBPoolControl";

	public static final String INIT_CAPACITY = "InitCapacity";

	public static final String MAX_CAPACITY = "MaxCapacity";

	public static final String INCREMENT_RATE = "IncrementRate";

	/**
	 * The pool idle time is stored exactly as parsed, without the factor of 1000 that most other
	 * second-based attributes in this class get.
	 */
	public static final String MAX_IDLE_TIME_SECS = "MaxIdleTimeSecs";

	/**
	 * Shared by FileCaching and ThreadPool; both readers multiply it by 1000, but FileCaching
	 * skips the setter on bad text while ThreadPool falls back to 300.
	 */
	public static final String MAX_IDLE_TIME = "MaxIdleTime";

	/**
	 * Seconds in XML; stored multiplied by 1000 when it parses, so "5" becomes "5000".
	 */
	public static final String MAX_ALIVE_TIME_WHEN_REQ = "MaxAliveTimeSecsWhenRequest";

	public static final String GROUP_NAME = "GroupName";

	public static final String GROUP_DOC_BASE = "GroupDocBase";

	public static final String SHARED_SESSION = "SharedSession";

	public static final String SESSION_TIMEOUT_MINUTE = "SessionTimeoutMinute";

	public static final String DEFAULT_REQUEST_ENCODING = "DefaultRequestEncoding";

	public static final String DEFAULT_RESPONSE_ENCODING = "DefaultResponseEncoding";

	public static final String FORCED_REQUEST_ENCODING = "ForcedRequestEncoding";

	public static final String FORCED_RESPONSE_ENCODING = "ForcedResponseEncoding";

	public static final String STRICT_POST_DATA_ENCODING = "StrictPostDataEncoding";

	public static final String PRINT_ERROR_TO_BROWSER = "PrintErrorToBrowser";

	public static final String SERVLET_HOME = "ServletHome";

	public static final String JSP_ENGINE = "JSPEngine";

	/**
	 * Same string as ENABLE_JSP; the JSP engine table is keyed by this constant when reading and
	 * writing, so the two constants are interchangeable as keys.
	 */
	public static final String JSP_ENABLE = "EnableJSP";

	public static final String KEEP_GENERATED = "KeepGenerated";

	public static final String COMPILE_ENCODING = "CompileEncoding";

	public static final String JAVA_COMPILER = "JavaCompiler";

	public static final String JSP_WORK_DIR = "JspWorkDir";

	/**
	 * Optional child of ContextGroup; its three target attributes ErrorLog, UserLog and AccessLog
	 * are each mapped to a target kind plus an optional file path.
	 */
	public static final String LOGGING = "Logging";

	public static final String ERROR_LOG = "ErrorLog";

	public static final String ERROR_LOG_LEVEL = "ErrorLogLevel";

	public static final String ERROR_LOG_BUFFER_SIZE = "ErrorLogBufferSize";

	public static final String ERROR_LOG_VALID_DAYS = "ErrorLogValidDays";

	public static final String USER_LOG = "UserLog";

	public static final String USER_LOG_BUFFER_SIZE = "UserLogBufferSize";

	public static final String USER_LOG_VALID_DAYS = "UserLogValidDays";

	public static final String ACCESS_LOG = "AccessLog";

	public static final String ACCESS_LOG_BUFFER_SIZE = "AccessLogBufferSize";

	public static final String ACCESS_LOG_VALID_DAYS = "AccessLogValidDays";

	public static final String ACCESS_LOG_FORMAT = "AccessLogFormat";

	public static final String CONTEXT = "Context";

	public static final String CONTEXT_NAME = "ContextName";

	public static final String CONTEXT_PATH = "ContextPath";

	public static final String DOC_BASE = "DocBase";

	public static final String AUTO_RELOAD = "AutoReload";

	/**
	 * Same text as JSP_ENABLE, used on the Context element rather than the JSPEngine element.
	 */
	public static final String ENABLE_JSP = "EnableJSP";

	public static final String ALLOW_INDEXING = "AllowIndexing";

	public static final String DIRECTORY = "Directory";

	public static final String DENY_DOWNLOAD = "DenyDownload";

	public static final String FILE = "File";

	public static final String EXTENSION = "Extension";

	public static final String ALIASING = "Aliasing";

	public static final String ALIAS = "Alias";

	public static final String ALIAS_NAME = "AliasName";

	public static final String REAL_PATH = "RealPath";

	public static final String FILE_CACHING = "FileCaching";

	public static final String ROLE_MAPPING = "RoleMapping";

	public static final String ROLE = "Role";

	public static final String ROLE_NAME = "RoleName";

	public static final String USER_NAME = "UserName";

	public static final String EJB_REF = "EjbRef";

	public static final String EJB_REF_NAME = "EjbRefName";

	public static final String JNDI_NAME = "JndiName";

	public static final String RESOURCE_REF = "ResourceRef";

	public static final String RES_REF_NAME = "ResourceRefName";

	public static final String RESOURCE_ENV_REF = "ResourceEnvRef";

	public static final String RESOURCE_ENV_REF_NAME = "ResourceEnvRefName";

	public static final String MAX_CACHE_MEMORY = "MaxCacheMemory";

	public static final String CONNECTION = "Connection";

	public static final String LISTENER_TYPE = "ListenerType";

	public static final String SCHEME = "Scheme";

	public static final String PORT = "Port";

	public static final String WEB_SERVER_ADDRESS = "WebServerAddress";

	public static final String REGISTRATION_ID = "RegistrationID";

	public static final String WEBTOB_HOME = "WebtobHome";

	public static final String READ_TIMEOUT = "ReadTimeout";

	public static final String RECONNECT_TIMEOUT = "ReconnectTimeout";

	public static final String CONNECTION_PORT_NUM = "ConnectionPortNum";

	public static final String SERVER_ACCESS_CONTROL = "ServerAccessControl";

	public static final String THREAD_POOL = "ThreadPool";

	public static final String MIN_THREAD = "MinThread";

	public static final String MAX_THREAD = "MaxThread";

	public static final String CHANGE_RATE = "ChangeRate";

	public static final String MAX_WAIT_QUEUE = "MaxWaitQueue";

	public static final String ALLOWED_SERVER = "AllowedServer";

	public static final String ADDRESS = "Address";

	public static final String SESSION_CLUSTER = "SessionCluster";

	public static final String SESSION_PORT = "SessionPort";

	public static final String MAX_CONNECT_TRIALS = "MaxConnectTrials";

	public static final String TRIAL_INTERVAL_MILLIS = "TrialIntervalMillis";

	public static final String CLUSTER_NODE = "ClusterNode";

	public static final String NODE_ADDRESS = "NodeAddress";

	public static final String DISTRIBUTED_SESSION = "DistributedSession";

	public static final String SESSION_ROUTING = "SessionRouting";

	public static final String SESSION_SERVER = "SessionServer";

	public static final String SESSION_SERVER_NAME = "ServerName";

	public static final String SESSION_BACKUP_SERVER = "BackupServerName";

	/**
	 * Same string as INIT_CAPACITY; the two names only tell which element the attribute is read
	 * from.
	 */
	public static final String SESSION_INIT_CAPACITY = "InitCapacity";

	/**
	 * Same string as MAX_CAPACITY; on the SessionServer element it is required and its absence
	 * raises error 5147.
	 */
	public static final String SESSION_MAX_CAPACITY = "MaxCapacity";

	public static final String SESSION_INCREMENT_RATE = "IncrementRate";

	/**
	 * Unlike most timing attributes, this one is already in milliseconds and is passed to the
	 * session server descriptor without scaling.
	 */
	public static final String SESSION_TIMEOUT = "TimeoutMilliSec";

	public static final String WEBT_CONNECTION_POOL = "WebtConnectionPool";

	public static final String WEBT_LOG_LEVEL = "LogLevel";

	public static final String WEBT_FILE_NAME = "LogFileName";

	public static final String WEBT_CONNECTION_GROUP = "WebtConnectionGroup";

	public static final String WEBT_CONNECTION_GROUP_ID = "ConnectionGroupID";

	public static final String WEBT_TMAX_ADDRESS = "TmaxAddress";

	public static final String WEBT_TMAX_PORT = "TmaxPort";

	public static final String WEBT_MAX_CAPACITY = "MaxCapacity";

	public static final String WEBT_USER_NAME = "UserName";

	public static final String WEBT_PASS_WORD = "PassWord";

	public static final String WEBT_DOMAIN_NAME = "DomainName";

	public static final String WEBT_DOMAIN_PASSWORD = "DomainPassword";

	public static final String WEBT_INIT_CAPACITY = "InitCapacity";

	public static final String WEBT_INCREMENT_RATE = "IncrementRate";

	public static final String WEBT_SERVICE_TIMEOUT = "ServiceTimeout";

	public static final String WEBT_TRANSACTION_TIMEOUT = "TransactionTimeout";

	public static final String CONNECTION_NUMBER = "ConnectionNumber";

	/**
	 * A log target equal to this value is stored as the target "stdout"; the value "default" is
	 * kept as is, and any other value is treated as a file path.
	 */
	public static final String CONSOLE = "console";

	public static final String NONE = "none";

	/**
	 * Pool type whose DBPoolControl and DBAConnection subtrees are written by
	 * constructDBConnPoolTree.
	 */
	public static final String SHARED = "shared";

	/**
	 * Pool type for which getDBConnectionPoolDescriptor skips the DBAConnection and DBPoolControl
	 * subtrees.
	 */
	public static final String NON_SHARED = "non-shared";

	/**
	 * The five level names are chosen by constructLoggingTree from the numeric error log level
	 * held by LoggerDescriptor.
	 */
	public static final String DEBUG_LEVEL = "debug";

	public static final String INFORMATION_LEVEL = "information";

	public static final String WARNING_LEVEL = "warning";

	public static final String ERROR_LEVEL = "error";

	public static final String EMERGENT_LEVEL = "emergent";

	/**
	 * Listener type assumed when a Connection has no ListenerType attribute; it selects the branch
	 * that reads web server address, registration id, home directory, port count and the two
	 * timeouts.
	 */
	public static final String WEBTOB_LISTENER = "WebtobListener";

	public static final String RESPONSE_HEADER = "ResponseHeader";

	public static final String SESSION_ID_COOKIE = "SessionIDCookie";

	public static final String VERSION = "Version";

	public static final String DOMAIN = "Domain";

	public static final String PATH = "Path";

	public static final String MAX_AGE_SECS = "MaxAgeSecs";

	public static final String SECURE = "Secure";

	public static final String ACTIVE_MANAGEMENT = "ActiveManagement";

	public static final String EMAIL_NOTIFY = "EmailNotify";

	public static final String NOTIFIER_ID = "NotifierID";

	public static final String NOTIFY_LOG_LEVEL = "NotifyLogLevel";

	public static final String SMTP_HOST_ADDRESS = "SMTPHostAddress";

	public static final String FROM_EMAIL_ADDRESS = "FromEmailAddress";

	public static final String TO_RECIPIENTS = "ToRecipients";

	public static final String CC_RECIPIENTS = "CcRecipients";

	public static final String BCC_RECIPIENTS = "BccRecipients";

	public static final String EMAIL_ADDRESS = "EmailAddress";

	/**
	 * Child of Connection, parsed with the same getConnectionDescriptor logic as the Connection
	 * itself and attached as a backup descriptor.
	 */
	public static final String BACKUP_WEB_SERVER = "BackupWebServer";

	/**
	 * Seconds in XML, scaled by 1000 into the session check period, with 300 as the fallback for
	 * non-integer text.
	 */
	public static final String SESSION_MONITORING_INTVAL = "SessionMonitoringIntval";

	/**
	 * Seconds in XML, scaled by 1000 into the DB pool check period, with 300 as the fallback for
	 * non-integer text.
	 */
	public static final String DB_POOL_MONITORING_INTVAL = "DBPoolMonitoringIntval";

	public static final String COMPILE_OUTPUT_DIR = "CompileOutputDir";

	public static final String ADDED_CLASSPATH = "AddedClassPath";

	public static final String CLASS_PATH = "ClassPath";

	public static final String BUSY_NOTIFY_PAGE = "BusyNotifyPage";

	public static final String THREAD_STATE_NOTIFY = "ThreadStateNotify";

	public static final String THREAD_STATE = "ThreadState";

	public static final String MAX_THREAD_ACTIVE_TIME_SECS = "MaxThreadActiveTimeSecs";

	public static final String MAX_BLOCKED_THREADS = "MaxBlockedThreads";

	public static final String MAX_BLOCKED_THREAD_RATE = "MaxBlockedThreadRate";

	public static final String EMAIL_NOTIFIER = "EmailNotifier";

	public static final String SUBJECT = "Subject";

	public static final String DBA_CONNECTION = "DBAConnection";

	public static final String FORCED_CLOSE = "ForcedClose";

	public static final String DBA_CONNECTION_URL = "DBAConnectionURL";

	public static final String DBA_CONNECTION_ARGUMENTS = "DBAConnectionArguments";

	public static final String RESOURCE_MANAGEMENT = "ResourceManagement";

	public static final String MAX_USE_COUNT_PER_APP = "MaxUseCountPerApp";

	public static final String OVERUSE_NOTIFY_PAGE = "OveruseNotifyPage";

	public static final String AUTO_RESTART = "AutoRestart";

	public static final String BACK_LOG = "BackLog";

	public static final String MAX_QUEUE = "MaxQueue";

	public static final String MAX_USE_COUNT = "MaxUseCount";

	/**
	 * Unlike the camel-case attribute names, this is read and written as a child element's text
	 * value through XMLUtil, not as an attribute.
	 */
	public static final String STARTUP_PREINVOKE = "startup-preinvoke";

	public static final String STARTUP_CLASS = "StartupClass";

	public static final String STARTUP_METHOD = "StartupMethod";

	public static final String STARTUP_PARAMETER = "StartupParameters";

	public static final String SHUTDOWN_CLASS = "ShutdownClass";

	public static final String SHUTDOWN_METHOD = "ShutdownMethod";

	public static final String SHUTDOWN_PARAMETER = "ShutdownParameters";

	// DB password encryption
	public static final String ENCRYPTION = "encryption";

	// shutdown long running request timeout in sec
	public static final String SHUTDOWN_TIMEOUT = "ShutdownTimeout";
	
	/**
	 * Selects the delegate path; it stays true unless setWIO(false) is called, and only then do
	 * getUserObject and constructXMLTree use the mapping code in this class.
	 */
	boolean wio = true;
	
	/**
	 * Delegate that receives every conversion while wio is true; it is created with each converter
	 * instance whether or not it is later used.
	 */
	WIOWEBContainerConfigConverter wioConverter = new WIOWEBContainerConfigConverter();

	/**
	 * Affects only conversions started after the call, so it must run before getUserObject or
	 * constructXMLTree to switch between the delegate and this class's own mapping.
	 */
	public void setWIO(boolean val) {
		wio = val;
	}

	/**
	 * Returns the fixed type code 4, the same code this class passes to WIOParameters when looking
	 * up its system and public identifiers.
	 */
	public int getType() {
		return 4;
	}

	/**
	 * Looks up the DTD system identifier in WIOParameters using type code 4.
	 */
	public String getSystemID() {
		return WIOParameters.getSystemID(4);
	}

	/**
	 * Looks up the DTD public identifier in WIOParameters using type code 4.
	 */
	public String getPublicID() {
		return WIOParameters.getPublicID(4);
	}

	/**
	 * Builds a WebContainerDescriptor from a Container tree and returns null for a tree with any
	 * other root name. A DescriptorException from any setter in this method is printed and
	 * rethrown as an XMLConverterException carrying the localized message, while
	 * XMLConverterExceptions raised by the helpers propagate unchanged.
	 */
	public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
		// With wio set, the delegate's result is returned as is and none of the parsing below
		// runs.
		if (wio)
			return wioConverter.getUserObject(xmlTree);

		// The name comparison is exact and case-sensitive, so a root named "container" yields null
		// rather than an error.
		if (!xmlTree.getName().equals(CONTAINER))
			return null;

		// Created before the try so that every section below fills the same descriptor, which is
		// returned only if no exception escapes.
		WebContainerDescriptor container = new WebContainerDescriptor();
		try {
			// set Container specific environment
			ContainerMonitorDescriptor contDesc = container.getContainerMonitorDescriptor();

			// The presence check decides whether the period is set at all; a missing attribute
			// leaves the monitor descriptor's own value untouched, while a present but non-integer
			// value such as "abc" falls back to 300 and becomes "300000".
			if (xmlTree.getAttribute(MONITORING_INTVAL) != null) {
				String valueInSec = xmlTree.getAttribute(MONITORING_INTVAL);
				int value = 300;
				try {
					value = Integer.parseInt(valueInSec);
				} catch (Exception e) {
				}
				// Conversion to milliseconds uses int arithmetic, so "45" becomes "45000" and any
				// input above 2147483 seconds wraps past Integer.MAX_VALUE into a negative number.
				contDesc.setThreadPoolCheckPeriod(String.valueOf(value * 1000)); // convert to milli second
			}

			// Same presence check, 300-second fallback and scaling as the thread pool interval,
			// applied to the session check period.
			if (xmlTree.getAttribute(SESSION_MONITORING_INTVAL) != null) {
				String valueInSec = xmlTree.getAttribute(SESSION_MONITORING_INTVAL);
				int value = 300;
				try {
					value = Integer.parseInt(valueInSec);
				} catch (Exception e) {
				}
				contDesc.setSessionCheckPeriod(String.valueOf(value * 1000)); // convert to milli second
			}

			// Same presence check, 300-second fallback and scaling, applied to the DB pool check
			// period.
			if (xmlTree.getAttribute(DB_POOL_MONITORING_INTVAL) != null) {
				String valueInSec = xmlTree.getAttribute(DB_POOL_MONITORING_INTVAL);
				int value = 300;
				try {
					value = Integer.parseInt(valueInSec);
				} catch (Exception e) {
				}
				contDesc.setDBPoolCheckPeriod(String.valueOf(value * 1000)); // convert to milli second
			}

			// Both redirect flags are passed as raw attribute text, which may be null when the
			// attribute is absent; interpreting it is left to the descriptor setters.
			container.setRedirectStdOut(xmlTree.getAttribute(REDIRECT_STDOUT));
			container.setRedirectStdErr(xmlTree.getAttribute(REDIRECT_STDERR));

			// Shutdown timeout in seconds; read once and held so the parse and the absence check
			// use the same text.
			String shutdownTimeoutValue = xmlTree.getAttribute(SHUTDOWN_TIMEOUT);
			if (shutdownTimeoutValue != null) {
				int shutdownInt = -1;
				try {
					// The setter sits inside the try, so unlike the monitor intervals a
					// non-integer value is skipped entirely; "30" becomes "30000" while "x" leaves
					// the timeout as it was.
					shutdownInt = Integer.parseInt(shutdownTimeoutValue);
					container.setShutdownTimeout(String.valueOf(shutdownInt * 1000));
				} catch (Exception e) {
				}
			}

			// DB pools are read before the context groups, in document order, and each is
			// registered under the id read from its own element.
			Enumeration e = xmlTree.elements(DB_CONNECTION_POOL);
			while (e.hasMoreElements()) {
				XMLTree dbConnPoolTree = (XMLTree) e.nextElement();
				// Guards against null entries from the enumeration so that only real elements
				// reach the pool parser.
				if (dbConnPoolTree != null) {
					DBConnectionPoolDescriptor dbConnPool = getDBConnectionPoolDescriptor(dbConnPoolTree);
					// The pool id read by getDBConnectionPoolDescriptor becomes the key, so two
					// pools with the same ConnectionPoolID are both passed to
					// addDBConnectionPoolDescriptor under that one id.
					container.addDBConnectionPoolDescriptor(dbConnPool.getConnectionPoolId(), dbConnPool);
				}
			}

			// The helper returns null when there is no DistributedSession element, and that null
			// is stored on the container as is.
			DistributedSessionDescriptor dsDesc = getDistributedSessionDescriptor(xmlTree);
			container.setDistributedSessionDescriptor(dsDesc);

			// The enumeration variable is reused for the ContextGroup children; each group is
			// fully built, including its contexts and connections, before the next one starts.
			e = xmlTree.elements(CONTEXT_GROUP);
			while (e.hasMoreElements()) {
				XMLTree contextGroupTree = (XMLTree) e.nextElement();
				// A fresh descriptor per ContextGroup element, so no settings carry over from one
				// group to the next.
				ContextGroupDescriptor contextGroup = new ContextGroupDescriptor();

				contextGroup.setGroupName(contextGroupTree.getAttribute(GROUP_NAME));
				contextGroup.setGroupDocBase(contextGroupTree.getAttribute(GROUP_DOC_BASE));
				contextGroup.setSharedSession(contextGroupTree.getAttribute(SHARED_SESSION));
				contextGroup.setSessionTimeout(contextGroupTree.getAttribute(SESSION_TIMEOUT_MINUTE));
				contextGroup.setDefaultRequestEncoding(contextGroupTree.getAttribute(DEFAULT_REQUEST_ENCODING));
				contextGroup.setDefaultResponseEncoding(contextGroupTree.getAttribute(DEFAULT_RESPONSE_ENCODING));
				contextGroup.setForcedRequestEncoding(contextGroupTree.getAttribute(FORCED_REQUEST_ENCODING));
				contextGroup.setForcedResponseEncoding(contextGroupTree.getAttribute(FORCED_RESPONSE_ENCODING));
				// StrictPostDataEncoding is the only group attribute here read with a default,
				// "false", so it always reaches its setter with a value; the others may be null.
				contextGroup.setStrictPostDataEncoding(contextGroupTree.getAttributeDefault(STRICT_POST_DATA_ENCODING, "false"));
				contextGroup.setPrintErrorToBrowser(contextGroupTree.getAttribute(PRINT_ERROR_TO_BROWSER));
				contextGroup.setServletHome(contextGroupTree.getAttribute(SERVLET_HOME));

				// The JSP engine table is only set when a JSPEngine element exists; without one
				// the group keeps whatever JSP configuration its descriptor starts with.
				XMLTree jspEngineTree = contextGroupTree.getFirstElement(JSP_ENGINE);
				if (jspEngineTree != null) {
					Hashtable jspEngineTable = new Hashtable();
					// The JSP enable flag is read with "true" as the default so that an element
					// without the attribute is treated as enabled.
					String jspEnable = jspEngineTree.getAttributeDefault(JSP_ENABLE, "true");

					if (jspEnable != null) {
						// Only exact "true" or "false" after trimming are recognised; "false"
						// records just the flag and ignores the compiler options, while any other
						// text, for example "yes", leaves the table empty.
						if (jspEnable.trim().compareTo("false") == 0) {
							jspEngineTable.put(JSP_ENABLE, "false");
						} else if (jspEnable.trim().compareTo("true") == 0) {
							// In the enabled case each compiler option is copied only when
							// present, because Hashtable.put throws NullPointerException on a null
							// value.
							jspEngineTable.put(JSP_ENABLE, "true");

							String keepGenerated = jspEngineTree.getAttribute(KEEP_GENERATED);
							if (keepGenerated != null)
								jspEngineTable.put(KEEP_GENERATED, keepGenerated);
							String compileEncoding = jspEngineTree.getAttribute(COMPILE_ENCODING);
							if (compileEncoding != null)
								jspEngineTable.put(COMPILE_ENCODING, compileEncoding);
							String javaCompiler = jspEngineTree.getAttribute(JAVA_COMPILER);
							if (javaCompiler != null)
								jspEngineTable.put(JAVA_COMPILER, javaCompiler);
							String jspWorkDir = jspEngineTree.getAttribute(JSP_WORK_DIR);
							if (jspWorkDir != null)
								jspEngineTable.put(JSP_WORK_DIR, jspWorkDir);
							String compileOutputDir = jspEngineTree.getAttribute(COMPILE_OUTPUT_DIR);
							if (compileOutputDir != null)
								jspEngineTable.put(COMPILE_OUTPUT_DIR, compileOutputDir);
						}
					} else if (jspEnable == null) {
						// Same handling as the "true" branch, applied when no enable value is
						// found: the flag is recorded as "true" and each present option is copied.
						jspEngineTable.put(JSP_ENABLE, "true");

						String keepGenerated = jspEngineTree.getAttribute(KEEP_GENERATED);
						if (keepGenerated != null)
							jspEngineTable.put(KEEP_GENERATED, keepGenerated);
						String compileEncoding = jspEngineTree.getAttribute(COMPILE_ENCODING);
						if (compileEncoding != null)
							jspEngineTable.put(COMPILE_ENCODING, compileEncoding);
						String javaCompiler = jspEngineTree.getAttribute(JAVA_COMPILER);
						if (javaCompiler != null)
							jspEngineTable.put(JAVA_COMPILER, javaCompiler);
						String jspWorkDir = jspEngineTree.getAttribute(JSP_WORK_DIR);
						if (jspWorkDir != null)
							jspEngineTable.put(JSP_WORK_DIR, jspWorkDir);
						String compileOutputDir = jspEngineTree.getAttribute(COMPILE_OUTPUT_DIR);
						if (compileOutputDir != null)
							jspEngineTable.put(COMPILE_OUTPUT_DIR, compileOutputDir);
					}

					// The table is stored even when it ended up empty, which happens for an
					// unrecognised EnableJSP value.
					contextGroup.setJspConfig(jspEngineTable);
				}

				// The Logging element is optional; without it the group's logger descriptor is
				// never replaced.
				XMLTree loggingTree = contextGroupTree.getFirstElement(LOGGING);
				if (loggingTree != null) {
					LoggerDescriptor logger = new LoggerDescriptor();

					// Error log target mapping, for example "console" gives target "stdout",
					// "default" stays "default", and "logs/err.log" gives target "file" with that
					// path as the file.
					String errorLogTargetString = loggingTree.getAttribute(ERROR_LOG);
					if (errorLogTargetString != null) {
						if (errorLogTargetString.equals(CONSOLE)) {
							logger.setErrorLogTarget("stdout");
						} else if (errorLogTargetString.equals("default")) {
							logger.setErrorLogTarget("default");
						} else {
							logger.setErrorLogTarget("file");
							logger.setErrorLogFile(errorLogTargetString);
						}
					}

					// The level, buffer size and valid days are passed as raw text; the level
					// comes back out of the descriptor as a number when the tree is written.
					logger.setErrorLogLevel(loggingTree.getAttribute(ERROR_LOG_LEVEL));
					logger.setErrorLogBufferSize(loggingTree.getAttribute(ERROR_LOG_BUFFER_SIZE));
					logger.setErrorLogValidDays(loggingTree.getAttribute(ERROR_LOG_VALID_DAYS));

					// User log target follows the same three-way mapping as the error log: console
					// to stdout, default kept, anything else treated as a file path.
					String userLogTargetString = loggingTree.getAttribute(USER_LOG);
					if (userLogTargetString != null) {
						if (userLogTargetString.equals(CONSOLE)) {
							logger.setUserLogTarget("stdout");
						} else if (userLogTargetString.equals("default")) {
							logger.setUserLogTarget("default");
						} else {
							logger.setUserLogTarget("file");
							logger.setUserLogFile(userLogTargetString);
						}
					}

					logger.setUserLogBufferSize(loggingTree.getAttribute(USER_LOG_BUFFER_SIZE));
					logger.setUserLogValidDays(loggingTree.getAttribute(USER_LOG_VALID_DAYS));

					// Access log target follows the same console, default or file mapping as the
					// other two logs.
					String accessLogTargetString = loggingTree.getAttribute(ACCESS_LOG);
					if (accessLogTargetString != null) {
						if (accessLogTargetString.equals(CONSOLE)) {
							logger.setAccessLogTarget("stdout");
						} else if (accessLogTargetString.equals("default")) {
							logger.setAccessLogTarget("default");
						} else {
							logger.setAccessLogTarget("file");
							logger.setAccessLogFile(accessLogTargetString);
						}
					}

					// Access log buffer size, valid days and format are passed through as raw
					// text, possibly null.
					logger.setAccessLogBufferSize(loggingTree.getAttribute(ACCESS_LOG_BUFFER_SIZE));
					logger.setAccessLogValidDays(loggingTree.getAttribute(ACCESS_LOG_VALID_DAYS));
					logger.setAccessLogFormat(loggingTree.getAttribute(ACCESS_LOG_FORMAT));

					// The logger is attached only after all three targets and their settings have
					// been applied.
					contextGroup.setLoggingDescriptor(logger);
				}

				// ResponseHeader is optional; when present it is always stored, even if it lacks a
				// SessionIDCookie child.
				XMLTree responseHeaderTree = contextGroupTree.getFirstElement(RESPONSE_HEADER);
				if (responseHeaderTree != null) {
					ResponseHeaderDescriptor responseHeader = new ResponseHeaderDescriptor();

					XMLTree sessionIDCookieTree = responseHeaderTree.getFirstElement(SESSION_ID_COOKIE);
					if (sessionIDCookieTree != null) {
						// Cookie settings are child element values fetched with
						// XMLUtil.getSubtreeValue rather than attributes, matching how
						// constructResponseHeaderTree writes them.
						responseHeader.setCookieVersion(XMLUtil.getSubtreeValue(sessionIDCookieTree, VERSION));
						responseHeader.setCookieDomain(XMLUtil.getSubtreeValue(sessionIDCookieTree, DOMAIN));
						responseHeader.setCookiePath(XMLUtil.getSubtreeValue(sessionIDCookieTree, PATH));
						responseHeader.setCookieMaxAge(XMLUtil.getSubtreeValue(sessionIDCookieTree, MAX_AGE_SECS));
						responseHeader.setCookieSecure(XMLUtil.getSubtreeValue(sessionIDCookieTree, SECURE));
					}
					// Without a SessionIDCookie child the descriptor is stored with its cookie
					// fields left at their initial values.
					contextGroup.setResponseHeaderDescriptor(responseHeader);
				}

				// Each Context element becomes one ContextDescriptor; its sections are read in a
				// fixed order and the context is added to the group only at the end.
				Enumeration enumeration = contextGroupTree.elements(CONTEXT);
				while (enumeration.hasMoreElements()) {
					XMLTree contextTree = (XMLTree) enumeration.nextElement();
					ContextDescriptor context = new ContextDescriptor();

					context.setContextName(contextTree.getAttribute(CONTEXT_NAME));
					context.setContextPath(contextTree.getAttribute(CONTEXT_PATH));
					context.setDocBase(contextTree.getAttribute(DOC_BASE));
					// The context's UserLog attribute goes to setUserLog unchanged, without the
					// console, default or file mapping used by the group Logging element.
					context.setUserLog(contextTree.getAttribute(USER_LOG));
					// Defaults used when the attributes are absent: user log buffer "512", valid
					// days "-1", JSP enabled "true" and auto reload "false".
					context.setUserLogBufferSize(contextTree.getAttributeDefault(USER_LOG_BUFFER_SIZE, "512"));
					context.setUserLogValidDays(contextTree.getAttributeDefault(USER_LOG_VALID_DAYS, "-1"));
					context.setEnableJSP(contextTree.getAttributeDefault(ENABLE_JSP, "true"));
					context.setAutoReload(contextTree.getAttributeDefault(AUTO_RELOAD, "false"));

					XMLTree addedClassPathTree = contextTree.getFirstElement(ADDED_CLASSPATH);
					if (addedClassPathTree != null) {
						// Every child of AddedClassPath is taken by value regardless of its name,
						// so the ClassPath element name used by the writer is not checked on
						// reading.
						Vector classPathTrees = addedClassPathTree.getElements();
						for (int i = 0; i < classPathTrees.size(); i++) {
							String value = ((XMLTree) classPathTrees.get(i)).getValue();
							context.addAddedClassPath(value);
						}
					}

					XMLTree allowIndexingTree = contextTree.getFirstElement(ALLOW_INDEXING);
					if (allowIndexingTree != null) {
						// Every child of AllowIndexing is read by value, whatever its element
						// name.
						Vector dirTrees = allowIndexingTree.getElements();
						for (int i = 0; i < dirTrees.size(); i++) {
							String value = ((XMLTree) dirTrees.get(i)).getValue();
							context.addAllowIndexing(value);
						}
					}

					XMLTree denyDownloadTree = contextTree.getFirstElement(DENY_DOWNLOAD);
					if (denyDownloadTree != null) {
						Vector denyTrees = denyDownloadTree.getElements();
						for (int i = 0; i < denyTrees.size(); i++) {
							// The child element name (File, Directory or Extension) is passed
							// along with its value, which is how the writer later finds the three
							// lists again under those same keys.
							String name = ((XMLTree) denyTrees.get(i)).getName();
							String value = ((XMLTree) denyTrees.get(i)).getValue();
							context.addDenyDownload(name, value);
						}
					}

					XMLTree aliasingTree = contextTree.getFirstElement(ALIASING);
					if (aliasingTree != null) {
						// Only Alias children are considered; each contributes its AliasName and
						// RealPath attributes.
						Vector aliasTrees = aliasingTree.getElements(ALIAS);
						for (int i = 0; i < aliasTrees.size(); i++) {
							XMLTree aliasTree = (XMLTree) aliasTrees.get(i);
							String aliasName = aliasTree.getAttribute(ALIAS_NAME);
							String realPath = aliasTree.getAttribute(REAL_PATH);
							context.addAliasing(aliasName, realPath);
						}
					}
					
					XMLTree roleMappingTree = contextTree.getFirstElement(ROLE_MAPPING);
					if (roleMappingTree != null) {
						RoleMappingDescriptor rmDesc = new RoleMappingDescriptor();
						// Each Role collects the text of its UserName children into a new Vector,
						// so a role with no users is still mapped, to an empty list.
						Vector roleTrees = roleMappingTree.getElements(ROLE);
						for (int i = 0; i < roleTrees.size(); i++) {
							XMLTree roleTree = (XMLTree) roleTrees.get(i);
							String roleName = roleTree.getAttribute(ROLE_NAME);

							Vector userTrees = roleTree.getElements(USER_NAME);
							Vector users = new Vector();
							for (int j = 0; j < userTrees.size(); j++) {
								String value = ((XMLTree) userTrees.get(j)).getValue();
								users.addElement(value);
							}
							rmDesc.addRoleMapping(roleName, users);
						}
						// The role mapping is set only when a RoleMapping element exists;
						// otherwise the context keeps its initial mapping.
						context.setRoleMapping(rmDesc);
					}

					// ejb
					Enumeration ejbRefTrees = contextTree.elements(EJB_REF);
					// If either sub-value lookup yields null, Hashtable.put throws
					// NullPointerException, which the DescriptorException handler does not catch;
					// a repeated EjbRefName keeps only the last JNDI name.
					Hashtable ejbRefs = new Hashtable();
					while (ejbRefTrees.hasMoreElements()) {
						XMLTree ejbRefTree = (XMLTree) ejbRefTrees.nextElement();
						String ejbRefName = XMLUtil.getSubtreeValue(ejbRefTree, EJB_REF_NAME);
						String jndiName = XMLUtil.getSubtreeValue(ejbRefTree, JNDI_NAME);
						ejbRefs.put(ejbRefName, jndiName);
					}
					// Set unconditionally, so a context without EjbRef elements gets an empty
					// table.
					context.setEJBRefs(ejbRefs);

					// resource reference
					Enumeration resRefTrees = contextTree.elements(RESOURCE_REF);
					// Same rules as the EJB references: null names or JNDI names make put throw,
					// and a repeated name keeps only the last entry.
					Hashtable resRefs = new Hashtable();
					while (resRefTrees.hasMoreElements()) {
						XMLTree resRefTree = (XMLTree) resRefTrees.nextElement();
						String resName = XMLUtil.getSubtreeValue(resRefTree, RES_REF_NAME);
						String jndiName = XMLUtil.getSubtreeValue(resRefTree, JNDI_NAME);
						resRefs.put(resName, jndiName);
					}
					// Set unconditionally, so a context without ResourceRef elements gets an empty
					// table.
					context.setResourceRefs(resRefs);

					// resource environment reference
					Enumeration resEnvRefTrees = contextTree.elements(RESOURCE_ENV_REF);
					// Same rules again: null names or JNDI names make put throw, and a repeated
					// name keeps only the last entry.
					Hashtable resEnvRefs = new Hashtable();
					while (resEnvRefTrees.hasMoreElements()) {
						XMLTree resEnvRefTree = (XMLTree) resEnvRefTrees.nextElement();
						String resName = XMLUtil.getSubtreeValue(resEnvRefTree, RESOURCE_ENV_REF_NAME);
						String jndiName = XMLUtil.getSubtreeValue(resEnvRefTree, JNDI_NAME);
						resEnvRefs.put(resName, jndiName);
					}
					// Set unconditionally, so a context without ResourceEnvRef elements gets an
					// empty table.
					context.setResourceEnvRefs(resEnvRefs);

					// file caching
					XMLTree fileCachingTree = contextTree.getFirstElement(FILE_CACHING);
					// File caching is optional, but once the element is present it must list at
					// least one Directory.
					if (fileCachingTree != null) {
						FileCachingDescriptor fileCaching = new FileCachingDescriptor();

						if (fileCachingTree.getAttribute(MAX_IDLE_TIME) != null) {
							String value = fileCachingTree.getAttribute(MAX_IDLE_TIME);
							int fcValue = -1;
							try {
								// The setter sits inside the try, so "120" becomes "120000" while
								// non-integer text leaves the idle time unset.
								fcValue = Integer.parseInt(value);
								fileCaching.setMaxIdleTime(String.valueOf(fcValue * 1000));
							} catch (Exception ne) {
							}
						}

						// MaxCacheMemory is passed as raw text with no unit conversion.
						fileCaching.setMaxCacheMemory(fileCachingTree.getAttribute(MAX_CACHE_MEMORY));
						
						Vector dirTrees = fileCachingTree.getElements(DIRECTORY);
						// A FileCaching element with no Directory children fails the whole read
						// with error 5143.
						if (dirTrees == null || dirTrees.size() == 0) {
							throw new XMLConverterException(5143, new String[] { LISTENER_TYPE, "setting required" });
						}
						else {
							for (int i = 0; i < dirTrees.size(); i++) {
								fileCaching.addCachingDirectory(((XMLTree) dirTrees.get(i)).getValue());
							}
						}
						
						context.setFileCaching(fileCaching);
					}

					// Contexts are stored in the group's default virtual host, which is where
					// constructXMLTree reads them back from.
					contextGroup.addContextDescriptorToDefaultVHostDesc(context);
				}

				// The enumeration variable is reused for the Connection children of the same
				// group.
				enumeration = contextGroupTree.elements(CONNECTION);
				while (enumeration.hasMoreElements()) {
					XMLTree connectionTree = (XMLTree) enumeration.nextElement();
					// The main connection is parsed by the shared helper, and any error there
					// aborts the whole read.
					ConnectionDescriptor connection = getConnectionDescriptor(connectionTree);

					// Each BackupWebServer child is parsed with the same helper and attached to
					// its parent connection in document order.
					Vector backupWebServerTrees = connectionTree.getElements(BACKUP_WEB_SERVER);
					for (int i = 0; i < backupWebServerTrees.size(); i++) {
						XMLTree backupWebServerTree = (XMLTree) backupWebServerTrees.get(i);
						ConnectionDescriptor backup = getConnectionDescriptor(backupWebServerTree);
						connection.addBackupServerDescriptor(backup);
					}

					String addrPlusPort = connection.getWebServerAddress() + ":" + String.valueOf(connection.getPort());
					contextGroup.addConnectionDescriptor(addrPlusPort, connection);
				}

				// The group is registered under its GroupName only after all its contexts and
				// connections have been attached.
				container.addContextGroupDescriptor(contextGroup.getGroupName(), contextGroup);
			}

			// Read as a child element's value with "false" as the default.
			String isPrevious = XMLUtil.getSubtreeValueDefault(xmlTree, STARTUP_PREINVOKE, "false");

			if (isPrevious != null) {
				try {
					// Boolean.valueOf yields true only for "true" in any letter case, so any other
					// text such as "yes" becomes false.
					boolean value = Boolean.valueOf(isPrevious).booleanValue();
					container.setIsPrevious(value);
				} catch (Exception ex) {
					throw new XMLConverterException(5120, new String[] { STARTUP_PREINVOKE, "wrong type of value" });
				}
			}

			// Startup method and parameter vectors are filled side by side, one entry each per
			// StartupClass element, so index i of one matches index i of the other, which
			// constructXMLTree relies on when pairing them.
			Enumeration enumSt = xmlTree.elements(STARTUP_CLASS);
			Vector startupMethods = new Vector();
			Vector startupParameters = new Vector();

			while (enumSt.hasMoreElements()) {
				XMLTree startupTree = (XMLTree) enumSt.nextElement();
				String startupMethod = XMLUtil.getSubtreeValue(startupTree, STARTUP_METHOD);
				String startupParameter = XMLUtil.getSubtreeValue(startupTree, STARTUP_PARAMETER);

				// Both values are added even when a sub-value is missing, which keeps the two
				// vectors the same length.
				startupMethods.add(startupMethod);
				startupParameters.add(startupParameter);
			}

			container.setStartupMethods(startupMethods);
			container.setStartupParameters(startupParameters);

			// Shutdown classes use the same parallel-vector scheme as startup classes.
			Enumeration enumSh = xmlTree.elements(SHUTDOWN_CLASS);
			Vector shutdownMethods = new Vector();
			Vector shutdownParameters = new Vector();

			while (enumSh.hasMoreElements()) {
				XMLTree shutdownTree = (XMLTree) enumSh.nextElement();
				String shutdownMethod = XMLUtil.getSubtreeValue(shutdownTree, SHUTDOWN_METHOD);
				String shutdownParameter = XMLUtil.getSubtreeValue(shutdownTree, SHUTDOWN_PARAMETER);

				shutdownMethods.add(shutdownMethod);
				shutdownParameters.add(shutdownParameter);
			}

			container.setShutdownMethods(shutdownMethods);
			container.setShutdownParameters(shutdownParameters);

		} catch (DescriptorException d) {
			// The stack trace is printed before the exception is wrapped, because the wrapper
			// keeps only the localized message.
			d.printStackTrace();
			// The localized text becomes the only payload of the XMLConverterException thrown to
			// the caller.
			String msg = ErrorMsgManager.getLocalizedString(d);
			throw new XMLConverterException(msg);
		}
		// Returned only after every section above has been applied without an escaping exception.
		return container;
	}

	/**
	 * Builds one ConnectionDescriptor from a Connection or BackupWebServer element. Attributes
	 * common to every listener type are set first, then the listener type picks between the web
	 * server attributes and BusyNotifyPage, then the optional thread pool and allowed server list
	 * follow. DescriptorException is rethrown as XMLConverterException with the localized message.
	 */
	private ConnectionDescriptor getConnectionDescriptor(XMLTree connectionTree) throws XMLConverterException {
		ConnectionDescriptor connection = new ConnectionDescriptor();
		String listenerType = connectionTree.getAttribute(LISTENER_TYPE);
		// A missing ListenerType is treated as the default listener type, so that branch's
		// attributes are then read.
		if (listenerType == null)
			listenerType = WEBTOB_LISTENER;

		try {
			// Access control is applied here, before the allowed server check further down, which
			// depends on it.
			connection.setListenerType(listenerType);
			connection.setPort(connectionTree.getAttribute(PORT));
			connection.setAccessControl(connectionTree.getAttribute(SERVER_ACCESS_CONTROL));
			connection.setBacklog(connectionTree.getAttribute(BACK_LOG));
			connection.setScheme(connectionTree.getAttribute(SCHEME));

			// Case-sensitive comparison; a listener type spelled differently takes the other
			// branch and only gets BusyNotifyPage.
			if (listenerType.equals(WEBTOB_LISTENER)) {
				connection.setWebServerAddress(connectionTree.getAttribute(WEB_SERVER_ADDRESS));
				connection.setRegistrationId(connectionTree.getAttribute(REGISTRATION_ID));
				connection.setWebtobHome(connectionTree.getAttribute(WEBTOB_HOME));
				connection.setConnectionPortNum(connectionTree.getAttribute(CONNECTION_PORT_NUM));
				
				if (connectionTree.getAttribute(READ_TIMEOUT) != null) {
					String value = connectionTree.getAttribute(READ_TIMEOUT);
					// Not guarded, so non-integer text throws NumberFormatException, which the
					// DescriptorException handler does not catch; "5" becomes "5000".
					int intValue = Integer.parseInt(value);
					connection.setReadTimeout(String.valueOf(intValue * 1000));
				}
				
				if (connectionTree.getAttribute(RECONNECT_TIMEOUT) != null) {
					String value = connectionTree.getAttribute(RECONNECT_TIMEOUT);
					// Same unguarded parse and ×1000 scaling as the read timeout, so "10" becomes
					// "10000".
					int intValue = Integer.parseInt(value);
					connection.setReconnectTimeout(String.valueOf(intValue * 1000));
				}
				
			} else {
				// Listener types other than the default only carry the busy notify page from this
				// group of attributes.
				connection.setBusyNotifyPage(connectionTree.getAttribute(BUSY_NOTIFY_PAGE));
			}

			// The thread pool is optional; without it the connection keeps the thread pool
			// descriptor it starts with.
			XMLTree threadPoolTree = connectionTree.getFirstElement(THREAD_POOL);
			if (threadPoolTree != null) {
				ThreadPoolDescriptor threadPool = new ThreadPoolDescriptor();
				
				// Min, max and change rate are passed as raw text, possibly null.
				threadPool.setMinThreadNum(threadPoolTree.getAttribute(MIN_THREAD));
				threadPool.setMaxThreadNum(threadPoolTree.getAttribute(MAX_THREAD));
				threadPool.setChangingRate(threadPoolTree.getAttribute(CHANGE_RATE));
				
				if (threadPoolTree.getAttribute(MAX_IDLE_TIME) != null) {
					String value = threadPoolTree.getAttribute(MAX_IDLE_TIME);
					int thValue = 300;
					try {
						// Non-integer text falls back to 300 seconds, giving "300000"; "60" gives
						// "60000".
						thValue = Integer.parseInt(value);
					} catch (Exception e) {
					}
					threadPool.setMaxIdleTime(String.valueOf(thValue * 1000));
				}
				
				// Both queue limits are passed as raw attribute text, possibly null.
				threadPool.setMaxWaitQueue(threadPoolTree.getAttribute(MAX_WAIT_QUEUE));
				threadPool.setMaxQueue(threadPoolTree.getAttribute(MAX_QUEUE));
				connection.setThreadPoolDescriptor(threadPool);
			}

			// AllowedServer children are read only when the descriptor reports access control on
			// after the setter above; otherwise they are ignored.
			if (connection.isAccessControl()) {
				Vector allowedServerTrees = connectionTree.getElements(ALLOWED_SERVER);
				for (int i = 0; i < allowedServerTrees.size(); i++) {
					XMLTree allowedServerTree = (XMLTree) allowedServerTrees.get(i);
					// Each allowed server contributes only its Address attribute.
					connection.addAllowedServer(allowedServerTree.getAttribute(ADDRESS));
				}
			}
		} catch (DescriptorException d) {
			String msg = ErrorMsgManager.getLocalizedString(d);
			throw new XMLConverterException(msg);
		}
		// Returned only if every setter succeeded without a DescriptorException.
		return connection;
	}

	/**
	 * Builds a Container tree from a WebContainerDescriptor. Any exception, including a
	 * ClassCastException for another object type, is printed and turned into a null return, and a
	 * startup or shutdown list whose parameters run out before its methods also yields null.
	 */
	public XMLTree constructXMLTree(Object object) {
		// With wio set, the delegate builds the tree and none of the code below runs.
		if (wio)
			return wioConverter.constructXMLTree(object);

		try {
			// The cast is inside the try, so a wrong argument type ends in the catch below and a
			// null result.
			WebContainerDescriptor container = (WebContainerDescriptor) object;

			XMLTree containerTree = new XMLTree(CONTAINER);
			// Both redirect flags are written with "false" given as the default.
			containerTree.addAttributeDefault(REDIRECT_STDOUT, String.valueOf(container.isRedirectStdOut()), "false");
			containerTree.addAttributeDefault(REDIRECT_STDERR, String.valueOf(container.isRedirectStdErr()), "false");

			// Context groups are emitted in Hashtable enumeration order, which need not match the
			// order of the original XML.
			Hashtable contextGroupTable = container.getContextGroupDescriptor();
			Enumeration e = contextGroupTable.elements();
			while (e.hasMoreElements()) {
				ContextGroupDescriptor contextGroup = (ContextGroupDescriptor) e.nextElement();
				XMLTree contextGroupTree = new XMLTree(CONTEXT_GROUP);

				contextGroupTree.addAttribute(GROUP_NAME, contextGroup.getGroupName());
				contextGroupTree.addAttribute(GROUP_DOC_BASE, contextGroup.getGroupDocBase());
				// SessionTimeoutMinute is written only for groups with a shared session, mirroring
				// the pairing of the two settings.
				contextGroupTree.addAttributeDefault(SHARED_SESSION, String.valueOf(contextGroup.isSharedSession()), "false");
				if (contextGroup.isSharedSession())
					contextGroupTree.addAttributeDefault(SESSION_TIMEOUT_MINUTE, String.valueOf(contextGroup.getSessionTimeout()), "30");

				String defaultRequestEncoding = contextGroup.getDefaultRequestEncoding();
				// The optional string settings go through addStrictAttribute, which receives the
				// raw getter value, possibly null.
				contextGroupTree.addStrictAttribute(DEFAULT_REQUEST_ENCODING, defaultRequestEncoding);
				String defaultResponseEncoding = contextGroup.getDefaultResponseEncoding();
				contextGroupTree.addStrictAttribute(DEFAULT_RESPONSE_ENCODING, defaultResponseEncoding);
				String forcedRequestEncoding = contextGroup.getForcedRequestEncoding();
				contextGroupTree.addStrictAttribute(FORCED_REQUEST_ENCODING, forcedRequestEncoding);
				String forcedResponseEncoding = contextGroup.getForcedResponseEncoding();
				contextGroupTree.addStrictAttribute(FORCED_RESPONSE_ENCODING, forcedResponseEncoding);
				// The strict-post flag is converted to text and written with "false" given as the
				// default, like the print-error flag below.
				String strictPostDataEncoding = String.valueOf(contextGroup.getStrictPostDataEncoding());
				contextGroupTree.addAttributeDefault(STRICT_POST_DATA_ENCODING, strictPostDataEncoding, "false");
				contextGroupTree.addAttributeDefault(PRINT_ERROR_TO_BROWSER, String.valueOf(contextGroup.isPrintErrorToBrowser()), "false");
				String servletHome = contextGroup.getServletHome();
				contextGroupTree.addStrictAttribute(SERVLET_HOME, servletHome);

				// Sections are appended in the order JSP engine, logging, response header,
				// contexts and connections; each helper returns without adding when its descriptor
				// is null.
				Hashtable jspEngineTable = contextGroup.getJspConfig();
				constructJSPEngineTableTree(contextGroupTree, jspEngineTable);

				LoggerDescriptor logger = contextGroup.getLoggerDescriptor();
				constructLoggingTree(contextGroupTree, logger);

				ResponseHeaderDescriptor responseHeader = contextGroup.getResponseHeaderDescriptor();
				constructResponseHeaderTree(contextGroupTree, responseHeader);

				// Only the default virtual host's contexts are written, matching where
				// getUserObject stores them.
				VirtualHostDescriptor defaultVHDesc = contextGroup.getDefaultVirtualHostDescriptor();
				Hashtable contextTable = defaultVHDesc.getContextDescriptors();
				constructContextTableTree(contextGroupTree, contextTable);

				Hashtable connectionTable = contextGroup.getConnectionDescriptor();
				constructConnectionTableTree(contextGroupTree, connectionTable);

				// The group element is attached after all its children, so it reaches the
				// container complete.
				containerTree.addElement(contextGroupTree);
			}

			// DB pools are appended after all context groups, then the distributed session and the
			// pre-invoke flag; the reader finds each by element name, so this order does not
			// affect reading.
			Hashtable dbConnPoolTable = container.getDBConnectionPoolDescriptor();
			constructDBConnPoolTree(containerTree, dbConnPoolTable);

			DistributedSessionDescriptor dsDesc = container.getDistributedSessionDescriptor();
			constructDistributedSessionTree(containerTree, dsDesc);

			// Written as a child element value with "false" given as the default.
			XMLUtil.constructSubtreeDefault(containerTree, STARTUP_PREINVOKE, String.valueOf(container.isPrevious()), "false");

			Vector startupMethods = container.getStartupMethods();
			Vector startupParameters = container.getStartupParameters();

			// Both lists must be non-empty or no StartupClass element is written; methods [a, b]
			// with parameters [p] emit a's element, then find no second parameter, print a message
			// and return null for the whole tree, while extra parameters are ignored.
			if (!startupMethods.isEmpty() && !startupParameters.isEmpty()) {
				Enumeration enumeration = startupMethods.elements();
				Enumeration startupParamEnum = startupParameters.elements();
				while (enumeration.hasMoreElements()) {
					if (!startupParamEnum.hasMoreElements()) {
						System.out.println("Startup Class element is not appropriate");
						return null;
					}

					String startupMethod = (String) enumeration.nextElement();
					String startupParameter = (String) startupParamEnum.nextElement();

					XMLTree startupTree = new XMLTree(STARTUP_CLASS);
					// The method goes through constructSubtree and the parameter through
					// constructStrictSubtree, the two XMLUtil variants used throughout for plain
					// and strict values.
					XMLUtil.constructSubtree(startupTree, STARTUP_METHOD, startupMethod);
					XMLUtil.constructStrictSubtree(startupTree, STARTUP_PARAMETER, startupParameter);
					containerTree.addElement(startupTree);
				} // while
			} // if

			Vector shutdownMethods = container.getShutdownMethods();
			Vector shutdownParameters = container.getShutdownParameters();

			// Shutdown pairs follow the same rules as startup pairs: both lists non-empty, a
			// parameter for every method, and a null tree if parameters run out.
			if (!shutdownMethods.isEmpty() && !shutdownParameters.isEmpty()) {
				Enumeration enumeration = shutdownMethods.elements();
				Enumeration shutdownParamEnum = shutdownParameters.elements();
				while (enumeration.hasMoreElements()) {
					if (!shutdownParamEnum.hasMoreElements()) {
						System.out.println("Startup Class element is not appropriate");
						return null;
					}

					String shutdownMethod = (String) enumeration.nextElement();
					String shutdownParameter = (String) shutdownParamEnum.nextElement();

					XMLTree shutdownTree = new XMLTree(SHUTDOWN_CLASS);
					XMLUtil.constructSubtree(shutdownTree, SHUTDOWN_METHOD, shutdownMethod);
					XMLUtil.constructStrictSubtree(shutdownTree, SHUTDOWN_PARAMETER, shutdownParameter);
					containerTree.addElement(shutdownTree);
				} // while
			} // if

			// Reached only if both class lists paired up without running out of parameters.
			return containerTree;
		} catch (Exception ex) {
			// Any failure while building is printed and reported to the caller only as a null
			// tree.
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the SessionIDCookie settings as child elements, giving "0", "/", "-1" and "false" as
	 * defaults to constructSubtreeDefault; the cookie and header wrappers are attached only when
	 * they end up with children.
	 */
	private void constructResponseHeaderTree(XMLTree contextGroupTree, ResponseHeaderDescriptor responseHeader) {
		if (responseHeader == null)
			return;

		XMLTree responseHeaderTree = new XMLTree(RESPONSE_HEADER);
		XMLTree sessionIDCookieTree = new XMLTree(SESSION_ID_COOKIE);

		XMLUtil.constructSubtreeDefault(sessionIDCookieTree, VERSION, String.valueOf(responseHeader.getCookieVersion()), "0");
		XMLUtil.constructStrictSubtree(sessionIDCookieTree, DOMAIN, responseHeader.getCookieDomain());
		XMLUtil.constructSubtreeDefault(sessionIDCookieTree, PATH, responseHeader.getCookiePath(), "/");
		XMLUtil.constructSubtreeDefault(sessionIDCookieTree, MAX_AGE_SECS, String.valueOf(responseHeader.getCookieMaxAge()), "-1");
		XMLUtil.constructSubtreeDefault(sessionIDCookieTree, SECURE, String.valueOf(responseHeader.getCookieSecure()), "false");

		// The wrapper checks cascade, so a cookie element without children also leaves
		// ResponseHeader empty and keeps it out of the group.
		if (sessionIDCookieTree.getElementCount() > 0)
			responseHeaderTree.addElement(sessionIDCookieTree);
		if (responseHeaderTree.getElementCount() > 0)
			contextGroupTree.addElement(responseHeaderTree);
	}

	/**
	 * Writes the JSP engine table as attributes under the same keys getUserObject uses, and
	 * attaches the element only if at least one attribute was added.
	 */
	private void constructJSPEngineTableTree(XMLTree contextGroupTree, Hashtable jspEngineTable) {
		if (jspEngineTable == null)
			return;

		XMLTree jspEngineTree = new XMLTree(JSP_ENGINE);
		String jspEnable = (String) jspEngineTable.get(JSP_ENABLE);
		// The enable flag is written with "true" given as the default, matching the default used
		// when it is read back.
		jspEngineTree.addAttributeDefault(JSP_ENABLE, jspEnable, "true");

		String keepGenerated = (String) jspEngineTable.get(KEEP_GENERATED);
		jspEngineTree.addStrictAttribute(KEEP_GENERATED, keepGenerated);
		String compileEncoding = (String) jspEngineTable.get(COMPILE_ENCODING);
		jspEngineTree.addStrictAttribute(COMPILE_ENCODING, compileEncoding);
		String javaCompiler = (String) jspEngineTable.get(JAVA_COMPILER);
		jspEngineTree.addStrictAttribute(JAVA_COMPILER, javaCompiler);
		String jspWorkDir = (String) jspEngineTable.get(JSP_WORK_DIR);
		jspEngineTree.addStrictAttribute(JSP_WORK_DIR, jspWorkDir);
		String compileOutputDir = (String) jspEngineTable.get(COMPILE_OUTPUT_DIR);
		jspEngineTree.addStrictAttribute(COMPILE_OUTPUT_DIR, compileOutputDir);

		// A table that produced no attributes leaves no JSPEngine element in the group.
		if (jspEngineTree.getAttributeCount() > 0)
			contextGroupTree.addElement(jspEngineTree);
	}

	/**
	 * Writes the group logger as attributes on a Logging element and attaches it only if at least
	 * one attribute was added.
	 */
	private void constructLoggingTree(XMLTree contextGroupTree, LoggerDescriptor logger) {
		if (logger == null)
			return;

		XMLTree logTree = new XMLTree(LOGGING);

		String errorLogFile = logger.getErrorLogFile();
		// The file path is written back as the target text, which getUserObject turns into a
		// "file" target unless it is "console" or "default".
		logTree.addAttributeDefault(ERROR_LOG, errorLogFile, "default");
		int level = logger.getErrorLogLevel();
		String logLevel = null;
		// Numeric level to name: 3 gives "debug", 2 "information", 1 "error" and 0 "emergent"; a
		// number with no branch leaves logLevel null.
		if (level == 3)
			logLevel = DEBUG_LEVEL;
		else if (level == 2)
			logLevel = INFORMATION_LEVEL;
		else if (level == 2)
			logLevel = WARNING_LEVEL;
		else if (level == 1)
			logLevel = ERROR_LEVEL;
		else if (level == 0)
			logLevel = EMERGENT_LEVEL;
		logTree.addAttributeDefault(ERROR_LOG_LEVEL, logLevel, "error");

		// Error and user log buffers are written with "512" given as the default.
		logTree.addAttributeDefault(ERROR_LOG_BUFFER_SIZE, String.valueOf(logger.getErrorLogBufferSize()), "512");

		int validDays = logger.getErrorLogValidDays();
		// Negative valid-days values such as -1 are not written at all; only zero and above are
		// passed on.
		if (validDays >= 0)
			logTree.addAttributeDefault(ERROR_LOG_VALID_DAYS, String.valueOf(validDays), "-1");

		String userLogFile = logger.getUserLogFile();
		logTree.addAttributeDefault(USER_LOG, userLogFile, "default");

		logTree.addAttributeDefault(USER_LOG_BUFFER_SIZE, String.valueOf(logger.getUserLogBufferSize()), "512");

		validDays = logger.getUserLogValidDays();
		if (validDays >= 0)
			logTree.addAttributeDefault(USER_LOG_VALID_DAYS, String.valueOf(validDays), "-1");

		String accessLogFile = logger.getAccessLogFile();
		logTree.addAttributeDefault(ACCESS_LOG, accessLogFile, "default");

		// The access log buffer uses "1024" as its default, unlike the "512" of the error and user
		// logs.
		logTree.addAttributeDefault(ACCESS_LOG_BUFFER_SIZE, String.valueOf(logger.getAccessLogBufferSize()), "1024");

		validDays = logger.getAccessLogValidDays();
		if (validDays >= 0)
			logTree.addAttributeDefault(ACCESS_LOG_VALID_DAYS, String.valueOf(validDays), "-1");

		String format = logger.getAccessLogFormat();
		logTree.addAttributeDefault(ACCESS_LOG_FORMAT, format, "default");
		// Only a logger that produced at least one attribute adds a Logging element to the group.
		if (logTree.getAttributeCount() > 0)
			contextGroupTree.addElement(logTree);
	}

	/**
	 * Writes one Connection element per table entry in Hashtable enumeration order, with
	 * listener-specific attributes, an optional ThreadPool and, under access control,
	 * AllowedServer children.
	 */
	private void constructConnectionTableTree(XMLTree contextGroupTree, Hashtable connectionTable) {
		if (connectionTable == null)
			return;

		Enumeration enumeration = connectionTable.elements();
		while (enumeration.hasMoreElements()) {
			ConnectionDescriptor connection = (ConnectionDescriptor) enumeration.nextElement();
			XMLTree connectionTree = new XMLTree(CONNECTION);

			// Listener type, port and scheme are always written, even for values equal to defaults
			// the reader would apply.
			connectionTree.addAttribute(LISTENER_TYPE, connection.getListenerType());
			connectionTree.addAttribute(PORT, String.valueOf(connection.getPort()));
			connectionTree.addAttribute(SCHEME, connection.getScheme());

			// Same case-sensitive branch as in getConnectionDescriptor, so the attributes written
			// match those the reader expects for the type.
			if (connection.getListenerType().equals(WEBTOB_LISTENER)) {
				connectionTree.addAttributeDefault(WEB_SERVER_ADDRESS, connection.getWebServerAddress(), "127.0.0.1");
				connectionTree.addAttributeDefault(REGISTRATION_ID, connection.getRegistrationId(), "default");
				connectionTree.addStrictAttribute(WEBTOB_HOME, connection.getWebtobHome());
				connectionTree.addAttributeDefault(CONNECTION_PORT_NUM, String.valueOf(connection.getConnectionPortNum()), "1");
			} else {
				String busyNotifyPage = connection.getBusyNotifyPage();
				connectionTree.addStrictAttribute(BUSY_NOTIFY_PAGE, busyNotifyPage);

			}

			// The access control flag is written with "false" given as the default.
			connectionTree.addAttributeDefault(SERVER_ACCESS_CONTROL, String.valueOf(connection.isAccessControl()), "false");

			ThreadPoolDescriptor threadPool = connection.getThreadPoolDescriptor();
			if (threadPool != null) {
				XMLTree threadPoolTree = new XMLTree(THREAD_POOL);

				threadPoolTree.addAttribute(MIN_THREAD, String.valueOf(threadPool.getMinThreadNum()));
				// The default given for MaxThread is the pool's own minimum thread count rather
				// than a fixed number.
				threadPoolTree.addAttributeDefault(MAX_THREAD, String.valueOf(threadPool.getMaxThreadNum()), String.valueOf(threadPool.getMinThreadNum()));
				threadPoolTree.addAttributeDefault(CHANGE_RATE, String.valueOf(threadPool.getChangingRate()), "1");
				// The reader multiplies this attribute by 1000, so the value written here must be
				// in seconds for a write-then-read cycle to keep it.
				threadPoolTree.addAttributeDefault(MAX_IDLE_TIME, String.valueOf(threadPool.getMaxIdleTime()), "300");
				threadPoolTree.addAttributeDefault(MAX_WAIT_QUEUE, String.valueOf(threadPool.getMaxWaitQueue()), "4");
				threadPoolTree.addAttributeDefault(MAX_QUEUE, String.valueOf(threadPool.getMaxQueue()), "-1");

				connectionTree.addElement(threadPoolTree);
			}

			// AllowedServer children are written only under access control, mirroring the
			// condition the reader uses.
			if (connection.isAccessControl()) {
				Vector allowedServers = connection.getAllowedServers();
				for (int i = 0; i < allowedServers.size(); i++) {
					XMLTree allowedServerTree = new XMLTree(ALLOWED_SERVER);
					allowedServerTree.addAttribute(ADDRESS, (String) allowedServers.get(i));
					connectionTree.addElement(allowedServerTree);
				}
			}

			contextGroupTree.addElement(connectionTree);
		}
	}

	/**
	 * Writes one Context element per table entry, then its optional sections in a fixed order;
	 * each wrapper element is attached only when it received children.
	 */
	private void constructContextTableTree(XMLTree contextGroupTree, Hashtable contextTable) {
		if (contextTable == null)
			return;

		Enumeration enumeration = contextTable.elements();
		while (enumeration.hasMoreElements()) {
			ContextDescriptor context = (ContextDescriptor) enumeration.nextElement();
			XMLTree contextTree = new XMLTree(CONTEXT);

			// Name, path and doc base are written only when non-null.
			if (context.getContextName() != null)
				contextTree.addAttribute(CONTEXT_NAME, context.getContextName());
			if (context.getContextPath() != null)
				contextTree.addAttribute(CONTEXT_PATH, context.getContextPath());
			if (context.getDocBase() != null)
				contextTree.addAttribute(DOC_BASE, context.getDocBase());

			// The user log file is written through addStrictAttribute, which receives the raw
			// value, possibly null.
			String userLogFile = context.getUserLogFile();
			contextTree.addStrictAttribute(USER_LOG, userLogFile);

			// Defaults given here, "512", "-1", "false" and "true", match the defaults
			// getUserObject uses when these attributes are absent.
			contextTree.addAttributeDefault(USER_LOG_BUFFER_SIZE, String.valueOf(context.getUserLogBufferSize()), "512");
			contextTree.addAttributeDefault(USER_LOG_VALID_DAYS, String.valueOf(context.getUserLogValidDays()), "-1");
			contextTree.addAttributeDefault(AUTO_RELOAD, String.valueOf(context.isAutoReload()), "false");
			
			contextTree.addAttributeDefault(ENABLE_JSP, String.valueOf(context.isJspEnable()), "true");

			Vector addedClassPath = context.getAddedClassPath();
			if (addedClassPath != null) {
				XMLTree addedClassPathTree = new XMLTree(ADDED_CLASSPATH);
				for (int i = 0; i < addedClassPath.size(); i++) {
					String classPath = (String) addedClassPath.get(i);
					// Each entry becomes a ClassPath element carrying the path as its value; the
					// reader accepts any child name.
					XMLTree classPathTree = new XMLTree(CLASS_PATH, classPath);
					addedClassPathTree.addElement(classPathTree);
				}
				if (addedClassPathTree.getElementCount() > 0)
					contextTree.addElement(addedClassPathTree);
			}

			Vector allowIndexing = context.getAllowIndexing();
			if (allowIndexing != null) {
				XMLTree allowIndexingTree = new XMLTree(ALLOW_INDEXING);
				for (int i = 0; i < allowIndexing.size(); i++) {
					String allowedDir = (String) allowIndexing.get(i);
					XMLTree dirTree = new XMLTree(DIRECTORY, allowedDir);
					allowIndexingTree.addElement(dirTree);
				}
				if (allowIndexingTree.getElementCount() > 0)
					contextTree.addElement(allowIndexingTree);
			}

			// The deny-download table is keyed by File, Directory and Extension, each mapping to a
			// Vector of values, and the three lists are written in that order.
			Hashtable denyDownloadTable = context.getDenyDownload();
			if (denyDownloadTable != null) {
				XMLTree denyDownloadTree = new XMLTree(DENY_DOWNLOAD);

				Vector fileList = (Vector) denyDownloadTable.get(FILE);
				if (fileList != null) {
					for (int i = 0; i < fileList.size(); i++) {
						XMLTree fileTree = new XMLTree(FILE, (String) fileList.get(i));
						denyDownloadTree.addElement(fileTree);
					}
				}

				Vector directoryList = (Vector) denyDownloadTable.get(DIRECTORY);
				if (directoryList != null) {
					for (int i = 0; i < directoryList.size(); i++) {
						XMLTree directoryTree = new XMLTree(DIRECTORY, (String) directoryList.get(i));
						denyDownloadTree.addElement(directoryTree);
					}
				}

				Vector extensionList = (Vector) denyDownloadTable.get(EXTENSION);
				if (extensionList != null) {
					for (int i = 0; i < extensionList.size(); i++) {
						XMLTree extensionTree = new XMLTree(EXTENSION, (String) extensionList.get(i));
						denyDownloadTree.addElement(extensionTree);
					}
				}

				if (denyDownloadTree.getElementCount() > 0)
					contextTree.addElement(denyDownloadTree);
			}

			Hashtable aliasingTable = context.getAliasing();
			if (aliasingTable != null) {
				XMLTree aliasingTree = new XMLTree(ALIASING);

				// Aliases come out in Hashtable key order, each as an Alias element with AliasName
				// and RealPath attributes.
				Enumeration aliasEnum = aliasingTable.keys();
				while (aliasEnum.hasMoreElements()) {
					String aliasName = (String) aliasEnum.nextElement();
					String realPath = (String) aliasingTable.get(aliasName);

					XMLTree aliasTree = new XMLTree(ALIAS);
					aliasTree.addAttribute(ALIAS_NAME, aliasName);
					aliasTree.addAttribute(REAL_PATH, realPath);
					aliasingTree.addElement(aliasTree);
				}

				if (aliasingTree.getElementCount() > 0)
					contextTree.addElement(aliasingTree);
			}

			RoleMappingDescriptor rmDesc = context.getRoleMapping();
			if (rmDesc != null) {
				Hashtable roleMappings = rmDesc.getRoleMappings();
				// The RoleMapping element is attached only when the mapping table is non-null and
				// held at least one role.
				XMLTree roleMappingTree = new XMLTree(ROLE_MAPPING);

				if (roleMappings != null) {
					Enumeration enumRole = roleMappings.keys();
					while (enumRole.hasMoreElements()) {
						String roleName = (String) enumRole.nextElement();
						Vector users = (Vector) roleMappings.get(roleName);

						XMLTree roleTree = new XMLTree(ROLE);
						roleTree.addAttribute(ROLE_NAME, roleName);

						// Each role's user list must be non-null; every user name becomes a
						// UserName child of the Role element.
						Enumeration enumUser = users.elements();
						while (enumUser.hasMoreElements()) {
							String userName = (String) enumUser.nextElement();
							XMLTree userTree = new XMLTree(USER_NAME, userName);
							roleTree.addElement(userTree);
						}

						roleMappingTree.addElement(roleTree);
					}

					if (roleMappingTree.getElementCount() > 0)
						contextTree.addElement(roleMappingTree);
				}
			}

			Hashtable ejbRefs = context.getEJBRefs();
			// One EjbRef element is written per table entry, holding the name and JNDI name as
			// child elements, each only when non-null.
			if (ejbRefs != null && ejbRefs.size() > 0) {
				Enumeration eRef = ejbRefs.keys();
				while (eRef.hasMoreElements()) {
					XMLTree ejbRefTree = new XMLTree(EJB_REF);
					String ejbName = (String) eRef.nextElement();
					String jndiName = (String) ejbRefs.get(ejbName);
					if (ejbName != null) {
						XMLTree ejbTree = new XMLTree(EJB_REF_NAME, ejbName);
						ejbRefTree.addElement(ejbTree);
					}
					if (jndiName != null) {
						XMLTree jndiTree = new XMLTree(JNDI_NAME, jndiName);
						ejbRefTree.addElement(jndiTree);
					}
					if (ejbRefTree.getElementCount() > 0)
						contextTree.addElement(ejbRefTree);
				}
			}

			Hashtable resRefs = context.getResourceRefs();
			// Resource references are written the same way as EJB references, one element per
			// entry with null parts left out.
			if (resRefs != null && resRefs.size() > 0) {
				Enumeration eRes = resRefs.keys();
				while (eRes.hasMoreElements()) {
					XMLTree resRefTree = new XMLTree(RESOURCE_REF);
					String resName = (String) eRes.nextElement();
					String jndiName = (String) resRefs.get(resName);
					if (resName != null) {
						XMLTree resTree = new XMLTree(RES_REF_NAME, resName);
						resRefTree.addElement(resTree);
					}
					if (jndiName != null) {
						XMLTree jndiTree = new XMLTree(JNDI_NAME, jndiName);
						resRefTree.addElement(jndiTree);
					}
					if (resRefTree.getElementCount() > 0)
						contextTree.addElement(resRefTree);
				}
			}

			Hashtable resEnvRefs = context.getResourceEnvRefs();
			// Resource environment references follow the same per-entry pattern as the other two
			// reference tables.
			if (resEnvRefs != null && resEnvRefs.size() > 0) {
				Enumeration eEnvRes = resEnvRefs.keys();
				while (eEnvRes.hasMoreElements()) {
					XMLTree resEnvRefTree = new XMLTree(RESOURCE_ENV_REF);
					String resName = (String) eEnvRes.nextElement();
					String jndiName = (String) resEnvRefs.get(resName);
					if (resName != null) {
						XMLTree resTree = new XMLTree(RESOURCE_ENV_REF_NAME, resName);
						resEnvRefTree.addElement(resTree);
					}
					if (jndiName != null) {
						XMLTree jndiTree = new XMLTree(JNDI_NAME, jndiName);
						resEnvRefTree.addElement(jndiTree);
					}
					if (resEnvRefTree.getElementCount() > 0)
						contextTree.addElement(resEnvRefTree);
				}
			}

			FileCachingDescriptor fileCaching = context.getFileCaching();
			if (fileCaching != null) {
				Vector dirList = fileCaching.getCachingDirectory();
				if (dirList != null && dirList.size() == 0) {
					// the directory list is required, so an empty one means a broken descriptor
				}

				XMLTree fileCachingTree = new XMLTree(FILE_CACHING);
				// Idle time and cache memory are written with "-1" given as the default.
				fileCachingTree.addAttributeDefault(MAX_IDLE_TIME, String.valueOf(fileCaching.getMaxIdleTime()), "-1");
				fileCachingTree.addAttributeDefault(MAX_CACHE_MEMORY, String.valueOf(fileCaching.getMaxCacheMemory()), "-1");

				// Each caching directory becomes a Directory child, which the reader requires at
				// least one of.
				for (int i = 0; i < dirList.size(); i++) {
					XMLTree directoryTree = new XMLTree(DIRECTORY, (String) dirList.get(i));
					fileCachingTree.addElement(directoryTree);
				}

				// A FileCaching element with no children is left out of the context.
				if (fileCachingTree.getElementCount() > 0)
					contextTree.addElement(fileCachingTree);
			}

			// Each context is attached to the group after all its sections are built.
			contextGroupTree.addElement(contextTree);
		}
	}

	/**
	 * Writes one DBConnectionPool element per table entry: identity attributes, the connection
	 * arguments string, shared-pool control and DBA subtrees, then the timing and limit
	 * attributes.
	 */
	private void constructDBConnPoolTree(XMLTree containerTree, Hashtable dbConnPoolTable) {
		if (dbConnPoolTable == null)
			return;

		Enumeration enumeration = dbConnPoolTable.elements();
		while (enumeration.hasMoreElements()) {
			DBConnectionPoolDescriptor dbConnPool = (DBConnectionPoolDescriptor) enumeration.nextElement();
			XMLTree dbConnPoolTree = new XMLTree(DB_CONNECTION_POOL);

			if (dbConnPool.getConnectionPoolId() == null) {
			}
			if (dbConnPool.getPoolType() == null) {
			}
			if (dbConnPool.getConnectionUrl() == null) {
			}
			if (dbConnPool.getDriverClassName() == null) {
			}

			// The four identity attributes are always added, passing the raw getter values.
			dbConnPoolTree.addAttribute(CONNECTION_POOL_ID, dbConnPool.getConnectionPoolId());
			dbConnPoolTree.addAttribute(CONNECTION_POOL_TYPE, dbConnPool.getPoolType());
			dbConnPoolTree.addAttribute(CONNECTION_URL, dbConnPool.getConnectionUrl());
			dbConnPoolTree.addAttribute(DRIVER_CLASS_NAME, dbConnPool.getDriverClassName());
			dbConnPoolTree.addAttributeDefault(ENCRYPTION, String.valueOf(dbConnPool.isEncryption()), "false");
			
			// Properties are joined as "a=1;b=2" by appending each pair with a trailing ';' and
			// deleting the last character; an empty Properties gives an empty string attribute.
			Properties arguments = dbConnPool.getConnectionArguments();
			if (arguments != null) {
				Enumeration argEnum = arguments.propertyNames();
				StringBuffer buffer = new StringBuffer();
				while (argEnum.hasMoreElements()) {
					String name = (String) argEnum.nextElement();
					String value = arguments.getProperty(name);
					buffer.append(name + "=" + value + ";");
				}
				if (buffer.length() > 0)
					buffer.deleteCharAt(buffer.length() - 1);
				dbConnPoolTree.addAttribute(CONNECTION_ARGUMENTS, buffer.toString());
			}

			// The control and DBA subtrees are written only for the "shared" type, while
			// getUserObject reads them for any type other than "non-shared".
			if (dbConnPool.getPoolType().equals(SHARED)) {
				XMLTree dbPoolControlTree = new XMLTree(DB_POOL_CONTROL);
				dbPoolControlTree.addAttributeDefault(INIT_CAPACITY, String.valueOf(dbConnPool.getInitCapacity()), "1");
				// MaxCapacity is always written, while the other control attributes are written
				// with defaults given.
				dbPoolControlTree.addAttribute(MAX_CAPACITY, String.valueOf(dbConnPool.getMaxCapacity()));
				dbPoolControlTree.addAttributeDefault(INCREMENT_RATE, String.valueOf(dbConnPool.getIncrementRate()), "1");
				dbPoolControlTree.addAttributeDefault(MAX_IDLE_TIME_SECS, String.valueOf(dbConnPool.getMaxIdleTime()), "-1");
				dbPoolControlTree.addAttributeDefault(MAX_ALIVE_TIME_WHEN_REQ, String.valueOf(dbConnPool.getMaxAliveTimeWhenRequest()), "-1");
				dbPoolControlTree.addAttributeDefault(CONNECTION_POOLING_RULE, dbConnPool.getPoolingRule(), "lifo");

				dbConnPoolTree.addElement(dbPoolControlTree);

				XMLTree dbaConnectionTree = new XMLTree(DBA_CONNECTION);
				dbaConnectionTree.addAttributeDefault(FORCED_CLOSE, String.valueOf(dbConnPool.isForcedClose()), "false");
				String dbaConnURL = dbConnPool.getDBAConnectionUrl();
				dbaConnectionTree.addStrictAttribute(DBA_CONNECTION_URL, dbaConnURL);
				Properties dbaConnArgs = dbConnPool.getDBAConnectionArguments();
				if (dbaConnArgs != null) {
					// Unlike the main arguments, this string keeps its trailing separator, so two
					// pairs give "a=1;b=2;".
					String dbaArguments = "";
					Enumeration dbaArgEnum = dbaConnArgs.propertyNames();
					while (dbaArgEnum.hasMoreElements()) {
						String key = (String) dbaArgEnum.nextElement();
						String value = (String) dbaConnArgs.get(key);
						dbaArguments = dbaArguments + key + "=" + value + ";";
					}
					dbaConnectionTree.addStrictAttribute(DBA_CONNECTION_ARGUMENTS, dbaArguments);
				}

				// The DBAConnection element is attached only if at least one attribute was added
				// to it.
				if (dbaConnectionTree.getAttributeCount() > 0)
					dbConnPoolTree.addElement(dbaConnectionTree);
			}

			// These attributes are written for every pool type, after any control subtrees.
			dbConnPoolTree.addAttributeDefault(DYNAMIC_INCREMENT, String.valueOf(dbConnPool.isDynamicIncrement()), "false");
			dbConnPoolTree.addAttributeDefault(MAX_USE_COUNT, String.valueOf(dbConnPool.getMaxUseCount()), "-1");
			dbConnPoolTree.addAttributeDefault(CONNECTION_TIMEOUT_SECS, String.valueOf(dbConnPool.getConnectionTimeOut()), "10");
			dbConnPoolTree.addAttributeDefault(CLOSE_LONG_ACTIVE_CONNECTION, String.valueOf(dbConnPool.isCloseLongActiveConnection()), "false");
			dbConnPoolTree.addAttributeDefault(MAX_ACTIVE_TIME_SECS, String.valueOf(dbConnPool.getMaxActiveTime()), "-1");
			dbConnPoolTree.addAttributeDefault(LOGIN_DELAY_MILLIS, String.valueOf(dbConnPool.getLoginDelay()), "-1");
			dbConnPoolTree.addAttributeDefault(CLOSE_DELAY_MILLIS, String.valueOf(dbConnPool.getCloseDelay()), "-1");

			containerTree.addElement(dbConnPoolTree);
		}

	}

	/**
	 * Writes the DistributedSession element with its routing flag and optional SessionServer
	 * child, attaching it only when it got an attribute or a child.
	 */
	private void constructDistributedSessionTree(XMLTree containerTree, DistributedSessionDescriptor dsDesc) {
		if (dsDesc == null)
			return;

		XMLTree dsTree = new XMLTree(DISTRIBUTED_SESSION);
		dsTree.addAttributeDefault(SESSION_ROUTING, String.valueOf(dsDesc.isSessionRouting()), "true");
		constructSessionServerTree(dsTree, dsDesc.getSessionServerDescriptor());

		if (dsTree.getAttributeCount() > 0 || dsTree.getElementCount() > 0)
			containerTree.addElement(dsTree);
	}

	/**
	 * Writes a SessionServer element; name, max capacity and timeout are always added because the
	 * reader requires all three.
	 */
	private void constructSessionServerTree(XMLTree dsTree, SessionServerDescriptor sessionServer) {
		if (sessionServer == null)
			return;

		XMLTree sessionServerTree = new XMLTree(SESSION_SERVER);
		if (sessionServer.getServerName() == null) {
		}
		sessionServerTree.addAttribute(SESSION_SERVER_NAME, String.valueOf(sessionServer.getServerName()));
		sessionServerTree.addStrictAttribute(SESSION_BACKUP_SERVER, sessionServer.getBackupServerName());
		sessionServerTree.addAttributeDefault(SESSION_INIT_CAPACITY, String.valueOf(sessionServer.getInitCapacity()), "1");
		sessionServerTree.addAttribute(SESSION_MAX_CAPACITY, String.valueOf(sessionServer.getMaxCapacity()));
		sessionServerTree.addAttributeDefault(SESSION_INCREMENT_RATE, String.valueOf(sessionServer.getIncrementRate()), "1");
		// Written in milliseconds exactly as held, since the reader stores this attribute
		// unscaled.
		sessionServerTree.addAttribute(SESSION_TIMEOUT, String.valueOf(sessionServer.getTimeoutMilliSec()));
		dsTree.addElement(sessionServerTree);
	}

	/**
	 * Builds one DBConnectionPoolDescriptor from a DBConnectionPool element; the pool type is
	 * required, the control and DBA subtrees are read only for pools that are not "non-shared",
	 * and a DescriptorException becomes an XMLConverterException.
	 */
	private DBConnectionPoolDescriptor getDBConnectionPoolDescriptor(XMLTree dbConnPoolTree) throws XMLConverterException {
		DBConnectionPoolDescriptor dbConnPool = new DBConnectionPoolDescriptor();
		try {
			// The identity, encryption and argument attributes are passed as raw text, possibly
			// null, before any validation.
			dbConnPool.setConnectionPoolId(dbConnPoolTree.getAttribute(CONNECTION_POOL_ID));
			dbConnPool.setPoolType(dbConnPoolTree.getAttribute(CONNECTION_POOL_TYPE));
			dbConnPool.setConnectionUrl(dbConnPoolTree.getAttribute(CONNECTION_URL));
			dbConnPool.setDriverClassName(dbConnPoolTree.getAttribute(DRIVER_CLASS_NAME));
			dbConnPool.setEncryption(dbConnPoolTree.getAttribute(ENCRYPTION));
			dbConnPool.setConnectionArguments(dbConnPoolTree.getAttribute(CONNECTION_ARGUMENTS));

			// The check runs after setPoolType, so it tests the value the descriptor holds; a
			// missing type fails with error 5172.
			if (dbConnPool.getPoolType() == null)
				throw new XMLConverterException(5172, new String[] { CONNECTION_POOL_TYPE, "setting required" });

			// Case-sensitive comparison, so only the exact text "non-shared" skips the control and
			// DBA subtrees.
			if (!dbConnPool.getPoolType().equals(NON_SHARED)) {
				XMLTree dbaConnTree = dbConnPoolTree.getFirstElement(DBA_CONNECTION);
				if (dbaConnTree != null) {
					// The forced-close flag is read with "false" as the default; the DBA URL and
					// arguments are passed as raw text.
					dbConnPool.setForcedClose(dbaConnTree.getAttributeDefault(FORCED_CLOSE, "false"));
					dbConnPool.setDBAConnectionUrl(dbaConnTree.getAttribute(DBA_CONNECTION_URL));
					dbConnPool.setDBAConnectionArguments(dbaConnTree.getAttribute(DBA_CONNECTION_ARGUMENTS));
				}
				XMLTree dbPoolControlTree = dbConnPoolTree.getFirstElement(DB_POOL_CONTROL);
				if (dbPoolControlTree != null) {
					// Initial capacity and increment rate default to "1", while max capacity is
					// passed raw and may be null.
					dbConnPool.setInitCapacity(dbPoolControlTree.getAttributeDefault(INIT_CAPACITY, "1"));
					dbConnPool.setMaxCapacity(dbPoolControlTree.getAttribute(MAX_CAPACITY));
					dbConnPool.setIncrementRate(dbPoolControlTree.getAttributeDefault(INCREMENT_RATE, "1"));

					if (dbPoolControlTree.getAttribute(MAX_IDLE_TIME_SECS) != null) {
						String maxIdleTime = dbPoolControlTree.getAttribute(MAX_IDLE_TIME_SECS);
						int maxIdleTimeVal = -1;
						try {
							// The idle time is stored as parsed, so "600" stays "600"; non-integer
							// text skips the setter.
							maxIdleTimeVal = Integer.parseInt(maxIdleTime);
							dbConnPool.setMaxIdleTime(String.valueOf(maxIdleTimeVal));
						} catch (Exception e) {
						}
					}

					if (dbPoolControlTree.getAttribute(MAX_ALIVE_TIME_WHEN_REQ) != null) {
						String maxAliveTime = dbPoolControlTree.getAttribute(MAX_ALIVE_TIME_WHEN_REQ);
						int maxAliveTimeVal = -1;
						try {
							// Scaled to milliseconds only when the text parses, so "30" becomes
							// "30000".
							maxAliveTimeVal = Integer.parseInt(maxAliveTime);
							dbConnPool.setMaxAliveTimeWhenRequest(String.valueOf(maxAliveTimeVal * 1000));
						} catch (Exception e) {
						}
					}

					// The pooling rule defaults to "lifo".
					dbConnPool.setPoolingRule(dbPoolControlTree.getAttributeDefault(CONNECTION_POOLING_RULE, "lifo"));
				}
			}

			// The remaining attributes apply to every pool type, including non-shared pools.
			dbConnPool.setDynamicIncrement(dbConnPoolTree.getAttributeDefault(DYNAMIC_INCREMENT, "false"));

			if (dbConnPoolTree.getAttribute(CONNECTION_TIMEOUT_SECS) != null) {
				String value = dbConnPoolTree.getAttribute(CONNECTION_TIMEOUT_SECS);
				int intValue = 10;
				try {
					// Non-integer text falls back to 10 seconds, so the stored timeout is then
					// "10000".
					intValue = Integer.parseInt(value);
				} catch (Exception e) {
				}
				dbConnPool.setConnectionTimeOut(String.valueOf(intValue * 1000));
			}

			if (dbConnPoolTree.getAttribute(MAX_ACTIVE_TIME_SECS) != null) {
				String value = dbConnPoolTree.getAttribute(MAX_ACTIVE_TIME_SECS);
				int intValue = -1;
				try {
					// The setter is inside the try, so non-integer text leaves the max active time
					// unset; "60" gives "60000".
					intValue = Integer.parseInt(value);
					dbConnPool.setMaxActiveTime(String.valueOf(intValue * 1000));
				} catch (Exception e) {
				}
			}

			// The close flag defaults to "false"; max use count and both delays default to "-1"
			// and are passed unscaled.
			dbConnPool.setCloseLongActiveConnection(dbConnPoolTree.getAttributeDefault(CLOSE_LONG_ACTIVE_CONNECTION, "false"));

			dbConnPool.setMaxUseCount(dbConnPoolTree.getAttributeDefault(MAX_USE_COUNT, "-1"));
			dbConnPool.setLoginDelay(dbConnPoolTree.getAttributeDefault(LOGIN_DELAY_MILLIS, "-1"));
			dbConnPool.setCloseDelay(dbConnPoolTree.getAttributeDefault(CLOSE_DELAY_MILLIS, "-1"));
		} catch (DescriptorException de) {
			String msg = ErrorMsgManager.getLocalizedString(de);
			throw new XMLConverterException(msg);
		}
		// Returned only after every setter succeeded without a DescriptorException.
		return dbConnPool;
	}

	/**
	 * Reads the optional DistributedSession child of the container and returns null when there is
	 * none.
	 */
	private DistributedSessionDescriptor getDistributedSessionDescriptor(XMLTree xmlTree) throws XMLConverterException {
		XMLTree dsTree = xmlTree.getFirstElement(DISTRIBUTED_SESSION);
		if (dsTree == null)
			return null;

		DistributedSessionDescriptor dsDesc = new DistributedSessionDescriptor();
		// Session routing defaults to "true" when the attribute is absent.
		String sessionRouting = dsTree.getAttributeDefault(SESSION_ROUTING, "true");
		dsDesc.setSessionRouting(sessionRouting);

		// The session server may be null when the element has no SessionServer child, and it is
		// stored as is.
		SessionServerDescriptor sessionServerDesc = getSessionServerDescriptor(dsTree);
		dsDesc.setSessionServerDescriptor(sessionServerDesc);

		return dsDesc;
	}

	/**
	 * Reads the optional SessionServer child and returns null when it is absent; ServerName,
	 * MaxCapacity and TimeoutMilliSec are required and each missing one fails with error 5147.
	 */
	private SessionServerDescriptor getSessionServerDescriptor(XMLTree xmlTree) throws XMLConverterException {
		XMLTree sessionServerTree = xmlTree.getFirstElement(SESSION_SERVER);
		if (sessionServerTree == null)
			return null;

		SessionServerDescriptor sessionServer = new SessionServerDescriptor();
		try {
			String sessionName = sessionServerTree.getAttribute(SESSION_SERVER_NAME);
			if (sessionName == null)
				throw new XMLConverterException(5147, new String[] { SESSION_SERVER_NAME, "setting required" });
			// Each required value is checked before its setter, so a descriptor is never left with
			// only some of the three fields applied before the failure.
			sessionServer.setServerName(sessionName);

			String maxCapacity = sessionServerTree.getAttribute(SESSION_MAX_CAPACITY);
			if (maxCapacity == null)
				throw new XMLConverterException(5147, new String[] { SESSION_MAX_CAPACITY, "setting required" });
			sessionServer.setMaxCapacity(maxCapacity);

			String timeout = sessionServerTree.getAttribute(SESSION_TIMEOUT);
			if (timeout == null)
				throw new XMLConverterException(5147, new String[] { SESSION_TIMEOUT, "setting required" });
			sessionServer.setTimeoutMilliSec(timeout);

			// The backup server name is set only when present, so an absent attribute never
			// reaches the setter as null.
			if (sessionServerTree.getAttribute(SESSION_BACKUP_SERVER) != null)
				sessionServer.setBackupServerName(sessionServerTree.getAttribute(SESSION_BACKUP_SERVER));

			// Increment rate and initial capacity both default to "1".
			sessionServer.setIncrementRate(sessionServerTree.getAttributeDefault(SESSION_INCREMENT_RATE, "1"));

			sessionServer.setInitCapacity(sessionServerTree.getAttributeDefault(SESSION_INIT_CAPACITY, "1"));
		} catch (DescriptorException d) {
			String msg = ErrorMsgManager.getLocalizedString(d);
			throw new XMLConverterException(msg);
		}
		// Returned only after every required attribute was found and every setter succeeded.
		return sessionServer;
	}

}
