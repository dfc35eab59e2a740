/*
 * Exposes one cluster data source binding as a JMX managed object. The static createMBean wraps
 * the given bind info in a new instance and registers it through the inherited createMBean under
 * this class's type strings and parent keys. Each public getter first checks controlPermission and
 * then reads straight from the held ClusterDSBindInfo. That permission is only set in
 * makePermissions, and its name comes from initPermissionName, which builds on the parent MBean's
 * own permission name.
 */
package jeus.server.service;

import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.jdbc.datasource.ClusterDSBindInfo;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;

public class JDBCClusterDataSourceService extends J2EEManagedObjectSupport implements JDBCClusterDataSourceServiceMBean {
    public static final String J2EE_TYPE = "JeusService";
    public static final String JEUS_TYPE = "JDBCClusterDataSourceService";
    /**
     * Key list handed, together with the parent ObjectName, to the inherited createMBean.
     */
    protected static String[] parentKeyMap = new String[]{"JeusManager", "JDBCResourceService"};

    private String exportName;
    private ClusterDSBindInfo info;
    private ResourcePermission controlPermission;

    public JDBCClusterDataSourceService(String srvName, ClusterDSBindInfo info) {
        exportName = srvName;
        this.info = info;
    }

    /**
     * The info argument is typed Object and cast here, so a value of any other type throws
     * ClassCastException before anything is registered.
     */
    public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object info) throws InstanceAlreadyExistsException {
        JDBCClusterDataSourceService mo = new JDBCClusterDataSourceService(srvName, (ClusterDSBindInfo) info);
        return mo.createMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    public String getExportName() {
        LoginUtil.checkPermissionWithRuntimeException(controlPermission);
        return exportName;
    }

    public List getDataSourceList() {
        LoginUtil.checkPermissionWithRuntimeException(controlPermission);
        return info.getDataSourceList();
    }

    public String getStringTypeDataSourceList() {
        LoginUtil.checkPermissionWithRuntimeException(controlPermission);
        return info.getDSList();
    }

    /**
     * Asks the parent MBean, through a JMX proxy, for its permission name and appends this type
     * and this object's name; a parent name "P" and name "ds1" give
     * "P.JDBCClusterDataSourceService.ds1".
     */
    protected String initPermissionName() throws JMXManagerException {
        J2EEManagedObjectMBean module = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        return module.getPermissionName() + "." + JEUS_TYPE + "." + myNameString;
    }

    /**
     * Runs the inherited step, then adds the single "control" permission that all four getters in
     * this class check.
     */
    protected void makePermissions() {
        super.makePermissions();
        controlPermission = PermissionMaker.makeResourcePermission(permissionName, "control");
    }

    public boolean isPreConnection() {
        LoginUtil.checkPermissionWithRuntimeException(controlPermission);
        return info.isPreConn();
    }
}
