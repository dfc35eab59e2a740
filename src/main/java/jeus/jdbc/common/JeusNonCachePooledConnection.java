package jeus.jdbc.common;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;

import jeus.jdbc.info.ConnectionPoolInfo;
import jeus.jdbc.info.DynamicPoolStatsAndInfo;

/**
 * A pooled connection of a pool without a statement cache: its logical connection goes straight
 * to the physical one, and closing it gives the pooled connection back.
 */
public class JeusNonCachePooledConnection extends JeusPooledConnection {
	private final String connectionId;

	public JeusNonCachePooledConnection(PooledConnection pcon, String connectionId, DynamicPoolStatsAndInfo stats,
			ConnectionPoolInfo info) throws SQLException {
		super(pcon, 0);
		this.connectionId = connectionId;
	}

	public Connection getConnection() throws SQLException {
		return new JeusConnectionImpl(con) {
			public void close() throws SQLException {
				if (closed)
					return;
				closed = true;
				innerClosed();
			}
		};
	}

	public String getConnectionId() {
		return connectionId;
	}

	public String toString() {
		return connectionId;
	}
}
