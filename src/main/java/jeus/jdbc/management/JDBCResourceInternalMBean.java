package jeus.jdbc.management;

import java.util.Map;

import jeus.connector.pool.ConnectionPoolException;
import jeus.jdbc.info.CPInfo;
import jeus.management.j2ee.JDBCResourceMBean;

/**
 * The JDBC resource of an engine container as the console's pool commands see it: the control of
 * every configured data source, whether its pool is created yet or not.
 */
public interface JDBCResourceInternalMBean extends JDBCResourceMBean {
    String getEngineContainerName();

    /**
     * Whether a data source is configured under the name in this container.
     */
    boolean isJDBCResource(String dataSourceId);

    boolean isConnectionPoolCreated(String dataSourceId);

    /**
     * Creates the data source's pool; false when it already exists.
     */
    boolean createConnectionPool(String dataSourceId) throws ConnectionPoolException;

    /**
     * Replaces the pool's idle connections with new ones.
     */
    void refreshConnectionPool(String dataSourceId) throws ConnectionPoolException;

    /**
     * The pools created so far.
     */
    jeus.jdbc.connectionpool.CPInfo[] getCPInfo();

    /**
     * Every configured data source; the ones whose pool is not created have only their names.
     */
    CPInfo[] getAllConnectionPoolInformation();

    /**
     * Changes the pool's settings (User, Password, PoolMin, PoolMax, PoolStep, EnableWait,
     * WaitTime).
     */
    void updateCP(String dataSourceId, Map<String, Object> properties) throws ConnectionPoolException;
}
