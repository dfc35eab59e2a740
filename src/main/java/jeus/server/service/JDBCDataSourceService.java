/*
 * Exposes one database data source binding as a JMX managed object, following the same pattern as
 * the cluster variant. createMBean wraps the DBDSBindInfo in a new instance and registers it under
 * the JDBCResourceService parent keys. Every getter checks the "control" permission built in
 * makePermissions and then reads from the held bind info. getDataSourceType turns the bind info's
 * numeric type code into a readable name.
 */
package jeus.server.service;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;

public class JDBCDataSourceService extends J2EEManagedObjectSupport implements JDBCDataSourceServiceMBean {
    public static final String J2EE_TYPE = "JeusService";
    public static final String JEUS_TYPE = "JDBCDataSourceService";
    protected static String[] parentKeyMap = new String[]{"JeusManager", "JDBCResourceService"};

    private String exportName;
    private DBDSBindInfo info;
    private ResourcePermission controlPermission;

    public JDBCDataSourceService(String srvName, DBDSBindInfo info) {
        exportName = srvName;
        this.info = info;
    }

    /**
     * Permission name is the parent's permission name, then ".JDBCDataSourceService.", then this
     * object's name; parent "P" with name "db1" gives "P.JDBCDataSourceService.db1".
     */
    protected String initPermissionName() throws JMXManagerException {
        J2EEManagedObjectMBean module = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        return module.getPermissionName() + "." + JEUS_TYPE + "." + myNameString;
    }

    /**
     * Takes DBDSBindInfo directly, so unlike the cluster variant no cast is needed.
     */
    public static J2EEManagedObject createMBean(String srvName, ObjectName parent, DBDSBindInfo info) throws InstanceAlreadyExistsException {
        JDBCDataSourceService mo = new JDBCDataSourceService(srvName, info);
        return mo.createMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    protected void makePermissions() {
        super.makePermissions();
        controlPermission = PermissionMaker.makeResourcePermission(permissionName, "control");
    }

    public String getExportName() {
        LoginUtil.checkPermissionWithRuntimeException(controlPermission);
        return exportName;
    }

    public String getVendor() {
        LoginUtil.checkPermissionWithRuntimeException(controlPermission);
        return info.getVendor();
    }

    /**
     * Returns the held bind info object itself, not a copy, so callers share the object this
     * service reads from.
     */
    public DBDSBindInfo getDataSourceDescriptor() {
        LoginUtil.checkPermissionWithRuntimeException(controlPermission);
        return info;
    }

    /**
     * Codes 0 to 3 map to the four names below; any other code, such as 4 or -1, falls out of the
     * switch and yields "UnKnown Type".
     */
    public String getDataSourceType() {
        LoginUtil.checkPermissionWithRuntimeException(controlPermission);
        switch(info.getDataSourceType()) {
            case 0:
                return "DataSource";
            case 1:
                return "ConnectionPoolDataSource";
            case 2:
                return "XADataSource";
            case 3:
                return "LocalXADataSource";
        }
        return "UnKnown Type";
    }
}
