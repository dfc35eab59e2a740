package jeus.jdbc.management;

import jeus.jdbc.info.JDBCPooledConnectionInfo;

/**
 * The physical connections of one data source's pool as the console's pool commands see them;
 * the data source's JDBCConnectionInfo bean answers it.
 */
public interface JDBCConnectionInfoMBean {
    JDBCPooledConnectionInfo[] getPooledConnectionInfo();
}
