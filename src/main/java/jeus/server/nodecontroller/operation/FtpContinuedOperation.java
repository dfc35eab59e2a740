package jeus.server.nodecontroller.operation;

import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import jeus.server.nodecontroller.NodeControllerSession;

/**
 * The next chunk of a file that an FtpOperation receives: it writes to the file that the
 * operation before it opened (activate hands the file on).
 */
public class FtpContinuedOperation extends FtpOperation {
	public FtpContinuedOperation(NodeControllerSession session, int remainFileSize) {
		super(session);
		this.remainFileSize = remainFileSize;
		dataType = new DataType[] { DataType.BYTEARRAY };
		isAuthorized = true;
	}

	public void activate(String fileName, String clientJar, File ftpFile, FileChannel destination, FileLock fileLock) {
		this.fileName = fileName;
		this.clientJar = clientJar;
		this.ftpFile = ftpFile;
		this.destination = destination;
		this.fileLock = fileLock;
	}
}
