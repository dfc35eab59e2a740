/*
 * Recovers in-doubt XA transaction branches by comparing what each resource manager reports
 * through recover() with the incomplete transactions logged by the transaction manager. A first
 * doTxRecovery pass runs while inRecovery is true and scans the recovered resource references;
 * later passes scan the current resource references instead. For each branch, resyncXAResources
 * opens a control session, recoverAllTx applies the logged decision through applyDecision, and
 * branches still unresolved are kept as pending Xids or sub-Xids. Failed resources and remaining
 * subordinate work are retried by a daemon ResourceMonitor. start must be called first, because
 * logManager and tmServer are used by almost every path.
 */
package jeus.transaction.logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.management.j2ee.transaction.ReferenceInfo;
import jeus.transaction.GTID;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.TxStatus;
import jeus.transaction.XidImpl;
import jeus.transaction.external.OTSXid;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.transaction.util.XidHashTable;
import jeus.transaction.util.XidToString;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TMRecovery0;
import jeus.util.properties.JeusTMProperties;

import org.objectweb.howl.log.xa.XACommittingTx;

/**
 * Drives transaction recovery against the recovered and current XA resources.
 */

@SuppressWarnings("deprecation")
public class TxRecoveryDelegator {
	private static final JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus.transaction.recovery");

	/**
	 * Lock and condition for inRecovery: doTxRecovery clears the flag and calls notifyAll under
	 * this lock, and checkForRecoveryEnd waits on it.
	 */
	private final Object recoverySync = new Object();

	/**
	 * Starts true, so the first doTxRecovery call takes the recovered-resource path; that call's
	 * finally block sets it to false.
	 */
	private boolean inRecovery = true;

	// IncompletedTx to itself
	private final Map incompletedTxList = new Hashtable();

	// Xid to IncompletedTx
	private final Map incompletedTxXidList = new XidHashTable();

	// OTS ResourceImpl to IncompletedTx
	private final Map incompletedOtsTxList = new Hashtable();

    /**
     * ReferenceInfo to itself, for resources enlisted after recovery; guarded by its own monitor,
     * which is always taken inside the incompletedTxList monitor where both are locked.
     */
    private final Map currentResourceRefs = new Hashtable();

	/**
	 * Resources found in the log at startup; the first recovery pass removes the entries it
	 * completes or finds to be duplicates.
	 */
	private final Map recoveredResourceRefs = new Hashtable();

	/**
	 * Resources whose in-doubt branches were all resolved; removeAllRecoveredResourceReferences
	 * logs them as done and clears the map.
	 */
	private final Map completedResourceRefs = new Hashtable();

	/**
	 * Failures from the latest recovered-resource resync; null until the first recovery pass
	 * assigns it, which is why failedResourceSize returns -1 before then.
	 */
	private Map failedReferences;

	private HowlLogManager logManager;
	private TMInfo tmServer;

