package jeus.transaction;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The XATerminator of the connector work manager: a work that comes with an execution context
 * runs in the imported transaction of its Xid between begin and end.
 */
public final class ConnectorXATerminator extends TMXAResource {
    private static final ConnectorXATerminator xaTerminator = new ConnectorXATerminator();

    private ConnectorXATerminator() {
        super("WorkManager");
    }

    public static ConnectorXATerminator getXATerminatorImpl() {
        return xaTerminator;
    }

    /**
     * Ends the work of the current thread on the transaction of xid; a transaction that is gone
     * already is left alone.
     */
    public void end(Xid xid) {
        try {
            end(xid, XAResource.TMSUCCESS);
        } catch (XAException e) {
            // the transaction has completed or timed out meanwhile
        }
    }
}
