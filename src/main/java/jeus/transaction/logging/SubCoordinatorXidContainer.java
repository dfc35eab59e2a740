/*
 * Keeps, for each root TM, a map from xid to either a set of ReferenceInfo (the resources still
 * holding the branch) or the SubCoordinator itself, all held in one RecoveredRootTMInfoTable. Xids
 * are added when a branch does not complete and removed when it commits or when recovery applies a
 * commit or rollback decision. Both setGlobalDecision overloads find the root's map and drive the
 * decision through getGlobalDecisionForXid. They drop the xid only on full success, then drop the
 * root entry once its map is empty. getXids, hasIncompleteSubTx and sendReplayCompletion read the
 * same table for recovery.
 */
package jeus.transaction.logging;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.management.j2ee.transaction.ReferenceInfo;
import jeus.net.impl.NodeInfo;
import jeus.transaction.GTID;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.comm.RootCoordinatorProxy;
import jeus.transaction.comm.TMLink;
import jeus.transaction.sub.SubCoordinator;
import jeus.transaction.util.XidToString;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TMRecovery0;

/**
 * <code>SubCoordinatorXidContainer</code> contains the incomplete transactions.
 */
final class SubCoordinatorXidContainer {
	/**
	 * This data structure is used at log recovery This is to find coordinator
	 * based on xid
	 */
	private final RecoveredRootTMInfoTable recoverXidMap = new RecoveredRootTMInfoTable();
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction.recovery");
	/**
	 * If an xid was not committed successfully, this method saves the xid with
	 * a connection and information about distributed logs
	 */
	public final synchronized void putRecoverXidMap(TMInfo tmInfo, Xid xid, ReferenceInfo info) {
		// Values stored by this overload are sets of ReferenceInfo keyed by root TM and xid.
		Set referenceInfoList = (Set) recoverXidMap.getXidEntry(tmInfo, xid);

		if (referenceInfoList == null) {

			// The first reference for an xid creates and registers the set; later calls for the
			// same xid add to that same set, and equal ReferenceInfo objects are kept once.
			referenceInfoList = new HashSet();

			if (logger.isLoggable(JeusMessage_TMRecovery0._1301_LEVEL))
				logger.logp(JeusMessage_TMRecovery0._1301_LEVEL, "SubCoordinatorXidContainer", "putRecoverXidMap",
						JeusMessage_TMRecovery0._1301, new Object[] { XidToString.getXidString(xid), tmInfo });

			recoverXidMap.putTMInfoEntry(tmInfo, xid, referenceInfoList);
		}

		// The set is added to after it is registered, so the table sees the new element through
		// the shared set object.
		referenceInfoList.add(info);
	}

	public final void putRecoverXidMap(SubCoordinator coord) {
		GTID gtid = coord.getGTID();
		if (logger.isLoggable(JeusMessage_TMRecovery0._1302_LEVEL)) {
			logger.logp(JeusMessage_TMRecovery0._1302_LEVEL, "SubCoordinatorXidContainer", "putRecoverXidMap",
					JeusMessage_TMRecovery0._1302, new Object[] { gtid, gtid.getTMInfo() });
		}

		// Stores the SubCoordinator itself as the value, keyed by the gtid's xid form under the
		// root TM recorded in the gtid; getGlobalDecisionForXid tells this case from a reference
		// set with instanceof.
		recoverXidMap.putTMInfoEntry(gtid.getTMInfo(), gtid.getXidFormat(), coord);
	}
	/**
	 * This method remove entry of an xid and connection pointing list if the
	 * xid committed successfully
	 */
	public final void removeIncompleteSubTx(SubCoordinator coord) {
		GTID gtid = coord.getGTID();

		if (logger.isLoggable(JeusMessage_TMRecovery0._1303_LEVEL)) {
			logger.logp(JeusMessage_TMRecovery0._1303_LEVEL, "SubCoordinatorXidContainer", "removeIncompleteSubTx",
					JeusMessage_TMRecovery0._1303, new Object[] { gtid, gtid.getTMInfo() });
		}

		// Locked as one step, so an xid another branch of the same root puts meanwhile is kept.
		synchronized (recoverXidMap) {
			recoverXidMap.removeXidEntry(gtid.getTMInfo(), gtid.getXidFormat());
			Map remainingTxs = recoverXidMap.getTMInfoEntry(gtid.getTMInfo());
			// The root entry is dropped only when its map exists and is empty, so that root then
			// stops counting for hasIncompleteSubTx and sendReplayCompletion.
			if (remainingTxs != null && remainingTxs.size() == 0)
				recoverXidMap.removeTMInfoEntry(gtid.getTMInfo());
		}
	}

	/**
	 * This method is called at recovery time so that jeus transaction client
	 * can get xid of incomplete transaction
	 */
	public final Xid[] getXids(TMInfo socketID) {
		return recoverXidMap.getXidArrayByTMInfo(socketID);
	}

