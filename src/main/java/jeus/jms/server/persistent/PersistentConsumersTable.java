/*
 * Keeps the server's record of three kinds of message consumer (non-durable subscribers, durable
 * subscribers and receivers) both as in-memory lists and as rows in three database tables reached
 * through a JDBC DataSource. The lists start out null and are filled from the tables by
 * initPersistentConsumers, which must run before any method that reads or adds to them. Save and
 * delete methods change the matching list first and then write the table, returning only whether
 * the database step worked, while lookups read the lists alone. setFromMetaData1 and
 * setToMetaData1 move the same records in and out of parallel arrays on a ServerMetaData1, and two
 * replace methods rename client entry IDs and consumer IDs inside the tables, with a Flag column
 * guarding against double updates. Every public method that changes state locks on this instance.
 */
package jeus.jms.server.persistent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import jeus.jms.common.admin.ServerMetaData1;
import jeus.jms.server.JMSServer;
import jeus.jms.server.config.DataSourceConfig;

/**
 * The three table names are resolved once, in the constructor, so a later change to
 * JMSServer.dbTableNamePrefix is not seen by an instance that already exists.
 */
public class PersistentConsumersTable implements ConsumerStorable {

  /**
   * Fetched from the server once, as the object is built. When it is null every database method
   * returns false or an empty list without opening a connection, though the save and delete
   * methods still change the lists first.
   */
  private DataSource ds = JMSServer.getDataSource();

  /**
   * Null until initPersistentConsumers fills it from the non-durable table; holds ConsumerInfo
   * entries in the order the query returned them, followed by those appended by later saves.
   */
  private ArrayList NonDurableConsumers_P;

  /**
   * Null until initPersistentConsumers; holds DurableConsmerInfo entries, and saveDurable keeps at
   * most one per GConsumerID by replacing any entry that already has the same ID.
   */
  private ArrayList DurableConsumers_P;

  /**
   * Null until initPersistentConsumers fills it from the receiver table; saveReceiver appends
   * without checking for an existing GConsumerID.
   */
  private ArrayList ReceiverConsumers_P;

  /**
   * Each table name is the fixed base name, preceded by JMSServer.dbTableNamePrefix when that is
   * non-null; for example, a prefix of A_ gives A_NONDURABLECONSUMER.
   */
  private String tb_NonDurable;

  private String tb_Receiver;

  private String tb_Durable;

  public PersistentConsumersTable() {
    // These names are pasted directly into every SQL string the class builds, so the prefix must
    // form a valid table identifier for the target database.
    if (JMSServer.dbTableNamePrefix != null) {
      this.tb_NonDurable = new StringBuffer().append(
          JMSServer.dbTableNamePrefix).append("NONDURABLECONSUMER").toString();
      this.tb_Receiver = new StringBuffer().append(
          JMSServer.dbTableNamePrefix).append("RECEIVERCONSUMER").toString();
      this.tb_Durable = new StringBuffer().append(
          JMSServer.dbTableNamePrefix).append("DURABLECONSUMER").toString();
    } else {
      this.tb_NonDurable = "NONDURABLECONSUMER";
      this.tb_Receiver = "RECEIVERCONSUMER";
      this.tb_Durable = "DURABLECONSUMER";
    }
  }

  /**
   * Returns the live list itself, so callers see later changes and can alter the held state; the
   * result is null before initPersistentConsumers has run.
   */
  public ArrayList getNonDurableConsumersList() {
    return NonDurableConsumers_P;
  }

  public ArrayList getDurableConsumersList() {
    return DurableConsumers_P;
  }

  public ArrayList getReceiverConsumersList() {
    return ReceiverConsumers_P;
  }

  /**
   * Searches the durable list first and then the non-durable one, and never the receiver list.
   * Both lists are dereferenced, so they must already be loaded.
   */
  public boolean isExistingSubscriber(long _GConsumerID) {
    boolean _result = isExistingConsumerInfo(DurableConsumers_P, _GConsumerID);
    if (_result)
      return true;
    return isExistingConsumerInfo(NonDurableConsumers_P, _GConsumerID);
  }

  /**
   * Linear scan that compares only GConsumerID and stops at the first match; an empty list gives
   * false.
   */
  private boolean isExistingConsumerInfo(ArrayList _consumers,
      long _GConsumerID) {
    int _length = _consumers.size();
    for (int i = 0; i < _length; i++) {
      ConsumerInfo _info = (ConsumerInfo) _consumers.get(i);
      if (_info.GConsumerID == _GConsumerID)
        return true;
    }
    return false;
  }

