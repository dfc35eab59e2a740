package jeus.connector.management;

import jeus.connector.pool.PhysicalConnectionInfo;

/**
 * The controls of one connector connection factory and its pool that the console's pool commands
 * use.
 */
public interface JCAConnectionFactoryInternalMBean {
    /** Creates the pool's connections, up to its minimum. */
    void createConnectionFactory() throws Exception;

    void enableConnectionFactory() throws Exception;

    void disableConnectionFactory() throws Exception;

    /** Replaces the idle connections with new ones. */
    void refreshConnectionFactory() throws Exception;

    /** Closes the idle connections beyond the minimum. */
    void shrinkConnectionFactory() throws Exception;

    PhysicalConnectionInfo[] getPooledConnectionInfo() throws Exception;
}
