/*
 * Kills the database session for a given session id by running DBA statements through a separate
 * data source whose connections need DBA rights. forcedClose picks the SQL form by
 * dbConstants.DB_KIND. Each run opens a new DBA connection and statement, closes both before
 * returning, and lets SQL errors reach the caller.
 */
package jeus.jdbc.connectionpool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

/* 
 * DBA Connection Instance.
 * Kills a database session using DB-specific SQLs through a DBA data source.
 */
public class DBAConnection {
	
	private static final JeusLogger logger = (JeusLogger) JeusLogger
	.getLogger("jeus.jdbc");
	
	// The data source used to obtain DBA connections.
	protected DataSource ds = null;
	protected DBConstants dbConstants;	
	
	/**
	 * Appended to the SQL text exactly as given.
	 */
	private String sessionId;
	
	/**
	 * Constructor.
	 * The data source should provide connections with DBA permission.
	 */
	public DBAConnection(DBConstants dbConstants, String sessionId, DataSource dbaDataSource) {
		ds = dbaDataSource;
		this.sessionId = sessionId;
		this.dbConstants = dbConstants;
	}

	/*
	 * Forcibly close connection.
	 * In different Databases means a different SQL.
	 */
	public synchronized void forcedClose() throws SQLException {
		// Any kind other than 1 or 2 returns without doing anything.
		switch(dbConstants.DB_KIND) {
			case 1: // Oracle
				oracleForcedClose();
				break;
			case 2: // Sybase
				sybaseForcedClose();
				break;
			default:
				break;
		}
	}
	
	private synchronized void oracleForcedClose() throws SQLException {
		Statement stmt = null;
		Connection dbaConn = null;
		
		try {		
			dbaConn = ds.getConnection();
			stmt = dbaConn.createStatement();
			// The lookup query must return the sid and serial number as its first two columns.
			String getSidSQL 
				= new StringBuffer().append(dbConstants.GET_SERIAL_NO_SQL).append(sessionId).toString();
			if (logger.isLoggable(JeusMessage_JDBC._327_LEVEL)) {
				logger.log(JeusMessage_JDBC._327_LEVEL, JeusMessage_JDBC._327
						, getSidSQL);
			}
			ResultSet rs = stmt.executeQuery(getSidSQL);
			// No row means the session was not found, which is reported as an SQLException.
			if (!rs.next()) {
				if (logger.isLoggable(JeusMessage_JDBC._329_LEVEL)) {
					logger.logp(JeusMessage_JDBC._329_LEVEL, 
							"DBAConnection", "oracleForcedClose",
							JeusMessage_JDBC._329, sessionId);
				}
				
				throw new SQLException(
						ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._329, sessionId));
			}
			String sid = rs.getString(1);
			String serial = rs.getString(2);
			// Kill text is KILL_SESSION_SQL followed by the quoted pair; sid 12 with serial 345
			// appends '12,345'.
			String killSidSQL = new StringBuffer().append(dbConstants.KILL_SESSION_SQL)
					.append("'").append(sid).append(",").append(serial).append("'").toString();
			
			if (logger.isLoggable(JeusMessage_JDBC._328_LEVEL)) {
				logger.log(JeusMessage_JDBC._328_LEVEL, JeusMessage_JDBC._328
						, killSidSQL);
			}
			
			stmt.executeQuery(killSidSQL);
		} catch (SQLException se) {
			throw se;
		} finally {
			// The statement is closed before its connection; closing the statement also closes its
			// ResultSet.
			if (stmt != null) {
				stmt.close();
			}			
			if (dbaConn != null) {
				dbaConn.close();
			}
		}
	}

	private synchronized void sybaseForcedClose() throws SQLException {
		Statement stmt = null;
		Connection dbaConn = null;
		
		try {		
			dbaConn = ds.getConnection();
			stmt = dbaConn.createStatement();
			
			// Here the session id is appended directly, without quotes, and the statement is run
			// with executeUpdate.
			String killSidSQL = new StringBuffer().append(dbConstants.KILL_SESSION_SQL)
					.append(sessionId).toString();
			
		    if (logger.isLoggable(JeusMessage_JDBC._328_LEVEL)) {
		    	logger.log(JeusMessage_JDBC._328_LEVEL, JeusMessage_JDBC._328
		    			, killSidSQL);
		    }
		    
			stmt.executeUpdate(killSidSQL);
		} catch (SQLException se) {
			throw se;
		} finally {
			if (stmt != null) {
				stmt.close();
			}			
			if (dbaConn != null) {
				dbaConn.close();
			}
		}
	}
}