  /**
   * Replays every record in the metadata through the save methods, so each one lands in both a
   * list and its table, and the lists must already be loaded. For each kind, the length of its
   * ClientEntryIDS array sets how many entries are read; the other parallel arrays of that kind
   * are read at the same index and so must be at least as long. The kinds are processed in the
   * order non-durable, receiver, durable.
   */
  public void setFromMetaData1(ServerMetaData1 svrMeta1) {
    // Holding the lock across all three loops stops other synchronized calls from interleaving
    // with the replay. The save methods take the same monitor again, which Java allows because
    // intrinsic locks are reentrant.
    synchronized (this) {
      boolean result = false;
      // NonDurableConsumers_P
      for (int i = 0; i < svrMeta1.NonDur_ClientEntryIDS.length; i++) {
        // A false result only produces the failure log below. The loop goes on with the next
        // entry, nothing is reported to the caller, and the list entry has already been added
        // whatever the database outcome.
        result = saveNonDurable(svrMeta1.NonDur_GConsumerIDS[i],
            svrMeta1.NonDur_ClientEntryIDS[i],
            svrMeta1.NonDur_LocalConsumerIDS[i], svrMeta1.NonDur_DestNameS[i]);

        if (result) {
          JMSServer
              .log(new StringBuffer().append(
                  "[JMS] PersistentConsumersTable success in adding NonDurable subscriber info ")
                  .append(svrMeta1.NonDur_GConsumerIDS[i]).append(", ").append(
                      svrMeta1.NonDur_ClientEntryIDS[i]).append(", ").append(
                      svrMeta1.NonDur_LocalConsumerIDS[i]).append(", ").append(
                      svrMeta1.NonDur_DestNameS[i]).toString());
        } else {
          JMSServer
              .log(new StringBuffer().append(
                  "[JMS] PersistentConsumersTable fail in adding NonDurable subscriber info ")
                  .append(svrMeta1.NonDur_GConsumerIDS[i]).append(", ").append(
                      svrMeta1.NonDur_ClientEntryIDS[i]).append(", ").append(
                      svrMeta1.NonDur_LocalConsumerIDS[i]).append(", ").append(
                      svrMeta1.NonDur_DestNameS[i]).toString());
        }
      }

      // ReceiverConsumers_P
      for (int i = 0; i < svrMeta1.Receiver_ClientEntryIDS.length; i++) {
        // Receivers go through saveReceiver, so duplicate IDs in the metadata are not merged and
        // each one is appended and inserted again.
        result = saveReceiver(svrMeta1.Receiver_GConsumerIDS[i],
            svrMeta1.Receiver_ClientEntryIDS[i],
            svrMeta1.Receiver_LocalConsumerIDS[i], svrMeta1.Receiver_DestNameS[i]);

        if (result) {
          JMSServer
              .log(new StringBuffer().append(
                  "[JMS] PersistentConsumersTable success in adding Receiver subscriber info ")
                  .append(svrMeta1.Receiver_GConsumerIDS[i]).append(", ")
                  .append(svrMeta1.Receiver_ClientEntryIDS[i]).append(", ")
                  .append(svrMeta1.Receiver_LocalConsumerIDS[i]).append(", ")
                  .append(svrMeta1.Receiver_DestNameS[i]).toString());
        } else {
          JMSServer
              .log(new StringBuffer().append(
                  "[JMS] PersistentConsumersTable fail in adding Receiver subscriber info ")
                  .append(svrMeta1.Receiver_GConsumerIDS[i]).append(", ")
                  .append(svrMeta1.Receiver_ClientEntryIDS[i]).append(", ")
                  .append(svrMeta1.Receiver_LocalConsumerIDS[i]).append(", ")
                  .append(svrMeta1.Receiver_DestNameS[i]).toString());
        }
      }

      // DurableConsumers_P
      for (int i = 0; i < svrMeta1.Durable_ClientEntryIDS.length; i++) {
        // Durable records go through saveDurable, so an ID already in the list replaces the old
        // entry and its table row instead of adding a second one.
        result = saveDurable(svrMeta1.Durable_GConsumerIDS[i],
            svrMeta1.Durable_ClientEntryIDS[i],
            svrMeta1.Durable_LocalConsumerIDS[i], svrMeta1.Durable_DestNameS[i],
            svrMeta1.Durable_ClientIDS[i], svrMeta1.Durable_DurableNameS[i],
            null);

        if (result) {
          JMSServer
              .log(new StringBuffer().append(
                  "[JMS] PersistentConsumersTable success in adding Durable ubscriber info ")
                  .append(svrMeta1.Durable_GConsumerIDS[i]).append(", ")
                  .append(svrMeta1.Durable_ClientEntryIDS[i]).append(", ")
                  .append(svrMeta1.Durable_LocalConsumerIDS[i]).append(", ")
                  .append(svrMeta1.Durable_DestNameS[i]).append(", ").append(
                      svrMeta1.Durable_ClientIDS[i]).append(", ").append(
                      svrMeta1.Durable_DurableNameS[i]).toString());
        } else {
          JMSServer
              .log(new StringBuffer().append(
                  "[JMS] PersistentConsumersTable fail in adding Durable ubscriber info ")
                  .append(svrMeta1.Durable_GConsumerIDS[i]).append(", ")
                  .append(svrMeta1.Durable_ClientEntryIDS[i]).append(", ")
                  .append(svrMeta1.Durable_LocalConsumerIDS[i]).append(", ")
                  .append(svrMeta1.Durable_DestNameS[i]).append(", ").append(
                      svrMeta1.Durable_ClientIDS[i]).append(", ").append(
                      svrMeta1.Durable_DurableNameS[i]).toString());
        }
      }
    }
  }

