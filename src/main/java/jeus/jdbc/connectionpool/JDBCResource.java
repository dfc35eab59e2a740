package jeus.jdbc.connectionpool;

import java.sql.Connection;

import javax.sql.PooledConnection;

import jeus.util.trace.ManagedResource;

/**
 * The invocation's record of a connection it took from a pool. Two records are equal when they
 * stand for the same pooled connection, so the pool can remove a record by that connection alone.
 * Closing the record closes the connection the application left open.
 */
public class JDBCResource implements ManagedResource {
	private final Connection con;
	private final PooledConnection pcon;

	public JDBCResource(PooledConnection pcon) {
		this(null, pcon);
	}

	public JDBCResource(Connection con, PooledConnection pcon) {
		this.con = con;
		this.pcon = pcon;
	}

	public void close() throws Exception {
		if (con != null && !con.isClosed())
			con.close();
	}

	public PooledConnection getPooledConnection() {
		return pcon;
	}

	public boolean equals(Object obj) {
		return obj instanceof JDBCResource && ((JDBCResource) obj).pcon == pcon;
	}

	public int hashCode() {
		return System.identityHashCode(pcon);
	}

	public String toString() {
		return "JDBCResource[" + pcon + "]";
	}
}