	/**
	 * During recovery, resyncs the in-doubt branches of all recovered
	 * resources; if any resource failed or subordinate transactions remain, a
	 * monitor thread keeps retrying. After recovery, resyncs the current
	 * resources instead.
	 */
	public void doTxRecovery() {
        if (logger.isLoggable(JeusMessage_TMRecovery0._1219_LEVEL)) {
			logger.logp(JeusMessage_TMRecovery0._1219_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
					JeusMessage_TMRecovery0._1219);
            logger.logp(JeusMessage_TMRecovery0._1220_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
                    JeusMessage_TMRecovery0._1220, new Integer(recoveredResourceRefs.size()));
            logger.logp(JeusMessage_TMRecovery0._1221_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
                    JeusMessage_TMRecovery0._1221, new Integer(incompletedTxList.size()));
            logger.logp(JeusMessage_TMRecovery0._1222_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
                    JeusMessage_TMRecovery0._1222, new Integer(incompletedTxXidList.size()));
            logger.logp(JeusMessage_TMRecovery0._1232_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
                    JeusMessage_TMRecovery0._1232, new Integer(incompletedOtsTxList.size()));
		}

		// The recovery pass passes removeResource=true, so completed or duplicate references are
		// removed from recoveredResourceRefs as they are handled.
		if (inRecovery) {
			try {
				failedReferences = resyncXAResources(recoveredResourceRefs,
						true);

				// Incomplete recovered transactions are discarded here only when nothing is left
				// to retry; otherwise the monitor discards them after its retry loop.
				if (failedReferences.size() > 0 || logManager.moreIncompletedSubTx()) {
					Thread resourceMonitor = new Thread(new ResourceMonitor(),
							"Resource Monitor");
					resourceMonitor.setDaemon(true);
					resourceMonitor.start();
				} else if (JeusTMProperties.REMOVE_INCOMPLETE_TX)
					removeRecoveredIncompleteTxs();
			} finally {
				// Runs even if the resync throws, so threads blocked in checkForRecoveryEnd are
				// always released.
				synchronized (recoverySync) {
					inRecovery = false;
					recoverySync.notifyAll();
				}
			}
		} else {
			// Locks are taken in the same order as in completeResync (incompletedTxList, then
			// currentResourceRefs), which keeps the two paths from deadlocking.
			synchronized (incompletedTxList) {
				// This local shadows the field, so a post-recovery resync never overwrites the
				// failures that the monitor is retrying.
				Map failedReferences;
				synchronized (currentResourceRefs) {
					failedReferences = resyncXAResources(
							currentResourceRefs, false);
				}

				// Discards the post-recovery incomplete transactions only when every current
				// resource could be reached.
				if (failedReferences.size() == 0 && JeusTMProperties.REMOVE_INCOMPLETE_TX)
					removeCurrentIncompleteTx();
			}
		}

		// Once no incomplete transaction remains, no completed resource is needed for further
		// resolution, so they are logged as done.
		if (incompletedTxList.isEmpty())
			removeAllRecoveredResourceReferences();

		if (logger.isLoggable(JeusMessage_TMRecovery0._1223_LEVEL)) {
			logger.logp(JeusMessage_TMRecovery0._1223_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
					JeusMessage_TMRecovery0._1223);
			logger.logp(JeusMessage_TMRecovery0._1220_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
					JeusMessage_TMRecovery0._1220, new Integer(recoveredResourceRefs.size()));
			logger.logp(JeusMessage_TMRecovery0._1221_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
					JeusMessage_TMRecovery0._1221, new Integer(incompletedTxList.size()));

			Iterator i = incompletedTxList.keySet().iterator();
			while (i.hasNext()) {
				IncompletedTx incompletedTx = (IncompletedTx) i.next();
				logger.logp(JeusMessage_TMRecovery0._1224_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
						JeusMessage_TMRecovery0._1224, new Long(incompletedTx.getLTID()));
				logger.logp(JeusMessage_TMRecovery0._1225_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
						JeusMessage_TMRecovery0._1225, new Integer(incompletedTx.getTime()));
				logger.logp(JeusMessage_TMRecovery0._1226_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
						JeusMessage_TMRecovery0._1226, XidToString.getXidString(incompletedTx.getExternalXid()));
				logger.logp(JeusMessage_TMRecovery0._1227_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
						JeusMessage_TMRecovery0._1227);
				List childXids = incompletedTx.getChildXids();
				for (int j = 0; j < childXids.size(); j++) {
					XidInfo xidInfo = (XidInfo) childXids.get(j);
					logger.logp(JeusMessage_TMRecovery0._1228_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
							JeusMessage_TMRecovery0._1228, XidToString.getXidString(xidInfo.getXid()));
				}
			}

			logger.logp(JeusMessage_TMRecovery0._1222_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
					JeusMessage_TMRecovery0._1222, new Integer(incompletedTxXidList.size()));
            logger.logp(JeusMessage_TMRecovery0._1232_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
                    JeusMessage_TMRecovery0._1232, new Integer(incompletedOtsTxList.size()));
			logger.logp(JeusMessage_TMRecovery0._1230_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
					JeusMessage_TMRecovery0._1230, logManager.getSubXidContainer().getInformation("\t"));
			logger.logp(JeusMessage_TMRecovery0._1229_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
					JeusMessage_TMRecovery0._1229, new Integer(failedReferences.size()));
		}
	}

	/**
	 * Removes only transactions created after recovery (isRecovered false) that have no external
	 * Xid, and writes an XA-done record for each from its handback before dropping it.
	 */
	private void removeCurrentIncompleteTx() {
		Iterator i = incompletedTxList.keySet().iterator();
		while (i.hasNext()) {
			IncompletedTx incompletedTx = (IncompletedTx) i.next();
			if (!incompletedTx.isRecovered()
					&& incompletedTx.getExternalXid() == null) {
				XACommittingTx tx = (XACommittingTx) incompletedTx
						.getHandback();
				logManager.logXaDone(tx);
				i.remove();
			}
		}
	}

	/**
	 * Counterpart of removeCurrentIncompleteTx for transactions loaded during recovery;
	 * external-Xid transactions are kept because their outcome is decided elsewhere.
	 */
	private void removeRecoveredIncompleteTxs() {
		Iterator i = incompletedTxList.keySet().iterator();
		while (i.hasNext()) {
			IncompletedTx incompletedTx = (IncompletedTx) i.next();
			if (incompletedTx.getExternalXid() == null
					&& incompletedTx.isRecovered()) {
				XACommittingTx tx = (XACommittingTx) incompletedTx
						.getHandback();
				logManager.logXaDone(tx);
				i.remove();
			}
		}
	}

