/*
 * Maps connection request info to the ConnectionPool that serves it, so connections for equal
 * request info share one sub-pool under a single ManagedConnectionPool. A returned connection
 * handler is routed to the pool for its request info, and that pool is created on first use.
 * Pool-wide maintenance (destroy, shrink, dissociate, invalidate and the idle count) iterates a
 * snapshot of the table's values. A null request info is stored under one shared sentinel key,
 * because Hashtable rejects null keys.
 */
package jeus.connector;

import java.util.Hashtable;

import javax.resource.spi.ConnectionRequestInfo;

import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA1;

final class ConnectionPoolTable {

    /**
     * An anonymous instance that uses Object identity for equality, so it matches only itself and
     * never collides with a real request info.
     */
    private static final ConnectionRequestInfo NULL_REQUEST_INFO = new ConnectionRequestInfo() {
		};

	private static final ConnectionPool[] EMPTY_CONNECTION_POOL_ARRAY = new ConnectionPool[0];

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.connector");

	private final ManagedConnectionPool mcp;
	private final Hashtable table;

	ConnectionPoolTable(int initialCapacity, ManagedConnectionPool mcp) {
		this.mcp = mcp;
		this.table = new Hashtable(initialCapacity);
	}

	void putConnectionHandler(ManagedConnectionHandler mch) {

		if (logger.isLoggable(JeusMessage_JCA1._1701_LEVEL)) {
			logger.logp(JeusMessage_JCA1._1701_LEVEL, "ManagedConnectionPool", "put", JeusMessage_JCA1._1701,
					mch.getIdentity());
		}

		// The pool is found or created from the handler's request info; the result of
		// returnConnection only selects which messages are logged.
		ConnectionPool pool = acquireConnectionPool(mch.getResuestInfo());
		if (pool.returnConnection(mch)) {
			if (logger.isLoggable(JeusMessage_JCA1._1702_LEVEL)) {
				logger.logp(JeusMessage_JCA1._1702_LEVEL, "ManagedConnectionPool", "put", JeusMessage_JCA1._1702,
						mch.getIdentity());
			}
			if (logger.isLoggable(JeusLevel.DEV)) {
				logger.dev(
						new StringBuffer().append("-----managed connection ").append(mch.getIdentity()).append(" is returned to pool").toString());
			}
		} else {
			if (logger.isLoggable(JeusMessage_JCA1._1703_LEVEL)) {
				logger.logp(JeusMessage_JCA1._1703_LEVEL, "ManagedConnectionPool", "put", JeusMessage_JCA1._1703,
						mch.getIdentity());
			}
			if (logger.isLoggable(JeusLevel.DEV)) {
				logger.dev(new StringBuffer().append("-----managed connection ").append(mch.getIdentity()).append(
						" is not returned to pool").toString());
			}
		}
	}

	/**
	 * @param info an instance implementing ConnectionRequestInfo interface.
	 * @return matching ConnectionPool instance. If not available, a new
	 *         ConnectionPool instance is created and is put it in the table.
	 */
	ConnectionPool acquireConnectionPool(ConnectionRequestInfo info) {

		// The first lookup runs without the table lock; Hashtable's own synchronization keeps the
		// get consistent.
		ConnectionPool pool = getConnectionPool(info);

		if (pool == null) {
			synchronized (table) {
				// Second lookup under the lock. Two threads that miss the same key both block
				// here; only the first creates a pool, and the second then finds it, so no
				// duplicate is put.
				pool = getConnectionPool(info);
				if (pool == null) {
					if (logger.isLoggable(JeusLevel.DEV)) {
						logger.dev("-----new pool is created for " + info);
					}
					// The pool is given the masked key, so it sees the sentinel instead of null.
					pool = new ConnectionPool(mcp, nullMask(info));
					if (logger.isLoggable(JeusMessage_JCA1._1704_LEVEL)) {
						logger.logp(JeusMessage_JCA1._1704_LEVEL, "ManagedConnectionPool", "getConnectionPool",
								JeusMessage_JCA1._1704, new Object[] { pool.getIdentity(), info });
					}
					putConnectionPool(info, pool);
				}
			}
		}
		return pool;
	}

	void destroyPools() {
		if (logger.isLoggable(JeusMessage_JCA1._1706_LEVEL)) {
			logger.logp(JeusMessage_JCA1._1706_LEVEL, "ManagedConnectionPool", "destroy", JeusMessage_JCA1._1706);
		}
		// Pools are destroyed through a snapshot, then the table is cleared, so the next
		// acquireConnectionPool call builds new pools.
		int len = table.size();
		if (len > 0) {
			ConnectionPool[] pools = getConnectionPools();
			for (int i = 0; i < len; i++) {
				pools[i].destoy();
			}
		}
		table.clear();
		if (logger.isLoggable(JeusMessage_JCA1._1707_LEVEL)) {
			logger.logp(JeusMessage_JCA1._1707_LEVEL, "ManagedConnectionPool", "destroy", JeusMessage_JCA1._1707);
		}
	}

	private ConnectionPool putConnectionPool(ConnectionRequestInfo key, ConnectionPool value) {
		return (ConnectionPool) table.put(nullMask(key), value);
	}

	ConnectionPool getConnectionPool(ConnectionRequestInfo key) {
		return (ConnectionPool) table.get(nullMask(key));
	}

	ConnectionPool[] getConnectionPools() {
		// Returns a fresh array copy, so callers iterate without holding the table lock; pools
		// added afterwards are not included.
		return (ConnectionPool[]) table.values().toArray(EMPTY_CONNECTION_POOL_ARRAY);
	}

	/**
	 * mainly for debugging.
	 */
	void printPools() {
		ConnectionPool[] pools = getConnectionPools();
		for (int i = 0; i < pools.length; i++) {
			logger.dev(pools[i] == null ? "NULL" : pools[i].toString());
		}
	}

	void shrinkPools() {
		ConnectionPool[] pools = getConnectionPools();
		for (int i = 0; i < pools.length; i++) {
			pools[i].shrink();
		}
	}

	void dissociatePools() {
		ConnectionPool[] pools = getConnectionPools();
		for (int i = 0; i < pools.length; i++) {
			pools[i].dissociate();
		}
	}

	void invalidatePools() {
		ConnectionPool[] pools = getConnectionPools();
		for (int i = 0; i < pools.length; i++) {
			pools[i].invalidate();
		}
	}

	private static ConnectionRequestInfo nullMask(ConnectionRequestInfo key) {
		return key == null ? NULL_REQUEST_INFO : key;
	}

	/**
	 * Sums size() across the snapshot's pools; for example, pools of size 2, 0 and 3 give 5.
	 */
	int getNumOfIdleConnections() {
		int size = 0;
		ConnectionPool[] pools = getConnectionPools();
		for (int i = 0; i < pools.length; i++) {
			size += pools[i].size();
		}
		if (logger.isLoggable(JeusMessage_JCA1._1709_LEVEL)) {
			logger.logp(JeusMessage_JCA1._1709_LEVEL, "ManagedConnectionPool", "idleConnections",
					JeusMessage_JCA1._1709, String.valueOf(size));
		}
		return size;
	}
}
