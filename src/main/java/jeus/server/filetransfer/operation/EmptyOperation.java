package jeus.server.filetransfer.operation;

import jeus.server.filetransfer.FileTransferSession;

/**
 * Marks the end of the data of a file: the operation that receives the file stops waiting for
 * more when it takes this one.
 */
public class EmptyOperation extends AbstractOperation {
	public EmptyOperation(FileTransferSession session) {
		super(session, null);
	}

	protected void execute() {
	}

	public boolean needToExecuteOperation() {
		return false;
	}
}
