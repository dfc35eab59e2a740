package jeus.tool.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jeus.server.ServerTestSupport;
import jeus.tool.manager.tree.AdminTreeNode;
import jeus.util.JeusRootClassLoader;

import org.junit.Test;

/**
 * The system tree as the web admin builds it in the node (a server, no screen): the node node1 on
 * this machine under its name in the virtual node table (localhost is node1), whose configuration
 * is config/node1; a configuration that cannot be read leaves the tree empty and opens no dialog.
 */
public class SystemTreeManagerTest {
	static {
		ServerTestSupport.freePorts();
		JeusRootClassLoader.inServer = true;
	}

	private static String tree() {
		SystemTreeManager manager = new SystemTreeManager();
		manager.constructOnlyBasicTree(new AdminTreeNode("JEUS System", 1, false));
		return manager.getTreeContentString();
	}

	@Test
	public void readsTheLocalNodesConfigurationUnderItsNodeName() {
		assertEquals("localhost", WIOParameters.HOST_NAME);
		// not running here: -8
		assertEquals("-8_:_node1,", tree());
	}

	@Test
	public void aConfigurationThatCannotBeReadOpensNoDialogInAServer() {
		String host = WIOParameters.HOST_NAME;
		WIOParameters.HOST_NAME = "nosuchnode";
		try {
			assertTrue(tree().isEmpty());
		} finally {
			WIOParameters.HOST_NAME = host;
		}
	}
}
