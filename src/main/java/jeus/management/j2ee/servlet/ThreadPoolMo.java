/*
 * Exposes one web engine thread pool as a JMX managed object, delegating every operation to the
 * wrapped ThreadPoolManager. Each public operation first checks one of three permissions and
 * throws a runtime exception if the caller lacks it. getstats uses the inherited stats permission.
 * Pool settings and counters need the info permission. Setters, clearing, interrupts and the
 * thread-state notify getters need the control permission. The two pool permissions are built in
 * makePermissions from the name initPermissionName derives, and the start and stop hooks resume or
 * suspend the pool only when it is a WebtobThreadPoolManager.
 */
package jeus.management.j2ee.servlet;

import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.servlet.common.ThreadStateInfo;
import jeus.servlet.deployment.descriptor.ThreadStateNotifyDescriptor;
import jeus.servlet.engine.RequestProcessor;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.engine.WebtobThreadPoolManager;

public class ThreadPoolMo extends J2EEManagedObjectSupport implements ThreadPoolMoMBean {
    /**
     * J2EE type key passed to the inherited createMBean when this bean is registered.
     */
    public static final String J2EE_TYPE = "JeusService";
    public static final String JEUS_TYPE = "ThreadPool_WEBC";
    /**
     * Parent key names, from ContextGroup out to JeusManager, handed to createMBean together with
     * the parent ObjectName.
     */
    protected static final String[] parentKeyMap =
            {"ContextGroup", "WebEngine", "J2EEServer", "JeusManager"};
    /**
     * Set once in the constructor by a cast, so any target that is not a ThreadPoolManager fails
     * there with a ClassCastException.
     */
    private ThreadPoolManager target;
    /**
     * One stats object kept for the bean's lifetime and handed to updateStats on every getstats
     * call, rather than a new one per call.
     */
    private ThreadPoolStatsImpl thPoolStats;

    private ResourcePermission threadPoolInfoPermission;
    private ResourcePermission threadPoolControlPermission;

    /**
     * Creates the stats holder up front so getstats never sees it null.
     */
    public ThreadPoolMo(Object target, ObjectName parent) {
        super(parent);
        this.target = (ThreadPoolManager) target;
        this.thPoolStats = new ThreadPoolStatsImpl();
    }

    /**
     * Builds the object and registers it through the inherited createMBean, propagating
     * InstanceAlreadyExistsException when that name is already taken.
     */
    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
        ThreadPoolMo object = new ThreadPoolMo(target, parent);
        return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    /**
     * Asks the parent bean, through a JMX proxy, for its permission name and appends
     * ".threadPool." plus this bean's name. For example, parent "srv.web" and name "pool1" give
     * "srv.web.threadPool.pool1".
     */
    protected String initPermissionName() {
        J2EEManagedObjectMBean module = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        String name = module.getPermissionName();
        name += ".threadPool." + myNameString;
        return name;
    }

    protected void makePermissions() {
        // The superclass runs first so the inherited permissions, including the one getstats
        // checks, exist alongside the two built here.
        super.makePermissions();
        threadPoolInfoPermission = PermissionMaker.makeResourcePermission(permissionName, "threadPoolInfo");
        threadPoolControlPermission = PermissionMaker.makeResourcePermission(permissionName, "threadPoolControl");
    }

    public Stats getstats() {
        LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
        // Returns whatever updateStats returns after it fills the shared stats object, so one
        // caller's result reflects later calls as well.
        return target.updateStats(thPoolStats);
    }

