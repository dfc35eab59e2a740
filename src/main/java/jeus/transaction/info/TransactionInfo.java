package jeus.transaction.info;

import java.io.Serializable;

import javax.transaction.xa.Xid;

/**
 * A running (in-flight) transaction as the transaction manager reports it to the console.
 */
public final class TransactionInfo implements Serializable {
    private static final long serialVersionUID = 2745140235116473125L;

    private final Xid xid;
    private final Xid externalXid;
    private final String coordinator;
    private final String status;
    private final long timeout;
    private final long elapseSinceBegin;
    private final String[] xaResources;

    public TransactionInfo(Xid xid, Xid externalXid, String coordinator, String status, long timeout,
            long elapseSinceBegin, String[] xaResources) {
        this.xid = xid;
        this.externalXid = externalXid;
        this.coordinator = coordinator;
        this.status = status;
        this.timeout = timeout;
        this.elapseSinceBegin = elapseSinceBegin;
        this.xaResources = xaResources;
    }

    public Xid getXid() {
        return xid;
    }

    public Xid getExternalXid() {
        return externalXid;
    }

    /** The transaction manager that coordinates the transaction. */
    public String getCoordinator() {
        return coordinator;
    }

    public String getStatus() {
        return status;
    }

    /** In milliseconds. */
    public long getTimeout() {
        return timeout;
    }

    /** Milliseconds since the transaction began. */
    public long getElapseSinceBegin() {
        return elapseSinceBegin;
    }

    /** The XA resources the transaction has enlisted. */
    public String[] getXaResources() {
        return xaResources;
    }
}
