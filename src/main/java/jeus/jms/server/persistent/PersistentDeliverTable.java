/*
 * Records, for one topic destination, which consumers each persisted message still has to reach,
 * in a database table obtained through the server's DataSource.
 * DataSourceConfig.newDeliverListFormat picks one of two layouts. The old layout keeps one row per
 * message/consumer pair and is written synchronously over JDBC. The new layout keeps one row per
 * message holding a binary deliver list; public calls only queue the message ID to the inner
 * DeliverManager, whose worker reads the current MessageDeliverEntry from the TopicMessageTable
 * and inserts, updates or deletes that row. On startup getMessagesGConsumerIDs reads the table
 * back and gathers the pairs already marked delivered.
 */
package jeus.jms.server.persistent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.sql.DataSource;

import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.util.ThreadPool;
import jeus.jms.server.JMSServer;
import jeus.jms.server.config.DataSourceConfig;
import jeus.jms.server.manager.ManagerConnector;
import jeus.jms.server.manager.TopicManager;
import jeus.jms.server.message.MessageDeliverEntry;
import jeus.jms.server.message.TopicMessageTable;
import jeus.jms.server.transaction.txContext;
import jeus.util.Logger;

/**
 * Each instance serves one destination and its table; the static ds, the store settings and the
 * static helpers are shared by all instances.
 */
public class PersistentDeliverTable implements DeliverListStorabe {
    /**
     * Destination name given to the constructor; it is used to look up the deliver table name and
     * in log text.
     */
    private String DestinationName;
    /**
     * Resolved deliver-table name, with JMSServer.dbTableNamePrefix in front when a prefix is set;
     * it stays null when no DataSource is available.
     */
    private String tableName;
    /**
     * Static and shared; every constructor overwrites it with JMSServer.getDataSource(). When it
     * is null, most writes return false and reads return an empty table.
     */
    private static DataSource ds;
    /**
     * Filled during loading with MessageConsumerInfo entries for consumers already marked
     * delivered. freeDeliveredMsgIDsGConsumerIDs sets it to null, and containsDeliverList treats
     * null as empty.
     */
    private ArrayList deliveredMsgIDsGConsumerIDs = new ArrayList();
    /**
     * Exists only when newDeliverListFormat is on; in the old format it stays null and no method
     * reaches it.
     */
    private DeliverManager manager;
    /**
     * Longest time in milliseconds that a synchronous caller, or a batching worker, waits for a
     * store; read from a server parameter with a default of 80.
     */
    static final private long DefaultStoreInterval =
            ThreadPool.getLongParamValue(
                    "jeus.jms.server.persistent.DefaultStoreInterval", 80);
    /**
     * Batch size the worker waits to collect before writing when WaitStore is on; default 3.
     */
    static final private int DefaultStoreCount =
            ThreadPool.getIntParamValue(
                    "jeus.jms.server.threadpool.DefaultStoreCount", 3);
    /**
     * When true, the worker writes through dedicatedCon instead of opening and closing a
     * connection for each write.
     */
    static private boolean DedicatedStoreConnection = false;
    /**
     * When true, the worker holds each batch until DefaultStoreCount requests are pending or
     * DefaultStoreInterval has passed.
     */
    static private boolean WaitStore = false;
    static {
        // Both flags are read once, when the class loads, so changing the parameters later has no
        // effect.
        DedicatedStoreConnection =
                ThreadPool.getBooleanParamValue(
                        "jeus.jms.server.DedicatedStoreConnection", false);
        WaitStore =
                ThreadPool.getBooleanParamValue("jeus.jms.server.WaitStore",
                        false);
    }
    /**
     * Opened in the constructor only when DedicatedStoreConnection is set and a DataSource exists;
     * it stays null if opening fails, and close() releases it.
     */
    Connection dedicatedCon = null;

    /**
     * Resolves the table name, creates the table and a messageID index, then sets up the manager
     * and the optional dedicated connection. If the first getConnection fails, the early return
     * skips both the manager and dedicatedCon.
     */
    public PersistentDeliverTable(String Dest) {
        ds = JMSServer.getDataSource();
        DestinationName = Dest;

        // Without a DataSource no table is created and tableName stays null; later calls then
        // return false through their own ds checks.
        if (ds != null) {
            Connection tpConn = null;
            try {
                tpConn = ds.getConnection();
            } catch (Throwable ex) {
                // tpConn is still null here because getConnection threw, so this close has nothing
                // to release.
                PersistentUtil.close(tpConn);
                JMSServer
                        .log(("[JMS] PersistentDeliverTable could not get java.sql.Connection from datasource for "
                                + Dest));
                return;
            }
            try {
                try {
                    // If the lookup fails it is only logged and construction goes on with whatever
                    // tableName holds.
                    tableName = PersistentUtil.getDeliverTableName(tpConn, DestinationName);
                } catch (Exception ex) {
                    JMSServer.log(
                            "[JMS] PersistentDeliverTable. cannot get deliver table name",
                            ex);
                }
                // The prefix is added after the lookup, so the lookup sees the unprefixed
                // destination name.
                if (JMSServer.dbTableNamePrefix != null) {
                    tableName = (JMSServer.dbTableNamePrefix + tableName);
                }
                // The _notClose helper leaves tpConn open; the finally block below closes it.
                PersistentUtil.createTable_notClose(tableName, tpConn);
            } finally {
                PersistentUtil.close(tpConn);
            }
            // Runs after tpConn is closed because createIndex takes the DataSource and manages its
            // own connection; every delete and update below filters on messageID.
            DataSourceConfig.createIndex(ds, tableName, "messageID");
        }

        // Created after the table exists, but JMSServer.execute starts it only when the first
        // request arrives.
        if (DataSourceConfig.newDeliverListFormat) {
            manager = new DeliverManager();
        }

        // Failure here is only logged; dedicatedCon then stays null while DedicatedStoreConnection
        // is still true.
        if (DedicatedStoreConnection && ds != null) {
            try {
                dedicatedCon = ds.getConnection();
            } catch (SQLException ex) {
                JMSServer
                        .log(("[JMS] PersistentDeliverTable could not get java.sql.Connection from datasource for "
                                + Dest));
            }
        }
    }

    /**
     * Only meaningful in the new format, where manager exists. It has to be set before the first
     * request runs, because the worker reads every entry from this table.
     */
    public void setTopicMessageTable(TopicMessageTable _topicMessageTable) {
        manager.topicMessageTable = _topicMessageTable;

    }

    /**
     * In the new format only messageID is used: the worker later reads the whole delivery state
     * from the TopicMessageTable. The result true means the request was queued. In async mode the
     * caller returns at once; in sync mode it may wait up to DefaultStoreInterval.
     */
    public boolean save(String messageID, long GConsumerIDs[],
                        ArrayList consumers) {
        if (DataSourceConfig.newDeliverListFormat) {
            if (ds == null)
                return false;
            if (DataSourceConfig.asyncDataWrite) {
                manager.doRequest(messageID);
            } else {
                manager.doRequest(new PRequest(messageID));
            }
            return true;
        } else
            return save_old(messageID, GConsumerIDs, consumers);
    }

