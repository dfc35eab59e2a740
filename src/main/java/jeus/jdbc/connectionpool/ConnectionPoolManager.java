package jeus.jdbc.connectionpool;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import jeus.jdbc.datasource.DBDSBinder;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.transaction.RecoveryThread;
import jeus.transaction.TMService;
import jeus.transaction.logging.JEUSXAResourceFactory;
import jeus.util.logging.JeusLogger;

/**
 * Keeps the connection pools of this process, one per export name. A pool is created the first
 * time its reference is looked up (CPObjectFactory) and every later lookup gets the same pool. The
 * control operations of the management beans and consoles act on the pools through here.
 */
public class ConnectionPoolManager {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jdbc");

	/**
	 * The read timeout, in milliseconds, of the database operation the current thread runs; read by
	 * the sockets of the database connections.
	 */
	public static final ThreadLocal dbOperationTO = new ThreadLocal();

	private static final Hashtable pools = new Hashtable();

	private static ConnectionPoolInitializer poolInitializer;

	public static void setPoolInitializer(ConnectionPoolInitializer initializer) {
		poolInitializer = initializer;
	}

	/**
	 * Returns the pool of the reference's export name, creating and initializing it on the first
	 * call. An XA pool is registered with the transaction manager for recovery.
	 */
	public static ConnectionPool createConnectionPool(Reference ref, Hashtable env)
			throws ConnectionPoolException {
		String exportName = (String) ref.get(ConnectionPoolKeySet.EXPORTNAME).getContent();
		ConnectionPool pool = (ConnectionPool) pools.get(exportName);
		if (pool != null)
			return pool;

		synchronized (pools) {
			pool = (ConnectionPool) pools.get(exportName);
			if (pool != null)
				return pool;
			try {
				pool = (ConnectionPool) Class.forName(ref.getClassName()).newInstance();
			} catch (Exception e) {
				throw new ConnectionPoolException("cannot create the connection pool class "
						+ ref.getClassName(), e);
			}
			pool.initialize(ref, env);
			if (poolInitializer != null) {
				try {
					poolInitializer.init(pool);
				} catch (Exception e) {
					pool.destroy();
					throw new ConnectionPoolException("cannot initialize the connection pool "
							+ exportName, e);
				}
			}
			pools.put(exportName, pool);
		}

		if (pool.getType() == 2) {
			try {
				TMService.registerDataSource(ref, exportName);
			} catch (Throwable t) {
				logger.log(java.util.logging.Level.WARNING,
						"cannot register the XA data source " + exportName
								+ " with the transaction manager", t);
			}
		}
		return pool;
	}

	/**
	 * The pool of a data source configured by id, created on first use from its configuration.
	 */
	public static ConnectionPoolImpl getCommonConnectionPool(String dataSourceId, Hashtable env)
			throws ConnectionPoolException {
		Object pool = pools.get(dataSourceId);
		if (pool instanceof ConnectionPoolImpl)
			return (ConnectionPoolImpl) pool;
		synchronized (pools) {
			pool = pools.get(dataSourceId);
			if (pool instanceof ConnectionPoolImpl)
				return (ConnectionPoolImpl) pool;
			JDBCConnectionPoolInfo info = (JDBCConnectionPoolInfo) getResourceServiceInfo(
					"getJDBCConnectionPoolInfo", dataSourceId);
			ConnectionPoolImpl created = new ConnectionPoolImpl(info, env);
			if (poolInitializer != null) {
				try {
					poolInitializer.init(created);
				} catch (Exception e) {
					created.destroy();
					throw new ConnectionPoolException("cannot initialize the connection pool " + dataSourceId, e);
				}
			}
			removeConnectionPool(dataSourceId);
			pools.put(dataSourceId, created);
			return created;
		}
	}

	/**
	 * Asks the server's JDBC resource service (jeus.server.service.JDBCResourceService, present in
	 * the server process) for the configuration of a data source.
	 */
	static Object getResourceServiceInfo(String method, String dataSourceId) throws ConnectionPoolException {
		Object info;
		try {
			Class service = Class.forName("jeus.server.service.JDBCResourceService");
			Object instance = service.getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
			info = service.getMethod(method, new Class[] { String.class }).invoke(instance, new Object[] { dataSourceId });
		} catch (Exception e) {
			throw new ConnectionPoolException("no JDBC resource service holds the data source " + dataSourceId, e);
		}
		if (info == null)
			throw new ConnectionPoolException("no data source is configured as " + dataSourceId);
		return info;
	}

	/**
	 * Builds the vendor's data source from its reference with the reference's object factory, or
	 * with the class's no-argument constructor when the reference names no factory.
	 */
	public static Object getDataSourceFromReference(Reference ref) throws ConnectionPoolException {
		try {
			ClassLoader loader = DBDSBinder.getDSClassLoader();
			if (loader == null)
				loader = Thread.currentThread().getContextClassLoader();
			String factoryName = ref.getFactoryClassName();
			if (factoryName == null)
				return Class.forName(ref.getClassName(), true, loader).newInstance();
			ObjectFactory factory = (ObjectFactory) Class.forName(factoryName, true, loader)
					.newInstance();
			Object ds = factory.getObjectInstance(ref, null, null, null);
			if (ds == null)
				throw new ConnectionPoolException("the factory " + factoryName
						+ " returned no data source for " + ref.getClassName());
			return ds;
		} catch (ConnectionPoolException e) {
			throw e;
		} catch (Throwable t) {
			throw new ConnectionPoolException("cannot build the data source " + ref.getClassName(), t);
		}
	}

