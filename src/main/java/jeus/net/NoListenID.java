package jeus.net;

import java.io.Serializable;
import java.util.UUID;

import jeus.util.properties.JeusNetPropertyValues;

/**
 * The id of an endpoint that only connects (a client): it does not listen, and is told apart
 * from the other clients of the same host by a unique virtual id.
 */
public class NoListenID implements SocketID, Serializable {

	private static final long serialVersionUID = 1L;

	private final String host = JeusNetPropertyValues.LOCAL_HOSTNAME;
	private final String virtualID = UUID.randomUUID().toString();
	private int connectionType;
	private boolean notConnectable = true;

	/**
	 * A plain client, whose connections are of type -1 (the naming server accepts only those).
	 */
	public NoListenID() {
		this(-1);
	}

	public NoListenID(int connectionType) {
		this.connectionType = connectionType;
	}

	public String getHost() {
		return host;
	}

	public int getBasePort() {
		return -1;
	}

	public String getVirtualID() {
		return virtualID;
	}

	/**
	 * A client always opens the connection.
	 */
	public boolean needConnect(SocketID other) {
		return true;
	}

	public int getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(int type) {
		this.connectionType = type;
	}

	public void setNotConnectable() {
		notConnectable = true;
	}

	public boolean isNotConnectable() {
		return notConnectable;
	}

	public boolean equals(Object o) {
		return o instanceof NoListenID && ((NoListenID) o).virtualID.equals(virtualID);
	}

	public int hashCode() {
		return virtualID.hashCode();
	}

	public String toString() {
		return "NoListenID[" + host + ":" + virtualID + "]";
	}
}
