/*
 * Runs one web application inside a virtual host and serves as its ServletContext. The constructor
 * reads the context descriptor: it trims the paths, merges the JSP directories, and builds the
 * user logger and path aliasing. init() then resolves the doc base, and init0() creates the
 * working directories and the class loader, reads the web descriptor, binds the runtime
 * descriptor, deploys web services and registers the naming environment. start() builds the
 * listener and servlet managers, applies the web-common and web-app settings, starts listeners and
 * filters, preloads servlets and may precompile JSPs. A reload waits until the thread count
 * tracked by increase/decreaseExecutionThread reaches zero, then backs up attributes and sessions
 * and runs destroy(true) followed by start(true).
 */
package jeus.servlet.engine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;

import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletException;
import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.deploy.io.runtime.WebRuntimeDDFile;
import jeus.management.j2ee.WebModule;
import jeus.management.j2ee.servlet.ServletInfo;
import jeus.security.base.Domain;
import jeus.security.base.Policy;
import jeus.security.container.web.ServletSecurity;
import jeus.security.util.LoginUtil;
import jeus.container.namingenv.NamingEnvManager;
import jeus.container.namingenv.NamingEnvironment;
import jeus.servlet.common.WebContainerControlException;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.ConfigUtil;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextParamDescriptor;
import jeus.servlet.deployment.descriptor.ListenerDescriptor;
import jeus.servlet.deployment.descriptor.ResponseHeaderDescriptor;
import jeus.servlet.deployment.descriptor.ServletDescriptor;
import jeus.servlet.deployment.descriptor.SessionCookieDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.deployment.descriptor.WebCommonDescriptor;
import jeus.servlet.deployment.descriptor.bind.ContextDescriptorJB;
import jeus.servlet.jsp.JspConfig;
import jeus.servlet.jsp.JspEngine;
import jeus.servlet.jsp.compiler.JavaCompiler;
import jeus.servlet.jsp.compiler.JspCompileException;
import jeus.servlet.jsp.compiler.batch.CompileContext;
import jeus.servlet.jsp.resource.JspResourceProvider;
import org.apache.jasper.EmbeddedServletOptions;
import org.apache.jasper.JspCompilationContext;
import org.apache.jasper.Options;
import org.apache.jasper.compiler.JspRuntimeContext;
import jeus.servlet.listener.ListenerManager;
import jeus.servlet.loader.ClassLoadManager;
import jeus.servlet.loader.ContextLoader;
import jeus.servlet.loader.JspReloader;
import jeus.servlet.loader.ResourceCache;
import jeus.servlet.loader.WebAppContextSwitch;
import jeus.servlet.property.ContextProperties;
import jeus.servlet.servlets.ResourceServlet;
import jeus.servlet.util.FileUtil;
import jeus.servlet.util.MimeMap;
import jeus.servlet.util.SerializedObjectTable;
import jeus.servlet.util.URLResolver;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusRootClassLoader;
import java.util.concurrent.atomic.AtomicInteger;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer2;
import jeus.util.message.JeusMessage_WebContainer5_4;
import jeus.util.properties.JeusPropertyValues;
import jeus.webservices.deploy.WebservicesDeploymentException;
import jeus.webservices.deploy.client.ServiceRefDeployer;
import jeus.webservices.deploy.client.WebContainerWSStubGenerator;
import jeus.webservices.deploy.service.ServiceGenContext;
import jeus.webservices.deploy.service.ServiceGenerator;
import jeus.xml.binding.BindingHelper;
import jeus.xml.binding.j2ee.LocaleEncodingMappingType;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.ServiceImplBeanType;
import jeus.xml.binding.j2ee.WebApp;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.j2ee.WebserviceDescriptionType;
import jeus.xml.binding.j2ee.Webservices;
import jeus.xml.binding.jeusDD.JeusWebDd;
import jeus.xml.binding.jeusDD.UserLogType;
import jeus.xml.binding.webservicesHelper.ServiceRefPair;

/**
 * Shared state has several guards: the attributes table is locked for compound attribute updates,
 * reloadLock covers the execution-thread count and reload waits, requestNumLock covers the request
 * counter, and several lifecycle methods synchronize on the instance itself.
 */
public class Context implements ServletContext {
	/**
	 * Container-wide logger for lifecycle messages; messages passed to log(...) by the application
	 * go to userLogger instead.
	 */
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.engine");

	/** Server info string */
	public static final String SERVLET_ENGINE_INFO = "Jeus Web Container";

	/** Servlet major version */
	public static final int SERVLET_MAJOR_VERSION = 2;

	/** Servlet minor version */
	public static final int SERVLET_MINOR_VERSION = 4;

	/**
	 * JSP work directory name for war deployment
	 */
	public static final String WAR_JSPWORK = ".warjspwork";

	/**
	 * ServletContext name for TMPDIR
	 */
	public static final String TMP_DIR = "javax.servlet.context.tempdir";

	/**
	 * Display name of the servlet context
	 */
	private String servletContextName = null;

	/**
	 * Logger built by initLogger from the descriptor's logging settings; it stays null for a
	 * CompileContext or when configuration fails, and then log(...) output is dropped.
	 */
	private JeusLogger userLogger = null;

	/**
	 * Host this context belongs to
	 */
	private VirtualHost virtualHost = null;

	/**
	 * ServletManager
	 */
	protected ServletManager servletManager = null;

	/**
	 * ListenerManager
	 */
	private ListenerManager listenerManager = null;

	/**
	 * ContextDescriptor object You can set information through setting object
	 */
	private ContextDescriptor contextDesc;

	/**
	 * WebddDescriptor object
	 */
	private JeusWebDd webDD;

	/**
	 * ContextName
	 */
	private String contextName;

	/**
	 * Context Path
	 */
	protected String contextPath;

	/**
	 * Context DocBase
	 */
	private String docBase;

	/**
	 * Whether JSP is enabled
	 */
	private boolean jspEnable = false;

	/**
	 * JSP set
	 */
	private Hashtable jspConfigParams = null;

	/**
	 * Additional class path entries
	 */
	private Vector addedClassPath = null;

	/**
	 * Max instance pool size available for single threaded servlet
	 */
	private int maxInstancePoolSize = -1;

	/**
	 * Document base URL
	 */
	private URL ctxDocBase = null;

	/**
	 * WebAppDescriptor object
	 */
	private WebAppDescriptor webAppDesc = null;

	/**
	 * Context Session Time out
	 */
	private int sessionTimeout = -1;

	/**
	 * Context Welcome file set
	 */
	private Vector welcomeFiles = null;

	/**
	 * Context init parameters
	 */
	private Hashtable contextParams = null;

	/**
	 * Manage tag-lib information
	 */
	private Hashtable tagLibs = null;

	/**
	 * Contain to manage error-page tag information
	 */
	private Hashtable errorPages = null;

	/**
	 * MIME type set for different extension supporting
	 */
	private MimeMap mimeMap = new MimeMap();

	/**
	 * Keep context attribute temporarily
	 */
	private Hashtable attributes = new Hashtable();

	/**
	 * Backing store for context attributes, created only when the persistent context attribute
	 * property is on; getAttribute falls back to it and backupAttributes writes into it before a
	 * reload.
	 */
	private SerializedObjectTable serAttributes;

	/**
	 * Number of request processed by a context
	 */
	public int currentRequestNum = 0;

	/**
	 * Separate monitor so that counting requests does not contend with the instance lock that the
	 * lifecycle methods hold.
	 */
	private final Object requestNumLock = new Object();

	/**
	 * Processing time of a context
	 */
	public long processingTime = 0;

	/**
	 * Class loader object of context
	 */
	private ContextLoader contextLoader;

	/**
	 * Keeps every kind of environments
	 */
	private ContextEnvironment environment;

	/** the environment of the annotated classes of this application, made on first use */
	private NamingEnvManager namingEnvManager;

	/**
	 * Path aliasing of the context
	 */
	private Aliasing aliasing;

	/**
	 * Built in initParameters as "_" + group name + "/" + context name; for group "g1" and context
	 * "shop" it is "_g1/shop". It is also stored as JNDI_PREFIX in the execution context map.
	 */
	private String bindingName;

	/**
	 * Locale-to-encoding pairs taken from the web.xml locale-encoding-mapping-list by
	 * initLocaleEncoding and read by getEncoding.
	 */
	private HashMap localeEncodingMapCache;

	/**
	 * Set to the context name only when initSecurityEnvironment registers a servlet policy;
	 * execTerminate removes that policy only if no application policy was supplied.
	 */
	private String policyID;

	/**
	 * Requests are refused while this is false; init0 sets it from whether a parent class loader
	 * was given, and start sets it true at the end.
	 */
	private boolean isStarted;

	/**
	 * Management bean of the module; it may be null, and a null module makes the context count as
	 * standalone and not isolated.
	 */
	private WebModule webModule;

	/**
	 * Maps each web-service servlet name to its original servlet class, recorded by
	 * deployWebservices before that class is replaced in the descriptor.
	 */
	private Map serviceEndpointInterfaceMap;

	private Policy thisPolicy;

	private JspResourceProvider resourceProvider;

	/**
	 * Holds ApplicationName and JNDI_PREFIX; it is cleared in destroy.
	 */
	private HashMap execContextParamMap;

	/**
	 * Reload modes; execReload passes RELOAD_FORCED to the loader when the loader does not take
	 * the age-based reload path.
	 */
	public static final int RELOAD_CHECK_ON_DEMAND = 1;

	public static final int RELOAD_FORCED = 2;

	public static final int RELOAD_PERIODIC = 3;

	/**
	 * Reloading
	 */
	private volatile boolean reloading = false;

	/**
	 * Counts completed reloads done through doReload and wraps to 0 on reaching Integer.MAX_VALUE;
	 * callers pass the age they saw so that reload requests made against the same age collapse
	 * into one.
	 */
	private AtomicInteger age = new AtomicInteger();

	/**
	 * Guards numberOfExectuionThread and is the monitor that waitUntilExecutionDone waits on and
	 * decreaseExecutionThread notifies.
	 */
	private final Object reloadLock = new Object();

	/**
	 * Number of threads currently running in this context; a reload proceeds only once it reaches
	 * zero.
	 */
	private int numberOfExectuionThread = 0;

	/**
	 * Kept so that init0 can recreate the loader the same way on reload; when null the loader has
	 * no explicit parent and the context counts as started immediately.
	 */
	private ClassLoader parentClassLoader;

	/**
	 * Descriptor given to init; when non-null, init0 uses it instead of reading web.xml, including
	 * on every reload.
	 */
	private WebAppDescriptor preConfiguredWebDesc;

	/**
	 * Virtual-host properties overlaid with the context descriptor's own properties.
	 */
	private ContextProperties contextProperties;

	/**
	 * True when the module flag, the runtime descriptor or the context descriptor asks for fast
	 * deploy (checked in that order); fast deploy also turns off JSP precompilation in start.
	 */
	private boolean isFastDeploy = false;

	private ServiceGenContext serviceGenContext = null;

	/**
	 * Constructor
	 */
	public Context(VirtualHost virtualHost, ContextDescriptor desc) throws StartingException {
		// The descriptor must be stored before the properties are built from it and before
		// initParameters reads it.
		contextDesc = desc;
		this.virtualHost = virtualHost;

		// contextProperties stays null when the host has no properties; otherwise the descriptor's
		// properties override the host's.
		if (!(virtualHost.getVirtualHostProperties() == null)) {
			contextProperties = new ContextProperties(virtualHost.getVirtualHostProperties().properties);
			contextProperties.init(contextDesc.getProperties());
		}

		initParameters(false);
	}

