/*
 * Serves one locally begun transaction as a CosTransactions Coordinator, backed by a
 * RootCoordinator. Status queries translate javax.transaction status codes into OTS Status values.
 * Resource and synchronization registrations are passed to the root coordinator, and any
 * RuntimeException they throw becomes Inactive. There are no subtransactions, so parent and
 * top-level status, the relatedness checks and both hashes reduce to this transaction's own
 * values. object() activates the servant on first use, get_txcontext calls it, and destroy
 * deactivates it and clears the cache so a later object() activates again; both hold the instance
 * lock around reference and poa.
 */
package jeus.transaction.ots.impl;

import javax.transaction.Synchronization;

import jeus.transaction.GTID;
import jeus.transaction.XidImpl;
import jeus.transaction.external.OTSXid;
import jeus.transaction.ots.Configuration;
import jeus.transaction.root.RootCoordinator;

import org.omg.CosTransactions.Control;
import org.omg.CosTransactions.Coordinator;
import org.omg.CosTransactions.CoordinatorHelper;
import org.omg.CosTransactions.CoordinatorPOA;
import org.omg.CosTransactions.Inactive;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.Status;
import org.omg.CosTransactions.SubtransactionAwareResource;
import org.omg.CosTransactions.SubtransactionsUnavailable;
import org.omg.CosTransactions.SynchronizationUnavailable;
import org.omg.CosTransactions.TransIdentity;
import org.omg.CosTransactions.otid_t;
import org.omg.PortableServer.POA;

/**
 * The OTS Coordinator of a transaction begun at this transaction manager, for propagating it to
 * other ORBs. Its otid is JEUS_TID_PREFIX followed by the GTID, so a JEUS transaction manager
 * that receives it back recognizes its own transaction. The CORBA object is activated only when
 * object() is first asked for.
 */
public final class CoordinatorImpl extends CoordinatorPOA {
    /**
     * Identity of the transaction. Its string is the transaction name, its hash both hash values,
     * and its bytes the tail of the otid.
     */
    private final GTID gtid;
    /**
     * In milliseconds, since get_txcontext divides it by 1000 to get seconds.
     */
    private final long timeout;
    private final RootCoordinator coord;
    /**
     * Cached reference. It is null before the first object() call and again after destroy().
     */
    private Coordinator reference;
    /**
     * The POA used at activation, remembered so destroy deactivates on the same one. It is null
     * when Configuration has no coordinator POA, and the default POA is used then.
     */
    private POA poa;

    public CoordinatorImpl(GTID gtid, long timeout, RootCoordinator coord) {
        this.gtid = gtid;
        this.timeout = timeout;
        this.coord = coord;
    }

    /**
     * The CORBA reference, or null when no ORB runs in this process.
     */
    public synchronized Coordinator object() {
        if (reference == null) {
            // Without an ORB nothing is activated and the cache stays null, so each later call
            // checks again.
            if (Configuration.getORB() == null)
                return null;
            // A named coordinator POA takes precedence. Implicit activation through _this is used
            // only when Configuration returns none.
            poa = Configuration.getPOA(Configuration.COORDINATOR_POA_NAME);
            try {
                if (poa != null)
                    reference = CoordinatorHelper.narrow(poa.servant_to_reference(this));
                else
                    reference = _this(Configuration.getORB());
            } catch (org.omg.CORBA.UserException e) {
                // servant_to_reference declares checked UserExceptions, but object() declares
                // none, so they are rethrown as the CORBA system exception INTERNAL.
                throw new org.omg.CORBA.INTERNAL("cannot activate the coordinator of " + gtid + " : " + e);
            }
        }
        return reference;
    }

    /**
     * Deactivates the CORBA object once the transaction has ended.
     */
    public synchronized void destroy() {
        // Never activated, or already destroyed, so there is nothing to deactivate.
        if (reference == null)
            return;
        try {
            // Must be the POA that object() used. _this activates on the default POA, which is why
            // that is the fallback.
            POA p = poa != null ? poa : _default_POA();
            // Any failure, including the servant no longer being active, is swallowed so destroy
            // can run more than once.
            p.deactivate_object(p.servant_to_id(this));
        } catch (Exception e) {
            // already deactivated
        }
        // Cleared even when deactivation failed, so the next object() activates again instead of
        // returning a dead reference.
        reference = null;
    }

    public Status get_status() {
        // Codes with no case below, such as STATUS_NO_TRANSACTION and STATUS_UNKNOWN, map to
        // StatusUnknown.
        switch (coord.getStatus()) {
        case javax.transaction.Status.STATUS_ACTIVE:
            return Status.StatusActive;
        case javax.transaction.Status.STATUS_MARKED_ROLLBACK:
            return Status.StatusMarkedRollback;
        case javax.transaction.Status.STATUS_PREPARED:
            return Status.StatusPrepared;
        case javax.transaction.Status.STATUS_COMMITTED:
            return Status.StatusCommitted;
        case javax.transaction.Status.STATUS_ROLLEDBACK:
            return Status.StatusRolledBack;
        case javax.transaction.Status.STATUS_PREPARING:
            return Status.StatusPreparing;
        case javax.transaction.Status.STATUS_COMMITTING:
            return Status.StatusCommitting;
        case javax.transaction.Status.STATUS_ROLLING_BACK:
            return Status.StatusRollingBack;
        default:
            return Status.StatusUnknown;
        }
    }

