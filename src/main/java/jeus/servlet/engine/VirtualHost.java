/*
 * Holds the web contexts of one virtual host inside a ContextGroup, keyed by context path,
 * together with a per-host copy of the group's JSP settings whose work and output directories are
 * extended with the host name. Initialization prepares those JSP settings, then creates a Context
 * for each descriptor of the host (or a CompileContext in batch mode) and finally maps the host
 * names to this object in the group. Adding a context can create a WebModule management bean,
 * registers the context by name with the group and by path here, and starts it. On failure it
 * undoes each registration made so far. Request paths are resolved to the longest registered path
 * prefix.
 */
package jeus.servlet.engine;

import java.io.File;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.management.ObjectName;

import jeus.management.j2ee.WebModule;
import jeus.management.j2ee.servlet.ContextGroupMo;
import jeus.management.j2ee.servlet.WebModuleDeployInfo;
import jeus.security.base.Policy;
import jeus.security.util.LoginUtil;
import jeus.server.JeusServer;
import jeus.server.enginecontainer.EngineContainer;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.VirtualHostDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.jsp.compiler.batch.CompileContext;
import jeus.servlet.jsp.compiler.batch.CompileManager;
import jeus.servlet.property.VirtualHostProperties;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer0;
import jeus.util.message.JeusMessage_WebContainer2;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.WebContextGroupType;

public final class VirtualHost implements Serializable {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.engine");

	private ContextGroup contextGroup;
	private VirtualHostDescriptor vhDesc;
	/**
	 * Maps context path strings to Context objects; the private addContext rejects a path already
	 * present.
	 */
	private HashMap contexts;
	private Hashtable jspConfig;
	private boolean defaultVirtualHost = false;
	/**
	 * Decides whether contexts are started directly or through a WebModule.
	 */
	private boolean systemContext;
	private VirtualHostProperties virtualHostProperties;

	public VirtualHost(ContextGroup ctxgrp, VirtualHostDescriptor vhDesc) {
		this.contextGroup = ctxgrp;
		this.vhDesc = vhDesc;
		this.contexts = new HashMap();
		this.defaultVirtualHost = vhDesc.isDefaultVirtualHost();
		// System contexts are started directly with execStart/execResume and get no WebModule
		// MBean of their own; one deployed through a WebModule is started by the module.
		this.systemContext = ctxgrp.getContainerManager().isSYSTEM_ENGINE
				|| ctxgrp.getContainerManager() instanceof CompileManager;
		// Properties exist only when the group has them; otherwise getVirtualHostProperties
		// returns null.
		if (ctxgrp.getContextGroupProperties() != null) {
			this.virtualHostProperties = new VirtualHostProperties(ctxgrp.getContextGroupProperties().properties);
			this.virtualHostProperties.init(vhDesc.getProperties());
		}
	}

	public void init(boolean configByXML, ContextGroupMo contextGroupMo) throws StartingException {
		init(configByXML, false, false, contextGroupMo);
	}

	/**
	 * Drops all references; the object cannot serve lookups or add contexts afterwards.
	 */
	public void destroy() {
		contextGroup = null;
		vhDesc = null;
		if (contexts != null) {
			contexts.clear();
			contexts = null;
		}
		if (jspConfig != null) {
			jspConfig.clear();
			jspConfig = null;
		}
	}

	/**
	 * Batch mode creates CompileContext objects and passes no ContextGroupMo, so no monitoring
	 * entries are registered.
	 */
	public void batchModeInit(boolean configByXML, boolean isWebAdmin) throws StartingException {
		init(configByXML, true, isWebAdmin, null);
	}

	private void init(boolean configByXML, boolean batchMode, boolean isWebAdmin, ContextGroupMo contextGroupMo)
			throws StartingException {
		// JSP settings are prepared before any context of this host is created.
		initJSP(isWebAdmin);
		Enumeration elements = vhDesc.getContextDescriptors().elements();
		while (elements.hasMoreElements()) {
			ContextDescriptor ctxDesc = (ContextDescriptor) elements.nextElement();
			String contextName = ctxDesc.getContextName();

			try {
				Object dup = contextGroup.contextNames.get(contextName);
				if (dup == null) { // contextName is no duplication
					addContext(configByXML, contextGroupMo, ctxDesc, ctxDesc.getWebAppDescriptor(),
							batchMode, isWebAdmin, null, null, null);
				} else {
					// count descriptors with this context name, skipping "/" on the default virtual host;
					// the context is added only if at least two are found
					int count = 0;
					// With one descriptor named "app" in this host and the name already in the
					// group, count is 1 and the descriptor is skipped; two descriptors named "app"
					// give count 2 and each is tried.
					Enumeration elements2 = vhDesc.getContextDescriptors().elements();
					while (elements2.hasMoreElements()) {
						ContextDescriptor ctxDesc2 = (ContextDescriptor) elements2.nextElement();
						String contextPath2 = ctxDesc2.getContextPath();
						if (defaultVirtualHost && contextPath2.equals("/")) {
							continue;
						}
						if (contextName.equals(ctxDesc2.getContextName())) {
							count++;
						}
					}
					if (count >= 2) {
						addContext(configByXML, contextGroupMo, ctxDesc, ctxDesc.getWebAppDescriptor(),
								batchMode, isWebAdmin, null, null, null);
					}
				}

			} catch (StartingException se) {
				// A failing context is only logged; the remaining descriptors are still processed
				// and the host names are still mapped.
				if (logger.isLoggable(JeusMessage_WebContainer2._3414_LEVEL)) {
					logger.log(JeusMessage_WebContainer2._3414_LEVEL, JeusMessage_WebContainer2._3414,
							new String[] { getVirtualHostName(), ctxDesc.getContextName() }, se);
				}
			}
		}

		contextGroup.mapVirtualHost(vhDesc.getHostNames(), this);
	}