  /**
   * Replaces every consumer array in svrMeta1 with a new one sized to the current list, then fills
   * it position by position, so index k of each array of one kind describes the same consumer. An
   * empty list still replaces the arrays, with zero-length ones. All three lists must be loaded
   * first.
   */
  public void setToMetaData1(ServerMetaData1 svrMeta1) {
    synchronized (this) {
      int listSize = 0;
      ConsumerInfo item = null;
      DurableConsmerInfo itemDurable = null;

      // listCount always moves in step with i, and it is reset before each kind so that every set
      // of arrays is filled from index 0.
      int listCount = 0;

      listSize = NonDurableConsumers_P.size();
      svrMeta1.NonDur_ClientEntryIDS = new int[listSize];
      svrMeta1.NonDur_DestNameS = new String[listSize];
      svrMeta1.NonDur_GConsumerIDS = new long[listSize];
      svrMeta1.NonDur_LocalConsumerIDS = new int[listSize];
      for (int i = 0; i < listSize; i++) {
        item = (ConsumerInfo) NonDurableConsumers_P.get(i);

        svrMeta1.NonDur_ClientEntryIDS[listCount] = item.ClientEntryID;
        svrMeta1.NonDur_DestNameS[listCount] = item.DestName;
        svrMeta1.NonDur_GConsumerIDS[listCount] = item.GConsumerID;
        svrMeta1.NonDur_LocalConsumerIDS[listCount++] = item.LocalConsumerID;
      }

      listCount = 0;
      listSize = ReceiverConsumers_P.size();
      svrMeta1.Receiver_ClientEntryIDS = new int[listSize];
      svrMeta1.Receiver_DestNameS = new String[listSize];
      svrMeta1.Receiver_GConsumerIDS = new long[listSize];
      svrMeta1.Receiver_LocalConsumerIDS = new int[listSize];
      for (int i = 0; i < listSize; i++) {
        item = (ConsumerInfo) ReceiverConsumers_P.get(i);

        svrMeta1.Receiver_ClientEntryIDS[listCount] = item.ClientEntryID;
        svrMeta1.Receiver_DestNameS[listCount] = item.DestName;
        svrMeta1.Receiver_GConsumerIDS[listCount] = item.GConsumerID;
        svrMeta1.Receiver_LocalConsumerIDS[listCount++] = item.LocalConsumerID;
      }

      listCount = 0;
      listSize = DurableConsumers_P.size();
      svrMeta1.Durable_ClientEntryIDS = new int[listSize];
      svrMeta1.Durable_DestNameS = new String[listSize];
      svrMeta1.Durable_GConsumerIDS = new long[listSize];
      svrMeta1.Durable_LocalConsumerIDS = new int[listSize];
      svrMeta1.Durable_ClientIDS = new String[listSize];
      svrMeta1.Durable_DurableNameS = new String[listSize];
      for (int i = 0; i < listSize; i++) {
        // Durable entries are read as DurableConsmerInfo because the two extra arrays, client IDs
        // and durable names, are filled only for this kind.
        itemDurable = (DurableConsmerInfo) DurableConsumers_P.get(i);

        svrMeta1.Durable_ClientEntryIDS[listCount] = itemDurable.ClientEntryID;
        svrMeta1.Durable_DestNameS[listCount] = itemDurable.DestName;
        svrMeta1.Durable_GConsumerIDS[listCount] = itemDurable.GConsumerID;
        svrMeta1.Durable_LocalConsumerIDS[listCount] = itemDurable.LocalConsumerID;
        svrMeta1.Durable_ClientIDS[listCount] = itemDurable.ClientID;
        svrMeta1.Durable_DurableNameS[listCount++] = itemDurable.DurableName;
      }
    }
  }

  /**
   * Appends to the list before writing the row, and the entry stays even if the insert fails,
   * because the result reports only the database step. No duplicate check is made here, unlike in
   * saveDurable.
   */
  public synchronized boolean saveNonDurable(long GConsumerID,
      int ClientEntryID, int LocalConsumerID, String DestName) {
    NonDurableConsumers_P.add(new ConsumerInfo(GConsumerID, ClientEntryID,
        LocalConsumerID, DestName));
    return saveToTargetTable(tb_NonDurable, GConsumerID, ClientEntryID, LocalConsumerID,
        DestName);
  }

  /**
   * Same path as saveNonDurable, but for the receiver list and table; a repeated GConsumerID
   * produces a repeated list entry.
   */
  public synchronized boolean saveReceiver(long GConsumerID,
      int ClientEntryID, int LocalConsumerID, String DestName) {
    ReceiverConsumers_P.add(new ConsumerInfo(GConsumerID, ClientEntryID,
        LocalConsumerID, DestName));
    return saveToTargetTable(tb_Receiver, GConsumerID, ClientEntryID, LocalConsumerID,
        DestName);
  }

  /**
   * Inserts one five-column row in table column order: GConsumerID as text, ClientEntryID,
   * LocalConsumerID, the destination name, and a Flag. Each call takes its own connection from the
   * DataSource and closes it in finally on every path.
   */
  private synchronized boolean saveToTargetTable(String TargetTableName,
      long GConsumerID, int ClientEntryID, int LocalConsumerID, String DestName) {
    PreparedStatement insert = null;
    boolean success = false;

    if (ds == null) {
      return false;
    }
    Connection conn = null;
    try {
      conn = ds.getConnection();

      // With the existence check enabled, a missing table makes the method return false before any
      // SQL runs; the finally block still closes the connection.
      if (DataSourceConfig.table_exist_check) {
        if (!PersistentUtil.isTableExist_notClose(TargetTableName, conn)) {
          return success;
        }
      }

      String sql = new StringBuffer().append(
          "insert into ").append(TargetTableName).append(
          " VALUES (?,?,?,?,?)").toString();

      insert = conn.prepareStatement(sql);
      insert.setString(1, String.valueOf(GConsumerID));
      insert.setInt(2, ClientEntryID);
      insert.setInt(3, LocalConsumerID);
      insert.setString(4, DestName);
      // New rows start with Flag 0, the unmarked state that both replace methods reset to and then
      // test for.
      insert.setInt(5, 0);

      insert.executeUpdate();

      // The statement is closed here and again in finally; closing an already closed JDBC
      // Statement has no effect, so the second call does nothing on this path.
      insert.close();
      success = true;
    } catch (Throwable ex) {
      ex.printStackTrace();
      JMSServer.log(4640, ex, 0);
      success = false;
    } finally {
      try {
        if (insert != null)
          insert.close();
      } catch (Throwable ex) {
        JMSServer.log(4641, ex, 0);
      }
      try {
        PersistentUtil.close(conn);
      } catch (Throwable ex) {
        JMSServer.log(4641, ex, 0);
      }
    }

    return success;
  }

