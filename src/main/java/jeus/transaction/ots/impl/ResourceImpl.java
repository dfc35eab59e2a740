/*
 * Adapts OTS Resource calls to the local TMXAResource for one OTSXid, so the two phases of an
 * imported transaction run here. The constructor links this resource to the root coordinator of
 * the Xid, if one exists. object() activates the servant on the recovery POA under an object id
 * derived from the Xid, so activating again for the same Xid uses the same id. Each phase method
 * turns XAException error codes into an OTS vote or heuristic exception, or swallows them.
 */
package jeus.transaction.ots.impl;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import jeus.transaction.TMXAResource;
import jeus.transaction.external.OTSXid;
import jeus.transaction.ots.Configuration;
import jeus.transaction.root.RootCoordinator;

import org.omg.CORBA.TRANSACTION_ROLLEDBACK;
import org.omg.CosTransactions.HeuristicHazard;
import org.omg.CosTransactions.HeuristicMixed;
import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.ResourceHelper;
import org.omg.CosTransactions.ResourcePOA;
import org.omg.CosTransactions.Vote;
import org.omg.PortableServer.POA;

/**
 * The OTS resource this transaction manager registers with the coordinator of an imported OTS
 * transaction. That coordinator drives the two phases through it, and they run on the root
 * coordinator that serves the transaction here.
 */
public final class ResourceImpl extends ResourcePOA {
    /**
     * Fixed identity, used for every XA call and for the object id.
     */
    private final OTSXid xid;
    /**
     * Only stored and returned here. No method of this class reads it.
     */
    private RecoveryCoordinator recoveryCoordinator;
    private Resource reference;

    public ResourceImpl(OTSXid xid) {
        this.xid = xid;
        // When no root coordinator exists for the Xid, the resource is still built but not linked.
        RootCoordinator coord = TMXAResource.getCoordinator(xid);
        if (coord != null)
            coord.setOTSResource(this);
    }

    public OTSXid getXid() {
        return xid;
    }

    public RecoveryCoordinator getRecoveryCoordinator() {
        return recoveryCoordinator;
    }

    public void setRecoveryCoordinator(RecoveryCoordinator recoveryCoordinator) {
        this.recoveryCoordinator = recoveryCoordinator;
    }

    /**
     * The CORBA reference of this resource, activated under the Xid's object id on the recovery
     * POA, or implicitly on the ORB's root POA when none is set.
     */
    public synchronized Resource object() {
        if (reference == null) {
            POA poa = Configuration.getPOA(Configuration.RECOVERY_POA_NAME);
            try {
                if (poa != null) {
                    // The object id comes from the Xid, not from the servant, so it is stable
                    // across activations.
                    byte[] oid = xid.toObjectId();
                    try {
                        poa.activate_object_with_id(oid, this);
                    } catch (org.omg.PortableServer.POAPackage.ObjectAlreadyActive e) {
                        // activated before, e.g. by the servant activator
                    }
                    // The reference is built from the object id, so it is valid whether this call
                    // or an earlier one activated it.
                    reference = ResourceHelper.narrow(poa.id_to_reference(oid));
                } else {
                    // No recovery POA configured, so the servant is activated implicitly on the
                    // ORB from Configuration.
                    reference = _this(Configuration.getORB());
                }
            } catch (org.omg.CORBA.UserException e) {
                // Other POA user exceptions, such as WrongPolicy, are rethrown as the system
                // exception INTERNAL.
                throw new org.omg.CORBA.INTERNAL("cannot activate the resource of " + xid + " : " + e);
            }
        }
        return reference;
    }

    public Vote prepare() throws HeuristicMixed, HeuristicHazard {
        try {
            int vote = TMXAResource.getTMXAResource().prepare(xid);
            // XA_RDONLY becomes VoteReadOnly. XA_OK and any other returned value become
            // VoteCommit.
            return vote == XAResource.XA_RDONLY ? Vote.VoteReadOnly : Vote.VoteCommit;
        } catch (XAException e) {
            // Every XAException votes rollback, whatever its error code.
            return Vote.VoteRollback;
        }
    }

    public void commit() throws HeuristicMixed, HeuristicHazard {
        try {
            TMXAResource.getTMXAResource().commit(xid, false);
        } catch (XAException e) {
            // XA_HEURMIX becomes HeuristicMixed. XAER_NOTA (the branch is unknown) and XA_HEURCOM
            // are taken as committed and swallowed. All other codes, including XA_HEURRB, become
            // HeuristicHazard.
            if (e.errorCode == XAException.XA_HEURMIX)
                throw new HeuristicMixed();
            if (e.errorCode != XAException.XAER_NOTA && e.errorCode != XAException.XA_HEURCOM)
                throw new HeuristicHazard();
        }
    }

    public void commit_one_phase() throws HeuristicHazard {
        try {
            TMXAResource.getTMXAResource().commit(xid, true);
        } catch (XAException e) {
            // Codes from XA_RBBASE to XA_RBEND mean the branch rolled back, reported as the system
            // exception TRANSACTION_ROLLEDBACK. Any other code becomes HeuristicHazard.
            if (e.errorCode >= XAException.XA_RBBASE && e.errorCode <= XAException.XA_RBEND)
                throw new TRANSACTION_ROLLEDBACK(e.getMessage());
            throw new HeuristicHazard();
        }
    }

    public void rollback() throws HeuristicMixed, HeuristicHazard {
        try {
            TMXAResource.getTMXAResource().rollback(xid);
        } catch (XAException e) {
            // XAER_NOTA counts as already rolled back. Every other code becomes HeuristicHazard.
            if (e.errorCode != XAException.XAER_NOTA)
                throw new HeuristicHazard();
        }
    }

    public void forget() {
        try {
            // Every XAException from forget is ignored.
            TMXAResource.getTMXAResource().forget(xid);
        } catch (XAException e) {
            // nothing is left to forget
        }
    }

    public String toString() {
        return "ResourceImpl" + xid;
    }
}
