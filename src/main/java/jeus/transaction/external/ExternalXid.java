/*
 * Wraps a raw xid byte array in a public field and logs a dump of those bytes at construction when
 * that log level is enabled. hashCode returns the stored hashcode field.
 */
package jeus.transaction.external;

import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM2;

public class ExternalXid {
   public byte[] xid;
   protected int hashcode;

   private static transient JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");
   protected String str = null;

   public ExternalXid(byte[] xid) {
      if (logger.isLoggable(JeusMessage_TM2._4101_LEVEL))
         logger.logp(JeusMessage_TM2._4101_LEVEL, "ExternalXid", "<init>", JeusMessage_TM2._4101, Utility.getDump(xid));
      this.xid = xid;
   }

   public int hashCode() {
      return hashcode;
   }
}
