/*
 * Resolves the database vendor behind a data source export name and supplies vendor-specific SQL
 * for JMS persistence tables. The constructor finds the vendor through getVendor in the JEUS main
 * descriptor and turns it into a vendor_ code. getCheckExistingTableSql and getCreateTableSql pick
 * their statement text from that code or from blackbox_dbVendor. getCreateTableSQL reads a
 * per-vendor script under jeus.home and splits it at semicolons into three statements keyed by the
 * table constants. Each instance takes an ID from a static counter to tag its logger.
 */
package jeus.jms.server.config;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;
import javax.sql.DataSource;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.jms.common.logger.JMSLogger;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS1;
import jeus.xml.binding.jeusDD.DataSourceType;
import jeus.xml.binding.jeusDD.DatabaseType;
import jeus.xml.binding.jeusDD.JeusSystemType;
import jeus.xml.binding.jeusDD.ResourceType;

public class DataSourceConfig {
    /**
     * The three keys of getCreateTableSQL's map, filled from the first, second and third script
     * statements: durable consumer, then message, then deliver list.
     */
    public static final String MESSAGE_TABLE = "message";
    public static final String DURABLE_CONSUMER_TABLE = "durable_consumer";
    public static final String DELIVER_LIST_TABLE = "deliver_list";
    /**
     * Vendor name from the descriptor; null when the lookup fails or no database matches.
     */
    private String vendor;
    private String dbExportName;
    private Connection conn;
    private DataSource ds;

    /**
     * -1 matches none of the blackbox codes 1–6, so while it holds that value only vendor_type
     * decides the SQL.
     */
    private int blackbox_dbVendor = -1;
    private static final int blackbox_oracle = 1;
    private static final int blackbox_informix = 2;
    private static final int blackbox_db2 = 3;
    private static final int blackbox_sybase = 4;
    private static final int blackbox_mssql = 5;
    private static final int blackbox_cloudscape = 6;
    private static final int blackboxCount = 6;

    /**
     * Stays -1 unless the constructor matches a vendor name. The codes 101–106 follow the order of
     * the vendors array.
     */
    private int vendor_type = -1;
    final static int vendor_oracle = 101;
    final static int vendor_informix = 102;
    final static int vendor_db2 = 103;
    final static int vendor_sybase = 104;
    final static int vendor_mssql = 105;
    final static int vendor_cloudscape = 106;

    /**
     * getCreateTableSql uses this suffix to recognize message tables, e.g. "Q1_MESSAGE".
     */
    public final static String MessageTable_Postfix = "_MESSAGE";
    public final static String DeliverTable_Postfix = "_DELIVERLIST";

    public final static String DestinationTableName = "DestinationTableName";
    /**
     * Used as the full table name in the create statements, not as a suffix appended to the
     * caller's name.
     */
    public final static String TransactionContentTableName = "TX_CONTEXTCONTENT";

    private static String blackboxDBProviderName = null;

    public static boolean asyncDataWrite = true;

    public static String FS = System.getProperty("file.separator");

    private static volatile int _instanceIDS = 0;
    /**
     * Field initializers run in order, so the ID is assigned before the logger below uses it. The
     * first instance gets 0.
     */
    private int _instanceID = _instanceIDS++;
    private JeusLogger logger = JMSLogger.getLogger(getClass(), _instanceID);

    public DataSourceConfig(String exportName) {
        this.dbExportName = exportName;
        // The vendor of the data source with this export name in JEUSMain.xml selects the SQL;
        // the names run in the order of the vendor_ constants.
        try {
            // Any failure while reading the descriptor is logged and leaves vendor null; the
            // constructor itself never fails.
            vendor = getVendor(exportName);
        } catch (Exception e) {
            logger.log(JeusMessage_JMS1._5171_LEVEL, JeusMessage_JMS1._5171);
        }
        String[] vendors = { "oracle", "informix", "db2", "sybase", "mssql", "cloudscape" };
        for (int i = 0; i < vendors.length; i++) {
            // equalsIgnoreCase(null) is false, so a null vendor leaves vendor_type at -1. Example:
            // "DB2" matches index 2, giving 101 + 2 = 103, which is vendor_db2.
            if (vendors[i].equalsIgnoreCase(vendor))
                vendor_type = vendor_oracle + i;
        }
    }

    public String getDBExportName() {
        return dbExportName;
    }