	/**
	 * All (recovered Xids of the rm) are to be checked whether these were
	 * generated from this transaction manager or not. If so, get incomplete
	 * transaction info by the gtid. And commit or rollback sub Xid (according
	 * to the transaction completion advice).
	 * 
	 * @param xids
	 * @return true if no Xid remains pending and the resource was recovered
	 */
	public boolean recoverAllTx(Xid[] xids, XAResource xaResource,
			ReferenceInfo info) {

		// Collects every Xid that must stay pending on this resource: branches with external
		// decisions, branches whose completion threw, and sub-Xids.
		HashSet notRecoveredXids = new HashSet();

		for (int k = 0; k < xids.length; k++) {
			Xid xid = xids[k];
			// Null entries and Xids whose GTID cannot be parsed are skipped and are not treated as
			// pending.
			if (xid == null)
				continue;
			GTID gtid = getGTIDFromXid(xid);
			if (gtid == null)
				continue;

			if (tmServer.isGeneratedAtThisTM(gtid)) {
				// The lookup uses a probe built from the GTID's LTID and time, so it succeeds only
				// when IncompletedTx equality matches those two values.
				IncompletedTx tx = getIncompletedTx(gtid.getLTID(), gtid
						.getTime());
				// No logged record but still running means the branch is live, not in doubt, so it
				// must not be rolled back.
				if (tx == null && logManager.isRunningTx(gtid.getLTID()))
					continue;

				// A missing record gives decision 1 (rollback). applyDecision then returns false,
				// so tx.addChildXid below is never reached with a null tx.
				byte decision = getDecision(tx);
				if (logger.isLoggable(JeusMessage_TMRecovery0._1204_LEVEL)) {
					logger
							.logp(JeusMessage_TMRecovery0._1204_LEVEL, "TxRecoveryDelegator", "recoverAllTx",
									JeusMessage_TMRecovery0._1204, new Object[] {
											XidToString.getXidString(xid),
											decision == -1 ? "external" : "root",
											TxStatus.getState(decision), gtid });
				}

				try {
					if (applyDecision(decision, xid, xaResource)) {
						// Decision -1 (external) leaves the branch prepared; it is remembered as a
						// child of the transaction so completeResync can finish it later.
						notRecoveredXids.add(xid);
						tx.addChildXid(xid, info);
					}
				} catch (Throwable ex) {
					// A branch whose commit or rollback threw stays pending so a later resync can
					// retry it.
					notRecoveredXids.add(xid);
					if (logger.isLoggable(JeusMessage_TMRecovery0._1208_LEVEL)) {
						logger
								.logp(JeusMessage_TMRecovery0._1208_LEVEL, "TxRecoveryDelegator", "recoverAllTx",
										JeusMessage_TMRecovery0._1208, new Object[] {
												XidToString.getXidString(xid),
												TxStatus.getState(decision) },
										ex);
					}
				}
			} else {
				// Not generated here but carrying this TM's branch-qualifier pattern: a
				// subordinate branch. Its outcome belongs to the TM in its GTID, so it is parked
				// in the sub-Xid container.
				if (isXidAssociatedWithThisTM(xid)) {
					/* sub Xid */
					notRecoveredXids.add(xid);
					TMInfo tmInfo = gtid.getTMInfo();
					if (logger.isLoggable(JeusMessage_TMRecovery0._1204_LEVEL)) {
                        logger.logp(JeusMessage_TMRecovery0._1204_LEVEL, "TxRecoveryDelegator", "recoverAllTx",
                                JeusMessage_TMRecovery0._1204, new Object[] {
                                XidToString.getXidString(xid), "sub", "unknown", gtid });
					}
					logManager.addToSubXidContainer(tmInfo, xid, info);
				} else {
					if (logger.isLoggable(JeusMessage_TMRecovery0._1210_LEVEL)) {
						logger.logp(JeusMessage_TMRecovery0._1210_LEVEL, "TxRecoveryDelegator", "recoverAllTx",
								JeusMessage_TMRecovery0._1210, XidToString.getXidString(xid));
					}
				}
			}
		}

		// Returns true only when nothing is pending and the reference is recovered; an empty set
		// on an unrecovered reference still goes to setPendingXids and returns false.
		if (notRecoveredXids.size() == 0) {
			if (info.isRecovered()) {
				return true;
			}
		}

		info.setPendingXids(notRecoveredXids);
		return false;
	}

