/*
 * Ends database sessions by id through a connection held apart from the pooled ones, picking the
 * SQL by the pool's database kind. forcedClose dispatches on DB_KIND to one of two private
 * routines. Both build their statements from the pool's DBConstants strings. Every entry point
 * that runs SQL is synchronized on this object, so only one kill runs on the shared connection at
 * a time.
 */
package jeus.jdbc.pool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jeus.util.ErrorMsgManager;

public class DBAConnection {   
    protected DBConnectionPool dbPool;
    
    protected Connection dbaConn;
    protected DBConstants dbConstants;

    public DBAConnection(DBConnectionPool dbPool, Connection dbaConn) {
        this.dbPool = dbPool;
        this.dbaConn = dbaConn;
        this.dbConstants = dbPool.dbConstants;
    }

    public synchronized void forcedClose(String sessionId)
        throws SQLException {
        // Kind 1 goes to oracleForcedClose and kind 2 to sybaseForcedClose. Any other value
        // returns without running SQL or throwing.
        switch (dbConstants.DB_KIND) {
        case 1:
            oracleForcedClose(sessionId);
            break;
        case 2:
            sybaseForcedClose(sessionId);
            break;
        default:
            break;
        }
    }

    /**
     * Takes two steps. First it queries GET_SERIAL_NO_SQL with the session id appended and reads
     * column 1 as sid and column 2 as serial. Then it runs KILL_SESSION_SQL followed by the quoted
     * pair. For example, sid "12" and serial "345" append "'12,345'".
     */
    private synchronized void oracleForcedClose(String sessionId)
        throws SQLException {
        String sid    = null;
        String serial = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = dbaConn.createStatement();
            rs= stmt.executeQuery(dbConstants.GET_SERIAL_NO_SQL + sessionId);

            if (rs.next()) {
                sid    = rs.getString(1);
                serial = rs.getString(2);
            } else {
                // With no matching row, no kill statement is issued and the caller gets a
                // localized SQLException (message 9700) naming the session id.
                throw new SQLException(ErrorMsgManager.getLocalizedString(9700, sessionId));
            }

            rs = stmt.executeQuery(
              dbConstants.KILL_SESSION_SQL +
              "'" + sid + "," + serial + "'");
        } finally {
            // Under JDBC, closing the statement also closes its current result set.
            if (stmt != null)
                stmt.close();
        }
    }

    /**
     * Unlike the two-step path, this appends the given id directly to KILL_SESSION_SQL and runs it
     * with executeUpdate.
     */
    private synchronized void sybaseForcedClose(String sessionId)
        throws SQLException {
        String spid = sessionId;
        Statement stmt = null;
        try {
            stmt = dbaConn.createStatement();
            stmt.executeUpdate(dbConstants.KILL_SESSION_SQL + spid);
        } finally {
            if (stmt != null)
                stmt.close();
        }
    }


    public void close()
        throws SQLException {
       
        // The null check makes close a no-op when no connection was supplied.
        if (dbaConn != null)
            dbaConn.close();
    }

    
    public Connection getConnection() {
        return dbaConn;
    }

    
    public boolean isClosed()
        throws SQLException {
        return dbaConn.isClosed();
    }


    public void setAutoCommit(boolean autoCommit)
        throws SQLException {
        dbaConn.setAutoCommit(autoCommit);
    }

}
