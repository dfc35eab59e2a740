/*
 * Two-level table that maps each recovered root transaction manager to an XidHashTable of its xids
 * and their values. Lookups by TMInfo scan the keys with isSameLocation rather than equals, so any
 * TMInfo at the same location reaches the entry, at a cost linear in the number of managers.
 * getXidArrayByGTID instead does a direct Hashtable get on the GTID's TMInfo. Every public method
 * is synchronized on the instance, so each scan and the get or put after it happen as one step.
 */
package jeus.transaction.logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.transaction.xa.Xid;

import jeus.transaction.GTID;
import jeus.transaction.TMInfo;
import jeus.transaction.XidImpl;
import jeus.transaction.util.XidHashTable;
import jeus.transaction.util.XidToString;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TMRecovery0;

public class RecoveredRootTMInfoTable {
   private final Map recoveredTMInfoMap = new Hashtable();
   private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction.log");
   /**
    * Shared zero-length result for a manager with no entry; because it is empty, callers cannot
    * alter it.
    */
   private static final Xid[] EMPTY_RECOVER_XIDS = new XidImpl[0];

   public synchronized Object putTMInfoEntry(TMInfo key, Xid xid, Object value) {
      // The inner table is created only for the first xid at a location and is stored under this
      // key. Map.put returns the previous value, or null if the xid is new.
      Map xidMap = getTMInfoEntry(key);
      if (xidMap == null) {
         xidMap = new XidHashTable();
         if (logger.isLoggable(JeusMessage_TMRecovery0._1401_LEVEL))
            logger.logp(JeusMessage_TMRecovery0._1401_LEVEL, "RecoveredRootTMInfoTable", "putTMInfoEntry",
                  JeusMessage_TMRecovery0._1401, key);

         recoveredTMInfoMap.put(key, xidMap);
      }

      return xidMap.put(xid, value);
   }

   public synchronized Map getTMInfoEntry(TMInfo key) {
      Set infoSet = recoveredTMInfoMap.keySet();
      for (Iterator iter = infoSet.iterator(); iter.hasNext(); ) {
         TMInfo info = (TMInfo) iter.next();

         if (info.isSameLocation(key)) {
            // The first matching key wins; if two keys share a location, the Hashtable's iteration
            // order decides which one.
            return (Map) recoveredTMInfoMap.get(info);
         }
      }

      return null;
   }

   private void printKey(TMInfo key) {
      System.out.println(new StringBuffer().append("***** key : ").append(key).toString());
      Iterator i = recoveredTMInfoMap.keySet().iterator();
      while (i.hasNext()) {
         TMInfo tmInfo = (TMInfo) i.next();
         System.out.println(new StringBuffer()
               .append("***** map key : ").append(tmInfo)
               .append(", isSameLocation : ").append(tmInfo.isSameLocation(key)).toString());
      }
   }

   public synchronized Set getTmInfoSet() {
      // Returns the live key view, not a copy, so removing from it removes managers from the
      // table.
      return recoveredTMInfoMap.keySet();
   }

   public synchronized Object getXidEntry(TMInfo key, Xid xid) {
      Map xidTable = getTMInfoEntry(key);
      if (xidTable == null) {
         return null;
      }

      return xidTable.get(xid);
   }

   public synchronized Object removeTMInfoEntry(TMInfo key) {
      Set infoSet = recoveredTMInfoMap.keySet();
      for (Iterator iter = infoSet.iterator(); iter.hasNext(); ) {
         TMInfo info = (TMInfo) iter.next();

         if (info.isSameLocation(key))
            return recoveredTMInfoMap.remove(info);
      }

      return null;
   }

   public synchronized Object removeXidEntry(TMInfo tmInfo, Xid xid) {
      Map xidTable = getTMInfoEntry(tmInfo);
      if (xidTable == null) {
         // With no entry, an empty table is registered under tmInfo before the remove, so size()
         // then counts this location even though the remove returns null.
         xidTable = new XidHashTable();
         recoveredTMInfoMap.put(tmInfo, xidTable);
      }

      if (logger.isLoggable(JeusMessage_TMRecovery0._1402_LEVEL))
         logger.logp(JeusMessage_TMRecovery0._1402_LEVEL, "RecoveredRootTMInfoTable", "removeXidEntry",
               JeusMessage_TMRecovery0._1402, new Object[] {XidToString.getXidString(xid), tmInfo});
      return xidTable.remove(xid);
   }

