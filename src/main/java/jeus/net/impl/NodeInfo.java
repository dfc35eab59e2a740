package jeus.net.impl;

import java.io.Serializable;

import jeus.net.SocketID;

/**
 * The SocketID of a server endpoint: its host and base port, and the virtual id (and port) of its
 * service on the base port when it has one.
 */
public class NodeInfo implements SocketID, Serializable {

	private static final long serialVersionUID = 1L;

	private final String host;
	private final int basePort;
	private final int virtualPort;
	private final String virtualID;
	private int connectionType;
	private boolean notConnectable;

	public NodeInfo(String host, int basePort) {
		this(host, basePort, -1, (String) null);
	}

	public NodeInfo(String host, int basePort, int connectionType) {
		this(host, basePort, -1, (String) null);
		this.connectionType = connectionType;
	}

	public NodeInfo(String host, int basePort, String virtualID) {
		this(host, basePort, -1, virtualID);
	}

	public NodeInfo(String host, int basePort, String virtualID, int connectionType) {
		this(host, basePort, -1, virtualID);
		this.connectionType = connectionType;
	}

	public NodeInfo(String host, int basePort, int virtualPort, String virtualID) {
		this.host = host;
		this.basePort = basePort;
		this.virtualPort = virtualPort;
		this.virtualID = virtualID;
	}

	/**
	 * A service known by its virtual port only: its virtual id is the port number.
	 */
	public NodeInfo(String host, int basePort, int virtualPort, int connectionType) {
		this(host, basePort, virtualPort, String.valueOf(virtualPort));
		this.connectionType = connectionType;
	}

	public String getHost() {
		return host;
	}

	public int getBasePort() {
		return basePort;
	}

	public int getVirtualPort() {
		return virtualPort;
	}

	public String getVirtualID() {
		return virtualID;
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

	/**
	 * "host:basePort".
	 */
	public String getRealNodeName() {
		return host + ":" + basePort;
	}

	/**
	 * Of two server endpoints the one with the greater host, then base port, then virtual id
	 * connects.
	 */
	public boolean needConnect(SocketID other) {
		int c = host.compareTo(other.getHost());
		if (c != 0)
			return c > 0;
		if (basePort != other.getBasePort())
			return basePort > other.getBasePort();
		String v = virtualID == null ? "" : virtualID;
		String ov = other.getVirtualID() == null ? "" : other.getVirtualID();
		return v.compareTo(ov) > 0;
	}

	public boolean equals(Object o) {
		if (!(o instanceof NodeInfo))
			return false;
		NodeInfo n = (NodeInfo) o;
		return host.equalsIgnoreCase(n.host) && basePort == n.basePort
				&& (virtualID == null ? n.virtualID == null : virtualID.equals(n.virtualID));
	}

	public int hashCode() {
		return host.toLowerCase().hashCode() * 31 + basePort + (virtualID == null ? 0 : virtualID.hashCode());
	}

	public String toString() {
		return host + ":" + basePort + (virtualID == null ? "" : "/" + virtualID);
	}
}
