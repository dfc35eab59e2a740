/*
 * LogManager that keeps no log: every recording and recovery method does nothing. Every query
 * reports no incomplete work, through empty arrays, null lookups, false flags and decision 0. Each
 * override drops the TMException clause except completeRecoveredSubCoordinator, so calls made
 * through this type need no catch for the others.
 */
package jeus.transaction.logging;

import java.util.Map;

import javax.transaction.xa.Xid;

import jeus.management.j2ee.transaction.ReferenceInfo;
import jeus.transaction.GTID;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.transaction.sub.SubCoordinator;

public final class NullLogManager extends LogManager {
   public final void start(TMInfo tmserver, long ltid) {
   }

   public final void close() {
   }

   public final void logXAResourceReference(String exportName, XAResourceFactory ref) {
   }

   public final void logCommit(long ltid, Xid externalXid, ResourceImpl otsrsc) {
   }

   public final void logDone(long ltid) {
   }

   public final byte getDecisionForIncompletedTx(long ltid, int time) {
      // Always 0 for any ltid and time, since nothing is ever logged to look up.
      return 0;
   }

   public final void addIncompletedTX(long ltid, int time, long createtime, Xid xid, ResourceImpl resource) {
   }

   public final void setGlobalDecisionForIncompletedExternalTransaction(Xid externalxid, boolean commit) {
   }

   public IncompletedTx getIncompletedExternalTx(Xid xid) {
      return null;
   }

   public ResourceImpl[] getIncompletedOtsResources() {
      // A new zero-length array on each call, so callers can iterate without a null check.
      return new ResourceImpl[0];
   }

   public IncompletedTx getIncompletedOtsTx(ResourceImpl rsc) {
      return null;
   }

   public final Map resyncXAResources(Map dslist) {
      // Unlike the array queries, this returns null, not an empty map.
      return null;
   }

   public final void doRecover() {
   }

   public final boolean hasIncompletedTx() {
      // Always false, consistent with getAllIncompletedTx returning an empty array.
      return false;
   }

   public final Xid[] getIncompleteExternalXids() {
      return new Xid[0];
   }

   public final void forgetIncompleteTx(Xid xid) {
   }

   public final ReferenceInfo[] getRecoveredXAResourceInfo() {
      return new ReferenceInfo[0];
   }

   public final ReferenceInfo[] getCurrentXAResourceInfo() {
      return new ReferenceInfo[0];
   }

   public boolean inRecovery() {
      // Never in recovery, and checkForRecoveryEnd below has nothing to end.
      return false;
   }

   public void checkForRecoveryEnd() {
   }

   public final IncompletedTx[] getAllIncompletedTx() {
      return new IncompletedTx[0];
   }

   public final void removeRecoveredReferenceInfo(ReferenceInfo referenceInfo, boolean useParameterReference) {
   }

   public final void addIncompletedSubTX(SubCoordinator coord) {
   }

   public final Xid[] getSubXids(TMInfo socket) {
      return new Xid[0];
   }

   public final void setGlobalDecisionForSubXids(Xid externalxid, boolean commit) {
   }

   public final void removeIncompleteSubTx(SubCoordinator coord) {
   }

   public boolean completeRecoveredSubCoordinator(GTID gtid, boolean commit) throws TMException {
      // Reports false for any GTID, since no recovered sub coordinator is known.
      return false;
   }

   public void removeIncompleteTx(Xid xid) {
   }

}
