/*
 * An Xid that XidImpl builds from the caller's array, with arguments 8 and 1. Its hash and its
 * equality both depend only on the global transaction id, so two TmaxXids that differ only in
 * branch qualifier are equal. getOriginalByteArray returns the caller's array itself.
 */
package jeus.transaction.external;

import java.util.Arrays;

import jeus.transaction.XidImpl;
import jeus.util.ByteUtil;

public final class TmaxXid extends XidImpl {
   private final static int TMAX_FORMAT_ID = 1;

   private final int hashcode;
   private final byte[] xid;
   private String str;

   public TmaxXid(byte[] b) {
      super(b, 8, TMAX_FORMAT_ID);
      xid = b;

      hashcode = ByteUtil.getHashCode(getGlobalTransactionId());
   }

   public final int hashCode() {
      return hashcode;
   }

   public final boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj instanceof TmaxXid)
         return Arrays.equals(getGlobalTransactionId(), ((TmaxXid) obj).getGlobalTransactionId());
      else
         return false;
   }

   public final String toString() {
      if (str == null) {
         // Reads bytes 4 to 7 as a big-endian int and caches "(i)". For example, bytes 00 00 01 02
         // give 258 and "(258)". An array shorter than 8 bytes throws here.
         int i = xid[4] & 0xff;

         i = (i << 8) + (xid[5] & 0xff);
         i = (i << 8) + (xid[6] & 0xff);
         i = (i << 8) + (xid[7] & 0xff);

         str = new StringBuffer().append("(").append(i).append(")").toString();
      }

      return str;
   }

   public final byte[] getOriginalByteArray() {
      return xid;
   }
}
