package jeus.server.filetransfer.operation;

import jeus.server.filetransfer.FileTransferSession;

/**
 * Reads the next piece (up to 256 KB) of the file that a FtpOperation receives and hands it to that
 * operation, which writes it; after the last piece it hands on an EmptyOperation.
 */
public class FtpContinuedOperation extends AbstractOperation {
	private static final int PIECE = 256 * 1024;

	private final FtpOperation parent;
	private int remainingFileSize;

	public FtpContinuedOperation(FileTransferSession session, int remainingFileSize, FtpOperation parent) {
		super(session, parent.getOpcode());
		this.parent = parent;
		this.remainingFileSize = remainingFileSize;
		dataType = new DataType[] { DataType.BYTEARRAY };
		isAuthorized = true;
	}

	public int getNextDataLength() {
		return Math.min(PIECE, remainingFileSize);
	}

	public void parseData(byte[] data) {
		remainingFileSize -= data.length;
		parent.offerPacket(data);
		if (remainingFileSize <= 0)
			parent.offerPacket(new EmptyOperation(session));
		dataIndex++;
	}

	protected void execute() {
	}

	public boolean needToExecuteOperation() {
		return false;
	}

	public Operation nextOperation() {
		return remainingFileSize > 0 ? new FtpContinuedOperation(session, remainingFileSize, parent) : null;
	}
}
