package jeus.jdbc.connectionpool;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * An XA connection lent to the transaction manager to finish a branch. It is given back with
 * ConnectionPool.closeControlConnection: a pooled delegate returns to the store, a disposable one
 * (made when the store had none) is closed.
 */
public class XAControlConnection implements XAConnection {
	XAConnection delegate;
	final boolean isDisposable;

	public XAControlConnection(XAConnection delegate, boolean isDisposable) {
		this.delegate = delegate;
		this.isDisposable = isDisposable;
	}

	public XAResource getXAResource() throws SQLException {
		return delegate.getXAResource();
	}

	public Connection getConnection() throws SQLException {
		return delegate.getConnection();
	}

	public void close() throws SQLException {
		delegate.close();
	}

	public void addConnectionEventListener(ConnectionEventListener listener) {
		delegate.addConnectionEventListener(listener);
	}

	public void removeConnectionEventListener(ConnectionEventListener listener) {
		delegate.removeConnectionEventListener(listener);
	}

	public void addStatementEventListener(StatementEventListener listener) {
		delegate.addStatementEventListener(listener);
	}

	public void removeStatementEventListener(StatementEventListener listener) {
		delegate.removeStatementEventListener(listener);
	}
}
