/*
 * Wraps one physical connection for pooling. getConnection returns an MSSQLConnection handle over
 * it, and innerClosed and innerErrorOccurred notify the single registered listener with one shared
 * ConnectionEvent. Those two are package-private, so only code in this package reports closes and
 * errors. Closing the pooled connection closes the physical one.
 */
package jeus.jdbc.driver.mssql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public final class MSSQLPooledConnection implements PooledConnection {
	private static final JeusLogger logger =
		(JeusLogger) JeusLogger.getLogger("jeus.jdbc");

	private Connection con;
	/**
	 * Only one listener is held, so adding a second replaces the first.
	 */
	private ConnectionEventListener listener = null;
	private ConnectionEvent event;
	
	public MSSQLPooledConnection(Connection con) {
		this.con = con;
	 	// This one event, whose source is this pooled connection, is reused for every
	 	// notification.
	 	event = new ConnectionEvent(this);
	}

	public void addConnectionEventListener(ConnectionEventListener listener) {
		this.listener = listener;
	}
   
	public void close() throws SQLException {
		con.close();
	}

	/**
	 * A listener's exception is logged and not rethrown, so the caller carries on.
	 */
	void innerClosed() {
		if (listener != null) {
	  		try {
	   			listener.connectionClosed(event);
	  		} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_JDBC._215_LEVEL)) {
					logger.logp(JeusMessage_JDBC._215_LEVEL, "MSSQLPooledConnection",
							"innerClosed", JeusMessage_JDBC._215, t);
				}
			}
		}
	}
	
	void innerErrorOccurred() {
		if (listener != null) {
	  		try {
				listener.connectionErrorOccurred(event);
	  		} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_JDBC._216_LEVEL)) {
					logger.logp(JeusMessage_JDBC._216_LEVEL, "MSSQLPooledConnection", "innerErrorOccurred", JeusMessage_JDBC._216, t);
				}
	  		}
		}
	}
	
	/**
	 * Each call makes a new handle over the same physical connection.
	 */
	public Connection getConnection() throws SQLException {
		return new MSSQLConnection(con, this);
	}
	
	/**
	 * Clears the listener whatever argument is passed.
	 */
	public void removeConnectionEventListener(ConnectionEventListener listener) {
		this.listener = null;
	}

	// JDBC 4.0 statement events: this pooled connection raises none, so listeners are not kept.
	public void addStatementEventListener(StatementEventListener listener) {
	}

	public void removeStatementEventListener(StatementEventListener listener) {
	}
}