    public Vector getThreadState_ALL_INFO() {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolInfoPermission);
        // Same as getThreadState with the all-info mode, for clients that cannot pass a mode
        // argument.
        return target.getThreadState(ThreadStateInfo.GET_ALL_INFO);
    }

    public Vector getThreadState(int mode) {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolInfoPermission);
        // The mode is passed to the manager unchecked; valid values are the manager's concern.
        return target.getThreadState(mode);
    }

    /** Starts the statistics of the workers of the pool over. */
    public void clearStats() {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolControlPermission);
        target.clearStats();
    }

    /** The stack trace of the worker of the pool with the thread id, or null if it has none. */
    public String getThreadStackTrace(long tid) {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolInfoPermission);
        // A null worker means this pool has no worker with that thread id, which covers ids of
        // threads from other pools.
        RequestProcessor worker = target.getWorker(tid);
        if (worker == null) {
            return null;
        }
        // Formats like a thread dump: the worker name on the first line, then one "\tat frame"
        // line per stack element. A worker "w1" with two frames yields three lines.
        StringBuilder trace = new StringBuilder(worker.getName()).append('\n');
        // getStackTrace is a snapshot of a running thread, so two calls can differ.
        for (StackTraceElement element : worker.getStackTrace()) {
            trace.append("\tat ").append(element).append('\n');
        }
        return trace.toString();
    }

    /** Interrupts the worker of the pool with the thread id; false if the pool has none. */
    public boolean interruptThread(long tid) {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolControlPermission);
        RequestProcessor worker = target.getWorker(tid);
        if (worker == null) {
            return false;
        }
        // Only sets the interrupt flag; true means the worker was found and signalled, not that it
        // has stopped.
        worker.interrupt();
        return true;
    }

    protected void preStart() throws Exception {
        // Other pool managers have no suspend or resume here, so for them the start and stop hooks
        // do nothing.
        if (target instanceof WebtobThreadPoolManager) {
            ((WebtobThreadPoolManager) target).resume();
        }
    }

    protected void preStop() throws Exception {
        if (target instanceof WebtobThreadPoolManager) {
            ((WebtobThreadPoolManager) target).suspend();
        }
    }

    public int getmax() {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolInfoPermission);
        // The getters read the pool descriptor, so they report configured limits rather than live
        // counts.
        return target.getThreadPoolDescriptor().getMaxThreadNum();
    }

    public long getmaxIdleTime() {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolInfoPermission);
        return target.getThreadPoolDescriptor().getMaxIdleTime();
    }

    public int getmaxQueue() {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolInfoPermission);
        return target.getThreadPoolDescriptor().getMaxQueue();
    }

    public int getmaxWaitQueue() {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolInfoPermission);
        return target.getThreadPoolDescriptor().getMaxWaitQueue();
    }

    public int getmin() {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolInfoPermission);
        return target.getThreadPoolDescriptor().getMinThreadNum();
    }

    public int getstep() {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolInfoPermission);
        // The step value exposed over JMX is the descriptor's changing rate.
        return target.getThreadPoolDescriptor().getChangingRate();
    }

    public void setmax(int value) {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolControlPermission);
        // Setters pass the number to the manager as a decimal string; 20 becomes "20".
        target.setMaxThreadNum("" + value);
    }

    public void setmaxIdleTime(long value) {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolControlPermission);
        target.setMaxIdleTime("" + value);
    }

    public void setmaxQueue(int value) {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolControlPermission);
        target.setMaxQueue("" + value);
    }

    public void setmaxWaitQueue(int value) {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolControlPermission);
        target.setMaxWaitQueue("" + value);
    }

    public void setmin(int value) {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolControlPermission);
        try {
            target.setMinThreadNum("" + value);
        } catch (Exception e) {
            // Wraps any exception from setMinThreadNum in a RuntimeException that keeps its
            // message and cause, since this setter declares no checked exceptions.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public void setstep(int value) {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolControlPermission);
        target.setChangingRate("" + value);
    }

    /**
     * this method changes the MaxThreadActiveTime value of a ThreadStateNotifyDescriptor
     *
     * @param value the new value
     */
    public void setMaxThreadActiveTime(String value) {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolControlPermission);
        ThreadStateNotifyDescriptor desc = target.getThreadStateNotifyDescriptor();
        // Without a notify descriptor the change is silently dropped.
        if (desc != null)
            desc.setMaxThreadActiveTime(value);
    }

    public void setNotifyThreshold(String value) {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolControlPermission);
        ThreadStateNotifyDescriptor desc = target.getThreadStateNotifyDescriptor();
        if (desc != null)
            desc.setNotifyThreshold(value);
    }

    public void setRestartThreshold(String value) {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolControlPermission);
        ThreadStateNotifyDescriptor desc = target.getThreadStateNotifyDescriptor();
        if (desc != null)
            desc.setRestartThreshold(value);
    }

    /**
     * this method gets the MaxThreadActiveTime value of a ThreadStateNotifyDescriptor,
     * or "-1" if there is none
     */
    public String getMaxThreadActiveTime() {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolControlPermission);
        ThreadStateNotifyDescriptor desc = target.getThreadStateNotifyDescriptor();
        if (desc != null)
            return String.valueOf(desc.getMaxThreadActiveTime());
        else
            return "-1";
    }

    public String getNotifyThreshold() {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolControlPermission);
        ThreadStateNotifyDescriptor desc = target.getThreadStateNotifyDescriptor();
        // Returns the descriptor's string as stored, unconverted.
        if (desc != null)
            return desc.getNotifyThreshold();
        else
            return "-1";
    }

    public String getRestartThreshold() {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolControlPermission);
        ThreadStateNotifyDescriptor desc = target.getThreadStateNotifyDescriptor();
        if (desc != null)
            return desc.getRestartThreshold();
        else
            return "-1";
    }

    public int getActiveCount() {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolInfoPermission);
        // From here down the getters return the manager's live counters and timings, not
        // descriptor settings.
        return target.getActiveThreadCount();
    }

    public int getPoolSize() {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolInfoPermission);
        return target.getPoolSize();
    }

    public long getTaskCount() {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolInfoPermission);
        return target.getTaskCount();
    }

    public long getAvgProcTime() {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolInfoPermission);
        return target.getAvgProcTime();
    }

    public long getMinProcTime() {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolInfoPermission);
        return target.getMinProcTime();
    }

    public long getMaxProcTime() {
        LoginUtil.checkPermissionWithRuntimeException(threadPoolInfoPermission);
        return target.getMaxProcTime();
    }
}