	/**
	 * Used when the caller already holds a WebModule, policy or class loader; configByXML is
	 * passed through and no WebAppDescriptor is given.
	 */
	Context addContext(boolean configByXML, ContextGroupMo contextGroupMo, ContextDescriptor ctxDesc, Policy appPolicy,
			ClassLoader classloader, WebModule webModule) throws StartingException {
		return addContext(configByXML, contextGroupMo, ctxDesc, null, false, false, appPolicy, classloader, webModule);
	}

	/**
	 * Used with an explicit web descriptor; configuration comes from XML and no WebModule is
	 * supplied.
	 */
	Context addContext(ContextGroupMo contextGroupMo, ContextDescriptor ctxDesc, WebAppDescriptor webDesc)
			throws StartingException {
		return addContext(true, contextGroupMo, ctxDesc, webDesc, false, false, null, null, null);
	}

	/**
	 * Registration flags record what has been done, so the catch block undoes exactly those steps
	 * and no others.
	 */
	private Context addContext(boolean configByXML, ContextGroupMo contextGroupMo, ContextDescriptor ctxDesc,
			WebAppDescriptor webDesc, boolean batchMode, boolean isWebAdmin, Policy appPolicy,
			ClassLoader classloader, WebModule webModule) throws StartingException {

		Context context = null;
		String contextName = null;
		String contextPath = null;
		boolean isCtxNameRegistered = false;
		boolean isCtxNameRegisteredInMornitoring = false;

		// The whole method runs logged in as the code subject; the outer finally logs out, and the
		// module start below uses its own login/logout pair.
		LoginUtil.loginCodeSubjectWithRuntimeException();
		try {
			boolean bootTimeDeploy = false;
			try {
				// A non-system context without a supplied module is a boot-time deploy; its
				// WebModule bean is created here under the engine container's bean name, else the
				// server's, else with no parent name.
				if (!systemContext && webModule == null) {
					bootTimeDeploy = true;
					ObjectName parentObjName = null;
					if (EngineContainer.serverMBean != null) { // EngineContainer start time
						parentObjName = EngineContainer.serverMBean.getObjectName();
					} else if (JeusServer.getObjectName() != null) {
						parentObjName = JeusServer.getObjectName();
					}
					webModule = (WebModule) WebModule.createMBean(ctxDesc.getContextName(), parentObjName, this);
				}

				if (batchMode) {
					context = new CompileContext(this, ctxDesc, isWebAdmin);
				} else {
					// init the Context
					context = new Context(this, ctxDesc);
				}

				/*
				 * contextName must be stored for resource cleanup contextPath
				 * must be stored for resource cleanup
				 */
				contextName = ctxDesc.getContextName();
				contextPath = ctxDesc.getContextPath();

				// Links the module to this group and context and, when a ContextGroupMo is given,
				// records a deploy table entry for monitoring.
				if (webModule != null) {
					ObjectFactory of = new ObjectFactory();
					WebContextGroupType webContextGroupType = of.createWebContextGroupType();
					webContextGroupType.setName(contextGroup.getGroupName());
					webModule.setContextGroup(webContextGroupType);
					webModule.setContext(ctxDesc.getContextName());
					webModule.createMBean();

					if (contextGroupMo != null) {
						contextGroupMo.addWebModule(contextName, webModule.getObjectName());
						webModule.setContextGroupObjectName(contextGroupMo.getobjectName());
						contextGroupMo.putDeployTable(contextName, new WebModuleDeployInfo(contextName,
								ctxDesc.isWarDeploy(), webModule.getObjectName(), context.getContextPath()));
						isCtxNameRegisteredInMornitoring = true;
					}
				}
				context.init(configByXML, webDesc, appPolicy, classloader, webModule);

				// The path check comes after init; on a duplicate nothing is registered yet, so
				// the rollback only destroys the module bean and, for system contexts, terminates
				// the context.
				Object dup = contexts.get(contextPath);
				if (dup != null) {
					throw new StartingException(JeusMessage_WebContainer0._1343,
							new String[] { vhDesc.getVirtualHostName(), contextPath });
				}

				// Register contextName
				contextGroup.registerContextName(contextName, context);
				contexts.put(contextPath, context);
				// Set only after both the name and the path are registered, so the rollback
				// removes both together.
				isCtxNameRegistered = true;

				// System contexts without a module are started directly with execStart/execResume;
				// boot-time deploys are started by their WebModule.
				if (systemContext && webModule == null) {
					try {
						context.execStart();
						context.execResume();
					} catch (Exception e) {
						throw new StartingException(
								"context start failed - " + context.getContextName(), e);
					}
				} else if (bootTimeDeploy) {

					LoginUtil.loginCodeSubjectWithRuntimeException();
					try {
						webModule.start();
					} catch (Exception e) {
						throw new StartingException("context start failed - " + context.getContextName(), e);
					} finally {
						LoginUtil.logoutWithRuntimeException();
					}

				}
			} catch (Exception e) {
				if (isCtxNameRegistered) {
					contexts.remove(contextPath);

					contextGroup.unregisterContextName(contextName);
				}
				if (isCtxNameRegisteredInMornitoring) {
					contextGroupMo.removeWebModuleDeployInfo(contextName);
					contextGroupMo.removeWebModule(contextName);
				}

				if (webModule != null) {
					try {
						webModule.destroyMBean(true);
					} catch (Exception ex) {
					}
				}

				if (systemContext && context != null) {
					context.execSuspend();
					context.execTerminate();
				}

				// StartingException is rethrown unchanged; any other exception is wrapped in one.
				if (e instanceof StartingException) {
					throw (StartingException) e;
				}

				throw new StartingException(e);
			}
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}

		return context;
	}

