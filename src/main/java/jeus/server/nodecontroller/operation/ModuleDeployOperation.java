package jeus.server.nodecontroller.operation;

import java.util.Vector;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.util.ApplicationTypeJaxbHelper;
import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.io.impl.StreamHandlerImpl;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEDeployedObjectMBean;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServer;
import jeus.server.nodecontroller.NodeControllerSession;
import jeus.server.service.ContainerManagerService;
import jeus.server.util.ServerUtil;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_Manager;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.DeploymentTargetType;
import jeus.xml.binding.jeusDD.EjbComponentType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.WebComponentType;
import jeus.xml.binding.jeusDD.WebContextGroupType;

/**
 * Deploys, undeploys and registers the applications and modules of the node's engine containers
 * for the administration tools (the manager and the web admin). An EAR the tools sent with ftp to
 * "ear:/[container/]name.ear" is deployed and started through the J2EEServer MBean of each target
 * container (every running container of the node for "all"), and undeployed through its module MBeans; a
 * registration adds the application to (or removes it from) JEUSMain.xml, so the container deploys
 * it when it boots. A module registration names the engine, whose container (of the node's
 * configuration) becomes the target.
 * Each request carries its strings, then its flags; the answer is a boolean.
 */
public final class ModuleDeployOperation extends AbstractOperation {
	private static final String ALL = "all";

	/** The context group name the tools send for "the default group". */
	private static final String NO_GROUP = "_NULL";

	public ModuleDeployOperation(NodeControllerSession session, int opcode) {
		super(session);
		this.opcode = opcode;
		int strings = 2;
		int flags = 0;
		switch (opcode) {
		case OperationFactory.DEPLOY_APPLICATION:
			strings = 3;
			flags = 2;
			break;
		case OperationFactory.UNDEPLOY_APPLICATION:
			flags = 1;
			break;
		case OperationFactory.REGISTER_WEB_MODULE:
			strings = 4;
			break;
		case OperationFactory.UNREGISTER_WEB_MODULE:
			strings = 3;
			break;
		default:
		}
		boolean removes = opcode == OperationFactory.UNDEPLOY_APPLICATION || opcode == OperationFactory.UNREGISTER_EJB_MODULE
				|| opcode == OperationFactory.UNREGISTER_WEB_MODULE;
		permission = PermissionMaker.makeResourcePermission(this.permissionName, removes ? "permanentUndeploy" : "permanentDeploy");
		dataType = new DataType[strings * 2 + flags];
		for (int i = 0; i < strings; i++) {
			dataType[i * 2] = DataType.SHORT;
			dataType[i * 2 + 1] = DataType.UTF;
		}
		for (int i = strings * 2; i < dataType.length; i++)
			dataType[i] = DataType.BOOLEAN;
	}

