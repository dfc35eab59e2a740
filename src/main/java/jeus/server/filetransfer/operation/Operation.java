/*
 * Contract for one file-transfer request: authorization, reading its header piece by piece with
 * getNextDataLength and parseData, error handling, and choosing the operation that follows.
 */
package jeus.server.filetransfer.operation;

import jeus.io.handler.StreamHandler;
import jeus.server.work.Work;

public interface Operation extends Work {
	public FileTransferOPcode getOpcode();

	public boolean isAuthorized();

	public void authorize();

	public boolean needData();

	public boolean hasNextData();

	public int getNextDataLength();

	public void parseData(byte[] data);

	public void handleError(Exception e);

	public void setStreamHandler(StreamHandler streamHandler);

	public Operation nextOperation();

	public boolean needToExecuteOperation();
}
