/*
 * Lets a non-XA connection take part in a transaction as a local resource that supports only
 * one-phase commit and rollback, both carried out through the wrapped connection. Commit and
 * rollback both end by force-closing the wrapper. If that close fails, they ask the pool to close
 * the pooled connection instead.
 */
package jeus.jdbc.connectionpool;

import javax.sql.PooledConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.jdbc.xa.LocalXAConnectionWrapper;
import jeus.transaction.JeusXAException;
import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public final class JDBCLocalXAResourceWrapper extends LocalXAResourceWrapper {

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jdbc");
	
	private PooledConnection pCon;
	public final ConnectionPool connectionpool;
	public final LocalXAConnectionWrapper conWrapper;

	public JDBCLocalXAResourceWrapper(LocalXAConnectionWrapper con, PooledConnection pCon, ConnectionPool connectionpool) {
		this.conWrapper = con;
		this.pCon = pCon;
		this.connectionpool = connectionpool;
	}

	public void commit(Xid xid, boolean onePhase) throws XAException {
		// A two-phase commit is refused with an XA exception before the connection is touched.
		if(!onePhase) {
			if(logger.isLoggable(JeusMessage_JDBC._23_LEVEL)) {
				logger.logp(JeusMessage_JDBC._23_LEVEL, "JDBCLocalXAResourceWrapper", "commit", JeusMessage_JDBC._23);
			}		
			throw new JeusXAException(JeusMessage_JDBC._23);
		}
	
		try {
			conWrapper.commit();
		} catch (Throwable exc) {
			if(logger.isLoggable(JeusMessage_JDBC._24_LEVEL)) {
				logger.logp(JeusMessage_JDBC._24_LEVEL, "JDBCLocalXAResourceWrapper", "commit", JeusMessage_JDBC._24, exc.toString(), exc);
			}
			throw new JeusXAException(JeusMessage_JDBC._24, exc);
		}finally {
			// Runs whether the commit succeeded or threw, so the wrapper is closed after every
			// commit attempt, including a failed one.
			try {
				conWrapper.forceClose();
			} catch (Throwable ex) {
				if(logger.isLoggable(JeusMessage_JDBC._25_LEVEL)) {
					logger.logp(JeusMessage_JDBC._25_LEVEL, "JDBCLocalXAResourceWrapper", "rollback", JeusMessage_JDBC._25, new Object[] { conWrapper, pCon });
				}
				forcedClose();
			}
		}
	}

	public void enforceEnd() { }
		

	public void rollback(Xid xid) throws XAException {
		try {
			conWrapper.rollback();
		} catch (Throwable exc) {
			if(logger.isLoggable(JeusMessage_JDBC._32_LEVEL)) {
				logger.logp(JeusMessage_JDBC._32_LEVEL, "JDBCLocalXAResourceWrapper", "rollback", JeusMessage_JDBC._32);
			}
			throw new JeusXAException(JeusMessage_JDBC._32, exc);
		}finally {
			// As in commit, the wrapper is closed even when rollback threw, and the rollback error
			// still propagates after this block.
			try{
				conWrapper.forceClose();
			} catch(Throwable ex) {
				if(logger.isLoggable(JeusMessage_JDBC._25_LEVEL)) {
					logger.logp(JeusMessage_JDBC._25_LEVEL, "JDBCLocalXAResourceWrapper", "rollback", JeusMessage_JDBC._25, new Object[] { conWrapper ,pCon });
				}
				forcedClose();
			}
		}
	}

	/**
	 * Last resort when forceClose fails; the second argument to forcedConnectionClose is passed as
	 * null.
	 */
	private void forcedClose() {
		connectionpool.forcedConnectionClose(pCon,null);
	}
}
