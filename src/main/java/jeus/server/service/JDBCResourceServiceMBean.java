package jeus.server.service;

import java.util.Hashtable;

import jeus.jdbc.connectionpool.ConnectionPoolException;
import jeus.jdbc.datasource.DBDataSourceException;

/**
 * The data sources of the node: whether they are configured, a test of their configuration, the
 * reconfiguration of their pools, and the failback of the cluster data sources.
 */
public interface JDBCResourceServiceMBean extends JEUSServiceMBean {
	boolean isDataSourceRegistered(String dataSourceId);

	boolean isClusterDataSourceRegistered(String dataSourceId);

	/** Opens (and closes) a connection with the configuration of the data source. */
	void testDBConfiguration(String dataSourceId) throws DBDataSourceException;

	/** The same, for the data source bound under the export name on the node. */
	void testDBConfiguration(String exportName, String nodeName) throws DBDataSourceException;

	/** Applies the configuration of the data source (and the given properties) to its pool. */
	void reconfigDataSources(String dataSourceId, Hashtable properties) throws Exception;

	void failbackClusterDataSource(String dataSourceId) throws ConnectionPoolException;
}
