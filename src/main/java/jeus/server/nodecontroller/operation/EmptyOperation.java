package jeus.server.nodecontroller.operation;

import jeus.io.impl.StreamHandlerImpl;
import jeus.server.JeusServer;
import jeus.server.nodecontroller.NodeControllerSession;

/**
 * An operation that does nothing; the executor of a session uses one to mark its end.
 */
public final class EmptyOperation extends AbstractOperation {
	public EmptyOperation(NodeControllerSession session) {
		super(session);
		isAuthorized = true;
	}

	public void execute(StreamHandlerImpl handler, JeusServer server) {
	}
}
