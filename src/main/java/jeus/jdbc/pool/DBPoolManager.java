/*
 * Keeps one process-wide registry of database connection pools, keyed by pool id. Pools are built
 * from descriptors by createDBConnectionPool or added directly. init then starts each pool and can
 * register it as a management bean. getConnection routes requests to a pool by its id, while the
 * check, info and release methods act on every registered pool in turn. The shared instance is
 * created by whichever getDBPoolManager overload runs first.
 */
package jeus.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.management.j2ee.servlet.WebEngineMo;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.descriptor.DBConnectionPoolDescriptor;
import jeus.servlet.util.ErrorLogger;
import jeus.util.ErrorMsgManager;

public class DBPoolManager {
	/**
	 * Created lazily by the first getDBPoolManager call of either overload and then returned by
	 * every later call.
	 */
	private static DBPoolManager dbPoolManager = null;

	/**
	 * Maps pool id to DBConnectionPool; a second put under the same id replaces the earlier pool.
	 */
	private Hashtable dbConnectionPools = new Hashtable();
	/**
	 * When null, init prints pool start failures and their stack traces to standard output instead
	 * of logging them.
	 */
	private ErrorLogger logger = null;

	private DBPoolManager() {
		logger = null;
	}

	private DBPoolManager(ErrorLogger logger) {
		this.logger = logger;
	}

	public static DBPoolManager getDBPoolManager() {
		if( dbPoolManager == null )
			dbPoolManager = new DBPoolManager();
		return dbPoolManager;
	}
	
	/**
	 * Only the first call decides the logger: if the instance already exists, for example from the
	 * no-argument overload, this logger is dropped.
	 */
	public static DBPoolManager getDBPoolManager(ErrorLogger logger) {
		if( dbPoolManager == null )
			dbPoolManager = new DBPoolManager(logger);
		return dbPoolManager;
	}
	
	/**
	 * Starts pools already created or added. Each pool is given this manager before its own init
	 * runs. Failures are caught per pool, so the remaining pools still start. A null webEngineMo
	 * skips bean registration.
	 */
	public void init(WebEngineMo webEngineMo) throws Exception {
		Enumeration ids = dbConnectionPools.keys();
		while( ids.hasMoreElements() ) {
			String poolId = (String)ids.nextElement();
			DBConnectionPool pool = 
			(DBConnectionPool)dbConnectionPools.get(poolId);

			pool.setDBPoolManager(this);

			boolean success = false;
			try {
				success = pool.init();
                 // Bean registration also happens when init returned false; only a thrown
                 // exception skips it.
                 if( webEngineMo != null ) {
                     pool.registerMBean( webEngineMo.getObjectName() );
                 }
				if( success ) {
					System.out.println(ErrorMsgManager.getLocalizedString(9703, poolId)); //db connection pool started
				} else {
					String msg = ErrorMsgManager.getLocalizedString(9704, poolId);  //db connection pool start failed
					System.out.println(msg);
				}
				
			} catch(Throwable t) {
				// Catching Throwable, Errors included, keeps one broken pool from stopping the
				// loop.
				String msg = ErrorMsgManager.getLocalizedString(9704, poolId);  //db connection pool start failed
				if( logger != null ) {
					logger.log(msg, t,	1);
				} else {
					System.out.println(msg);
					t.printStackTrace();
				}
			}	
		}
	}

	/**
	 * The type string picks the class; the ":non-jeus" variants pass an extra marker, which makes
	 * the owned pool build its own DummyDriver for the pool id. An unknown type registers nothing,
	 * silently, and a null type throws NullPointerException at the first equals.
	 */
	public void createDBConnectionPool(DBConnectionPoolDescriptor desc, WebContainerManager containerManager) {
		String poolType = desc.getPoolType();
		DBConnectionPool dbPool = null;
		// for JDBC connection pooling
		if( poolType.equals("shared") ) {
			dbPool = new SharedDBConnectionPool(desc, containerManager);
		} else if( poolType.equals("non-shared") ) {
			dbPool = new OwnedDBConnectionPool(desc, containerManager);
		} else if ( poolType.equals("shared:non-jeus") ) {
			dbPool = new SharedDBConnectionPool(desc, containerManager, "non-jeus");
		} else if ( poolType.equals("non-shared:non-jeus") ) {
			dbPool = new OwnedDBConnectionPool(desc, containerManager, "non-jeus");
		} else if( poolType.equals("dummy") ) {
			dbPool = new DummyDBConnectionPool(desc, containerManager);
		}
		
		if( dbPool != null )
			dbConnectionPools.put(desc.getConnectionPoolId(), dbPool);
	}

	public void addDBConnectionPool(String poolID, DBConnectionPool pool) {
		dbConnectionPools.put(poolID, pool);
	}

	public DBConnectionPool getDBConnectionPool(String poolID) {
		return (DBConnectionPool)dbConnectionPools.get(poolID);
	}

	/**
	 * Throws SQLException when no pool is registered under poolID. DummyDriver passes -2000 when
	 * no usable timeout property is given, which lands in the no-argument call.
	 */
	public Connection getConnection(String poolID, int timeOut)
		throws SQLException {
		DBConnectionPool pool = getDBConnectionPool(poolID);
		if( pool == null ) throw new SQLException(
			ErrorMsgManager.getLocalizedString(9705, poolID));
			
		// -2000 means "use the pool's default timeout"
		if (timeOut == -2000) {
			return pool.getConnection();
		} else {
			return pool.getConnection(timeOut);
		}
	}

	public void checkDBConnectionPools() {
		Enumeration pools = dbConnectionPools.elements();
		while( pools.hasMoreElements() ) {
			DBConnectionPool pool = (DBConnectionPool)pools.nextElement();
			pool.checkDBConnectionPool();
		}
	}

	/**
	 * The array is sized from the current count, and its order follows Hashtable enumeration
	 * rather than insertion order.
	 */
	public DBConnectionPoolInfo[] getDBConnectionPoolInfo() {
		int poolNum = dbConnectionPools.size();
		DBConnectionPoolInfo[] info = new DBConnectionPoolInfo[poolNum];
		Enumeration pools = dbConnectionPools.elements();
		for( int i = 0; i < poolNum; i++ ) {
			DBConnectionPool pool = (DBConnectionPool)pools.nextElement();
			info[i] = pool.getDBConnectionPoolInfo();
		}
		return info;
	}

	/**
	 * An unknown id returns null instead of throwing.
	 */
	public DBConnectionPoolInfo getDBConnectionPoolInfo(String id) {
		DBConnectionPool pool = (DBConnectionPool)dbConnectionPools.get(id);
		if( pool != null ) return pool.getDBConnectionPoolInfo();
		else return null;
	}

	/**
	 * Released pools stay in the table, so later lookups still find them.
	 */
	public void release() {
		Enumeration pools = dbConnectionPools.elements();
		while( pools.hasMoreElements() ) {
			DBConnectionPool pool = (DBConnectionPool)pools.nextElement();
			pool.release();
		}
	}
}