	/**
	 * Only native-format Xids can be parsed; a global id too short for the GTID constructor throws
	 * ArrayIndexOutOfBoundsException, which is logged and mapped to null just like a foreign
	 * format.
	 */
	static GTID getGTIDFromXid(Xid xid) {
		if (xid.getFormatId() == XidImpl.FORMAT_ID) {
			try {
				return new GTID(xid.getGlobalTransactionId());
			} catch (ArrayIndexOutOfBoundsException ex) {
				if (logger.isLoggable(JeusMessage_TMRecovery0._1209_LEVEL)) {
					logger.logp(JeusMessage_TMRecovery0._1209_LEVEL, "TxRecoveryDelegator", "recoverAllTx",
							JeusMessage_TMRecovery0._1209, XidToString.getXidString(xid));
				}
				return null;
			}
		}

		if (logger.isLoggable(JeusMessage_TMRecovery0._1209_LEVEL)) {
			logger.logp(JeusMessage_TMRecovery0._1209_LEVEL, "TxRecoveryDelegator", "recoverAllTx",
					JeusMessage_TMRecovery0._1209, XidToString.getXidString(xid));
		}

		return null;
	}

	/**
	 * Opens and closes connections to all recoverable XAResources, gets
	 * in-doubt transactions from those resources and applies the logged
	 * decisions to our branches.
	 * 
	 */
	public Map resyncXAResources(Map recoveredResourceMap,
			boolean removeResource) {
		Map failedReferenceList = new Hashtable();

		ControlSessionContainer container;
		Iterator iterator = recoveredResourceMap.keySet().iterator();

		// Resources already scanned in this pass; two references to the same resource manager
		// would return the same in-doubt list, so later duplicates are skipped.
		List oldResourceRefs = new ArrayList();
		while (iterator.hasNext()) {

			ReferenceInfo reference = (ReferenceInfo) iterator.next();

			XAResource curRsc = null;
			try {
				container = createControlSessionContainer(reference);
				curRsc = container.getXAResource();

				boolean alreadyRecovered = isAlreadyRecovered(curRsc,
						oldResourceRefs);
				// For a duplicate, the connection is closed and the reference is removed from the
				// log, and also from the caller's map when removeResource is set.
				if (alreadyRecovered) {
					if (logger.isLoggable(JeusMessage_TMRecovery0._1202_LEVEL)) {
						logger.logp(JeusMessage_TMRecovery0._1202_LEVEL, "TxRecoveryDelegator", "resyncXAResources",
								JeusMessage_TMRecovery0._1202, curRsc);
					}
					container.closeXAConnection();
					logManager.removeRecoveredReferenceInfo(reference, true);
					if (removeResource)
						iterator.remove();
					continue;
				} else
					oldResourceRefs.add(curRsc);

				/* take xid list of resourceImp */
				setUpControlSessionContainer(reference
						.getResourceReference(), container);
				try {
					Xid[] xids = container.getRecoveredXids();

					if (logger.isLoggable(JeusMessage_TMRecovery0._1203_LEVEL)) {
						logger.logp(JeusMessage_TMRecovery0._1203_LEVEL, "TxRecoveryDelegator", "resyncXAResources",
								JeusMessage_TMRecovery0._1203, new Object[] {
														container.getXAResource(),
														String.valueOf(xids.length) });
					}

					// A fully resolved reference is recorded as completed; one with pending Xids
					// stays in the caller's map for a later pass.
					if (recoverAllTx(xids, container.getXAResource(),
							reference)) {
						completedResourceRefs.put(reference, reference);
						if (removeResource)
							iterator.remove();
					}
				} finally {
					container.closeXAConnection();
				}
			} catch (ResourceCreationFailedException e) {
				if (logger.isLoggable(JeusMessage_TMRecovery0._1211_LEVEL)) {
					logger.logp(JeusMessage_TMRecovery0._1211_LEVEL, "TxRecoveryDelegator", "resyncXAResources",
							JeusMessage_TMRecovery0._1211, reference, e);
				}
				failedReferenceList.put(reference, reference);
			} catch (ResourceRecoverFailedException e) {
				if (logger.isLoggable(JeusMessage_TMRecovery0._1212_LEVEL)) {
					logger.logp(JeusMessage_TMRecovery0._1212_LEVEL, "TxRecoveryDelegator", "resyncXAResources",
							JeusMessage_TMRecovery0._1212, curRsc, e);
				}
				failedReferenceList.put(reference, reference);
			}
		}

		return failedReferenceList;
	}

