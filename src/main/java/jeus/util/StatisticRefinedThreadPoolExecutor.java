package jeus.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.statistics.RangeStatisticImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;
import jeus.management.j2ee.thread.ThreadPool;
import jeus.management.j2ee.thread.ThreadPoolStatsImpl;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

//Implements statistics for a thread pool.
public 
class StatisticRefinedThreadPoolExecutor extends RefinedThreadPoolExecutor {
    private TimeStatisticImpl runningTime = new TimeStatisticImpl("ThreadExecutionTime", "millisecond", "thread execution time");
    private TimeStatisticImpl waitingTime = new TimeStatisticImpl("QueueWaitingTime", "millisecond", "queue waiting time");
    
    private RangeStatisticImpl waitingQueueSizeSampled = new RangeStatisticImpl("WaitingQueueSize", "EA", "sampled queue size");
    
    /**
     * Maps each thread name prefix to the number of extra pools that reused it. Guarded by
     * synchronizing on the map itself.
     */
    private static final Map threadPoolNameMap = new HashMap();
    
    /**
     * Holds pools built before JMXUtility.nodeObjectName was set. addThreadPoolMBeans drains it
     * once and then sets it to null, so pools built after that point rely on nodeObjectName being
     * set.
     */
    private static List mbeanCreationList = new Vector();
    
    private J2EEManagedObject  mbean;
    
    /**
     * creates a thread-pool.
     * 
     * @param   threadNamePrefix    a thread name prefix
     * @param   corePoolSize        the number of threads to keep in the pool, even if they are idle, 
     *                              unless allowCoreThreadTimeOut is set
     * @param   maximumPoolSize     the maximum number of threads to allow in the pool
     * @param   keepAliveTime       when the number of threads is greater than the core, this is the maximum time 
     *                              that excess idle threads will wait for new tasks before terminating. 
     * @param   isDaemon            daemon property value of the thread
     */
    public StatisticRefinedThreadPoolExecutor(String threadNamePrefix, int corePoolSize,
                        int maximumPoolSize, long keepAliveTime, boolean isDaemon) {
        
        super(threadNamePrefix, corePoolSize, maximumPoolSize, keepAliveTime, isDaemon);
        
        // Without a node object name there is no parent for the pool MBean yet, so creation waits
        // for addThreadPoolMBeans.
        synchronized(StatisticRefinedThreadPoolExecutor.class) {
            if(JMXUtility.nodeObjectName == null) {
                // defer to create thread-pool mbean
                mbeanCreationList.add(this);
            } else {
                createThreadPoolMBean();
            }
        }

    }
    
    // create thread pool mbean
    private void createThreadPoolMBean() {
        try {
            mbean = ThreadPool.createMBean(poolName, JMXUtility.nodeObjectName, this);
        } catch (InstanceAlreadyExistsException e) {
            // A duplicate MBean name is rethrown unchecked, so construction or addThreadPoolMBeans
            // fails.
            throw new RuntimeException(e);
        }
    }
    
    /*
     * destroy system thread pool mbean
     * @see java.util.concurrent.AbstractExecutorService#shutdownNow()
     */
    public List shutdownNow() {
        // The MBean is removed before the workers are stopped.
        if(mbean != null) {
            mbean.destroyMBean();
        }
        return super.shutdownNow();
    }
    
    // when a node starts, there is no mbean hierarchy available for system thread-pools
    // these thread-pools are created to create specific mbean then after
    public static synchronized void  addThreadPoolMBeans() {
        for(int i = 0 ; i < mbeanCreationList.size() ; i++) {
            StatisticRefinedThreadPoolExecutor refinedThreadPoolExecutor = (StatisticRefinedThreadPoolExecutor) mbeanCreationList.get(i);
            refinedThreadPoolExecutor.createThreadPoolMBean(); 
        }
        mbeanCreationList = null;
    }
    
    //  a check is performed, if other thread pool with the same prefix exists
    protected String checkThreadPoolName(String threadNamePrefix) {
        synchronized(threadPoolNameMap) {
            AtomicInteger sequence =  (AtomicInteger)threadPoolNameMap.get(threadNamePrefix); 
            if(sequence == null) {
                sequence = new AtomicInteger(0);
                threadPoolNameMap.put(threadNamePrefix, sequence);
            }else {
                threadNamePrefix = new StringBuffer().append(threadNamePrefix)
                                    .append("(")
                                    .append(sequence.incrementAndGet())
                                    .append(")")
                                    .toString();
            }                            
        }                    
        return threadNamePrefix;
    }

    
    
