/*
 * Gives each request-processing thread its own connection instead of sharing a set of free
 * connections. A thread's connection is created on its first getConnection and reused on its later
 * calls. getConnection replaces that connection when it is closed, used too often or too old.
 * checkDBConnectionPool walks every allowed connector's thread pools and closes connections left
 * idle too long, optionally on a separate thread. Listener ids from the descriptor limit which
 * listeners may create connections and which connectors are scanned. release closes every thread's
 * connection and deregisters the drivers.
 */
package jeus.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.connection.Connector;
import jeus.servlet.deployment.descriptor.DBConnectionPoolDescriptor;
import jeus.servlet.engine.RequestProcessor;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.util.ErrorMsgManager;

public class OwnedDBConnectionPool extends DBConnectionPool {
	/**
	 * Listener id mapped to itself and used as a set. It stays null when the descriptor lists no
	 * listeners, which lets every listener use the pool.
	 */
	private HashMap allowedListeners;
	/**
	 * Set only by the three-argument constructor, used for the ":non-jeus" types.
	 */
	private DummyDriver dummyDriver;

	public OwnedDBConnectionPool() {
	}

	public OwnedDBConnectionPool(DBConnectionPoolDescriptor desc, WebContainerManager containerManager) {
		super(desc, containerManager);
		initAllowedListeners();
	}

	public OwnedDBConnectionPool(DBConnectionPoolDescriptor desc, WebContainerManager containerManager, String dummy) {
		super(desc, containerManager);
		initAllowedListeners();
		dummyDriver = new DummyDriver(connectionPoolID);
	}

	private void initAllowedListeners() {
		Vector threadPoolPorts = dbPoolDesc.getListenerIds();
		if ( threadPoolPorts != null && threadPoolPorts.size() > 0 ) {
			allowedListeners = new HashMap();
			Enumeration enumeration = threadPoolPorts.elements();
			String id;
			while( enumeration.hasMoreElements() ) {
				id = (String) enumeration.nextElement();
				allowedListeners.put(id,id);
			}
		}
	}

	public boolean init() throws Exception {
		// The logger is assigned here, so the methods that log depend on init having run first.
		logger = containerManager.getDefaultLogger();

		// instantiate driver class
		driver = 
		(java.sql.Driver)Class.forName(driverClassName).newInstance();
		// The real driver is registered with DriverManager here, and release deregisters it.
		DriverManager.registerDriver(driver);
		poolManager.addDBConnectionPool(connectionPoolID, this);

		return true;
	}

	public Connection getConnection() throws SQLException {
		// get conn by using default conn timeout
		return getConnection(defaultConnectionTimeOut);
	}

	public Connection getConnection(long timeOut)
		throws SQLException {
		long startTime = System.currentTimeMillis();
		// The cast requires the caller to run on a RequestProcessor thread; any other thread gets
		// a ClassCastException.
		RequestProcessor currThread = (RequestProcessor)Thread.currentThread();
		Connection conn = currThread.getDBConnection();

		if( conn == null ) {
			// Connection is none, so create one
			conn = createConnection(currThread);
		} else {
			// Connection exists, so check if it is invalid
			boolean closed = true;
			try {
				// If isClosed itself throws, closed stays true and the connection is replaced.
				closed = isClosed((DBConnection)conn);
			} catch(SQLException sqle) { }
			if( closed ) {
				// Connection is invalid even though connection exists. -- abnormal
				logger.log(9708, new String[]{connectionPoolID, String.valueOf(((DBConnection)conn).getConnectionID())}, 2);
				conn = createConnection(currThread);
			}
		}

		// check conn if usecount is over limitation
		if( maxUseCount > 0 ) {
			// The comparison is strict: with maxUseCount 3, a returned count of 4 triggers a
			// refresh and a count of 3 does not.
			if( ((DBConnection)conn).addUseCount() > maxUseCount ) {
				// if usecount > maxUseCount
				refreshConnection((DBConnection)conn);
			}
		}

		// check up alive time is over MAX ALIVE TIME WHEN REQUEST
		long aliveTime = System.currentTimeMillis() -
		((DBConnection)conn).getConnectionStartupTime();
		// Age is measured from connection startup, not from last access, in milliseconds. A
		// connection started 10 minutes ago with a 5-minute limit is refreshed even if it was just
		// used.
		if( maxAliveTimeWhenRequest > 0 &&
			aliveTime > maxAliveTimeWhenRequest ) {
			// if alive time is over MAX ALIVE TIME WHEN REQUEST
			logger.log(9709, new String[]{connectionPoolID, String.valueOf(((DBConnection)conn).getConnectionID())}, 2);
			refreshConnection((DBConnection)conn);
		}

		// update last access time
		((DBConnection)conn).setLastAccessTime();
		// The logged elapsed time covers the whole call, including any create or refresh.
		long endTime = System.currentTimeMillis();

		logger.log(9710, new String[]{connectionPoolID, String.valueOf(((DBConnection)conn).getConnectionID()), String.valueOf(endTime - startTime)}, 3);

		return conn;
	}