    /**
     * The path comes from jeus.home and the lower-cased vendor, e.g. "Oracle" reads
     * .../config/jms/database/create.oracle.sql. A null vendor throws NullPointerException, and a
     * missing file throws FileNotFoundException, an IOException. The reader is closed in finally
     * on both paths.
     */
    private Map getCreateTableSQL() throws IOException {
        Map map = new HashMap();
        BufferedReader in = null;
        String PATH = System.getProperty("jeus.home") + "/config/jms/database/create." + vendor.toLowerCase() + ".sql";
        try {
            in = new BufferedReader(new FileReader(PATH));
            StringBuffer b = new StringBuffer();
            int n = 0;
            String line = null;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // Lines starting with "--" after trimming are SQL comments and are skipped whole.
                if (line.startsWith("--"))
                    continue;
                // A line ending in ";" closes a statement, and the semicolon is dropped. Earlier
                // lines are appended with a leading space. Example: "CREATE TABLE t (" then "a
                // INT);" gives " CREATE TABLE t (a INT)", since the closing line gets no space.
                if (line.endsWith(";")) {
                    b.append(line.substring(0, line.length() - 1));
                    // x is b with every single quote written as backslash-quote, e.g. 'abc'
                    // becomes \'abc\'. The extra 100 characters of capacity leave room for those
                    // escapes.
                    StringBuffer x = new StringBuffer(b.length() + 100);
                    int len = b.length();
                    char c;
                    for (int i = 0; i < len; i++) {
                        c = b.charAt(i);
                        if (c == '\'')
                            x.append("\\'");
                        else
                            x.append(c);
                    }
                    // n counts finished statements; only the first three are stored and any later
                    // ones are read but ignored.
                    switch (n) {
                        case 0:    // durable consumer table
                            map.put(DURABLE_CONSUMER_TABLE, x.toString());
                            break;
                        case 1:    // message table
                            // This entry is stored from b, so it keeps quotes unescaped, unlike
                            // the other two.
                            map.put(MESSAGE_TABLE, b.toString());
                            break;
                        case 2:    // deliver list table
                            map.put(DELIVER_LIST_TABLE, x.toString());
                            break;
                    }
                    // StringBuffer.delete clamps an end past the length, so x.length(), never less
                    // than b.length(), empties b for the next statement.
                    b.delete(0, x.length());
                    n++;
                } else {
                    b.append(' ');
                    b.append(line);
                }
            }
        } finally {
            if (in != null) try {
                in.close();
            } catch (IOException ignore) {
            }
        }
        // A script with fewer than three statements leaves keys absent, and map.get returns null
        // for them.
        return map;
    }

    /**
     * The statement takes the table name as its single ? parameter. For db2, cloudscape, sybase or
     * an unmatched vendor the empty branch leaves the result null.
     */
    public String getCheckExistingTableSql() {
        String sql = null;
        if (vendor_type == vendor_oracle || blackbox_dbVendor == blackbox_oracle) {
            sql = "select * from tab where tname = ?";
        } else if (vendor_type == vendor_mssql || blackbox_dbVendor == blackbox_mssql) {
            sql = "select * from sysobjects where name = ?";
        } else if (vendor_type == vendor_informix || blackbox_dbVendor == blackbox_informix) {
            sql = "select * from informix.systables where tabname = ?";
        } else if (vendor_type == vendor_cloudscape || blackbox_dbVendor == blackbox_cloudscape
                || vendor_type == vendor_db2 || blackbox_dbVendor == blackbox_db2
                || vendor_type == vendor_sybase || blackbox_dbVendor == blackbox_sybase) {
            /**
             *TODO implement others Sybase
             */
        }

        return sql;
    }

    /**
     * Only names ending in _MESSAGE or TX_CONTEXTCONTENT yield SQL; other names return null for a
     * known vendor. Every vendor gets the same columns, and only the Contents binary type changes.
     * Sybase also marks three columns as NULL.
     */
    public String getCreateTableSql(String _tableName) throws JMSException {
        String sql = null;

        if (vendor_type == vendor_oracle || blackbox_dbVendor == blackbox_oracle) {
            // The message table uses the caller's name as given. Example: "Q1_MESSAGE" creates
            // Q1_MESSAGE, but "A_TX_CONTEXTCONTENT" creates TX_CONTEXTCONTENT.
            if (_tableName.endsWith(MessageTable_Postfix))
                sql = "CREATE TABLE " + _tableName + " (" +
                        "messageID VARCHAR(64), " +
                        "correlationID VARCHAR(64), " +
                        "JMSReplyTo VARCHAR(64), " +
                        "DeliveryMode INTEGER, " +
                        "Redelivered INTEGER, " +
                        "JMSType VARCHAR(64), " +
                        "Expiration VARCHAR(64), " +
                        "Priority INTEGER, " +
                        "Destination VARCHAR(64), " +
                        "time_stamp VARCHAR(64), " +
                        "PropertyTableSize INTEGER, " +
                        "typeMsgClass INTEGER, " +
                        "Contents LONG RAW, " +
                        "Flag INTEGER )";
            else if (_tableName.endsWith(TransactionContentTableName))
                sql = "CREATE TABLE " + TransactionContentTableName + " ( txKeyID VARCHAR(64), " +
                        " Contents LONG RAW )";

            /**
             *   mimic create sql for mssql
             */
        } else if (vendor_type == vendor_mssql || blackbox_dbVendor == blackbox_mssql) {
            // Same columns as Oracle, with Contents stored as image.
            if (_tableName.endsWith(MessageTable_Postfix))
                sql = "CREATE TABLE " + _tableName + " (" +
                        "messageID VARCHAR(64), " +
                        "correlationID VARCHAR(64), " +
                        "JMSReplyTo VARCHAR(64), " +
                        "DeliveryMode INTEGER, " +
                        "Redelivered INTEGER, " +
                        "JMSType VARCHAR(64), " +
                        "Expiration VARCHAR(64), " +
                        "Priority INTEGER, " +
                        "Destination VARCHAR(64), " +
                        "time_stamp VARCHAR(64), " +
                        "PropertyTableSize INTEGER, " +
                        "typeMsgClass INTEGER, " +
                        "Contents image, " +
                        "Flag INTEGER )";
            else if (_tableName.endsWith(TransactionContentTableName))
                sql = "CREATE TABLE " + TransactionContentTableName + " ( txKeyID VARCHAR(64), " +
                        " Contents image )";

            /**
             *   mimic create sql for informix
             */
        } else if (vendor_type == vendor_informix || blackbox_dbVendor == blackbox_informix) {
            // Contents is BYTE here; the other columns match the other vendors.
            if (_tableName.endsWith(MessageTable_Postfix))
                sql = "CREATE TABLE " + _tableName + " (" +
                        "messageID VARCHAR(64), " +
                        "correlationID VARCHAR(64), " +
                        "JMSReplyTo VARCHAR(64), " +
                        "DeliveryMode INTEGER, " +
                        "Redelivered INTEGER, " +
                        "JMSType VARCHAR(64), " +
                        "Expiration VARCHAR(64), " +
                        "Priority INTEGER, " +
                        "Destination VARCHAR(64), " +
                        "time_stamp VARCHAR(64), " +
                        "PropertyTableSize INTEGER, " +
                        "typeMsgClass INTEGER, " +
                        "Contents BYTE, " +
                        "Flag INTEGER )";
            else if (_tableName.endsWith(TransactionContentTableName))
                sql = "CREATE TABLE " + TransactionContentTableName + " ( txKeyID VARCHAR(64), " +
                        " Contents BYTE )";

            /**
             *   mimic create sql for cloudscape
             */
        } else if (vendor_type == vendor_cloudscape || blackbox_dbVendor == blackbox_cloudscape) {
            // Contents is LONG VARBINARY; the column layout is otherwise unchanged.
            if (_tableName.endsWith(MessageTable_Postfix))
                sql = "CREATE TABLE " + _tableName + " (" +
                        "messageID VARCHAR(64), " +
                        "correlationID VARCHAR(64), " +
                        "JMSReplyTo VARCHAR(64), " +
                        "DeliveryMode INTEGER, " +
                        "Redelivered INTEGER, " +
                        "JMSType VARCHAR(64), " +
                        "Expiration VARCHAR(64), " +
                        "Priority INTEGER, " +
                        "Destination VARCHAR(64), " +
                        "time_stamp VARCHAR(64), " +
                        "PropertyTableSize INTEGER, " +
                        "typeMsgClass INTEGER, " +
                        "Contents LONG VARBINARY, " +
                        "Flag INTEGER )";
            else if (_tableName.endsWith(TransactionContentTableName))
                sql = "CREATE TABLE " + TransactionContentTableName + " ( txKeyID VARCHAR(64), " +
                        " Contents LONG VARBINARY )";

            /**
             *   mimic create sql for db2(DB2 natively supports the blob large object type)
             */
        } else if (vendor_type == vendor_db2 || blackbox_dbVendor == blackbox_db2) {
            // Contents is BLOB(1M) here; the other columns stay the same.
            if (_tableName.endsWith(MessageTable_Postfix))
                sql = "CREATE TABLE " + _tableName + " (" +
                        "messageID VARCHAR(64), " +
                        "correlationID VARCHAR(64), " +
                        "JMSReplyTo VARCHAR(64), " +
                        "DeliveryMode INTEGER, " +
                        "Redelivered INTEGER, " +
                        "JMSType VARCHAR(64), " +
                        "Expiration VARCHAR(64), " +
                        "Priority INTEGER, " +
                        "Destination VARCHAR(64), " +
                        "time_stamp VARCHAR(64), " +
                        "PropertyTableSize INTEGER, " +
                        "typeMsgClass INTEGER, " +
                        "Contents BLOB(1M), " +
                        "Flag INTEGER )";
            else if (_tableName.endsWith(TransactionContentTableName))
                sql = "CREATE TABLE " + TransactionContentTableName + " ( txKeyID VARCHAR(64), " +
                        " Contents BLOB(1M) )";

            /**
             *   mimic create sql for sybase
             */
        } else if (vendor_type == vendor_sybase || blackbox_dbVendor == blackbox_sybase) {
            // correlationID, JMSReplyTo and JMSType are declared NULL explicitly here, and
            // Contents uses image as for mssql.
            if (_tableName.endsWith(MessageTable_Postfix))
                sql = "CREATE TABLE " + _tableName + " (" +
                        "messageID VARCHAR(64), " +
                        "correlationID VARCHAR(64) NULL , " +
                        "JMSReplyTo VARCHAR(64) NULL , " +
                        "DeliveryMode INTEGER, " +
                        "Redelivered INTEGER, " +
                        "JMSType VARCHAR(64) NULL , " +
                        "Expiration VARCHAR(64), " +
                        "Priority INTEGER, " +
                        "Destination VARCHAR(64), " +
                        "time_stamp VARCHAR(64), " +
                        "PropertyTableSize INTEGER, " +
                        "typeMsgClass INTEGER, " +
                        "Contents image, " +
                        "Flag INTEGER )";
            else if (_tableName.endsWith(TransactionContentTableName))
                sql = "CREATE TABLE " + TransactionContentTableName + " ( txKeyID VARCHAR(64), " +
                        " Contents image )";
        } else {
            // Reached when neither vendor code matched, e.g. the export name has no database entry
            // in the descriptor.
            throw new JMSException("[JMS] DataSourceConfig not supported db vendor");
        }

        return sql;
    }


    /**
     * Returns an unfiltered catalog query for informix, mssql and oracle; sybase, db2, cloudscape
     * and unknown codes give null.
     */
    private String getDBCheckSql_blackbox(int _blackbox_dbVendor) {
        String dbcheckSQL = null;

        switch (_blackbox_dbVendor) {
            /**
             *TODO implement others
             */
            case blackbox_informix:
                dbcheckSQL = "select * from informix.systables";
                break;
            case blackbox_mssql:
                dbcheckSQL = "select * from sysobjects";
                break;
            case blackbox_sybase:
                break;
            case blackbox_db2:
                break;
            case blackbox_cloudscape:
                break;
            case blackbox_oracle:
                dbcheckSQL = "select * from tab";
                break;
        }
        return dbcheckSQL;
    }

    public DataSource getDataSource() {
        return ds;
    }

    /**
     * Returns the export name, so logs and messages show which data source the configuration
     * belongs to.
     */
    public String toString() {
        return dbExportName;
    }

    /**
     * Walks resource, then data source, then the database list, returning null as soon as a level
     * is missing. It returns the vendor of the first database whose export name equals the
     * argument exactly, case included. Descriptor loading errors propagate to the constructor.
     */
    private static String getVendor(String dbExportName) throws Exception {
        JeusSystemType jeusSystem = JeusMainDescriptorJB.getJeusMainDescriptor();
        if (!jeusSystem.isSetResource())
            return null;

        ResourceType resource = jeusSystem.getResource();
        if (resource.getDataSource() == null)
            return null;

        DataSourceType dataSource = resource.getDataSource();
        if (!dataSource.isSetDatabase())
            return null;

        Iterator it = dataSource.getDatabase().iterator();
        DatabaseType db;
        while (it.hasNext()) {
            db = (DatabaseType) it.next();
            if (db.getExportName() != null && db.getExportName().equals(dbExportName)) {
                return db.getVendor();
            }
        }

        return null;
    }
}