  /**
   * Looks for an entry with the same GConsumerID. If one exists, it is removed and a new entry is
   * appended at the end, which changes the list order, and the stored row is deleted and inserted
   * again; otherwise the entry is appended and a row inserted. Either way the list changes before
   * the database is written, and only the database result is returned.
   */
  public synchronized boolean saveDurable(long GConsumerID, int ClientEntryID,
      int LocalConsumerID, String DestName, String ClientID,
      String DurableName, String Selector) {
    int pos = -1;

    DurableConsmerInfo info = null;
    // Only the first entry with a matching ID is found, so only that one is replaced.
    for (int i = 0; i < DurableConsumers_P.size(); i++) {
      info = (DurableConsmerInfo) DurableConsumers_P.get(i);
      if (info.GConsumerID == GConsumerID) {
        pos = i;
        break;
      }
    }

    if (pos != -1) {
      // duplicated GConsumerID

      // replace the old DurableConsmerInfo with the new one
      DurableConsumers_P.remove(pos);
      DurableConsumers_P.add(new DurableConsmerInfo(GConsumerID, ClientEntryID,
          LocalConsumerID, DestName, ClientID, DurableName));

      // replace the stored durable row with the new one
      return replaceDurableDB(GConsumerID, ClientEntryID, LocalConsumerID,
          DestName, ClientID, DurableName, Selector);
    } else {
      DurableConsumers_P.add(new DurableConsmerInfo(GConsumerID, ClientEntryID,
          LocalConsumerID, DestName, ClientID, DurableName));
      return saveDurableDB(GConsumerID, ClientEntryID, LocalConsumerID,
          DestName, ClientID, DurableName, Selector, false);
    }
  }

  /**
   * Thin wrapper that runs saveDurableDB in replace mode, which deletes the old row before
   * inserting.
   */
  private boolean replaceDurableDB(long GConsumerID, int ClientEntryID,
      int LocalConsumerID, String DestName, String ClientID,
      String DurableName, String Selector) {
    return saveDurableDB(GConsumerID, ClientEntryID, LocalConsumerID, DestName,
        ClientID, DurableName, Selector, true);
  }

  /**
   * Writes a seven-column row: GConsumerID as text, ClientEntryID, LocalConsumerID, destination,
   * client ID, durable name and a Flag of 0. The connection handling, existence check and error
   * rules are the same as in saveToTargetTable.
   */
  private boolean saveDurableDB(long GConsumerID, int ClientEntryID,
      int LocalConsumerID, String DestName, String ClientID,
      String DurableName, String Selector, boolean replace) {
    PreparedStatement insert = null;
    boolean success = false;

    if (ds == null) {
      return false;
    }
    Connection conn = null;
    try {
      conn = ds.getConnection();

      if (DataSourceConfig.table_exist_check) {
        if (!PersistentUtil.isTableExist_notClose(tb_Durable, conn)) {
          return success;
        }
      }

      // In replace mode the delete runs as its own statement before the insert, so an insert that
      // then fails is reported as false after the delete has already been issued.
      if (replace) {
        // delete the old entry
        String sql = new StringBuffer().append(
            "delete from ").append(tb_Durable).append(" where GConsumerID = '")
            .append(String.valueOf(GConsumerID)).append("'").toString();
        // GConsumerID is matched as a quoted string literal, the same text that the insert writes
        // with String.valueOf; for example, ID 42 is compared as '42'.
        PersistentUtil.doUpdateQuery(conn, sql);
      }

      // add the new entry
      String sql = new StringBuffer().append("insert into ").append(
          tb_Durable).append(" VALUES (?,?,?,?,?,?,?)").toString();

      insert = conn.prepareStatement(sql);
      insert.setString(1, String.valueOf(GConsumerID));
      insert.setInt(2, ClientEntryID);
      insert.setInt(3, LocalConsumerID);
      insert.setString(4, DestName);
      insert.setString(5, ClientID);
      insert.setString(6, DurableName);
      insert.setInt(7, 0);

      insert.executeUpdate();

      insert.close();
      success = true;
    } catch (Throwable ex) {
      ex.printStackTrace();
      JMSServer.log(4640, ex, 0);
      success = false;
    } finally {
      try {
        if (insert != null)
          insert.close();
      } catch (Throwable ex) {
        JMSServer.log(4641, ex, 0);
      }
      try {
        PersistentUtil.close(conn);
      } catch (Throwable ex) {
        JMSServer.log(4641, ex, 0);
      }
    }

    return success;
  }

  /**
   * Removes every listed ID from the list and then deletes their rows. The list step's result is
   * ignored and only the table result is returned, so a null or empty array returns false.
   */
  public synchronized boolean deleteNonDurable(long GConsumerIDs[]) {
    deleteTargetList(NonDurableConsumers_P, GConsumerIDs);
    return deleteTargetTable(tb_NonDurable, GConsumerIDs);
  }

  public synchronized boolean deleteReceiver(long GConsumerIDs[]) {
    deleteTargetList(ReceiverConsumers_P, GConsumerIDs);
    return deleteTargetTable(tb_Receiver, GConsumerIDs);
  }

  /**
   * Marks with 1 each list position whose GConsumerID appears in GConsumerIDs, then removes the
   * marked positions from the highest index down. Returns false without changing anything when
   * either side is null or empty, and true otherwise, even if nothing matched. Example: list IDs
   * [5, 7, 9] and GConsumerIDs [9, 7] give marks [0, 1, 1]; removing index 2 and then index 1
   * leaves [5], whereas removing index 1 first would shift 9 down and leave index 2 out of range.
   */
  private synchronized boolean deleteTargetList(ArrayList TargetList,
      long GConsumerIDs[]) {
    if (TargetList == null || TargetList.size() == 0 || GConsumerIDs == null
        || GConsumerIDs.length == 0) {
      return false;
    }
    ConsumerInfo info = null;
    int ToDeleteList[] = new int[TargetList.size()];
    for (int i = 0; i < TargetList.size(); i++) {
      info = (ConsumerInfo) TargetList.get(i);
      // The inner loop stops at the first matching ID. Each non-matching ID writes 0, which is
      // also the array's default, so a position ends as 1 only when some ID matched.
      for (int j = 0; j < GConsumerIDs.length; j++) {
        if (GConsumerIDs[j] == info.GConsumerID) {
          ToDeleteList[i] = 1;
          break;
        } else {
          ToDeleteList[i] = 0;
        }
      }
    }

    // start deleting from the end so the remaining indexes stay valid
    for (int i = ToDeleteList.length - 1; i >= 0; i--) {
      if (ToDeleteList[i] == 1) {
        TargetList.remove(i);
      }
    }

    return true;
  }

