/*
 * Logs a client's request to disconnect and closes its session without writing an answer; the
 * constructor marks the operation authorized and assigns no permission.
 */
package jeus.server.nodecontroller.operation;

import jeus.io.impl.StreamHandlerImpl;
import jeus.server.JeusServer;
import jeus.server.nodecontroller.NodeControllerSession;
import jeus.util.message.JeusMessage_Manager;

/**
 * Ends the session of the client; the node goes on.
 */
public final class DisconnectOperation extends AbstractOperation {
	public DisconnectOperation(NodeControllerSession session) {
		super(session);
		opcode = OperationFactory.DISCONNECT;
		// Authorized up front, since this operation never sets a permission to check.
		isAuthorized = true;
	}

	public void execute(StreamHandlerImpl handler, JeusServer server) {
		if (logger.isLoggable(JeusMessage_Manager._216_LEVEL)) {
			logger.log(JeusMessage_Manager._216_LEVEL, JeusMessage_Manager._216);
		}
		session.close(null);
	}
}
