package jeus.server.nodecontroller.operation;

import jeus.io.impl.StreamHandlerImpl;
import jeus.server.JeusServer;
import jeus.server.nodecontroller.NodeControllerSession;
import jeus.util.message.JeusMessage_Manager;

/**
 * Brings the node down (its engine containers stop, the node's own services stay) and answers
 * whether it went down.
 */
public final class DownOperation extends AbstractOperation {
	public DownOperation(NodeControllerSession session) {
		super(session);
		permission = JeusServer.downPermission;
		opcode = OperationFactory.JEUS_DOWN;
	}

	public void execute(StreamHandlerImpl handler, JeusServer server) throws Exception {
		if (logger.isLoggable(JeusMessage_Manager._207_LEVEL)) {
			logger.log(JeusMessage_Manager._207_LEVEL, JeusMessage_Manager._207);
		}
		handler.write(Boolean.valueOf(server.down()));
	}
}
