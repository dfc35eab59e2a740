/*
 * Builds the server's system thread pool once from the server descriptor and registers thread pool
 * MBeans, deferring them until JMX is ready. initSystemThreadPool creates both the singleton
 * service and the pool on its first call, so getInstance and getSystemThreadPool return null
 * before that call. createThreadPoolMBean registers an MBean at once when JMXManager reports
 * ready; otherwise it stores the pool and its statistics in a static pending map. createMBean
 * later registers every pending entry under the current server's runtime ObjectName and then
 * empties the map.
 */
package jeus.server.service;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.JEUSServerDescriptor;
import jeus.descriptor.bind.ThreadPoolingDescriptorJaxbHelper;
import jeus.management.JMXManager;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.statistics.TimeStatisticHolder;
import jeus.management.j2ee.thread.ThreadPool;
import jeus.server.JeusEnvironment;
import jeus.server.ServerContext;
import jeus.server.config.SystemThreadPoolTypeObserver;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.server.work.ManagedThreadPool;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.server.work.StatisticManagedThreadPoolImpl;
import jeus.util.StuckThreadHandlingActionType;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.StuckThreadHandlingType;
import jeus.xml.binding.jeusDD.SystemThreadPoolType;

/**
 * This class manages system ThreadPool.
 */

public class ThreadPoolManagementService extends JEUSService {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.threadpool");

    //thread pool mbean of MG ThreadPool must be created after jmx is started
    //this map is used to hold mbean creation pending MG ThreadPools
    //mbeans of these pools will be created in createMBean method
    private static Map<StatisticManagedThreadPoolImpl, Map<String, TimeStatisticHolder>> pendingMBeans = new HashMap();
    private static ManagedThreadPool systemThreadPool;
    /**
     * Assigned only in initSystemThreadPool, which is also the only place the service is
     * constructed.
     */
    private static ThreadPoolManagementService threadPoolManager;

    public static ThreadPoolManagementService getInstance() {
        return threadPoolManager;
    }

    public static void initSystemThreadPool(JEUSServerDescriptor serverDescriptor) {
        // Later calls return here, so the first descriptor wins and any descriptor passed
        // afterwards is ignored.
        if (threadPoolManager != null)
            return;

        threadPoolManager = new ThreadPoolManagementService();

        SystemThreadPoolType threadPoolType = serverDescriptor.getSystemThreadPoolType();
        StuckThreadHandlingType stuckThreadHandlingType = threadPoolType.getStuckThreadHandling();
        StuckThreadHandlingActionType stuckActionType =
                ThreadPoolingDescriptorJaxbHelper.getStuckActionType(stuckThreadHandlingType.getActionOnStuckThread());
        int maxSize = threadPoolType.getMax();
        // Threads reserved elsewhere come out of the system pool's maximum; for example, a max of
        // 100 with 30 reserved gives a pool capped at 70.
        if (serverDescriptor.hasSystemThreadPoolMaxConstraint())
            maxSize -= serverDescriptor.getSumOfReservedThreadNum();
        systemThreadPool =
                ManagedThreadPoolFactory.createManagedThreadPool("threadpool.System",
                        threadPoolType.getMin(), maxSize,
                        threadPoolType.getKeepAliveTime(),
                        threadPoolType.getQueueSize(),
                        true, stuckThreadHandlingType.getMaxStuckThreadTime(), stuckActionType,
                        stuckThreadHandlingType.getStuckThreadCheckPeriod());
        // The observer is registered only after the pool exists, so a configuration change cannot
        // arrive before systemThreadPool is set.
        ConfigurationManagerAgentService.addDomainListener(new SystemThreadPoolTypeObserver());
    }

    public static ManagedThreadPool getSystemThreadPool() {
        return systemThreadPool;
    }

    public void createMBean(String srvName, ObjectName parent) {
        J2EEManagedObject jmf;
        ServerContext context = JeusEnvironment.currentServerContext();

        // Each pool is registered separately, so an InstanceAlreadyExistsException for one pool is
        // logged and the loop goes on to the rest.
        for (StatisticManagedThreadPoolImpl poolImpl : pendingMBeans.keySet())
            try {
                jmf = ThreadPool.createMBean(poolImpl.getName(), context.getRuntimeObjectName(), poolImpl, pendingMBeans.get(poolImpl));
                poolImpl.setThreadPoolMBean(jmf);
            } catch (InstanceAlreadyExistsException e) {
                // log the FAULT and ignore
                logger.log(Level.INFO, "failed to create ThreadPoolMBean but ignored", e);
            }
        // The map is emptied after the loop, so a pool whose registration failed is dropped rather
        // than retried.
        pendingMBeans.clear();
    }

    public static void createThreadPoolMBean(StatisticManagedThreadPoolImpl statisticManagedThreadPool,
                                             Map<String, TimeStatisticHolder> statsMap) {
        // When JMX is not ready, the pool becomes a map key; registering the same pool twice
        // before then keeps only the last statistics map.
        if (JMXManager.isReady()) {
            J2EEManagedObject jmf;
            ServerContext context = JeusEnvironment.currentServerContext();
            try {
                jmf = ThreadPool.createMBean(statisticManagedThreadPool.getName(),
                        context.getRuntimeObjectName(), statisticManagedThreadPool, statsMap);
                // The created MBean is stored on the pool itself, the same as in createMBean's
                // deferred path.
                statisticManagedThreadPool.setThreadPoolMBean(jmf);
            } catch (InstanceAlreadyExistsException e) {
                // log the FAULT and ignore
                logger.log(Level.INFO, "failed to create ThreadPoolMBean but ignored", e);
            }
        } else {
            // add to map for creating MBean later
            pendingMBeans.put(statisticManagedThreadPool, statsMap);
        }
    }

    public void destroyMBean() {
    }


    public String initPermissionName() {
        return null;
    }
}