    /**
     * Inserts one row per consumer, with the ID stored as a string and two trailing integer
     * columns set to 0. Example: messageID "m1", GConsumerIDs {5,7} and consumers [Long 9] insert
     * three rows. Both inputs null returns false; empty inputs insert nothing and return true.
     */
    private synchronized boolean save_old(String messageID,
                                          long GConsumerIDs[], ArrayList consumers) {
        PreparedStatement insert = null;
        boolean success = false;
        if ((GConsumerIDs == null) && (consumers == null)) {
            return false;
        }
        if (ds == null)
            return false;
        Connection conn = null;
        try {
            conn = ds.getConnection();
            String sql = "insert into " + tableName + " VALUES (?,?,?,?)";
            // A new PreparedStatement is made and closed for each row, so each insert is its own
            // statement on the shared connection.
            if (GConsumerIDs != null && GConsumerIDs.length != 0) {
                for (int i = 0; i < GConsumerIDs.length; i++) {
                    insert = conn.prepareStatement(sql);
                    insert.setString(1, messageID);
                    insert.setString(2, String.valueOf(GConsumerIDs[i]));
                    insert.setInt(3, 0);
                    insert.setInt(4, 0);
                    insert.executeUpdate();//may throw SQLException
                    insert.close();
                }
            }

            if (consumers != null && consumers.size() != 0) {
                for (int i = 0; i < consumers.size(); i++) {
                    // Elements are either a Long consumer ID or a ManagerConnector that supplies
                    // one; any other type fails the cast and ends in the catch below with false.
                    Object mcObj = consumers.get(i);
                    if (mcObj instanceof Long) {
                        insert = conn.prepareStatement(sql);
                        insert.setString(1, messageID);
                        insert.setString(2, String
                                .valueOf(((Long) mcObj).longValue()));
                        insert.setInt(3, 0);
                        insert.setInt(4, 0);
                        insert.executeUpdate();//may throw SQLException
                        insert.close();
                    } else {
                        ManagerConnector mcObj2 = (ManagerConnector) mcObj;
                        insert = conn.prepareStatement(sql);
                        insert.setString(1, messageID);
                        insert.setString(2, String.valueOf(mcObj2
                                .getGConsumerID()));
                        insert.setInt(3, 0);
                        insert.setInt(4, 0);
                        insert.executeUpdate();//may throw SQLException
                        insert.close();
                    }
                }

            }

            success = true;

        } catch (Throwable ex) {
            ex.printStackTrace();
            JMSServer.log(4620, ex, 0);
            success = false;
        } finally {
            try {
                PersistentUtil.close(conn);
            } catch (Throwable ex) {
                JMSServer.log(4621, ex, 0);
            }
            // Returning from finally makes success the result in every path, including when close
            // throws.
            return success;
        }

    }

    /**
     * Same dispatch as the two-argument save; in the new format _txCxt is ignored and the write
     * happens in the worker, outside the transaction.
     */
    public boolean save(String messageID, long GConsumerIDs[],
                        ArrayList consumers, txContext _txCxt) {
        if (DataSourceConfig.newDeliverListFormat) {
            if (ds == null)
                return false;
            if (DataSourceConfig.asyncDataWrite) {
                manager.doRequest(messageID);
            } else {
                manager.doRequest(new PRequest(messageID));
            }
            return true;
        } else
            return save_old(messageID, GConsumerIDs, consumers, _txCxt);
    }

    /**
     * Same row layout as the non-transactional save_old, but it writes through the connection the
     * txContext supplies and never closes it. It does not check ds.
     */
    private synchronized boolean save_old(String messageID,
                                          long GConsumerIDs[], ArrayList consumers, txContext _txCxt) {
        PreparedStatement insert = null;
        boolean success = false;
        if ((GConsumerIDs == null) && (consumers == null)) {
            return false;
        }
        try {
            try {
                // The connection belongs to the transaction context and is not closed here.
                Connection conn = _txCxt.getStorageCon();
                String sql = "insert into " + tableName + " VALUES (?,?,?,?)";
                if (GConsumerIDs != null && GConsumerIDs.length != 0) {
                    for (int i = 0; i < GConsumerIDs.length; i++) {
                        insert = conn.prepareStatement(sql);
                        insert.setString(1, messageID);
                        insert.setString(2, String.valueOf(GConsumerIDs[i]));
                        insert.setInt(3, 0);
                        insert.setInt(4, 0);
                        insert.executeUpdate();//may throw SQLException
                        insert.close();
                    }
                }

                if (consumers != null && consumers.size() != 0) {
                    for (int i = 0; i < consumers.size(); i++) {
                        Object mcObj = consumers.get(i);
                        if (mcObj instanceof Long) {
                            insert = conn.prepareStatement(sql);
                            insert.setString(1, messageID);
                            insert.setString(2, String.valueOf(((Long) mcObj)
                                    .longValue()));
                            insert.setInt(3, 0);
                            insert.setInt(4, 0);
                            insert.executeUpdate();//may throw SQLException
                            insert.close();
                        } else {
                            ManagerConnector mcObj2 = (ManagerConnector) mcObj;
                            insert = conn.prepareStatement(sql);
                            insert.setString(1, messageID);
                            insert.setString(2, String.valueOf(mcObj2
                                    .getGConsumerID()));
                            insert.setInt(3, 0);
                            insert.setInt(4, 0);
                            insert.executeUpdate();//may throw SQLException
                            insert.close();
                        }
                    }

                }

            } catch (SQLException ex) {
                ex.printStackTrace();
                JMSServer.log(4620, ex, 0);
                success = false;
                // Only the statement that failed is still open; statements from earlier iterations
                // were already closed.
                if (insert != null) {
                    try {
                        insert.close();
                    } catch (SQLException ex1) {
                    }//ignore
                }
                return success;
            }
        } catch (Throwable ex) {
            // Any non-SQL Throwable, such as a null _txCxt or a bad element cast, returns false
            // without logging.
            return success;
        }
        success = true;
        return success;
    }

    /**
     * In the new format GConsumerID is ignored: queuing the message lets the worker re-serialize
     * its entry, which carries the delivered flags. The old format updates one row.
     */
    public boolean setDelivered(String messageID, long GConsumerID) {
        if (DataSourceConfig.newDeliverListFormat) {
            if (ds == null)
                return false;
            if (DataSourceConfig.asyncDataWrite) {
                manager.doRequest(messageID);
            } else {
                manager.doRequest(new PRequest(messageID));
            }
            return true;
        } else
            return setDelivered_old(messageID, GConsumerID);
    }