    /**
     * Computes each tasks waiting time and adds it to the total waiting statistics.
     */
    protected void beforeExecute(Thread t, Runnable r) {

        // One timestamp serves as both the end of queue waiting and the start of execution, so the
        // two statistics meet without a gap.
        long currentTime = System.currentTimeMillis();
        
        // computes queue waiting time
        if(r instanceof StatisticRunnable) {
            ((StatisticRunnable) r).beginExecute(currentTime);
        }
        
        // records current time for later execution time update, see afterExecute(Runnable, Throwable)
        if(t instanceof StatisticThreadFactory.StatisticThread ) {
            ((StatisticThreadFactory.StatisticThread) t).setBeginTime(currentTime);
        }
    }
    
    // a task finishes, this computes execution time and adds it to the total execution time statistics
    protected void  afterExecute(Runnable r, Throwable t) {
        
        // afterExecute runs on the worker that ran the task, so this is the same thread whose
        // begin time beforeExecute recorded.
        Thread thread = Thread.currentThread();
        if(thread instanceof StatisticThreadFactory.StatisticThread ) {
            runningTime.addData(System.currentTimeMillis() - ((StatisticThreadFactory.StatisticThread)thread).getBeginTime());
        }
    }
    
    // retrieves thread execution time information of working thread
    // this method does not use accurate approximation of task begin time
    // this method also do not guarantees each worker thread's task execution time information synchronization.
    // It is possible that after getting information about when the task begin-time, the task might already be finished.
    public List getThreadInfo() {
        
        // Taken once before locking, so every entry shares the same reference time.
        long currentTime = System.currentTimeMillis(); 
        
        // mainLock keeps the worker set from changing during iteration.
        synchronized (mainLock) {
            List map = new ArrayList(super.workers.size());
            for (Iterator itr = super.workers.iterator(); itr.hasNext();) {
                ThreadPoolExecutor.Worker w = (ThreadPoolExecutor.Worker)itr.next();
                // only adds information about working thread
                if(w.isActive()) {
                    Thread t = w.thread;
                    if(t instanceof StatisticThreadFactory.StatisticThread ) {
                        map.add(new ThreadInfo(t.getName(), ((StatisticThreadFactory.StatisticThread)t).getBeginTime(), currentTime));
                    }else {
                    	// -1 marks threads not made by StatisticThreadFactory, which carry no
                    	// begin time.
                    	map.add(new ThreadInfo(t.getName(), -1L, -1L));
                    }
                        
                }            
            }
            return map;
        }
    }
    
    /**
     * Returns a wrapper of a runnable, to count its waiting time.
     */
    protected Runnable  beforeQueueing(Runnable command) {
        // Every queued task is wrapped so its waiting time can be measured. beforeQueue must run
        // before it is enqueued.
        return new StatisticRunnable(command);
    }
    
    /**
     * Registers the statistics of this thread pool with the given ThreadPoolStatsImpl object.
     * 
     */
    public void setStatistic(ThreadPoolStatsImpl stat) {
        // The pool's own statistic objects are handed over, not snapshots taken here.
        stat.setStatistic(runningTime);
        stat.setStatistic(waitingTime);
        
        stat.setStatistic(waitingQueueSizeSampled);
        
    }
    
    // Wrapper of a runnable, to count its waiting time.
    private class StatisticRunnable implements QueueingRunnable {
        private Runnable runnable;
        private long queueInsertionTime;
        
        StatisticRunnable(Runnable r) {
            runnable = r;
            
        }

        public void run() {
            runnable.run();
        }

        public Runnable getRunnable() {
            return runnable;
        }
        
        public void beginExecute(long currentTime) {
            // Waiting time is the gap between beforeQueue and the start of execution.
            waitingTime.addData(currentTime - queueInsertionTime);
        }
        
        public void beforeQueue(BlockingQueue queue) {            
            
            // The size is sampled only when a task is queued, so the range reflects what arriving
            // tasks saw.
            waitingQueueSizeSampled.set(queue.size()); // get and remember the size of the queue
            queueInsertionTime = System.currentTimeMillis();
        }
    }
    
}
