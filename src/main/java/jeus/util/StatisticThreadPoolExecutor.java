package jeus.util;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.InstanceAlreadyExistsException;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.statistics.TimeStatisticImpl;
import jeus.management.j2ee.thread.ThreadPool;
import jeus.management.j2ee.thread.ThreadPoolStatsImpl;

/**
 * This subclass of ThreadPoolExecutor implements the statistic collecting.
 * And, it processes management of thread pool
 */
public class StatisticThreadPoolExecutor extends ThreadPoolExecutor {
    /**
     * The list of threadPoolExecutors whose MBeans haven't been created yet.
     * List has to be cleared as soon as threadPoolMBeans in the list are created
     */
    private static final List<StatisticThreadPoolExecutor> mbeanCreationList = new Vector<StatisticThreadPoolExecutor>();

    // Statistic counters for monitoring
    private final TimeStatisticImpl runningTime = new TimeStatisticImpl("ThreadExecutionTime", "millisecond",
            "thread execution time");

    private final TimeStatisticImpl waitingTime = new TimeStatisticImpl("QueueWaitingTime", "millisecond",
            "queue waiting time");

    /**
     * The name of pool groups.
     */
    private final String poolName;

    /**
     * The MBean of the ThreadPool
     */
    private J2EEManagedObject mbean;

    /**
     * keepAliveTime is in milliseconds. threadNamePrefix also serves as the pool name under which
     * the MBean is registered.
     */
    public StatisticThreadPoolExecutor(String threadNamePrefix, int corePoolSize, int maximumPoolSize,
            long keepAliveTime, boolean isDaemon, BlockingQueue<Runnable> workQueue,
            RejectedExecutionHandler handler) {

        // superclass constructor
        super(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, workQueue,
                new StatisticThreadPoolThreadFactory(threadNamePrefix, isDaemon), handler);
        this.poolName = threadNamePrefix;

        // The MBean needs the node object name. Until JMXUtility sets it, the executor is queued
        // and addThreadPoolMBeans creates the MBean later.
        synchronized (mbeanCreationList) {
            if (JMXUtility.nodeObjectName == null) {
                mbeanCreationList.add(this);
            } else {
                createThreadPoolMBean();
            }
        }
    }

    private void createThreadPoolMBean() {
        try {
            mbean = ThreadPool.createMBean(poolName, JMXUtility.nodeObjectName, this);
        } catch (InstanceAlreadyExistsException e) {
            // A duplicate pool name fails registration. It is rethrown unchecked, so the
            // constructor or addThreadPoolMBeans fails.
            throw new RuntimeException(e);
        }
    }

    /**
     * Destroys the thread pool MBean, ignoring any failure, before shutting down
     */
    @Override
    public List<Runnable> shutdownNow() {
        if (mbean != null) {
            try {
                // MBean removal failures are swallowed so they never prevent the pool from
                // shutting down.
                mbean.destroyMBean();
            } catch (Throwable t) {
            }
        }
        return super.shutdownNow();
    }

    /**
     * Start to manage the MBeans
     * The MBeans of executors created before the node object name was set are created now
     */
    public static void addThreadPoolMBeans() {
        // Creates the MBeans of executors queued before the node object name was set, then empties
        // the queue so none is created twice.
        synchronized (mbeanCreationList) {
            for (StatisticThreadPoolExecutor executor : mbeanCreationList) {
                executor.createThreadPoolMBean();
            }
            mbeanCreationList.clear();
        }
    }

    /**
     * Wrap the task in a statistic runnable before executing it
     */
    @Override
    protected Runnable wrapCommandBeforeExecution(Runnable command) {
        StatisticRunnable runnable = new StatisticRunnable(command);
        // Queue waiting time is measured from this moment, when the task is handed to the pool.
        runnable.beforeExecution(System.currentTimeMillis());
        return runnable;
    }

    /**
     * Set the time for statistic before the Thread gets Task from a blocking queue
     * @param t Thread
     */
    protected void beforeGettingTask(Thread t) {
        // Threads from other factories are skipped, since only StatisticThread keeps per-thread
        // times.
        if (t instanceof StatisticThreadPoolThreadFactory.StatisticThread) {
            StatisticThreadPoolThreadFactory.StatisticThread statisticThread = (StatisticThreadPoolThreadFactory.StatisticThread) t;
            statisticThread.resetTime();
            statisticThread.beforeGettingTask(System.currentTimeMillis());
        }
    }

    /**
     * Record the start time of the task and thread before executing it
     */
    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        // One timestamp is shared so the task's waiting time and the thread's start time agree.
        long currentTime = System.currentTimeMillis();
        if (r instanceof StatisticRunnable) {
            ((StatisticRunnable) r).beforeRunningTask(currentTime);
        }
        if (t instanceof StatisticThreadPoolThreadFactory.StatisticThread) {
            ((StatisticThreadPoolThreadFactory.StatisticThread) t).beforeRunningTask(currentTime);
        }
    }

    /**
     * calculates the statistic variables after executing a task
     */
    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        // Only wrapped tasks carry a start time, so other tasks add no running-time data.
        if (r instanceof StatisticRunnable) {
            ((StatisticRunnable) r).afterRunningTask(System.currentTimeMillis());
        }
    }

    /**
     * Set the statistic variables of this thread pool into the given thread pool statistic
     * @param stat
     */
    public void setStatistic(ThreadPoolStatsImpl stat) {
        // Both counters are shared by every task of this pool, so the statistic covers the pool as
        // a whole.
        stat.setStatistic(runningTime);
        stat.setStatistic(waitingTime);
    }

    /**
     * A non-static inner class, so each task updates the enclosing pool's counters.
     */
    private class StatisticRunnable implements Runnable {
        private Runnable runnable;
        private long beginTime;
        private long startTime;
        private long endTime;

        StatisticRunnable(Runnable r) {
            this.runnable = r;
        }

        public void run() {
            if (this.runnable != null) {
                this.runnable.run();
            }
        }

        public void beforeExecution(long currentTime) {
            this.beginTime = currentTime;
        }

        /**
         * Waiting time is start minus begin. For example, a task submitted at 1000 ms and started
         * at 1250 ms adds 250 ms to QueueWaitingTime.
         */
        public void beforeRunningTask(long currentTime) {
            this.startTime = currentTime;
            /* updating waitingStats */
            waitingTime.addData(this.startTime - this.beginTime);
        }

        /**
         * Running time is end minus start. For example, a task started at 1250 ms and ended at
         * 1400 ms adds 150 ms to ThreadExecutionTime.
         */
        public void afterRunningTask(long currentTime) {
            this.endTime = currentTime;
            /* updating runningStats */
            runningTime.addData(this.endTime - this.startTime);
        }

        public long getBeginTime() {
            return this.beginTime;
        }

        public long getStartTime() {
            return this.startTime;
        }

        public long getEndTime() {
            return this.endTime;
        }
    }
}
