/*
 * Runs one group of web contexts that share virtual hosts, connectors, thread pools, a session
 * container, access and user logs, request and response encodings and a JSP configuration. The
 * constructor copies the descriptor's settings and properties. init() then builds the JSP
 * directories, reads webcommon.xml, builds the default and other virtual hosts, picks the session
 * container and creates the thread pool map. Connectors start later, from startConnector or from
 * the engine container notifications in handleNotification. Requests find their context through
 * getContextByPath, session calls are passed to the session container, periodic check methods
 * sweep pools, files, sessions and JSP wrappers, and execTerminate or shutdown tear the group
 * down.
 */
package jeus.servlet.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.rmi.ServerException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.servlet.http.HttpSession;

import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.management.j2ee.WebModule;
import jeus.management.j2ee.servlet.ContextGroupMo;
import jeus.management.j2ee.servlet.WebModuleDeployInfo;
import jeus.security.base.Policy;
import jeus.security.util.LoginUtil;
import jeus.server.enginecontainer.EngineContainer;
import jeus.server.service.NodeListServiceMBean;
import jeus.servlet.common.SessionInfo;
import jeus.servlet.common.ThreadStateInfo;
import jeus.servlet.common.WebContainerControlException;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.connection.Connector;
import jeus.servlet.connection.ConnectorFactory;
import jeus.servlet.connection.TmaxConnector;
import jeus.servlet.deployment.ConfigUtil;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.WebConfiguration;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.DescriptorException;
import jeus.servlet.deployment.descriptor.P2PSessionServerDescriptor;
import jeus.servlet.deployment.descriptor.ResponseHeaderDescriptor;
import jeus.servlet.deployment.descriptor.SessionClusterDescriptor;
import jeus.servlet.deployment.descriptor.SessionServerDescriptor;
import jeus.servlet.deployment.descriptor.VirtualHostDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.deployment.descriptor.WebCommonDescriptor;
import jeus.servlet.jsp.JspServletWrapper;
import jeus.servlet.jsp.compiler.batch.CompileContextGroup;
import jeus.servlet.jsp.compiler.batch.CompileManager;
import jeus.servlet.loader.ResourceCache;
import jeus.servlet.property.ContextGroupProperties;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.session2.HttpSessionBase;
import jeus.servlet.session2.SessionContainer;
import jeus.servlet.session2.SessionContainerCentral;
import jeus.servlet.session2.SessionContainerPerCtx;
import jeus.servlet.session2.distributed.SCSessionContainer;
import jeus.servlet.util.ErrorLogger;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.servlet.util.Logger;
import jeus.servlet.util.SimpleTimer;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;
import jeus.util.JeusRuntimeException;
import jeus.util.StringUtil;
import jeus.util.logging.AccessLogger;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer0;
import jeus.util.message.JeusMessage_WebContainer2;
import jeus.util.properties.JeusManagerProperties;
import jeus.xml.binding.j2ee.WebApp;
import jeus.xml.binding.jeusDD.AccessLogType;
import jeus.xml.binding.jeusDD.LoggingType;
import jeus.xml.binding.jeusDD.UserLogType;

/**
 * A context group is also a JMX notification listener, so engine container lifecycle events decide
 * when its connectors start and stop. The container manager field is transient, so a deserialized
 * group has no manager until something sets one.
 */
public class ContextGroup implements Serializable, NotificationListener {

	/**
	 * One static logger serves every group in the engine, and execTerminate and shutdown close it.
	 */
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.engine");
	
	/**
	 * Both loggers are set by initLogger and stay null when it skips this group or their
	 * configuration throws.
	 */
	private JeusLogger userLogger =	null;
	private AccessLogger accessLogger = null;

	/**
	 * Taken from the system property jeus.servlet.session.routename, or the engine name when that
	 * is blank; the P2P session path replaces it with the session container's routing id.
	 */
	protected String sessionRoutingEngineName;
	protected ContextGroupDescriptor contextGroupDesc;

	protected String groupName;
	/**
	 * These encoding fields and the session flags are copies of the descriptor, refreshed only by
	 * initParameters.
	 */
	private String forcedRequestEncoding = null;
	private String forcedPostdataEncoding = null;
	private String forcedResponseEncoding = null;
	private String defaultRequestEncoding = null;
	private String defaultPostdataEncoding = null;
	private String defaultResponseEncoding = null;
	private boolean strictPostDataEncoding = false;
	/**
	 * Passed to the session container when it is made and again on each setSessionTimeout.
	 */
	private int sessionTimeout = 0;
	/**
	 * Built by initJSP from a copy of the descriptor's JSP table, with the work and output
	 * directories filled in.
	 */
	private Hashtable jspConfig = null;
	/**
	 * Passed on to every VirtualHost.init and restarted context to choose how they are configured.
	 */
	protected boolean configByXML = true;

	/**
	 * Parsed from webcommon.xml; stays null when that file cannot be read.
	 */
	private WebAppDescriptor commonWebAppDesc;

	/**
	 * Listener id to Connector, built lazily by startConnector and reset to null by stopConnector
	 * so the next start builds a new set.
	 */
	private HashMap connectors;
	/**
	 * Maps an id (a port string for getThreadPoolManager) to a ThreadPoolManager array. It is
	 * created in init() and locked on itself, so the accessors below need init() to have run
	 * first.
	 */
	private HashMap threadPools;

	/**
	 * defaultHost and virtualHosts are filled only by mapVirtualHost; contextNames is filled by
	 * registerContextName, which rejects duplicate names.
	 */
	protected VirtualHost defaultHost = null;
	protected HashMap virtualHosts = new HashMap();
	protected Hashtable contextNames = new Hashtable();

	private transient WebContainerManager containerManager = null;

	/**
	 * JEUS_LOG_HOME/engine name/group name; used by getLogFile for default and relative log files.
	 */
	private String logDir = null;

	/**
	 * faultTolerantSession is true only when a session server descriptor or the P2P path is used;
	 * the other two come straight from the descriptor.
	 */
	private boolean faultTolerantSession;
	private boolean sharedSession;
	private boolean persistentSession;

	/**
	 * One of SessionContainerCentral, SessionContainer, SessionContainerPerCtx or
	 * SCSessionContainer, possibly the one stored in the container manager; null after
	 * execTerminate or shutdown.
	 */
	private SessionContainer sessionContainer;
	private ErrorLogger errorLogger;
	/**
	 * True when the session container comes from an engine-wide configuration rather than this
	 * group's own.
	 */
	private boolean engineWideSC = false;

	/**
	 * Together with engineWideSC, limits checkSessions and checkSessionContainer to calls made
	 * with first set to true.
	 */
	private boolean sessionServerVersion2 = false;

	private boolean sessionRouting = false;

	private boolean securityOn;

	/**
	 * All custom header strings joined with no separator, or null when there are none or all are
	 * empty.
	 */
	String customHeader;

	Vector customHeaderVector;
	
	public ContextGroupMo contextGroupMo;

	/**
	 * Asked of the node list service only for ordinary engines; a backup node starts its
	 * connectors only when the backup cluster fails.
	 */
	private boolean isBackupNode;	
	/**
	 * Set by the servlet engine's postboot success or failure notification and read on container
	 * poststart.
	 */
	private boolean isEnginePostBootSuccess = false;	

	/**
	 * Limit from the MAX_JSPCOUNT property; a JSP wrapper count strictly above it arms the next
	 * sweep.
	 */
	private int maxJspLoaderCount = 0;
	
	/**
	 * Each element is a servlet table whose values are ServletWrapper objects, added by reference
	 * through addContextServlets.
	 */
	private Vector contextServlets = new Vector();
	/**
	 * True between a count that went over the limit and the sweep that follows it.
	 */
	private boolean checkJspWrapper = false;
	/**
	 * Alternates between 1 and 0 after each sweep; JSP wrappers whose used flag differs from it at
	 * sweep time are dropped.
	 */
	private int currentUsedFlag = 1;
	private ContextGroupProperties contextGroupProperties;

	public int getCurrentUsedFlag(){
		return currentUsedFlag;
	}
	
