package jeus.transaction.info;

import java.io.Serializable;

import javax.transaction.xa.Xid;

/**
 * An XA resource on which a transaction phase failed and which the transaction manager retries
 * in the background.
 */
public final class XAResourceInfo implements Serializable {
    private static final long serialVersionUID = 8812405346920119254L;

    private final Xid xid;
    private final String name;
    private final int failCount;
    private final String status;
    private final String decision;

    public XAResourceInfo(Xid xid, String name, int failCount, String status, String decision) {
        this.xid = xid;
        this.name = name;
        this.failCount = failCount;
        this.status = status;
        this.decision = decision;
    }

    public Xid getXid() {
        return xid;
    }

    public String getName() {
        return name;
    }

    public int getFailCount() {
        return failCount;
    }

    /** The phase that failed. */
    public String getStatus() {
        return status;
    }

    /** The outcome being retried. */
    public String getDecision() {
        return decision;
    }
}
