package jeus.server.nodecontroller.operation;

import java.util.Enumeration;
import java.util.Vector;

import javax.naming.InitialContext;

import jeus.io.impl.StreamHandlerImpl;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServer;
import jeus.server.enginecontainer.EngineContainerController;
import jeus.server.nodecontroller.NodeControllerSession;
import jeus.server.service.ContainerManagerServiceMBean;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.StringUtil;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_Manager;

/**
 * The node's state and its engine containers and engines, for the administration tools: whether
 * the node is booted, the alive nodes, the memory of the node's JVM, and, through the
 * ContainerManagerService MBean, the groups (nodes) with their containers and engines, starting
 * and stopping containers and engines, and the applications of the containers. Each request
 * carries the strings its opcode needs; a list is answered as a count and the names, a control
 * request as a boolean.
 */
public final class ContainerControlOperation extends AbstractOperation {
	public ContainerControlOperation(NodeControllerSession session, int opcode) {
		super(session);
		this.opcode = opcode;
		permission = PermissionMaker.makeResourcePermission(this.permissionName, "containerManager");
		switch (opcode) {
		case OperationFactory.CONTAINER_LIST:
		case OperationFactory.ENGINE_LIST:
		case OperationFactory.START_CONTAINER:
		case OperationFactory.DOWN_CONTAINER:
		case OperationFactory.START_ENGINE:
		case OperationFactory.DOWN_ENGINE:
		case OperationFactory.DOWN_ENGINE_GROUP:
		case OperationFactory.APPLICATION_LIST:
			dataType = new DataType[] { DataType.SHORT, DataType.UTF };
			break;
		case OperationFactory.CLONE_ENGINE_CONTAINER:
			dataType = new DataType[] { DataType.SHORT, DataType.UTF, DataType.SHORT, DataType.UTF, DataType.SHORT,
					DataType.UTF };
			break;
		default:
		}
	}

	public void execute(StreamHandlerImpl handler, JeusServer server) throws Exception {
		String name = dataList.isEmpty() ? null : (String) dataList.get(0);
		switch (opcode) {
		case OperationFactory.IS_WORKING:
			handler.write(Boolean.valueOf(server.isBooted()));
			return;
		case OperationFactory.NODE_LIST:
			BootOperation.writeNames(handler, server.getAliveNodeList());
			return;
		case OperationFactory.MEMORY_INFO:
			Runtime runtime = Runtime.getRuntime();
			handler.write(Long.valueOf(runtime.totalMemory()));
			handler.write(Long.valueOf(runtime.freeMemory()));
			return;
		case OperationFactory.CLONE_ENGINE_CONTAINER:
			handler.write(Boolean.valueOf(cloneEngineContainer((String) dataList.get(0), (String) dataList.get(1),
					(String) dataList.get(2))));
			return;
		default:
		}

		ContainerManagerServiceMBean manager = JMXUtility.getProxy(JMXManager.getMbeanServer(),
				server.getContainerManagerServiceName(), ContainerManagerServiceMBean.class, false);
		switch (opcode) {
		case OperationFactory.GROUP_LIST:
			BootOperation.writeNames(handler, manager.getNodeList());
			break;
		case OperationFactory.CONTAINER_LIST:
			BootOperation.writeNames(handler, manager.getContainerList(name));
			break;
		case OperationFactory.ENGINE_LIST:
			BootOperation.writeNames(handler, engineList(manager, name));
			break;
		case OperationFactory.ALL_ENGINE_LIST:
			BootOperation.writeNames(handler, engineList(manager, null));
			break;
		case OperationFactory.START_CONTAINER:
			handler.write(Boolean.valueOf(manager.startContainer(groupOf(name), name)));
			break;
		case OperationFactory.DOWN_CONTAINER:
			handler.write(Boolean.valueOf(manager.downContainer(groupOf(name), name)));
			break;
		case OperationFactory.START_ENGINE:
			handler.write(Boolean.valueOf(manager.startEngine(VirtualDNS.LOCAL_VIRTUALNAME, name)));
			break;
		case OperationFactory.DOWN_ENGINE:
			handler.write(Boolean.valueOf(manager.downEngine(VirtualDNS.LOCAL_VIRTUALNAME, name)));
			break;
		case OperationFactory.DOWN_ENGINE_GROUP:
			// an empty container name takes down every container of the group
			handler.write(Boolean.valueOf(manager.downContainer(name, "")));
			break;
		case OperationFactory.APPLICATION_LIST:
			BootOperation.writeNames(handler, applicationList(manager, name));
			break;
		default:
			throw new IllegalArgumentException("opcode " + opcode);
		}
	}

	/**
	 * Copies an engine container of this node's configuration under a new name, its engines under
	 * the new engine name, with the tools' configuration handler (named here, as the node does not
	 * build on the tools).
	 */
	private static boolean cloneEngineContainer(String source, String target, String engine) {
		try {
			Class handler = Class.forName("jeus.tool.manager.common.ConfigCloneHandler");
			handler.getMethod("cloneEngineContainer", new Class[] { String.class, String.class, String.class })
					.invoke(null, new Object[] { source, target, engine });
			return true;
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Manager._233_LEVEL))
				logger.log(JeusMessage_Manager._233_LEVEL, JeusMessage_Manager._233, e);
			return false;
		}
	}

	/** The group (node) of a container "node_container"; the local node for a plain name. */
	private static String groupOf(String containerName) throws IllegalJeusSystemNameException {
		return containerName.indexOf('_') == -1 ? VirtualDNS.LOCAL_VIRTUALNAME
				: StringUtil.getNodeNameFromContainerName(containerName);
	}

	/** The running engines of the named container, or of every container when the name is null. */
	private static Vector engineList(ContainerManagerServiceMBean manager, String containerName) {
		Vector engines = new Vector();
		for (Enumeration groups = manager.getNodeList().elements(); groups.hasMoreElements();) {
			String group = (String) groups.nextElement();
			Vector containers = manager.getContainerList(group);
			for (int i = 0; i < containers.size(); i++) {
				if (containerName == null || containerName.equals(containers.get(i)))
					engines.addAll(manager.getEngineList(group, (String) containers.get(i)));
			}
		}
		return engines;
	}

	/**
	 * For each running container of the group a line "CONTAINER : name", followed by a line
	 * "  application" for each application it holds.
	 */
	private static Vector applicationList(ContainerManagerServiceMBean manager, String group) throws Exception {
		Vector lines = new Vector();
		InitialContext ctx = new InitialContext();
		try {
			Vector containers = manager.getContainerList(group);
			for (int i = 0; i < containers.size(); i++) {
				String containerName = (String) containers.get(i);
				lines.add("CONTAINER : " + containerName);
				EngineContainerController controller = (EngineContainerController) ctx.lookup(containerName);
				Vector applications = controller.getApplicationList();
				for (int j = 0; applications != null && j < applications.size(); j++)
					lines.add("  " + applications.get(j));
			}
		} finally {
			ctx.close();
		}
		return lines;
	}
}
