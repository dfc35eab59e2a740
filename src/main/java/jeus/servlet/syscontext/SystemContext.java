/*
 * Builds a web container configuration for a system engine in code, then starts a container from
 * it when JNLP or the web admin is enabled. The constructor stores the flags and derives the
 * engine group from the engine name. startup() calls initDescriptor() to build one context group
 * holding up to two contexts and one HTTP listener, then gives that descriptor to a new
 * WebContainerManager and starts it. shutdown(), getAdminHttpListener() and getController() all go
 * through that manager, so they depend on startup() having run first.
 */
package jeus.servlet.syscontext;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import jeus.servlet.common.WebContainerControl;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.DescriptorException;
import jeus.servlet.connection.HttpConnector;
import jeus.servlet.deployment.descriptor.ResponseHeaderDescriptor;
import jeus.servlet.deployment.descriptor.ServletDescriptor;
import jeus.servlet.deployment.descriptor.ThreadPoolDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;
import jeus.servlet.filter2.FilterDef;
import jeus.tool.webadmin.init.WebAdminServlets;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusPort;
import jeus.util.Runner;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer0;
import jeus.util.message.JeusMessage_WebContainer1;

public class SystemContext {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.deployment");

	/**
	 * Ends with a separator, so "client_home" and "admin_home" can be appended directly to form
	 * each doc base.
	 */
	public static final String WEBHOME_DIR = JeusBootstrapProperties.JEUS_HOME + File.separator + "webhome"
		+ File.separator;

	/**
	 * The group is registered under this name and looked up again by it in getAdminHttpListener(),
	 * so both uses must stay the same.
	 */
	private static final String contextGroupName = "JeusSystemContextGroup";
	/**
	 * The listener is registered with this id, and getAdminHttpListener() uses the same id as its
	 * key into the group's connectors.
	 */
	private static final String ADMIN_HTTP_LISTENER_ID = "webadmin-http-listener";

  	/**
  	 * Used both as the listener port and as part of the key the connection descriptor is stored
  	 * under.
  	 */
  	private static final String CONNECTION_PORT = String.valueOf(JeusPort.SystemEngine);

  	private static final String MIN_THREAD_NUM = "5";
	private static final String MAX_THREAD_NUM = "10";

	private static final String DEFAULT_READ_TIMEOUT = "30000";
  	private static final String DEFAULT_POST_READ_TIMEOUT = "30000";
	private static final int MAX_KEEPALIVE_REQUEST_COUNT = 100;
  	private static final boolean enableKeepAlive = false;

  	private String engineGroup = null;
  	private String engineName = null;

  	private WebContainerDescriptor webContainerDesc = null;

	private boolean enableJNLP = false;
	private boolean enableWebAdmin = false;
	private WebContainerManager containerManager = null;

	/**
	 * When non-empty, it turns on access control for the listener. initDescriptor() calls size()
	 * on it, so it must not be null.
	 */
	private Vector allowedServer;

	public SystemContext(String engineName, boolean enableJNLP, boolean enableWebAdmin,
						 Vector allowedServer) throws StartingException {
		this.enableJNLP =  enableJNLP;
		this.enableWebAdmin = enableWebAdmin;
		// engineName must contain "_system_engine". Otherwise pos is -1 and substring throws. For
		// example, "node1_system_engine" gives the engine group "node1".
		int pos = engineName.indexOf("_system_engine");
		this.engineName = engineName;
		this.engineGroup = engineName.substring(0, pos);
		this.allowedServer = allowedServer;
	}

	public void startup() throws StartingException {
		// With both flags false, no descriptor or manager is built. shutdown() then does nothing,
		// and getAdminHttpListener() returns null.
		if(this.enableJNLP || this.enableWebAdmin) {
	    	try {
	    		initDescriptor();
			} catch (DescriptorException de) {
				// Wraps the descriptor failure, so callers only have to handle StartingException.
				throw new StartingException(JeusMessage_WebContainer1._2400, de);
			}

			// The manager receives its constants, its config mode and the descriptor before
			// startContainer() is called.
			containerManager = new WebContainerManager(Runner.BASE);
			containerManager.initConstants(engineName, false, true);
			containerManager.setConfigByXML(false);
			containerManager.setWebContainerDescriptor(webContainerDesc);
			containerManager.startContainer();
		}
	}

   public void shutdown() {
		// The null check lets shutdown() be called before startup(), or after a startup() that had
		// nothing enabled.
		if(containerManager != null){
			containerManager.shutdown();
		}
	}

