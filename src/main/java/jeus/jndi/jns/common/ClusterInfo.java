/*
 * Serializable record of a naming cluster: one local node plus a list of other nodes added by host
 * and port. Each constructor sets the local node and starts an empty list with initial capacity
 * ten. Nodes are only ever appended, duplicates included.
 */
package jeus.jndi.jns.common;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import jeus.util.JeusPort;

public class ClusterInfo implements Serializable {

    private Vector nodeList = null;
    private NodeInfo localnode = null;


    /**
     * Defaults the local node to the loopback address on the JeusPort.JNDI port.
     */
    public ClusterInfo() {
        nodeList = new Vector(10);
        localnode = new NodeInfo("127.0.0.1", JeusPort.JNDI);
    }

    public ClusterInfo(String localhost, int localport) {
        localnode = new NodeInfo(localhost, localport);
        nodeList = new Vector(10);
    }

    public ClusterInfo(NodeInfo localnode) {
        this.localnode = localnode;
        nodeList = new Vector(10);
    }

    public void addNode(String host, int port) {
        nodeList.add(new NodeInfo(host, port));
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

    public void setLocalNode(NodeInfo localnode) {
        this.localnode = localnode;
    }

    public void setLocalNode(String host, int port) {
        localnode = new NodeInfo(host, port);
    }


}
