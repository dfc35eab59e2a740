/*
 * Connection pool for Sybase that hands callers each connection wrapped in a JeusConnection, and
 * applies the pool's default row prefetch when fetch-size support is enabled.
 */
package jeus.jdbc.driver.sybase;

import java.sql.Connection;
import java.sql.SQLException;

import jeus.jdbc.common.JeusConnection;
import jeus.jdbc.connectionpool.ConnectionPool;
import jeus.jdbc.connectionpool.ConnectionPoolException;
import jeus.jdbc.datasource.DBDSBindInfo;

/**
 * This implementation is for Sybase only.
 */
public class SybaseConnectionPool extends ConnectionPool {
    public SybaseConnectionPool(DBDSBindInfo dbInfo) throws ConnectionPoolException {
        super(dbInfo);
    }

    public SybaseConnectionPool() {
        super();
    }

    /**
     * Runs before a pooled connection reaches the caller. The caller gets the wrapper, not con
     * itself, and no prefetch is set when enableFetchSize is false.
     */
    protected Connection beforeReturnConnection(Connection con) throws SQLException {
        JeusConnection jcon = new JeusConnection(con);

        if (enableFetchSize) {
            jcon.setDefaultRowPrefetch(fetchSize);
        }

        return jcon;
    }
}