  /**
   * Issues one delete statement per ID over a single connection. The first failure stops the loop,
   * is logged and returns false, with the earlier deletes already issued. Returns true even when
   * no row matched.
   */
  private synchronized boolean deleteTargetTable(String TargetTableName,
                                                 long GConsumerIDs[]) {
    PreparedStatement delete = null;
    String tableName = null;
    boolean success = false;
    if (GConsumerIDs == null || GConsumerIDs.length == 0) {
      return false;
    }

    if (ds == null) {
      return false;
    }

    Connection conn = null;
    try {
      conn = ds.getConnection();

      for (int i = 0; i < GConsumerIDs.length; i++) {
        // Prepare and execute SQL sentence
        String sql = new StringBuffer().append(
            "delete from ").append(TargetTableName).append(
            " where GConsumerID = '").append(String.valueOf(GConsumerIDs[i]))
            .append("'").toString();
        PersistentUtil.doUpdateQuery(conn, sql);
      }

      success = true;
    } catch (Throwable ex) {
      JMSServer.log(4642, ex, 0);
      success = false;
    } finally {
      try {
        PersistentUtil.close(conn);
      } catch (Throwable ex) {
        JMSServer.log(4641, ex, 0);
      }
    }

    return success;
  }

  /**
   * Single-ID form: the list removal goes through the array version of deleteTargetList, and the
   * table delete through the single-ID deleteTargetTable.
   */
  public synchronized boolean deleteNonDurable(long GConsumerID) {
    long[] tmGConsumerIDs = new long[1];
    tmGConsumerIDs[0] = GConsumerID;
    deleteTargetList(NonDurableConsumers_P, tmGConsumerIDs);
    return deleteTargetTable(tb_NonDurable, GConsumerID);
  }

  /**
   * Unlike the non-durable and receiver kinds, durable subscribers have only this single-ID
   * delete; the returned value reflects only the table delete.
   */
  public synchronized boolean deleteDurable(long GConsumerID) {
    long[] tmGConsumerIDs = new long[1];
    tmGConsumerIDs[0] = GConsumerID;
    deleteTargetList(DurableConsumers_P, tmGConsumerIDs);
    return deleteTargetTable(tb_Durable, GConsumerID);
  }

  public synchronized boolean deleteReceiver(long GConsumerID) {
    long[] tmGConsumerIDs = new long[1];
    tmGConsumerIDs[0] = GConsumerID;
    deleteTargetList(ReceiverConsumers_P, tmGConsumerIDs);
    return deleteTargetTable(tb_Receiver, GConsumerID);
  }

  /**
   * Same as the array form for one ID, but without an input check. True means the statement ran,
   * not that a matching row existed.
   */
  private synchronized boolean deleteTargetTable(String TargetTableName,
                                                 long GConsumerID) {
    PreparedStatement delete = null;
    String tableName = null;
    boolean success = false;

    if (ds == null) {
      return false;
    }
    Connection conn = null;
    try {
      conn = ds.getConnection();
      // Prepare and execute SQL sentence
      String sql = new StringBuffer().append(
          "delete from ").append(TargetTableName).append(
          " where GConsumerID = '").append(String.valueOf(GConsumerID)).append(
          "'").toString();
      PersistentUtil.doUpdateQuery(conn, sql);
      success = true;
    } catch (Throwable ex) {
      JMSServer.log(4642, ex, 0);
      success = false;
    } finally {
      try {
        PersistentUtil.close(conn);
      } catch (Throwable ex) {
        JMSServer.log(4641, ex, 0);
      }
    }

    return success;
  }

  /**
   * Changes ClientEntryID in all three tables, mapping oldClientEntryIDs[i] to
   * newClientEntryIDs[i]. The arrays must be non-null, non-empty and equal in length, or false is
   * returned before the database is touched. The in-memory lists are not updated, so their
   * ClientEntryIDs differ from the tables until initPersistentConsumers reloads them.
   */
  public synchronized boolean replaceClientEntryIDs( int[] oldClientEntryIDs , int[] newClientEntryIDs )

  {
    PreparedStatement stmt = null;
    boolean success = false;


    // check the validation of input
    if( oldClientEntryIDs == null || newClientEntryIDs == null || oldClientEntryIDs.length != newClientEntryIDs.length || oldClientEntryIDs.length == 0 )
    {
      return false;
    }

    if( ds == null )
    {
      return false;
    }

    Connection conn = null;
    try
    {
      // The Flag reset and every update below run as separate statements on this one connection,
      // and the first failure skips all that follow.
      conn = ds.getConnection();

      // reset Flag in each table
      PersistentUtil.doUpdateQuery( conn , new StringBuffer().append( "UPDATE " ).append( tb_NonDurable ).append(
          " SET Flag = 0  WHERE GConsumerID <> '-1' " ).toString() );
      // The reset skips rows whose GConsumerID is '-1', so such a row takes part in the loop below
      // only if its Flag is already 0.
      PersistentUtil.doUpdateQuery( conn , new StringBuffer().append( "UPDATE " ).append( tb_Durable ).append(
          " SET Flag = 0  WHERE GConsumerID <> '-1' " ).toString() );
      PersistentUtil.doUpdateQuery( conn , new StringBuffer().append( "UPDATE " ).append( tb_Receiver ).append(
          " SET Flag = 0  WHERE GConsumerID <> '-1' " ).toString() );


      // Example: old [1, 2] and new [2, 3]. Pair 0 moves rows holding 1 to 2 and flags them; pair
      // 1 then changes only unflagged rows holding 2 to 3, so the rows that began as 1 end at 2,
      // not 3. Without the Flag test they would be moved twice.
      for( int i = 0 ; i < oldClientEntryIDs.length ; i++ )
      {
        // update tables with new Client Entry IDs
        // if a same row has been changed, its Flag should be 1, so this row will not be updated again

        // update NonDurable table
        PersistentUtil.doUpdateQuery( conn , new StringBuffer().append( "UPDATE " ).append( tb_NonDurable ).append(
                " SET ClientEntryID = " ).append( newClientEntryIDs[ i ] ).append(
                " , Flag = 1  WHERE Flag = 0 and ClientEntryID = " ).append( oldClientEntryIDs[ i ] ).toString() );
        // update Durable table
        PersistentUtil.doUpdateQuery( conn , new StringBuffer().append( "UPDATE " ).append( tb_Durable ).append(
                " SET ClientEntryID = " ).append( newClientEntryIDs[ i ] ).append(
                " , Flag = 1  WHERE Flag = 0 and ClientEntryID = " ).append( oldClientEntryIDs[ i ] ).toString() );
        // update Receiver table
        PersistentUtil.doUpdateQuery( conn , new StringBuffer().append( "UPDATE " ).append( tb_Receiver ).append(
                " SET ClientEntryID = " ).append( newClientEntryIDs[ i ] ).append(
                " , Flag = 1  WHERE Flag = 0 and ClientEntryID = " ).append( oldClientEntryIDs[ i ] ).toString() );
      }

      // True means every statement ran; it says nothing about how many rows each one matched.
      success = true;
    }
    catch( Throwable ex )
    {
      ex.printStackTrace();
      JMSServer.log( 4643 , ex , 0 );
      success = false;
    }
    finally
    {
      try
      {
        PersistentUtil.close( conn );
      }
      catch( Throwable ex )
      {
        JMSServer.log( 4641 , ex , 0 );
      }
    }

    return success;
  }

