package jeus.jdbc.xa;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.connectionpool.JDBCPhysicalConnection;
import jeus.transaction.JeusXAException;
import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;

/**
 * JDBCLocalTxResource는 로컬 DBMS 사용을 위해
 * commit, rollback을 override한다.
 * 즉 JDBC driver에서 제공하는 Commit Method 대신
 * Connection을 관장하는 wrapper Connection object에 commit
 * 요청을 한다.
 */
public final class JDBCLocalTxResource extends LocalXAResourceWrapper {
	private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.jdbc");
	private final ConnectionPoolImpl connectionPool;

	// this class focused on this connection.
	private final JDBCPhysicalConnection phyConn;

	public JDBCLocalTxResource(JDBCPhysicalConnection phyConn, ConnectionPoolImpl connectionpool) {
		this.phyConn = phyConn;
		this.connectionPool = connectionpool;
	}

	/**
	 * Commits the local transaction through the wrapper of the physical
	 * connection instead of the driver's commit.
	 * Only one-phase commit is supported.
	 */
	@Override
	public void commit(Xid xid, boolean onePhase) throws XAException {
		// 로컬 트랜잭션은 two-phase commit을 지원하지 않는다.
		if (!onePhase) {
			// A two-phase request is logged and refused before the connection is touched, so
			// nothing is committed.
			logger.log(JeusMessage_JDBC._23_LEVEL, JeusMessage_JDBC._23, new Object[]{phyConn.getConnectionId(), xid});
			throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JDBC._23,
					new Object[]{phyConn.getConnectionId(), xid}));
		}

		// Any Throwable from the wrapper commit, including unchecked ones, is logged and rethrown
		// as an XAException chained to the cause, so the transaction manager sees an XA error.
		try {
			phyConn.commitConnectionHandle();
		} catch (Throwable t) {
			logger.log(JeusMessage_JDBC._24_LEVEL, JeusMessage_JDBC._24, phyConn.getConnectionId(), xid, t);
			throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JDBC._24,
					new Object[]{phyConn.getConnectionId(), xid}), t);
		}
	}

	@Override
	public void rollback(Xid xid) throws XAException {
		// Rollback follows the same rule: every failure comes back as an XAException carrying the
		// cause.
		try {
			phyConn.rollbackConnectionHandle();
		} catch (Throwable t) {
			logger.log(JeusMessage_JDBC._32_LEVEL, JeusMessage_JDBC._32, phyConn.getConnectionId(), xid, t);
			throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JDBC._32,
					new Object[]{phyConn.getConnectionId(), xid}), t);
		}
	}

	public void enforceEnd() {
		// nothing to do for a local transaction.
	}

	/**
	 * Returns the pool's data source id, or null when this resource was built without a pool.
	 */
	public String getName() {
		if (connectionPool != null) {
			return connectionPool.getDataSourceId();
		} else {
			return null;
		}
	}

	public JDBCPhysicalConnection getJDBCPhysicalConnection() {
		return phyConn;
	}

	public ConnectionPoolImpl getConnectionPool() {
		return connectionPool;
	}
}