	public void execute(StreamHandlerImpl handler, JeusServer server) throws Exception {
		boolean result;
		try {
			result = perform(server);
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Manager._233_LEVEL))
				logger.log(JeusMessage_Manager._233_LEVEL, JeusMessage_Manager._233, e);
			result = false;
		}
		handler.write(Boolean.valueOf(result));
	}

	private String string(int index) {
		return (String) dataList.get(index);
	}

	private boolean flag(int index) {
		return ((Boolean) dataList.get(index)).booleanValue();
	}

	private boolean perform(JeusServer server) throws Exception {
		MBeanServer mbeanServer = JMXManager.getMbeanServer();
		ObjectFactory factory = new ObjectFactory();
		switch (opcode) {
		case OperationFactory.DEPLOY_APPLICATION: {
			String container = string(0);
			String earName = string(1);
			String group = string(2);
			boolean all = ALL.equals(container);
			ApplicationType application = factory.createApplicationType();
			application.setName(earName);
			application.setPath(ServerUtil.getNodeDependentPath("ear:/" + (all ? "" : container + "/") + earName + ".ear"));
			application.setDeploymentType(ApplicationTypeJaxbHelper.DEPLOY_TYPE_EAR);
			application.setFastDeploy(flag(3));
			application.setDeploymentTarget(target(factory, all ? null : container, group));
			Vector containers = all ? JMXUtility.getContainerNames(mbeanServer, VirtualDNS.LOCAL_VIRTUALNAME) : single(container);
			for (int i = 0; i < containers.size(); i++) {
				ObjectName serverName = JMXUtility.queryJ2EEServer(mbeanServer, (String) containers.get(i));
				if (serverName == null)
					throw new JeusDeploymentException("no engine container " + containers.get(i));
				J2EEServerMBean j2eeServer = JMXUtility.getProxy(mbeanServer, serverName, J2EEServerMBean.class, false);
				TargetModuleID moduleId = j2eeServer.deploy(application.cloneApplicationType());
				JMXUtility.invokeWithTargetModuleID(mbeanServer, moduleId, "start", null, null);
			}
			if (flag(4))
				register(application);
			return true;
		}
		case OperationFactory.UNDEPLOY_APPLICATION: {
			String container = string(0);
			String earName = string(1);
			Vector containers = ALL.equals(container) ? JMXUtility.getContainerNames(mbeanServer, VirtualDNS.LOCAL_VIRTUALNAME) : single(container);
			boolean found = false;
			for (int i = 0; i < containers.size(); i++) {
				ObjectName[] modules = JMXUtility.queryJ2EEDeployedApplications(mbeanServer, null, (String) containers.get(i),
						null, earName);
				for (int j = 0; j < modules.length; j++) {
					JMXUtility.getProxy(mbeanServer, modules[j], J2EEDeployedObjectMBean.class, false).undeploy(false);
					found = true;
				}
			}
			if (flag(2)) {
				JeusMainDescriptorJB.removeApplication(new String[] { earName });
				return true;
			}
			return found;
		}
		case OperationFactory.REGISTER_EJB_MODULE: {
			ApplicationType application = module(factory, string(1), containerOf(string(0)), null);
			EjbComponentType ejb = factory.createEjbComponentType();
			application.getEjbComponent().add(ejb);
			register(application);
			return true;
		}
		case OperationFactory.REGISTER_WEB_MODULE: {
			ApplicationType application = module(factory, string(2), containerOf(string(0)), string(1));
			WebComponentType web = factory.createWebComponentType();
			web.setContextRoot(string(3));
			application.getWebComponent().add(web);
			register(application);
			return true;
		}
		case OperationFactory.UNREGISTER_EJB_MODULE:
			JeusMainDescriptorJB.removeApplication(new String[] { string(1) });
			return true;
		case OperationFactory.UNREGISTER_WEB_MODULE:
			JeusMainDescriptorJB.removeApplication(new String[] { string(2) });
			return true;
		default:
			throw new IllegalArgumentException("opcode " + opcode);
		}
	}

	/** A standalone module of the application homes, targeted at the container (and group). */
	private static ApplicationType module(ObjectFactory factory, String moduleName, String container, String group) {
		ApplicationType application = factory.createApplicationType();
		application.setPath(moduleName);
		application.setDeploymentType(ApplicationTypeJaxbHelper.DEPLOY_TYPE_COMPONENT);
		application.setDeploymentTarget(target(factory, container, group));
		return application;
	}

	/** Registers the application in JEUSMain.xml in place of an earlier one of the same name. */
	private static void register(ApplicationType application) throws Exception {
		JeusMainDescriptorJB.removeApplication(new String[] { jeus.deploy.JeusDeploymentManager.getNameFromPath(application) });
		JeusMainDescriptorJB.addApplication(application);
	}

	/** Every container of the node (container null) or the one container, with the context group. */
	private static DeploymentTargetType target(ObjectFactory factory, String container, String group) {
		DeploymentTargetType target = factory.createDeploymentTargetType();
		WebContextGroupType contextGroup = null;
		if (group != null && group.trim().length() > 0 && !NO_GROUP.equals(group)) {
			contextGroup = factory.createWebContextGroupType();
			contextGroup.setName(group);
		}
		if (container == null) {
			DeploymentTargetType.AllTargets all = factory.createDeploymentTargetTypeAllTargets();
			all.setWebContextGroup(contextGroup);
			target.getAllTargetsOrTarget().add(all);
		} else {
			DeploymentTargetType.Target one = factory.createDeploymentTargetTypeTarget();
			one.setNodeName(VirtualDNS.LOCAL_VIRTUALNAME);
			one.setEngineContainerName(container);
			one.setWebContextGroup(contextGroup);
			target.getAllTargetsOrTarget().add(one);
		}
		return target;
	}

	private static Vector single(String container) {
		Vector containers = new Vector();
		containers.add(container);
		return containers;
	}

	/** The container of the node's configuration that holds the engine. */
	private static String containerOf(String engineName) throws Exception {
		return ContainerManagerService.getEngineContainerDescriptorFromEngineName(
				JeusMainDescriptorJB.getJeusMainDescriptor(VirtualDNS.LOCAL_VIRTUALNAME), engineName).getName();
	}
}