  	/**
  	 * Builds the default web container descriptor of the system engine in code.
  	 */
  	private void initDescriptor() throws DescriptorException {
    	webContainerDesc = new WebMainDescriptorJB();
    	ContextGroupDescriptor grpDesc = new ContextGroupDescriptor();
    	ConnectionDescriptor connectionDesc = null;
		ContextDescriptor jnlpCtxDesc = new ContextDescriptor();
		ContextDescriptor waCtxDesc = new ContextDescriptor();
    	new ContextDescriptor();
    	WebAppDescriptor waWebAppDesc = new WebAppDescriptor();
		WebAppDescriptor jnlpWebAppDesc = new WebAppDescriptor();
    	new WebAppDescriptor();
		ResponseHeaderDescriptor rhDesc = new ResponseHeaderDescriptor();

		// Modify Servlet Engine's LogLevel
		JeusLogger servletLogger = (JeusLogger)JeusLogger.getLogger("jeus.servlet");
		// The property is trimmed and lowercased. The first five names match by prefix, but fine,
		// finer and finest must match exactly. For example, " Finer " becomes FINER, "warn" falls
		// through to SEVERE, and a missing or blank value also gives SEVERE.
		String logLevel = System.getProperty("jeus.webadmin.logLevel");
		if (logLevel != null && (logLevel = logLevel.trim()).length() > 0) {
			logLevel = logLevel.toLowerCase();
			if (logLevel.startsWith("all"))
				servletLogger.setLevel(Level.ALL);
			else if (logLevel.startsWith("severe"))
				servletLogger.setLevel(Level.SEVERE);
			else if (logLevel.startsWith("warning"))
				servletLogger.setLevel(Level.WARNING);
			else if (logLevel.startsWith("info"))
				servletLogger.setLevel(Level.INFO);
			else if (logLevel.startsWith("config"))
				servletLogger.setLevel(Level.CONFIG);
			else if (logLevel.equals("fine"))
				servletLogger.setLevel(Level.FINE);
			else if (logLevel.equals("finer"))
				servletLogger.setLevel(Level.FINER);
			else if (logLevel.equals("finest"))
				servletLogger.setLevel(Level.FINEST);
			else
				servletLogger.setLevel(Level.SEVERE);
		}
		else {
			servletLogger.setLevel(Level.SEVERE);
		}

		// One group serves both contexts. Sessions are not shared, and post data, requests and
		// responses are all forced to UTF-8.
		grpDesc.setGroupName(contextGroupName);
		grpDesc.setSharedSession("false");
		grpDesc.setResponseHeaderDescriptor(rhDesc);

		grpDesc.setForcedPostdataEncoding("UTF-8");
		grpDesc.setForcedRequestEncoding("UTF-8");
		grpDesc.setForcedResponseEncoding("UTF-8");

		Hashtable jspconfig = new Hashtable();
		// For an engine "e1" this is JEUS_HOME/workspace/e1/, used as both the JSP work dir and
		// the compile output dir.
		String workdir = JeusBootstrapProperties.JEUS_HOME + File.separator +
						"workspace" + File.separator + engineName + File.separator;
		jspconfig.put("JspWorkDir", workdir);
		jspconfig.put("CompileOutputDir", workdir);
		grpDesc.setJspConfig(jspconfig);
		if (this.enableJNLP) {
			jnlpCtxDesc.setContextName("JNLP");
			jnlpCtxDesc.setContextPath("/jnlp");
			jnlpCtxDesc.setDocBase(WEBHOME_DIR + "client_home");
			jnlpCtxDesc.setEnableJSP("true");
			jnlpCtxDesc.setAutoReload("false");

			String servletName = "JNLPServlet";
			ServletDescriptor servletDesc = new ServletDescriptor();
			servletDesc.setServletName(servletName);
			servletDesc.setServletClass("jeus.jnlp.JNLPServlet");
			servletDesc.setLoadOnStartUp("1");
			servletDesc.addInitParam("engineGroupName", engineGroup, null);
			jnlpWebAppDesc.addServletDescriptor(servletName, servletDesc);

			jnlpWebAppDesc.addServletMapping(servletName, "/*");
			jnlpWebAppDesc.addServletMapping(servletName, "/");

			jnlpCtxDesc.setWebAppDescriptor(jnlpWebAppDesc);

			grpDesc.addContextDescriptorToDefaultVHostDesc(jnlpCtxDesc);
		}

		// The web admin is served at /webadmin from admin_home, with index.html as its welcome
		// file.
		if (this.enableWebAdmin) {
			waCtxDesc.setContextName("WebAdmin");
			waCtxDesc.setContextPath("/webadmin");
			waCtxDesc.setDocBase(WEBHOME_DIR + "admin_home");
			waCtxDesc.setEnableJSP("true");
			waCtxDesc.setAutoReload("false");
			waCtxDesc.setWebinfFitst("true");

			waWebAppDesc.addWelcomeFileList("index.html");

			// The web admin's servlets at the paths WebAdminServlets gives (/servlets/<name>),
			// behind its security filter; their pages are under the doc base.
			Enumeration names = WebAdminServlets.servlets.keys();
			// Each servlet in WebAdminServlets.servlets is added together with the mapping stored
			// under the same name in servletMaps.
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				waWebAppDesc.addServletDescriptor(name, (ServletDescriptor) WebAdminServlets.servlets.get(name));
				waWebAppDesc.addServletMapping(name, (String) WebAdminServlets.servletMaps.get(name));
			}
			FilterDef securityFilter = new FilterDef();
			securityFilter.setFilterName("SecurityCheckFilter");
			securityFilter.setFilterClass("jeus.tool.webadmin.filter.SecurityCheckFilter");
			waWebAppDesc.addFilterDef("SecurityCheckFilter", securityFilter);
			waWebAppDesc.addFilterMapping("SecurityCheckFilter", "/*", true);

			ServletDescriptor servletDesc2 = new ServletDescriptor(
				"login", "jeus.tool.webadmin.servlets.LoginServlet", "1");
			waWebAppDesc.addServletDescriptor("login", servletDesc2);
			waWebAppDesc.addServletMapping("login", "/login/*");

			// The session timeout comes from a system property and defaults to "30".
			waWebAppDesc.setSessionTimeout(System.getProperty("jeus.webadmin.session_timeout","30"));

			// The admin pages get a fixed set of MIME types. Note that js is mapped to text/plain.
			waWebAppDesc.setMimeMappings("txt", "text/plain");
			waWebAppDesc.setMimeMappings("htm", "text/html");
			waWebAppDesc.setMimeMappings("html", "text/html");
			waWebAppDesc.setMimeMappings("css", "text/css");
			waWebAppDesc.setMimeMappings("js", "text/plain");
			waWebAppDesc.setMimeMappings("gif", "image/gif");
			waWebAppDesc.setMimeMappings("jpg", "image/jpeg");
			waWebAppDesc.setMimeMappings("png", "image/png");

			waCtxDesc.setWebAppDescriptor(waWebAppDesc);

			grpDesc.addContextDescriptorToDefaultVHostDesc(waCtxDesc);
		}

