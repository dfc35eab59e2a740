package jeus.jdbc.connectionpool;

/**
 * The cluster pool initializer the server process installs: makes each cluster pool reachable by
 * the container's pool controls (failback, member list) under its data source id.
 */
public class ServerSideClusteredConnectionPoolInitializer {
	public void init(ClusteredConnectionPool pool) {
		ClusterDataSourceFactory.putPool(pool.getDataSourceId(), pool);
	}

	public void destroy(ClusteredConnectionPool pool) {
		ClusterDataSourceFactory.removePool(pool.getDataSourceId());
	}
}
