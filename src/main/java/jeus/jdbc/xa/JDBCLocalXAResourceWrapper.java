/*
 * Presents a local, non-XA pooled connection to the transaction manager as an XA resource. Commit
 * accepts only the one-phase form and delegates to the pooled connection's commit. Rollback
 * delegates to its rollback. Any failure is logged and rethrown as a `JeusXAException` with the
 * original cause. The `Xid` argument is never read, and `enforceEnd` does nothing.
 */
package jeus.jdbc.xa;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.jdbc.common.JeusPooledConnection;
import jeus.jdbc.connectionpool.ConnectionPool;
import jeus.transaction.JeusXAException;
import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public final class JDBCLocalXAResourceWrapper extends LocalXAResourceWrapper {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jdbc");

    private JeusPooledConnection pcon;

    private ConnectionPool connectionPool;

    public JDBCLocalXAResourceWrapper(JeusPooledConnection pcon, ConnectionPool connectionPool) {
        this.pcon = pcon;
        this.connectionPool = connectionPool;
    }

    public void commit(Xid xid, boolean onePhase) throws XAException {
        // A two-phase commit request is logged and rejected before the connection is touched; only
        // `onePhase == true` reaches the commit.
        if (!onePhase) {
            if (logger.isLoggable(JeusMessage_JDBC._23_LEVEL))
                logger.logp(JeusMessage_JDBC._23_LEVEL, "JDBCLocalXAResourceWrapper", "commit", JeusMessage_JDBC._23);
            throw new JeusXAException(JeusMessage_JDBC._23);
        }

        try {
            //commit
            pcon.commitConnectionHandle();
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JDBC._24_LEVEL))
                logger.logp(JeusMessage_JDBC._24_LEVEL, "JDBCLocalXAResourceWrapper", "commit", JeusMessage_JDBC._24, t.toString(), t);
            throw new JeusXAException(JeusMessage_JDBC._24, t);
        }
    }

    public void rollback(Xid xid) throws XAException {
        try {
            //rollback
            pcon.rollbackConnectionHandle();
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JDBC._32_LEVEL))
                logger.logp(JeusMessage_JDBC._32_LEVEL, "JDBCLocalXAResourceWrapper", "rollback", JeusMessage_JDBC._32);
            throw new JeusXAException(JeusMessage_JDBC._32, t);
        }
    }

    public void enforceEnd() {
        // Does nothing and returns at once.
        return;
    }

    public ConnectionPool getConnectionPool() {
        return connectionPool;
    }

    public JeusPooledConnection getJeusPooledConnection() {
        return pcon;
    }

}