    public Status get_parent_status() {
        // The transaction is always top-level, so it is its own parent.
        return get_status();
    }

    public Status get_top_level_status() {
        return get_status();
    }

    public boolean is_same_transaction(Coordinator tc) {
        // The hash is compared first and short-circuits. Because tc may be remote, each comparison
        // can cost a call. Two coordinators match when the hashes agree and tc's name equals this
        // GTID's string.
        return tc != null && tc.hash_transaction() == hash_transaction()
                && gtid.toString().equals(tc.get_transaction_name());
    }

    public boolean is_related_transaction(Coordinator tc) {
        // With no subtransactions, related, ancestor and descendant all mean the same transaction.
        return is_same_transaction(tc);
    }

    public boolean is_ancestor_transaction(Coordinator tc) {
        return is_same_transaction(tc);
    }

    public boolean is_descendant_transaction(Coordinator tc) {
        return is_same_transaction(tc);
    }

    public boolean is_top_level_transaction() {
        return true;
    }

    public int hash_transaction() {
        // Equal to hash_top_level_tran, since this transaction is its own top level.
        return gtid.hashCode();
    }

    public int hash_top_level_tran() {
        return gtid.hashCode();
    }

    public RecoveryCoordinator register_resource(Resource r) throws Inactive {
        try {
            // Any RuntimeException from the root coordinator is reported as Inactive. On success
            // null is returned, so the registrant gets no RecoveryCoordinator.
            coord.registerResource(r);
        } catch (RuntimeException e) {
            throw new Inactive();
        }
        return null;
    }

    public void register_synchronization(final org.omg.CosTransactions.Synchronization sync) throws Inactive,
            SynchronizationUnavailable {
        try {
            // Adapts the OTS synchronization to the javax.transaction interface that the root
            // coordinator drives.
            coord.registerSynchronization(new Synchronization() {
                public void beforeCompletion() {
                    sync.before_completion();
                }

                public void afterCompletion(int status) {
                    // Only STATUS_COMMITTED is reported as committed. Every other final status,
                    // unknown included, is reported to the OTS side as StatusRolledBack.
                    sync.after_completion(status == javax.transaction.Status.STATUS_COMMITTED ? Status.StatusCommitted
                            : Status.StatusRolledBack);
                }
            });
        } catch (RuntimeException e) {
            throw new Inactive();
        }
    }

    public void register_subtran_aware(SubtransactionAwareResource r) throws Inactive {
        // Raises the system exception NO_IMPLEMENT rather than the declared Inactive.
        throw new org.omg.CORBA.NO_IMPLEMENT("subtransactions are not supported");
    }

    public void rollback_only() throws Inactive {
        // An invalid GTID on the root coordinator is reported as Inactive before any rollback
        // marking.
        if (coord.getGTID().isInvalid())
            throw new Inactive();
        coord.setRollbackOnly();
    }

    public String get_transaction_name() {
        return gtid.toString();
    }

    public Control create_subtransaction() throws SubtransactionsUnavailable {
        // Thrown on every call, as nested transactions are not supported.
        throw new SubtransactionsUnavailable();
    }

    /**
     * The context for propagating this transaction: the otid is JEUS_TID_PREFIX followed by the
     * GTID bytes, with no branch qualifier, and the timeout is in seconds.
     */
    public PropagationContext get_txcontext() {
        byte[] gtidBytes = gtid.toBytes();
        // Example: a prefix of p bytes and a GTID of n bytes give a tid of p + n bytes, with the
        // prefix at 0 to p-1 and the GTID from p on.
        byte[] tid = new byte[OTSXid.JEUS_TID_PREFIX.length + gtidBytes.length];
        System.arraycopy(OTSXid.JEUS_TID_PREFIX, 0, tid, 0, OTSXid.JEUS_TID_PREFIX.length);
        System.arraycopy(gtidBytes, 0, tid, OTSXid.JEUS_TID_PREFIX.length, gtidBytes.length);
        // The 0 is the branch qualifier length, so the whole tid is the global part. Calling
        // object() here activates the coordinator if it is not active yet.
        TransIdentity current = new TransIdentity(object(), null, new otid_t(XidImpl.FORMAT_ID, 0, tid));
        // Integer division truncates the timeout. For example, 30000 ms becomes 30 s, 1500 ms
        // becomes 1 s and 999 ms becomes 0. No parents are listed because there are no
        // subtransactions.
        return new PropagationContext((int) (timeout / 1000), current, new TransIdentity[0],
                Configuration.getORB().create_any());
    }
}