	/**
	 * Constructor that may be used for the web admin context
	 * @param virtualHost
	 * @param desc
	 * @param isWebAdmin
	 * @throws StartingException
	 */
	protected Context(VirtualHost virtualHost, ContextDescriptor desc, boolean isWebAdmin) throws StartingException {
		// Same as the public constructor except that isWebAdmin reaches the default JSP directory
		// rule, where a root-path admin context uses the host directory without a per-context
		// subdirectory.
		contextDesc = desc;
		this.virtualHost = virtualHost;

		if (!(virtualHost.getVirtualHostProperties() == null)) {
			contextProperties = new ContextProperties(virtualHost.getVirtualHostProperties().properties);
			contextProperties.init(contextDesc.getProperties());
		}

		initParameters(isWebAdmin);
	}

	/**
	 * Initializes the parameters read from the context descriptor, including
	 * the docbase.
	 * @throws StartingException
	 */
	private void initParameters(boolean isWebAdmin) throws StartingException {
		// Without a descriptor there is nothing to configure, so start fails right away.
		if (contextDesc == null)
			throw new StartingException(JeusMessage_WebContainer2._3390);

		// should be initialized first
		if (contextProperties.PERSISTENT_CONTEXT_ATTRIBUTE.value)
			serAttributes = SerializedObjectTable.getSerializedObjectTable(true);
		else
			serAttributes = null;

		// The context path and doc base are normalized here and used by every later path
		// computation.
		contextName = contextDesc.getContextName();
		contextPath = contextDesc.getContextPath();

		// Drops one trailing slash but keeps the root path: "/shop/" becomes "/shop", while "/"
		// stays "/".
		if (contextPath != null && contextPath.length() > 1 && contextPath.endsWith("/")) {
			contextPath = contextPath.substring(0, contextPath.length() - 1);
		}

		docBase = contextDesc.getDocBase();
		// An empty doc base is rejected, because the JSP directories, tempdir, classes dir and
		// web.xml lookup are all built from it.
		if (docBase == null || docBase.equals("")) {
			throw new StartingException("Docbase must be set with a absolute path:" + docBase);
		}

		// With the trailing separator removed, later code can always append File.separator;
		// "/apps/shop/" becomes "/apps/shop".
		if (docBase != null && docBase.length() > 1 && docBase.endsWith(File.separator)) {
			docBase = docBase.substring(0, docBase.length() - 1);
		}

		// JSP support needs both the descriptor flag and the container not running in smv mode.
		jspEnable = contextDesc.isJspEnable() && !virtualHost.getContextGroup().getContainerManager().smv;
		addedClassPath = contextDesc.getAddedClassPath();
		maxInstancePoolSize = contextDesc.getMaxInstancePoolSize();
		// Copies the host's JSP settings so that per-context overrides written below leave the
		// host table unchanged.
		jspConfigParams = (Hashtable) virtualHost.getJSPConfig().clone();

		// Must run after docBase is set, since relative JSP directories are resolved against it.
		initJspConfigParameter(isWebAdmin);

		// Called only after contextName is set, since the user log is keyed by group and context
		// name.
		initLogger();

		// Built from the descriptor as first given; init0 rebuilds it after the runtime descriptor
		// is bound.
		aliasing = new Aliasing(contextDesc);

		bindingName = "_" + virtualHost.getContextGroup().getGroupName() + "/" + contextName;
		// Parameters that the container exposes to code executing in this context.
		execContextParamMap = new HashMap();
		execContextParamMap.put("ApplicationName", contextName);
		execContextParamMap.put("JNDI_PREFIX", bindingName);
	}

	/**
	 * Merges the context's JSP settings over the host copy and then settles JspWorkDir and
	 * CompileOutputDir from three sources: the web DD, the context group and the defaults.
	 */
	private void initJspConfigParameter(boolean isWebAdmin) {
		String attr, value;
		Enumeration keys;
		Hashtable localJspConf = contextDesc.getJspConfig();
		String jspWorkDirOfWebDd = null; // from web DD
		String compileOutputDirOfWebDd = null;

		if (localJspConf != null) {
			String enginename = virtualHost.getContextGroup().getContainerManager().ENGINE_NAME;
			keys = localJspConf.keys();

			while (keys.hasMoreElements()) {
				attr = (String) keys.nextElement();
				value = (String) localJspConf.get(attr);

				// Entries other than the two directories are copied as they are; an empty
				// directory value is copied too but does not count as set, so the fallback below
				// overwrites it.
				if (value.equals("") || !(attr.equals("JspWorkDir") || attr.equals("CompileOutputDir"))) {
					jspConfigParams.put(attr, value);
					continue;
				}

				// A trailing separator is added first so that "jspwork" can be appended directly.
				if (!value.endsWith(File.separator))
					value += File.separator;

				// Relative paths are resolved against the document base
				if (FileUtil.isAbsolutePath(value))
					value += "jspwork" + File.separator + enginename + File.separator;
				else
					value = docBase + File.separator + value + "jspwork" + File.separator
							+ enginename + File.separator;

				jspConfigParams.put(attr, value);
				if (attr.equals("JspWorkDir"))
					jspWorkDirOfWebDd = value;
				else
					compileOutputDirOfWebDd = value;
			}

			// Both directories came from the web DD, so no fallback is needed.
			if (jspWorkDirOfWebDd != null && compileOutputDirOfWebDd != null)
				return;
		}

		// web DD lacks at least one of the directories
		String jspWorkDirOfContextGroup = null; // from context group
		String defaultJspWorkDir = null;

		// The work directory falls back to the context group's value and, failing that, to the
		// default from getDefaultJspDirParam.
		if (jspWorkDirOfWebDd == null) {
			jspWorkDirOfContextGroup = getJspDirParamFromContextGroup("JspWorkDir");
			if (jspWorkDirOfContextGroup == null) {
				// init jspWorkDir from VH JSPConfig & Default.
				defaultJspWorkDir = getDefaultJspDirParam("JspWorkDir", isWebAdmin);
				jspConfigParams.put("JspWorkDir", defaultJspWorkDir);
			}

			// Context Group has jspWorkDir
			else
				jspConfigParams.put("JspWorkDir", jspWorkDirOfContextGroup);
		}

		String compileOutputDirOfContextGroup = null; // from context group

		// The output directory falls back in order to: the web DD work directory, the group's
		// output directory, the group's work directory and finally the default work directory;
		// useContextGroupDir marks the two group cases.
		if (compileOutputDirOfWebDd == null) // not from Webdd
		{
			if (jspWorkDirOfWebDd != null) // from Webdd
				jspConfigParams.put("CompileOutputDir", jspWorkDirOfWebDd);
			else {
				compileOutputDirOfContextGroup = getJspDirParamFromContextGroup("CompileOutputDir");
				if (compileOutputDirOfContextGroup != null) {
					jspConfigParams.put("CompileOutputDir", compileOutputDirOfContextGroup);
					jspConfigParams.put("useContextGroupDir", new Boolean(true));
				} else if (jspWorkDirOfContextGroup != null) {
					jspConfigParams.put("CompileOutputDir", jspWorkDirOfContextGroup);
					jspConfigParams.put("useContextGroupDir", new Boolean(true));
				} else {
					jspConfigParams.put("CompileOutputDir", defaultJspWorkDir);
				}
			}

		}
	}

	/**
	 * get JspConfig parameter value through ContextGroup name : JspConfigParams
	 */
	private String getJspDirParamFromContextGroup(String key) {
		// Returns null when the group has no JSP settings or lacks the key.
		Hashtable jspConfigOfWebMain = virtualHost.getContextGroup().getContextGroupDescriptor().getJspConfig();

		if (jspConfigOfWebMain != null) {
			String value = (String) jspConfigOfWebMain.get(key);
			if (value != null)
				return value;
		}

		return null;
	}

	/**
	 * get JspConfig parameter value through Virtual host name : JspConfigParams
	 */
	private String getDefaultJspDirParam(String key, boolean isWebAdmin) {
		// A WAR deployment always uses "<docBase>/WEB-INF/.warjspwork/" whatever the key;
		// otherwise the host value gets a per-context subdirectory, so host "/jsp/" and context
		// "shop" give "/jsp/shop/". The result is null when the host has no value.
		if (contextDesc.isWarDeploy()) {
			return docBase + File.separator + "WEB-INF" + File.separator + WAR_JSPWORK + File.separator;
		} else {
			Hashtable jspConfigOfVirutualHost = virtualHost.getJSPConfig();
			String value = (String) jspConfigOfVirutualHost.get(key);

			if (value != null) {
				String base = ContextGroup.convertSpecialCharacter(contextName) + File.separator;

				// The root-path admin context shares the host directory itself.
				if (contextPath.equals("/") && isWebAdmin)
					base = "";

				value = value + base;
				return value;
			}

			return value;
		}
	}