	/**
	 * The pool of this process under the export name, or null.
	 */
	public static ConnectionPool getConnectionPool(String exportName) {
		return (ConnectionPool) pools.get(exportName);
	}

	/**
	 * Removes the pool from this process and closes its connections.
	 */
	public static void removeConnectionPool(String exportName) {
		ConnectionPool pool = (ConnectionPool) pools.remove(exportName);
		if (pool == null)
			return;
		if (poolInitializer != null)
			poolInitializer.destroy(pool);
		pool.destroy();
	}

	/**
	 * The pool under the export name; a pool bound but not yet used in this process is created by
	 * looking it up.
	 */
	private static ConnectionPool findPool(String exportName) throws ConnectionPoolException {
		ConnectionPool pool = (ConnectionPool) pools.get(exportName);
		if (pool != null)
			return pool;
		try {
			Object obj = new InitialContext().lookup(exportName);
			if (obj instanceof ConnectionPool)
				return (ConnectionPool) obj;
		} catch (Exception e) {
			throw new ConnectionPoolException("no connection pool is bound as " + exportName, e);
		}
		throw new ConnectionPoolException(exportName + " is not a connection pool");
	}

	private static ConnectionPool[] getPools() {
		synchronized (pools) {
			return (ConnectionPool[]) pools.values().toArray(new ConnectionPool[pools.size()]);
		}
	}

	public static CPInfo[] getCPInfo() {
		ConnectionPool[] all = getPools();
		CPInfo[] infos = new CPInfo[all.length];
		for (int i = 0; i < all.length; i++)
			infos[i] = all[i].getCPInfo();
		return infos;
	}

	public static void enableCP(String exportName) throws ConnectionPoolException {
		findPool(exportName).enable();
	}

	public static void disableCP(String exportName) throws ConnectionPoolException {
		findPool(exportName).disable();
	}

	public static void shrinkCP(String exportName) throws ConnectionPoolException {
		findPool(exportName).forcedShrink();
	}

	/**
	 * Lets the transaction manager recover the in-doubt branches of an XA pool; other pools have
	 * none.
	 */
	public static void resyncCP(String exportName) throws ConnectionPoolException {
		resync(findPool(exportName));
	}

	private static void resync(ConnectionPool pool) throws ConnectionPoolException {
		if (pool.getType() != 2)
			return;
		try {
			RecoveryThread t = new RecoveryThread(new JEUSXAResourceFactory(pool.getReference()));
			t.setDaemon(true);
			t.start();
		} catch (Exception e) {
			throw new ConnectionPoolException("cannot recover the connection pool " + pool.getExportName(), e);
		}
	}

	public static void updateCP(String exportName, Hashtable properties) throws ConnectionPoolException {
		findPool(exportName).update(properties);
	}

	public static void enableAll() {
		ConnectionPool[] all = getPools();
		for (int i = 0; i < all.length; i++)
			all[i].enable();
	}

	public static void disableAll() {
		ConnectionPool[] all = getPools();
		for (int i = 0; i < all.length; i++)
			all[i].disable();
	}

	public static void shrinkAll() {
		ConnectionPool[] all = getPools();
		for (int i = 0; i < all.length; i++)
			all[i].forcedShrink();
	}

	public static void resyncAll() throws ConnectionPoolException {
		ConnectionPool[] all = getPools();
		for (int i = 0; i < all.length; i++)
			resync(all[i]);
	}

	/**
	 * Updates every pool; returns the export names of the pools that refused the update.
	 */
	public static String[] updateAll(Hashtable properties) {
		ConnectionPool[] all = getPools();
		List failed = new ArrayList();
		for (int i = 0; i < all.length; i++) {
			try {
				all[i].update(properties);
			} catch (ConnectionPoolException e) {
				failed.add(all[i].getExportName());
			}
		}
		return (String[]) failed.toArray(new String[failed.size()]);
	}

	/**
	 * Makes the cluster data source use its first data source again.
	 */
	public static void failbackClusterDataSource(String exportName) throws ConnectionPoolException {
		ClusterConnectionPool cluster = findCluster(exportName);
		cluster.notifyEventInConnection(cluster.getDataSourceList()[0]);
	}

	public static String[] getDataSourceListOfClusterDataSource(String exportName)
			throws ConnectionPoolException {
		return findCluster(exportName).getDataSourceList();
	}

	private static ClusterConnectionPool findCluster(String exportName) throws ConnectionPoolException {
		ClusterConnectionPool cluster = ClusterDataSourceFactory.getPool(exportName);
		if (cluster != null)
			return cluster;
		try {
			Object obj = new InitialContext().lookup(exportName);
			if (obj instanceof ClusterConnectionPool)
				return (ClusterConnectionPool) obj;
		} catch (Exception e) {
			throw new ConnectionPoolException("no cluster data source is bound as " + exportName, e);
		}
		throw new ConnectionPoolException(exportName + " is not a cluster data source");
	}
}
