/*
 * Pairs an XAResourceFactory, whose connection the constructor opens, with the xids recovered from
 * it. If opening throws, no container exists, and closing is left to closeXAConnection.
 */
package jeus.transaction.logging;

import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

final class ControlSessionContainer {
   private final XAResourceFactory factory;
   private Xid[] recoveredXids;

   public ControlSessionContainer(XAResourceFactory reference) throws Exception {
      factory = reference;
      reference.openConnection();
   }

   public final void setRecoveredXids(Xid[] xids) {
      recoveredXids = xids;
   }

   public final Xid[] getRecoveredXids() {
      return recoveredXids;
   }

   public final void closeXAConnection() {
      factory.closeConnection();
   }

   public final XAResource getXAResource() {
      return factory.getXAResource();
   }
}
