/*
 * Publishes one JVM as a managed resource: system properties, the node name, a garbage-collection
 * trigger, a statistics snapshot, and CPU and process information. Each read of properties,
 * statistics or system info, and the GC call, first checks a resource permission and then reads
 * the live Runtime or System values, so nothing is cached between calls. A shared singleton is
 * bound to the server's object name. The static createMBean instead builds a fresh instance for
 * whichever parent it is given, so a node or an engine container gets its own MBean.
 */
package jeus.management.j2ee;

import java.security.Permission;
import java.util.Properties;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.statistics.BoundedRangeStatisticHolder;
import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.JVMStats;
import jeus.management.j2ee.statistics.JVMStatsHolder;
import jeus.management.j2ee.statistics.RangeStatisticHolder;
import jeus.management.j2ee.sysinfo.SystemInfoProvider;
import jeus.security.base.SecurityCommonService;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusJVMInfo;
import jeus.server.Server;
import jeus.server.service.JEUSService;

public class JVM extends JEUSService implements JVMMBean {
    private RangeStatisticHolder totalSize;
    /**
     * PERMISSION_NAME is a compile-time constant, so it is already set when these field
     * initializers run even though it is declared below.
     */
    private Permission runGCPermission = PermissionMaker.makeResourcePermission(PERMISSION_NAME, "runGC");
    private Permission getstatsPermission = PermissionMaker.makeResourcePermission(PERMISSION_NAME, "getstats");
    private Permission getSysInfoPermission = PermissionMaker.makeResourcePermission(PERMISSION_NAME, "get_sysinfo");

    public static final String PERMISSION_NAME = "jeus.management.jvm";

    /**
     * Holds the three statistic holders registered in the constructor; getstats updates them in
     * place and then copies them out.
     */
    private JVMStatsHolder stat = new JVMStatsHolder();
    private CountStatisticHolder upTime;
    private BoundedRangeStatisticHolder heapSize = new BoundedRangeStatisticHolder("HeapSize", "byte", "The size of the JVM's heap", 0, 0);

    /**
     * Created when the class loads, with the server's object name as parent; getInstance and the
     * instance createMBean both use it.
     */
    private static final JVM instance = new JVM(Server.getObjectName());
    public static JVM getInstance() {
        return instance;
    }

    /**
     * Registers the shared singleton, not this object, and uses the literal type "JVM".
     */
    public void createMBean(String mBeanName, ObjectName parent)
            throws InstanceAlreadyExistsException {
        instance.createMBean(mBeanName, "JVM", parent, parentKeyMap, null);
    }

    /**
     * Registers the JVM MBean of a node or an engine container under its manager or server MBean.
     */
    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target)
            throws InstanceAlreadyExistsException {
        return new JVM(parent).createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null);
    }

    /**
     * The parent MBean is looked up through a proxy and ".jvm" is appended to its permission name,
     * so a parent named "a.b" yields "a.b.jvm".
     */
    protected String initPermissionName() {
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName,
                                                            J2EEManagedObjectMBean.class, false);
        return parent.getPermissionName() + ".jvm";
    }

    public JVM(ObjectName parent) {
        super(parent);

        // heapSize was already built in its field initializer, so only these two holders are made
        // here before all three are registered with stat.
        totalSize = new RangeStatisticHolder("TotalSize", "byte", "The size of the total memory");
        upTime = new CountStatisticHolder("UpTime", "millisecond", "The amount of time the JVM has been running");

        stat.setStatistic(heapSize);
        stat.setStatistic(totalSize);
        stat.setStatistic(upTime);
    }

    /**
     * Reports memory in use, not the heap limit: with 512 MB total and 200 MB free this returns
     * 312 MB.
     */
    private long getCurrentMemory() {
        Runtime r = Runtime.getRuntime();
        return r.totalMemory() - r.freeMemory();
    }

    /**
     * Every property getter below does the same read-permission check before calling
     * System.getProperty or getProperties.
     */
    public String getjavaVersion() throws Exception {
    	SecurityCommonService.checkPermissionWithRuntimeException(readPropertiesPermission);
        return System.getProperty("java.vm.version");
    }

    public String getjavaVendor() throws Exception {
    	SecurityCommonService.checkPermissionWithRuntimeException(readPropertiesPermission);
        return System.getProperty("java.vm.vendor");
    }

    public String getOSName() throws Exception {
    	SecurityCommonService.checkPermissionWithRuntimeException(readPropertiesPermission);
        return System.getProperty("os.name");
    }

    public String getOSVersion() throws Exception {
    	SecurityCommonService.checkPermissionWithRuntimeException(readPropertiesPermission);
        return System.getProperty("os.version");
    }

    public Properties getAllProperties() throws Exception {
    	SecurityCommonService.checkPermissionWithRuntimeException(readPropertiesPermission);
        return System.getProperties();
    }

    public String getnode() throws Exception {
    	SecurityCommonService.checkPermissionWithRuntimeException(readPropertiesPermission);
    	try {
    		// a node or an engine container runs no domain server: its JMX manager bears its name
    		Server server = Server.getInstance();
    		// Falls back to the JMX manager's name when there is no Server instance, and returns
    		// null if either lookup throws.
    		return server != null ? server.getServerName() : JMXManager.getManagerName();
        }
        catch (Exception e) {
    		return null;
    	}
    }

    /** The name of the engine container or node the JVM runs. */
    public String getContainer() {
        // Read from the parent's "name" key, so an instance without a parent returns null.
        return parentObjectName == null ? null : parentObjectName.getKeyProperty("name");
    }

    public void runGC() throws Exception {
    	SecurityCommonService.checkPermissionWithRuntimeException(runGCPermission);
        // System.gc only asks the JVM to collect; it may return before any memory is freed.
        System.gc();
    }

    public Stats getstats() {
        SecurityCommonService.checkPermissionWithRuntimeException(getstatsPermission);
        // Uptime is the current time minus the holder's start time: a start of 1000 and a current
        // time of 61000 give 60000 ms.
        upTime.setValue(System.currentTimeMillis() - upTime.getStartTime());
        heapSize.set(getCurrentMemory());
        totalSize.set(Runtime.getRuntime().totalMemory());

        return stat.toValueObject();
    }

    public JVMStats getStats() {
        // Casting works only while JVMStatsHolder.toValueObject returns a JVMStats.
        return (JVMStats) getstats();
    }

    public SystemInfo getSystemInfo() {
        SecurityCommonService.checkPermissionWithRuntimeException(getSysInfoPermission);
        // Three separate reads from the provider are bundled into one SystemInfo value.
        CPUInfo cpuInfo = SystemInfoProvider.getInstance().getCPUInfo();
        ProcessInfo processInfo = SystemInfoProvider.getInstance().getProcessInfo();
        JeusJVMInfo jeusJVMInfo = SystemInfoProvider.getInstance().getJeusJVMInfo();

        SystemInfo systemInfo = new SystemInfo(cpuInfo, processInfo, jeusJVMInfo);

        return systemInfo;
    }
}