    /**
     * Sets Redelivered to 1 on the row for this message/consumer pair. Zero matching rows still
     * counts as success, because the update count is not checked.
     */
    private synchronized boolean setDelivered_old(String messageID,
                                                  long GConsumerID) {
        PreparedStatement stmt = null;
        boolean success = false;
        if (ds == null)
            return false;
        Connection conn = null;
        try {
            conn = ds.getConnection();
            String sql = "UPDATE " + tableName
                    + " SET Redelivered = 1 WHERE messageID = ?"
                    + " and GConsumerID = ?";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, messageID);
            stmt.setString(2, String.valueOf(GConsumerID));
            stmt.executeUpdate();//may throw SQLException
            stmt.close();
            success = true;
        } catch (Throwable ex) {
            ex.printStackTrace();
            JMSServer.log(4630, new String[] {messageID,
                    String.valueOf(GConsumerID)}, ex, 0);
            success = false;
        } finally {
            try {
                PersistentUtil.close(conn);
            } catch (Throwable ex) {
                JMSServer.log(4621, ex, 0);
            }
        }
        return success;
    }

    /**
     * Does nothing and reports success; the real work is in the static three-argument overload.
     */
    public boolean replaceGConsumerIDsTables(ArrayList oldGConsumerIDsArray,
                                             ArrayList newGConsumerIDsArray) {
        return true;
    }

    /**
     * Renames message IDs in two passes. The first pass clears Flag on every row; the second
     * renames a row only if its Flag is still 0 and then sets Flag to 1. Example: old {A,B} and
     * new {B,C}. Step one turns A rows into B with Flag 1. Step two renames only the original B
     * rows to C, so the former A rows stay B.
     */
    public synchronized boolean replaceMessageIDs(String[] oldMessageIDs,
                                                  String[] newMessageIDs) {
        PreparedStatement stmt = null;
        boolean success = false;
        // Null arrays, unequal lengths or an empty list return false before any connection is
        // opened.
        if ((oldMessageIDs == null) || (newMessageIDs == null))
            return false;

        if ((oldMessageIDs.length != newMessageIDs.length))
            return false;

        if (oldMessageIDs.length == 0)
            return false;
        if (ds == null)
            return false;
        Connection conn = null;
        try {
            conn = ds.getConnection();
            // Clears Flag on every row (every row whose messageID is not '-1') so that the guarded
            // updates below each touch a row at most once.
            String sql = "UPDATE " + tableName + " SET Flag = 0 "
                    + "WHERE messageID <> '-1' ";
            PersistentUtil.doUpdateQuery(conn, sql);
            sql = "UPDATE " + tableName + " SET messageID = ?"
                    + " , Flag = 1 "
                    + " WHERE Flag = 0 and messageID = ?";
            // One statement is reused for every pair, binding new and old IDs in turn.
            stmt = conn.prepareStatement(sql);
            for (int i = 0; i < oldMessageIDs.length; i++) {
                stmt.setString(1, newMessageIDs[i]);
                stmt.setString(2, oldMessageIDs[i]);
                stmt.executeUpdate();//may throw SQLException
            }
            stmt.close();
            success = true;
        } catch (Throwable ex) {
            ex.printStackTrace();
            JMSServer.log(4622, ex, 0);
            success = false;
        } finally {
            try {
                PersistentUtil.close(conn);
            } catch (Throwable ex) {
                JMSServer.log(4621, ex, 0);
            }
        }
        return success;
    }

    /**
     * Static cleanup across several topics. For each topic name, upper-cased, it resolves the
     * deliver table and deletes every row of each given consumer, all over one connection. Empty
     * or null inputs, or no DataSource, return false.
     */
    public static boolean deleteMessageIDGConsumerIDsTables(long[] GConsumerIDs,
                                                            ArrayList topicNames) {
        PreparedStatement delete = null;
        Connection conn2 = null;
        boolean success = false;
        DataSource ds2 = JMSServer.getDataSource();
        if ((GConsumerIDs == null) || (GConsumerIDs.length == 0))
            return false;
        if ((topicNames == null) || (topicNames.size() == 0))
            return false;
        if (ds2 == null)
            return false;

        try {
            conn2 = ds2.getConnection();
            for (int j = 0; j < topicNames.size(); j++) {
                String tableName = (String) topicNames.get(j);
                try {
                    // If the lookup fails it is logged and the raw topic name is used as the table
                    // name.
                    tableName = PersistentUtil.getDeliverTableName(
                            conn2, tableName.toUpperCase());
                } catch (Exception ex) {
                    JMSServer
                            .log(
                                    ("[JMS] PersistentDeliverTable fail in getting deliver table name for "
                                            + tableName));
                }
                // Runs one DELETE per table/consumer pair; the consumer ID is written into the SQL
                // as a quoted string, matching how save_old stores it.
                for (int i = 0; i < GConsumerIDs.length; i++) {
                    String sql = "delete from " + tableName
                            + " where GConsumerID = '"
                            + String.valueOf(GConsumerIDs[i]) + "'";
                    PersistentUtil.doUpdateQuery(conn2, sql);
                }
            }
            success = true;
        } catch (Throwable ex) {
            JMSServer.log(4625, ex, 0);
            success = false;
        } finally {
            try {
                PersistentUtil.close(conn2);
            } catch (Throwable ex) {
                JMSServer.log(4621, ex, 0);
            }
        }
        return success;
    }

    /**
     * New-format counterpart of the static consumer-ID replacement. It reads every deliver list in
     * every existing topic table, rewrites the 8-byte IDs that match an old ID with the paired new
     * ID, and saves only the rows that changed. Position e of old array k maps to position e of
     * new array k.
     */
    private static boolean replaceGConsumerIDsTables_new(
            ArrayList oldGConsumerIDsArray, ArrayList newGConsumerIDsArray,
            ArrayList topicNames) {
        PreparedStatement stmt = null;
        ResultSet result = null;
        Connection conn2 = null;
        boolean success = false;
        DataSource ds2 = JMSServer.getDataSource();
        if ((oldGConsumerIDsArray == null) || (newGConsumerIDsArray == null))
            return false;
        if (oldGConsumerIDsArray.size() != newGConsumerIDsArray.size())
            return false;
        if (oldGConsumerIDsArray.size() == 0)
            return false;
        if ((topicNames == null) || (topicNames.size() == 0))
            return false;
        if (ds2 == null)
            return false;
        try {
            conn2 = ds.getConnection();
            for (int i = 0; i < topicNames.size(); i++) {
                String tableName = (String) topicNames.get(i);
                byte[] _deliverList = null;
                try {
                    tableName = PersistentUtil.getDeliverTableName(
                            conn2, tableName.toUpperCase());
                } catch (Exception ex) {
                    JMSServer
                            .log(
                                    ("[JMS] PersistentDeliverTable fail in getting deliver table name for "
                                            + tableName));
                }
                // Topics without a table are skipped without error.
                if (PersistentUtil.isTableExist_notClose(tableName, conn2)) {
                    String sql = "select * from " + tableName;
                    stmt = conn2.prepareStatement(sql);
                    result = stmt.executeQuery();
                    while (result.next()) {
                        String _messageID = result.getString("messageID");
                        _deliverList = result.getBytes("deliverList");
                        boolean changed = false;
                        if ((_deliverList == null) || (_deliverList.length < 4)) {
                            // a missing or truncated deliver list aborts the whole replacement
                            return false;
                        }
                        // The first four bytes are a big-endian entry count. Example: bytes 00 00
                        // 00 02 give 2, so the expected length is 4 + 9*2 = 22.
                        int _howMany =
                                ((_deliverList[0] & 0xFF) << 24) + ((_deliverList[1] & 0xFF) << 16)
                                        + ((_deliverList[2] & 0xFF) << 8)
                                        + ((_deliverList[3] & 0xFF) << 0);
                        // A mismatch is only logged. If the array is shorter than the count
                        // implies, the loop below indexes past the end, and the outer catch turns
                        // that into false.
                        if (_deliverList.length != (4 + (9 * _howMany))) {
                            JMSServer
                                    .log((("[PersistentDeliverTable] Mismatch deliverList length:" + _deliverList.length)
                                            + ", _howMany:" + _howMany));
                        }
                        for (int d = 0; d < _howMany; d++) {
                            // Entry d starts at 4 + 9*d; for example, d = 1 starts at byte 13.
                            // Bytes 0 to 7 hold the ID and byte 8 holds the delivered flag.
                            int _pos = 4 + (9 * d);
                            int tmpVal0 =
                                    ((_deliverList[_pos] & 0xFF) << 24)
                                            + ((_deliverList[_pos + 1] & 0xFF) << 16)
                                            + ((_deliverList[_pos + 2] & 0xFF) << 8)
                                            + ((_deliverList[_pos + 3] & 0xFF) << 0);
                            int tmpVal =
                                    ((_deliverList[_pos + 4] & 0xFF) << 24)
                                            + ((_deliverList[_pos + 5] & 0xFF) << 16)
                                            + ((_deliverList[_pos + 6] & 0xFF) << 8)
                                            + ((_deliverList[_pos + 7] & 0xFF) << 0);
                            // The low half is masked so that its sign bit does not spread into the
                            // high half. Example: tmpVal0 = 0 and low bytes FF FF FF FF give
                            // 4294967295, not -1.
                            long _GConsumerID = (((long) tmpVal0) << 32)
                                    + (tmpVal & 0xFFFFFFFFL);
                            // _GConsumerID keeps the value read from the row, so if several old
                            // arrays contain it, each match rewrites the bytes again and the last
                            // one wins. Pairs whose old and new IDs are equal are skipped.
                            for (int k = 0; k < oldGConsumerIDsArray.size(); k++) {
                                long[] oldGConsumerIDs =
                                        (long[]) oldGConsumerIDsArray.get(k);
                                long[] newGConsumerIDs =
                                        (long[]) newGConsumerIDsArray.get(k);
                                for (int e = 0; e < oldGConsumerIDs.length; e++) {
                                    if ((_GConsumerID == oldGConsumerIDs[e])
                                            && (_GConsumerID != newGConsumerIDs[e])) {
                                        Logger.directLog((("[PersistentDeliverTable] " + "replaceGConsumerIDsTables_new _GConsumerID:" + _GConsumerID) + ", "
                                                + "newGConsumerIDs:" + newGConsumerIDs[e]));
                                        // Writes the new ID big-endian into the same 8 bytes; the
                                        // flag byte at _pos + 8 is left unchanged.
                                        _deliverList[_pos] =
                                                (byte) ((newGConsumerIDs[e] >>> 56) & 0xFF);
                                        _deliverList[_pos + 1] =
                                                (byte) ((newGConsumerIDs[e] >>> 48) & 0xFF);
                                        _deliverList[_pos + 2] =
                                                (byte) ((newGConsumerIDs[e] >>> 40) & 0xFF);
                                        _deliverList[_pos + 3] =
                                                (byte) ((newGConsumerIDs[e] >>> 32) & 0xFF);
                                        _deliverList[_pos + 4] =
                                                (byte) ((newGConsumerIDs[e] >>> 24) & 0xFF);
                                        _deliverList[_pos + 5] =
                                                (byte) ((newGConsumerIDs[e] >>> 16) & 0xFF);
                                        _deliverList[_pos + 6] =
                                                (byte) ((newGConsumerIDs[e] >>> 8) & 0xFF);
                                        _deliverList[_pos + 7] =
                                                (byte) ((newGConsumerIDs[e] >>> 0) & 0xFF);
                                        changed = true;
                                    }
                                }
                            }
                        }
                        // Rows with no matching ID are not rewritten. The update runs on conn2
                        // while this table's ResultSet is still open on the same connection.
                        if (changed) {
                            Logger.directLog(("[PersistentDeliverTable] " + "replaceGConsumerIDsTables_new update _messageID:" + _messageID));
                            update(conn2, tableName, _messageID, _deliverList);
                            changed = false;
                        }
                    }
                    result.close();
                    stmt.close();
                }
            }
            success = true;
        } catch (Throwable ex) {
            ex.printStackTrace();
            JMSServer.log(4622, ex, 0);
            success = false;
        } finally {
            // Closes the last table's ResultSet and statement again; earlier tables' ones were
            // closed inside the loop.
            if (result != null) {
                try {
                    result.close();
                } catch (SQLException ex1) {
                }//ignore
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex2) {
                }//ignore
            }
            PersistentUtil.close(conn2);
        }
        return success;
    }

    /**
     * Inserts the serialized deliver list of a message.
     */
    private static void save(Connection _con, String _tableName,
                             String _messageID, byte[] _data) throws SQLException {
        // Inserts a new-format row: the message ID, a second column fixed at 1, and the serialized
        // deliver list as a binary stream.
        PreparedStatement insert = null;
        insert = _con.prepareStatement(
                "insert into " + _tableName + " VALUES (?,?,?)");
        insert.setString(1, _messageID);
        insert.setInt(2, 1);
        ByteArrayInputStream dataStream = new ByteArrayInputStream(_data);
        // The stream length is the full array length, so the whole serialized entry is stored.
        insert.setBinaryStream(3, dataStream, _data.length);

        insert.executeUpdate();//may throw SQLException
        insert.close();
    }

    /**
     * Replaces the deliverList blob of the row with this messageID. If no such row exists, nothing
     * is written and no error is raised, because the update count is ignored.
     */
    private static void update(Connection _con, String _tableName,
                               String _messageID, byte[] _data) throws SQLException {
        PreparedStatement update = null;
        update = _con.prepareStatement(
                "UPDATE " + _tableName + " SET deliverList = ? " +
                        "WHERE messageID = ?");
        ByteArrayInputStream dataStream = new ByteArrayInputStream(_data);
        update.setBinaryStream(1, dataStream, _data.length);
        update.setString(2, _messageID);
        update.executeUpdate();//may throw SQLException
        update.close();
    }

    /**
     * Opens a fresh connection from the static ds and lets the five-argument save close it
     * afterwards.
     */
    private static void save(String _tableName, String _messageID,
                             byte[] _data) throws SQLException {

        save(ds.getConnection(), _tableName, _messageID, _data, true);
    }

    /**
     * With _forceClose false, the caller keeps the connection open, as UpdateDeliverEntry does
     * with the dedicated connection.
     */
    private static void save(Connection conn, String _tableName,
                             String _messageID, byte[] _data, boolean _forceClose)
            throws SQLException {
        if (ds == null)
            return;

        try {
            save(conn, _tableName, _messageID, _data);
        } finally {
            if (_forceClose && conn != null) {
                PersistentUtil.close(conn);
            }
        }
    }

    private static void update(String _tableName, String _messageID,
                               byte[] _data) throws SQLException {
        // Opens a fresh connection and has the five-argument update close it when done.
        update(ds.getConnection(), _tableName, _messageID, _data, true);
    }

    /**
     * Closing follows the same rule as the five-argument save: only when _forceClose is true.
     */
    private static void update(Connection conn, String _tableName,
                               String _messageID, byte[] _data, boolean _forceClose)
            throws SQLException {
        if (ds == null)
            return;

        try {
            update(conn, _tableName, _messageID, _data);
        } finally {
            if (_forceClose && conn != null) {
                PersistentUtil.close(conn);
            }
        }
    }

    /**
     * Static consumer-ID replacement across topic tables. In the new format it delegates to the
     * blob rewriter. Otherwise it uses the same two-pass Flag scheme as replaceMessageIDs on the
     * GConsumerID column. Example: old {1,2} and new {2,3}. Rows of 1 become 2 with Flag 1, and
     * only the original rows of 2 become 3.
     */
    public static boolean replaceGConsumerIDsTables(
            ArrayList oldGConsumerIDsArray, ArrayList newGConsumerIDsArray,
            ArrayList topicNames) {
        if (DataSourceConfig.newDeliverListFormat)
            return replaceGConsumerIDsTables_new(oldGConsumerIDsArray,
                    newGConsumerIDsArray, topicNames);

        PreparedStatement stmt = null;
        Connection conn2 = null;
        boolean success = false;
        DataSource ds2 = JMSServer.getDataSource();
        if ((oldGConsumerIDsArray == null) || (newGConsumerIDsArray == null))
            return false;
        if (oldGConsumerIDsArray.size() != newGConsumerIDsArray.size())
            return false;
        if (oldGConsumerIDsArray.size() == 0)
            return false;
        if ((topicNames == null) || (topicNames.size() == 0))
            return false;
        if (ds2 == null)
            return false;
        try {
            conn2 = ds.getConnection();
            for (int i = 0; i < topicNames.size(); i++) {
                String tableName = (String) topicNames.get(i);
                try {
                    tableName = PersistentUtil.getDeliverTableName(
                            conn2, tableName.toUpperCase());
                } catch (Exception ex) {
                    JMSServer
                            .log(
                                    ("[JMS] PersistentDeliverTable fail in getting deliver table name for "
                                            + tableName));
                }
                if (PersistentUtil.isTableExist_notClose(tableName, conn2)) {
                    // Clears Flag on every row (every GConsumerID other than '-1') before the
                    // guarded renames.
                    String sql = "UPDATE " + tableName + " SET Flag = 0 "
                            + "WHERE GConsumerID <> '-1' ";
                    PersistentUtil.doUpdateQuery(conn2, sql);
                    for (int k = 0; k < oldGConsumerIDsArray.size(); k++) {
                        long[] oldGConsumerIDs = (long[]) oldGConsumerIDsArray
                                .get(k);
                        long[] newGConsumerIDs = (long[]) newGConsumerIDsArray
                                .get(k);
                        // Null, empty or unequal-length pairs are skipped without failing the
                        // whole call.
                        if ((oldGConsumerIDs != null)
                                && (newGConsumerIDs != null)) {
                            if (oldGConsumerIDs.length != newGConsumerIDs.length)
                                continue;
                            if (oldGConsumerIDs.length == 0)
                                continue;
                            // Logs the mapping at level 3 before the updates run.
                            JMSServer
                                    .log(("[PersistentDeliverTable] for "
                                            + tableName), 3);
                            for (int d = 0; d < oldGConsumerIDs.length; d++) {
                                JMSServer
                                        .log(("     " + oldGConsumerIDs[d]
                                                + " ---> " + newGConsumerIDs[d]), 3);
                            }
                            // Each update matches only rows whose Flag is still 0, so a row that
                            // has already been renamed in this table is not renamed again.
                            for (int j = 0; j < oldGConsumerIDs.length; j++) {
                                sql = "UPDATE " + tableName
                                        + " SET GConsumerID = '"
                                        + String.valueOf(newGConsumerIDs[j])
                                        + "'" + " , Flag = 1 "
                                        + " WHERE Flag = 0 and GConsumerID = '"
                                        + String.valueOf(oldGConsumerIDs[j])
                                        + "'";
                                PersistentUtil.doUpdateQuery(conn2, sql);
                            }
                        }
                    }
                }
            }
            success = true;
        } catch (Throwable ex) {
            ex.printStackTrace();
            JMSServer.log(4622, ex, 0);
            success = false;
        } finally {
            PersistentUtil.close(conn2);
        }
        return success;
    }

    /**
     * In the new format it returns true without touching storage; the old format deletes every row
     * for the consumer.
     */
    public boolean deleteGConsumerID(long GConsumerID) {
        if (DataSourceConfig.newDeliverListFormat) {
            if (ds == null)
                return false;
            return true; //do nothing.
        } else
            return deleteGConsumerID_old(GConsumerID);
    }

    /**
     * Deletes every row of this consumer in this destination's table; the ID is written into the
     * SQL as a quoted string.
     */
    private synchronized boolean deleteGConsumerID_old(long GConsumerID) {
        PreparedStatement delete = null;
        boolean success = false;
        if (ds == null)
            return false;
        Connection conn = null;
        try {
            conn = ds.getConnection();
            String sql = "delete from " + tableName
                    + " where GConsumerID = '" + String.valueOf(GConsumerID)
                    + "'";
            delete = conn.prepareStatement(sql);
            delete.executeUpdate();//may throw SQLException
            delete.close();
            success = true;
        } catch (Throwable ex) {
            JMSServer.log(4624, ex, 0);
            success = false;
        } finally {
            try {
                PersistentUtil.close(conn);
            } catch (Throwable ex) {
                JMSServer.log(4621, ex, 0);
            }
        }
        return success;
    }

    /**
     * In the new format the consumer ID is ignored: the worker re-reads the message's entry and
     * updates the row, or deletes it if the entry is gone.
     */
    public boolean deleteMessageIDGConsumerID(String msgID, long GConsumerID) {
        if (DataSourceConfig.newDeliverListFormat) {
            if (ds == null)
                return false;
            if (DataSourceConfig.asyncDataWrite) {
                manager.doRequest(msgID);
            } else {
                manager.doRequest(new PRequest(msgID));
            }
            return true;
        } else
            return deleteMessageIDGConsumerID_old(msgID, GConsumerID);
    }

    /**
     * Opens a connection and passes it on with enforceClose true, so the four-argument method
     * closes it when done.
     */
    private synchronized boolean deleteMessageIDGConsumerID_old(String msgID,
                                                                long GConsumerID) {
        if (ds == null)
            return false;
        Connection conn = null;
        try {
            conn = ds.getConnection();
        } catch (Throwable ex) {
            PersistentUtil.close(conn);
            JMSServer.log(4625, ex, 0);
            return false;
        }
        return deleteMessageIDGConsumerID(msgID, GConsumerID, conn, true);
    }

    /**
     * In the new format the given connection is not used for the write; it is only closed when
     * enforceClose is set. The method returns true even if queuing threw.
     */
    public boolean deleteMessageIDGConsumerID(String msgID, long GConsumerID,
                                              Connection _conn, boolean enforceClose) {
        if (DataSourceConfig.newDeliverListFormat) {
            if (ds == null)
                return false;
            try {
                if (DataSourceConfig.asyncDataWrite) {
                    manager.doRequest(msgID);
                } else {
                    manager.doRequest(new PRequest(msgID));
                }
            } catch (Exception ex) {
                JMSServer
                        .log(
                                (("[PersistentDeliverTable] of "
                                        + DestinationName + " has problem while storing ")
                                        + msgID + " for " + GConsumerID),
                                ex);
            } finally {
                try {
                    if (enforceClose && _conn != null) {
                        PersistentUtil.close(_conn);
                    }
                } catch (Throwable ex) {
                    JMSServer.log(4621, ex, 0);
                }
            }
            return true;
        } else
            return deleteMessageIDGConsumerID_old(msgID, GConsumerID, _conn,
                    enforceClose);
    }

    /**
     * Deletes the single row of this message/consumer pair through the caller's connection,
     * closing it only when enforceClose is true.
     */
    private synchronized boolean deleteMessageIDGConsumerID_old(String msgID,
                                                                long GConsumerID, Connection _conn, boolean enforceClose) {
        PreparedStatement delete = null;
        boolean success = false;
        if (ds == null)
            return false;

        try {
            String sql = "delete from " + tableName
                    + " where messageID = ? and GConsumerID = '"
                    + String.valueOf(GConsumerID) + "'";
            delete = _conn.prepareStatement(sql);
            delete.setString(1, msgID);
            delete.executeUpdate();//may throw SQLException
            delete.close();
            success = true;
        } catch (Throwable ex) {
            JMSServer.log(4625, ex, 0);
            success = false;
        } finally {
            try {
                if (enforceClose && _conn != null) {
                    PersistentUtil.close(_conn);
                }
            } catch (Throwable ex) {
                JMSServer.log(4621, ex, 0);
            }
        }
        return success;
    }

    /**
     * Both formats key rows by messageID, so the old path deletes every row of the message,
     * whatever the consumer.
     */
    public boolean deleteMessageID(String msgID) {
        if (DataSourceConfig.newDeliverListFormat) {
            if (ds == null)
                return false;
            if (DataSourceConfig.asyncDataWrite) {
                manager.doRequest(msgID);
            } else {
                manager.doRequest(new PRequest(msgID));
            }
            return true;
        } else
            return deleteMessageID_old(msgID);
    }

    /**
     * Delegates to the static form with this instance's tableName.
     */
    private synchronized boolean deleteMessageID_old(String msgID) {

        return deleteMessageID(tableName, msgID);
    }

    /**
     * Uses the static ds and a fresh connection that the helper closes; a getConnection
     * SQLException gives false.
     */
    public static boolean deleteMessageID(String _tableName, String _msgID) {
        try {
            return deleteMessageID(ds.getConnection(), _tableName, _msgID, true);
        } catch (SQLException ex) {
            return false;
        }
    }

    /**
     * Deletes every row with this messageID. The connection is closed only when _forceClose is
     * true, so the dedicated connection survives.
     */
    private static boolean deleteMessageID(Connection conn,
                                           String _tableName, String _msgID, boolean _forceClose) {
        PreparedStatement delete = null;
        boolean success = false;
        if (ds == null)
            return false;

        try {
            String sql = "delete from " + _tableName
                    + " where messageID = ?";
            delete = conn.prepareStatement(sql);
            delete.setString(1, _msgID);
            delete.executeUpdate();//may throw SQLException
            delete.close();
            success = true;
        } catch (Throwable ex) {
            JMSServer.log(4625, ex, 0);
            success = false;
        } finally {

            try {
                if (_forceClose && conn != null) {
                    PersistentUtil.close(conn);
                }
            } catch (Throwable ex) {
                JMSServer.log(4621, ex, 0);
            }
        }
        return success;
    }

    /**
     * Returns a Hashtable from message ID to a HandleLongTable of consumer IDs. As a side effect
     * it appends to deliveredMsgIDsGConsumerIDs. Without a DataSource in the new format it returns
     * an empty table.
     */
    public Hashtable getMessagesGConsumerIDs() {
        if (DataSourceConfig.newDeliverListFormat) {
            if (ds == null)
                return new Hashtable();
            return getMessagesGConsumerIDs_new();
        } else
            return getMessagesGConsumerIDs_old();
    }

    /**
     * Groups the old-format rows by messageID, one consumer ID per row; rows with Redelivered 1
     * are also added to the delivered list. A missing table returns an empty result, and the
     * finally block still closes the connection.
     */
    private synchronized Hashtable getMessagesGConsumerIDs_old() {
        Hashtable messageTable = new Hashtable();
        PreparedStatement query = null;
        MessageImpl message = null;
        ResultSet result = null;
        if (ds == null)
            return messageTable;
        Connection conn = null;
        try {
            conn = ds.getConnection();
            if (!PersistentUtil.isTableExist_notClose(tableName, conn)) {
                return messageTable;
            }
            String sql = "select * from " + tableName;
            query = conn.prepareStatement(sql);
            result = query.executeQuery();//may throw SQLException
            while (result.next()) {
                try {
                    String msgID = result.getString("messageID");
                    // The handle is put into the table before the ID is parsed, so a row that
                    // fails to parse can leave its message with an empty handle.
                    HandleLongTable handle =
                            (HandleLongTable) messageTable.get(msgID);
                    if (handle == null) {
                        handle = new HandleLongTable();
                        messageTable.put(msgID, handle);
                    }
                    // GConsumerID is stored as text, so a non-numeric value throws here and only
                    // that row is skipped, by the catch below.
                    long tmpGConsumerID =
                            Long.parseLong(result.getString("GConsumerID"));
                    handle.add(tmpGConsumerID);
                    if (result.getInt("Redelivered") == 1) {
                        deliveredMsgIDsGConsumerIDs.add(new MessageConsumerInfo(
                                msgID, tmpGConsumerID));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JMSServer.log(4626, ex, 0);
                }
            }
            try {
                if (result != null)
                    result.close();
            } catch (Exception ex) {
                JMSServer.log(4628, ex, 0);
            }

            if (query != null) {
                try {
                    query.close();
                } catch (SQLException ex1) {
                    JMSServer.log(4629, ex1, 0);
                }
            }
        } catch (Throwable ex) {
            JMSServer.log(4627, ex, 0);
        } finally {
            try {
                PersistentUtil.close(conn);
            } catch (Throwable ex) {
                JMSServer.log(4621, ex, 0);
            }

        }
        return messageTable;
    }

    /**
     * Decodes each new-format blob. Rows without a list or with a count of 0 are left out. Only
     * consumers that JMSServer.isExistingSubscriber accepts are added, and entries whose flag byte
     * is 1 become delivered pairs, without duplicates. A bad row is logged and skipped.
     */
    private synchronized Hashtable getMessagesGConsumerIDs_new() {
        Hashtable messageTable = new Hashtable();
        PreparedStatement query = null;
        MessageImpl message = null;
        ResultSet result = null;
        if (ds == null)
            return messageTable;
        Connection conn = null;
        try {
            conn = ds.getConnection();
            if (!PersistentUtil.isTableExist_notClose(tableName, conn)) {
                return messageTable;
            }
            String sql = "select * from " + tableName;
            query = conn.prepareStatement(sql);
            result = query.executeQuery();//may throw SQLException
            byte[] _deliverList = null;
            JMSServer.log(("[JMS] PerDeliverTb,getMessagesGConsumerIDs for "
                    + tableName), 3);
            while (result.next()) {
                try {
                    String msgID = result.getString("messageID");
                    _deliverList = result.getBytes("deliverList");
                    // A null or shorter-than-four-byte list is skipped, so that message is missing
                    // from the result.
                    if ((_deliverList == null) || (_deliverList.length < 4)) {
                        JMSServer.log(("[JMS] PerDeliverTb,getMessagesGConsumerIDs for "
                                + tableName + " case 1"), 3);
                        continue;
                    }
                    int _howMany =
                            ((_deliverList[0] & 0xFF) << 24) + ((_deliverList[1] & 0xFF) << 16)
                                    + ((_deliverList[2] & 0xFF) << 8)
                                    + ((_deliverList[3] & 0xFF) << 0);
                    if (_howMany == 0) {
                        JMSServer
                                .log(("[JMS] PerDeliverTb,getMessagesGConsumerIDs for "
                                        + tableName + " case 2"), 3);
                        continue;
                    }

                    // The handle is registered before the entries are decoded, so a message whose
                    // consumers are all unknown subscribers still appears, with an empty handle.
                    HandleLongTable handle = new HandleLongTable();
                    messageTable.put(msgID, handle);
                    if (_deliverList.length != (4 + (9 * _howMany))) {
                        JMSServer
                                .log((("[PersistentDeliverTable] Mismatch deliverList length:" + _deliverList.length)
                                        + ", _howMany:" + _howMany));
                    }
                    // each entry is 9 bytes after the 4-byte count:
                    // an 8-byte consumer ID followed by a 1-byte delivered flag
                    for (int d = 0; d < _howMany; d++) {
                        int _pos = 4 + (9 * d);
                        int tmpVal0 =
                                ((_deliverList[_pos] & 0xFF) << 24)
                                        + ((_deliverList[_pos + 1] & 0xFF) << 16)
                                        + ((_deliverList[_pos + 2] & 0xFF) << 8)
                                        + ((_deliverList[_pos + 3] & 0xFF) << 0);
                        int tmpVal =
                                ((_deliverList[_pos + 4] & 0xFF) << 24)
                                        + ((_deliverList[_pos + 5] & 0xFF) << 16)
                                        + ((_deliverList[_pos + 6] & 0xFF) << 8)
                                        + ((_deliverList[_pos + 7] & 0xFF) << 0);
                        long _GConsumerID = (((long) tmpVal0) << 32)
                                + (tmpVal & 0xFFFFFFFFL);
                        JMSServer
                                .log((("[JMS] PerDeliverTb,getMessagesGConsumerIDs for "
                                        + tableName + " case 3, _GConsumerID:") + _GConsumerID),
                                        3);
                        // Entries for consumers the server no longer knows are dropped from both
                        // the handle and the delivered list.
                        if (JMSServer.isExistingSubscriber(_GConsumerID)) {

                            // Byte 8 of the entry is the delivered flag; only the value 1 counts
                            // as delivered.
                            byte _flag = (byte) _deliverList[_pos + 8];
                            if (!handle.contains(_GConsumerID)) {
                                handle.add(_GConsumerID);
                            }
                            if (_flag == 1) {
                                // This is a linear scan, so loading many delivered entries costs
                                // quadratic time in their number.
                                if (!containsDeliverList(msgID, _GConsumerID)) {
                                    deliveredMsgIDsGConsumerIDs
                                            .add(new MessageConsumerInfo(msgID,
                                                    _GConsumerID));
                                    JMSServer
                                            .log((((("[JMS] PersistentDeliverTable of "
                                                    + tableName
                                                    + " adds  delivered list of ("
                                                    + msgID) + ",") + _GConsumerID) + ")"));
                                }
                            }

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JMSServer.log(4626, ex, 0);
                }
            }
            try {
                if (result != null)
                    result.close();
            } catch (Exception ex) {
                JMSServer.log(4628, ex, 0);
            }

            if (query != null) {
                try {
                    query.close();
                } catch (SQLException ex1) {
                    JMSServer.log(4629, ex1, 0);
                }
            }
        } catch (Throwable ex) {
            JMSServer.log(4627, ex, 0);
        } finally {
            try {
                PersistentUtil.close(conn);
            } catch (Throwable ex) {
                JMSServer.log(4621, ex, 0);
            }

        }
        return messageTable;
    }

    /**
     * Scans the delivered list for the same message ID, compared ignoring case, and the same
     * consumer ID. A null or empty list, or a null msgID, gives false.
     */
    private boolean containsDeliverList(String msgID, long gConsumerID) {
        if ((deliveredMsgIDsGConsumerIDs == null)
                || (deliveredMsgIDsGConsumerIDs.size() == 0))
            return false;
        for (int i = 0; i < deliveredMsgIDsGConsumerIDs.size(); i++) {
            try {
                MessageConsumerInfo info = (MessageConsumerInfo) deliveredMsgIDsGConsumerIDs
                        .get(i);
                if (info == null)
                    continue;
                if ((info.messageID == null) || (msgID == null))
                    continue;
                if (info.messageID.equalsIgnoreCase(msgID)) {
                    if (info.GConsumerID == gConsumerID)
                        return true;
                }
            } catch (Exception ex) {
            }
        }
        return false;

    }

    /**
     * Returns the live list itself, so changes the caller makes are seen here, and it is null
     * after freeDeliveredMsgIDsGConsumerIDs.
     */
    public ArrayList getDeliveredMsgIDsGConsumerIDs() {
        return deliveredMsgIDsGConsumerIDs;
    }

    /**
     * Drops the list once the caller is done with it; getDeliveredMsgIDsGConsumerIDs then returns
     * null.
     */
    public void freeDeliveredMsgIDsGConsumerIDs() {
        deliveredMsgIDsGConsumerIDs = null;
    }

    /**
     * Releases only the dedicated connection; every other operation closes its own connection.
     */
    public void close() {
        PersistentUtil.close(dedicatedCon);
    }

    /**
     * A synchronous store request. Hash and equality use msgID only, so two requests for the same
     * message collapse in the requests map. The worker sets done and notifies everyone waiting on
     * the request.
     */
    class PRequest {
        public String msgID;
        public boolean done = false;

        public PRequest(String _msgID) {
            msgID = _msgID;
        }

        public int hashCode() {
            return msgID.hashCode();
        }

        public boolean equals(Object anObject) {
            if (!(anObject instanceof PRequest)) {
                return false;
            }
            PRequest req = (PRequest) anObject;
            return req.msgID.equals(msgID);
        }
    }

    /**
     * Gathers pending message IDs and writes them on one server thread. Callers add to requests
     * under the manager's lock; the worker swaps them into requestsToDo and writes each message's
     * current entry outside the lock.
     */
    class DeliverManager implements Runnable {
        TopicMessageTable topicMessageTable;
        /**
         * Guarded by the manager's lock; it is true while a run task is scheduled or running, so
         * at most one worker is active.
         */
        boolean isWorking = false;
        /**
         * Keys are message ID strings in async mode and PRequest objects in sync mode. Repeated
         * requests for a message collapse, so each batch writes a message once with its latest
         * state.
         */
        HashMap requests = new HashMap();
        /**
         * Snapshot of one batch; only the running worker touches it, outside the lock.
         */
        ArrayList requestsToDo = new ArrayList();

        public DeliverManager() {
        }

        /**
         * Async path: the ID is recorded and a worker started if none is running; the caller does
         * not wait and no waiting worker is notified.
         */
        public void doRequest(String _messageID) {
            synchronized (this) {
                requests.put(_messageID, _messageID);
                if (!isWorking) {
                    isWorking = true;
                    JMSServer.execute(this);
                }
            }
        }

        /**
         * Sync path. If an equal request is already pending, the caller waits on that one, so one
         * write releases both callers. Otherwise it queues its own request. It then waits at most
         * DefaultStoreInterval in total. Example: with an interval of 80, a wake-up after 30 ms
         * waits 50 more; at 80 ms it returns even if the write is not done.
         */
        public void doRequest(PRequest _prequest) {
            String msgIDOrg = _prequest.msgID;
            boolean isChanged = false;
            synchronized (this) {
                JMSServer.log(("[Update Request] arrives for " + msgIDOrg),
                        3);
                if (!DataSourceConfig.asyncDataWrite) {
                    Object _obj = requests.get(_prequest);
                    if (_obj != null) {
                        _prequest = (PRequest) _obj;
                        isChanged = true;
                    } else {
                        requests.put(_prequest, _prequest);
                    }
                } else {
                    requests.put(_prequest, _prequest);
                }

                if (!isWorking) {
                    isWorking = true;
                    JMSServer.execute(this);
                } else {
                    // Wakes a worker that is batching under WaitStore, so the new request counts
                    // toward DefaultStoreCount at once.
                    if ((!DataSourceConfig.asyncDataWrite) && (WaitStore)) {
                        notify();
                    }
                }

            }

            if (DataSourceConfig.asyncDataWrite)
                return;
            else {
                // done is set under this same lock with notifyAll, and re-checked in the loop, so
                // a completion just before wait() is not missed.
                synchronized (_prequest) {
                    long _startTime = System.currentTimeMillis();
                    long howLongWait = DefaultStoreInterval;
                    while (!_prequest.done) {
                        try {
                            _prequest.wait(howLongWait);
                            long _elapse =
                                    System.currentTimeMillis() - _startTime;
                            if (_elapse >= DefaultStoreInterval)
                                break;
                            else
                                howLongWait = DefaultStoreInterval - _elapse;
                        } catch (InterruptedException ex) {
                        }
                    }
                }
            }

        }

        /**
         * Called under the manager's lock just before requests is cleared, so no request is lost
         * between the copy and the clear.
         */
        private void moveRequest() {
            Object[] _objs = requests.keySet().toArray();
            int _length = _objs.length;
            for (int i = 0; i < _length; i++) {
                requestsToDo.add(_objs[i]);
            }
        }

        /**
         * With no durable ID list, the entry serializes every consumer it holds.
         */
        public void handleRequest(String _msgID, MessageDeliverEntry _entry) {
            UpdateDeliverEntry(_entry, _msgID, dedicatedCon, tableName,
                    null, topicMessageTable);
        }

        /**
         * Passes the durable consumer IDs so that only those are serialized, for when non-durable
         * info is not stored.
         */
        public void handleRequest(String _msgID, MessageDeliverEntry _entry,
                                  long[] durableGConsumerIDs) {
            UpdateDeliverEntry(_entry, _msgID, dedicatedCon, tableName,
                    durableGConsumerIDs, topicMessageTable);
        }

        /**
         * Each round takes a batch under the lock and writes it with the lock released, so new
         * requests can queue meanwhile. The loop ends when a round finds nothing pending.
         */
        public void run() {
            while (true) {
                synchronized (this) {
                    // Batches until DefaultStoreCount requests are pending or DefaultStoreInterval
                    // has passed. Example: with a count of 3 and an interval of 80, one pending
                    // request waits up to 80 ms for two more. Async requests do not notify, so in
                    // async mode each round waits for the count to be reached on a timeout or for
                    // the full interval.
                    if (WaitStore) {
                        long _startTime = System.currentTimeMillis();
                        long howLongWait = DefaultStoreInterval;
                        while (requests.size() < DefaultStoreCount) {
                            try {
                                this.wait(howLongWait);
                                long _elapse =
                                        System.currentTimeMillis() - _startTime;
                                if (_elapse >= DefaultStoreInterval)
                                    break;
                                else
                                    howLongWait =
                                            DefaultStoreInterval - _elapse;
                            } catch (InterruptedException ex) {
                            }

                        }
                    }
                    requestsToDo.clear();
                    if (requests.size() > 0) {
                        moveRequest();
                        requests.clear();
                    } else {
                        // isWorking is cleared in the same locked block that found the map empty,
                        // so a concurrent doRequest either sees it still true, and its request is
                        // taken next round, or false, and it starts a new worker.
                        isWorking = false;
                        break;
                    }
                }
                PRequest _req = null;
                int _size = requestsToDo.size();
                for (int i = 0; i < _size; i++) {
                    try {
                    if (DataSourceConfig.asyncDataWrite) {
                        String _msgID = (String) requestsToDo.get(i);
                        // The entry is null once the message is no longer in the table;
                        // UpdateDeliverEntry then deletes the stored row.
                        MessageDeliverEntry _entry =
                                topicMessageTable.getMessageDeliverEntry(_msgID);
                        // StoreNondurableInfo chooses between saving all consumers and only the
                        // durable ones that the topic table reports.
                        if (TopicManager.StoreNondurableInfo)
                            handleRequest(_msgID, _entry);
                        else
                            handleRequest(_msgID, _entry, topicMessageTable
                                    .getDurableGConsumersToDeliver());
                    } else {
                        _req = (PRequest) requestsToDo.get(i);
                        String _msgID = _req.msgID;
                        JMSServer
                                .log(("[Update Request] starts for " + _msgID + " with 'StoreNondurableInfo' " + TopicManager.StoreNondurableInfo),
                                        3);
                        MessageDeliverEntry _entry =
                                topicMessageTable.getMessageDeliverEntry(_msgID);
                        if (TopicManager.StoreNondurableInfo)
                            handleRequest(_msgID, _entry);
                        else
                            handleRequest(_msgID, _entry, topicMessageTable
                                    .getDurableGConsumersToDeliver());
                        // done is set after the write attempt even if it failed, because
                        // UpdateDeliverEntry catches its own IO and SQL errors. If a
                        // RuntimeException escapes first, done stays false and the waiter times
                        // out.
                        synchronized (_req) {
                            _req.done = true;
                            _req.notifyAll();
                        }
                    }
                    } catch (RuntimeException ex) {
                        // A failing request is printed and the loop goes on to the next one in the
                        // batch.
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A null entry deletes the persistent message and its deliver row. Otherwise the entry is
     * serialized and either inserted or updated, depending on isSaved. With
     * DedicatedStoreConnection it uses the given connection without closing it; otherwise each
     * write opens and closes its own.
     */
    private static void UpdateDeliverEntry(MessageDeliverEntry _entry,
                                           String _msgID, Connection _dedicatedCon, String _tableName,
                                           long[] durableGConsumerIDs, TopicMessageTable topicMessageTable) {
        if (_entry == null) {
            JMSServer
                    .log(("Delete messageID of " + _msgID + " from " + _tableName));
            if (DedicatedStoreConnection) {
                // The message is removed from the topic table's persistent store before its
                // deliver row is deleted.
                topicMessageTable.deletePersistentMessage(_msgID);
                deleteMessageID(_dedicatedCon, _tableName, _msgID, false);
            } else {
                topicMessageTable.deletePersistentMessage(_msgID);
                deleteMessageID(_tableName, _msgID);
            }

        } else {
            JMSServer.log(("Update the information of messageID of " + _msgID
                    + " from " + _tableName));
            ByteArrayOutputStream _bos = new ByteArrayOutputStream();
            try {
                // A null durable list serializes the full entry; otherwise only the given durable
                // consumers are written.
                if (durableGConsumerIDs == null)
                    _entry.JreadExternal(_bos);
                else {
                    _entry.JreadExternal(_bos, durableGConsumerIDs,
                            _tableName, _msgID, topicMessageTable);
                }
                byte[] _data = _bos.toByteArray();
                // isSaved records whether the row already exists. It is set only after a
                // successful insert, because an SQLException from save skips that line and the
                // next request tries the insert again.
                if (_entry.isSaved) {
                    if (DedicatedStoreConnection)
                        update(_dedicatedCon, _tableName, _msgID, _data, false);
                    else
                        update(_tableName, _msgID, _data);
                } else {
                    if (DedicatedStoreConnection)
                        save(_dedicatedCon, _tableName, _msgID, _data, false);
                    else
                        save(_tableName, _msgID, _data);
                    _entry.isSaved = true;
                }
            } catch (IOException ex) {
                // IO and SQL failures are only printed; the worker and any waiting caller are not
                // told that the write failed.
                ex.printStackTrace();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }
}
