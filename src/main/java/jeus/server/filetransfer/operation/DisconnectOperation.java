package jeus.server.filetransfer.operation;

import jeus.server.filetransfer.FileTransferSession;

/**
 * Ends the connection at the client's request; nothing is answered.
 */
public class DisconnectOperation extends AbstractOperation {
	public DisconnectOperation(FileTransferSession session) {
		super(session, FileTransferOPcode.DISCONNECT);
		isAuthorized = true;
	}

	protected void execute() {
		session.close(null);
	}
}
