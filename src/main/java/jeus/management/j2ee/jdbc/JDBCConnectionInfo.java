/*
 * Exposes the per-connection details of a JDBC connection pool as a JMX managed object.
 * createMBean wraps the pool in a new instance and passes it to the inherited createMBean with the
 * JDBCConnectionInfo type and four parent key names. makePermissions adds a getConnectionInfo
 * resource permission built from the inherited permission name. getPooledConnectionInfo checks
 * that permission before it reads the pool's connection info array.
 */
package jeus.management.j2ee.jdbc;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.jdbc.connectionpool.ConnectionPool;
import jeus.jdbc.connectionpool.PooledConnectionInfo;
import jeus.management.JMXManagerException;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;

public class JDBCConnectionInfo extends J2EEManagedObjectSupport implements JDBCConnectionInfoMBean {
    private ConnectionPool target;

    public static final String J2EE_TYPE = "JDBCConnectionInfo";

    /**
     * Parent key names handed to the inherited createMBean together with the parent ObjectName,
     * kept in the order written.
     */
    private static String[] parentKeyMap = {"J2EEServer", "JDBCResource", "JeusManager", "JDBCDataSource"};

    private ResourcePermission connectionInfoPermission;

    /**
     * The target must be a ConnectionPool; any other object makes the constructor throw
     * ClassCastException before anything is created.
     */
    public static Object createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
        JDBCConnectionInfo jdbcConnectionMbean = new JDBCConnectionInfo(target, parent);

        return jdbcConnectionMbean.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null);
    }

    protected String initPermissionName() throws JMXManagerException {
        return initDefaultPermission();
    }

    protected void makePermissions() {
        super.makePermissions();
        // getPooledConnectionInfo checks the permission set here, so makePermissions must have run
        // before that method is called.
        connectionInfoPermission = PermissionMaker.makeResourcePermission(permissionName, "getConnectionInfo");
    }

    public JDBCConnectionInfo(Object _target, ObjectName parent) {
        super(parent);

        target = (ConnectionPool) _target;
    }

    public PooledConnectionInfo[] getPooledConnectionInfo() {

        // If the check fails, the call stops here and the pool is never read.
        LoginUtil.checkPermissionWithRuntimeException(connectionInfoPermission);
        return target.getPooledConnectionInfoArray();
    }
}
