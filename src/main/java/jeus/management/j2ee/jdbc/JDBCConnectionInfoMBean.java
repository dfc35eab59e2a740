/*
 * Management interface for JDBCConnectionInfo, with one operation that returns the pool's
 * connection info array.
 */
package jeus.management.j2ee.jdbc;

import jeus.jdbc.connectionpool.PooledConnectionInfo;
import jeus.management.j2ee.J2EEManagedObjectMBean;

public interface JDBCConnectionInfoMBean extends J2EEManagedObjectMBean {
    public PooledConnectionInfo[] getPooledConnectionInfo();
}