   public synchronized Xid[] getXidArrayByTMInfo(TMInfo tmInfo) {
      Map xidTable = getTMInfoEntry(tmInfo);
      if (xidTable == null) {
         if (logger.isLoggable(JeusMessage_TMRecovery0._1403_LEVEL))
            logger.logp(JeusMessage_TMRecovery0._1403_LEVEL, "RecoveredRootTMInfoTable", "getXidArrayByTMInfo",
                  JeusMessage_TMRecovery0._1403, tmInfo);
         return EMPTY_RECOVER_XIDS;
      }

      Set xidSet = xidTable.keySet();

      if (logger.isLoggable(JeusMessage_TMRecovery0._1404_LEVEL))
         logger.logp(JeusMessage_TMRecovery0._1404_LEVEL, "RecoveredRootTMInfoTable", "getXidArrayByTMInfo",
               JeusMessage_TMRecovery0._1404, new Object[] {new Integer(xidSet.size()), tmInfo});
      return (Xid[]) xidSet.toArray(new Xid[xidSet.size()]);
   }

   public synchronized Xid[] getXidArrayByGTID(GTID gtid) {
      // Unlike the other lookups, this uses TMInfo equals and hashCode rather than isSameLocation,
      // and it reports a missing manager as null instead of an empty array.
      Map xidTable = (Map) recoveredTMInfoMap.get(gtid.getTMInfo());
      if (xidTable == null) {
         if (logger.isLoggable(JeusMessage_TMRecovery0._1405_LEVEL))
            logger.logp(JeusMessage_TMRecovery0._1405_LEVEL, "RecoveredRootTMInfoTable", "getXidArrayByTMInfo",
                  JeusMessage_TMRecovery0._1405, gtid);

         return null;
      }

      ArrayList xidsForGTID = new ArrayList();
      for (Iterator i = xidTable.keySet().iterator(); i.hasNext(); ) {
         Xid xid = (Xid) i.next();

         // Keeps xids whose global transaction id bytes equal the GTID's bytes. For example, with
         // three xids of which two carry those bytes, the result has two elements.
         if (Arrays.equals(gtid.toBytes(), xid.getGlobalTransactionId())) {
            xidsForGTID.add(xid);
         }
      }

      if (logger.isLoggable(JeusMessage_TMRecovery0._1406_LEVEL))
         logger.logp(JeusMessage_TMRecovery0._1406_LEVEL, "RecoveredRootTMInfoTable", "getXidArrayByTMInfo",
               JeusMessage_TMRecovery0._1406, new Object[] {new Integer(xidsForGTID.size()), gtid});

      return (Xid[]) xidsForGTID.toArray(new Xid[xidsForGTID.size()]);
   }

   public synchronized int size() {
      // Counts managers, not xids.
      return recoveredTMInfoMap.size();
   }

   public synchronized String getInformation(String prefix) {
      StringBuffer buffer = new StringBuffer();
      for(Iterator i = recoveredTMInfoMap.entrySet().iterator(); i.hasNext();) {
         Map.Entry entrySet = (Map.Entry)i.next();
         // Each manager gives one line, then one tab-indented line per xid, all ending in CRLF;
         // for example, one manager with two xids yields three lines.
         buffer.append(prefix).append("* root coordinator : ").append(entrySet.getKey()).append("\r\n");
         for(Iterator xids = ((Map)entrySet.getValue()).keySet().iterator(); xids.hasNext();) {
            Xid xid = (Xid)xids.next();
            buffer.append(prefix).append("\t* xid : ").append(XidToString.getXidString(xid)).append("\r\n");
         }
      }

      return buffer.toString();
   }
}