	/**
	 * This method will be called at recovery time so that jeus client program
	 * can commit or rollback an incomplete transaction
	 * 
	 */
	@SuppressWarnings("unchecked")
	public final void setGlobalDecision(Xid xid, boolean isCommit) throws TMException {
		// The root TM is derived from the xid's global transaction id bytes, so only xids whose
		// gtid carries a root TMInfo can be found here.
		GTID gtid = new GTID(xid.getGlobalTransactionId());
		TMInfo rootCoordinatorInfo = gtid.getTMInfo();
		Map incompletedTxs = recoverXidMap.getTMInfoEntry(rootCoordinatorInfo);

		if (logger.isLoggable(JeusMessage_TMRecovery0._1304_LEVEL)) {
			logger.logp(JeusMessage_TMRecovery0._1304_LEVEL, "SubCoordinatorXidContainer", "setGlobalDecision",
					JeusMessage_TMRecovery0._1304, new Object[] { (isCommit ? "commit" : "rollback"),
							XidToString.getXidString(xid), gtid });
		}

		if (incompletedTxs == null)
			throw new TMException(
					"This xid is not known to this sub coordinator, maybe recover is not called before calling commit or rollback : "
							+ XidToString.getXidString(xid));

		// The xid leaves the table only when every branch accepted the decision; otherwise it
		// stays for a later attempt and the caller gets TMException.
		if (getGlobalDecisionForXid(incompletedTxs, xid, isCommit, gtid)) {
			incompletedTxs.remove(xid);

			if (incompletedTxs.size() == 0)
				recoverXidMap.removeTMInfoEntry(rootCoordinatorInfo);
		}

		else {
			throw new TMException("Not recovered completely");
		}
	}

