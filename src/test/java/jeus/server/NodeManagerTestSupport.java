package jeus.server;

import javax.management.ObjectName;

import jeus.management.j2ee.JEUSManager;
import jeus.util.VirtualDNS;
import jeus.util.logging.JeusLogger;

/**
 * The node manager's MBean over this node's list of nodes, as JeusServer.main and start set them
 * up, for tests of the engines that an engine container runs under it.
 */
public class NodeManagerTestSupport {

	public static ObjectName registerNodeManager() throws Exception {
		JeusServer.logger = (JeusLogger) JeusLogger.getLogger("jeus");
		JeusServer node = new JeusServer();
		node.initNodeList();
		return JEUSManager.createMBean(VirtualDNS.LOCAL_VIRTUALNAME, null, node).getObjectName();
	}
}
