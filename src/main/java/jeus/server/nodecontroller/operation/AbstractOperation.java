package jeus.server.nodecontroller.operation;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import jeus.io.impl.StreamHandlerImpl;
import jeus.security.spi.LoginService;
import jeus.server.nodecontroller.NodeControllerSession;
import jeus.util.VirtualDNS;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;

/**
 * What the operations of the node controller share. An operation reads the fields that dataType
 * lists, one by one (parseData keeps the values in dataList: strings, longs, booleans and byte
 * arrays; an INT or SHORT gives the length of the field after it). The node controller offers an
 * operation when its opcode is read, when authorize checks the permission and answers the client 0
 * (or -1 and closes the session), and again when its data is read, when it is executed.
 */
public abstract class AbstractOperation implements Operation {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.nodecontroller");

	/** The resource the node's permissions are on, e.g. "jeus.server.node1". */
	protected final String permissionName = "jeus.server." + VirtualDNS.LOCAL_VIRTUALNAME;

	protected final NodeControllerSession session;
	protected Permission permission;
	protected DataType[] dataType;
	protected int dataIndex = 0;
	protected List dataList = new ArrayList();
	protected int nextDataLength;
	protected int opcode;
	protected boolean isAuthorized = false;

	public AbstractOperation(NodeControllerSession session) {
		this.session = session;
	}

	public int getOpcode() {
		return opcode;
	}

	public boolean isAuthorized() {
		return isAuthorized;
	}

	protected void checkPermission() throws Exception {
		LoginService.checkPermission(permission);
	}

	public void authorize(StreamHandlerImpl handler) {
		try {
			try {
				checkPermission();
				handler.write(Integer.valueOf(0));
				isAuthorized = true;
			} catch (Exception e) {
				if (logger.isLoggable(JeusMessage_Manager._368_LEVEL)) {
					logger.log(JeusMessage_Manager._368_LEVEL, JeusMessage_Manager._368);
				}
				handler.write(Integer.valueOf(-1));
				session.close(e);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Manager._233_LEVEL)) {
				logger.log(JeusMessage_Manager._233_LEVEL, JeusMessage_Manager._233, e);
			}
			session.close(e);
		}
	}

	public boolean needDelayedAuth() {
		return false;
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

	public void handleError(StreamHandlerImpl handler, Exception e) {
		if (logger.isLoggable(JeusMessage_Manager._233_LEVEL)) {
			logger.log(JeusMessage_Manager._233_LEVEL, JeusMessage_Manager._233, e);
		}
	}

	public Operation nextOperation() {
		return null;
	}

	public String toString() {
		return getClass().getSimpleName() + "(" + opcode + ")";
	}
}
