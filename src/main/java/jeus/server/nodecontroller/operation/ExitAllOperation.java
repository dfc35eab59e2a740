package jeus.server.nodecontroller.operation;

import java.util.Vector;

import jeus.io.impl.StreamHandlerImpl;
import jeus.server.JeusServer;
import jeus.server.JeusServerException;
import jeus.server.NodeControllerStub;
import jeus.server.nodecontroller.NodeControllerSession;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_Manager;

/**
 * Ends the processes of every node of the cluster (a booted one downs first): each other node through
 * its node controller, then this one. Answers the names of the nodes, then false if this node
 * could not exit (else the connection closes as the process ends).
 */
public final class ExitAllOperation extends AbstractOperation {
	public ExitAllOperation(NodeControllerSession session) {
		super(session);
		permission = JeusServer.exitPermission;
		opcode = OperationFactory.EXIT_ALL;
	}

	public void execute(StreamHandlerImpl handler, JeusServer server) throws Exception {
		if (logger.isLoggable(JeusMessage_Manager._228_LEVEL)) {
			logger.log(JeusMessage_Manager._228_LEVEL, JeusMessage_Manager._228);
		}
		Vector exited = new Vector();
		for (String node : BootAllOperation.otherNodes(server)) {
			NodeControllerStub stub = new NodeControllerStub();
			boolean exit = false;
			try {
				stub.connectTo(node);
				exit = stub.exit();
			} catch (Exception e) {
				// reported below as a failure
			} finally {
				stub.close();
			}
			if (exit) {
				exited.add(node);
				if (logger.isLoggable(JeusMessage_Manager._229_LEVEL))
					logger.log(JeusMessage_Manager._229_LEVEL, JeusMessage_Manager._229, node);
			} else if (logger.isLoggable(JeusMessage_Manager._230_LEVEL)) {
				logger.log(JeusMessage_Manager._230_LEVEL, JeusMessage_Manager._230, node);
			}
		}
		exited.add(VirtualDNS.LOCAL_VIRTUALNAME);
		BootOperation.writeNames(handler, exited);
		try {
			server.exit();
		} catch (JeusServerException e) {
			handler.write(Boolean.FALSE);
		}
	}
}
