package jeus.server.nodecontroller.operation;

import java.util.Vector;

import jeus.io.impl.StreamHandlerImpl;
import jeus.server.JeusServer;
import jeus.server.NodeControllerStub;
import jeus.server.nodecontroller.NodeControllerSession;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_Manager;

/**
 * Brings every node of the cluster down: each other node through its node controller, then this
 * one. Answers the names of the nodes that went down.
 */
public final class DownAllOperation extends AbstractOperation {
	public DownAllOperation(NodeControllerSession session) {
		super(session);
		permission = JeusServer.downPermission;
		opcode = OperationFactory.DOWN_ALL;
	}

	public void execute(StreamHandlerImpl handler, JeusServer server) throws Exception {
		if (logger.isLoggable(JeusMessage_Manager._225_LEVEL)) {
			logger.log(JeusMessage_Manager._225_LEVEL, JeusMessage_Manager._225);
		}
		Vector downed = new Vector();
		for (String node : BootAllOperation.otherNodes(server)) {
			NodeControllerStub stub = new NodeControllerStub();
			boolean down = false;
			try {
				stub.connectTo(node);
				down = stub.down();
			} catch (Exception e) {
				// reported below as a failure
			} finally {
				stub.close();
			}
			if (down) {
				downed.add(node);
				if (logger.isLoggable(JeusMessage_Manager._226_LEVEL))
					logger.log(JeusMessage_Manager._226_LEVEL, JeusMessage_Manager._226, node);
			} else if (logger.isLoggable(JeusMessage_Manager._227_LEVEL)) {
				logger.log(JeusMessage_Manager._227_LEVEL, JeusMessage_Manager._227, node);
			}
		}
		if (server.down()) {
			downed.add(VirtualDNS.LOCAL_VIRTUALNAME);
		}
		BootOperation.writeNames(handler, downed);
	}
}