	/**
	 * Stores the table itself, so later changes to it are seen by the sweep; the same table added
	 * twice is scanned twice.
	 */
	public void addContextServlets(Hashtable servlets){
			contextServlets.add(servlets);
	}

	public boolean getCheckJspWrapper(){
			return checkJspWrapper;
	}
	
	/**
	 * Works in two calls. A count call totals JSP wrappers in all registered tables and arms a
	 * sweep when the total is over maxJspLoaderCount. The next call removes every JSP wrapper
	 * whose used flag differs from currentUsedFlag. For example, with a limit of 100 and tables
	 * holding 40, 40 and 30 JSP wrappers, the total of 110 arms the sweep, and the following call
	 * drops the unmarked ones and flips the flag from 1 to 0.
	 */
	public void checkJspWrapperCount(){
			Hashtable servlets;
			ServletWrapper wrapper;			
			int totalCount = 0;
			if(checkJspWrapper == false){
				for(int i=0; i<contextServlets.size(); i++){
					servlets = (Hashtable)contextServlets.elementAt(i);
					// Hashtable methods lock the table itself, so holding its monitor keeps size()
					// and the enumeration in step while counting.
					synchronized(servlets){
					Enumeration wrappers = servlets.elements();
					for(int j=0; j<servlets.size(); j++){
						wrapper = (ServletWrapper)wrappers.nextElement();
						if(wrapper instanceof JspServletWrapper){
							totalCount++;
						}
					}
					}
				}
				// A total equal to the limit does not arm the sweep.
				if(totalCount > maxJspLoaderCount)		
					checkJspWrapper = true;
				if(logger.isLoggable(JeusMessage_WebContainer2._3418_LEVEL)) {
					logger.log(JeusMessage_WebContainer2._3418_LEVEL, JeusMessage_WebContainer2._3418, new Integer(totalCount).toString());
				}				
				
			}else{
				// drop JSP wrappers not marked with the current used flag since the last check
				Vector removeList;
				for(int i=0; i<contextServlets.size(); i++){
					// Keys are collected first and removed afterwards, so the table is not changed
					// while its keys are being enumerated.
					removeList = new Vector();	
					servlets = (Hashtable)contextServlets.elementAt(i);
					synchronized(servlets){
						Enumeration wrappers = servlets.keys();
						while(wrappers.hasMoreElements()){
							Object key = wrappers.nextElement();
							wrapper = (ServletWrapper)servlets.get(key);
							if((wrapper instanceof JspServletWrapper) == true ){
								JspServletWrapper jspWrapper = (JspServletWrapper)wrapper;
								if(jspWrapper.getUsedFlag() != currentUsedFlag){
									if(logger.isLoggable(JeusMessage_WebContainer2._3417_LEVEL)) {
										logger.log(JeusMessage_WebContainer2._3417_LEVEL, JeusMessage_WebContainer2._3417, key);
									}
									removeList.add(key);
								}								
							}							
						}	
						for(int m=0; m<removeList.size(); m++){
							Object removeKey = removeList.elementAt(m);
							// Each wrapper is taken out of the table, then out of its servlet
							// manager, and only then destroyed.
							wrapper = (ServletWrapper)servlets.remove(removeKey);							
							wrapper.getServletManager().removeServlet(wrapper);
							wrapper.destroyServlet();
						}					
						if(logger.isLoggable(JeusMessage_WebContainer2._3419_LEVEL)) {
							logger.log(JeusMessage_WebContainer2._3419_LEVEL, JeusMessage_WebContainer2._3419, new Integer(removeList.size()).toString());				
						}	
					}
				}
				// Survivors all carried the old flag, so after the flip they differ from the new
				// one and are dropped by the next sweep unless their flag changes first.
				if(currentUsedFlag == 0)
					currentUsedFlag = 1;
				else
					currentUsedFlag = 0;
				// Clearing the flag makes the next call a count again, so the sweep runs at most
				// once per count that went over the limit.
				checkJspWrapper = false;			
				// A collection and finalization are requested so the classes of the destroyed JSP
				// wrappers can be released.
				System.gc();
				System.runFinalization();					
			}
	}
	
	/**
	 * The order matters: the manager is needed for the routing name fallback, and initParameters
	 * must set groupName before logDir is built from it.
	 */
	public ContextGroup(ContextGroupDescriptor desc, WebContainerManager containerManager) {

		this.
		containerManager = containerManager;
		sessionRoutingEngineName = System.getProperty("jeus.servlet.session.routename");
		if (sessionRoutingEngineName == null || sessionRoutingEngineName.trim().length() == 0) {
			sessionRoutingEngineName = containerManager.ENGINE_NAME;
		}
		contextGroupDesc = desc;
		initParameters();
		logDir = new StringBuffer().append(JeusProperties.JEUS_LOG_HOME).append(File.separator).append(containerManager.ENGINE_NAME).append(File.separator).append(groupName).toString();

		securityOn = containerManager.getWebContainerDescriptor().getSecuritySwitch();

		// System engines and compile groups skip the backup node query and the boot end listener
		// registration, so for them isBackupNode stays false.
		if (!containerManager.isSYSTEM_ENGINE && !(this instanceof CompileContextGroup)) {
			isBackupNode = EngineContainer.nodeListServiceMBean.isBackupNode();
			containerManager.addContainerBootEndListener(this);
		}		

		// Container properties come from the manager when it has them and from PropertyUtil
		// otherwise; in both cases the group descriptor's properties are applied on top.
		if(containerManager.getContainerProperties() != null){
			contextGroupProperties = new ContextGroupProperties(containerManager.getContainerProperties().properties);
			contextGroupProperties.init(contextGroupDesc.getProperties());
		}else{
			contextGroupProperties = new ContextGroupProperties(PropertyUtil.getContainerProperties().properties);
			contextGroupProperties.init(contextGroupDesc.getProperties());
		}
		
		maxJspLoaderCount = contextGroupProperties.MAX_JSPCOUNT.value;

	}

	/**
	 * Copies the settings from the current descriptor and is called again by
	 * setContextGroupDescriptor. It does not rebuild logDir, the properties or the session
	 * container.
	 */
	private void initParameters() {

		groupName = contextGroupDesc.getGroupName();
		forcedRequestEncoding = contextGroupDesc.getForcedRequestEncoding();
		forcedPostdataEncoding = contextGroupDesc.getForcedPostdataEncoding();
		forcedResponseEncoding = contextGroupDesc.getForcedResponseEncoding();
		defaultRequestEncoding = contextGroupDesc.getDefaultRequestEncoding();
		defaultPostdataEncoding = contextGroupDesc.getDefaultPostdataEncoding();
		defaultResponseEncoding = contextGroupDesc.getDefaultResponseEncoding();
		strictPostDataEncoding = contextGroupDesc.getStrictPostDataEncoding();
		sharedSession = contextGroupDesc.isSharedSession();
		persistentSession = contextGroupDesc.isPersistentSession();
		sessionTimeout = contextGroupDesc.getSessionTimeout();
		initCustomHeader();
	}

	/**
	 * Joins the custom header strings in order; for example, ["a", "b"] becomes "ab". The vector
	 * is stored even when it is empty, while customHeader stays null. The response header
	 * descriptor must not be null.
	 */
	private void initCustomHeader() {

		customHeader = null;
		ResponseHeaderDescriptor rhDesc = contextGroupDesc.getResponseHeaderDescriptor();


		customHeader = null;
		Vector v = rhDesc.getCustomHeader();
		if (v.size() > 0) {
			StringBuffer sb = new StringBuffer();
			Enumeration elements = v.elements();
			while (elements.hasMoreElements()) {
				String field = (String) elements.nextElement();
				sb.append(field);
			}
			String hdrs = sb.toString();
			// The buffer text is never null, so only the length check matters: a vector of empty
			// strings leaves customHeader null.
			if (hdrs != null && hdrs.length() > 0) {
				customHeader = hdrs;
			}
		}
		customHeaderVector = v;
	}



