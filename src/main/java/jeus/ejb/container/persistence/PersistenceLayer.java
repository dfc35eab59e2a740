/*
 * Looks up a named DataSource through JNDI and accepts it only if it is the server's
 * ConnectionPool. It maps the pool's vendor name to a driver constant and hands out PLConnection
 * wrappers. For requests outside a transaction on pools of type 2 or 3 that do not handle null
 * transactions, getConnection first begins a container transaction and marks the wrapper so that
 * PLConnection.close() commits it. Otherwise, connections requested outside a transaction are
 * switched to auto-commit.
 */
package jeus.ejb.container.persistence;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import jeus.ejb.container.ContainerException;
import jeus.ejb.util.EJBLogger;
import jeus.jdbc.connectionpool.ConnectionPool;
import jeus.jdbc.connectionpool.JeusSQLException;
import jeus.transaction.UserTransactionImpl;

public final class PersistenceLayer {

	public static final int ORACLE_DRIVER                           = 1;
	public static final int SYBASE_DRIVER                           = 2;
	public static final int JEUS_MSSQL_DRIVER                       = 3;
	public static final int DB2_DRIVER                              = 4;
	public static final int INETGATE_DRIVER                         = 5;
	public static final int MYSQL_DRIVER                            = 6;
    public static final int OTHER_DRIVER                            = 7;

	private int db;
    private int type;
	private String dataSourceName = null;
	private ConnectionPool dbConnectionPool = null;
	
	/**
	 * This flag indicates whether a virtual transaction has to be begun
	 * for connections requested outside a transaction.
	 * This is true when the pool type is 2 or 3 and the pool does not handle
	 * null transactions itself.
	 */
	private boolean requireVirtualAC = false;
	/**
	 * One instance shared by all calls on this layer; begin and rollback act on the calling
	 * thread's transaction, per JTA.
	 */
	private UserTransaction userTx = new UserTransactionImpl();

	public PersistenceLayer(String dataSourceName) throws ContainerException {
		this.dataSourceName = dataSourceName;
		initDataSource(dataSourceName);
	}

	private void initDataSource(String dataSourceName) throws ContainerException {
		try {
			InitialContext ctx = new InitialContext();
			DataSource ds = (DataSource) ctx.lookup(dataSourceName);
			// This check throws inside the try, so a non-pool DataSource also comes out as
			// ContainerException 3325 with that exception as its cause.
			if(!(ds instanceof ConnectionPool))
				throw new ContainerException("CMP does not support JDBC DataSource type.");
			dbConnectionPool = (ConnectionPool)ds;
		} catch (Throwable ex) {
			throw new ContainerException(3325, dataSourceName, ex);
		}
		String name = dbConnectionPool.getDriverVendorName();

		if (name.equals("oracle")) {
			db = ORACLE_DRIVER;
		} else if (name.equals("sybase")) {
			db = SYBASE_DRIVER;
		} else if (name.equals("jeus_mssql")) {
			db = JEUS_MSSQL_DRIVER;
		} else if (name.equals("db2")) {
			db = DB2_DRIVER;
		} else if (name.equals("inet")) {
			db = INETGATE_DRIVER;
		} else if (name.equals("mysql")) {
			db = MYSQL_DRIVER;
		} else if(name.equals("others")) {
            db = OTHER_DRIVER;
        } else {
			throw new ContainerException(3324);
		}
		
		type = dbConnectionPool.getType();
		
		// The range test holds for every value set above, because unknown vendor names already
		// threw 3324; the outcome rests on the pool type and its null-transaction handling.
		requireVirtualAC = (1 <= db && db <= 7) && (type == 2 || type == 3) && !dbConnectionPool.isHandleNullTransaction();
	}

	/**
	 * Pools of type 2 are treated as already in a transaction, so no virtual transaction is begun
	 * and auto-commit is not changed.
	 */
	public Connection getConnectionForDDL() throws SQLException {
    	if(type == 2)
        	return getConnection(true);
		else
        	return getConnection(false);
	}
    
	/**
	 * If anything fails, the obtained connection is closed and any begun transaction is rolled
	 * back, with errors from those steps only logged. The original failure is then rethrown as
	 * JeusSQLException 3327.
	 */
	public Connection getConnection(boolean inTx) throws SQLException {

		Connection con = null;
		boolean txStarted = false;
		try {
			if (!inTx && requireVirtualAC) {
				userTx.begin();
				txStarted = true;
			}

			con = dbConnectionPool.getConnection();
			PLConnection pcon = new PLConnection(con, db);
			if (txStarted) {
				pcon.setVirtualAutoCommit();
			} else {
				if(!inTx)
					con.setAutoCommit(true);
			}
			return pcon;
		} catch (Throwable ex) {
			if (con != null) {
				try {
					con.close();
				} catch (Throwable e) {
					EJBLogger.log(3326, e, EJBLogger.DEBUG);
				}
			}
			if (txStarted) {
				try {
					userTx.rollback();
				} catch (Throwable t) {
					EJBLogger.log(3556, t, EJBLogger.DEBUG);
				}
			}
			throw new JeusSQLException(3327, ex);
		}
	}
}
