/*
 * Holds the local node and the list of other cluster nodes as NodeInfo host/port pairs; Caster
 * fills it at construction and connectCluster walks getNodes. The no-argument constructor uses a
 * loopback local node until setLocalNode replaces it.
 */
package jeus.security.caster;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class ClusterInfo implements Serializable {

	private Vector nodeList = null;
	private NodeInfo localnode = null;

	public ClusterInfo() {
		nodeList = new Vector(10);
		localnode = new NodeInfo("127.0.0.1", 9797);
	}

	public ClusterInfo(String _localhost, int _localport) {
		localnode = new NodeInfo(_localhost, _localport);
		nodeList = new Vector(10);
	}

	public ClusterInfo(NodeInfo _nodeinfo) {
		localnode = _nodeinfo;
		nodeList = new Vector(10);
	}

	/**
	 * Duplicates are not checked, so adding the same host twice makes connectCluster dial it
	 * twice.
	 */
	public void addNode(String _host, int _port) {
		nodeList.add(new NodeInfo(_host, _port));
	}

	public int getNodeCount() {
		return nodeList.size();
	}

	public NodeInfo getLocalNode() {
		return localnode;
	}

	public Enumeration getNodes() {
		return nodeList.elements();
	}

	public void setLocalNode(NodeInfo _nodeinfo) {
		localnode = _nodeinfo;
	}

	public void setLocalNode(String _host, int _port) {
		localnode = new NodeInfo(_host, _port);
	}
}