	private void checkPermission(String id) throws SQLException {
		// The check runs only when a connection is created, so a thread's existing connection is
		// reused without it. A null listener id is rejected whenever the list is non-empty.
		if( allowedListeners != null && allowedListeners.size() != 0) { // no listeners assigned means every listener may use this pool
			// if listener has not permission to use this connection
			if( id == null || allowedListeners.get(id) == null ) {
				throw new SQLException(ErrorMsgManager.getLocalizedString(9749, id));
			}
		}
			
	}
	
	private DBConnection createConnection(RequestProcessor currThread) throws SQLException {
		checkPermission(currThread.getListenerId());	//"One listener can only access its allowed connection pools"
		
		Connection conn = null;
		try {
			// The read timeout is set only around connect, and the finally clears it even when
			// connect throws.
			ConnectionPoolManager.dbOperationTO.set(readTimeout);
  		conn = driver.connect(connectionURL, connectionArgs);	
		} finally {
			ConnectionPoolManager.dbOperationTO.set(null);
		}
				
		// Under the JDBC contract, Driver.connect returns null for a URL it does not accept. That
		// is treated as failure before anything is attached to the thread.
		if( conn == null ) {
 			// if not success to create conn, don't register this connection to the list of the thread.
			throw new SQLException(ErrorMsgManager.getLocalizedString(9740, connectionPoolID));
		}
		DBConnection dbConn;
		// The lock makes concurrent threads draw distinct ids from the counter.
		synchronized( this ) {
			dbConn = new DBConnection(this, conn, presentConnectionID++, fetchSize);
		}
		// From here the connection belongs to the thread, and later getConnection calls on the
		// same thread find it.
		currThread.setOwnedDBConnection(dbConn);
		
		logger.log(9711, new String[]{connectionPoolID, String.valueOf(dbConn.getConnectionID())}, 2);
		return dbConn;
	}

	/**
	 * The connection is neither closed nor detached; it stays with its thread and only its access
	 * time changes.
	 */
	public boolean putConnection(DBConnection conn) {
		// update last access time
		conn.setLastAccessTime();
		
		logger.log(9712, new String[]{connectionPoolID, String.valueOf(conn.getConnectionID())}, 3);
		return true;
	}

	private void closeActiveConnection(DBConnection conn,
					  String msg) {
		final DBConnection closeConn = conn;
		final String logMsg = msg;

						logger.log(9713, new String[]{connectionPoolID, String.valueOf(closeConn.getConnectionID()), closeConn.getRequestURI()}, 2);
		// With forced close, the close runs on a new thread so a slow reallyClose cannot block the
		// scan. That thread stays in notClosedConnections until its close succeeds or fails.
		if( isForcedClose ) {
			Runnable runner = new Runnable() {
				public void run() {
					try {
						closeConn.reallyClose();
						notClosedConnections.remove(closeConn);
						logger.log(9714, new String[]{connectionPoolID, String.valueOf(closeConn.getConnectionID()), logMsg, closeConn.getSessionId()}, 2);
					} catch(SQLException se) {
						notClosedConnections.remove(closeConn);
						logger.log(9715, new String[]{connectionPoolID, String.valueOf(closeConn.getConnectionID()), closeConn.getSessionId()}, 2);
					}
				}
			};
			Thread closeThread = new Thread(runner);
			// The entry is stored before the thread starts, so the thread's remove always finds
			// it.
			notClosedConnections.put(closeConn,closeThread);
			closeThread.start();
		} else {
			// Close errors are ignored, and the closed message is logged either way.
			try { closeConn.reallyClose(); } catch(SQLException se) { }
			logger.log(9716, new String[]{connectionPoolID, String.valueOf(closeConn.getConnectionID()), logMsg}, 2);
		}
	}

	/**
	 * The forced flag has no effect; the connection is always really closed.
	 */
	void closeConnection(DBConnection conn, boolean forced)
		throws SQLException {
		conn.reallyClose();
	}

