/*
 * Boots the local node first, then connects to each other node listed in the primarys map and
 * boots it through a NodeControllerStub. A node that fails is logged and skipped, and the rest
 * continue. The collected names are written with BootOperation.writeNames.
 */
package jeus.server.nodecontroller.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jeus.io.impl.StreamHandlerImpl;
import jeus.server.JeusServer;
import jeus.server.NodeControllerStub;
import jeus.server.nodecontroller.NodeControllerSession;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_Manager;

/**
 * Boots every node of the cluster: this one, and each other through its node controller. Answers
 * the names of the nodes that booted.
 */
public final class BootAllOperation extends AbstractOperation {
	public BootAllOperation(NodeControllerSession session) {
		super(session);
		permission = JeusServer.bootPermission;
		opcode = OperationFactory.BOOT_ALL;
	}

	public void execute(StreamHandlerImpl handler, JeusServer server) throws Exception {
		if (logger.isLoggable(JeusMessage_Manager._223_LEVEL)) {
			logger.log(JeusMessage_Manager._223_LEVEL, JeusMessage_Manager._223);
		}
		Vector booted = new Vector();
		// A null result from the local boot leaves this node out of the answer; booting continues
		// on the other nodes.
		if (server.boot() != null) {
			booted.add(VirtualDNS.LOCAL_VIRTUALNAME);
		}
		for (String node : otherNodes(server)) {
			NodeControllerStub stub = new NodeControllerStub();
			try {
				stub.connectTo(node);
				stub.boot();
				booted.add(node);
			} catch (Exception e) {
				if (logger.isLoggable(JeusMessage_Manager._224_LEVEL)) {
					logger.log(JeusMessage_Manager._224_LEVEL, JeusMessage_Manager._224, node);
				}
			} finally {
				// The stub is closed whether connecting or booting succeeded or failed.
				stub.close();
			}
		}
		// The list is never null, so the answer is always a count and the names, never -1. For
		// example, the local node plus one of two other nodes gives 2 followed by both names.
		BootOperation.writeNames(handler, booted);
	}

	/** The nodes of the cluster other than this one. */
	static List<String> otherNodes(JeusServer server) {
		List<String> nodes = new ArrayList<String>();
		if (server.getPrimarys() != null) {
			// Holding the map's lock during iteration stops code that also locks the map from
			// changing it mid-loop.
			synchronized (server.getPrimarys()) {
				for (Object node : server.getPrimarys().keySet()) {
					if (!VirtualDNS.LOCAL_VIRTUALNAME.equals(node))
						nodes.add((String) node);
				}
			}
		}
		return nodes;
	}
}
