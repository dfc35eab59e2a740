package jeus.jdbc.connectionpool;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.transaction.xa.XAResource;

/**
 * Attached to a pooled connection while it is handed out. On the first close or error event it
 * detaches itself and gives the connection and its XAResource back to the pool.
 */
public class ConnectionEventListenerImpl implements ConnectionEventListener {
	private final ConnectionPool pool;
	private final PooledConnection con;
	private final XAResource rsc;

	public ConnectionEventListenerImpl(ConnectionPool pool, PooledConnection con, XAResource rsc) {
		this.pool = pool;
		this.con = con;
		this.rsc = rsc;
	}

	public void connectionClosed(ConnectionEvent evt) {
		con.removeConnectionEventListener(this);
		pool.connectionClosed(con, rsc);
	}

	public void connectionErrorOccurred(ConnectionEvent evt) {
		con.removeConnectionEventListener(this);
		pool.connectionErrorOccurred(con, rsc);
	}
}
