package jeus.server.nodecontroller.operation;

import java.util.Vector;

import jeus.io.impl.StreamHandlerImpl;
import jeus.server.JeusServer;
import jeus.server.nodecontroller.NodeControllerSession;
import jeus.util.message.JeusMessage_Manager;

/**
 * Boots the node and answers the names of its booted engine containers, or -1 when it could not
 * boot (or was booted already).
 */
public final class BootOperation extends AbstractOperation {
	public BootOperation(NodeControllerSession session) {
		super(session);
		permission = JeusServer.bootPermission;
		opcode = OperationFactory.JEUS_BOOT;
	}

	public void execute(StreamHandlerImpl handler, JeusServer server) throws Exception {
		if (logger.isLoggable(JeusMessage_Manager._205_LEVEL)) {
			logger.log(JeusMessage_Manager._205_LEVEL, JeusMessage_Manager._205);
		}
		writeNames(handler, server.boot());
	}

	static void writeNames(StreamHandlerImpl handler, Vector names) throws Exception {
		if (names == null) {
			handler.write(Integer.valueOf(-1));
			return;
		}
		handler.write(Integer.valueOf(names.size()));
		for (int i = 0; i < names.size(); i++) {
			handler.write(String.valueOf(names.get(i)));
		}
	}
}
