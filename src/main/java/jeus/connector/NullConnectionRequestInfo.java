package jeus.connector;

import javax.resource.spi.ConnectionRequestInfo;

/**
 * The request information used when the application passes none: every such request of one
 * connection factory has the same key, so they share one pool.
 */
public class NullConnectionRequestInfo implements ConnectionRequestInfo {
    private final String exportName;

    public NullConnectionRequestInfo(String exportName) {
        this.exportName = exportName;
    }

    public boolean equals(Object obj) {
        return obj instanceof NullConnectionRequestInfo
                && exportName.equals(((NullConnectionRequestInfo) obj).exportName);
    }

    public int hashCode() {
        return exportName.hashCode();
    }

    public String toString() {
        return "NullConnectionRequestInfo[" + exportName + "]";
    }
}
