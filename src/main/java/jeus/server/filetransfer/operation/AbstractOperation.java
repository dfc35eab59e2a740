package jeus.server.filetransfer.operation;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import jeus.io.handler.StreamHandler;
import jeus.security.base.Subject;
import jeus.security.spi.LoginService;
import jeus.server.filetransfer.FileTransferSession;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Server;

/**
 * What the operations of the file transfer share. An operation reads the fields that dataType
 * lists, one by one (parseData keeps the values in dataList; a SHORT or INT gives the length of the
 * field after it). When its fields are read the session runs it in the pool: under the subject
 * the connection logged in with, authorize checks the permission and answers the client 0 (or -1,
 * and the session is closed), then execute does the work.
 */
public abstract class AbstractOperation implements Operation {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.filetransfer");

	protected final FileTransferSession session;
	protected final FileTransferOPcode opcode;
	protected Permission permission;
	protected DataType[] dataType;
	protected int dataIndex = 0;
	protected List<Object> dataList = new ArrayList<Object>();
	protected int nextDataLength;
	protected boolean isAuthorized = false;
	protected StreamHandler streamHandler;

	public AbstractOperation(FileTransferSession session, FileTransferOPcode opcode) {
		this.session = session;
		this.opcode = opcode;
	}

	/** The work of the operation, after it is authorized. */
	protected abstract void execute() throws Exception;

	public FileTransferOPcode getOpcode() {
		return opcode;
	}

	public String getName() {
		return String.valueOf(opcode);
	}

	public void release() {
	}

	public boolean isAuthorized() {
		return isAuthorized;
	}

	public void authorize() {
		try {
			try {
				if (permission != null)
					LoginService.checkPermission(permission);
				streamHandler.write(Integer.valueOf(0));
				isAuthorized = true;
			} catch (Exception e) {
				if (logger.isLoggable(JeusMessage_Server._215_LEVEL))
					logger.log(JeusMessage_Server._215_LEVEL, JeusMessage_Server._215, e);
				streamHandler.write(Integer.valueOf(-1));
				session.close(e);
			}
		} catch (IOException e) {
			session.close(e);
		}
	}

	public void run() {
		Subject subject = session.getSubject();
		boolean loggedIn = false;
		try {
			if (subject != null) {
				LoginService.login(subject);
				loggedIn = true;
			}
			if (!isAuthorized) {
				authorize();
				if (!isAuthorized)
					return;
			}
			execute();
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Server._215_LEVEL))
				logger.log(JeusMessage_Server._215_LEVEL, JeusMessage_Server._215, e);
			handleError(e);
		} finally {
			if (loggedIn) {
				try {
					LoginService.logout();
				} catch (Exception ignore) {
				}
			}
		}
	}

	public boolean needData() {
		return dataType != null && dataType.length > 0;
	}

	public boolean hasNextData() {
		return dataType != null && dataIndex < dataType.length;
	}

	public int getNextDataLength() {
		switch (dataType[dataIndex]) {
		case INT:
			return 4;
		case SHORT:
			return 2;
		case LONG:
			return 8;
		case BOOLEAN:
			return 1;
		case UTF:
		case BYTEARRAY:
			return nextDataLength;
		default:
			throw new RuntimeException("invalid DataType");
		}
	}

	public void parseData(byte[] data) {
		switch (dataType[dataIndex]) {
		case INT:
			nextDataLength = ((data[0] & 0xff) << 24) + ((data[1] & 0xff) << 16) + ((data[2] & 0xff) << 8)
					+ (data[3] & 0xff);
			break;
		case SHORT:
			nextDataLength = ((data[0] & 0xff) << 8) + (data[1] & 0xff);
			break;
		case LONG:
			long l = 0;
			for (int i = 0; i < 8; i++)
				l = (l << 8) + (data[i] & 0xff);
			dataList.add(Long.valueOf(l));
			break;
		case BOOLEAN:
			dataList.add(Boolean.valueOf(data[0] != 0));
			break;
		case UTF:
			dataList.add(convertUTFtoString(data));
			break;
		case BYTEARRAY:
			dataList.add(data);
			break;
		}
		dataIndex++;
	}

	/**
	 * Decodes the bytes of a string that DataOutputStream.writeUTF wrote (without their length).
	 */
	protected String convertUTFtoString(byte[] data) {
		byte[] withLength = new byte[data.length + 2];
		withLength[0] = (byte) (data.length >>> 8);
		withLength[1] = (byte) data.length;
		System.arraycopy(data, 0, withLength, 2, data.length);
		try {
			return new DataInputStream(new ByteArrayInputStream(withLength)).readUTF();
		} catch (IOException e) {
			throw new IllegalArgumentException("invalid UTF data", e);
		}
	}

	public void handleError(Exception e) {
	}

	public void setStreamHandler(StreamHandler streamHandler) {
		this.streamHandler = streamHandler;
	}

	public Operation nextOperation() {
		return null;
	}

	public boolean needToExecuteOperation() {
		return true;
	}

	public String toString() {
		return getClass().getSimpleName() + "(" + opcode + ")";
	}
}
