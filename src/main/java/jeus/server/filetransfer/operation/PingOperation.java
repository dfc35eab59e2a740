package jeus.server.filetransfer.operation;

import jeus.server.filetransfer.FileTransferSession;

/**
 * Checks that the connection is alive: it is only answered with the authorization result.
 */
public class PingOperation extends AbstractOperation {
	public PingOperation(FileTransferSession session) {
		super(session, FileTransferOPcode.PING);
	}

	protected void execute() {
	}
}
