package jeus.transaction;

import java.util.HashMap;
import java.util.Map;

import javax.resource.spi.XATerminator;
import javax.transaction.NotSupportedException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.root.RootCoordinator;

/**
 * Runs transactions that an outside transaction manager began (a resource adapter's inflow
 * transaction, an imported OTS transaction) and lets that manager complete them through the
 * XATerminator calls. Each imported Xid gets a root coordinator of this transaction manager that
 * keeps the Xid as its external Xid, so the decision is logged under it and recovered after a
 * restart.
 */
public class TMXAResource implements XATerminator {
    private static final TMXAResource tmXAResource = new TMXAResource("TransactionManager");

    /** Imported Xids (as XidImpl) to their coordinators, shared by every instance. */
    private static final Map coordinators = new HashMap();

    private final String name;

    public TMXAResource(String name) {
        this.name = name;
    }

    public static TMXAResource getTMXAResource() {
        return tmXAResource;
    }

    /**
     * The timeout, in seconds, of an imported transaction that comes without one.
     */
    public long getDefaultTransactionTimeout() {
        return TMConfig.activeTO / 1000;
    }

    public boolean contains(Xid xid) {
        return getCoordinator(xid) != null;
    }

    /**
     * Associates the current thread with the transaction of xid, beginning it if it is new.
     * Returns false if the thread was already associated with it.
     */
    public boolean begin(Xid xid) throws XAException {
        RootCoordinator coord = getCoordinator(xid);
        if (coord == null) {
            begin(xid, getDefaultTransactionTimeout());
            return true;
        }
        GTID current = ThreadContexts.getAssociatedTransactionID();
        if (current != null && current.equals(coord.getGTID()))
            return false;
        ThreadContexts.associateTransactionID(coord.getGTID());
        return true;
    }

    /**
     * Begins the transaction of xid on the current thread.
     * 
     * @param seconds the transaction timeout; 0 or less takes the default
     * @exception XAException XAER_DUPID if the transaction of xid is already running
     */
    public void begin(Xid xid, long seconds) throws XAException {
        Xid key = new XidImpl(xid);
        synchronized (coordinators) {
            if (getCoordinator(key) != null)
                throw xaException(XAException.XAER_DUPID, "the transaction is already running : " + xid);
            long timeout = (seconds > 0 ? seconds : getDefaultTransactionTimeout()) * 1000L;
            try {
                RootCoordinator coord = (RootCoordinator) TMServer.create(key, timeout);
                coordinators.put(key, coord);
            } catch (NotSupportedException e) {
                throw xaException(XAException.XAER_PROTO, e.getMessage());
            } catch (TMNotAvailableException e) {
                throw xaException(XAException.XAER_RMFAIL, e.getMessage());
            }
        }
    }

    /**
     * Ends the work of the current thread on the transaction of xid; the transaction stays until
     * it is prepared, committed or rolled back.
     */
    public void end(Xid xid, int flags) throws XAException {
        RootCoordinator coord = getCoordinator(xid);
        if (coord == null)
            throw xaException(XAException.XAER_NOTA, "unknown transaction : " + xid);
        GTID current = ThreadContexts.getAssociatedTransactionID();
        if (current != null && current.equals(coord.getGTID()))
            ThreadContexts.dissociateTransactionID();
        if (flags == XAResource.TMFAIL)
            coord.setRollbackOnly();
    }

    public int prepare(Xid xid) throws XAException {
        RootCoordinator coord = getCoordinator(xid);
        if (coord == null)
            throw xaException(XAException.XAER_NOTA, "unknown transaction : " + xid);
        byte result = Terminator.prepareForXA(coord);
        if (result != 0)
            remove(xid);
        switch (result) {
        case 0:
            return XAResource.XA_OK;
        case 3:
            return XAResource.XA_RDONLY;
        case 100:
            throw xaException(XAException.XA_RBROLLBACK, "the transaction is rolled back : " + xid);
        case 106:
            throw xaException(XAException.XA_RBTIMEOUT, "the transaction timed out : " + xid);
        case -4:
            throw xaException(XAException.XAER_NOTA, "unknown transaction : " + xid);
        default:
            throw xaException(XAException.XAER_RMERR, "prepare failed : " + xid);
        }
    }

    public void commit(Xid xid, boolean onePhase) throws XAException {
        RootCoordinator coord = getCoordinator(xid);
        if (coord == null) {
            completeIncompleted(xid, true);
            return;
        }
        byte result;
        if (onePhase) {
            remove(xid);
            result = Terminator.commit(coord);
        } else {
            if (!coord.isPreparedCalled())
                throw xaException(XAException.XAER_PROTO, "the transaction is not prepared : " + xid);
            remove(xid);
            result = Terminator.commitForXA(coord);
        }
        if (result == 1)
            throw xaException(XAException.XA_RBROLLBACK, "the transaction is rolled back : " + xid);
        if (result == 4)
            throw xaException(XAException.XA_HEURMIX, "the transaction is not completed on every resource : " + xid);
    }

    public void rollback(Xid xid) throws XAException {
        RootCoordinator coord = getCoordinator(xid);
        if (coord == null) {
            completeIncompleted(xid, false);
            return;
        }
        remove(xid);
        if (coord.isPreparedCalled()) {
            coord.rollback();
            coord.destroy();
        } else {
            Terminator.rollback(coord);
        }
    }

    /**
     * The imported transactions this transaction manager has prepared and not yet completed,
     * including those recovered from the log.
     */
    public Xid[] recover(int flag) throws XAException {
        if (!TMServer.isInitialized())
            throw xaException(XAException.XAER_RMFAIL, "the transaction manager is not started");
        return TMServer.getIncompleteExternalXids();
    }

    public void forget(Xid xid) throws XAException {
        try {
            TMServer.forgetIncompleteTx(xid);
        } catch (TMException e) {
            throw xaException(XAException.XAER_RMERR, e.getMessage());
        }
    }

    public String toString() {
        return "TMXAResource[" + name + "]";
    }

    /**
     * Completes an imported transaction known only from the log.
     */
    private static void completeIncompleted(Xid xid, boolean commit) throws XAException {
        if (!TMServer.isInitialized() || !TMServer.checkExternalXidIncompleted(xid))
            throw xaException(XAException.XAER_NOTA, "unknown transaction : " + xid);
        try {
            TMServer.setGlobalDecisionForUncompletedExternalTransaction(xid, commit);
        } catch (TMException e) {
            throw xaException(XAException.XAER_RMERR, e.getMessage());
        }
    }

    /**
     * The coordinator running the imported transaction of xid, or null.
     */
    public static RootCoordinator getCoordinator(Xid xid) {
        Xid key = xid instanceof XidImpl ? xid : new XidImpl(xid);
        synchronized (coordinators) {
            RootCoordinator coord = (RootCoordinator) coordinators.get(key);
            // a coordinator destroyed by its timeout no longer stands for the transaction
            if (coord != null && coord.getGTID().isInvalid()) {
                coordinators.remove(key);
                return null;
            }
            return coord;
        }
    }

    private static void remove(Xid xid) {
        synchronized (coordinators) {
            coordinators.remove(xid instanceof XidImpl ? xid : new XidImpl(xid));
        }
    }

    private static XAException xaException(int errorCode, String message) {
        XAException e = new XAException(message);
        e.errorCode = errorCode;
        return e;
    }
}
