/*
 * Wraps a driver PooledConnection and exposes it as an XAConnection whose logical connections
 * share one physical connection and one prepared statement cache. The constructor takes the
 * physical connection from the driver once. Each getConnection call wraps that connection together
 * with the cache and this object. close releases the cached statements before closing the driver
 * connection. A single registered listener is told of close and error events through the
 * package-level inner methods.
 */
package jeus.jdbc.common;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

import jeus.jdbc.connectionpool.JDBCXAResourceWrapper;
import jeus.jdbc.util.CacheHashtable;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

/**
 * This class is pooled connection.
 */
public class JeusPooledConnection implements XAConnection {
    private static final JeusLogger logger = (JeusLogger) JeusLogger
            .getLogger("jeus.jdbc");

    private PooledConnection helper;

    /**
     * Holds the cached statements, which close casts to JeusPreparedStatement; set to null once
     * close has run.
     */
    private CacheHashtable cache;

    /**
     * Only one listener is kept; adding another replaces the current one.
     */
    private ConnectionEventListener listener;

    /**
     * Created once and reused for every notification, with this object as its source.
     */
    private ConnectionEvent event;

    protected Connection con;

    public JeusPooledConnection(PooledConnection helper, int stmtCacheSize)
            throws SQLException {
        this.helper = helper;
        // The physical connection is fetched only here, so every logical connection from
        // getConnection uses this same one.
        con = helper.getConnection();
        event = new ConnectionEvent(this);
        cache = new CacheHashtable(stmtCacheSize);
    }

    public Connection getConnection() throws SQLException {
        // Returns a new wrapper on each call; all of these wrappers share con and the cache.
        return new JeusCacheConnection(con, cache, this);
    }

    public void close() throws SQLException {
        if (cache != null) {
            // Each cached statement is closed through realClose, because its own close does
            // nothing; a SQLException from one is ignored so the rest still close.
            Iterator i = cache.values().iterator();

            while (i.hasNext()) {
                try {
                    JeusPreparedStatement jps = (JeusPreparedStatement) i
                            .next();
                    jps.realClose();
                } catch (SQLException sqle) {
                }
            }

            cache.clear();

            // With the cache nulled, a second close skips this block and goes straight to closing
            // the driver connection again.
            cache = null;
        }

        helper.close();
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        this.listener = listener;
    }

    public void removeConnectionEventListener(
            ConnectionEventListener listener) {
        // Clears the listener whatever argument is passed, even one other than the registered
        // listener.
        this.listener = null;
    }

    /**
     * Notifies the <code>ConnectionEventListener</code> that
     * the underlying connection is <code>close</code>d.
     */
    void innerClosed() {
        if (listener != null) {
            try {
                // Any Throwable from the listener is logged when that level is enabled and is not
                // rethrown, so the caller carries on normally.
                listener.connectionClosed(event);
            } catch (Throwable t) {
                if (logger
                        .isLoggable(JeusMessage_JDBC._215_LEVEL))
                    logger.logp(JeusMessage_JDBC._215_LEVEL,
                        "JeusPooledConnection", "innerClosed", JeusMessage_JDBC._215, t);
            }
        }
    }

    /**
     * Notifies the <code>ConnectionEventListener</code> that
     * an error occurred on the underlying connection.
     */
    void innerErrorOccurred() {
        if (listener != null) {
            try {
                listener.connectionErrorOccurred(event);
            } catch (Throwable t) {
                if (logger
                        .isLoggable(JeusMessage_JDBC._216_LEVEL))
                    logger.logp(JeusMessage_JDBC._216_LEVEL,
                            "JeusPooledConnection", "innerErrorOccurred",
                            JeusMessage_JDBC._216, t);
            }
        }
    }

    /**
     * The XA resource of the transaction branch this connection is enlisted in now.
     */
    private JDBCXAResourceWrapper currentXAResource;

    public void setCurrentXAResource(JDBCXAResourceWrapper resource) {
        // Only stored here; nothing in this class reads it except the getter.
        currentXAResource = resource;
    }

    public JDBCXAResourceWrapper getCurrentXAResource() {
        return currentXAResource;
    }

    /**
     * Ends the local transaction of the physical connection with a commit.
     */
    public void commitConnectionHandle() throws SQLException {
        con.commit();
    }

    public void rollbackConnectionHandle() throws SQLException {
        con.rollback();
    }

    public XAResource getXAResource() throws SQLException {
        // Requires the driver connection to also be an XAConnection; otherwise the cast throws
        // ClassCastException.
        return ((XAConnection) helper).getXAResource();
    }

    // JDBC 4.0 statement events, delegated to the driver pooled connection.
    public void addStatementEventListener(javax.sql.StatementEventListener arg0) {
        helper.addStatementEventListener(arg0);
    }

    public void removeStatementEventListener(javax.sql.StatementEventListener arg0) {
        helper.removeStatementEventListener(arg0);
    }
}
