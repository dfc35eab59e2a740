package jeus.jdbc.connectionpool;

/**
 * Hook the process sets on ConnectionPoolManager: run after a pool is initialized (to register its
 * management beans, say) and before it is destroyed.
 */
public interface ConnectionPoolInitializer {
	void init(ConnectionPool pool) throws Exception;

	void destroy(ConnectionPool pool);
}