	// The listener's thread pool runs between 5 and 10 threads.
	ThreadPoolDescriptor tpool = new ThreadPoolDescriptor();
 	tpool.setMinThreadNum(MIN_THREAD_NUM);
 	tpool.setMaxThreadNum(MAX_THREAD_NUM);

	connectionDesc = new ConnectionDescriptor();
 	connectionDesc.setListenerType("HttpListener");
 	connectionDesc.setListenerId(ADMIN_HTTP_LISTENER_ID);
 	connectionDesc.setPort(CONNECTION_PORT);
 	// Access control is turned on only for a non-empty allowed list. An empty list leaves the
 	// listener without it.
 	if (allowedServer.size() > 0) {
 		connectionDesc.setAccessControl("true");
 		connectionDesc.setAllowedServer(allowedServer);
 	}
 	connectionDesc.setThreadPoolDescriptor(tpool);
 	connectionDesc.setReadTimeout(DEFAULT_READ_TIMEOUT);
 	connectionDesc.setPostdataReadTimeout(DEFAULT_POST_READ_TIMEOUT);
 	connectionDesc.setMaxKeepAliveRequests(MAX_KEEPALIVE_REQUEST_COUNT);
 	connectionDesc.setIsKeepAlive(enableKeepAlive);
 	// The key is the web server address, a colon and the port.
 	grpDesc.addConnectionDescriptor(connectionDesc.getWebServerAddress()+":"+CONNECTION_PORT, connectionDesc);

 	try {
    	// A failure here is only logged, so initDescriptor() still returns normally and startup()
    	// goes on to start the container.
    	webContainerDesc.addContextGroupDescriptor(contextGroupName, grpDesc);
 	} catch (Exception e) {
		if (logger.isLoggable(JeusMessage_WebContainer0._1010_LEVEL))
	    	logger.log(JeusMessage_WebContainer0._1010_LEVEL,
		       JeusMessage_WebContainer0._1010, contextGroupName, e);
 	}

 	// Standard output and error are not redirected, and the security switch is on.
 	webContainerDesc.setRedirectStdOut("false");
 	webContainerDesc.setRedirectStdErr("false");
    webContainerDesc.setSecuritySwitch(true);
  }

  /** The HTTP listener of WebAdmin, or null when the system engine runs none. */
  public HttpConnector getAdminHttpListener() {
  	// Returns null when no manager was created or the group is not registered under
  	// contextGroupName.
  	if (containerManager == null || containerManager.getContextGroup(contextGroupName) == null)
  		return null;
  	return (HttpConnector) containerManager.getContextGroup(contextGroupName).getConnectors().get(ADMIN_HTTP_LISTENER_ID);
  }

  public WebContainerControl getController() {
  		// Call this only after startup() has created the manager, which happens only when JNLP or
  		// the web admin is enabled.
  		return containerManager.getController();
  }
}