	/**
	 * initialize user logger from the logging settings of the context
	 * descriptor. If it fails, the error is logged and ignored.
	 */
	private void initLogger() {
		// Batch compile contexts have no user log.
		if (this instanceof CompileContext)
			return;

		UserLogType ulog = contextDesc.getLogging();
		try {
			// Failures are logged and not thrown, so the context still starts, but without a user
			// logger.
			userLogger = ConfigUtil.configureWebDDUserLog(ulog, virtualHost.getContextGroup().getGroupName(), contextName);
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_WebContainer2._3853_LEVEL))
				logger.log(JeusMessage_WebContainer2._3853_LEVEL, JeusMessage_WebContainer2._3853, contextName, t);
		}
	}

	/**
	 * Initializes the context: resolves the docbase, creates the class loader
	 * and reads the deployment descriptors.
	 */
	public void init(boolean configByXML, WebAppDescriptor webDesc, Policy appPolicy, ClassLoader classloader,
			WebModule webModule) throws StartingException {
		// Policy and module are stored first because init0 and initSecurityEnvironment read them.
		thisPolicy = appPolicy;
		this.webModule = webModule; // may be null
		if (this.webModule != null) {
			// Gives the management bean a back reference to this context.
			this.webModule.setContext(this);
		}

		// Both values are stored in fields because start(true) calls init0 again on reload.
		parentClassLoader = classloader;
		preConfiguredWebDesc = webDesc;

		// resolve docbase URL
		try {
			// A doc base that cannot be turned into a URL aborts the start, since resources and
			// the class loader are located through this URL.
			ctxDocBase = URLResolver.resolve(docBase);
		} catch (Exception ex) {
			if (logger.isLoggable(JeusMessage_WebContainer2._3391_LEVEL))
				logger.log(JeusMessage_WebContainer2._3391_LEVEL, JeusMessage_WebContainer2._3391, new String[] { contextName, docBase },
						ex);

			throw new StartingException(JeusMessage_WebContainer2._3391, new String[] { contextName, docBase });
		}

		// init0 holds the steps that reload repeats; init adds only the one-time setup around it.
		init0();

		if (logger.isLoggable(JeusMessage_WebContainer2._3406_LEVEL))
			logger.log(JeusMessage_WebContainer2._3406_LEVEL, JeusMessage_WebContainer2._3406, contextName);
	}

	/**
	 * Creates the working directories and the context loader and reads the
	 * deployment descriptors
	 */
	private void init0() throws StartingException {
		// Create TMPDIR
		File tmpDir = new File(docBase + File.separator + "WEB-INF" + File.separator + "tempdir");
		// The temp directory is created when absent and published under the standard tempdir
		// attribute; backupAttributes puts it back after clearing attributes.
		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		synchronized (attributes) {
			attributes.put(TMP_DIR, tmpDir);
		}

		// Create classes dir
		File classesDir = new File(docBase + File.separator + "WEB-INF" + File.separator + "classes");
		if (!classesDir.exists())
			classesDir.mkdirs();

		// Create context loader
		ClassLoadManager loadManager = virtualHost.getContextGroup().getContainerManager().getClassLoadManager();
		// Must come after ctxDocBase is resolved; a parent loader marks the context as not yet
		// started until start completes.
		if (parentClassLoader == null) {
			contextLoader = loadManager.createContextLoader(ctxDocBase, this);
			isStarted = true;
		} else {
			contextLoader = loadManager.createContextLoader(ctxDocBase, this, parentClassLoader);
			isStarted = false;
		}

		// In smv mode the web descriptor is a serialized WebAppDescriptor read as a class-path
		// resource through the new loader, not web.xml; if that resource is absent the start
		// fails, and an optional second resource is merged into it.
		if (virtualHost.getContextGroup().getContainerManager().smv) // SMV mode
		{
			try {
				URL url = contextLoader.getResource("com/tmaxsoft/Config.class");
				if (url == null) {
					if (logger.isLoggable(JeusMessage_WebContainer2._3408_LEVEL))
						logger.log(JeusMessage_WebContainer2._3408_LEVEL, JeusMessage_WebContainer2._3408);
					throw new StartingException("cannot find configuration class : com.tmaxsoft.Config");
				}
				ObjectInputStream oin = new ObjectInputStream(url.openStream());
				try {
					webAppDesc = (WebAppDescriptor) oin.readObject();
				} finally {
					oin.close();
				}

				url = contextLoader.getResource("com/tmaxsoft/JspConfig.class");
				if (url != null) {
					oin = new ObjectInputStream(url.openStream());
					try {
						WebAppDescriptor jspmap = (WebAppDescriptor) oin.readObject();
						webAppDesc.merge(jspmap);
					} finally {
						oin.close();
					}
				}
			} catch (StartingException se) {
				throw se;
			} catch (Exception e) {
				if (logger.isLoggable(JeusMessage_WebContainer2._3408_LEVEL))
					logger.log(JeusMessage_WebContainer2._3408_LEVEL, JeusMessage_WebContainer2._3408, e);
				throw new StartingException(e);
			}
		} else // normal mode
		{
			// Normal mode prefers the descriptor given to init and reads web.xml only when none
			// was given.
			if (preConfiguredWebDesc != null)
				webAppDesc = preConfiguredWebDesc;
			else {
				// read web DD
				try {
					webAppDesc = readWebConfigByXML();
				} catch (Exception e) {
					if (e instanceof StartingException)
						throw (StartingException) e;
					else
						throw new StartingException(e);
				}
			}
		}

		// Binding sets webDD, which the fast-deploy and keep-generated checks,
		// initSecurityEnvironment and deployWebservicesRefs depend on, so it must come before
		// them.
		contextDesc = getBindedDescriptor(contextDesc);

		// Rebuilt because the bound descriptor may carry different aliasing.
		aliasing = new Aliasing(contextDesc);

		// Precedence: a module flag of true wins, then an explicitly set runtime-DD value, then
		// the context descriptor; if none applies, the value stays false.
		if (webModule != null && webModule.isFastDeploy()) {
			isFastDeploy = true;
		} else if (webDD != null && webDD.isSetFastDeploy()) {
			isFastDeploy = webDD.isFastDeploy();
		} else if (contextDesc.isFastDeploy() != null) {
			isFastDeploy = contextDesc.isFastDeploy();
		}

		// Same precedence as fast deploy, starting from false.
		boolean isKeepGenerated = false;
		if (webModule != null && webModule.isKeepGenerated()) {
			isKeepGenerated = true;
		} else if (webDD != null && webDD.isSetKeepGenerated()) {
			isKeepGenerated = webDD.isKeepGenerated();
		} else if (contextDesc.isKeepGenerated() != null) {
			isKeepGenerated = contextDesc.isKeepGenerated();
		}

		// JSP resource provider
		if (contextDesc.getJspResource() != null) {
			// The provider class is loaded through the context loader; any failure clears the
			// provider and aborts the start.
			if (contextDesc.getJspResource().isSetProviderClass()) {
				String providerClassName = contextDesc.getJspResource().getProviderClass();
				try {

					if (contextLoader != null) {
						Class providerClass = contextLoader.loadClass(providerClassName);
						resourceProvider = (JspResourceProvider) providerClass.newInstance();

						if (logger.isLoggable(JeusMessage_WebContainer5_4._5693_LEVEL)) {
							logger.log(JeusMessage_WebContainer5_4._5693_LEVEL, JeusMessage_WebContainer5_4._5693, providerClassName);
						}
					}
				} catch (Exception e) {
					resourceProvider = null;
					if (logger.isLoggable(JeusMessage_WebContainer5_4._5694_LEVEL)) {
						logger.log(JeusMessage_WebContainer5_4._5694_LEVEL, JeusMessage_WebContainer5_4._5694, providerClassName, e);
					}
					throw new StartingException(JeusMessage_WebContainer5_4._5694, e);
				}
			}
		}
		// Needs webAppDesc, which is settled only at this point.
		initLocaleEncoding();

		try {
			// Runs before the environment is built; the changes it makes to webAppDesc (servlet
			// classes swapped, a listener added) are what start later configures.
			deployWebservices(isFastDeploy, isKeepGenerated);
		}
		catch(Exception e) {
			throw new StartingException(e.getMessage(), e);
		}
		
		environment = new ContextEnvironment(webAppDesc, this);
		// The security environment is set up only for category values 1 and 2.
		if (JeusPropertyValues.JEUS_CATEGORY == 1 || JeusPropertyValues.JEUS_CATEGORY == 2)
			initSecurityEnvironment(thisPolicy);

		// Must precede deployWebservicesRefs, which binds service references under this
		// environment's root.
		environment.registerEnvironments();
		deployWebservicesRefs(isFastDeploy, isKeepGenerated);
	}

	/**
	 * Returns the descriptor bound with the runtime descriptor (webDD), which it also stores; it
	 * falls back to the plain descriptor when no runtime descriptor can be read.
	 */
	private ContextDescriptor getBindedDescriptor(ContextDescriptor _contextDesc) {
		if (_contextDesc instanceof ContextDescriptorJB) {
			// only initialization.
			this.webDD = ((ContextDescriptorJB) _contextDesc).getElement();
			return _contextDesc;
		} else {
			// try to load jeus-web-dd file
			AbstractArchive docArchive = null;
			// The first attempt ignores read errors; the second below repeats the read and logs
			// any failure before giving up.
			try {
				docArchive = FileArchiveFactory.openArchiveStatic(docBase);
				WebRuntimeDDFile webDDFile = new WebRuntimeDDFile(this.contextName);
				if (webDDFile.existsDescriptorFile(docArchive)) {
					webDD = (JeusWebDd) webDDFile.getDeploymentDescriptor(docArchive);
				}
			} catch (IOException e) {
				// do nothing
			} catch (JAXBException e) {
			} finally {
				closeArchive(docArchive);
			}

			// retry loading jeus-web-dd file, logging failures
			if (webDD == null) {
				docArchive = null;
				try {
					docArchive = FileArchiveFactory.openArchiveStatic(docBase);
					WebRuntimeDDFile webDDFile = new WebRuntimeDDFile(this.contextName);
					if (webDDFile.existsDescriptorFile(docArchive)) {
						webDD = (JeusWebDd) webDDFile.getDeploymentDescriptor(docArchive);
					}
				} catch (IOException e1) {
					if (logger.isLoggable(JeusMessage_WebContainer2._3700_LEVEL)) {
						logger.log(JeusMessage_WebContainer2._3700_LEVEL, JeusMessage_WebContainer2._3700, e1);
					}

					return _contextDesc;
				} catch (JAXBException e) {
					if (logger.isLoggable(JeusMessage_WebContainer2._3700_LEVEL)) {
						logger.log(JeusMessage_WebContainer2._3700_LEVEL, JeusMessage_WebContainer2._3700, e);
					}

					return _contextDesc;
				} finally {
					closeArchive(docArchive);
				}

				if (webDD == null) {
					return _contextDesc;
				}
			}

			// binding ContextDescriptor(jeus-web.xml binding class) object
			try {
				// Wraps the plain descriptor together with the runtime element; if this fails,
				// webDD stays set and the plain descriptor is returned.
				ContextDescriptorJB contextDescJB = new ContextDescriptorJB();
				contextDescJB.setDescritpor(_contextDesc);
				contextDescJB.setElement(webDD);
				return contextDescJB;
			} catch (Exception e) {
				if (logger.isLoggable(JeusMessage_WebContainer2._3700_LEVEL)) {
					logger.log(JeusMessage_WebContainer2._3700_LEVEL, JeusMessage_WebContainer2._3700, e);
				}

				e.printStackTrace();
			}

			return _contextDesc;
		}
	}

	/**
	 * Errors on close are ignored so that cleanup cannot hide the result of the read.
	 */
	private static void closeArchive(AbstractArchive archive) {
		if (archive != null) {
			try {
				archive.close();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * Return listener manager
	 */
	public ListenerManager getListenerManager() {
		return listenerManager;
	}

	/**
	 * The session id cookie of this context, from its context group's response header settings;
	 * null when the group has none.
	 */
	public SessionCookieDescriptor getSessionCookieDescriptor() {
		ResponseHeaderDescriptor rh = virtualHost.getContextGroup().getContextGroupDescriptor().getResponseHeaderDescriptor();
		return rh == null ? null : new SessionCookieDescriptor(rh);
	}

	public boolean isSessionShared() {
		return virtualHost.getContextGroup().isSharedSession();
	}

	public boolean isSessionDistributable() {
		return virtualHost.getContextGroup().isClusteredSession();
	}

	/**
	 * Reads web.xml of the context, falling back to the system web.xml
	 */
	private WebAppDescriptor readWebConfigByXML() throws Exception {
		// Uses "<docBase>/WEB-INF/web.xml" when it exists and otherwise "web.xml" in the container
		// config directory; a "file:" prefix is stripped and a trailing separator added, so
		// "/apps/shop" gives "/apps/shop/WEB-INF/web.xml".
		boolean isSystemConfig = false;
		String myConfigPath = docBase;
		String systemConfigPath = virtualHost.getContextGroup().getContainerManager().CONFIG_DIR;
		File myConfigFile = null, systemConfigFile = null, configFile = null;
		String configPath = null;

		if (myConfigPath != null && !myConfigPath.endsWith(File.separator))
			myConfigPath += File.separator;

		if (systemConfigPath != null && !systemConfigPath.endsWith(File.separator))
			systemConfigPath += File.separator;

		if (myConfigPath != null && myConfigPath.startsWith("file:"))
			myConfigPath = myConfigPath.substring(5);

		if (systemConfigPath != null && systemConfigPath.startsWith("file:"))
			systemConfigPath = systemConfigPath.substring(5);

		myConfigFile = new File(myConfigPath + "WEB-INF" + File.separator + "web.xml");
		systemConfigFile = new File(systemConfigPath + "web.xml");

		if (myConfigFile.exists()) {
			configPath = myConfigPath;
			configFile = myConfigFile;
			isSystemConfig = false;
		} else {
			configPath = systemConfigPath;
			configFile = systemConfigFile;
			isSystemConfig = true;

			// If neither file exists, an empty descriptor is returned instead of failing.
			if (!configFile.exists()) {
				// could not found config file
				if (logger.isLoggable(JeusMessage_WebContainer2._3467_LEVEL))
					logger.log(JeusMessage_WebContainer2._3467_LEVEL, JeusMessage_WebContainer2._3467, contextName);

				return new WebAppDescriptor();
			}
		}

		// read web DD
		WebAppDescriptor desc = ConfigUtil.readWebAppDescriptor(configPath, isSystemConfig);
		if (logger.isLoggable(JeusMessage_WebContainer2._3392_LEVEL))
			logger.log(JeusMessage_WebContainer2._3392_LEVEL, JeusMessage_WebContainer2._3392, new String[] { contextName, configPath });

		return desc;
	}

	/**
	 * Web common descriptor set (web-common-dd)
	 */
	private void configureWebCommon(WebCommonDescriptor webCommonDesc) {
		// start calls this twice, first with the group's common settings and then with the
		// application's, so the application's set values win, while MIME mappings add up across
		// both calls.
		int tmpSessionTimeout;
		Hashtable mimeMappings;
		Vector tmpWelcomeFiles;
		Hashtable tmpErrorPages;
		Hashtable tmpTagLibs;

		if (webCommonDesc == null)
			return;

		tmpSessionTimeout = webCommonDesc.getSessionTimeout();
		// Integer.MIN_VALUE marks an unset timeout, which keeps the current value.
		if (tmpSessionTimeout != Integer.MIN_VALUE)
			sessionTimeout = tmpSessionTimeout;

		mimeMappings = webCommonDesc.getMimeMappings();
		if (mimeMappings != null) {
			Enumeration keys = mimeMappings.keys();
			while (keys.hasMoreElements()) {
				String extension = (String) keys.nextElement();
				String mimeType = (String) mimeMappings.get(extension);
				
				mimeMap.addContentType(extension, mimeType);
			}
		}

		tmpWelcomeFiles = webCommonDesc.getWelcomeFileList(); // (Vector)
		if (tmpWelcomeFiles != null)
			welcomeFiles = tmpWelcomeFiles;

		// Passed on every call, so the servlet manager always holds the latest list, which may be
		// null.
		servletManager.setWelcomeFiles(welcomeFiles);

		tmpErrorPages = webCommonDesc.getErrorPages();
		if (tmpErrorPages != null)
			errorPages = tmpErrorPages;

		tmpTagLibs = webCommonDesc.getTagLibs();
		if (tmpTagLibs != null)
			tagLibs = tmpTagLibs;
	}

	/**
	 * Configure web app
	 */
	private void configureWebApp(WebModule webModule) {
		// Context parameter
		servletContextName = webAppDesc.getServletContextName();
		// Context parameters are added into contextParams; a later parameter with the same name
		// replaces an earlier one.
		Vector params = webAppDesc.getContextParams();
		
		if (params != null) {
			ContextParamDescriptor paramDesc;
			String name;
			String value;

			if (contextParams == null)
				contextParams = new Hashtable();

			for (int i = 0; i < params.size(); i++) {
				paramDesc = (ContextParamDescriptor) params.elementAt(i);
				name = paramDesc.getParamName();
				value = paramDesc.getParamValue();

				contextParams.put(name, value);
			}
		}

		// Common web app descriptor
		WebAppDescriptor commonWebAppDesc = virtualHost.getContextGroup().getCommonWebAppDescriptor();

		// In smv mode the group's common web app descriptor is ignored.
		if (virtualHost.getContextGroup().getContainerManager().smv)
			commonWebAppDesc = null;

		// Process listeners
		ArrayList listenerDescs;
		// Common listeners are registered before the application's own.
		listenerManager.addListeners(commonWebAppDesc == null ? null : commonWebAppDesc.getListenerDescriptors());
		listenerDescs = webAppDesc.getListenerDescriptors();
		listenerManager.addListeners(listenerDescs);

		// Filter process
		HashMap filterDefs = webAppDesc.getFilterDefs();
		ArrayList filterMaps = webAppDesc.getFilterMappings();
		// Filters combine the common definitions, the application's and the login filter from the
		// environment, so the environment must already exist, as init0 ensures.
		servletManager.initFilters(commonWebAppDesc == null ? null : commonWebAppDesc.getFilterDefs(),
				commonWebAppDesc == null ? null : commonWebAppDesc.getFilterMappings(), filterDefs, filterMaps,
				environment.getLoginFilterDef(), environment.getLoginFilterMaps());

		// Servlet process
		servletManager.initServlets(commonWebAppDesc == null ? null : commonWebAppDesc.getServletDescriptors(),
				commonWebAppDesc == null ? null : commonWebAppDesc.getServletMappings(), webAppDesc.getServletDescriptors(),
				webAppDesc.getServletMappings(), webModule);
	}

	/**
	 * A context with no module counts as standalone.
	 */
	public boolean isStandaloneContext() {
		if (webModule == null)
			return true;
		else
			return webModule.isStandaloneContext();
	}

	/**
	 * Set ContextDescriptor
	 */
	public void setContextDescriptor(ContextDescriptor desc) {
		contextDesc = desc;
	}

	public void setAutoReload(String reload) throws WebContainerControlException {
		contextDesc.setAutoReload(reload);
	}

	/**
	 * get ContextDesc
	 */
	public ContextDescriptor getContextDescriptor() {
		return contextDesc;
	}

	public VirtualHost getVirtualHost() {
		return virtualHost;
	}

	/**
	 * return contexpath
	 */
	public String getContextPath() {
		return contextPath;
	}

	/**
	 * return context name
	 */
	public String getContextName() {
		return contextName;
	}

	/**
	 * @return JNDI binding name of this context
	 */
	public final String getBindingName() {
		return bindingName;
	}

	/**
	 * return doc base
	 */
	public String getDocBase() {
		return docBase;
	}

	/**
	 * The doc base as a file system path, without a "file:" prefix.
	 */
	public String getRealDocBase() {
		// A doc base of "file:/apps/shop" gives "/apps/shop".
		return docBase != null && docBase.startsWith("file:") ? docBase.substring(5) : docBase;
	}

	/**
	 * The error log of the context's group.
	 */
	public jeus.servlet.util.ErrorLogger getErrorLogger() {
		return virtualHost.getContextGroup().getErrorLogger();
	}

	/**
	 * return ctxDocBase
	 */
	public URL getCtxDocBase() {
		return ctxDocBase;
	}

	/**
	 * return contextloader
	 */
	public ContextLoader getContextLoader() {
		return contextLoader;
	}

	public boolean isIsolatedStandalone() {
		if (webModule == null)
			return false;
		else
			return webModule.isIsolatedStandalone();
	}

	String getWebServiceURL() {
		return contextDesc.getWebServiceURL();
	}

	/**
	 * return containermanager
	 */
	public WebContainerManager getContainerManager() {
		return virtualHost.getContextGroup().getContainerManager();
	}

	/**
	 * The naming environment of the application's annotated classes; its entries are looked up
	 * under the context's environment root, where ContextEnvironment binds the descriptor's.
	 */
	public synchronized NamingEnvManager getNamingEnvManager() {
		if (namingEnvManager == null && environment != null) {
			// Only the environment root without its trailing slash is used, so "a/b/" becomes
			// "a/b"; the result stays null until the environment exists, and destroy clears it so
			// that it is rebuilt after a reload.
			String root = environment.getEnvRoot();
			if (root.endsWith("/"))
				root = root.substring(0, root.length() - 1);
			namingEnvManager = new NamingEnvManager(new NamingEnvironment(), root);
		}
		return namingEnvManager;
	}

	/**
	 * The naming context of the environment root, made when nothing is bound there yet.
	 */
	public javax.naming.Context getEnvContext() throws NamingException {
		// Looks up the root with local bindings on and creates the subcontext only when the lookup
		// reports the name as not found.
		Hashtable envs = new Hashtable();
		envs.put("jeus.jndi.jns.localbindings", "true");
		InitialContext ctx = new InitialContext(envs);
		String root = environment.getEnvRoot();
		if (root.endsWith("/"))
			root = root.substring(0, root.length() - 1);
		try {
			return (javax.naming.Context) ctx.lookup(root);
		} catch (NameNotFoundException e) {
			return ctx.createSubcontext(root);
		}
	}

	/**
	 * return ContextEnv
	 */
	public ContextEnvironment getContextEnvironment() {
		return environment;
	}

	public String getServletContextName() {
		return servletContextName;
	}

	public ServletManager getServletManager() {
		return servletManager;
	}

	/**
	 * ServletContext interface function: get resource path set
	 */
	public Set getResourcePaths(String path) {
		// Lists one directory level below path; each entry's file-system prefix is replaced by
		// path and separators become "/", so "/img" over a directory holding a.png gives
		// "/img/a.png". A non-directory yields a set holding only path itself, and an unknown path
		// yields null.
		URL url;
		String realpath;
		ArrayList list;
		TreeSet set;
		String item;

		if (path == null)
			return null;

		try {
			url = getResource(path);
			if (url == null)
				return null;
		} catch (MalformedURLException mue) {
			return null;
		}

		realpath = url.getFile();
		if (!new File(realpath).isDirectory()) {
			HashSet set2 = new HashSet();
			set2.add(path);
			return set2;
		}

		if (!realpath.endsWith("/") && !realpath.endsWith("\\"))
			realpath += File.separator;
		if (!path.endsWith("/"))
			path += "/";

		list = new ArrayList();
		FileUtil.listFiles(realpath, list);

		// A TreeSet returns the entries in sorted order.
		set = new TreeSet();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			item = (String) list.get(i);
			item = item.substring(realpath.length());
			set.add(path + item.replace(File.separatorChar, '/'));
		}

		return set;
	}

	/**
	 * Same as getResourcePaths but collects entries recursively through
	 * FileUtil.listFilesRecursively.
	 */
	public Set getResourcePathsAll(String path) {
		URL url;
		String realpath;
		ArrayList list;
		TreeSet set;
		String item;

		if (path == null)
			return null;

		try {
			url = getResource(path);
			if (url == null)
				return null;
		} catch (MalformedURLException mue) {
			return null;
		}

		realpath = url.getFile();
		if (!new File(realpath).isDirectory()) {
			HashSet set2 = new HashSet();
			set2.add(path);
			return set2;
		}

		if (!realpath.endsWith("/") && !realpath.endsWith("\\"))
			realpath += File.separator;
		if (!path.endsWith("/"))
			path += "/";

		list = new ArrayList();
		FileUtil.listFilesRecursively(realpath, list);

		set = new TreeSet();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			item = (String) list.get(i);
			item = item.substring(realpath.length());
			set.add(path + item.replace(File.separatorChar, '/'));
		}

		return set;
	}

	/**
	 * get refined request URI
	 */
	public String getRequestURIByPath(String path) {
		// Assumes the path begins with the context path: "/shop/index.jsp" in context "/shop"
		// gives "/index.jsp".
		return path.substring(contextPath.length());
	}

	/**
	 * When error occurs find matching errorpage mapping with inputted errorcode
	 * and exception
	 */
	public final String getErrorPage(String errorCode, Throwable t) {
		// Search order: the error code, the exact exception class, then each superclass up to but
		// not including Object, and finally the root cause of a ServletException searched the same
		// way without a code. An IOException subclass with no mapping of its own matches a mapping
		// for java.io.IOException.
		if (errorPages == null)
			return null;

		if (errorCode != null) {
			String page = (String) errorPages.get(errorCode);

			if (page != null)
				return page;
		}

		if (t == null)
			return null;

		String page = null;
		Class klass = t.getClass();
		String exceptionClassName = klass.getName();

		page = (String) errorPages.get(exceptionClassName);
		if (page != null)
			return page;

		// A bare Throwable has only Object above it, so the search ends here.
		if (exceptionClassName.equals("java.lang.Throwable"))
			return null;

		while ((klass = klass.getSuperclass()) != null) {
			exceptionClassName = klass.getName();
			if (exceptionClassName.equals("java.lang.Object"))
				break;

			page = (String) errorPages.get(exceptionClassName);
			if (page != null)
				return page;
		}

		if (t instanceof ServletException) {
			// for JSP
			Throwable t2 = ((ServletException) t).getRootCause();
			// Recurses with a null code so that only the cause's class chain is searched.
			if (t2 != null)
				return getErrorPage(null, t2);
		}

		return null;
	}

	public ObjectName getWebModuleObjectName() {
		if (webModule != null)
			return webModule.getObjectName();
		else
			return null;
	}

	/**
	 * return welcome file set
	 */
	public Vector getWelcomeFiles() {
		return welcomeFiles;
	}

	/**
	 * return session timeout
	 */
	public int getSessionTimeOut() {
		return sessionTimeout;
	}

	/**
	 * check if jsp is available
	 */
	public boolean enableJSP() {
		return jspEnable;
	}

	/**
	 * return jsp setting value
	 */
	public Hashtable getJSPConfig() {
		return jspConfigParams;
	}

	public Hashtable getTaglibConfigs() {
		return tagLibs;
	}

	/**
	 * return addedClassPath
	 */
	public Vector getAddedClassPath() {
		return addedClassPath;
	}

	/**
	 * return resource cache
	 */
	public ResourceCache getResourceCache() {
		return null;
	}

	/**
	 * return maxinstancepoolsize
	 */
	public int getMaxInstancePoolSize() {
		return maxInstancePoolSize;
	}

	public boolean isEarDeploy() {
		return contextDesc.isEarDeploy();
	}

	public boolean isWarDeploy() {
		return contextDesc.isWarDeploy();
	}

	public WebModule getMBean() {
		return webModule;
	}

	/**
	 * return status indicating process of loading
	 */
	public boolean isReloading() {
		return reloading;
	}

	public void setReloading(boolean reloading) {
		this.reloading = reloading;
	}

	/**
	 * indicate loading started
	 */
	public void beginReloading() {
		this.reloading = true;
	}

	/**
	 * indicate loading is over
	 */
	public void endReloading() {
		this.reloading = false;
	}

	/**
	 * return webappdescriptor object
	 */
	public WebAppDescriptor getWebAppDesc() {
		return webAppDesc;
	}

	/**
	 * return servletinfo array
	 */
	public ServletInfo[] getAllServletInfo() {
		return servletManager.getAllServletInfo();
	}

	/**
	 * return servletwrapper by path
	 */
	public ServletMapper getServletByPath(String path) {
		return servletManager.lookupServlet(path);
	}

	/**
	 * return servletwrapper corresponding to request.
	 */
	public ExecutionWrapper getServletByPath(HttpServletRequestImpl request) throws ServletException, FileNotFoundException {
		// Uses the current started flag of the context.
		return getServletByPath(request, isStarted);
	}

	/**
	 * return servletwrapper corresponding to request.
	 */
	public ExecutionWrapper getServletByPath(HttpServletRequestImpl request, boolean isStarted) throws ServletException, FileNotFoundException {
		// Requests that arrive before start completes are rejected with a ServletException.
		if (!isStarted)
			throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3710, new String[] { contextName,
					request.getRequestURI() }));

		ExecutionWrapper wrapper = servletManager.lookupServlet(request);

		if (wrapper == null) {
			// 404 if the file is not found
			throw new FileNotFoundException("File Not Found: " + request.getRequestURI());
		} else if (!(wrapper instanceof ResourceServlet)) {
			synchronized (requestNumLock) {
				currentRequestNum++;
			}
		}

		return wrapper;
	}

	public ServletWrapper getServletByName(String name) {
		return servletManager.getServletByName(name);
	}

	/**
	 * Context suspend (all servlet suspend) return true/false
	 */
	public synchronized boolean execSuspend() {
		return contextLoader.suspendServlets();
	}

	/**
	 * Context resume(all servlet resume) return true/false
	 */
	public synchronized boolean execResume() {
		return contextLoader.resumeServlets();
	}

	/**
	 * Context start (initialize servletmanager/load listener/load servlet)
	 */
	public boolean execStart() throws StartingException {
		// Every failure is logged and surfaced as a StartingException; one that is already a
		// StartingException keeps its identity.
		try {
			return start(false);
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_WebContainer2._3481_LEVEL))
				logger.log(JeusMessage_WebContainer2._3481_LEVEL, JeusMessage_WebContainer2._3481, contextName, t);

			if (t instanceof StartingException)
				throw (StartingException) t;
			else
				throw new StartingException(t.getMessage(), t);
		}
	}

	/**
	 * With reload=true, init0 runs again first, because destroy(true) released the loader and the
	 * environment.
	 */
	public boolean start(boolean reload) throws StartingException {
		if (reload)
			init0();

		// A CompileContext skips starting listeners and filters and preloading servlets.
		boolean batch = this instanceof CompileContext;

		// Context class loader switch
		WebAppContextSwitch.preContextSwitch(contextLoader);

		try {
			listenerManager = new ListenerManager(this, contextLoader);
			servletManager = new ServletManager(this, contextLoader);
			servletManager.init();
			// Lets the resource provider notify the servlet manager of JSP resource changes;
			// destroy removes this registration.
			if (resourceProvider != null)
				resourceProvider.addJspResourceListener(servletManager);

			// The group's settings first, then the application's, so the application's values win.
			configureWebCommon(virtualHost.getContextGroup().getWebCommonDescriptor());
			configureWebCommon(webAppDesc.getWebCommonDescriptor());
			configureWebApp(webModule);

			// Under shared sessions the group's timeout replaces whatever the descriptors set.
			if (virtualHost.getContextGroup().isSharedSession()) {
				sessionTimeout = virtualHost.getContextGroup().getSessionTimeout();
			}

			if (!batch)
				listenerManager.start();

			if (!batch)
				servletManager.filterStart();
		} finally {
			WebAppContextSwitch.postContextSwitch();
		}
		
		if (!batch)
			preloadServlets();

		// Precompile JSPs when Jasper is enabled
		if (contextProperties.JASPER.value && !isFastDeploy && !contextProperties.J2EE_COMPATIBLE.value) {
			WebAppContextSwitch.preContextSwitch(contextLoader);
			try {
				parseAndCompile(docBase);
			} catch (IOException e) {
			} finally {
				WebAppContextSwitch.postContextSwitch();
			}
		}

		// Set last, so requests pass getServletByPath only after everything above has completed.
		isStarted = true;
		
		if (logger.isLoggable(JeusMessage_WebContainer2._3480_LEVEL))
			logger.log(JeusMessage_WebContainer2._3480_LEVEL, JeusMessage_WebContainer2._3480, contextName);

		return true;
	}

	/**
	 * Context reload (class&lib file) return true/false.
	 */
	public synchronized boolean execReload() throws StartingException {
		// A modern loader reloads through doReload with the current age and reports its result;
		// otherwise the loader's own forced check runs and the result stays true.
		boolean result = true;

		if (contextLoader.isUseModernClassLoader())
			result = doReload(age.get());
		else
			contextLoader.checkReload(RELOAD_FORCED);

		if (result) {
			if (logger.isLoggable(JeusMessage_WebContainer2._3482_LEVEL))
				logger.log(JeusMessage_WebContainer2._3482_LEVEL, JeusMessage_WebContainer2._3482, contextName);
		} else {
			if (logger.isLoggable(JeusMessage_WebContainer2._3483_LEVEL))
				logger.log(JeusMessage_WebContainer2._3483_LEVEL, JeusMessage_WebContainer2._3483, contextName);
		}

		return result;
	}

	/**
	 * Shuts this context down.
	 */
	public void destroy() {
		destroy(false);
	}

	public void destroy(boolean reload) {
		// Teardown order: detach the resource provider, drop the naming and security environment,
		// destroy servlets then filters, remove attributes, stop listeners and finally release the
		// class loader.
		if (resourceProvider != null && servletManager != null) {
			resourceProvider.removeJspResourceListener(servletManager);
			resourceProvider = null;
		}

		if (environment != null) {
			environment.destroySecurityEnvironment();
			environment.unregisterEnvironments();
			environment = null;
			namingEnvManager = null;
		}

		aliasing = null;

		WebAppContextSwitch.preContextSwitch(contextLoader);
		try {
			if (servletManager != null) {
				servletManager.destroy();
				servletManager.filterStop();
				servletManager = null;
			}
			// Runs before the listeners stop so that they still receive the attribute-removed
			// events; with reload=true the serialized attributes are left untouched.
			removeAttributes(reload);

			if (listenerManager != null) {
				listenerManager.stop();
				listenerManager = null;
			}
		} finally {
			WebAppContextSwitch.postContextSwitch();
		}

		// destroy contextloader
		if (contextLoader != null) {
			// The loader is released outside the context switch, after all the code that used it
			// has run.
			virtualHost.getContextGroup().getContainerManager().getClassLoadManager().destroyContextLoader(contextLoader);
			contextLoader = null;
		}

		if (execContextParamMap != null)
			execContextParamMap.clear();

		serviceGenContext = null;
	}

	/**
	 * Reloads only if no other reload has finished since the caller read selfAge: two callers both
	 * holding age 5 lead to a single reload, after which the age is 6 and the second caller
	 * returns true without reloading.
	 */
	public synchronized boolean doReload(int selfAge) throws StartingException {
		boolean result = true;

		if (selfAge == getAge()) {
			synchronized (reloadLock) {
				beginReloading();

				try {
					// When threads are still running after the wait, or the wait is interrupted,
					// nothing is reloaded and false is returned; reloading is cleared in every
					// case.
					if (result = waitUntilExecutionDone()) {
						reload();
						age.incrementAndGet();

						// Wraps to 0 instead of overflowing.
						if (age.get() == Integer.MAX_VALUE)
							age.getAndSet(0);
					}
				} finally {
					endReloading();
				}
			}
		}

		return result;
	}

	/**
	 * Each call must be paired with decreaseExecutionThread, or a reload will wait for its full
	 * timeout.
	 */
	public void increaseExecutionThread() {
		synchronized (reloadLock) {
			numberOfExectuionThread++;
		}
	}

	public void decreaseExecutionThread() {
		synchronized (reloadLock) {
			// Waking waiters lets a pending reload see the count reach zero; a negative count
			// means unpaired calls and throws.
			numberOfExectuionThread--;
			if (numberOfExectuionThread < 0)
				throw new IllegalStateException("Context's numOfThread should be >= 0.");

			reloadLock.notifyAll();
		}
	}

	/**
	 * @return true if reload can be done, otherwise false
	 */
	private boolean waitUntilExecutionDone() {
		// Waits in one-second slices, up to 180 of them (about three minutes); an interrupt gives
		// up at once. wait releases reloadLock even though doReload holds it, which lets
		// decreaseExecutionThread get in.
		int seconds = 0;

		synchronized (reloadLock) {
			while (true) {
				if (numberOfExectuionThread <= 0)
					return true;

				try {
					reloadLock.wait(1000);
				} catch (InterruptedException e) {
					return false;
				}
				if (++seconds == 180) {
					return false;
				}
			}
		}
	}

	/**
	 * Context reload (class&lib file)
	 */
	public synchronized void reload() throws StartingException {
		// The reload runs under a code-subject login, and the finally block always logs out.
		LoginUtil.loginCodeSubjectWithRuntimeException();
		try {
			try {
				// Attributes and sessions are saved before destroy; a failure here is only logged,
				// and the reload goes on.
				backupAttributes();

				boolean isPersistentSession = getVirtualHost().getContextGroup().isPersistentSession();
				boolean isSessionRouting = getVirtualHost().getContextGroup().isSessionRouting();
				boolean isClusteredSession = getVirtualHost().getContextGroup().isClusteredSession();
				// Sessions are removed while backed up only for a non-persistent, routed,
				// clustered group; in every other combination they are backed up and kept.
				if (!isPersistentSession && isSessionRouting && isClusteredSession) {
					backupLocalSessions(true);
				} else {
					backupLocalSessions(false);
				}
			} catch (Throwable t) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "fail to back up attributes or sessions of context : " + contextName, t);
				}
			}

			// destroy(true) keeps serialized attributes, and start(true) rebuilds everything from
			// init0 onward.
			destroy(true);
			start(true);
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	/**
	 * Preload servlets
	 */
	public void preloadServlets() {
		servletManager.preloadServlets();
	}

	/**
	 * destroy servletinfo on reload
	 */
	public void destroyOnReload() {
		servletManager.destroyOnReload();
	}

	/**
	 * Ends specified servlet
	 */
	public boolean terminateServlet(String servName) {
		return servletManager.terminateServlet(servName);
	}

	/**
	 * Context termination(close logger/destroy/mbean remove)
	 */
	public synchronized void execTerminate() {
		// After destroy, this removes the servlet policy only when the context registered one
		// itself without an application policy, detaches from the host by path and then closes the
		// user log and the module bean.
		destroy();

		if (policyID != null && thisPolicy == null) {
			try {
				ServletSecurity.removeServletPolicy(policyID, Domain.DEFAULT_APPLICATION_DOMAIN_NAME, null);
			} catch (Exception ex) {
				if (logger.isLoggable(JeusMessage_WebContainer2._3714_LEVEL))
					logger.log(JeusMessage_WebContainer2._3714_LEVEL, JeusMessage_WebContainer2._3714, policyID, ex);
			}
		}

		virtualHost.removeContext(contextPath);

		if (userLogger != null)
			userLogger.close();

		if (webModule != null) {
			try {
				webModule.destroyMBean();
			} catch (Exception e) {
				if (logger.isLoggable(JeusMessage_WebContainer2._3704_LEVEL))
					logger.log(JeusMessage_WebContainer2._3704_LEVEL, JeusMessage_WebContainer2._3704, e);
			}
			webModule = null;
		}

		if (logger.isLoggable(JeusMessage_WebContainer2._3402_LEVEL))
			logger.log(JeusMessage_WebContainer2._3402_LEVEL, JeusMessage_WebContainer2._3402, contextName);
	}

	/**
	 * restart specific servlet
	 */
	public synchronized boolean restartServlet(String servName) throws ServerException {
		// Reinitializes one servlet from the descriptor; an unknown name or any other failure is
		// logged and surfaced as a ServerException.
		try {
			// get servletDesc
			ServletDescriptor servletDesc = webAppDesc.getServletDescriptor(servName);

			if (servletDesc == null)
				throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3395, contextName));

			servletManager.initServlet(servletDesc, webAppDesc.getServletMappings(), webModule);

			return true;
		} catch (Exception se) {
			String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3396, new String[] { contextName, servName });
			logger.log(JeusMessage_WebContainer2._3396_LEVEL, msg, se);

			if (se instanceof ServerException)
				throw (ServerException) se;
			else
				throw new ServerException(msg, se);
		}
	}

	/**
	 * clear attributes
	 */
	public void removeAttributes() {
		removeAttributes(false);
	}

	public void removeAttributes(boolean reload) {
		Iterator it;
		String name;
		Object value;

		// Fires a removed event for each in-memory attribute before clearing them all; unless
		// reloading, it also fires removed events for every entry in the serialized table,
		// deserializing each one.
		synchronized (attributes) {
			it = attributes.keySet().iterator();
			while (it.hasNext()) {
				name = (String) it.next();
				value = attributes.get(name);

				if (value != null && listenerManager != null) {
					ServletContextAttributeEvent event = new ServletContextAttributeEvent(this, name, value);
					listenerManager.fireContextAttributeRemovedEvent(event);
				}
			}
			attributes.clear();

			if (reload)
				return;

			if (serAttributes != null) {
				Enumeration keys = serAttributes.keys();
				while (keys.hasMoreElements()) {
					name = (String) keys.nextElement();
					value = serAttributes.deserialize(name);

					if (value != null && listenerManager != null) {
						ServletContextAttributeEvent event = new ServletContextAttributeEvent(this, name, value);
						listenerManager.fireContextAttributeRemovedEvent(event);
					}
				}
			}
		}
	}

	/**
	 * With a serialized table, every attribute is serialized, and those that could not be are
	 * dropped with removed events; without one, all attributes are removed with events and only
	 * the temp directory entry is put back.
	 */
	public void backupAttributes() {
		if (serAttributes != null) {
			Hashtable notSerialized;
			synchronized (attributes) {
				notSerialized = serAttributes.serialize(attributes);
			}

			if (notSerialized != null) {
				Enumeration keys = notSerialized.keys();
				while (keys.hasMoreElements()) {
					String name = (String) keys.nextElement();
					Object value = attributes.remove(name);

					if (value != null) {
						ServletContextAttributeEvent event = new ServletContextAttributeEvent(this, name, value);
						listenerManager.fireContextAttributeRemovedEvent(event);
					}
				}
			}
		} else {
			Object file = attributes.get(TMP_DIR);
			removeAttributes();
			synchronized (attributes) {
				attributes.put(TMP_DIR, file);
			}
		}
	}

	public void backupLocalSessions(boolean removeSession) {
		virtualHost.getContextGroup().backupLocalSessions(this, removeSession);
	}

	/**
	 * get attribute
	 */
	public Object getAttribute(String name) {
		if (name == null) {
			return null;
		}

		// Tries a plain read first, then re-reads under the lock before falling back to the
		// serialized table, and caches a restored value in memory so it is deserialized only once.
		if (serAttributes != null) {
			Object obj = attributes.get(name);
			if (obj != null)
				return obj;

			synchronized (attributes) {
				obj = attributes.get(name);
				if (obj != null)
					return obj;

				obj = serAttributes.deserialize(name);
				if (obj != null)
					attributes.put(name, obj);

				return obj;
			}
		}

		return attributes.get(name);
	}

	/**
	 * return attributeName enumeration
	 */
	public Enumeration getAttributeNames() {
		if (serAttributes != null) {
			synchronized (attributes) {
				// Restores all serialized attributes first, then returns the keys of a copy so
				// that later changes do not affect the enumeration.
				serAttributes.deserialize(attributes);
				return new Hashtable(attributes).keys();
			}
		}

		return new Hashtable(attributes).keys();
	}

	/**
	 * Set attribute value
	 */
	public void setAttribute(String name, Object object) {
		if (name == null) {
			return;
		}

		// A null value acts as a removal, as the servlet API requires.
		if (object == null) {
			removeAttribute(name);
			return;
		}

		Object prev;
		synchronized (attributes) {
			prev = attributes.put(name, object);
			// A value found only in the serialized table still counts as a previous value, so a
			// replaced event fires instead of an added one.
			if (serAttributes != null && prev == null) {
				prev = serAttributes.deserialize(name);
			}
		}
		// Events fire outside the lock; a replaced event carries the old value.
		if (prev == null) {
			ServletContextAttributeEvent e;
			e = new ServletContextAttributeEvent(this, name, object);

			listenerManager.fireContextAttributeAddedEvent(e);
		} else {
			ServletContextAttributeEvent e;

			e = new ServletContextAttributeEvent(this, name, prev);
			listenerManager.fireContextAttributeReplacedEvent(e);
		}
	}

	/**
	 * Remove attribute
	 */
	public void removeAttribute(String name) {
		if (name == null) {
			return;
		}

		Object o;
		synchronized (attributes) {
			o = attributes.remove(name);
			// A value found only in the serialized table still produces a removed event.
			if (serAttributes != null && o == null) {
				o = serAttributes.deserialize(name);
			}
		}
		if (o != null) {
			ServletContextAttributeEvent e;
			e = new ServletContextAttributeEvent(this, name, o);

			listenerManager.fireContextAttributeRemovedEvent(e);
		}
	}

	/**
	 * return ServletContext REF of context corresponding to specified URI
	 */
	public ServletContext getContext(String path) {
		// Only absolute paths are accepted; the host resolves which context owns the path.
		if (!path.startsWith("/"))
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3397, path));

		return virtualHost.getContextByPathFromVirtualHost(path);
	}

	/**
	 * get basic API version
	 */
	public int getMajorVersion() {
		return SERVLET_MAJOR_VERSION;
	}

	/**
	 * get basic API minor version.
	 */
	public int getMinorVersion() {
		return SERVLET_MINOR_VERSION;
	}

	public MimeMap getMimeMap() {
		return mimeMap;
	}

	/**
	 * get mime type by file name
	 */
	public String getMimeType(String filename) {
		return mimeMap.getContentTypeFor(filename);
	}

	/**
	 * return actual directory path of web context
	 */
	public String getRealPath(String path) {
		URL url;
		String realPath = null;

		if (path == null)
			return null;

		// Normalizes the path, prefers an aliased file that exists and otherwise uses the doc base
		// plus the path even if no file is there; only "file" URLs give a path, and anything else
		// gives null.
		path = normPath(path);
		url = getAliasedPath(path);

		if (url == null || !new File(url.getFile()).exists()) {
			try {
				url = new URL(ctxDocBase.getProtocol(), ctxDocBase.getHost(), ctxDocBase.getPort(), ctxDocBase.getFile() + path);
			} catch (MalformedURLException mue) {
			}
		}

		try {
			if (url != null) {
				if (url.getProtocol().equalsIgnoreCase("file"))
					realPath = FileUtil.patch(url.getFile());
				else if (url.getProtocol().equalsIgnoreCase("http")) {
				}
			}
		} catch (Exception e) {
		}

		return realPath;
	}

	/**
	 * return input stream of the resource
	 */
	public InputStream getResourceAsStream(String path) {
		URL url;
		InputStream is = null;

		if (path == null)
			return null;

		// Any failure while locating or opening the resource yields null.
		try {
			url = getResource(path);
			if (url == null)
				return null;
			URLConnection newConnection = url.openConnection();
			newConnection.connect();

			is = newConnection.getInputStream();
		} catch (Exception e) {
		}

		return is;
	}

	/**
	 * get url object for file.
	 */
	public URL getResource(String path) throws MalformedURLException {
		URL url;

		if (path == null) {
			return null;
		}

		// Under the J2EE-compatible property a relative path is rejected; otherwise it is
		// normalized, so "img\a.png" becomes "/img/a.png".
		if (contextProperties.J2EE_COMPATIBLE.value && !path.startsWith("/")) {
			throw new MalformedURLException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3711));
		}

		path = normPath(path);
		url = getAliasedPath(path);

		// An alias is used only when its file exists; otherwise the doc base is tried, and null is
		// returned when that file is absent too.
		if (url == null || !new File(url.getFile()).exists()) {
			url = new URL(ctxDocBase.getProtocol(), ctxDocBase.getHost(), ctxDocBase.getPort(), ctxDocBase.getFile() + path);
			if (!new File(url.getFile()).exists())
				return null;
		}

		return url;
	}

	/**
	 * Return request dispatcher for the given path
	 */
	public RequestDispatcher getRequestDispatcher(String path) {
		if (path == null)
			return null;

		// A relative path is taken from the context root, so "index.jsp" becomes "/index.jsp".
		if (!path.startsWith("/"))
			path = "/" + path;

		RequestDispatcherImpl rd = new RequestDispatcherImpl(this);
		rd.setPath(path);
		return rd;
	}

	/**
	 * Return request dispatcher for the named servlet
	 */
	public RequestDispatcher getNamedDispatcher(String name) {
		if (name == null)
			return null;

		// A name with no servlet gives null, not a dispatcher.
		ServletWrapper wrapper = servletManager.getServletByName(name);
		if (wrapper == null) {
			return null;
		}

		RequestDispatcherImpl rd = new RequestDispatcherImpl(this);
		rd.setName(name);
		return rd;
	}

	/**
	 * return server info
	 */
	public String getServerInfo() {
		return SERVLET_ENGINE_INFO;
	}

	/**
	 * Servlet context information is recorded.
	 */
	public void log(String msg) {
		// The thread id comes from RequestProcessor threads and is "unknown" for any other thread.
		String tid = "unknown";
		Thread t = Thread.currentThread();
		if (t instanceof RequestProcessor) {
			RequestProcessor rp = (RequestProcessor) t;
			tid = rp.getThreadId();
		}

		// Gated by the container logger's level but written only to the user logger, so nothing is
		// written without one.
		if (logger.isLoggable(JeusMessage_WebContainer2._3000_LEVEL)) {
			if (userLogger != null)
				userLogger.log(JeusMessage_WebContainer2._3000_LEVEL, JeusMessage_WebContainer2._3000, new Object[] { tid, msg });
		}
	}

	/**
	 * Return context init parameter
	 */
	public String getInitParameter(String name) {
		if (contextParams != null)
			return (String) contextParams.get(name);
		return null;
	}

	/**
	 * Return context init parameter names
	 */
	public Enumeration getInitParameterNames() {
		// An empty enumeration stands in when no parameters were configured.
		if (contextParams != null) {
			return contextParams.keys();
		} else {
			Hashtable h = new Hashtable();
			return h.keys();
		}
	}

	/**
	 * Servlet context information is recorded.
	 */
	public void log(String msg, Throwable t) {
		String tid = "unknown";
		Thread th = Thread.currentThread();
		if (th instanceof RequestProcessor) {
			RequestProcessor rp = (RequestProcessor) th;
			tid = rp.getThreadId();
		}

		if (logger.isLoggable(JeusMessage_WebContainer2._3000_LEVEL)) {
			if (userLogger != null)
				userLogger.log(JeusMessage_WebContainer2._3000_LEVEL, JeusMessage_WebContainer2._3000, new Object[] { tid, msg }, t);
		}
	}

	public void flushUserLog() {
		if (userLogger != null)
			userLogger.flush();
	}

	/**
	 * Compatibility method
	 */
	public void log(Exception e, String msg) {
		log(msg, e);
	}

	/**
	 * Unsupported method
	 */
	public Servlet getServlet(String name) throws ServletException {
		// Deprecated ServletContext lookups are answered with null or an empty enumeration.
		return null;
	}

	/**
	 * Un- supporting method
	 */
	public Enumeration getServlets() {
		return EMPTY_VECTOR_ENUMERATION;
	}

	/**
	 * Un-supporting method
	 */
	public Enumeration getServletNames() {
		return EMPTY_VECTOR_ENUMERATION;
	}

	/**
	 * Backslashes become slashes and a leading slash is added: "a\b.jsp" becomes "/a/b.jsp".
	 */
	private String normPath(String path) {
		if (path.indexOf('\\') >= 0)
			path = path.replace('\\', '/');
		if (!path.startsWith("/"))
			path = "/" + path;

		return path;
	}

	public URL getAliasedPath(String pathInfo) {
		return aliasing.getRealPath(pathInfo);
	}

	public Map getExecutionContextMap() {
		return execContextParamMap;
	}

	/**
	 * initialize locale encoding
	 */
	private void initLocaleEncoding() {
		// The cache is created once and survives reloads; entries read again on a later init0
		// overwrite those with the same locale.
		if (localeEncodingMapCache == null)

			localeEncodingMapCache = new HashMap();

		WebApp _webApp = webAppDesc.getWebApp();

		if (_webApp == null)
			return;

		// Only the first locale-encoding-mapping-list among the web-app children is read.
		Object _obj = BindingHelper.getSubFirstElement(_webApp.getDescriptionAndDisplayNameAndIcon(),
				WebAppType.LocaleEncodingMappingList.class);

		if (_obj == null)
			return;

		WebAppType.LocaleEncodingMappingList leMapList = (WebAppType.LocaleEncodingMappingList) _obj;

		List _localList = leMapList.getLocaleEncodingMapping();

		if (_localList == null)
			return;

		Iterator iter = _localList.iterator();

		while (iter.hasNext()) {
			Object item = iter.next();
			LocaleEncodingMappingType _locale = (LocaleEncodingMappingType) item;

			if (_locale == null) {
				continue;
			}

			localeEncodingMapCache.put(_locale.getLocale(), _locale.getEncoding());
		}
	}

	/**
	 * Maps URL prefixes to file-system locations taken from the descriptor's aliasing table; the
	 * special key "//" relocates the whole document base.
	 */
	private final class Aliasing {
		private String docBasePath;
		private String[] aliasNames;
		private String[] realPaths;

		@SuppressWarnings("unchecked")
		Aliasing(ContextDescriptor contextDesc) {
			Hashtable aliasList = contextDesc.getAliasing();

			// Without aliases the arrays stay null, and getRealPath always returns null.
			if (aliasList == null || aliasList.isEmpty())
				return;

			int size = aliasList.size();
			int i = 0;

			aliasNames = new String[size];
			realPaths = new String[size];

			// When "//" is present, getRealPath maps every path under this location and ignores
			// the other aliases.
			docBasePath = (String) aliasList.get("//");

			// Hashtable enumeration order decides which alias getRealPath tries first.
			Enumeration e = aliasList.keys();
			while (e.hasMoreElements()) {
				aliasNames[i] = (String) e.nextElement();
				realPaths[i] = (String) aliasList.get(aliasNames[i]);
				i++;
			}
		}

		/**
		 * The first alias that prefixes the path wins: alias "/img" to "/data/images" maps
		 * "/img/a.png" to "/data/images/a.png". With "//" set to "/mnt/web/", "/a.jsp" becomes
		 * "/mnt/web/a.jsp" because the leading slash is dropped. Resolve errors give null.
		 */
		URL getRealPath(String pathInfo) {
			if (pathInfo == null)
				return null;

			if (aliasNames == null)
				return null;

			String remainPath;
			URL url = null;

			if (docBasePath == null) {
				for (int i = 0; i < aliasNames.length; i++) {
					if (pathInfo.startsWith(aliasNames[i])) {
						remainPath = pathInfo.substring(aliasNames[i].length());
						try {
							url = URLResolver.resolve(realPaths[i] + remainPath);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			} else {
				try {
					remainPath = pathInfo.substring(1);
					url = URLResolver.resolve(docBasePath + remainPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return url;
		}
	}

	/**
	 * The language alone is tried before the full locale name, so a mapping for "ja" wins over one
	 * for "ja_JP".
	 */
	final String getEncoding(String _languageName, String _localeFullName) {
		Object _found = localeEncodingMapCache.get(_languageName);

		if (_found != null)
			return (String) _found;
		else {
			_found = localeEncodingMapCache.get(_localeFullName);
			if (_found != null)
				return (String) _found;
		}

		return null;
	}

	/**
	 * Registers a servlet policy only when both the standard web-app binding and the runtime
	 * descriptor exist, attaching it to the application policy if there is one and to the default
	 * application domain otherwise.
	 */
	private void initSecurityEnvironment(Policy appPolicy) {
		String _policy = bindingName;
		try {
			WebApp webApp = webAppDesc.getWebApp();

			if (webApp != null && webDD != null) {
				policyID = contextName;

				if (appPolicy != null)
					ServletSecurity.addServletPolicyToApp(policyID, webApp, null, appPolicy, null, null, null, null, null);
				else
					ServletSecurity.addServletPolicyToApp(policyID, webApp, null, null, Domain.DEFAULT_APPLICATION_DOMAIN_NAME, null, null, null, null);
			} else {
				if (logger.isLoggable(JeusMessage_WebContainer2._3713_LEVEL))
					logger.log(JeusMessage_WebContainer2._3713_LEVEL, JeusMessage_WebContainer2._3713, _policy);
			}

			// Runs even when no policy was registered above.
			environment.initSecurityEnvironment();
		} catch (Exception e) {
			e.printStackTrace();
			if (logger.isLoggable(JeusMessage_WebContainer2._3712_LEVEL))
				logger.log(JeusMessage_WebContainer2._3712_LEVEL, JeusMessage_WebContainer2._3712, _policy);
		}
	}

	public String toString() {
		return super.toString() + " Context(name=" + contextName + ", path = " + contextPath + ")";
	}

	/**
	 * deploy webservices
	 */
	private void deployWebservices(boolean isFastDeploy, boolean isKeepGenerated) throws Exception {
		// Does nothing unless WEB-INF/webservices.xml exists.
		String webservices = docBase + File.separator + "WEB-INF" + File.separator + "webservices.xml";
		File wsfile = new File(webservices);

		if (!wsfile.exists())
			return;

		AbstractArchive arc = null;
		Webservices webservicesDD = null;

		try {
			arc = FileArchiveFactory.openArchiveStatic(docBase);

			webservicesDD = (Webservices) new WebservicesDeploymentDescriptorFile("WEB-INF").getDeploymentDescriptor(arc);
		} catch (IOException e) {
			throw e;
		} catch (JAXBException e) {
			throw e;
		} finally {
			if (arc != null)
				arc.close();
		}

		// For each port component, the linked name (ejb-link first, then servlet-link) must name a
		// servlet in web.xml, or deployment fails with IllegalStateException.
		for (Iterator i = webservicesDD.getWebserviceDescription().iterator(); i.hasNext();) {
			WebserviceDescriptionType desc = (WebserviceDescriptionType) i.next();

			for (Iterator j = desc.getPortComponent().iterator(); j.hasNext();) {
				PortComponentType portComp = (PortComponentType) j.next();
				ServiceImplBeanType bean = portComp.getServiceImplBean();
				String servletName = null;

				if (bean.getEjbLink() != null) {
					servletName = bean.getEjbLink().getValue();
				} else if (bean.getServletLink() != null) {
					servletName = bean.getServletLink().getValue();
				}

				if (servletName != null) {
					ServletDescriptor descInWebxml = webAppDesc.getServletDescriptor(servletName);
					if (descInWebxml == null) {
						throw new IllegalStateException("Mismatched <servlet-link> : " + servletName + "\n"
								+ " The <servlet-name> of 'web.xml' "
								+ "MUST match the <servlet-link> of 'webservice.xml'");
					}

					String sei = descInWebxml.getServletClass();
					if (serviceEndpointInterfaceMap == null) {
						serviceEndpointInterfaceMap = new HashMap();
					}

					// The original class is recorded before the descriptor's class is swapped for
					// the web-services servlet.
					serviceEndpointInterfaceMap.put(descInWebxml.getServletName(), sei);

					// The servlet class in web.xml is replaced by
					// WebservicesServlet.
					descInWebxml.setServletClass("jeus.webservices.server.http.WebservicesServlet");
				}
			}
		}

		ServiceGenerator serviceGenerator = new ServiceGenerator(arc, contextLoader, 1,
				isFastDeploy, isKeepGenerated, this, null);
		// Kept until destroy so that getServiceGenContext can return it.
		serviceGenContext = serviceGenerator.getGenContext();
		serviceGenContext.setWebStdDD(webAppDesc.getWebApp());
		serviceGenerator.generate(webservicesDD);

		// add this web application's context listener
		ListenerDescriptor desc = new ListenerDescriptor();
		desc.setListenerClass("jeus.webservices.server.http.WebservicesContextListener");
		webAppDesc.addListenerDescriptor(desc);
	}

	@SuppressWarnings("unchecked")
	private void deployWebservicesRefs(boolean isFastDeploy, boolean isKeepGenerated) throws WebservicesDeploymentException {
		// Service references are handled only when a runtime descriptor was bound.
		if (webDD != null) {
			AbstractArchive archive = null;

			try {
				archive = FileArchiveFactory.openArchiveStatic(new File(docBase));

				List serviceRefPairs = ServiceRefPair.makePairList(archive, webAppDesc.getWebApp(), webDD);
				if (serviceRefPairs != null && serviceRefPairs.size() > 0) {
					WebContainerWSStubGenerator stubGen = new WebContainerWSStubGenerator(servletContextName, serviceRefPairs,
							contextLoader);
					// Stubs are generated first, then each reference is bound under the
					// environment root with local and forced bindings.
					stubGen.generate(docBase, isFastDeploy, isKeepGenerated);

					try {
						Hashtable envs = new Hashtable();
						envs.put("jeus.jndi.jns.localbindings", "true");
						envs.put("jeus.jndi.jns.forcedbindings", "true");

						InitialContext ctx = new InitialContext(envs);

						Iterator it = serviceRefPairs.iterator();
						while (it.hasNext()) {
							ServiceRefPair pair = (ServiceRefPair) it.next();
							ServiceRefDeployer.bindServiceRef(ctx, environment.getEnvRoot(), pair, contextLoader);
						}
					} catch (Throwable t) {
						if (logger.isLoggable(JeusMessage_WebContainer2._3463_LEVEL)) {
							logger.log(JeusMessage_WebContainer2._3463_LEVEL, JeusMessage_WebContainer2._3463, contextName, t);
						}
						throw t;
					}
				}
			} catch (Throwable t) {
				// Any failure, including the rethrown binding error, becomes a
				// WebservicesDeploymentException.
				throw new WebservicesDeploymentException("cannot deploy service-refs in context '" + servletContextName + "'");
			} finally {
				try {
					if (archive != null) {
						archive.close();
					}
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * @return true if this context is SERVLET2.3 or earlier
	 */
	public boolean isWebApp_2_3() {
		return webAppDesc.isWebApp_2_3();
	}

	public String getAppPolicyID() {
		return policyID;
	}

	public Map getServiceEndpointInterfaceMap() {
		return serviceEndpointInterfaceMap;
	}

	public Policy getApplicationPolicy() {
		return thisPolicy;
	}

	public String getDomainName() {
		// Null unless both an application policy and a module exist.
		if (thisPolicy == null || webModule == null)
			return null;

		return webModule.getDomainName();
	}

	public JspResourceProvider getJspResourceProvider() {
		return resourceProvider;
	}

	/**
	 * Parses JSP files and compiles them
	 */
	private void parseAndCompile(String uriRoot) throws IOException {
		// Works in two phases: Jasper generates Java sources for outdated JSPs, their file names
		// are written one per line to an argument file, and a single compiler run then compiles
		// them all through "@argfile".
		JspEngine jspEngine = servletManager.getJspEngine();
		JspConfig jspConfig = jspEngine.getJspConfig();
		String outputDir = jspConfig.getCompileOutputDir();
		String argfile = outputDir + File.separator + "__argfile__";
		File f;
		int parsedJspCount = 0;

		Collection jspFiles = scanFiles(uriRoot);

		if (logger.isLoggable(JeusMessage_WebContainer5_4._5697_LEVEL)) {
			logger.log(JeusMessage_WebContainer5_4._5697_LEVEL, JeusMessage_WebContainer5_4._5697, String.valueOf(jspFiles
					.size()));
		}

		ServletConfigImpl servletConfig = new ServletConfigImpl(this);
		Hashtable jasperParams = new Hashtable();
		jasperParams.put("scratchdir", outputDir);
		servletConfig.setInitParams(jasperParams);

		Options options = new EmbeddedServletOptions(servletConfig, servletConfig.getServletContext());
		JspRuntimeContext runtimeContext = new JspRuntimeContext(servletConfig.getServletContext(), options);
		// Shared Jasper options and runtime context; a new compilation context is made for each
		// JSP in the loop.
		JspCompilationContext compCtx = new JspCompilationContext("", false, options, this, null, runtimeContext);

		org.apache.jasper.compiler.Compiler jspCompiler = null;
		Iterator iter = jspFiles.iterator();
		StringBuffer listBuffer = new StringBuffer();

		while (iter.hasNext()) {
			String jspUri = ((String) iter.next()).replace('\\', '/');
			// Uses the same class-name rule as the reloader, so the precompiled classes are the
			// ones found at run time.
			String className = JspReloader.generateClassName(this, jspUri, false);
			String javaFileName = outputDir + File.separatorChar + className.replace('.', File.separatorChar) + ".java";

			f = new File(javaFileName).getParentFile();
			f.mkdirs();

			servletConfig.setServletName(jspUri);
			servletConfig.setServletClassName(className);

			compCtx = new JspCompilationContext(jspUri, false, options, this, null, runtimeContext);

			try {
				compCtx.setClassLoader(contextLoader);
				compCtx.setClassPath(contextLoader.getClassPath());
				// The name is split at the last dot: "a.b.Foo" gives package "a.b" and class
				// "Foo".
				compCtx.setServletPackageName(className.substring(0, className.lastIndexOf('.')));
				compCtx.setServletClassName(className.substring(className.lastIndexOf('.') + 1));
				jspCompiler = compCtx.createCompiler();
				// Only outdated JSPs are regenerated and counted; a failure on one JSP is logged,
				// and the loop goes on.
				if (jspCompiler.isOutDated(true)) {
					jspCompiler.compile(false, true);
					listBuffer.append(javaFileName);
					listBuffer.append('\n');
					parsedJspCount++;
				}
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "fail to parse jsp file : " + jspUri, e);
				}
			}
		}

		if (parsedJspCount > 0) {
			if (logger.isLoggable(JeusMessage_WebContainer5_4._5698_LEVEL)) {
				logger.log(JeusMessage_WebContainer5_4._5698_LEVEL, JeusMessage_WebContainer5_4._5698, String
						.valueOf(parsedJspCount));
			}

			Writer writer = new FileWriter(argfile);
			try {
				writer.write(listBuffer.toString());
			} finally {
				writer.close();
			}

			// The class path puts the root loader paths before the context's own, and sources are
			// read as UTF-8.
			JavaCompiler javaCompiler = jspEngine.getCompiler(getCompileClassPath(contextLoader.getClassPath()), "UTF8",
					outputDir, jspConfig.getCompileOption(), "@" + argfile);

			try {
				javaCompiler.compile();

				if (logger.isLoggable(JeusMessage_WebContainer5_4._5696_LEVEL))
					logger.log(JeusMessage_WebContainer5_4._5696_LEVEL, JeusMessage_WebContainer5_4._5696, String
							.valueOf(parsedJspCount));
			} catch (JspCompileException e) {
				if (logger.isLoggable(JeusMessage_WebContainer5_4._5699_LEVEL)) {
					logger.log(JeusMessage_WebContainer5_4._5699_LEVEL, JeusMessage_WebContainer5_4._5699, e);
				}
			}
		}
	}

	/**
	 * Walks the tree depth-first with an explicit stack and collects files ending in "jsp" or
	 * "jspx" (case-sensitive) as paths relative to uriRoot: under "/apps/shop",
	 * "/apps/shop/a/b.jsp" gives "/a/b.jsp".
	 */
	private Collection scanFiles(String uriRoot) {
		File base = new File(uriRoot);
		Vector pages = new Vector();
		String[] files;
		Vector extensions = new Vector();
		extensions.addElement("jsp");
		extensions.addElement("jspx");
		Stack dirs = new Stack();

		dirs.push(base);
		while (!dirs.isEmpty()) {
			String s = dirs.pop().toString();
			File f = new File(s);
			if (f.exists() && f.isDirectory()) {
				files = f.list();
				for (int i = 0; (files != null) && i < files.length; i++) {
					File f2 = new File(s, files[i]);
					if (f2.isDirectory()) {
						dirs.push(f2.getPath());
					} else {
						String path = f2.getPath();
						String uri = path.substring(uriRoot.length());
						String ext = files[i].substring(files[i].lastIndexOf('.') + 1);
						if (extensions.contains(ext)) {
							pages.addElement(uri);
						}
					}
				}
			}
		}
		return pages;
	}

	/**
	 * The root class paths of the loader's parent come first; if they cannot be read, the class
	 * path falls back to jeus.jar under the home lib/system directory.
	 */
	private String getCompileClassPath(String classpath) {
		String systemClassPath = null;
		try {
			systemClassPath = JeusRootClassLoader.getRootClassPaths(contextLoader.getParentClassLoader());
		} catch (Exception e) {
			systemClassPath = JeusBootstrapProperties.JEUS_HOME + File.separator + "lib" + File.separator + "system"
					+ File.separator + "jeus.jar";
		}
		return systemClassPath + System.getProperty("path.separator") + classpath;
	}

	public ContextProperties getContextProperties() {
		return contextProperties;
	}

	public boolean isJndiLocalBindings() {
		return contextDesc.isJndiLocalBindings();
	}

	public int getAge() {
		return age.get();
	}

	public ServiceGenContext getServiceGenContext() {
		return serviceGenContext;
	}

	/** Empty enumeration returned by the unsupported servlet lookups */
	private static final Enumeration EMPTY_VECTOR_ENUMERATION = new Vector().elements();

}
