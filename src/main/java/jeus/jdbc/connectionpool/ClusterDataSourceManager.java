package jeus.jdbc.connectionpool;

import java.util.Hashtable;

import jeus.jdbc.info.ClusterDSInfo;

/**
 * Keeps the cluster pools of data sources configured by id, one per id, created on first use from
 * the configuration the JDBC resource service holds.
 */
public class ClusterDataSourceManager {
	private static final Hashtable pools = new Hashtable();

	private static ServerSideClusteredConnectionPoolInitializer poolInitializer;

	public static void setPoolInitializer(ServerSideClusteredConnectionPoolInitializer initializer) {
		poolInitializer = initializer;
	}

	public static ClusteredConnectionPool createdClusteredConnectionPool(String dataSourceId, Hashtable env)
			throws ConnectionPoolException {
		ClusteredConnectionPool pool = (ClusteredConnectionPool) pools.get(dataSourceId);
		if (pool != null)
			return pool;
		synchronized (pools) {
			pool = (ClusteredConnectionPool) pools.get(dataSourceId);
			if (pool != null)
				return pool;
			ClusterDSInfo info = (ClusterDSInfo) ConnectionPoolManager.getResourceServiceInfo("getClusterDSInfo",
					dataSourceId);
			pool = new ClusteredConnectionPool(info, env);
			if (poolInitializer != null)
				poolInitializer.init(pool);
			pools.put(dataSourceId, pool);
			return pool;
		}
	}
}