	/**
	 * Linear scan using isSameRM. An XAException from one comparison is logged and counted as
	 * "different", so an unknown resource is still scanned instead of skipped.
	 */
	private static boolean isAlreadyRecovered(XAResource curRsc,
			List oldResourceRefs) {
		boolean foundTheSame = false;
		for (int i = 0; i < oldResourceRefs.size(); i++) {
			XAResource oldRsc = (XAResource) oldResourceRefs.get(i);
			try {
				if (curRsc.isSameRM(oldRsc)) {
					foundTheSame = true;
					return foundTheSame;
				}
			} catch (XAException e) {
				if (logger.isLoggable(JeusMessage_TMRecovery0._1231_LEVEL)) {
					logger.logp(JeusMessage_TMRecovery0._1231_LEVEL, "TxRecoveryDelegator", "isAlreadyRecovered",
							JeusMessage_TMRecovery0._1231,
							new Object[] {
									XidToString.getXAErrorCode(e.errorCode),
									curRsc }, e);
				}
			}
		}
		return foundTheSame;
	}

	/* Applies a commit or rollback decision to the transaction's branches. */
	public boolean completeResync(IncompletedTx tx, boolean commit, Xid xid) {
		// Maps the boolean to the codes applyDecision understands: 0 commit, 1 rollback.
		byte decision = commit ? (byte) 0 : (byte) 1;
		tx.setGlobalDecision(decision);
		boolean completionDone;
		Map failedReferences;

		// Recovered transactions finish through their remembered child Xids and are judged against
		// the recovery-pass failures; newer ones trigger a full resync of current resources, whose
		// own failures decide the result.
		if (tx.isRecovered()) {
			failedReferences = this.failedReferences;
			completionDone = resyncChildTx(tx.getChildXids(), decision, xid);
		}
		else {
			completionDone = true;
			synchronized (incompletedTxList) {
				synchronized (currentResourceRefs) {
					failedReferences = resyncXAResources(
							currentResourceRefs, false);
				}
			}
		}

		// True only when every branch completed and no resource failure remains; for example, one
		// unreachable resource makes it false even when all children succeed.
		return completionDone && failedReferences.size() == 0;
	}

	/**
	 * Applies the decision to each remembered child branch. A failure on one child marks the
	 * result false but the loop continues with the rest; an empty list returns true.
	 */
	static boolean resyncChildTx(List childrenXids, byte decision, Xid xid) {
		boolean completionDone = true;
		if (childrenXids.size() > 0) {
			for (int k = 0; k < childrenXids.size(); k++) {
				XidInfo xidInfo = (XidInfo) childrenXids.get(k);
				ReferenceInfo refInfo = xidInfo.getReferenceInfo();

				try {
					XAResourceFactory resourceReference = refInfo
							.getResourceReference();
					// The container is built only so that closeXAConnection can release the
					// session in the finally block; the branch is resolved through the XAResource
					// taken from the factory.
					ControlSessionContainer container = new ControlSessionContainer(
							resourceReference);

					try {
						Xid childXid = xidInfo.getXid();
						XAResource xaResource = resourceReference
								.getXAResource();

						if (logger.isLoggable(JeusMessage_TMRecovery0._1213_LEVEL)) {
							logger
									.logp(JeusMessage_TMRecovery0._1213_LEVEL, "TxRecoveryDelegator", "resyncChildTx",
											JeusMessage_TMRecovery0._1213, new Object[] {
													TxStatus.getState(decision),
													XidToString.getXidString(childXid),
													XidToString.getXidString(xid),
													xaResource });
						}

						// Only branches actually committed or rolled back are removed from their
						// reference's pending set; a -1 decision leaves them pending.
						if (!applyDecision(decision, childXid, xaResource))
							// the branch is completed, so it is no longer
							// pending
							refInfo.removePendingXid(childXid);
					} finally {
						container.closeXAConnection();
					}
				} catch (XAException e) {
					if (logger.isLoggable(JeusMessage_TMRecovery0._1233_LEVEL)) {
						logger.logp(JeusMessage_TMRecovery0._1233_LEVEL, "TxRecoveryDelegator", "isAlreadyRecovered",
								JeusMessage_TMRecovery0._1233, XidToString.getXAErrorCode(e.errorCode), e);
					}
					completionDone = false;
				} catch (Exception e) {
					e.printStackTrace();
					completionDone = false;
				}
			}
		}

		return completionDone;
	}