  /**
   * Renames GConsumerIDs table by table, pairing old[i] with new[i] within each category. A
   * category whose old array is null or empty is skipped, but the Flag reset at the start still
   * touches all three tables. Lengths are compared only when both arrays of a pair are non-null.
   * Of the in-memory lists only the durable one follows the tables.
   */
  public synchronized boolean replaceGConsumerIDs( long[] oldGConsumerIDsNonDurable ,
                                                   long[] newGConsumerIDsNonDurable ,
                                                   long[] oldGConsumerIDsDurable ,
                                                   long[] newGConsumerIDsDurable ,
                                                   long[] oldGConsumerIDsReceiver ,
                                                   long[] newGConsumerIDsReceiver )

  {
    PreparedStatement stmt = null;
    boolean        success = false;

    // check the validation of input
    if( ( ( oldGConsumerIDsNonDurable != null && newGConsumerIDsNonDurable != null ) && ( oldGConsumerIDsNonDurable.length != newGConsumerIDsNonDurable.length ) ) ||
        ( ( oldGConsumerIDsDurable != null && newGConsumerIDsDurable != null ) && ( oldGConsumerIDsDurable.length != newGConsumerIDsDurable.length ) ) ||
        ( ( oldGConsumerIDsReceiver != null && newGConsumerIDsReceiver != null ) && ( oldGConsumerIDsReceiver.length != newGConsumerIDsReceiver.length ) ) )
    {
      return false;
    }

    if( ds == null )
    {
      return false;
    }

    Connection conn = null;
    try
    {
      // As in replaceClientEntryIDs, the Flag reset and every rename below run as separate
      // statements on this connection, and the first failure skips the rest and returns false.
      conn = ds.getConnection();

      // reset Flag in each table
      PersistentUtil.doUpdateQuery( conn , new StringBuffer().append( "UPDATE " ).append( tb_NonDurable ).append(
          " SET Flag = 0  WHERE GConsumerID <> '-1' " ).toString() );
      PersistentUtil.doUpdateQuery( conn , new StringBuffer().append( "UPDATE " ).append( tb_Durable ).append(
          " SET Flag = 0  WHERE GConsumerID <> '-1' " ).toString() );
      PersistentUtil.doUpdateQuery( conn , new StringBuffer().append( "UPDATE " ).append( tb_Receiver ).append(
          " SET Flag = 0  WHERE GConsumerID <> '-1' " ).toString() );


      // replace old G CosumerIDs for non-Durable Consumers with new ones
      if( oldGConsumerIDsNonDurable != null && oldGConsumerIDsNonDurable.length > 0 )
      {
        JMSServer.log( new StringBuffer().append( "[JMSServer] relacing non durable of " ).append( tb_NonDurable ).toString() );
        // Each mapping is logged before any update for this kind runs, so the log shows the
        // intended renames even if a later update fails.
        for (int d = 0; d < oldGConsumerIDsNonDurable.length; d++)
        {
          JMSServer.log(new StringBuffer().append("[JMSServer]     ").append(oldGConsumerIDsNonDurable[ d ]).append(" ---> ").
          append(newGConsumerIDsNonDurable[ d ]).toString());
        }
        // The Flag test lets IDs be swapped. With old [10, 20] and new [20, 10], row 10 first
        // becomes 20 with Flag 1, then only the unflagged row 20 becomes 10, so the two rows trade
        // IDs instead of both ending at 10.
        for( int i = 0 ; i < oldGConsumerIDsNonDurable.length ; i++ )
        {
          // update table with new G CosumerIDs
          PersistentUtil.doUpdateQuery( conn , new StringBuffer().append( "UPDATE " ).append( tb_NonDurable ).append(
              " SET GConsumerID = '" ).append( String.valueOf( newGConsumerIDsNonDurable[ i ] ) ).
              append( "' , Flag = 1  WHERE Flag = 0 and GConsumerID = '" ).append( String.valueOf( oldGConsumerIDsNonDurable[ i ] ) ).append( "'" ).toString() );
        }
      }

      if( oldGConsumerIDsDurable != null && oldGConsumerIDsDurable.length > 0 )
      {
        JMSServer.log( new StringBuffer().append( "[JMSServer] relacing durable of " ).append( tb_Durable ).toString() );
        for (int d = 0; d < oldGConsumerIDsDurable.length; d++)
        {
          JMSServer.log(new StringBuffer().append("[JMSServer]     ").append(oldGConsumerIDsDurable[ d ]).append(" ---> ").
          append(newGConsumerIDsDurable[ d ]).toString());
        }
        for( int i = 0 ; i < oldGConsumerIDsDurable.length ; i++ )
        {
          // update table with new G CosumerIDs
          PersistentUtil.doUpdateQuery( conn , new StringBuffer().append( "UPDATE " ).append( tb_Durable ).append(
              " SET GConsumerID = '" ).append( String.valueOf( newGConsumerIDsDurable[ i ] ) ).
              append( "' , Flag = 1  WHERE Flag = 0 and GConsumerID = '" ).append( String.valueOf( oldGConsumerIDsDurable[ i ] ) ).append( "'" ).toString() );
        }
        // the loaded durable list follows the table, so lookups return the new ids
        for( int k = 0 ; DurableConsumers_P != null && k < DurableConsumers_P.size() ; k++ )
        {
          // Each entry takes the new ID of the first pair whose old ID matches it, and the break
          // stops a later pair from renaming it again, matching the Flag rule in the table; the
          // swap example above turns entries 10 and 20 into 20 and 10.
          DurableConsmerInfo info = (DurableConsmerInfo) DurableConsumers_P.get( k );
          for( int i = 0 ; i < oldGConsumerIDsDurable.length ; i++ )
          {
            if( info.GConsumerID == oldGConsumerIDsDurable[ i ] )
            {
              info.GConsumerID = newGConsumerIDsDurable[ i ];
              break;
            }
          }
        }
      }

      if( oldGConsumerIDsReceiver != null && oldGConsumerIDsReceiver.length > 0 )
      {
        JMSServer.log( new StringBuffer().append( "[JMSServer] relacing receiver of " ).append( tb_Receiver ).toString() );
        for (int d = 0; d < oldGConsumerIDsReceiver.length; d++)
        {
          JMSServer.log(new StringBuffer().append("[JMSServer]      ").append(oldGConsumerIDsReceiver[ d ]).append(" ---> ").
          append(newGConsumerIDsReceiver[ d ]).toString());
        }
        // Here the old ID is appended as a long without String.valueOf; StringBuffer writes the
        // same decimal digits, so the literal matches the form the other branches use.
        for( int i = 0 ; i < oldGConsumerIDsReceiver.length ; i++ )
        {
          // update table with new G CosumerIDs
          PersistentUtil.doUpdateQuery( conn , new StringBuffer().append( "UPDATE " ).append( tb_Receiver ).append(
              " SET GConsumerID = '" ).append( String.valueOf( newGConsumerIDsReceiver[ i ] ) ).
              append( "' , Flag = 1  WHERE Flag = 0 and GConsumerID = '" ).append( oldGConsumerIDsReceiver[ i ] ).append( "'" ).toString() );
        }
      }


      // Reaching this point means every issued statement ran; a kind whose old array was null or
      // empty simply contributed no renames.
      success = true;
    }
    catch( Throwable ex )
    {
      ex.printStackTrace();
      JMSServer.log( 4643 , ex , 0 );
      success = false;
    }
    finally
    {
      try
      {
        PersistentUtil.close( conn );
      }
      catch( Throwable ex )
      {
        JMSServer.log( 4641 , ex , 0 );
      }
    }

    return success;
  }

