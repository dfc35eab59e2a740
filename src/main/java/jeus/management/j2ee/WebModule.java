/*
 * Exposes one web application module as a management bean and drives its deployment into the web
 * container. The static factory builds an instance, and createMBean() registers it once. deploy()
 * picks a context group from the deployment targets and works out the WAR and doc-base paths.
 * fillBasicInfo() opens the WAR into a ContextDescriptor, which executeDeploy() hands to the web
 * container controller. Once the container supplies a live Context through setContext(Context),
 * the start/stop, statistics, reload and servlet-control methods act on it. Read accessors check
 * webModuleInfoPermission and control operations check webModuleControlPermission; both are built
 * in makePermissions().
 */
package jeus.management.j2ee;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.ServerException;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.TargetModuleIDImpl;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.management.j2ee.servlet.WebModuleStatsImpl;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.security.container.ear.ApplicationSecurity;
import jeus.security.container.web.ServletSecurity;
import jeus.security.spi.PolicyNotExistsException;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.server.enginecontainer.EngineContainer;
import jeus.servlet.common.WebContainerControlImpl;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.WarFile;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ServletWrapper;
import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;
import jeus.util.file.FileUtils;
import jeus.util.message.JeusMessage_WebContainer0;
import jeus.xml.binding.j2ee.WebType;
import jeus.xml.binding.jeusDD.AllTargetsType;
import jeus.xml.binding.jeusDD.DeploymentTargetType;
import jeus.xml.binding.jeusDD.WebComponentType;
import jeus.xml.binding.jeusDD.WebContextGroupType;

/**
 * WebModule is MBean for a Web application (WAR) module.
 * <P><U>Description</U>
 * A Web application(WAR) file can be located in an Enterprise application(EAR) file
 * or be deployed as a standalone component. This MBean represents one Web application.
 */
public class WebModule extends J2EEModule implements WebModuleMBean {
	/**
	 * Type key passed to super.createMBean when this module's object name is built.
	 */
	public static String 			J2EE_TYPE = "WebModule";
    /**
     * Key names passed with the parent object name to super.createMBean when the name is built.
     */
    protected static final String[] parentKeyMap = {"JeusManager", "J2EEServer", J2EEApplication.J2EE_TYPE};
	
// A flag : This flag indicates whether the MBean is registered or not
	private boolean   			isRegistered = false;
	
	/**
	 * Name given by the static factory and passed to super.createMBean() at registration.
	 */
	private String 				mBeanName;
    /**
     * Holder of the module's counters; the six counter fields are looked up or created in it at
     * construction, and getstats() returns it.
     */
    private WebModuleStatsImpl  webStats;
	private String 				contextGroupObjectName;
	/**
	 * Live web context from setContext(Context); null until then. getstats, preStart, preStop,
	 * reload and getRealDocBase check for null, while the per-servlet and auto-reload methods
	 * expect it to be set.
	 */
	private Context 			context;
	private CountStatisticImpl 	allSessionsSizeCount, activeSessionsSizeCount,
	 							passivateSessionsSizeCount, requestCount, processingTime, localSessionsSizeCount;;
	/**
	 * Object names of child servlets, kept in step with addChild/removeChild and returned as
	 * strings by getservlets().
	 */
	private Vector				servlets = new Vector();

	/**
	 * Chosen by deploy() from the deployment targets, or set via setContextGroup. When null,
	 * executeDeploy asks the controller for its first group name.
	 */
	private WebContextGroupType contextGroup;

	/**
	 * True only after a COMPONENT deploy; undeployInternal removes the application policy from the
	 * security domain only in that case.
	 */
	private boolean				standaloneContext = false;

	/**
	 * Class-Path attribute of the extracted WAR's manifest, filled by fillBasicInfo; stays null if
	 * there is no manifest or no such attribute.
	 */
	private String 				manifestClassPaths;
	
	/**
	 * Set by fillBasicInfo to the unique module name, or by setContext(String); undeployInternal
	 * passes it to the engine.
	 */
	private String contextName;

	/**
	 * Deployment settings of this component, set through setComponentType. deploy() reads its
	 * context root, target, descriptor path, URI and keep-generated flag, so it must be set before
	 * deploy().
	 */
	private WebComponentType 	type;

	// default permissions granted to code under the web code source
	static {
	    try {
	        // Asks the installed policy, once at class load, what it grants the fixed code source
	        // file:/jeus/web/ with no certificates. The result is shared by all instances through
	        // getDefaultPermissions().
	        pc = Policy.getPolicy().getPermissions(new CodeSource(new URL("file:/jeus/web/"), (Certificate[]) null));
	    } catch (MalformedURLException e) {
	        // A static initializer cannot throw a checked exception, so it is wrapped; the class
	        // then fails to initialize.
	        throw new JeusRuntimeException(e);
	    }
	}