	/**
	 * Commits (0) or rolls back (1) the branch; decision -1 leaves it as is.
	 * 
	 * @param decision
	 *            decision for the transaction
	 * @param xid
	 *            tx xid in question
	 * @param xaRsc
	 *            resource holding the branch
	 * @return boolean -- true if the Xid is to remain pending.
	 */
	public static boolean applyDecision(byte decision, Xid xid, XAResource xaRsc)
			throws XAException {
		// Decision 0 commits with onePhase false, since a branch returned by recover() has already
		// been prepared.
		if (decision == 0) {
			if (logger.isLoggable(JeusMessage_TMRecovery0._1205_LEVEL)) {
                logger.logp(JeusMessage_TMRecovery0._1205_LEVEL, "TxRecoveryDelegator", "applyDecision",
                        JeusMessage_TMRecovery0._1205, new Object[] {
                        XidToString.getXidString(xid), xaRsc });
			}
			xaRsc.commit(xid, false);
		} else if (decision == 1) {
			if (logger.isLoggable(JeusMessage_TMRecovery0._1206_LEVEL)) {
                logger.logp(JeusMessage_TMRecovery0._1206_LEVEL, "TxRecoveryDelegator", "applyDecision",
                        JeusMessage_TMRecovery0._1206, new Object[] {
                        XidToString.getXidString(xid), xaRsc });
			}
			xaRsc.rollback(xid);
		} else if (decision == -1) {
			if (logger.isLoggable(JeusMessage_TMRecovery0._1207_LEVEL)) {
				logger.logp(JeusMessage_TMRecovery0._1207_LEVEL, "TxRecoveryDelegator", "applyDecision",
						JeusMessage_TMRecovery0._1207, XidToString.getXidString(xid));
			}
			return true;
		}

		// Values other than 0, 1 and -1 fall through here: the branch is left untouched and
		// reported as not pending.
		return false;
	}

	/**
	 * Finds out the decision made for the transaction in question; without a
	 * logged transaction the decision is rollback.
	 * 
	 * @param tx
	 * @return byte decision being made
	 */
	public static byte getDecision(IncompletedTx tx) {
		// With no logged transaction, no commit decision was recorded, so the branch is rolled
		// back.
		if (tx == null) {
			return 1;
		}

		return tx.getDecision();
	}

	/**
	 * Compares bqbase[0..length-5] with bq[1..length-4]: the first byte of the branch qualifier
	 * and the last four bytes of bqbase are ignored. For a 12-byte bqbase, bytes 0-7 are checked
	 * against qualifier bytes 1-8.
	 */
	static boolean isXidAssociatedWithThisTM(Xid xid) {
		byte[] bq = xid.getBranchQualifier();

		for (int j = 0; j < TMServer.bqbase.length - 4; j++)
			if (TMServer.bqbase[j] != bq[j + 1])
				return false;
		return true;
	}

	IncompletedTx getIncompletedTx(long ltid, int time) {
		// probe key built from ltid and time
		IncompletedTx tx = new IncompletedTx(ltid, time);
		tx = (IncompletedTx) incompletedTxList.get(tx);
		return tx;
	}

	/**
	 * Foreign-format Xids are found (and removed) through the Xid index; native ones are found by
	 * parsing their GTID, and in that case the Xid index is not changed. Either way the
	 * transaction leaves the main map.
	 */
	IncompletedTx removeIncompleteTx(Xid xid) {
		IncompletedTx tx;
		if (xid.getFormatId() != XidImpl.FORMAT_ID) {
			tx = (IncompletedTx) incompletedTxXidList.remove(xid);
		} else {
			GTID gtid = new GTID(xid.getGlobalTransactionId());
			tx = new IncompletedTx(gtid.getLTID(), gtid.getTime());
			tx = (IncompletedTx) incompletedTxList.get(tx);
		}
		if (tx != null) {
			incompletedTxList.remove(tx);
		}
		return tx;
	}

    public ReferenceInfo[] getRecoveredXAResourceInfo() {
        ReferenceInfo[] infos;
        // Copies the values under the map's lock, so callers get a snapshot array rather than a
        // live view.
        synchronized (recoveredResourceRefs) {
            Collection set = recoveredResourceRefs.values();
            infos = (ReferenceInfo[]) set.toArray(new ReferenceInfo[set.size()]);
        }
        return infos;
    }

	public ReferenceInfo[] getCurrentXAResourceInfo() {
		synchronized (currentResourceRefs) {
			Collection set = currentResourceRefs.values();
			ReferenceInfo[] infos = (ReferenceInfo[]) set
					.toArray(new ReferenceInfo[set.size()]);
			return infos;
		}
	}

	public IncompletedTx[] getAllIncompletedTx() {
		Collection collection = incompletedTxList.values();
		return (IncompletedTx[]) collection
				.toArray(new IncompletedTx[collection.size()]);
	}

	public boolean hasIncompletedTx() {
		return incompletedTxList.size() > 0;
	}

	/**
	 * The check and the wait run under the same lock that doTxRecovery uses to clear the flag and
	 * notify, so the wake-up cannot be missed. An interrupt ends the wait silently.
	 */
	public final void checkForRecoveryEnd() {
		synchronized (recoverySync) {
			try {
				if (inRecovery) {
					if (logger.isLoggable(JeusMessage_TMRecovery0._1214_LEVEL)) {
						logger.logp(JeusMessage_TMRecovery0._1214_LEVEL, "TxRecoveryDelegator", "resyncChildTx",
								JeusMessage_TMRecovery0._1214);
					}
					recoverySync.wait();
				}
			} catch (InterruptedException ex) {
			}
		}
	}

