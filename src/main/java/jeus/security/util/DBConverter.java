package jeus.security.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jeus.util.message.JeusMessage_Security;

/**
 * Reads and writes security data (subjects or policies) in database tables through a JDBC
 * driver. Subclasses map the data to their tables: fromDBTable reads all of a domain,
 * fromDBTable(key) one entry, toDBTable writes. unmarshal and marshal wrap them and give the
 * connection back afterwards.
 *
 * <p>New row ids come from a sequence table, jeus_seqno (tablename, currentseqno), holding the
 * last id used per table.
 */
public abstract class DBConverter {
    protected final DBRealmConnectionUtil connectionUtil;
    /** The database vendor ("oracle", "mssql", "db2", "h2", ...); only DROP TABLE depends on it. */
    protected String vendor;
    protected Connection conn;
    /** The groups read last, by name; shared by the subjects of a read. */
    protected Hashtable memoryGroupTable = new Hashtable();
    protected SeqNoTable seqNoTable = new SeqNoTable();
    private final List<Statement> statements = new ArrayList<Statement>();

    public DBConverter(String driver, String url, String username, String password) {
        this(new DriverConnectionUtil(driver, url, username, password));
    }

    public DBConverter(DBRealmConnectionUtil connectionUtil) {
        this.connectionUtil = connectionUtil;
    }

    protected abstract Object fromDBTable() throws Exception;

    protected abstract Object fromDBTable(String key) throws Exception;

    protected abstract void toDBTable(Object object) throws Exception;

    /** Reads all entries of the domain. */
    public Object unmarshal() throws Exception {
        try {
            return fromDBTable();
        } finally {
            close();
        }
    }

    /** Reads the entry of the key (a user name, a context id). */
    public Object unmarshal(String key) throws Exception {
        try {
            return fromDBTable(key);
        } finally {
            close();
        }
    }

    public void marshal(Object object) throws Exception {
        try {
            toDBTable(object);
        } finally {
            close();
        }
    }

    /** The groups of the last read, by name. */
    public Map getGroupsTable() {
        return memoryGroupTable;
    }

    /** Opens the connection unless one is open. */
    protected synchronized void connect() throws Exception {
        if (conn == null || conn.isClosed()) {
            conn = connectionUtil.getConnection();
        }
    }

    /** Closes the statements and gives the connection back. */
    public synchronized void close() {
        for (Iterator<Statement> iter = statements.iterator(); iter.hasNext();) {
            try {
                iter.next().close();
            } catch (SQLException ignore) {
            }
        }
        statements.clear();
        if (conn != null) {
            try {
                if (!conn.isClosed() && !conn.getAutoCommit()) {
                    conn.rollback();
                }
            } catch (SQLException ignore) {
            }
            connectionUtil.close(conn);
            conn = null;
        }
    }

    private Connection connection() throws SQLException {
        try {
            connect();
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(e.getMessage(), e);
        }
        return conn;
    }

    /** Runs a query, binding the parameters to its "?" in order. */
    protected synchronized ResultSet executeSelectQuery(String sql, String[] params) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(sql);
        statements.add(ps);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setString(i + 1, params[i]);
        }
        return ps.executeQuery();
    }

    /** Runs the statements as one transaction: all of them, or on a failure none. */
    protected synchronized void executeUpdate(String[] sqls) throws SQLException {
        Connection c = connection();
        Statement st = c.createStatement();
        try {
            for (int i = 0; i < sqls.length; i++) {
                if (sqls[i] != null) {
                    st.executeUpdate(sqls[i]);
                }
            }
            c.commit();
        } catch (SQLException e) {
            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._36_LEVEL)) {
                LoggerUtil.logger.log(JeusMessage_Security._36_LEVEL, JeusMessage_Security._36, e);
            }
            try {
                c.rollback();
            } catch (SQLException ignore) {
            }
            throw e;
        } finally {
            st.close();
        }
    }

    /**
     * Whether the tables the check query reads exist: the query (one parameter, the domain) runs
     * without error.
     */
    protected synchronized boolean checkExist(String checkQuery, String domainName) throws Exception {
        Connection c = connection();
        PreparedStatement ps = null;
        try {
            ps = c.prepareStatement(checkQuery);
            ps.setString(1, domainName);
            ps.executeQuery().close();
            return true;
        } catch (SQLException e) {
            try {
                c.rollback();
            } catch (SQLException ignore) {
            }
            return false;
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    /** Creates tables and fills in their first rows, in one transaction. */
    protected void create(String[] createSqls, String[] initDataSqls) throws Exception {
        try {
            List<String> all = new ArrayList<String>();
            for (int i = 0; i < createSqls.length; i++) {
                all.add(createSqls[i]);
            }
            for (int i = 0; initDataSqls != null && i < initDataSqls.length; i++) {
                all.add(initDataSqls[i]);
            }
            executeUpdate(all.toArray(new String[all.size()]));
        } finally {
            close();
        }
    }

    /** Creates the sequence table with its rows, unless it exists. */
    protected void createSeqNoTable() throws Exception {
        if (checkExist(seqNoTable.getCheckQuery(), "")) {
            return;
        }
        List<String> sqls = new ArrayList<String>();
        sqls.add(seqNoTable.getCreateQuery());
        sqls.addAll(seqNoTable.getInitQuery());
        create(new String[0], sqls.toArray(new String[sqls.size()]));
    }

    /**
     * The sequence table: the last id used for each table of rows with numbered ids.
     */
    public static class SeqNoTable {
        public static final String TABLE = "jeus_seqno";
        public static final String[] SEQUENCES = {"jeus_role_permission", "jeus_resource_permission"};

        public String getCheckQuery() {
            return "SELECT currentseqno FROM " + TABLE + " WHERE tablename = ?";
        }

        public String getCreateQuery() {
            return "CREATE TABLE " + TABLE + " (tablename VARCHAR(64) NOT NULL, currentseqno VARCHAR(20) NOT NULL, PRIMARY KEY (tablename))";
        }

        public List<String> getInitQuery() {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < SEQUENCES.length; i++) {
                list.add("INSERT INTO " + TABLE + " (tablename, currentseqno) VALUES (" + SQLBuilder.literal(SEQUENCES[i]) + ", '0')");
            }
            return list;
        }

        /** One parameter: the table name. */
        public String getSelectQuery() {
            return getCheckQuery();
        }

        public String execUpdateQuery(String currentSeqNo, String tableName) {
            return "UPDATE " + TABLE + " SET currentseqno = " + SQLBuilder.literal(currentSeqNo)
                    + " WHERE tablename = " + SQLBuilder.literal(tableName);
        }

        public String getDropQuery() {
            return "DROP TABLE " + TABLE;
        }
    }
}
