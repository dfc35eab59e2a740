/*
 * Holds the fields of one in-doubt transaction, which are set once in the constructor and then
 * only read through getters. Because it is Serializable, serializing it also serializes its Xids,
 * so that fails if any given Xid is not serializable.
 */
package jeus.transaction.info;

import java.io.Serializable;

import javax.transaction.xa.Xid;

/**
 * An in-doubt transaction: its decision is logged but not every resource has completed it yet.
 */
public final class IncompletedTransactionInfo implements Serializable {
    private static final long serialVersionUID = -5342713190851066423L;

    private final Xid xid;
    private final Xid externalXid;
    private final String coordinator;
    private final String status;
    private final String decision;
    private final Xid[] childXids;

    /**
     * No argument is checked here, so a null passed in is kept and later returned unchanged.
     */
    public IncompletedTransactionInfo(Xid xid, Xid externalXid, String coordinator, String status, String decision,
            Xid[] childXids) {
        this.xid = xid;
        this.externalXid = externalXid;
        this.coordinator = coordinator;
        this.status = status;
        this.decision = decision;
        this.childXids = childXids;
    }

    public Xid getXid() {
        return xid;
    }

    public Xid getExternalXid() {
        return externalXid;
    }

    public String getCoordinator() {
        return coordinator;
    }

    public String getStatus() {
        return status;
    }

    public String getDecision() {
        return decision;
    }

    /** The branches still waiting for the decision. */
    public Xid[] getChildXids() {
        // Returns the same array the constructor received, not a copy, so changes made to it
        // through either reference show in both places.
        return childXids;
    }
}