	@SuppressWarnings("unchecked")
	private boolean getGlobalDecisionForXid(Map incompletedTxs, Xid xid, boolean isCommit, GTID gtid)
			throws TMException {
		// Starts true and is set false by any failed resource or a commit response other than 3.
		boolean allRemoved = true;

		Object obj = incompletedTxs.get(xid);

		// An unknown xid prints its hash code, class and equals result against each key in the
		// table, plus the table dump, to standard output before throwing.
		if (obj == null) {
			System.out.println("***** hashcode : " + xid.hashCode() + ", xid : " + XidToString.getXidString(xid)
					+ ", class : " + xid.getClass());

			Iterator iterator = incompletedTxs.keySet().iterator();

			while (iterator.hasNext()) {
				Xid tableXid = (Xid) iterator.next();

				System.out.println("***** xid in table : " + XidToString.getXidString(tableXid) + ", equals : "
						+ tableXid.equals(xid) + ", hashcode : " + tableXid.hashCode() + ", class : "
						+ tableXid.getClass());
			}
			System.out.println("***** info : " + getInformation(""));
			throw new TMException(
					"This xid is not known to this sub coordinator, maybe recover is not called before calling commit or rollback : "
							+ XidToString.getXidString(xid));
		}
		// A reference set means the decision goes straight to each resource over its own XA
		// connection, with 0 for commit and 1 for rollback.
		if (obj instanceof Set) {
			Set infos = (Set) obj;
			// 0 = commit, 1 = rollback
			byte decision = (isCommit) ? (byte) 0 : (byte) 1;
			Iterator iterator = infos.iterator();

			while (iterator.hasNext()) {
				ReferenceInfo info = (ReferenceInfo) iterator.next();
				try {
					// A fresh control session per reference; its XA connection is closed in
					// finally whether applyDecision succeeds or throws.
					ControlSessionContainer container = new ControlSessionContainer(info.getResourceReference());

					try {
						TxRecoveryDelegator.applyDecision(decision, xid, container.getXAResource());

						// Only after success is the xid cleared from the reference and the
						// reference removed through the iterator. With three references where the
						// second throws XAException, the first and third leave the set, the second
						// stays, and the method returns false.
						info.removePendingXid(xid);
						iterator.remove();
					} finally {
						container.closeXAConnection();
					}
				} catch (XAException xaException) {
					logger.log(Level.SEVERE, "XAException occurred during applying decision : "
							+ XidToString.getXAErrorCode(xaException.errorCode));
					xaException.printStackTrace();

					allRemoved = false;
				} catch (Exception e) {
					e.printStackTrace();
					allRemoved = false;
				}
			}
		} else {
			// Any other value is the SubCoordinator, and the decision is forwarded through
			// RootCoordinatorProxy by gtid.
			if (logger.isLoggable(JeusMessage_TMRecovery0._1305_LEVEL)) {
				logger.logp(JeusMessage_TMRecovery0._1305_LEVEL, "SubCoordinatorXidContainer", "getGlobalDecision",
						JeusMessage_TMRecovery0._1305, new Object[] { (isCommit ? "commit" : "rollback"),
								XidToString.getXidString(xid), gtid });
			}

			if (isCommit) {
				SubCoordinator coord = TMServer.getSubCoordinator(gtid);

				if (coord != null) {
					byte response = RootCoordinatorProxy.commitSubCoordinator(gtid);
					// Success only when the response byte is exactly 3; any other value keeps the
					// xid in the table.
					allRemoved = response == 3;
				} else {
					// With no live sub coordinator nothing is sent and allRemoved stays true, so
					// the caller drops the xid.
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "coordinator does not exist for tx " + gtid
								+ ", it is removed because of RONLY from prepare stage, so recovery is ignored");
					}
				}
			} else {
				SubCoordinator coord = TMServer.getSubCoordinator(gtid);

				if (coord != null) {
					// The rollback result is not inspected, so allRemoved stays true after this
					// call.
					RootCoordinatorProxy.rollback(gtid);
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "coordinator does not exist for tx " + gtid
								+ ", it is removed because of RONLY from prepare stage, so recovery is ignored");
					}
				}
			}
		}

		return allRemoved;
	}

	@SuppressWarnings("unchecked")
	public final boolean setGlobalDecision(GTID gtid, boolean isCommit) throws TMException {
		TMInfo rootCoordinatorInfo = gtid.getTMInfo();
		Map incompletedTxs = recoverXidMap.getTMInfoEntry(rootCoordinatorInfo);

		if (incompletedTxs == null) {
			if (logger.isLoggable(JeusMessage_TMRecovery0._1306_LEVEL)) {
				logger.logp(JeusMessage_TMRecovery0._1306_LEVEL, "SubCoordinatorXidContainer", "setGlobalDecision",
						JeusMessage_TMRecovery0._1306, gtid);
			}

			// An unknown root returns false here instead of throwing, unlike the Xid overload.
			return false;
		} else {
			if (logger.isLoggable(JeusMessage_TMRecovery0._1307_LEVEL)) {
				logger.logp(JeusMessage_TMRecovery0._1307_LEVEL, "SubCoordinatorXidContainer", "setGlobalDecision",
						JeusMessage_TMRecovery0._1307, new Object[] { (isCommit ? "commit" : "rollback"), gtid });
			}

			boolean throwException = false;
			// A root's map can hold xids of several transactions, so every key is scanned and only
			// those whose global transaction id equals the gtid bytes are decided.
			Iterator iterator = incompletedTxs.keySet().iterator();
			while (iterator.hasNext()) {
				Xid xid = (Xid) iterator.next();
				if (Arrays.equals(gtid.toBytes(), xid.getGlobalTransactionId())) {
					if (getGlobalDecisionForXid(incompletedTxs, xid, isCommit, gtid)) {
						// Removal goes through the key-set iterator so the scan can continue over
						// the remaining keys.
						iterator.remove();
						if (incompletedTxs.size() == 0)
							recoverXidMap.removeTMInfoEntry(rootCoordinatorInfo);
					} else {
						// A failure is remembered while the loop goes on, so the other matching
						// xids still get the decision before the exception is thrown.
						throwException = true;
					}
				}
			}

			if (throwException) {
				throw new TMException("Not recovered completely");
			}
			// Also true when the root is known but no xid matched the gtid.
			return true;
		}
	}

	/**
	 * This method is used to check if there is any incomplete transaction after
	 * crash
	 */
	public final boolean hasIncompleteSubTx() {
		return recoverXidMap.size() > 0;
	}

	/**
	 * Sends replay completion once to each root TM node that still has
	 * incomplete transactions.
	 */
	void sendReplayCompletion() {
		Set rootTM = recoverXidMap.getTmInfoSet();
		Iterator iter = rootTM.iterator();
		// Several TMInfo entries can share host, port, virtual port and virtual ID, so the node
		// set ensures each node gets one notification.
		HashSet set = new HashSet();

		while (iter.hasNext()) {
			TMInfo root = (TMInfo) iter.next();

			if (logger.isLoggable(JeusMessage_TMRecovery0._1308_LEVEL)) {
				logger.logp(JeusMessage_TMRecovery0._1308_LEVEL, "SubCoordinatorXidContainer", "sendReplayCompletion",
						JeusMessage_TMRecovery0._1308, root);
			}

			NodeInfo rootNode = new NodeInfo(root.getHost(), root.getPort(), root.getVirtualPort(), root.getVirtualID());

			if (!set.contains(rootNode)) {
				set.add(rootNode);

				try {
					// A failed link or notification is logged and the loop moves to the next root;
					// that node stays in the set, so it is not retried in this call.
					TMLink link = TMServer.linkManager.getLink(root);

					link.replayCompletion();
				} catch (Exception e) {
					if (logger.isLoggable(JeusMessage_TMRecovery0._1309_LEVEL)) {
						logger.logp(JeusMessage_TMRecovery0._1309_LEVEL, "SubCoordinatorXidContainer",
								"sendReplayCompletion", JeusMessage_TMRecovery0._1309, root, e);
					}
				}
			}
		}
	}

	public String getInformation(String prefix) {
		return recoverXidMap.getInformation(prefix);
	}
}
