/*
 * Immutable host-and-port value with matching equality and hashing, so it works as a hash key.
 */
package jeus.security.caster;

import java.io.Serializable;

/**
 * The host and port of a node of the security cluster.
 */
public class NodeInfo implements Serializable {
    private final String host;

    private final int port;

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

    public boolean equals(Object o) {
        // Two nodes are equal when their ports match and their hosts are both null or equal
        // strings.
        return o instanceof NodeInfo && ((NodeInfo) o).port == port
                && (host == null ? ((NodeInfo) o).host == null : host.equals(((NodeInfo) o).host));
    }

    public int hashCode() {
        // A null host counts as 0, so a null-host node on port 80 hashes to 80.
        return (host == null ? 0 : host.hashCode()) * 31 + port;
    }

    public String toString() {
        return host + ":" + port;
    }
}
