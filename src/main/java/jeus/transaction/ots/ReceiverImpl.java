/*
 * Implements the CORBA OTS Receiver hooks on the server side of a request: received_request binds
 * the incoming propagation context to the thread's transaction, and sending_reply builds the reply
 * context and may remove that binding. Both run on the same thread per request and share the
 * thread-local shouldSetTxNull flag, which tells sending_reply whether to dissociate. Contexts
 * carrying the local tid prefix and generated by this TM are treated as local. All others are
 * begun as foreign transactions, and the first time an xid is seen a ResourceImpl is registered
 * with the foreign coordinator.
 */
package jeus.transaction.ots;

import java.util.logging.Level;

import jeus.ejb.interop.ORBUtil;
import jeus.transaction.Coordinator;
import jeus.transaction.GTID;
import jeus.transaction.TMServer;
import jeus.transaction.TMXAResource;
import jeus.transaction.ThreadContexts;
import jeus.transaction.external.OTSXid;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_Manager1;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INVALID_TRANSACTION;
import org.omg.CosTSPortability.Receiver;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.PropagationContextHolder;
import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.TransIdentity;
import org.omg.CosTransactions.otid_t;

/**
 * <code>ReceiverImpl</code> implements <code>Receiver</code> in CORBA
 * OTS specification.
 */


public class ReceiverImpl implements Receiver {
	private static TMXAResource manager = TMXAResource.getTMXAResource();
	private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.transaction.ots");

	/**
	 * Set on every path of received_request and read in the finally of sending_reply; non-null
	 * means the thread's transaction association is removed when the reply goes out.
	 */
	private static ThreadLocal shouldSetTxNull = new ThreadLocal();

	public void received_request(int type, PropagationContext ctx) {
		try {
			GTID propagatedGTID = getJeusGTID(ctx);

			// A prefixed tid is local only if this TM generated it; a prefixed tid from another TM
			// takes the foreign path.
			if (propagatedGTID != null && TMServer.getTMInfo().isGeneratedAtThisTM(propagatedGTID)) {
				propagatedGTID.setLocal();
				// CORBA transaction propagation for local transaction
				ThreadContexts.associateTransactionID(propagatedGTID);
				
				shouldSetTxNull.set(Boolean.TRUE);
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "set shouldSetTxNull to TRUE for local tx propagation");
			} else {
				// Foreign transaction: join it locally and register a resource with its coordinator once
				OTSXid xid = new OTSXid(ctx);
				
				boolean isContains;
				boolean began;
				// contains is read before begin under one class lock, so isContains tells whether
				// the xid existed before this request even when two threads receive it at once.
				synchronized (ReceiverImpl.class) {
					isContains = manager.contains(xid);
					began = manager.begin(xid);
				}

				if (began) {
					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, "set shouldSetTxNull to TRUE for foreign tx");

					shouldSetTxNull.set(Boolean.TRUE);
				} else {
					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, "set shouldSetTxNull to NULL for foreign tx");
					// Set to null explicitly rather than left alone, because the thread-local can
					// still hold TRUE from an earlier request on the same thread.
					shouldSetTxNull.set(null);
				}
				
				GTID currentGTID = ThreadContexts.getAssociatedTransactionID();
				// Attaching the OTSXid lets sending_reply reach the propagation context through
				// the gtid.
				currentGTID.setExternalXid(xid);
				
				if (isContains) {
				    // A known xid already had its resource registered by an earlier request, so
				    // registration is skipped.
				    return;
				}

				try {
					ResourceImpl resource = new ResourceImpl(xid);
					Resource res = resource.object();
					RecoveryCoordinator recoveryCoord = ctx.current.coord.register_resource(res);
					resource.setRecoveryCoordinator(recoveryCoord);
				} catch (Exception ex) {
					if (logger.isLoggable(JeusMessage_Manager1._460_LEVEL)) {
						logger.log(JeusMessage_Manager1._460_LEVEL, JeusMessage_Manager1._460, ex);
					}
					ex.printStackTrace();
					// INTERNAL is a RuntimeException, so the outer catch also takes it and
					// rethrows it wrapped in a RuntimeException.
					throw new INTERNAL();
				}

			}
		} catch(Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	private GTID getJeusGTID(PropagationContext ctx) {
		otid_t otid = ctx.current.otid;

		if (logger.isLoggable(Level.FINER))
			logger.log(Level.FINER, "propagated gtid : {0}, , formatID : {1}, Thread : {2}, current thread gtid : {3}",
					new Object[] { Utility.getDump(otid.tid), new Integer(otid.formatID), Thread.currentThread(), ThreadContexts.getAssociatedTransactionID() });

		// Compares the first prefix-length bytes of the tid, so the tid must be at least that
		// long; any mismatch means a foreign transaction and null.
		for (int i = 0; i < OTSXid.JEUS_TID_PREFIX.length; i++) {
			if (otid.tid[i] != OTSXid.JEUS_TID_PREFIX[i]) {
				return null;
			}
		}
		// The GTID is read from the tid bytes that follow the prefix.
		return new GTID(otid.tid, OTSXid.JEUS_TID_PREFIX.length);
	}

	public void sending_reply(int type, PropagationContextHolder pctxo) {
		try {
			GTID gtid = ThreadContexts.getAssociatedTransactionID();

			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, "send reply, gtid : " + ThreadContexts.getAssociatedTransactionID());

			// With no gtid or an invalid one, the reply fails with INVALID_TRANSACTION marked
			// COMPLETED_YES after a stack dump; the finally below still runs.
			if (gtid == null || gtid.isInvalid()) {
				INVALID_TRANSACTION exc = new INVALID_TRANSACTION("no transaction or timeout : " + gtid, 0, CompletionStatus.COMPLETED_YES);
				Thread.dumpStack();
				throw exc;
			}

			Coordinator cood = ThreadContexts.getCoordinator(gtid.getLTID());

			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, "send reply, coord : " + cood);

			if (cood == null) {
				INVALID_TRANSACTION exc = new INVALID_TRANSACTION("no transaction or timeout", 0, CompletionStatus.COMPLETED_YES);
				Thread.dumpStack();
				throw exc;
			}

			PropagationContext context = ((OTSXid)gtid.getExternalXid()).getPropagationContext();

			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "sending_reply context : " + context);
				if (context != null) {
					logger.log(Level.FINER, "sending_reply tid : " + Utility.getDump(context.current.otid.tid));
				}
			}

			// propagate rollback-only to the foreign coordinator
			if (cood.isRollbackOnly() && getJeusGTID(context) == null) {
				if (logger.isLoggable(Level.FINER))
					logger.log(Level.FINER, "call coord rollback only");
				try {         
					context.current.coord.rollback_only();
				} catch(Throwable th) {}
			}

			// The reply context carries only the otid, with timeout 0, no coordinator or
			// terminator references and no parents.
			pctxo.value = new PropagationContext(0, new TransIdentity(
					null, null, context.current.otid), 
					new TransIdentity[0], ORBUtil.implementation_specific_data);

			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, "gtid : " + ThreadContexts.getAssociatedTransactionID() + ", send reply tx : " + Utility.getDump(
					((OTSXid)gtid.getExternalXid()).getPropagationContext().current.otid.tid));

		} finally {
			// Runs even when the checks above throw, so the association made for a foreign or
			// local request is dropped whenever the flag was set.
			if (shouldSetTxNull.get() != null) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "clear tx context according to shouldSetTxNull");
				ThreadContexts.dissociateTransactionID();
			} else {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "NOT clear tx context according to shouldSetTxNull");
			}
		}
	}
}