	/**
	 * Puts without a duplicate check or group registration, replacing any context already at that
	 * path.
	 */
	public void addContext(ContextDescriptor ctxDesc, Context context) {
		String contextPath = ctxDesc.getContextPath();
		contexts.put(contextPath, context);
	}

	/**
	 * Example: with JspWorkDir "work/" and a host name that convertSpecialCharacter leaves as
	 * "vh1", the result is "work/vh1/" on a system using "/" as separator; for web admin both
	 * directories stay as in the group.
	 */
	private void initJSP(boolean isWebAdmin) {
		jspConfig = (Hashtable) contextGroup.getJSPConfig().clone();
		String jspwork = (String) jspConfig.get("JspWorkDir");
		String outdir = (String) jspConfig.get("CompileOutputDir");
		String base = ContextGroup.convertSpecialCharacter(vhDesc.getVirtualHostName());

		if (isWebAdmin) {
			base = "";
		} else {
			base += File.separator;
		}

		jspwork += base;
		outdir += base;

		jspConfig.put("JspWorkDir", jspwork);
		jspConfig.put("CompileOutputDir", outdir);
	}

	/**
	 * Strips trailing segments until a registered path matches: "/app/sub" tries "/app/sub", then
	 * "/app", then "/", and returns null if "/" is not registered; a path without '/' is looked up
	 * only once.
	 */
	public Context getContextByPath(String path) {
		Context context = null;
		do {
			context = (Context) contexts.get(path);
			if (context == null) {
				int i = path.lastIndexOf('/');
				if (i > -1 && path.length() > 1) {
					path = path.substring(0, i);
					if (path.length() == 0) {
						path = "/";
					}
				} else {
					break;
				}
			}
		} while (context == null);

		return context;
	}

	public Context getContextByPathFromVirtualHost(String path) {
		return contextGroup.getContextByPathFromVirtualHost(this, path);
	}

	public boolean isDefaultVirtualHost() {
		return defaultVirtualHost;
	}

	public Hashtable getJSPConfig() {
		return jspConfig;
	}

	public ContextGroup getContextGroup() {
		return contextGroup;
	}

	public VirtualHostDescriptor getDescriptor() {
		return vhDesc;
	}

	public String getVirtualHostName() {
		return vhDesc.getVirtualHostName();
	}

	public Iterator contextElements() {
		return contexts.values().iterator();
	}

	/**
	 * Removes only the path mapping; the context name registered with the group is left as is.
	 */
	public void removeContext(String contextPath) {
		contexts.remove(contextPath);
	}

	public String toString() {
		return super.toString() + " VirtualHost(" + vhDesc.getVirtualHostName() + ")";
	}

	public VirtualHostProperties getVirtualHostProperties() {
		return virtualHostProperties;
	}
}
