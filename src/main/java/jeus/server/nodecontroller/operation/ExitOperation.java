package jeus.server.nodecontroller.operation;

import jeus.io.impl.StreamHandlerImpl;
import jeus.server.JeusServer;
import jeus.server.JeusServerException;
import jeus.server.nodecontroller.NodeControllerSession;
import jeus.util.message.JeusMessage_Manager;

/**
 * Ends the node's process, downing a booted node first; if it can't, the answer is false. On
 * success the process ends and the client sees its connection close.
 */
public final class ExitOperation extends AbstractOperation {
	public ExitOperation(NodeControllerSession session) {
		super(session);
		permission = JeusServer.exitPermission;
		opcode = OperationFactory.JEUS_EXIT;
	}

	public void execute(StreamHandlerImpl handler, JeusServer server) throws Exception {
		if (logger.isLoggable(JeusMessage_Manager._219_LEVEL)) {
			logger.log(JeusMessage_Manager._219_LEVEL, JeusMessage_Manager._219);
		}
		try {
			server.exit();
		} catch (JeusServerException e) {
			handler.write(Boolean.FALSE);
		}
	}
}