	/**
	 * The stats holder is created first because each counter getter returns null while webStats is
	 * null.
	 */
	private WebModule(ObjectName parent, Object _target) {
	    super(parent);
		webStats 				= new WebModuleStatsImpl();
		allSessionsSizeCount 	= getAllSessionsSize();
        activeSessionsSizeCount = getActiveSessionsSize();
        passivateSessionsSizeCount = getPassivateSessionsSize();
        localSessionsSizeCount = getLocalSessionsSize();
        requestCount			= getRequestCount();
		processingTime			= getProcessingTime();
	}

	/**
	 * Only builds and names the instance; nothing is registered until createMBean() is called on
	 * it.
	 */
	public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target) {
		WebModule object = new WebModule(parent, target);
		object.mBeanName = mBeanName;
		object.parentObjectName = parent;
		return object;
	}

	/**
	 * Repeated calls return this without registering again. Otherwise it registers under J2EE_TYPE
	 * beneath the parent and, if deploy() has not already made one, creates the module ID.
	 */
	public J2EEManagedObject createMBean() throws InstanceAlreadyExistsException {
		if(logger.isLoggable(JeusMessage_WebContainer0._1500_LEVEL)) {
			logger.log(JeusMessage_WebContainer0._1500_LEVEL, JeusMessage_WebContainer0._1500, new Object[]{parentObjectName, Boolean.valueOf(isRegistered)});
		}
		if (isRegistered) {
			return this;
		} else {
			isRegistered = true;
		}
		J2EEManagedObject object = super.createMBean(mBeanName, J2EE_TYPE, parentObjectName, parentKeyMap, null);

		// The target is null when no server MBean exists yet; deploy() later replaces this ID.
		if(myModuleID == null)
			myModuleID = new TargetModuleIDImpl(myObjectName, EngineContainer.serverMBean == null ? null : EngineContainer.serverMBean.getTarget());


		return object;
	}

	public void destroyMBean() {
		destroyMBean(false);
	}


	/**
	 * Checks the control permission first, then unregisters only if registered, so a second call
	 * does nothing.
	 */
	public void destroyMBean(boolean forced) 
	{
		LoginUtil.checkPermissionWithCodeSubject(webModuleControlPermission);

		try {

			if(!isRegistered)
				return;
	    
			isRegistered = false;
			super.destroyMBean(forced);


		} finally {
			// Runs on every path, including the early return when the bean is not registered.
			LoginUtil.logoutWithRuntimeException();
		}
	}

	/**
	 * Builds on the parent's permission name, found through a JMX proxy; for example, parent "app"
	 * and name "web" give "app.webmodule.web".
	 */
	protected String initPermissionName() {
		J2EEManagedObjectMBean parent =JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
		return parent.getPermissionName()+".webmodule."+myNameString;
	}

	/**
	 * Two resource permissions under this module's name: one guards read accessors, the other
	 * guards lifecycle, reload and servlet operations.
	 */
	protected void makePermissions() {
		super.makePermissions();
		webModuleInfoPermission = PermissionMaker.makeResourcePermission(permissionName, "webModuleInfo");
		webModuleControlPermission = PermissionMaker.makeResourcePermission(permissionName, "webModuleControl");
	}
	
	
	public String[] getservlets() throws Exception {
		LoginUtil.checkPermissionWithRuntimeException(webModuleInfoPermission);
		return JMXUtility.getAsStringArray(servlets);
	}

	public String getContextGroupObjectName() {
		LoginUtil.checkPermissionWithRuntimeException(webModuleInfoPermission);
        return this.contextGroupObjectName;
    }

	public void setContextGroupObjectName(String _contextGroupObjectName) {
		LoginUtil.checkPermissionWithRuntimeException(webModuleInfoPermission);
        this.contextGroupObjectName = _contextGroupObjectName;
    }
	
    public WebContextGroupType getContextGroup() {
		LoginUtil.checkPermissionWithRuntimeException(webModuleInfoPermission);
    	return contextGroup;
    }

	
	/**
	 * The engine undeploy runs only while registered, and the security cleanup in finally runs
	 * even if it throws.
	 */
	protected void undeployInternal() throws Exception {
		try {
			if(logger.isLoggable(JeusMessage_WebContainer0._1501_LEVEL)) {
				logger.log(JeusMessage_WebContainer0._1501_LEVEL, JeusMessage_WebContainer0._1501, new Object[]{contextGroup == null ? null : contextGroup.strip2(), contextName});
			}
			if(isRegistered)
				executeUnDeploy(contextGroup, contextName, new Hashtable());
		} finally {
			// Only a standalone module added its own policy in deploy(); a policy that is already
			// gone is just logged.
			if ( standaloneContext && appPolicy != null) {
				try {
					ApplicationSecurity.removePolicy(appPolicy, appType.getSecurityDomainName());
				} catch (PolicyNotExistsException ex) {
					if(logger.isLoggable(JeusMessage_WebContainer0._1514_LEVEL)) {
						logger.log(JeusMessage_WebContainer0._1514_LEVEL, JeusMessage_WebContainer0._1514, appPolicy, ex);
					}
				}
			}

			// Undoes the servlet subjects that deploy() added whenever it created or had a policy.
			if (appPolicy != null) ServletSecurity.removeServletSubjectsFromApp(appType.getSecurityDomainName(), getAppModuleName());
		}
	}

	private static PermissionCollection pc;
	/**
	 * The same shared collection is returned to every caller.
	 */
	public PermissionCollection getDefaultPermissions() {
		return pc;
	}

    private WebContextGroupType findTargetContextGroup(DeploymentTargetType targetType) {
        // The first matching entry wins. An AllTargets entry matches unconditionally; a Target
        // matches when its node name or engine container name equals this container's. Returns
        // null when nothing matches or there is no target (a module deployed to a domain server),
        // which executeDeploy answers with the engine's first context group.
        if (targetType == null)
            return null;
        // Entries are tried in descriptor order; an AllTargets entry returns at once, even if a
        // later Target would match by name.
        for (Iterator it = targetType.getAllTargetsOrTarget().iterator(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof AllTargetsType) {
                AllTargetsType target = (AllTargetsType) o;
                return target.getWebContextGroup();
            } else if (o instanceof DeploymentTargetType.Target) {
                DeploymentTargetType.Target target = (DeploymentTargetType.Target)o;
                String nodeName = target.getNodeName();
                String containerName = target.getEngineContainerName();
                // The node name is tried before the engine container name; a match on either
                // returns that target's context group, which may itself be null.
                if(nodeName != null && nodeName.equals(EngineContainer.nodeName))
                    return target.getWebContextGroup();
                if(containerName != null && containerName.equals(EngineContainer.containerName))
                    return target.getWebContextGroup();
            }
        }
        
        return null;
    }

	/**
	 * deploy()
	 * Web Module deploys its WAR through executeDeploy().
	 */
	protected TargetModuleID deploy(Object deployDesc)  throws Exception{
		// Priority: the WebType context root from the application descriptor, then the component's
		// own; if both are null, executeDeploy falls back to appName.
		String contextRoot = null;
		if( deployDesc != null && deployDesc instanceof WebType) {
			WebType webType = (WebType)deployDesc;
			if( webType.getContextRoot() != null )
				contextRoot = webType.getContextRoot().getValue();
		}
		// a standalone module has no application.xml entry: its deployment's context root (deploy -context-root)
		if (contextRoot == null)
			contextRoot = type.getContextRoot();

		// Marked deployed before any path or archive work that may throw.
		isDeployed = true;
		// a module without a target of its own follows its application's (deploy -cg/-target)
		DeploymentTargetType targetType = type.getDeploymentTarget() != null ? type.getDeploymentTarget() : appType.getDeploymentTarget();
		contextGroup = findTargetContextGroup(targetType);

		String jeusDDPath = type.getJeusWebDd();
		String containerName = EngineContainer.containerName;

		FileArchive standaloneHomeArchive;
		// An absolute path is opened directly. A relative path is resolved inside the server
		// archive under webhome/<container>/<path>; for example, container "c1" and path "app"
		// give webhome/c1/app with the platform separator.
		File pathFile = new File(path);
		if(pathFile.isAbsolute()) {
			standaloneHomeArchive = (FileArchive)FileArchiveFactory.openArchiveStatic(path);
		} else {
			standaloneHomeArchive = (FileArchive)EngineContainer.jeusArchive.
					getEmbeddedArchive("webhome" + File.separator + containerName + File.separator + path);
		}
		String warFileHome = type.getUri();
		String archiveUri = standaloneHomeArchive.getArchiveUri();
		// Ensures a trailing separator so the URI can be appended; for example, "/h/app" plus
		// "web.war" gives "/h/app/web.war".
		if(archiveUri != null && !archiveUri.endsWith(File.separator)) {
			archiveUri += File.separator;
		}
		String warFileFullPath = archiveUri + warFileHome;
		String warFileNamePart = null;
		boolean isExploded = false;
		// An exploded WAR serves from its own directory. A packed one gets the extract directory
		// name that FileUtils derives from its URI, and for EAR modules extraction is requested
		// only in this case.
		if(FileUtils.isExploded(warFileFullPath)==true) {
			isExploded = true;
			warFileNamePart = warFileHome;
		} else {
			isExploded = false;
			warFileNamePart = FileUtils.getExtractDirectoryName(warFileHome);
		}

		String warContextDocBaseFullPath = archiveUri + warFileNamePart;
		// Fills keep-generated from the module-level setting only when the component did not set
		// it.
		if( !type.isSetKeepGenerated()) 
			type.setKeepGenerated( isKeepGenerated() );

		// Other deploy types skip executeDeploy but still get a module ID below. COMPONENT creates
		// a fresh policy and decides extraction from whether the whole application is exploded,
		// not from the per-WAR check.
		if (deployType.equals("EAR")) {
			standaloneContext = false;
			executeDeploy(warFileFullPath, jeusDDPath, warFileHome, contextRoot, warContextDocBaseFullPath, !isExploded);
		} else if (deployType.equals("COMPONENT")) {
			appPolicy = new jeus.security.base.Policy();

			standaloneContext = true;
			executeDeploy(warFileFullPath, jeusDDPath, warFileHome, contextRoot, warContextDocBaseFullPath,
					!JeusDeploymentManager.isExploded(appType));
		}
		// Servlet subjects are tied to the WEB-INF directory under the doc base; undeployInternal
		// removes them using the same domain and module name.
		if (appPolicy != null) ServletSecurity.addServletSubjectsToApp(appType.getSecurityDomainName(),
	           getAppModuleName(),
	           warContextDocBaseFullPath+File.separator+"WEB-INF");
		if (standaloneContext && appPolicy != null) {
			ApplicationSecurity.addPolicy(appPolicy, appType.getSecurityDomainName(), appType);
		}

		// Unlike createMBean(), this reads the server MBean's target directly, so the server MBean
		// must exist by the time of deploy.
		myModuleID =  new TargetModuleIDImpl(myObjectName, EngineContainer.serverMBean.getTarget());

		return myModuleID;
	}

	public String getDeployType() {
		return deployType;
	}

	public ModuleType getModuleType() {
		LoginUtil.checkPermissionWithRuntimeException(getModuleTypePermission);
		return ModuleType.WAR;
	}

	/**
	 * Start is followed by resume; with no context yet, it does nothing.
	 */
	protected void preStart() throws StartingException {
		if(context != null) {
			context.execStart();
			context.execResume();
	    }
	}

	/**
	 * Only suspends the context; with no context yet, it does nothing.
	 */
	protected void preStop() {
		if (context != null)
			context.execSuspend();
	}

	public void setContextGroup(WebContextGroupType _contextGroupName) {
		this.contextGroup = _contextGroupName;
	}

	public void setContext(String _contextName) {
		this.contextName = _contextName;
	}

    /**
     * Builds the web.xml URL under the doc base, checking the trailing separator to avoid doubling
     * it. On any exception the stored descriptor is left unchanged and nothing is reported.
     */
    public void setDeploymentDescriptorFromDocBase(String _readlDocBase) {
		URL url;
		try {
			if(_readlDocBase.endsWith(File.separator)) {
				url = JeusBootstrapPropertyValues.makeUrlFromPath(_readlDocBase + "WEB-INF/web.xml");
			} else {
				url = JeusBootstrapPropertyValues.makeUrlFromPath(_readlDocBase + "/WEB-INF/web.xml");
			}
			String desc =  getDeploymentDescriptor(url, 1);
			super.setDeploymentDescriptor(desc);
		} catch(MalformedURLException ex) {
		} catch(Exception ex) {
		}
		return;
    }

	/**
	 * Adds ContextGroup and, when an engine name is known, WebEngine to the name properties;
	 * contextGroup must be non-null by this point.
	 */
	protected void setAdditionalNameProperties(Hashtable prop) {
		prop.put("ContextGroup", contextGroup.getName());
	    if (WebContainerManager._ENGINE_NAME != null) {
			prop.put("WebEngine", WebContainerManager._ENGINE_NAME);
	    }
	    super.setAdditionalNameProperties(prop);
	}
	
	/**
	 * Records the child in the servlet list before the parent's own bookkeeping.
	 */
	public void addChild(ObjectName pChild) {
		servlets.addElement(pChild);
		super.addChild(pChild);
	}

	public void removeChild(ObjectName pChild) {
		servlets.remove(pChild);
		super.removeChild(pChild);
	}

	/**
	 * With a context, refreshes the six counters from its context group and from the context's own
	 * request number and processing time. Without one, the last stored values are returned.
	 */
	public Stats getstats() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
		if(context != null){
			ContextGroup cg = context.getVirtualHost().getContextGroup();
			allSessionsSizeCount.setValue(cg.getAllSessionsSize(context));
			activeSessionsSizeCount.setValue(cg.getActiveSessionsSize(context));
			passivateSessionsSizeCount.setValue(cg.getPassivateSessionsSize(context));
			localSessionsSizeCount.setValue(cg.getLocalSessionsSize(context));
			requestCount.setValue(context.currentRequestNum);
			processingTime.setValue(context.processingTime);
		}

		return webStats;
	}

	/**
	 * Lookup-or-create with a double check: an unlocked read first, then a re-read under the
	 * webStats lock, so two threads do not both create the counter.
	 */
	public CountStatisticImpl getRequestCount() {
		if(webStats == null)
			return null;
			
		CountStatisticImpl stat = (CountStatisticImpl)webStats.getRequestCount();
		if (stat != null)
			return stat;
	
		synchronized (webStats) {
			stat = (CountStatisticImpl)webStats.getRequestCount();
			if (stat != null)
				return stat;
			else
				return webStats.createRegisterRequestCount();	
		}
	}

	/**
	 * Same lookup-or-create pattern as getRequestCount.
	 */
	public CountStatisticImpl getProcessingTime() {
		if(webStats == null)
			return null;
	
		CountStatisticImpl stat = (CountStatisticImpl)webStats.getProcessingTime();	
		if (stat != null)
			return stat;

		synchronized (webStats) {
			stat = (CountStatisticImpl)webStats.getProcessingTime();
			if (stat != null)
				return stat;
			else
				return webStats.createProcessingTime();	
		}
	}
		
	/**
	 * Same lookup-or-create pattern as getRequestCount, for the all-sessions counter.
	 */
	private CountStatisticImpl getAllSessionsSize() {
		if(webStats == null)
			return null;
			
		CountStatisticImpl stat = (CountStatisticImpl)webStats.getAllSessionsSize();	
		if (stat != null)
			return stat;
		
		synchronized (webStats) {
			stat = (CountStatisticImpl)webStats.getAllSessionsSize();
			if (stat != null)
				return stat;
			else
				return webStats.createAllSessionsSize();	
		}
	}

	/**
	 * Same lookup-or-create pattern, for the active-sessions counter.
	 */
	private CountStatisticImpl getActiveSessionsSize() {
		if(webStats == null)
			return null;
	
		CountStatisticImpl stat = (CountStatisticImpl)webStats.getActiveSessionsSize();	
		if (stat != null)
			return stat;
			
		synchronized (webStats) {
			stat = (CountStatisticImpl)webStats.getActiveSessionsSize();
			if (stat != null)
				return stat;
			else
				return webStats.createActiveSessionsSize();	
		}
	}

	/**
	 * Same lookup-or-create pattern, for the passivated-sessions counter.
	 */
	private CountStatisticImpl getPassivateSessionsSize() {
		if(webStats == null)
			return null;

		CountStatisticImpl stat = (CountStatisticImpl)webStats.getPassivateSessionsSize();
		if (stat != null)
			return stat;
		
		synchronized (webStats) {
			stat = (CountStatisticImpl)webStats.getPassivateSessionsSize();
			if (stat != null)
				return stat;
			else
				return webStats.createPassivateSessionsSize();	
		}
	}
	
	/**
	 * Called with the live context; after this, the stats and control methods act on it.
	 */
	public void setContext(Context _context) {
		this.context = _context;
	}

	/**
	 * Same lookup-or-create pattern, for the local-sessions counter.
	 */
	private CountStatisticImpl getLocalSessionsSize() {
		if(webStats == null)
			return null;

		CountStatisticImpl stat = (CountStatisticImpl)webStats.getLocalSessionsSize();
		if (stat != null)
			return stat;
			
		synchronized (webStats) {
			stat = (CountStatisticImpl)webStats.getLocalSessionsSize();
			if (stat != null)
				return stat;
			else
				return webStats.createLocalSessionsSize();	
		}
	}
	
	/**
	 * Returns the live context's doc base, or null before a context is set.
	 */
	public String getRealDocBase() {
		LoginUtil.checkPermissionWithRuntimeException(webModuleInfoPermission);
		if(context != null) {
			return context.getDocBase();
		} 
		return null;
	}
	
    /**
     * True only when isolated class loading is on and the module was deployed as COMPONENT.
     */
    public boolean isIsolatedStandalone() {
        return isIsolatedClassloading && deployType.equals("COMPONENT");
    }

	public boolean isStandaloneContext() {
		return standaloneContext;
	}

	/**
	 * Returns false when there is no context and also when the reload throws.
	 */
	public boolean reload() {
		LoginUtil.checkPermissionWithRuntimeException(webModuleControlPermission);
		try {
			if( context == null ) return false;
			return context.execReload();
		} catch (Exception e) {
			if(logger.isLoggable(JeusMessage_WebContainer0._1550_LEVEL)) {
				logger.log(JeusMessage_WebContainer0._1550_LEVEL, JeusMessage_WebContainer0._1550, new Object[]{context.getContextName()}, e);
			}
			return false;
		}
	}

	/**
	 * Goes through start(), which runs preStart; any exception is logged and yields false.
	 */
	public boolean resumeContext() {
		LoginUtil.checkPermissionWithRuntimeException(webModuleControlPermission);
		try {
			start();
			return true;
		} catch (Exception e) {
			if(logger.isLoggable(JeusMessage_WebContainer0._1551_LEVEL)) {
				logger.log(JeusMessage_WebContainer0._1551_LEVEL, JeusMessage_WebContainer0._1551, new Object[]{context.getContextName()});
			}
			return false;
		}
	}

	/**
	 * Goes through stop(), which runs preStop; any exception is logged and yields false.
	 */
	public boolean suspendContext() {
		LoginUtil.checkPermissionWithRuntimeException(webModuleControlPermission);
		try {
			stop();
			return true;
		} catch (Exception e) {
			if(logger.isLoggable(JeusMessage_WebContainer0._1552_LEVEL)) {
				logger.log(JeusMessage_WebContainer0._1552_LEVEL, JeusMessage_WebContainer0._1552, new Object[]{context.getContextName()});
			}
			return false;
		}
	}

	/**
	 * The &= operator does not short-circuit, so every servlet's count is cleared even after one
	 * fails, and the result is false if any failed. With no servlets, the result is true.
	 */
	public boolean clearStatContext() {
		LoginUtil.checkPermissionWithRuntimeException(webModuleControlPermission);
		if(context == null)
			return false;
		boolean result = true;
		Enumeration servletNames = context.getContextLoader().getServlets();
		while(servletNames.hasMoreElements()) {
			ServletWrapper wrapper = (ServletWrapper)servletNames.nextElement();
			result &= wrapper.clearRequestCount();
		}
		return result;
	}

	/**
	 * Returns true only when the container controller exists and deployContext returns a non-null
	 * result. Without a context group, it uses an empty virtual-host list and the controller's
	 * first group name.
	 */
	private boolean	executeDeploy(String sourcePath, String jeusDDPath, String webUri, String contextRoot, String warContextDocBaseFullPath, boolean extract) throws Exception {
		String cgrpName;
		if(contextGroup == null) {
			cgrpName = null;
		} else {
			cgrpName = contextGroup.getName();
		}
		if(contextRoot == null) {
			contextRoot = appName;
		}
		List virtualHostName;
		if(contextGroup == null) {
			virtualHostName = Collections.EMPTY_LIST;
		} else {
			virtualHostName = contextGroup.getVirtualHostName();
		}

		if(logger.isLoggable(JeusMessage_WebContainer0._1502_LEVEL)) {
			logger.log(JeusMessage_WebContainer0._1502_LEVEL, JeusMessage_WebContainer0._1502, new Object[]{sourcePath, jeusDDPath, cgrpName, webUri, contextRoot});
		}

		ContextDescriptor ctxDesc = fillBasicInfo(sourcePath, jeusDDPath, cgrpName, webUri, contextRoot, warContextDocBaseFullPath, extract);

		// Fast-deploy and keep-generated are filled from module settings only when the descriptor
		// left them null.
		if( ctxDesc.isFastDeploy() == null )
			ctxDesc.setFastDeploy( isFastDeploy() ? Boolean.TRUE : Boolean.FALSE );
		if( ctxDesc.isKeepGenerated() == null )
			ctxDesc.setKeepGenerated( isKeepGenerated() ? Boolean.TRUE : Boolean.FALSE );

		if(WebContainerManager.ENGINE_CONTROLLER != null) {
			WebContainerControlImpl webControllerImpl = WebContainerManager.ENGINE_CONTROLLER;
			// If the controller reports no context groups either, the deploy is abandoned with
			// false.
			if(ctxDesc.getContextGroup() == null) {
				Vector cgNames = webControllerImpl.getContextGroupNames();
				if(cgNames != null && cgNames.size() > 0) {
					ctxDesc.setContextGroup( (String)cgNames.get(0) );
				}
				if(ctxDesc.getContextGroup() == null) {
					if(logger.isLoggable(JeusMessage_WebContainer0._1503_LEVEL)) {
						logger.log(JeusMessage_WebContainer0._1503_LEVEL, JeusMessage_WebContainer0._1503);
					}
					return false;
				}
			}

			// Marked as a WAR deploy before being handed to the controller with this module's
			// policy, loader and this bean.
			ctxDesc.setWarDeploy(true);

			Object result = webControllerImpl.deployContext(ctxDesc.getContextGroup(), 
							virtualHostName, ctxDesc, appPolicy, loader, this);

			if(result != null) {
				if(logger.isLoggable(JeusMessage_WebContainer0._1504_LEVEL)) {
					logger.log(JeusMessage_WebContainer0._1504_LEVEL, JeusMessage_WebContainer0._1504, new Object[]{ctxDesc.getContextGroup(), contextName});
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds the engine MBean for this container's first servlet engine and records "redeploy" as
	 * SUCCESS or FAIL in results. Exceptions also give FAIL and false.
	 */
	private boolean	executeUnDeploy(WebContextGroupType context_group, String context_name, Hashtable results) {
		String context_group_name;

		if(context_group == null) {
			context_group_name = null;
		} else {
			context_group_name = context_group.getName();
		}

		try {
			WebEngineMoMBean engineMo = JMXUtility.getProxy(JMXManager.getMbeanServer(), JMXUtility.queryEngineMo(JMXManager.getMbeanServer(), EngineContainer.containerName, EngineContainer.getFirstServletEngine()), WebEngineMoMBean.class, false);
			Object result = engineMo.undeployContext(context_group_name, context_name);
			if(result != null) {
				results.put("redeploy", "SUCCESS");
				return true;
			}
			results.put("redeploy", "FAIL");
			return false;
		} catch(Exception ex) {
			ex.printStackTrace();
			results.put("redeploy", "FAIL");
			return false;
		}
	}

	/**
	 * Side effects: it fills manifestClassPaths and contextName. The descriptor is named by
	 * getUniqueModuleName(), not by the context root.
	 */
	private ContextDescriptor fillBasicInfo(String sourcePath, String jdPath, String cgrpName, String webUri, String contextRoot, String absoulteUnjarPath, boolean extract) throws Exception{
		ContextDescriptor ctxDesc;
		WarFile warFile= new WarFile(sourcePath, jdPath, type, logger);

		if( absoulteUnjarPath != null )
			warFile.setUnjarPath(absoulteUnjarPath);

		// Opens the WAR into the unjar path; the manifest is then read from that directory, so
		// this step must come first.
		warFile.openPackage(absoulteUnjarPath, contextRoot, extract);
		FileArchive fileArchive = new FileArchive(absoulteUnjarPath);
        Manifest manifest = fileArchive.getManifest();
        if (manifest != null) {
	        Attributes attribs = manifest.getMainAttributes();
	        manifestClassPaths = attribs.getValue(Attributes.Name.CLASS_PATH);
        }
		try {
			// Descriptor load failures are logged with the descriptor path and rethrown to
			// deploy().
			ctxDesc = warFile.loadContextDescriptor(contextRoot);

			ctxDesc.setContextName(getUniqueModuleName());
			ctxDesc.setContextGroup(cgrpName);

			contextName = ctxDesc.getContextName();

			
		} catch(JeusException je) {
			if(logger.isLoggable(JeusMessage_WebContainer0._1505_LEVEL)) {
				logger.log(JeusMessage_WebContainer0._1505_LEVEL, JeusMessage_WebContainer0._1505, warFile.getJeusDescriptorPath(), je);
			}
			throw je;
		} catch(FileNotFoundException ex) {
			if(logger.isLoggable(JeusMessage_WebContainer0._1505_LEVEL)) {
				logger.log(JeusMessage_WebContainer0._1505_LEVEL, JeusMessage_WebContainer0._1505, warFile.getJeusDescriptorPath(), ex);
			}
			throw ex;
		}

		try {
			if( absoulteUnjarPath != null )
				ctxDesc.setDocBase(absoulteUnjarPath);
			// A context path from the descriptor is kept; only when it is missing is it derived
			// from the context root and module name.
			if (ctxDesc.getContextPath() == null)
				ctxDesc.setContextPathByContextRoot(contextRoot, getAppModuleName());
		} catch (Exception ex) {
			throw ex;
		}

		if(logger.isLoggable(JeusMessage_WebContainer0._1506_LEVEL)) {
			logger.log(JeusMessage_WebContainer0._1506_LEVEL, JeusMessage_WebContainer0._1506, new Object[]{webUri, cgrpName, getUniqueModuleName()});
		}

		return ctxDesc;
	}

	/**
	 * The servlet is terminated before it is restarted; a failed termination is only logged, and
	 * the restart is still attempted.
	 */
	public boolean restartServlet(String servletName) {
		LoginUtil.checkPermissionWithRuntimeException(webModuleControlPermission);
		try {
			boolean result = context.terminateServlet(servletName);
			
			if(!result && logger.isLoggable(JeusMessage_WebContainer0._1507_LEVEL)) {
				logger.log(JeusMessage_WebContainer0._1507_LEVEL, JeusMessage_WebContainer0._1507, new Object[]{"restart", servletName});
			}

			return context.restartServlet(servletName);
		} catch (ServerException e) {
			if(logger.isLoggable(JeusMessage_WebContainer0._1507_LEVEL)) {
				logger.log(JeusMessage_WebContainer0._1507_LEVEL, JeusMessage_WebContainer0._1507, new Object[]{"restart", servletName}, e);
			}
			return false;
		}
	}
	

	/**
	 * Returns false when no servlet has this name.
	 */
	public boolean resumeServlet(String servletName) {
		LoginUtil.checkPermissionWithRuntimeException(webModuleControlPermission);
		ServletWrapper wrapper = context.getServletByName(servletName);
		if(wrapper != null) {
			return wrapper.execResume();
		}
		return false;
	}

	public boolean suspendServlet(String servletName) {
		LoginUtil.checkPermissionWithRuntimeException(webModuleControlPermission);
		ServletWrapper wrapper = context.getServletByName(servletName);
		if(wrapper != null) {
			return wrapper.execSuspend();
		}
		return false;
	}

	/**
	 * Passes the context's result straight back.
	 */
	public boolean terminateServlet(String servletName) {
		LoginUtil.checkPermissionWithRuntimeException(webModuleControlPermission);
		return context.terminateServlet(servletName);
	}

	/**
	 * Clears one servlet's request count; an unknown name gives false.
	 */
	public boolean clearStatServlet(String servletName) {
		LoginUtil.checkPermissionWithRuntimeException(webModuleControlPermission);
		ServletWrapper wrapper = context.getServletByName(servletName);
		if(wrapper != null) {
			return wrapper.clearRequestCount();
		}
		return false;
	}

	/**
	 * Changes the live context's descriptor directly.
	 */
	public void setAutoReload(String enableReload) {
		LoginUtil.checkPermissionWithRuntimeException(webModuleControlPermission);
		ContextDescriptor ctxDesc = context.getContextDescriptor();
		ctxDesc.setAutoReload(enableReload);
	}

	public String getAutoReload() {
		LoginUtil.checkPermissionWithRuntimeException(webModuleControlPermission);
		ContextDescriptor ctxDesc = context.getContextDescriptor();
		return ctxDesc.getAutoReload();
	}

	/**
	 * Returns null before a context is set.
	 */
	public ContextDescriptor getContextDescriptor() {
		LoginUtil.checkPermissionWithRuntimeException(webModuleControlPermission);
		if(context != null) {
			return context.getContextDescriptor();
		}
		return null;
	}
	
	/**
	 * Returns null when no application type is known.
	 */
	public String getDomainName(){
		if(appType != null)
			return appType.getSecurityDomainName();
		return null;
	}

	
	/**
	 * The argument must be a WebComponentType, or the cast throws.
	 */
	public void setComponentType(Object deployDesc) {
		this.type = (WebComponentType)deployDesc;
	}
	
	public Object getComponentType() {
		return this.type;
	}

	public String getManifestClassPaths() {
		return manifestClassPaths;
	}

	/**
	 * Built by makePermissions(); the read accessors check it.
	 */
	private Permission webModuleInfoPermission;

	/**
	 * Built by makePermissions(); lifecycle, reload, auto-reload and servlet operations check it.
	 */
	private Permission webModuleControlPermission;
}
