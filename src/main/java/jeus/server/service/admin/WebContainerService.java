package jeus.server.service.admin;

import java.io.IOException;
import java.util.Enumeration;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.management.j2ee.J2EEServer;
import jeus.server.JeusServerException;
import jeus.server.Server;
import jeus.server.enginecontainer.EngineContainer;
import jeus.server.enginecontainer.StartThread;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.util.JeusException;
import jeus.util.Runner;
import jeus.xml.binding.jeusDD.WebContainer;
import jeus.xml.binding.jeusDD.WebContainerType;

/**
 * The web engine of a domain server: a servlet engine in the server's own process, built from the
 * web-engine of the server in domain.xml and started as the node starts its system engine. The
 * server stands for the engine container: its J2EEServer MBean is the parent of the engine and the
 * target of the web modules deployed on it.
 */
public class WebContainerService extends JEUSService implements WebContainerServiceMBean, JeusLifeCycleService {
	private static final WebContainerService instance = new WebContainerService();

	private static final String ServiceName = "WebContainerService";

	private boolean startOnBoot = true;

	private WebContainerManager containerManager;

	public static WebContainerService getInstance() {
		return instance;
	}

	public String getServiceName() {
		return ServiceName;
	}

	public String getJeusType() {
		return ServiceName;
	}

	public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException {
		instance.createMBean(srvName, "JeusService", parent, parentKeyMap, ServiceName);
	}

	/** Starts the engine when the server's configuration has a web-engine; else does nothing. */
	public void startService() throws JeusException {
		WebContainerType webEngine = JEUSConfigurationRoot.getInstance().getServerDescriptor().getServerType().getWebEngine();
		if (webEngine == null)
			return;
		String serverName = Server.getInstance().getServerName();
		EngineContainer.containerName = serverName;
		try {
			EngineContainer.serverMBean = J2EEServer.getInstance();
		} catch (IOException e) {
			throw new JeusServerException("no server MBean for the web engine of " + serverName, e);
		}
		// the engine whose controller deploys the web modules (WebContainerManager.ENGINE_CONTROLLER)
		StartThread.webContainer = serverName + "_system_engine";
		// (the server's start has passed the licence check, as the node's for its system engine)
		containerManager = new WebContainerManager(Runner.BASE);
		containerManager.initConstants(StartThread.webContainer, false, true);
		containerManager.setWebContainerDescriptor(WebMainDescriptorJB.getWebMainDescriptor((WebContainer) webEngine));
		containerManager.startContainer();
	}

	public void stopService() {
		if (containerManager != null)
			containerManager.shutdown();
		containerManager = null;
		destroyMBean();
	}

	public void enableAdminPurposeWebContext(String contextPath) {
		Context context = findContext(contextPath);
		if (context != null)
			context.execResume();
	}

	public void disableAdminPurposeWebContext(String contextPath) {
		Context context = findContext(contextPath);
		if (context != null)
			context.execSuspend();
	}

	/** The context of the path in the engine's context groups, or null. */
	private Context findContext(String contextPath) {
		if (containerManager == null)
			return null;
		for (Enumeration groups = containerManager.getContextGroups(); groups.hasMoreElements();) {
			for (Enumeration contexts = ((ContextGroup) groups.nextElement()).getContexts(); contexts.hasMoreElements();) {
				Context context = (Context) contexts.nextElement();
				if (contextPath.equals(context.getContextPath()))
					return context;
			}
		}
		return null;
	}

	public boolean isStartOnBoot() {
		return startOnBoot;
	}

	public void setStartOnBoot(boolean start) {
		startOnBoot = start;
	}
}
