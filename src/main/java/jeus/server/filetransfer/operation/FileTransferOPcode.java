package jeus.server.filetransfer.operation;

/**
 * The operations of the file transfer protocol, with the int each is sent as. LOGIN is not sent:
 * the first message of a connection is always the login.
 */
public enum FileTransferOPcode {
	LOGIN(0), PING(1), FILE_UPLOAD(2), FILE_DOWNLOAD(3), DOWNLOAD_CONFIG(4), DEPLOYMENT_PLAN_UPLOAD(5), DISCONNECT(6);

	private final int opCode;

	FileTransferOPcode(int opCode) {
		this.opCode = opCode;
	}

	public int getOpCode() {
		return opCode;
	}
}
