/*
 * Wraps a refined pooled executor so that each pool gets a unique name and a ThreadPool MBean, and
 * its worker threads report what they run. Each constructor first builds the base pool with an
 * empty name, then resolves a unique name through a static per-name counter, stores it in poolName
 * and registers the MBean. Worker threads must be JeusThread instances, because task start and end
 * are recorded on the current thread. Each shutdown path removes the MBean, if one was set, before
 * delegating to the base shutdown.
 */
package jeus.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;

import jeus.management.JMXUtility;
import jeus.management.j2ee.thread.ThreadPool;
import EDU.oswego.cs.dl.util.concurrent.Channel;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedInt;

/**
 * Pooled executor that registers a <code>ThreadPool</code> MBean presenting
 * this <code>JeusPooledExecutor</code>.
 */
public class JeusPooledExecutor extends JeusRefinedPooledExecutor {
    private ThreadPool mbean;

    /**
     * Sequence per pool name, used to make duplicate pool names unique.
     */
    private static final Map threadPoolNameMap = new HashMap();

    protected JeusPooledExecutor(String threadPoolName, Channel queue, int maximumPoolSize) throws InstanceAlreadyExistsException {
        // The empty name is a placeholder; checkThreadPoolName assigns the real poolName before
        // the MBean is registered.
        super("", queue, maximumPoolSize);

        threadPoolName = checkThreadPoolName(threadPoolName);

        ThreadPool.createMBean(threadPoolName, JMXUtility.nodeObjectName, this);
    }

    /**
     * The first pool named "worker" keeps "worker" and records counter 0; later ones get
     * "worker-1", "worker-2", since increment() returns the new value.
     */
    private String checkThreadPoolName(String threadPoolName) {
        synchronized (threadPoolNameMap) {
            SynchronizedInt i = (SynchronizedInt)threadPoolNameMap.get(threadPoolName);

            if (i == null) {
                i = new SynchronizedInt(0);
                threadPoolNameMap.put(threadPoolName, i);
            } else {
                threadPoolName = threadPoolName + "-" + i.increment();
            }
        }

        this.poolName = threadPoolName;
        return threadPoolName;
    }

    protected JeusPooledExecutor(String threadPoolName, int maximumPoolSize) throws InstanceAlreadyExistsException {
        super("", maximumPoolSize);

        threadPoolName = checkThreadPoolName(threadPoolName);

        ThreadPool.createMBean(threadPoolName, JMXUtility.nodeObjectName, this);
    }

    protected JeusPooledExecutor(String threadPoolName) throws InstanceAlreadyExistsException {
        super("");

        threadPoolName = checkThreadPoolName(threadPoolName);

        ThreadPool.createMBean(threadPoolName, JMXUtility.nodeObjectName, this);
    }

    protected JeusPooledExecutor(String threadPoolName, Channel queue) throws InstanceAlreadyExistsException {
        super("", queue);

        threadPoolName = checkThreadPoolName(threadPoolName);

        ThreadPool.createMBean(threadPoolName, JMXUtility.nodeObjectName, this);
    }

    public void setMBean(ThreadPool mbean) {
        this.mbean = mbean;
    }

    protected void beginRunnable(Runnable r) {
        // Throws ClassCastException if the task runs on a thread that is not a JeusThread.
        JeusThread jeusThread = (JeusThread)Thread.currentThread();
        jeusThread.beginRunnable(r);
    }

    protected void endRunnable(boolean gotIt) {
        // Only a thread that actually took a task had beginRunnable called, so only it is told the
        // task ended; the base bookkeeping runs either way.
        if (gotIt) {
            JeusThread jeusThread = (JeusThread)Thread.currentThread();
            jeusThread.endRunnable();
        }

        super.endRunnable(gotIt);
    }

    public synchronized void shutdownNow(PooledExecutor.BlockedExecutionHandler handler) {
        if (mbean != null)
            mbean.destroyMBean();

        super.shutdownNow(handler);
    }

    public void shutdownNow(ShutdownHandler shutdownHandler) {
        if (mbean != null)
            mbean.destroyMBean();

        // The handler argument is not used; the no-argument base shutdown runs after the MBean is
        // removed.
        super.shutdownNow();
    }

    public void shutdownAfterProcessingCurrentlyQueuedTasks() {
        if (mbean != null)
            mbean.destroyMBean();

        super.shutdownAfterProcessingCurrentlyQueuedTasks();
    }

    public List getThreadOperationInfo() {
        List ret = new ArrayList(threads_.size());

        // One timestamp is taken for all threads so their reported times are measured against the
        // same moment.
        long now = System.currentTimeMillis();
        Iterator i = threads_.values().iterator();

        while (i.hasNext()) {
            JeusThread t = (JeusThread)i.next();
            ret.add(new ThreadInfo(t.getName(), t.getBeginTime(), now));
        }

        return ret;
    }

    public int getQueueSize() {
        return queueSize();
    }
}
