package jeus.net.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * The nodes of a cluster, and the SocketIDs of this node's endpoints on its base port.
 */
public class ClusterInfo {

	private final String localHost;
	private final int basePort;
	private final List<NodeInfo> nodes = new ArrayList<NodeInfo>();

	public ClusterInfo(String localHost, int basePort) {
		this.localHost = localHost;
		this.basePort = basePort;
	}

	public synchronized void addNode(NodeInfo node) {
		if (!nodes.contains(node))
			nodes.add(node);
	}

	public synchronized NodeInfo[] getNodes() {
		return nodes.toArray(new NodeInfo[nodes.size()]);
	}

	public NodeInfo getLocalNode() {
		return new NodeInfo(localHost, basePort);
	}

	/**
	 * The local endpoint of the service virtualID (virtual port virtualPort).
	 */
	public NodeInfo getLocalNode(int virtualPort, String virtualID) {
		return new NodeInfo(localHost, basePort, virtualPort, virtualID);
	}

	public NodeInfo getLocalNode(int virtualPort, int virtualID, int connectionType) {
		NodeInfo node = new NodeInfo(localHost, basePort, virtualPort, String.valueOf(virtualID));
		node.setConnectionType(connectionType);
		return node;
	}
}