	/**
	 * Returns true if any failed resource other than a coordinator resource
	 * remains.
	 */
	public boolean failedRsrcRemains() {
		// References whose factory is a CoordinatorXAResourceFactory are ignored; true as soon as
		// any other failed reference is found.
		if (failedReferences.size() > 0) {
			Iterator iter = failedReferences.keySet().iterator();

			while (iter.hasNext()) {
				ReferenceInfo refInfo = (ReferenceInfo) iter.next();
				XAResourceFactory rsc = refInfo.getResourceReference();

				if (!(rsc instanceof CoordinatorXAResourceFactory))
					return true;
			}
		}

		return false;
	}

	public int failedResourceSize() {
		if (failedReferences == null)
			return -1;

		return failedReferences.size();
	}

	public void addCurrentResourceRef(ReferenceInfo key, ReferenceInfo value) {
		synchronized (currentResourceRefs) {
			currentResourceRefs.put(key, value);
		}
	}

	/**
	 * Must run before any recovery method, since they use logManager and tmServer without null
	 * checks.
	 */
	public void start(HowlLogManager howlLogManager, TMInfo tmServer) {
		this.logManager = howlLogManager;
		this.tmServer = tmServer;
	}

	public void removeAllRecoveredResourceReferences() {
		logManager.logResourceDone(completedResourceRefs.keySet());
		completedResourceRefs.clear();
	}

	public void removeAllCurrentResourceReferences() {
		synchronized (currentResourceRefs) {
			logManager.logResourceDone(currentResourceRefs.keySet());
			currentResourceRefs.clear();
		}
	}

	/**
	 * Retries the failed resources and subordinate completion in the background. The counter is
	 * increased only when work remains (short-circuit), so RECOVERY_RETRIAL counts real rounds;
	 * with 3, the loop sleeps at most three times, about six minutes.
	 */
	private final class ResourceMonitor implements Runnable {
		private int retryCount = 0;