	/**
	 * Works on a clone so the descriptor's own table is not changed, then resolves JspWorkDir and
	 * CompileOutputDir and adds the page encodings.
	 */
	protected void initJSP() throws StartingException {

		Hashtable jspconf = contextGroupDesc.getJspConfig();
		if (jspconf == null) {
			jspconf = new Hashtable();
		} else {
			jspconf = (Hashtable) jspconf.clone();
		}

		String jspwork = (String) jspconf.get("JspWorkDir");
		String outdir = (String) jspconf.get("CompileOutputDir");
		// Only the presence of this key is tested; when it is present, configured directories are
		// used without adding the engine and group subdirectories.
		Object webadminPrecompile = jspconf.get("jeus.servlet.jsp.precompile.webadmin");
		
		// For example, with JEUS_HOME "/jeus", container "c1", engine "e1" and group "my group",
		// base becomes "my+20group/" and the default work directory becomes
		// "/jeus/webhome/c1/__jspwork/e1/my+20group/".
		String base = convertSpecialCharacter(groupName);
		base = new StringBuffer().append(base).append(File.separator).toString();

		String jeusHome = JeusProperties.JEUS_HOME;
		if (!jeusHome.endsWith(File.separator)) {
			jeusHome = new StringBuffer().append(jeusHome).append(File.separator).toString();
		}
		String rootdir = new StringBuffer().append(jeusHome).append("webhome").append(File.separator).append(EngineContainer.containerName).append(File.separator).append("__jspwork").append(File.separator).append(containerManager.ENGINE_NAME).append(File.separator).toString();

		if (jspwork == null) {
			jspwork = new StringBuffer().append(rootdir).append(base).toString();
		} else {
			if (!jspwork.endsWith(File.separator)) {
				jspwork = new StringBuffer().append(jspwork).append(File.separator).toString();
			}
			// A configured work directory gets "engine/group/" appended, so each engine and group
			// writes under its own subdirectory.
			if (webadminPrecompile == null) {
				jspwork = new StringBuffer().append(jspwork).append(containerManager.ENGINE_NAME).append(File.separator).append(base).toString();
				
			}
		}
		
		if (outdir != null) {
			if (!outdir.endsWith(File.separator)) {
				outdir = new StringBuffer().append(outdir).append(File.separator).toString();
			}
			
			if (webadminPrecompile == null) {
				outdir = new StringBuffer().append(outdir).append(containerManager.ENGINE_NAME).append(File.separator).append(base).toString();
			}
		}

		jspconf.put("JspWorkDir", jspwork);
		// Without a configured output directory, compiled output goes to the work directory.
		if (outdir == null) {
			jspconf.put("CompileOutputDir", jspwork);
		} else {
			jspconf.put("CompileOutputDir", outdir);
		}
		

		// The group's default and forced response encodings become the JSP default and forced page
		// encodings when they are set.
		String encoding = contextGroupDesc.getDefaultResponseEncoding();
		if (encoding != null) {
			jspconf.put("DefaultPageEncoding", encoding);
		}
		encoding = contextGroupDesc.getForcedResponseEncoding();
		if (encoding != null) {
			jspconf.put("ForcedPageEncoding", encoding);
		}
		jspConfig = jspconf;
	}
	
	/**
	 * Keeps ASCII letters, digits and '_' and writes every other character as '+' and its hex code
	 * without padding. For example, "a.b" becomes "a+2eb" and "x+y" becomes "x+2by". Null or empty
	 * input is returned unchanged.
	 */
	public static String convertSpecialCharacter(String input) {

		if (input == null || input.equals("")) {
			return input;
		}

		int len = input.length();
		StringBuffer output = new StringBuffer(len);
		for (int i = 0; i < len; i++) {
			char ch = input.charAt(i);
			if ((ch >= '0' && ch <= '9')
					|| (ch == '_')
					|| (ch >= 'A' && ch <= 'Z')
					|| (ch >= 'a' && ch <= 'z')) {
				output.append(ch);
			} else {
				// other characters are written as '+' followed by their hex code
				int t = (int) ch;
				String tt = Integer.toHexString(t);
				output.append("+").append(tt);
			}
		}
		return output.toString();
	}

	/**
	 * Order of setup: the JSP config and common web descriptor exist before any virtual host is
	 * built, the session container is chosen after the hosts, and the thread pool map comes last.
	 * startConnector and the pool accessors therefore need init first. contextGroupMo is passed as
	 * it stands, so registerMBean must run earlier for the hosts to see it.
	 */
	public void init() throws StartingException {

		initJSP();
		readWebCommonByXML();
	
		// init does not keep the hosts it builds; defaultHost and virtualHosts change only through
		// mapVirtualHost.
		VirtualHost defVhost = new VirtualHost(this, contextGroupDesc
				.getDefaultVirtualHostDescriptor());
		defVhost.init(configByXML, contextGroupMo);
		
		Enumeration vhostDescs = contextGroupDesc.getVirtualHostDescriptors().elements();
		while (vhostDescs.hasMoreElements()) {
			VirtualHostDescriptor vhostDesc = (VirtualHostDescriptor) vhostDescs.nextElement();
			VirtualHost vhost = new VirtualHost(this, vhostDesc);
			vhost.init(configByXML, contextGroupMo);
		}

		initSessionContainer();

		threadPools = new HashMap();

		if(logger.isLoggable(JeusMessage_WebContainer2._3415_LEVEL)) {
			logger.log(JeusMessage_WebContainer2._3415_LEVEL, JeusMessage_WebContainer2._3415, groupName);
		}
	}

	/**
	 * Chooses the session container. A P2P descriptor wins outright. Otherwise an engine-wide
	 * cluster descriptor is used unless the group has its own, which replaces it and drops any
	 * shared engine container. A session server descriptor gives SessionContainerCentral, shared
	 * sessions or routing give SessionContainer, and anything else gives SessionContainerPerCtx.
	 */
	private void initSessionContainer() throws StartingException {
		P2PSessionServerDescriptor p2pDesc = containerManager.getP2PSessionServerDescriptor();
		if (p2pDesc != null) {
			initP2PSessionContainer(p2pDesc);
			return;
		}

		sessionServerVersion2 = false;
		engineWideSC = false;
		faultTolerantSession = false;
		boolean alreadyCreated = false;
		SessionServerDescriptor sessSrvDesc = null;
		boolean engineWideSharedSession = false;

		SessionClusterDescriptor dsessDesc = containerManager.getDistributedSessionDescriptor();
		if (dsessDesc != null) {
			engineWideSC = true;
			engineWideSharedSession = dsessDesc.isSharedSession();

			sessionContainer = containerManager.getSessionContainer();
			if (sessionContainer != null) {
				alreadyCreated = true;
			}
		}

		// a context group level descriptor overrides the engine wide one
		SessionClusterDescriptor dsessDesc2 = contextGroupDesc.getDistributedSessionDescriptor();
		if (dsessDesc2 != null) {
			alreadyCreated = false;
			sessionContainer = null;
			engineWideSC = false;
			engineWideSharedSession = false;
			dsessDesc = dsessDesc2;
		}

		// Only a descriptor with a session server makes sessions fault tolerant; routing alone
		// still uses the plain shared container.
		if (dsessDesc != null) {
			sessionRouting = dsessDesc.isSessionRouting();
			sessSrvDesc = dsessDesc.getSessionServerDescriptor();
			if (sessSrvDesc != null) {
				sessionServerVersion2 = true;
				faultTolerantSession = true;
			}
			// The chosen cluster descriptor is printed to standard output.
			PrintWriter out = new PrintWriter(System.out, true);
			dsessDesc.printDescriptor(out);
		} else {
			faultTolerantSession = false;
			sessionRouting = false;
		}

		if (faultTolerantSession) {
			// For example, with an engine-wide shared descriptor the first group finds no stored
			// container, creates one and stores it in the manager. A second group finds it and
			// keeps it, then registers it under its own MBean as "group-session". init() is called
			// on the container in both cases.
			if (!alreadyCreated || !engineWideSharedSession) {
				sessionContainer = new SessionContainerCentral(this, sessionTimeout, sessSrvDesc, sessionRouting);
			}
			if (!alreadyCreated && engineWideSC && engineWideSharedSession) {
				containerManager.setSessionContainer(sessionContainer);
			} else if (contextGroupMo != null) {
				sessionContainer.registerMBean(contextGroupMo.getObjectName(), new StringBuffer().append(groupName).append("-session").toString());
			}
		} else if (sharedSession || sessionRouting) {
			if (!alreadyCreated || !engineWideSharedSession) {
				sessionContainer = new SessionContainer(this, sessionTimeout);
			}
			if (!alreadyCreated && engineWideSC && engineWideSharedSession) {
				containerManager.setSessionContainer(sessionContainer);
			} else if (contextGroupMo != null) {
				sessionContainer.registerMBean(contextGroupMo.getObjectName(), new StringBuffer().append(groupName).append("-session").toString());
			}
		} else {
			// A per-context container is made whenever neither fault tolerance nor shared sessions
			// nor routing applies, even if an engine-wide container exists.
			sessionContainer = new SessionContainerPerCtx(this, sessionTimeout);
			if (contextGroupMo != null) {
				sessionContainer.registerMBean(contextGroupMo.getObjectName(), new StringBuffer().append(groupName).append("-session").toString());
			}
		}

		sessionContainer.init();
	}

