/*
 * Management bean for one bean container: it serves the container's statistics, the JNDI names of
 * its remote and local views and its web-service-consumer flag. Each read of statistics or a JNDI
 * name passes a permission check first. Permission names sit under the owning module's name, and
 * makePermissions builds the JNDI-name permissions from that name. refreshMonitoring installs a
 * single monitor on the container's active thread ratio, whose warning and fatal messages come
 * from the anonymous provider. stat is not assigned in this class, so it must be set before
 * getstats or setStatistic is called.
 */
package jeus.management.j2ee;

import java.security.Permission;
import java.util.List;

import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.ejb.BeanContainer;
import jeus.ejb.EJBServerUtils;
import jeus.management.j2ee.monitor.DataProvider;
import jeus.management.j2ee.monitor.MonitorHandler;
import jeus.management.j2ee.statistics.EJBStatsHolder;
import jeus.management.j2ee.statistics.StatisticHolder;
import jeus.security.base.SecurityCommonService;
import jeus.security.util.PermissionMaker;

public abstract class EJB extends J2EEManagedObjectSupport implements EJBMBean {
    /**
     * The ratio is read live from the container on each poll, while the cause messages quote the
     * handler's observed value instead of reading the container again.
     */
    private DataProvider threadPoolProvider = new DataProvider() {
        @Override
        public Object getMonitorValue() {
            return container.getActiveThreadRatio();
        }

        @Override
        public String getFatalCause(MonitorHandler handler) {
            return "The number of active threads in the EJB " +
                    myObjectName + " exceeds the fatal ratio, active thread ratio : " +
                    handler.getObservedValue();
        }

        @Override
        public String getWarningCause(MonitorHandler handler) {
            return "The number of active threads in the EJB " +
                    myObjectName + " exceeds the warning ratio, active thread ratio : " +
                    handler.getObservedValue();
        }
    };

    protected EJBStatsHolder stat;
    protected BeanContainer container;
    private StatisticListener statListener;

    private Permission getRemoteJndiNamePermission;
    private Permission getLocalJndiNamePermission;

    /**
     * _target must be a BeanContainer; any other object fails the cast when the bean is
     * constructed.
     */
    public EJB(ObjectName parent, Object _target) {
        super(parent);
        this.container = (BeanContainer) _target;
    }

    /**
     * For example, module permission "m" and bean name "B" give "m.bean.B".
     */
    @Override
    protected String initPermissionName() {
        EJBModuleDeployer ejbModuleDeployer = container.getModuleDeployer();
        // a bean of the EJB 2 engine has no module deployer: its permission goes under its module's
        if (ejbModuleDeployer == null)
            return initDefaultPermission();
        String name = ejbModuleDeployer.getJ2EEDeployedObject().getPermissionName();
        name = name + ".bean." + myNameString;
        return name;
    }

    @Override
    protected void makePermissions() {
        super.makePermissions();
        // Both permissions are resource permissions on this bean's permission name, differing only
        // in their action names.
        getRemoteJndiNamePermission = PermissionMaker.makeResourcePermission(permissionName, "getRemoteJndiName");
        getLocalJndiNamePermission = PermissionMaker.makeResourcePermission(permissionName, "getLocalJndiName");
    }

    public void setStatistic(StatisticHolder statistic) {
        stat.setStatistic(statistic);
    }

    /**
     * The permission check comes first. The listener is then told before the snapshot, so values
     * it refreshes are included in the toValueObject result.
     */
    @Override
    public Stats getstats() {
        SecurityCommonService.checkPermissionWithRuntimeException(getstatsPermission);

        if (statListener != null) {
            statListener.beforeStatistic();
        }

        return stat.toValueObject();
    }

    public void setStatisticListener(StatisticListener listener) {
        this.statListener = listener;
    }

    /**
     * The list starts as null, so what reaches setMonitorList is only what addHandler returns for
     * the thread-ratio warning and fatal keys.
     */
    @Override
    public void refreshMonitoring() {
        List monitorList = null;

        monitorList = addHandler(monitorList, "thread-max-warning-ratio", "thread-max-fatal-ratio", threadPoolProvider);

        setMonitorList(monitorList);
    }

    @Override
    public boolean isWebserviceConsumer() {
        return container.isWebserviceConsumer();
    }

    @Override
    public String getRemoteJndiName() {
        // The check runs even for a bean without a remote view, so a caller lacking the permission
        // gets a runtime exception rather than null.
        SecurityCommonService.checkPermissionWithRuntimeException(getRemoteJndiNamePermission);
        if (container.getBeanInfo().hasRemoteView()) {
            return EJBServerUtils.getRemoteViewJndiName(container.getBeanInfo());
        } else {
            return null;
        }
    }

    @Override
    public String getLocalJndiName() {
        SecurityCommonService.checkPermissionWithRuntimeException(getLocalJndiNamePermission);
        if (container.getBeanInfo().hasLocalView()) {
            return EJBServerUtils.getLocalViewJndiName(container.getBeanInfo());
        } else {
            return null;
        }
    }
}
