/*
 * Registers a connection pool with the server's management layer, but only when
 * `EngineContainer.jdbcResourceMBean` is non-null. `init` creates a data source MBean under that
 * resource MBean, attaches the pool's statistics to it, adds driver and connection-info MBeans,
 * and stores the data source in the pool as its handback. It does this while logged in as the code
 * subject and always logs out in `finally`. `destroy` reads that handback back from the pool and
 * destroys the MBean only if one is present.
 */
package jeus.jdbc.connectionpool;

import javax.management.j2ee.statistics.JDBCConnectionPoolStats;

import jeus.management.j2ee.JDBCDataSource;
import jeus.management.j2ee.JDBCDriver;
import jeus.management.j2ee.jdbc.JDBCConnectionInfo;
import jeus.security.util.LoginUtil;
import jeus.server.enginecontainer.EngineContainer;

public class ServerConnectionPoolInitializer implements ConnectionPoolInitializer {

  public void init(ConnectionPool pool) throws Exception {
    if (EngineContainer.jdbcResourceMBean!= null) {
      JDBCDataSource jdbcDataSource = null;
      // Login happens before the `try`, so a login failure never reaches the `finally` logout.
      LoginUtil.loginCodeSubjectWithRuntimeException();

      try {
        String exportName = pool.getExportName();

        jdbcDataSource =
            (JDBCDataSource) JDBCDataSource.createMBean(exportName,
                (EngineContainer.jdbcResourceMBean).getObjectName(),
                pool);
        // Each call attaches one of the pool's counters to the data source MBean before its stats
        // object is handed to the resource MBean below.
        jdbcDataSource.setStatistic(pool.getUseTimeStatistic());
        jdbcDataSource.setStatistic(pool.getCreateCountStatistic());
        jdbcDataSource.setStatistic(pool.getWaitingThreadCountStatistic());
        jdbcDataSource.setStatistic(pool.getReconnectCountStatistic());
        jdbcDataSource.setStatistic(pool.getConnectionStorePoolSizeStatistic());
        jdbcDataSource.setStatistic(pool.getConnectionStoreFreePoolSizeStatistic());
        jdbcDataSource.setStatistic(pool.getConnectionStoreWaitTimeStatistic());
        jdbcDataSource.setStatistic(pool.getConnectionStoreCloseCountStatistic());
        jdbcDataSource.setStatistic(pool.getConnectionPoolMinSizeStat());
        jdbcDataSource.setStatistic(pool.getConnectionPoolMaxSizeStat());

        // for driver, connection information
        JDBCDriver.createMBean(
            pool.getDriverVendorName(), jdbcDataSource.getObjectName(), null);

        EngineContainer.jdbcResourceMBean.addJDBCDataSourceStats(
            (JDBCConnectionPoolStats) jdbcDataSource.getstats());
        
        JDBCConnectionInfo.createMBean(exportName, jdbcDataSource.getObjectName(), pool);
        // The handback is stored last, so it is only set once every MBean creation above has
        // succeeded.
        pool.putInitializerHandback(jdbcDataSource); // JDBCDataSource
      }
      catch (Exception ex) {
        // If the data source MBean was already created, it is destroyed and any cleanup error is
        // swallowed, so the caller sees the original exception.
        if (jdbcDataSource != null) {
          try {
            jdbcDataSource.destroyMBean();
          } catch (Exception ignored) {}
        }
        
        throw ex;
      } finally {
        LoginUtil.logoutWithRuntimeException();
      }
    }
  }

  public void destroy(ConnectionPool pool) {
    // Reads whatever `init` stored; a pool with no handback is left untouched.
    JDBCDataSource jdbcDataSource = (JDBCDataSource) pool.getInitializerHandback();
    if (jdbcDataSource != null) {
      jdbcDataSource.destroyMBean();
    }
  }
}