	/**
	 * One SCSessionContainer serves the whole engine. The first group creates, stores and
	 * initializes it, and later groups reuse it without calling init. The container the manager
	 * returns must be an SCSessionContainer for the cast below to succeed.
	 */
	private void initP2PSessionContainer(P2PSessionServerDescriptor desc) throws StartingException {
		boolean alreadyCreated = false;
		sessionContainer = containerManager.getSessionContainer();
		if (sessionContainer != null) {
			alreadyCreated = true;
		}

		PrintWriter out = new PrintWriter(System.out, true);
		desc.printDescriptor(out);

		sessionServerVersion2 = true;
		engineWideSC = true;
		faultTolerantSession = true;
		sessionRouting = true;

		if (!alreadyCreated) {
			sessionContainer = new SCSessionContainer(this, sessionTimeout, desc);
			containerManager.setSessionContainer(sessionContainer);
			sessionContainer.init();
		}
		// Each group uses the container's routing id in place of the property or engine name.
		sessionRoutingEngineName = ((SCSessionContainer) sessionContainer).getSessionRoutingId();
	}

	/**
	 * A second context with the same name fails with StartingException and leaves the first
	 * registration in place.
	 */
	final void registerContextName(String name, Context ctx) throws StartingException {

		Object dup = contextNames.get(name);
		if (dup != null) {
			throw new StartingException(JeusMessage_WebContainer0._1344, name);
			
		}
		contextNames.put(name, ctx);
	}

	/**
	 * A null name returns null without touching the table.
	 */
	public Context unregisterContextName(String name) {
		if(name != null && contextNames != null)
			return (Context) contextNames.remove(name);
		else
			return null;
	}

	/**
	 * The default host replaces defaultHost and its host names are ignored. For any other host
	 * each name must be unused; a duplicate throws partway, leaving that host's earlier names
	 * mapped.
	 */
	final void mapVirtualHost(Vector hostnames, VirtualHost vhost)
	throws StartingException {

		if (vhost.isDefaultVirtualHost()) {
			defaultHost = vhost;
			return;
		}

		Enumeration names = hostnames.elements();
		while (names.hasMoreElements()) {
			String hostname = (String) names.nextElement();
			Object dup = virtualHosts.get(hostname);
			if (dup != null) {
				throw new StartingException(JeusMessage_WebContainer0._1345, hostname);

			}
			virtualHosts.put(hostname, vhost);
		}
	}

	/**
	 * System engines and compile managers get no loggers. A configuration failure is only logged
	 * and leaves that logger null, and a missing logging element passes null to both configure
	 * calls.
	 */
	public void initLogger() throws StartingException {

		if (containerManager.isSYSTEM_ENGINE) {
			return;

		}
		if (containerManager instanceof CompileManager) {
			return;
		}

		LoggingType logging = contextGroupDesc.getLogging();

		AccessLogType alog = logging == null
		? null : logging.getAccessLog();
		try {
			accessLogger = ConfigUtil.configureAccessLog(alog, groupName);
		} catch (Throwable t) {
			if(logger.isLoggable(JeusMessage_WebContainer2._3851_LEVEL)) {
				logger.log(JeusMessage_WebContainer2._3851_LEVEL, JeusMessage_WebContainer2._3851, groupName, t);
			}
		}
		

		UserLogType ulog = logging == null
		? null : logging.getUserLog();
		try {
			userLogger = ConfigUtil.configureUserLog(ulog, groupName);
		} catch (Throwable t) {
			if(logger.isLoggable(JeusMessage_WebContainer2._3852_LEVEL)) {
				logger.log(JeusMessage_WebContainer2._3852_LEVEL, JeusMessage_WebContainer2._3852, groupName, t);
			}
		}
	}

	/**
	 * Connectors come from ConnectorFactory on the first call and are reused after that, so a
	 * second call without stopConnector starts the same objects again. Non-Tmax connectors start
	 * at once in map order; Tmax connectors start afterwards.
	 */
	public void startConnector() throws StartingException {

		if (connectors == null) {
			connectors = ConnectorFactory.getConnectors(this, contextGroupDesc, threadPools, contextGroupMo);
		}

		Iterator iterator = connectors.values().iterator();
		Vector vector = new Vector();

		while (iterator.hasNext()) {
			Connector connector = (Connector) iterator.next();
			String listenerId = connector.getListenerId();


			// Tmax connectors are started later, sorted by listener id
			if (connector instanceof TmaxConnector) {
				// An insertion sort: each Tmax connector goes before the first queued one with a
				// larger listener id, and equal ids keep arrival order. For example, ids t2, t1,
				// t3 are queued as t1, t2, t3.
				boolean inserted = false;
				for (int j = 0; j < vector.size(); j++) {
					TmaxConnector tmaxconnector = (TmaxConnector) vector
					.elementAt(j);
					String otherListenerId = tmaxconnector
					.getListenerId();

					if (listenerId.compareTo(otherListenerId) < 0) {
						vector.add(j, connector);
						inserted = true;
						break;
					}
				}
				if (!inserted) {

					vector.add(connector);
				}
			} else {
				connector.startConnector();
			}
		}

		for (int i = 0; i < vector.size(); i++) {

			Connector current = (Connector) vector.elementAt(i);
			String xaResourceClass = current.getConnectionDescriptor()
			.getXAResourceClass();


			// a connector without an XA resource class recovers through one of the same server group that has it
			if (xaResourceClass == null || xaResourceClass.equals("")) {
				for (int j = 0; j < vector.size(); j++) {
					Connector candidate = (Connector) vector.elementAt(j);

					ConnectionDescriptor currentDesc = current
					.getConnectionDescriptor();

					ConnectionDescriptor candidateDesc = candidate
					.getConnectionDescriptor();

					// Only queued Tmax connectors are candidates. For example, if t1 has no XA
					// class and t3 in the same server group has one, t1 is told to recover through
					// t3's listener id; the first such match in sorted order is used.
					if (currentDesc.getServerGroupName().equals(
							candidateDesc.getServerGroupName())) {
						if (candidateDesc.getXAResourceClass() != null
								&& !candidateDesc.getXAResourceClass()
								.equals("")) {
							((TmaxConnector) current)
							.setRecoverConnector(candidateDesc
									.getListenerId());
							break;
						}
					}
				}
			}
			// The recovery link is set before the connector starts.
			current.startConnector();
		}
		if(logger.isLoggable(JeusMessage_WebContainer2._3413_LEVEL)) {
			logger.log(JeusMessage_WebContainer2._3413_LEVEL, JeusMessage_WebContainer2._3413, groupName);
		}
	}

