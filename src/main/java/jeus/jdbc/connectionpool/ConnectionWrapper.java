package jeus.jdbc.connectionpool;

import java.sql.Connection;

import javax.sql.PooledConnection;

import jeus.jdbc.xa.LocalXAConnectionWrapper;

/**
 * The connection a local XA pool hands out inside a transaction. Closing it keeps the physical
 * connection bound to the transaction; JDBCLocalXAResourceWrapper commits or rolls it back and then
 * closes it for good with forceClose.
 */
public class ConnectionWrapper extends LocalXAConnectionWrapper {
	public ConnectionWrapper(Connection con, PooledConnection pCon, ConnectionPool connectionPool) {
		super(con, pCon, connectionPool);
	}
}