		public final void run() {
			try {
				while ((failedReferences.size() > 0 || logManager.moreIncompletedSubTx())
						&& ++retryCount <= JeusTMProperties.RECOVERY_RETRIAL) {
					if (logger.isLoggable(JeusMessage_TMRecovery0._1218_LEVEL)) {
						logger
								.logp(JeusMessage_TMRecovery0._1218_LEVEL, "TxRecoveryDelegator", "resyncXAResources",
										JeusMessage_TMRecovery0._1218, Integer.toString(retryCount));
					}

					// Subordinate completions are replayed before the sleep, and failed resources
					// are resynced after it.
					if (logManager.moreIncompletedSubTx())
						logManager.replayCompletionForSubTx();

					Thread.sleep(120000L);

					// removeResource=true strips the recovered references from the old map; the
					// field is then replaced by whatever still failed, so each round shrinks or
					// keeps the set.
					if (failedReferences.size() > 0) {
						failedReferences = resyncXAResources(failedReferences,
								true);
					}
				}

				// Runs after the loop ends, whether every failure was cleared or the retry limit
				// was reached; it locks incompletedTxList as the other removal paths do.
				if (JeusTMProperties.REMOVE_INCOMPLETE_TX) {
					synchronized (incompletedTxList) {
						removeRecoveredIncompleteTxs();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every transaction goes into the main map. A non-OTS Xid is also indexed by Xid; an OTS Xid
	 * is indexed (by Xid and by OTS resource) only when its resource is given.
	 */
	public void addIncompletedTx(IncompletedTx key, IncompletedTx value,
			Xid xid, ResourceImpl otsResource) {
		incompletedTxList.put(key, value);
		if (xid == null)
			return;
		if (!(xid instanceof OTSXid))
			incompletedTxXidList.put(xid, value);
		else if (otsResource != null) {
			incompletedTxXidList.put(xid, value);
			incompletedOtsTxList.put(otsResource, value);
		}
	}

	public IncompletedTx getTxFromXidList(Xid xid) {
		IncompletedTx tx = (IncompletedTx) incompletedTxXidList.get(xid);

		// A foreign-format Xid is retried as a native-format XidImpl with the same global id and
		// qualifier, so it finds entries that were stored under the native format.
		if (tx == null && xid.getFormatId() != XidImpl.FORMAT_ID) {
			Xid xidClone = new XidImpl(xid.getGlobalTransactionId(), xid
					.getBranchQualifier(), XidImpl.FORMAT_ID);
			tx = (IncompletedTx) incompletedTxXidList.get(xidClone);
		}

		if (logger.isLoggable(JeusMessage_TMRecovery0._1215_LEVEL)) {
            logger.logp(JeusMessage_TMRecovery0._1215_LEVEL, "TxRecoveryDelegator", "getTxFromXidList",
                    JeusMessage_TMRecovery0._1215, new Object[] {
                    XidToString.getXidString(xid), tx });
		}

		return tx;
	}

	public IncompletedTx removeTxFromXidList(Xid xid, ResourceImpl resource) {
		// The Xid entry is removed before the resource check, so a resource missing from the OTS
		// map raises the error only after the Xid index has already changed.
		IncompletedTx tx = (IncompletedTx) incompletedTxXidList.remove(xid);

		if (resource != null) {
			Object obj = incompletedOtsTxList.remove(resource);
			if (obj == null)
				throw new RuntimeException("Internal error");
		}
		return tx;
	}

	public IncompletedTx removeTxFromIncompletedTxList(IncompletedTx tx) {
		return (IncompletedTx) incompletedTxList.remove(tx);
	}

	public ReferenceInfo removeRecoveredResourceRef(ReferenceInfo info)
			{
		return (ReferenceInfo) recoveredResourceRefs.remove(info);
	}

	/**
	 * Returns a snapshot array of every Xid indexed by addIncompletedTx.
	 */
	public Xid[] getIncompletedExternalXids() {
		Set xidSet = incompletedTxXidList.keySet();

		return (Xid[]) xidSet.toArray(new Xid[xidSet.size()]);
	}

	public void addRecorveredResourceRef(ReferenceInfo key, ReferenceInfo value) {
		recoveredResourceRefs.put(key, value);
	}

	public boolean inRecovery() {
		return inRecovery;
	}

	/**
	 * Any failure, checked or not, closes the container's connection before it is rethrown as
	 * ResourceRecoverFailedException; only XAExceptions are logged with their error code.
	 */
	static void setUpControlSessionContainer(XAResourceFactory reference,
            ControlSessionContainer container) throws ResourceRecoverFailedException {
		XAResource xaRsc = reference.getXAResource();

		if (logger.isLoggable(JeusMessage_TMRecovery0._1216_LEVEL)) {
			logger.logp(JeusMessage_TMRecovery0._1216_LEVEL, "TxRecoveryDelegator", "recoverAllTx",
					JeusMessage_TMRecovery0._1216, xaRsc);
		}

		try {
			Xid[] xids = xaRsc.recover(XAResource.TMSTARTRSCAN);
			container.setRecoveredXids(xids);
		} catch (Throwable ex) {
			container.closeXAConnection();
			if (logger.isLoggable(JeusMessage_TMRecovery0._1217_LEVEL) && ex instanceof XAException) {
				logger.logp(JeusMessage_TMRecovery0._1217_LEVEL, "TxRecoveryDelegator", "recoverAllTx",
						JeusMessage_TMRecovery0._1217, XidToString
						.getXAErrorCode(((XAException) ex).errorCode), ex);
			}
			throw new ResourceRecoverFailedException(ex);
		}
	}

	/**
	 * Wraps every failure, including unchecked ones from the factory, so resyncXAResources records
	 * the reference as failed instead of ending the pass.
	 */
	static ControlSessionContainer createControlSessionContainer(
			ReferenceInfo reference) throws ResourceCreationFailedException {
		try {
			if (logger.isLoggable(JeusMessage_TMRecovery0._1201_LEVEL)) {
				logger.logp(JeusMessage_TMRecovery0._1201_LEVEL, "TxRecoveryDelegator", "createControlSessionContainer",
						JeusMessage_TMRecovery0._1201, reference);
			}
			ControlSessionContainer container = new ControlSessionContainer(
					reference.getResourceReference());

			return container;
		} catch (Throwable t) {
			throw new ResourceCreationFailedException(t);
		}
	}

	ResourceImpl[] getIncompletedOtsResources() {
		return (ResourceImpl[]) incompletedOtsTxList.keySet().toArray(
				new ResourceImpl[incompletedOtsTxList.size()]);
	}

	public IncompletedTx getIncompletedOtsTx(ResourceImpl rsc) {
		return (IncompletedTx) incompletedOtsTxList.get(rsc);
	}

	/**
	 * Returns the live map, not a copy; callers that change it affect recovery state directly.
	 */
	public Map getIncompletedTxList() {
		return incompletedTxList;
	}

	public Map getIncompletedTxXidList() {
		return incompletedTxXidList;
	}

	public Map getCurrentResourcesRefs() {
		return currentResourceRefs;
	}

	public Map getRecoveredResourcesRefs() {
		return recoveredResourceRefs;
	}
}
