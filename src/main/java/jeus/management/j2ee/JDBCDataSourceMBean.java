/*
 * Management interface for one JDBC data source and its connection pool. It covers the source's
 * export and container names, driver and configuration text, pool and per-connection information,
 * and commands that enable, disable, shrink, resync or update the pool.
 */
package jeus.management.j2ee;

import java.util.Hashtable;
import javax.management.j2ee.statistics.Stats;
import jeus.jdbc.connectionpool.CPInfo;
import jeus.jdbc.connectionpool.ConnectionPoolException;
import jeus.jdbc.connectionpool.PooledConnectionInfo;

/**
 * A JDBC data source and its connection pool (JSR-77 JDBCDataSource).
 */
public interface JDBCDataSourceMBean extends J2EEManagedObjectMBean, StatisticsProvider {
	String getExportName();

	String getContainerName();

	String getjdbcDriver();

	Stats getstats();

	String getconfig();

	CPInfo getCPInfo();

	PooledConnectionInfo[] getPooledConnectionInfo();

	void enableCP();

	void disableCP();

	void shrink();

	void resyncCP();

	/**
	 * The only method here that declares a checked exception; it takes the new pool properties as
	 * a raw Hashtable.
	 */
	void updateCP(Hashtable properties) throws ConnectionPoolException;

	boolean isWorking();
}