  /**
   * Both helpers read a whole table into a new list of ConsumerInfo, which initPersistentConsumers
   * then stores as the live list.
   */
  private synchronized ArrayList getNonDurableConsumers() {
    return getConsumersTargetTable(tb_NonDurable);
  }

  private synchronized ArrayList getReceiverConsumers() {
    return getConsumersTargetTable(tb_Receiver);
  }

  /**
   * Reads every row of the named table and rebuilds each ConsumerInfo from the columns
   * GConsumerID, stored as text and parsed back to long, ClientEntryID, LocalConsumerID and
   * Destination. Never returns null: a null DataSource, a missing table under the existence check,
   * or any error gives back the list built so far, which may be empty or hold only the rows read
   * before the failure.
   */
  private synchronized ArrayList getConsumersTargetTable(String tableName) {
    ArrayList consumers = new ArrayList();
    PreparedStatement query = null;
    ResultSet result = null;

    if (ds == null) {
      return consumers;
    }

    Connection conn = null;
    try {
      conn = ds.getConnection();

      if (DataSourceConfig.table_exist_check) {
        if (!PersistentUtil.isTableExist_notClose(tableName, conn)) {
          return consumers;
        }
      }

      // Prepare and Execute the SQL sentence
      String sql = new StringBuffer().append("select * from ").append(tableName)
          .toString();
      query = conn.prepareStatement(sql);

      result = query.executeQuery();
      // add each stored consumer of the table to the list
      while (result.next()) {
        // Long.parseLong throws on a stored ID that is not a decimal number; the catch below then
        // ends the read and keeps the rows gathered so far.
        long _GConsumerID = Long.parseLong(result.getString("GConsumerID"));
        int _ClientEntryID = result.getInt("ClientEntryID");
        int _LocalConsumerID = result.getInt("LocalConsumerID");
        String _Destination = result.getString("Destination");
        consumers.add(new ConsumerInfo(_GConsumerID, _ClientEntryID,
            _LocalConsumerID, _Destination));
        JMSServer.log(new StringBuffer().append(
            "[JMS] Add consumer from ").append(tableName).append(
            ", (GConsumerID:").append(_GConsumerID).append(", _ClientEntryID:")
            .append(_ClientEntryID).append(", _LocalConsumerID:").append(
            _LocalConsumerID).append(", _Destination:").append(_Destination)
            .toString());
      }

      // The result set and statement are closed here and again in finally; closing an already
      // closed ResultSet or Statement has no effect under JDBC.
      try {
        if (result != null)
          result.close();
      } catch (Exception ex) {
        JMSServer.log(4645, ex, 0);
      }

      if (query != null) {
        try {
          query.close();
        } catch (SQLException ex) {
          JMSServer.log(4646, ex, 0);
        }
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
      JMSServer.log(4644, ex, 0);
    } finally {
      try {
        if (result != null)
          result.close();
      } catch (Exception ex) {
        JMSServer.log(4645, ex, 0);
      }
      try {
        if (query != null)
          query.close();
      } catch (SQLException ex) {
        JMSServer.log(4646, ex, 0);
      }
      try {
        PersistentUtil.close(conn);
      } catch (Throwable ex) {
        JMSServer.log(4641, ex, 0);
      }
    }
    return consumers;
  }

  /**
   * Replaces all three lists with new ones read from the tables, discarding whatever was held
   * before, including any entries whose inserts had failed. If the database cannot be read, the
   * lists become empty rather than null, so later methods can still run.
   */
  public synchronized void initPersistentConsumers() {
    NonDurableConsumers_P = getNonDurableConsumers();
    DurableConsumers_P = getDurableConsumers();
    ReceiverConsumers_P = getReceiverConsumers();
  }

  /**
   * Finds a durable subscriber by destination and client ID, both compared exactly, and by durable
   * name compared without regard to case. Returns the first match's GConsumerID, or -1 when none
   * matches or the list is not loaded; for example, a stored name subA matches a request for SUBA
   * on the same destination and client.
   */
  public synchronized long getDurableGConsumerID(String DestName,
      String ClientID, String DurableName) {
    if (DurableConsumers_P == null) {
      return -1;
    }

    DurableConsmerInfo info = null;
    for (int i = 0; i < DurableConsumers_P.size(); i++) {
      info = (DurableConsmerInfo) DurableConsumers_P.get(i);
      if (info.DestName.equals(DestName) && info.ClientID.equals(ClientID)
          && info.DurableName.equalsIgnoreCase(DurableName)) {
        return info.GConsumerID;
      }
    }
    return -1;
  }

  /**
   * Non-durable consumers are found by the pair of ClientEntryID and LocalConsumerID, not by
   * destination.
   */
  public synchronized long getNonDurableGConsumerID(int ClientEntryID,
      int LocalConsumerID) {
    return getGConsumerIDTaretList(ClientEntryID, LocalConsumerID,
        NonDurableConsumers_P);
  }

  public synchronized long getReceiverGConsumerID(int ClientEntryID,
      int LocalConsumerID) {
    return getGConsumerIDTaretList(ClientEntryID, LocalConsumerID,
        ReceiverConsumers_P);
  }

  /**
   * Scans in list order and returns the GConsumerID of the first entry that matches both IDs; -1
   * means there was no match or the list has not been loaded.
   */
  private synchronized long getGConsumerIDTaretList(int ClientEntryID,
      int LocalConsumerID, ArrayList targetList) {
    if (targetList == null) {
      return -1;
    }
    ConsumerInfo info = null;
    for (int i = 0; i < targetList.size(); i++) {
      info = (ConsumerInfo) targetList.get(i);
      if (info.ClientEntryID == ClientEntryID
          && info.LocalConsumerID == LocalConsumerID) {
        return info.GConsumerID;
      }
    }
    return -1;
  }

  /**
   * Durable counterpart of getConsumersTargetTable that also reads ClientID and DurableName. The
   * same failure rules apply, so it returns an empty or partial list rather than null.
   */
  private synchronized ArrayList getDurableConsumers() {
    ArrayList consumers = new ArrayList();
    PreparedStatement query = null;
    ResultSet result = null;

    if (ds == null) {
      return consumers;
    }

    Connection conn = null;
    try {
      conn = ds.getConnection();

      if (DataSourceConfig.table_exist_check) {
        if (!PersistentUtil.isTableExist_notClose(tb_Durable, conn)) {
          return consumers;
        }
      }

      // Prepare and Execute the SQL sentence
      String sql = new StringBuffer().append("select * from ").append(
          tb_Durable).toString();
      query = conn.prepareStatement(sql);
      result = query.executeQuery();

      // add each stored durable subscriber to the list
      while (result.next()) {
        // As with the other tables, a non-numeric stored ID makes parseLong throw, which ends the
        // read with the subscribers gathered so far.
        long _GConsumerID = Long.parseLong(result.getString("GConsumerID"));
        int _ClientEntryID = result.getInt("ClientEntryID");
        int _LocalConsumerID = result.getInt("LocalConsumerID");
        String _Destination = result.getString("Destination");
        String _ClientID = result.getString("ClientID");
        String _DurableName = result.getString("DurableName");
        consumers.add(new DurableConsmerInfo(_GConsumerID, _ClientEntryID,
            _LocalConsumerID, _Destination, _ClientID, _DurableName));
        JMSServer.log(new StringBuffer().append(
            "[JMS] Add durable subscriber (GConsumerID:").append(_GConsumerID)
            .append(", _ClientEntryID:").append(_ClientEntryID).append(
                ", _LocalConsumerID:").append(_LocalConsumerID).append(
                ", _Destination:").append(_Destination).append(", _ClientID:")
            .append(_ClientID).append(", _DurableName:").append(_DurableName)
            .toString());
      }

      try {
        if (result != null)
          result.close();
      } catch (Exception ex) {
        JMSServer.log(4645, ex, 0);
      }

      if (query != null) {
        try {
          query.close();
        } catch (SQLException ex) {
          JMSServer.log(4646, ex, 0);
        }
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
      JMSServer.log(4644, ex, 0);
    } finally {
      try {
        if (result != null)
          result.close();
      } catch (Exception ex) {
        JMSServer.log(4645, ex, 0);
      }
      try {
        if (query != null)
          query.close();
      } catch (SQLException ex) {
        JMSServer.log(4646, ex, 0);
      }
      try {
        PersistentUtil.close(conn);
      } catch (Throwable ex) {
        JMSServer.log(4641, ex, 0);
      }
    }
    return consumers;
  }
}
