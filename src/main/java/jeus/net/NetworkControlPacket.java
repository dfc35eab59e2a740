package jeus.net;

import java.io.Serializable;

/**
 * The handshake of a connection: the connecting side sends CONNECT with its SocketID, the
 * connection type and the data to pass; the other side answers CONNECT_REPLY, whose data is what
 * the accepting listener set.
 */
public class NetworkControlPacket implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int CONNECT = 1;
	public static final int CONNECT_REPLY = 2;

	private final int type;
	private final SocketID socketID;
	private final int connectionType;
	private Object data;

	public NetworkControlPacket(int type, SocketID socketID, int connectionType, Object data) {
		this.type = type;
		this.socketID = socketID;
		this.connectionType = connectionType;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public SocketID getSocketID() {
		return socketID;
	}

	public int getConnectionType() {
		return connectionType;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
