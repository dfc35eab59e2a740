package jeus.jdbc.common;

import java.sql.SQLException;

import javax.sql.PooledConnection;

import jeus.jdbc.info.ConnectionPoolInfo;
import jeus.jdbc.info.DynamicPoolStatsAndInfo;

/**
 * A pooled connection of a pool with a statement cache: its logical connections share the cache
 * of prepared statements.
 */
public class JeusCachePooledConnection extends JeusPooledConnection {
	private final String connectionId;

	public JeusCachePooledConnection(PooledConnection pcon, String connectionId, DynamicPoolStatsAndInfo stats,
			ConnectionPoolInfo info) throws SQLException {
		super(pcon, info.getStmtCachingSize());
		this.connectionId = connectionId;
	}

	public String getConnectionId() {
		return connectionId;
	}

	public String toString() {
		return connectionId;
	}
}
