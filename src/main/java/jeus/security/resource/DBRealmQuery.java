/*
 * Gives database realms one way to run their named SQL statements for a single domain. A subclass
 * names its table check and create statements, setProp supplies the Properties that map statement
 * names to SQL, and connectionUtil must be set before any call. Each operation wraps its
 * statements in a Work and hands it to execute. execute gets a connection, makes the tables on
 * first use and runs the work. It then commits, or on SQLException logs, rolls back and throws
 * ServiceException. query, column and update each run one named statement with positional
 * parameters inside such a Work.
 */
package jeus.security.resource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import jeus.security.base.ServiceException;
import jeus.security.util.DBRealmConnectionUtil;
import jeus.security.util.LoggerUtil;
import jeus.util.message.JeusMessage_Security;

/**
 * Runs the named SQL statements of a database realm (see SQLQueryConstants) for one security
 * domain. Each operation takes a connection, runs as one transaction and gives the connection
 * back. The tables are made on first use when the check statement fails and a create statement
 * is set.
 */
public abstract class DBRealmQuery {
    protected final String domainName;
    protected Properties prop;
    protected DBRealmConnectionUtil connectionUtil;
    /**
     * True once the table check has run for the current properties. It is volatile so that a value
     * set by one thread is seen by the others.
     */
    private volatile boolean tablesChecked;

    protected DBRealmQuery(String domainName) {
        this.domainName = domainName;
    }

    /** The names of the check and create statements of the tables. */
    protected abstract String[] tableStatements();

    /**
     * Clearing the flag makes the next execute run the check, and if needed the create statement,
     * of the new properties.
     */
    public void setProp(Properties prop) {
        this.prop = prop;
        this.tablesChecked = false;
    }

    public Properties getProp() {
        return prop;
    }

    public String getDomainName() {
        return domainName;
    }

    /** A unit of work on a connection. */
    protected interface Work<T> {
        /**
         * Runs inside the transaction of execute. A SQLException thrown here rolls back everything
         * the work did.
         */
        T run(Connection c) throws SQLException;
    }

    /**
     * Throws ServiceException when no connection utility is set. Otherwise the result of the work
     * is returned only after a successful commit.
     */
    protected <T> T execute(Work<T> work) throws ServiceException {
        if (connectionUtil == null) {
            throw new ServiceException("the database realm of the domain " + domainName + " has no connection");
        }
        Connection c = null;
        try {
            c = connectionUtil.getConnection();
            // With autocommit off, the statements of the work take effect together at the commit
            // below or not at all.
            if (c.getAutoCommit()) {
                c.setAutoCommit(false);
            }
            // The table check runs on the same connection before the work, so the work can assume
            // the tables exist.
            ensureTables(c);
            T result = work.run(c);
            c.commit();
            return result;
        } catch (SQLException e) {
            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._36_LEVEL)) {
                LoggerUtil.logger.log(JeusMessage_Security._36_LEVEL, JeusMessage_Security._36, e);
            }
            // c is still null when getConnection itself failed, so there is nothing to roll back
            // or return.
            if (c != null) {
                try {
                    // A failed rollback is ignored so that the ServiceException carries the
                    // original error.
                    c.rollback();
                } catch (SQLException ignore) {
                }
            }
            throw new ServiceException("database realm operation failed in the domain " + domainName + ": " + e.getMessage(), e);
        } finally {
            if (c != null) {
                // The finally block gives the connection back after commit, after rollback, and on
                // exceptions other than SQLException.
                connectionUtil.close(c);
            }
        }
    }

    /**
     * names[0] is the check statement and names[1] the create statement. Creation is tried only
     * when both are set and the create text is not blank. A check that throws is taken to mean the
     * tables are missing. If the DDL fails, its SQLException leaves here before the flag is set,
     * so the next operation tries again.
     */
    private void ensureTables(Connection c) throws SQLException {
        if (tablesChecked) {
            return;
        }
        String[] names = tableStatements();
        String check = sql(names[0]);
        String create = prop == null ? null : prop.getProperty(names[1]);
        if (check != null && create != null && create.trim().length() > 0) {
            try {
                // The check statement gets the domain name as its only parameter; its rows are not
                // used.
                query(c, names[0], new String[] {domainName});
            } catch (SQLException missing) {
                // The failed check is rolled back first, so the DDL runs in a transaction of its
                // own.
                c.rollback();
                Statement st = c.createStatement();
                try {
                    // The create text may hold several statements separated by ';'. For example,
                    // "CREATE TABLE a (...); CREATE TABLE b (...)" runs two updates, and empty
                    // parts between semicolons are skipped.
                    for (StringTokenizer tok = new StringTokenizer(create, ";"); tok.hasMoreTokens();) {
                        String ddl = tok.nextToken().trim();
                        if (ddl.length() > 0) {
                            st.executeUpdate(ddl);
                        }
                    }
                } finally {
                    st.close();
                }
                c.commit();
            }
        }
        // The flag is also set when the check succeeds or no create statement is configured, so
        // the check then runs once per properties.
        tablesChecked = true;
    }

    /**
     * Gives null when no properties are set or the name has no entry.
     */
    protected String sql(String name) {
        return prop == null ? null : prop.getProperty(name);
    }

    /**
     * Parameters are bound by position in array order, starting at index 1, and a null array binds
     * none. A missing statement becomes a SQLException, so execute rolls back.
     */
    private PreparedStatement prepare(Connection c, String name, Object[] params) throws SQLException {
        String sql = sql(name);
        if (sql == null) {
            throw new SQLException("the database realm has no SQL statement " + name);
        }
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    /** The rows of a named query, each as its column values. */
    protected List<String[]> query(Connection c, String name, Object[] params) throws SQLException {
        PreparedStatement ps = prepare(c, name, params);
        try {
            ResultSet rs = ps.executeQuery();
            // Each row array is as wide as the number of selected columns.
            int n = rs.getMetaData().getColumnCount();
            List<String[]> rows = new ArrayList<String[]>();
            while (rs.next()) {
                String[] row = new String[n];
                for (int i = 0; i < n; i++) {
                    // Every column is read as a String, whatever its SQL type.
                    row[i] = rs.getString(i + 1);
                }
                rows.add(row);
            }
            rs.close();
            return rows;
        } finally {
            ps.close();
        }
    }

    /** The first column of the rows of a named query. */
    protected List<String> column(Connection c, String name, Object[] params) throws SQLException {
        List<String> values = new ArrayList<String>();
        for (String[] row : query(c, name, params)) {
            // Only the first column of each row is kept; rows keep the order of the query.
            values.add(row[0]);
        }
        return values;
    }

    /** Runs a named update; gives the number of rows changed. */
    protected int update(Connection c, String name, Object[] params) throws SQLException {
        PreparedStatement ps = prepare(c, name, params);
        try {
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