	/**
	 * Compares the trimmed argument with each listener id. The match must be a Tmax connector
	 * because of the cast, and connectors must already exist. Returns false when no id matches.
	 */
	public boolean checkRecovered(String listenerId) {
		Iterator iterator = connectors.values().iterator();
		for (; iterator.hasNext();) {
			Connector connector = (Connector) iterator.next();
			if (connector.getListenerId().equals(listenerId.trim())) {
				return ((TmaxConnector) connector).isRecovered();
			}
		}

		return false;
	}

	/**
	 * A null timer is allowed, as execTerminate passes one. Each connector is destroyed and its
	 * MBean unregistered, then the map is dropped so startConnector rebuilds it. This uses the
	 * same monitor as the exec methods.
	 */
	private void stopConnector(jeus.servlet.util.SimpleTimer timer) {
		synchronized (this) {
			if (connectors == null) {
				return;
			}

			Iterator conns = connectors.values().iterator();
			while (conns.hasNext()) {
				Connector connector = (Connector) conns.next();
				connector.destroy(timer);
				connector.unregisterMBean();
			}
			connectors = null;
		}
	}


	/**
	 * Reads CONFIG_DIR/webcommon.xml. Any failure is logged, with the stack trace only at FINE,
	 * and leaves commonWebAppDesc unchanged. The stream is closed before the parsed tree is turned
	 * into a descriptor.
	 */
	protected void readWebCommonByXML() throws StartingException {
		String configPath = containerManager.CONFIG_DIR;

		WebDeploymentDescriptorFile file = new WebDeploymentDescriptorFile();

		WebApp webApp;

		String webCommonPath = new StringBuffer().append(configPath).append(File.separator).append("webcommon.xml").toString();
		FileInputStream in = null;
		try {
			in = new FileInputStream(webCommonPath);
			webApp = (WebApp)file.getDeploymentDescriptor(in);
		} catch (Exception e) {
			if(logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, new StringBuffer().append("fail to read webcommon.xml from the path ").append(webCommonPath).toString(), e);
			else if(logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, new StringBuffer().append("fail to read webcommon.xml from the path ").append(webCommonPath).toString());
			
			return;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignore) {
				}
			}
		}

		
		commonWebAppDesc = WebConfiguration.configureWeb(webApp);
	}


	/**
	 * Reads the serialized descriptor from webcommon.conf instead; any exception is ignored and
	 * the field keeps its value.
	 */
	protected void readWebCommonBySer() {
		try {
			String configPath = containerManager.CONFIG_DIR;
			FileInputStream fin = new FileInputStream(new File(configPath,
					"webcommon.conf"));
			ObjectInputStream oin = new ObjectInputStream(fin);

			commonWebAppDesc = (WebAppDescriptor) oin.readObject();
			oin.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null unless the target is "file". A blank, null or "default" name resolves to the
	 * default file in logDir. An absolute name is used as given after creating its parent
	 * directory, and a relative name is placed in logDir. For example, "app.log" becomes
	 * logDir/app.log. Null is also returned when logDir cannot be created.
	 */
	public File getLogFile(String logTarget, String logFileName,
			String defaultLogFile) {
		File logFile = null;
		if (logTarget == null || !logTarget.equals("file")) {
			return logFile;
		}
		if (logFileName != null) {
			logFileName = logFileName.trim();
		}
		
		if (logFileName == null || logFileName.equals("")
				|| logFileName.equalsIgnoreCase("default")) {
			File logDirPath = new File(this.logDir);
			if (logDirPath.exists() || logDirPath.mkdirs()) {
				logFile = new File(logDirPath, defaultLogFile);
			}
		} else {
			if (new File(logFileName).isAbsolute()) {
				logFile = new File(logFileName);
				if (!logFile.exists()) {
					int pos = logFileName.lastIndexOf(File.separator);
					// The parent directory is created only when a separator appears after the
					// first character, so a file directly under the root creates nothing.
					if (pos > 0) {
						String dirName = logFileName.substring(0, pos);
						new File(dirName).mkdirs();
					}
				}
			} else {
				File logDirPath = new File(this.logDir);
				if (logDirPath.exists() || logDirPath.mkdirs()) {
					logFile = new File(logDirPath, logFileName);
				}
			}
		}
		return logFile;
	}

	/**
	 * Returns a buffer with 1024 bytes initial capacity only for the P2P session container and
	 * null otherwise, so callers must handle null.
	 */
	public JSVByteArrayOutputStream createJbaos() {
		if (sessionContainer != null && sessionContainer instanceof SCSessionContainer) {
			return new JSVByteArrayOutputStream(1024);
		}
		return null;
	}

	/**
	 * Only the copied parameters are refreshed; the JSP config, hosts, properties and session
	 * container keep what they were built from.
	 */
	public void setContextGroupDescriptor(ContextGroupDescriptor desc) {
		contextGroupDesc = desc;
		initParameters();
	}

	public void setConfigByXML(boolean xml) {
		configByXML = xml;
	}

	/**
	 * The descriptor parses the string and may throw before anything changes. The new value then
	 * goes to the session container, which must exist, so this call must come after init and
	 * before teardown.
	 */
	public void setSessionTimeout(String timeout)
	throws WebContainerControlException {
		contextGroupDesc.setSessionTimeout(timeout);
		this.sessionTimeout = contextGroupDesc.getSessionTimeout();
		this.sessionContainer.setSessionTimeout(this.sessionTimeout);
	}

	public boolean isSessionRouting() {
		return sessionRouting;
	}

	public boolean isSharedSession() {
		return sharedSession;
	}

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	public boolean isSecurityOn() {
		return securityOn;
	}

	final String getCustomHeader() {
		return customHeader;
	}

	final Vector getCustomHeaderVector() {
		return customHeaderVector;
	}

	public WebContainerManager getContainerManager() {
		return containerManager;
	}

	public HashMap getConnectors() {
		return connectors;
	}

	/**
	 * Returns null when no pool set is registered for the id.
	 */
	public ThreadPoolManager[] getThreadPoolManager(String port) {
		synchronized (this.threadPools) {
			ThreadPoolManager[] managers = (ThreadPoolManager[]) threadPools
			.get(port);
			return managers;
		}

	}

	public void removeThreadPoolManager(String id) {
		synchronized (this.threadPools) {
			this.threadPools.remove(id);
		}
	}

	public void addThreadPoolManager(String id, ThreadPoolManager[] pool) {
		synchronized (this.threadPools) {
			threadPools.put(id, pool);
		}
	}

	/**
	 * Returns the live map; callers iterating it should lock it as the methods here do.
	 */
	public HashMap getThreadPoolManagers() {
		return this.threadPools;
	}

	public String getSessionRoutingEngineName() {

		return sessionRoutingEngineName;
	}

	public String getGroupName() {
		return groupName;
	}
	
	public Context getContextByName(String name) {
		return (Context)contextNames.get(name);
	}

	public Enumeration getContexts() {
		return contextNames.elements();
	}

	public int getContextNum(){
		return contextNames.size();
	}

	public int getConnectorNum(){
		if(connectors == null) return 0;
		return connectors.size();
	}

	public boolean isClusteredSession() {
		return faultTolerantSession;
	}

	public boolean isPersistentSession() {
		return persistentSession;
	}


	public AccessLogger getAccessLogger() {
		return accessLogger;
	}


	public ContextGroupDescriptor getContextGroupDescriptor() {
		return contextGroupDesc;
	}


	public WebAppDescriptor getCommonWebAppDescriptor() {
		return commonWebAppDesc;
	}


	public WebCommonDescriptor getWebCommonDescriptor() {
		if (commonWebAppDesc == null) {
			return null;
		}
		return commonWebAppDesc.getWebCommonDescriptor();
	}

	public boolean getConfigByXML() {
		return configByXML;
	}

	public Hashtable getJSPConfig() {
		return jspConfig;
	}

	public String getForcedRequestEncoding() {
		return forcedRequestEncoding;
	}

	public String getForcedPostdataEncoding() {
		return forcedPostdataEncoding;
	}

	public String getForcedResponseEncoding() {
		return forcedResponseEncoding;
	}

	public String getDefaultRequestEncoding() {
		return defaultRequestEncoding;
	}

	
	public String getDefaultPostdataEncoding() {
		return defaultPostdataEncoding;
	}

	public String getDefaultResponseEncoding() {
		return defaultResponseEncoding;
	}

	public boolean getStrictPostDataEncoding() {
		return strictPostDataEncoding;
	}

	public boolean isPrintErrorToBrowser() {
		return contextGroupDesc.isPrintErrorToBrowser();
	}

	public Enumeration getSessionIds() {
		return sessionContainer.getSessionIds();
	}

	public SessionInfo getSessionInfo() {
		return sessionContainer.getSessionInfo();
	}

	/**
	 * A null host name is looked up as "". An unknown host goes straight to the default host, and
	 * a known host with no matching context also falls back to the default host. For example, path
	 * "/app" on an unmapped host is resolved only by the default host. defaultHost must be set.
	 */
	public final Context getContextByPath(String hostname, String path) {

		if (hostname == null) {
			hostname = "";
		}

		VirtualHost vhost = (VirtualHost) virtualHosts.get(hostname);
		if (vhost == null) {
			vhost = defaultHost;
			return vhost.getContextByPath(path);
		} else {
			Context ctx = vhost.getContextByPath(path);
			if (ctx != null) {
				return ctx;
			}
		}
		return defaultHost.getContextByPath(path);
	}

	/**
	 * The root context ("/") of the default virtual host, or null.
	 */
	public Context getDefaultContext() {
		return defaultHost == null ? null : defaultHost.getContextByPath("/");
	}

	/**
	 * The group's error log (error.log in its log directory, or the console) for the classes that
	 * log through ErrorLogger; made on first use.
	 */
	public synchronized ErrorLogger getErrorLogger() {
		if (errorLogger == null) {
			errorLogger = new ErrorLogger(getLogFile("file", null, Logger.ERROR_LOG_DEFAULT_NAME), 0);
		}
		return errorLogger;
	}

	/**
	 * Same fallback as above for a host the caller already holds.
	 */
	public final Context getContextByPathFromVirtualHost(VirtualHost vhost,
			String path) {

		Context ctx = vhost.getContextByPath(path);
		if (ctx != null) {
			return ctx;
		}
		return defaultHost.getContextByPath(path);
	}

	/**
	 * Pool arrays are copied under the lock and checked without it, so checkThreadPool runs do not
	 * block adding or removing pools.
	 */
	public void checkThreadPools() {

		Iterator pools;
		synchronized (this.threadPools) {
			pools = new Vector(threadPools.values()).iterator();
		}
		while (pools.hasNext()) {
			ThreadPoolManager[] poolManager = (ThreadPoolManager[]) pools
			.next();

			if (poolManager != null) {
				for (int i = 0; i < poolManager.length; i++) {
					poolManager[i].checkThreadPool();

					// Thread states are dumped to the user log only when the group has a user
					// logger and the engine logger is at FINE.
					if (userLogger != null && logger.isLoggable(Level.FINE)) {						
						String threadPoolId = poolManager[i].getThreadPoolId();
						Vector threadStates = poolManager[i]
						.getThreadState(ThreadStateInfo.GET_ALL_INFO);
						String log = new StringBuffer().append("[").append(threadPoolId).append("]\n").toString();
						for (int j = 0; j < threadStates.size(); j++) {
							log = new StringBuffer().append(log).append(threadStates.elementAt(j).toString()).append("\n").toString();
						}
						userLogger.debug(log);
					}
				}
			}
		}
	}

	/** The time of each auto-deployed context's web.xml when it was last seen, by context. */
	private Hashtable webXmlTimes = new Hashtable();

	/**
	 * Reloads each context that has webapp-auto-deploy set and whose WEB-INF/web.xml changed
	 * since the last check; the first check only notes the times.
	 */
	public void checkWebappAutoDeploy() {
		Enumeration ctxs = contextNames.elements();
		while (ctxs.hasMoreElements()) {
			Context ctx = (Context) ctxs.nextElement();
			if (ctx.getContextDescriptor() == null || !ctx.getContextDescriptor().isWebappAutoDeploy()
					|| ctx.getDocBase() == null) {
				continue;
			}
			File webXml = new File(ctx.getDocBase(), "WEB-INF" + File.separator + "web.xml");
			// File.lastModified gives 0 for a missing file. The first check only stores the time;
			// a later differing time, for example T1 followed by T2, triggers a reload. The new
			// time is stored before reloading, so a failed reload is not retried until the file
			// changes again.
			Long time = Long.valueOf(webXml.lastModified());
			Long seen = (Long) webXmlTimes.put(ctx, time);
			if (seen != null && !seen.equals(time)) {
				try {
					ctx.reload();
				} catch (StartingException e) {
					logger.log(Level.WARNING, "auto deploy of " + ctx.getContextPath() + " failed", e);
				}
			}
		}
	}

	public void checkFileCache() {
		Enumeration ctxs = contextNames.elements();
		while (ctxs.hasMoreElements()) {
			Context ctx = (Context) ctxs.nextElement();
			ResourceCache rc = ctx.getResourceCache();
			if (rc != null) {
				rc.checkIdleResources();
			}
		}
	}

	/**
	 * When both flags are set, only calls made with first set to true check the container, so a
	 * container shared by many groups is checked once per round.
	 */
	public void checkSessionContainer(boolean first) {
		if (sessionServerVersion2 && engineWideSC) {
			if (first) {
				sessionContainer.checkSessionContainer();
			}
		} else {
			sessionContainer.checkSessionContainer();
		}
	}

	/**
	 * Returns false when there is no MBean or its stop throws; the failure is logged.
	 */
	public boolean execSuspend() {
		synchronized (this) {
			if(contextGroupMo != null) {
				try {
					contextGroupMo.stop();
				} catch(Exception e) {
					if(logger.isLoggable(JeusMessage_WebContainer2._3856_LEVEL)) {
						logger.log(JeusMessage_WebContainer2._3856_LEVEL, JeusMessage_WebContainer2._3856, groupName, e);
					}
					return false;
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Mirrors execSuspend by starting the MBean instead of stopping it.
	 */
	public boolean execResume() {
		synchronized (this) {
			if(contextGroupMo != null) {
				try {
					contextGroupMo.start();
				} catch(Exception e) {
					if(logger.isLoggable(JeusMessage_WebContainer2._3855_LEVEL)) {
						logger.log(JeusMessage_WebContainer2._3855_LEVEL, JeusMessage_WebContainer2._3855, groupName, e);
					}
					return false;
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * The &= keeps reloading the remaining contexts after one reports false, while a
	 * StartingException ends the loop. With no contexts the result is true.
	 */
	public boolean execReload() throws StartingException {
		synchronized (this) {
			boolean result = true;
			Enumeration ctxs = contextNames.elements();
			while (ctxs.hasMoreElements()) {
				Context ctx = (Context) ctxs.nextElement();
				result &= ctx.execReload();
			}
			return result;
		}
	}

	/**
	 * Refuses unknown names and WAR deployments. The order is: drop the name, remove the context
	 * from its host and host descriptor, terminate it, then update the MBean by removing the
	 * module and marking its deploy info terminated. getDeployObject must return an entry here.
	 */
	public boolean terminateContext(String ctxName) {
		Context context = ctxName == null ? null : getContextByName(ctxName);
		if (context == null) {
			return false;

		}
		if (context.isWarDeploy()) {
			return false;

		}
		unregisterContextName(ctxName);
		VirtualHost vh = context.getVirtualHost();
		VirtualHostDescriptor vdesc = vh.getDescriptor();

		vh.removeContext(context.getContextPath());
		vdesc.removeContextDescriptor(ctxName);
		context.execTerminate();

		if (contextGroupMo != null) {
			contextGroupMo.removeWebModule(ctxName);
			WebModuleDeployInfo obj = contextGroupMo.getDeployObject(context.getContextName());
			obj.setTerminated(true);
			contextGroupMo.updateWebModuleDeployInfo(context.getContextName(), obj);
		}
		return true;
	}

	/**
	 * Refuses while the MBean reports runtime-deployed modules. Otherwise it stops connectors
	 * without a timer, destroys the session container, marks each context's deploy info terminated
	 * before terminating the context, and closes the loggers.
	 */
	public boolean execTerminate() {
		synchronized (this) {			
			if(contextGroupMo != null && contextGroupMo.isExistRuntimeDeplyModule())
				return false;
			
			stopConnector(null);

			if (containerManager != null && sessionContainer != null) {
				sessionContainer.destroy();
				sessionContainer = null;
			}

			Enumeration ctxs = contextNames.elements();
			while (ctxs.hasMoreElements()) {
				Context context = (Context) ctxs.nextElement();

				WebModuleDeployInfo obj = contextGroupMo == null ? null : contextGroupMo.getDeployObject(context.getContextName());
				if (obj != null) {
					obj.setTerminated(true);
					contextGroupMo.updateWebModuleDeployInfo(context.getContextName(), obj);
				}
				context.execTerminate();
			}
			contextNames.clear();

			if (contextGroupMo != null) {
				contextGroupMo.clearDeployTable();
			}

			if (accessLogger != null) {
				accessLogger.close();
			}
			if (userLogger != null) {
				userLogger.close();
			}
			if (logger != null) {
				logger.close();
			}

			// Empties virtualHosts through the iterator; defaultHost is left referenced.
			Iterator it = virtualHosts.values().iterator();
			while (it.hasNext()) {
				VirtualHost vh = (VirtualHost) it.next();
				vh.destroy();
				it.remove();
			}
			return true;
		}
	}

	/**
	 * Unlike execTerminate, this has no runtime-deploy check, does not mark deploy info, and stops
	 * connectors after the contexts with the shutdown timeout timer.
	 */
	public void shutdown() {
		synchronized (this) {
			if (containerManager != null && sessionContainer != null) {
				sessionContainer.destroy();
				sessionContainer = null;
			}

			Enumeration ctxs = contextNames.elements();
			while (ctxs.hasMoreElements()) {
				Context context = (Context) ctxs.nextElement();
				context.execTerminate();
			}
			contextNames.clear();

			if (accessLogger != null) {
				accessLogger.close();
			}
			if (userLogger != null) {
				userLogger.close();
			}
			if (logger != null) {
				logger.close();
			}

			if (contextGroupMo != null) {
				contextGroupMo.clearDeployTable();
			}

			if (connectors != null) {
				stopConnectorWithTimer();
			}

			Iterator it = virtualHosts.values().iterator();
			while (it.hasNext()) {
				VirtualHost vh = (VirtualHost) it.next();
				vh.destroy();
				it.remove();
			}
		}
	}

	/**
	 * Unregisters the old context but keeps its parent class loader and policy for the new one;
	 * both are null when the name was not registered. The configuration is re-read if it changed,
	 * then the default host is searched before the other hosts. If the name is not found it
	 * returns false, and the old context stays unregistered.
	 */
	public boolean restartContext(String contextName) throws ServerException {
		synchronized (this) {
			ClassLoader parent = null;
			Policy ctxPolicy = null;
			Context ctx = unregisterContextName(contextName);
			if (ctx != null) {
				parent = ctx.getContextLoader().getParentClassLoader();
				ctxPolicy = ctx.getApplicationPolicy();
			}
			try {
				boolean modified = containerManager.reReadConfigIfModified();

				if (modified) {
					contextGroupDesc = containerManager
					.getContextGroupDescriptor(groupName);
				}

				ContextDescriptor ctxDesc = null;
				boolean found = false;

				VirtualHostDescriptor vhDesc = contextGroupDesc
				.getDefaultVirtualHostDescriptor();
				Enumeration ctxDescs = vhDesc.getContextDescriptors().elements();
				while (ctxDescs.hasMoreElements()) {
					ctxDesc = (ContextDescriptor) ctxDescs.nextElement();
					if (ctxDesc.getContextName().equals(contextName)) {
						found = true;
						break;
					}
				}

				if (!found) {
					ctxDescs = contextGroupDesc
					.getVirtualHostDescriptors().elements();
					while (ctxDescs.hasMoreElements()) {
						vhDesc = (VirtualHostDescriptor) ctxDescs.nextElement();
						Enumeration nestedCtxDescs = vhDesc.getContextDescriptors()
						.elements();
						while (nestedCtxDescs.hasMoreElements()) {
							ctxDesc = (ContextDescriptor) nestedCtxDescs.nextElement();
							if (ctxDesc.getContextName().equals(contextName)) {
								found = true;
								break;
							}
						}

						if (found) {
							break;
						}
					}
				}

				if (!found) {
					return false;
				} else {
					VirtualHost vhost = null;
					// A non-default host is found by the first of its host names.
					if (vhDesc.isDefaultVirtualHost()) {
						vhost = defaultHost;
					} else {
						vhost = (VirtualHost) virtualHosts.get(vhDesc.getHostNames()
								.firstElement());
					}
					vhost.addContext(configByXML, contextGroupMo, ctxDesc, ctxPolicy, parent, null);
				}

				PrintWriter out = new PrintWriter(System.out, true);
				ctxDesc.printDescriptor(out);
				return true;
			} catch (StartingException se) {
				String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3410, new String[] { groupName,
						contextName });
				logger.log(JeusMessage_WebContainer2._3410_LEVEL, msg, se);
				throw new ServerException(msg, se);
			} catch (Exception e) {
				String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3410, new String[] { groupName,
						contextName });
				logger.log(JeusMessage_WebContainer2._3410_LEVEL, msg, e);
				throw new ServerException(msg, e);
			}
		}
	}

	/**
	 * Runs under the code subject login, with logout in finally. The first name in the list picks
	 * the host, and an unknown or missing name means the default host. The other listed hosts
	 * receive the same Context object, and names not found among them are skipped.
	 */
	public TargetModuleID deployContext(List vhostNameList, ContextDescriptor ctxDesc, Policy appPolicy, ClassLoader classloader, WebModule webModule) throws ServerException {
		LoginUtil.loginCodeSubjectWithRuntimeException();
		
		String vhostName = null;
		if(vhostNameList != null && vhostNameList.size() > 0)
			vhostName = (String) vhostNameList.get(0);
		
		try {
			VirtualHost vhost = null;
			
			if(vhostName != null){
				Iterator it = virtualHosts.values().iterator();
				while (it.hasNext()) {
					VirtualHost vh = (VirtualHost) it.next();
					if (vh.getVirtualHostName().equals(vhostName)) {
						vhost = vh;
						break;
					}
				}
				if (vhost == null) {
					vhost = defaultHost;
				}
			} else {				
				vhost = defaultHost;
			}
			
			try {
				Context context = null;
				synchronized (this) {					
					// Only adding the context to the first host and its descriptor is done under
					// the group monitor.
					context = vhost.addContext(true, contextGroupMo, ctxDesc, appPolicy, classloader, webModule);
					vhost.getDescriptor().addContextDescriptor(ctxDesc);
				}
				
				PrintWriter out = new PrintWriter(System.out, true);
				ctxDesc.printDescriptor(out);
				
				// the context is also added to the remaining virtual hosts in the list
				if(vhostNameList != null && vhostNameList.size() > 1){
					for(int i = 1; i < vhostNameList.size(); i++){
						vhostName = (String) vhostNameList.get(i);
						vhost = null;
						
						Iterator it = virtualHosts.values().iterator();
						while (it.hasNext()) {
							VirtualHost vh = (VirtualHost) it.next();
							if (vh.getVirtualHostName().equals(vhostName)) {
								vhost = vh;
								break;
							}
						}	
						
						if (vhost != null) {
							vhost.addContext(ctxDesc, context);
						}
					}
				}
				// The returned id comes from the new context's MBean.
				return context.getMBean().getTargetModuleID();
			} catch (DescriptorException de) {
				String msg = ErrorMsgManager.getLocalizedString(
						JeusMessage_WebContainer2._3411, new String[] {
								groupName, ctxDesc.getContextName() });
				logger.log(JeusMessage_WebContainer2._3411_LEVEL, msg, de);
				throw new ServerException(msg, de);
			} catch (StartingException se) {
				String msg = ErrorMsgManager.getLocalizedString(
						JeusMessage_WebContainer2._3411, new String[] {
								groupName, ctxDesc.getContextName() });
				logger.log(JeusMessage_WebContainer2._3410_LEVEL, msg, se);
				throw new ServerException(msg, se);
			}
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	/**
	 * Deploys a context with the web application descriptor that the administration tools give,
	 * on the default host (their runtime deployment into a running group).
	 */
	public boolean deployContext(ContextDescriptor ctxDesc, WebAppDescriptor webDesc) throws ServerException {
		try {
			synchronized (this) {
				// The context is added to the default host and its descriptor together under the
				// group monitor.
				defaultHost.addContext(contextGroupMo, ctxDesc, webDesc);
				defaultHost.getDescriptor().addContextDescriptor(ctxDesc);
			}
			return true;
		} catch (Exception e) {
			// a StartingException or a DescriptorException
			String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3411, new String[] { groupName,
					ctxDesc.getContextName() });
			logger.log(JeusMessage_WebContainer2._3410_LEVEL, msg, e);
			throw new ServerException(msg, e);
		}
	}

	/**
	 * Returns the web module's object name, or null for an unknown name or a context without an
	 * MBean. Local sessions are backed up without being removed before the context leaves its host
	 * and is terminated. The session container must exist.
	 */
	public ObjectName undeployContext(String ctxName) {
		Context context = unregisterContextName(ctxName);

		ObjectName oname = null;
		if (context != null) {
			WebModule webModule = context.getMBean();
			oname = webModule == null ? null : webModule.getObjectName();

			sessionContainer.backupLocalSessions(context, false);

			VirtualHost vh = context.getVirtualHost();
			VirtualHostDescriptor vdesc = vh.getDescriptor();

			vh.removeContext(context.getContextPath());
			vdesc.removeContextDescriptor(ctxName);

			context.execTerminate();
			if (contextGroupMo != null) {
				contextGroupMo.removeWebModule(ctxName);
				contextGroupMo.removeWebModuleDeployInfo(ctxName);
			}
		}

		return oname;
	}

	/**
	 * These session methods pass straight to the session container, which must exist, so they fail
	 * between teardown and a new init.
	 */
	public HttpSessionBase accessed(Context ctx, String id) {
		return this.sessionContainer.accessed(ctx, id);
	}

	public boolean isValidSession(HttpSession session) {
		return this.sessionContainer.isValidSession(session);
	}

	public HttpSessionBase createSession(Context ctx, String id) {
		return this.sessionContainer.createSession(ctx, id);
	}

	public HttpSession findSession(Context ctx, String id) {

		return this.sessionContainer.findSession(ctx, id);
	}

	public void removeSession(Context ctx, String id) {
		this.sessionContainer.removeSession(ctx, id);
	}

	public void backupLocalSessions(Context ctx, boolean removesession) {
		sessionContainer.backupLocalSessions(ctx, removesession);
	}

	/**
	 * Gated like checkSessionContainer, so a container shared engine-wide is swept only on calls
	 * with first set to true.
	 */
	public void checkSessions(boolean first) {
		if (sessionServerVersion2 && engineWideSC) {
			if (first) {
				sessionContainer.checkSessions();
			}
		} else {
			sessionContainer.checkSessions();
		}

	}

	public int getAllSessionsSize(Context ctx) {
		return sessionContainer.getAllSessionsSize(ctx);
	}

	public int getActiveSessionsSize(Context ctx) {
		return sessionContainer.getActiveSessionsSize(ctx);
	}

	public int getPassivateSessionsSize(Context ctx) {
		return sessionContainer.getPassivateSessionsSize(ctx);
	}

	public int getLocalSessionsSize(Context ctx) {
		return this.sessionContainer.getLocalSessionsSize(ctx);
	}

	/**
	 * Must run before init for the hosts and session container to register under the group MBean.
	 * If creation throws, the failure is only logged and contextGroupMo keeps its previous value.
	 */
	public void registerMBean(ObjectName parent) {
		try {
			contextGroupMo = (ContextGroupMo) ContextGroupMo.createMBean(groupName, parent, this);
			contextGroupMo.start();
		} catch(Exception e) {
			if(logger.isLoggable(JeusMessage_WebContainer2._3854_LEVEL)) {
				logger.log(JeusMessage_WebContainer2._3854_LEVEL, JeusMessage_WebContainer2._3854, groupName, e);
			}
		}
	}

	/**
	 * Container or servlet engine prestop stops connectors and ends listening. A postboot
	 * notification for the servlet engine records success or failure, and container poststart then
	 * starts connectors only on a non-backup node after success. Servlet engine poststart starts
	 * them on a non-backup node regardless. Backup cluster failure starts them on a backup node,
	 * and its resurrection stops them there when DOWN_FOR_PRIMARY_BOOT is set.
	 */
	public void handleNotification(Notification notification, Object handback) {

		try {
			LoginUtil.loginCodeSubjectWithRuntimeException();			

			String type = notification.getType();

			if (type.equals("jeus.enginecontainer.prestop")) {
				stopConnectorWithTimer();
				containerManager.removeContainerBootEndListener(this);
			} else if (type.equals("jeus.enginecontainer.engine.prestop")) {				
				String engineType = StringUtil.getEngineTypeFromEngineName((String)notification.getUserData());
				if (engineType.equals("servlet")) {
					stopConnectorWithTimer();
					containerManager.removeContainerBootEndListener(this);
				}
				
			} else if (type.equals("jeus.enginecontainer.poststart")) {
				if (!isBackupNode && isEnginePostBootSuccess) {
					startConnector();
				}
			} else if (type.equals("jeus.engine.postboot.success")) {
				String engineType = StringUtil.getEngineTypeFromEngineName((String)notification.getUserData());
				if (engineType.equals("servlet")) {
					isEnginePostBootSuccess = true;
				}
			} else if (type.equals("jeus.engine.postboot.fail")) {
				// For the fail event the user data is an array whose first element is the engine
				// name.
				Object[] userData = (Object[])notification.getUserData();
				String engineType = StringUtil.getEngineTypeFromEngineName((String)userData[0]);
				if (engineType.equals("servlet")) {
					isEnginePostBootSuccess = false;
				}
			} else if (type.equals("jeus.enginecontainer.engine.poststart")) {
				if (!isBackupNode) {
					String engineType = StringUtil.getEngineTypeFromEngineName((String)notification.getUserData());					
					if (engineType.equals("servlet")) {
						startConnector();
					}
				}
			} else if (type.equals(NodeListServiceMBean.JEUSMANAGER_BACKUP_CLUSTER_FAILED)) {
				if (isBackupNode) {
					startConnector();
				}
			} else if (type.equals(NodeListServiceMBean.JEUSMANAGER_BACKUP_CLUSTER_RESURRECTED)) {
				if (isBackupNode && JeusManagerProperties.DOWN_FOR_PRIMARY_BOOT) {
					stopConnectorWithTimer();
				}
			}
		} catch (Exception e) {
			// Any failure, including from startConnector, is wrapped in a runtime exception, and
			// logout still runs.
			throw new JeusRuntimeException(e);
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}

	}

	/**
	 * A negative shutdown timeout means no timer (null); any failure is only printed.
	 */
	private void stopConnectorWithTimer() {
		try {
			long shutdownTimeout = containerManager
					.getWebContainerDescriptor().getShutdownTimeout();

			SimpleTimer timer = null;
			if (shutdownTimeout >= 0) {
				timer = new SimpleTimer(shutdownTimeout);
			}

			stopConnector(timer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public ContextGroupMo getContextGroupMBean() {
		return contextGroupMo;
	}
	
	public ContextGroupProperties getContextGroupProperties() {
		return this.contextGroupProperties;
	}

	/** Whether the group uses the session container the engine shares among its groups. */
	public boolean isEngineWideSharedSession() {
		// Compares references, so a group with its own container, or one built while another was
		// stored, reports false.
		return engineWideSC && sessionContainer != null && sessionContainer == containerManager.getSessionContainer();
	}
}
