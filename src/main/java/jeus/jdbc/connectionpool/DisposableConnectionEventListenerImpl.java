/*
 * Listens on one pooled connection and, on close or error, detaches itself and passes the
 * connection and its XA resource to the pool's matching disposable-connection handler. On error,
 * the event's SQLException is logged first.
 */
package jeus.jdbc.connectionpool;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.transaction.xa.XAResource;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public class DisposableConnectionEventListenerImpl implements ConnectionEventListener {

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jdbc");

	private ConnectionPool pool;
	private PooledConnection con;
	private XAResource rsc;

	public DisposableConnectionEventListenerImpl(ConnectionPool pool, PooledConnection con, XAResource rsc) {
		this.pool = pool;
		this.con = con;
		this.rsc = rsc;
	}

	public void connectionClosed(ConnectionEvent evt) {
		// Removed before calling the pool so a later event on the same connection does not reach
		// the pool again through this listener.
		con.removeConnectionEventListener(this);
		pool.disposableConnectionClosed(con, rsc);
	}

	public void connectionErrorOccurred(ConnectionEvent evt) {
		if (logger.isLoggable(JeusMessage_JDBC._22_LEVEL)) {
			logger.logp(JeusMessage_JDBC._22_LEVEL, "DisposableConnectionEventListenerImpl", "connectionErrorOccurred", JeusMessage_JDBC._22, evt.getSQLException());
		}
		con.removeConnectionEventListener(this);
		pool.disposableConnectionErrorOccurred(con, rsc);
	}

}
