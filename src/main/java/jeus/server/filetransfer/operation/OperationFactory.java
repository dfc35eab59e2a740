/*
 * Maps a request opcode to a new Operation bound to the given session, covering seven
 * FileTransferOPcode constants. The int overload compares the code against each constant's
 * getOpCode() in turn, and the enum overload switches on the constant. Every call builds a fresh
 * instance, and an unmatched opcode raises IllegalArgumentException, so both overloads must be
 * kept in step when an opcode is added.
 */
package jeus.server.filetransfer.operation;

import jeus.server.filetransfer.FileTransferSession;

public final class OperationFactory {
	/**
	 * The checks run in the order written and the first match returns. FILE_DOWNLOAD, for example,
	 * yields an RftpOperation.
	 */
	public static Operation getOperation(FileTransferSession session, int opcode) {
		if (opcode == FileTransferOPcode.PING.getOpCode())
			return new PingOperation(session);

		if (opcode == FileTransferOPcode.LOGIN.getOpCode())
			return new LoginOperation(session);

		if (opcode == FileTransferOPcode.FILE_UPLOAD.getOpCode())
			return new FtpOperation(session);

		if (opcode == FileTransferOPcode.FILE_DOWNLOAD.getOpCode())
			return new RftpOperation(session);

		if (opcode == FileTransferOPcode.DOWNLOAD_CONFIG.getOpCode())
			return new DownloadConfigOperation(session);

		if (opcode == FileTransferOPcode.DISCONNECT.getOpCode())
			return new DisconnectOperation(session);

		if (opcode == FileTransferOPcode.DEPLOYMENT_PLAN_UPLOAD.getOpCode())
			return new DownloadDeploymentPlanOperation(session);

		throw new IllegalArgumentException("The opcode[{0}] is not available.");
	}

	/**
	 * A null opcode throws NullPointerException from the switch itself, before any case is tried.
	 */
	public static Operation getOperation(FileTransferSession session, FileTransferOPcode opcode) {
		switch (opcode) {

			case PING:
				return new PingOperation(session);
			case LOGIN:
				return new LoginOperation(session);
			case FILE_UPLOAD:
				return new FtpOperation(session);
			case FILE_DOWNLOAD:
				return new RftpOperation(session);
			case DOWNLOAD_CONFIG:
				return new DownloadConfigOperation(session);
			case DISCONNECT:
				return new DisconnectOperation(session);
			case DEPLOYMENT_PLAN_UPLOAD:
				return new DownloadDeploymentPlanOperation(session);
			default:
				throw new IllegalArgumentException("The opcode[{0}] is not available.");
		}
	}
}
