/*
 * Value object naming a JNSServer by host and port. Equality and hashing both cover the two
 * fields, so instances work as map or set keys.
 */
package jeus.jndi.jns.common;

import java.io.Serializable;

/**
 * The host and port of a JNSServer.
 */
public class NodeInfo implements Serializable {
    private String host;
    private int port;

    public NodeInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof NodeInfo))
            return false;
        NodeInfo other = (NodeInfo) obj;
        // Two null hosts are equal, so new NodeInfo(null, 80) equals another new NodeInfo(null,
        // 80).
        return port == other.port && (host == null ? other.host == null : host.equals(other.host));
    }

    public int hashCode() {
        // A null host contributes 0, keeping the hash consistent with equals.
        return (host == null ? 0 : host.hashCode()) * 31 + port;
    }

    public String toString() {
        return host + ":" + port;
    }
}
