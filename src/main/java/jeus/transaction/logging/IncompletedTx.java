/*
 * Records one transaction that is not yet complete. It holds a local id and time, an optional
 * external xid wrapped in an XidImpl, a decision byte, a creation time, child xids and, for OTS, a
 * resource. Each constructor builds the GTID from the static TM_INFO as it stands at that moment,
 * so setTMInfo has to run before instances are made for their GTID to carry the manager info.
 * Equality accepts another IncompletedTx, a Long local id or an Xid. In a serialized copy the
 * transient handback is lost, and the static TM_INFO is not written.
 */
package jeus.transaction.logging;

import java.io.Serializable;
import java.util.ArrayList;

import javax.transaction.xa.Xid;

import jeus.management.j2ee.transaction.ReferenceInfo;
import jeus.transaction.GTID;
import jeus.transaction.TMInfo;
import jeus.transaction.XidImpl;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.transaction.util.XidToString;

public final class IncompletedTx implements Serializable {
   private final long ltid;
   private final int time;
   private Xid externalXid;
   private byte decision;
   private long createTime;
   private transient Object handback;
   private final ArrayList childXids = new ArrayList();
   private boolean isRecovered;
   private final GTID gtid;
   private ResourceImpl otsResource;

   private static TMInfo TM_INFO;

   public IncompletedTx() {
      ltid = 0;
      time = 0;
      // externalXid is still null here and in the next two constructors, so their GTID carries no
      // external xid.
      gtid = new GTID(TM_INFO, ltid, externalXid, time);
   }

   public IncompletedTx(long id, int time) {
      this.ltid = id;
      this.time = time;
      gtid = new GTID(TM_INFO, ltid, externalXid, time);
   }

   public IncompletedTx(long id, int time, long createtime, Object handback, boolean recovered) {
      ltid = id;
      this.time = time;
      createTime = createtime;
      this.handback = handback;
      // Plain transactions start with decision 0, while both external-xid constructors below start
      // with -1.
      decision = 0;
      isRecovered = recovered;
      gtid = new GTID(TM_INFO, ltid, externalXid, time);
   }

   public IncompletedTx(long id, int time, long createtime, Xid externalxid, Object handback, boolean recovered) {
      ltid = id;
      this.time = time;
      createTime = createtime;
      if (externalxid != null) {
         // A null xid leaves externalXid null, and equals then never matches any Xid.
         externalXid = new XidImpl(externalxid);
      }
      this.handback = handback;
      decision = -1;
      isRecovered = recovered;
      gtid = new GTID(TM_INFO, ltid, externalXid, time);
   }

   /**
    * for OTS
    */
   public IncompletedTx(long id, int time, long createtime, Xid externalxid, Object handback, ResourceImpl rsc,
                        boolean recovered) {
      ltid = id;
      this.time = time;
      createTime = createtime;
      if (externalxid != null) {
         externalXid = new XidImpl(externalxid);
      }
      this.handback = handback;
      otsResource = rsc;
      decision = -1;
      isRecovered = recovered;
      gtid = new GTID(TM_INFO, ltid, externalXid, time);
   }

   public GTID getGTID() {
      return gtid;
   }

   public final boolean equals(Object obj) {
      if (obj == this) {
         return true;
      }

      if (obj instanceof IncompletedTx) {
         IncompletedTx tx = (IncompletedTx) obj;
         // Both ltid and time must match. For example, ltid 5 with time 3 equals another entry
         // with 5 and 3 but not one with 5 and 4, while Long 5 matches on ltid alone.
         return tx.ltid == ltid && tx.time == time;
      } else if (obj instanceof Long) {
         return ltid == ((Long) obj).longValue();
      } else if (obj instanceof Xid) {
         if (externalXid == null) {
            return false;
         }
         return isTheSameXid(externalXid, (Xid) obj);
      } else {
         return false;
      }
   }

   private static boolean isTheSameXid(Xid externalXid, Xid xid) {
      return (isTheSameByteArray(externalXid.getGlobalTransactionId(), xid.getGlobalTransactionId())
            && isTheSameByteArray(externalXid.getBranchQualifier(), xid.getBranchQualifier())
            && externalXid.getFormatId() == xid.getFormatId());
   }

   private static boolean isTheSameByteArray(byte[] gtid, byte[] targetGtid) {
      // Lengths are compared first, so arrays of different size fail without the byte loop; a null
      // array throws NullPointerException.
      if (gtid.length != targetGtid.length) {
         return false;
      }

      for (int i = 0; i < targetGtid.length; i++) {
         if (gtid[i] != targetGtid[i]) {
            return false;
         }
      }

      return true;
   }

   public final int hashCode() {
      // The cast keeps the low 32 bits of ltid; equal ltids give equal hashes, which fits both
      // IncompletedTx and Long equality.
      return (int)ltid;
   }

   public final Xid getExternalXid() {
      return externalXid;
   }

   public final void setGlobalDecision(byte decision) {
      this.decision = decision;
   }

   public final byte getDecision() {
      return decision;
   }

   public final String toString() {
      if (externalXid == null) {
         // The format is ltid:time:createTime, for example 7:2:1000; with an external xid, its
         // string goes between ltid and time.
         return new StringBuffer().append(String.valueOf(ltid)).append(":").append(time).append(":").append(createTime)
               .toString();
      } else {
         return new StringBuffer().append(String.valueOf(ltid)).append(":").append(XidToString.getXidString(externalXid))
               .append(":").append(time).append(":").append(createTime).toString();
      }
   }

   public final long getLTID() {
      return ltid;
   }

   public final Object getHandback() {
      return handback;
   }

   /**
    * Returns true if and only if this IncompletedTx has the same local
    * transaction id and time as the given GTID.
    */
   public final boolean isSameLTID(GTID gtid) {
      return ltid == gtid.getLTID() && time == gtid.getTime();
   }

   /**
    * Records a child xid together with its resource reference information.
    */
   public final void addChildXid(Xid xid, ReferenceInfo info) {
      childXids.add(new XidInfo(xid, info));
   }

   public final int getTime() {
      return time;
   }

   public final ArrayList getChildXids() {
      // Returns the live list, so later addChildXid calls show up in it.
      return childXids;
   }

   public final boolean isRecovered() {
      return isRecovered;
   }

   public void setHandback(Object handback) {
      this.handback = handback;
   }

   public static void setTMInfo(TMInfo tmServer) {
      TM_INFO = tmServer;
   }

   public ResourceImpl getResource() {
      return otsResource;
   }

}