	/**
	 * When allowedListeners is null, every connector is scanned. Any Throwable silently ends the
	 * rest of the scan.
	 */
	public void checkDBConnectionPool() {
		try {
			HashMap connectors = containerManager.getConnectors();
			if( connectors != null ) {
				Connector connector;
				Iterator iterator = connectors.values().iterator();
				ThreadPoolManager[] pm;
				while( iterator.hasNext() ) {
					connector = (Connector) iterator.next();
					//connector's ListenerId isn't registered in allowedListeners......
					if ( allowedListeners != null && allowedListeners.get(connector.getListenerId()) == null ) continue; 
					pm = connector.getThreadPoolManager();
					if( pm != null ) {
						for( int i = 0; i < pm.length; i++ ) {
							checkDBConnectionPool0(pm[i]);
						}
					}
				}
			}
		} catch( Throwable t ) { }
	}

	private void checkDBConnectionPool0(ThreadPoolManager pm) {
		if( pm == null ) return;
		Vector threadPool = pm.getThreadPool();
		int size = threadPool.size();
		for( int i = 0; i < size; i++ ) {
			RequestProcessor rp = (RequestProcessor)threadPool.elementAt(i);
			if( rp == null )
				continue;
			DBConnection conn = (DBConnection)rp.getDBConnection();
			if( conn != null ) {
				// Enforced only when closeLongActiveConnection is set and maxActiveTime is
				// positive. A connection that fails validation is skipped.
				if( closeLongActiveConnection && maxActiveTime > 0 ) {
					try {
						conn.validate();
					} catch(SQLException sqle) {
							continue;
					}
					long presentTime = System.currentTimeMillis();
					long lastAccessTime = conn.getLastAccessTime();
					// Idleness is counted from last access. For example, a last access 70000 ms
					// ago against a maxActiveTime of 60000 closes the connection.
					if( presentTime - lastAccessTime > maxActiveTime ) {
						String msg = "deleting long-active connection";
						closeActiveConnection(conn, msg);
					}
				}
			}
		}
	}

	/**
	 * Counts one potential connection per request thread of the allowed connectors. The free count
	 * is always 0, and any error reports a size of 0.
	 */
	public DBConnectionPoolInfo getDBConnectionPoolInfo() {
		int poolSize = 0;
		try {
			HashMap connectors = containerManager.getConnectors();
			if( connectors != null ) {
				Connector connector;
				Iterator iterator = connectors.values().iterator();
				ThreadPoolManager[] pm;
				while( iterator.hasNext() ) {
					connector = (Connector) iterator.next();
					//connector's ListenerId isn't registered in allowedListeners......
					if ( allowedListeners != null && allowedListeners.get(connector.getListenerId()) == null )  {
						continue;
					}
					pm = connector.getThreadPoolManager();
					if( pm != null ) {
						for( int i = 0; i < pm.length; i++ ) {
							poolSize += pm[i].getThreadPool().size();
						}
					}
				}
			}
		} catch( Throwable t ) {
			poolSize = 0;
		}
		dbInfo.setCurrentPoolSize(poolSize);
		dbInfo.setFreeConnectionNum(0);
		return dbInfo;
	}
	
	/**
	 * Unlike the check, this ignores allowedListeners and visits every connector's threads.
	 */
	public void release() {
		// when jeus is closed, all connections MUST be really closed
		try {
			HashMap connectors = containerManager.getConnectors();
			if( connectors != null ) {
				Connector connector;
				Iterator iterator = connectors.values().iterator();
				ThreadPoolManager[] pm;
				while( iterator.hasNext() ) {
					connector = (Connector) iterator.next();
					pm = connector.getThreadPoolManager();
					if( pm != null ) {
						for( int i = 0; i < pm.length; i++ ) {
							release0(pm[i]);
						}
					}
				}
			}
		} catch( Throwable t ) { }
		try {
			DriverManager.deregisterDriver(driver);
			DriverManager.deregisterDriver(dummyDriver);
		} catch(SQLException se) { }
	}

	private void release0(ThreadPoolManager pm) {
		if( pm == null ) return;
		Vector threadPool = pm.getThreadPool();
		int size = threadPool.size();
		for( int i = 0; i < size; i++ ) {
			RequestProcessor rp =(RequestProcessor) threadPool.elementAt(i);
			if( rp == null )
				continue;
			DBConnection conn = (DBConnection)rp.getDBConnection();
			if( conn != null ) {
				try {
					conn.validate();
				} catch(SQLException sqle) {
					continue;
				}
				// The delay is paid before each close, so shutdown time grows with the number of
				// open connections. With 20 connections and a 500 ms delay, it adds about 10
				// seconds.
				if( closeDelay > 0 ) {
					try {
						Thread.sleep(closeDelay);
					} catch(InterruptedException ie) { }
				}
				try { conn.reallyClose(); } catch(SQLException se) { }
			}
		}
	}
}
