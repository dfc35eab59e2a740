/*
 * Keeps the worker threads of one listener in two vectors (running and blocked), takes tuning
 * changes that also reach the live connection queue, and answers statistics and thread-state
 * queries from copies of those vectors. Subclasses fill the pool in createPool and repair it in
 * checkThreadPool. When a worker leaves through removeProcessorInThreadPool, checkThreadPool is
 * called again. destroy sets isDestroyed first, so later removals no longer trigger repairs, and
 * waitWorkerDestroy can then wait for the ended threads to leave both vectors.
 */
package jeus.servlet.engine;

import java.net.Socket;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import jeus.management.JMXUtility;
import jeus.management.j2ee.servlet.ThreadPoolMo;
import jeus.management.j2ee.servlet.ThreadPoolMoMBean;
import jeus.management.j2ee.servlet.ThreadPoolStatsImpl;
import jeus.management.j2ee.servlet.WebListenerMo;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.servlet.common.ThreadStateInfo;
import jeus.servlet.common.WebContainerControlException;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ThreadPoolDescriptor;
import jeus.servlet.deployment.descriptor.ThreadStateNotifyDescriptor;
import jeus.servlet.util.SimpleTimer;
import jeus.servlet.util.StandardQueue;
import jeus.util.ErrorMsgManager;
import java.util.concurrent.atomic.AtomicInteger;
import jeus.util.logging.JeusLogger;

public abstract class ThreadPoolManager {
    private String listenerId;
    protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.engine");

    protected String threadPoolId;
    /**
     * Holds the RequestProcessor workers that the statistics, removal and termination code walk;
     * subclasses add to it.
     */
    protected Vector threadPool;
    /**
     * Nothing in this class adds to this vector; it is only read, copied into snapshots and pruned
     * of dead threads.
     */
    protected Vector blockedThreadPool;
    protected StandardQueue connQueue;
    protected ContextGroup contextGroup;
    protected ConnectionDescriptor connDesc;
    protected ThreadPoolDescriptor tpoolDesc;
    /**
     * Counter shared by all callers of getAndIncrementThreadId, starting at 0, so each call
     * returns a distinct number (0, 1, 2, ...).
     */
    private AtomicInteger threadId = new AtomicInteger(0);
    protected ThreadStateNotifyDescriptor tsnDesc;
    protected boolean enableAdminChannel = false;
    protected ThreadPoolMo threadPoolMo;
    protected boolean isDestroyed = false;

    protected boolean enableAccessControl;
    protected Vector allowedServer;
    private ThreadStateComparator threadStateComparator = new ThreadStateComparator();


    protected ThreadPoolManager(ContextGroup ctxgrp, ConnectionDescriptor desc) {
        connDesc = desc;
        listenerId = desc.getListenerId();
        tpoolDesc = connDesc.getThreadPoolDescriptor();

        // When the dvv flag of the container manager is set, both limits are capped at 2, so a
        // configured max of 10 becomes "2" while a min of 1 is left alone; the setters below then
        // return early so the cap stays in place.
        if (ctxgrp.getContainerManager().dvv) {
            try {
                if (tpoolDesc.getMaxThreadNum() > 2) tpoolDesc.setMaxThreadNum("2");
                if (tpoolDesc.getMinThreadNum() > 2) tpoolDesc.setMinThreadNum("2");
            } catch (Exception ignored) {
            }
        }
        tsnDesc = tpoolDesc.getThreadStateNotifyDescriptor();
        contextGroup = ctxgrp;
        threadPool = new Vector();
        blockedThreadPool = new Vector();
        enableAdminChannel = desc.getAdminChannel();

        enableAccessControl = desc.isAccessControl();
        allowedServer = desc.getAllowedServers();
        initAllowedServers();
    }

    /**
     * A "*.*.*.*" entry is removed from the list; if nothing is left afterwards, access control is
     * switched off, so a list holding only that entry allows every server.
     */
    private void initAllowedServers() {
        if (enableAccessControl == true) {
            allowedServer.removeElement("*.*.*.*");
            if (allowedServer.isEmpty()) {
                enableAccessControl = false;
            }
        }
    }

    public void setMaxThreadNum(String max) {
        if (contextGroup.getContainerManager().dvv) return;
        tpoolDesc.setMaxThreadNum(max);
    }

    public void setMinThreadNum(String min) throws WebContainerControlException {
        if (contextGroup.getContainerManager().dvv) return;
        try {
            tpoolDesc.setMinThreadNum(min);
        } catch (Exception e) {
            throw new WebContainerControlException(ErrorMsgManager.getLocalizedString(e));
        }
    }

    public void setChangingRate(String rate) {
        if (contextGroup.getContainerManager().dvv) return;
        tpoolDesc.setChangingRate(rate);
    }

    public void setMaxIdleTime(String time) {
        if (contextGroup.getContainerManager().dvv) return;
        tpoolDesc.setMaxIdleTime(time);
    }

    /**
     * The value is stored as a string in the descriptor and read back as an int, so the live
     * queue, if there is one, gets the same parsed number.
     */
    public void setMaxWaitQueue(String size) {
        if (contextGroup.getContainerManager().dvv) return;
        tpoolDesc.setMaxWaitQueue(size);

        int maxWaitQueue = tpoolDesc.getMaxWaitQueue();
        if (connQueue != null) {
            connQueue.setMaxWaitQueueSize(maxWaitQueue);
        }
    }

    public void setMaxQueue(String size) {
        if (contextGroup.getContainerManager().dvv) return;
        tpoolDesc.setMaxQueue(size);

        int maxQueue = tpoolDesc.getMaxQueue();
        if (connQueue != null) {
            connQueue.setMaxQueueSize(maxQueue);
        }
    }

    public ThreadPoolDescriptor getThreadPoolDescriptor() {
        return tpoolDesc;
    }

    public ThreadStateNotifyDescriptor getThreadStateNotifyDescriptor() {
        return tsnDesc;
    }

    public int getCurrentThreadNum() {
        return threadPool.size();
    }

    public int getMaxThreadNum() {
        return tpoolDesc.getMaxThreadNum();
    }

    /**
     * Without a queue this returns the configured maximum rather than a count, unlike updateStats,
     * which reports -1 in that case.
     */
    public int getWaitQueueCount() {
        if (connQueue != null) {
            return connQueue.getWaitQueueCount();
        } else
            return tpoolDesc.getMaxWaitQueue();
    }

    public StandardQueue getQueue() {
        return connQueue;
    }

    public Vector getThreadPool() {
        return threadPool;
    }

    public String getListenerId() {
        return listenerId;
    }


    public String getThreadPoolId() {
        return threadPoolId;
    }


    /**
     * Returns the value before the increment, so the first caller gets 0.
     */
    public int getAndIncrementThreadId() {
        return threadId.getAndIncrement();
    }

    public int getThreadId() {
        return threadId.get();
    }

    public int getOutputBufferSize() {
        return connDesc.getOutputBufferSize();
    }

    public long getReconnectTimeout() {
        return connDesc.getReconnectTimeout();
    }

    public int getReadTimeout() {
        return connDesc.getReadTimeout();
    }

    public int getPostdataReadTimeout() {
        return connDesc.getPostdataReadTimeout();
    }

    public String getScheme() {
        return connDesc.getScheme();
    }

    public boolean isEnableAccessControl() {
        return enableAccessControl;
    }

    public Vector getAllowedServer() {
        return allowedServer;
    }


    public Socket getConnection() throws InterruptedException {
        return (Socket) connQueue.get();
    }


    public ConnectionDescriptor getConnectionDescriptor() {
        return connDesc;
    }


    public abstract void createPool() throws StartingException;

    public abstract int createThreads();

    public abstract void checkThreadPool();

    public abstract void deleteAllThreads();

    /**
     * Synchronized with removeProcessorInThreadPool, so no worker can be removed and replaced
     * while the flag is being set; only workers in threadPool get terminate(), blocked ones are
     * left to end on their own and to be pruned by waitWorkerDestroy.
     */
    public synchronized void destroy() {

        isDestroyed = true;

        /* call terminate() of all worker threads. */

        Enumeration e = threadPool.elements();
        while (e.hasMoreElements()) {
            RequestProcessor worker = (RequestProcessor) e.nextElement();
            worker.terminate();
        }

        if (connQueue != null)
            connQueue.destroy();

        if (threadPoolMo != null) {
            threadPoolMo.destroyMBean();
        }
    }

    public boolean isSecuredCommunication() {
        return connDesc.isEnableSecure();
    }

    /**
     * Holds the pool lock only while pruning, not while sleeping, so that the ending workers can
     * leave the pool (removeProcessorInThreadPool). A null timer means no wait at all.
     */
    public void waitWorkerDestroy(SimpleTimer timer) {
        if (timer == null)
            return;

        do {
          synchronized (this) {

            Iterator it = threadPool.iterator();
            RequestProcessor worker;
            while (it.hasNext()) {
                worker = (RequestProcessor) it.next();
                if (!(worker.isAlive())) {
                    it.remove();
                }
            }

            it = blockedThreadPool.iterator();
            while (it.hasNext()) {
                worker = (RequestProcessor) it.next();
                if (!(worker.isAlive())) {
                    it.remove();
                }
            }

            // Stops as soon as both vectors are empty; otherwise another pass follows until the
            // timer reports expiry.
            if (threadPool.size() <= 0 && blockedThreadPool.size() <= 0)
                break;
          }
        } while (!timer.expired(1000));
    }

    /**
     * Both vectors are copied into a new vector because the helper removes each element from the
     * vector it is given.
     */
    public Vector getThreadState(int mode) {
        Vector allWorkersCopy = new Vector();
        allWorkersCopy.addAll(threadPool);
        allWorkersCopy.addAll(blockedThreadPool);

        return getThreadState(allWorkersCopy, mode);
    }

    /**
     * Infos are keyed by thread id, so two workers reporting the same id leave only the later one;
     * if anything is thrown, the infos gathered so far are still sorted and returned.
     */
    protected Vector getThreadState(Vector workers, int mode) {
        ThreadStateInfo info;
        Hashtable infos = new Hashtable();

        try {
            Iterator iter = workers.iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (obj instanceof RequestProcessor) {
                    info = ((RequestProcessor) obj).getThreadState(mode);
                    infos.put(info.getThreadId(), info);
                }
                // Runs for every element, RequestProcessor or not, so the given vector is empty
                // when the loop ends without error.
                iter.remove();
            }
        } catch (Throwable t) {
        }

        Object[] arrays = infos.values().toArray();
        infos.clear();

        return getSortedThreadStateInfos(arrays);
    }

    /**
     * With a null listener MBean, or when creation fails, no MBean is started; a failure is only
     * printed, and destroy skips destroyMBean while threadPoolMo is null.
     */
    public void registerMBean(WebListenerMo webListenerMo) {
        if (webListenerMo == null) {
            return;
        }

        try {
            this.threadPoolMo = (ThreadPoolMo) ThreadPoolMo.createMBean(JMXUtility.toMbeanName(this.threadPoolId), webListenerMo.getObjectName(), this);
            this.threadPoolMo.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ThreadPoolMoMBean getMBean() {
        return threadPoolMo;
    }

    /** Starts the statistics of the workers over. */
    public void clearStats() {
        // Taking a copy of both vectors lets workers join or leave the pool while the loop runs
        // without disturbing the index walk.
        Vector workers = new Vector(threadPool);
        workers.addAll(blockedThreadPool);
        for (int i = 0; i < workers.size(); i++) {
            ((RequestProcessor) workers.elementAt(i)).clearStats();
        }
    }

    /** The worker of the pool, running or blocked, whose thread has the id; or null. */
    public RequestProcessor getWorker(long tid) {
        Vector workers = new Vector(threadPool);
        workers.addAll(blockedThreadPool);
        for (int i = 0; i < workers.size(); i++) {
            RequestProcessor worker = (RequestProcessor) workers.elementAt(i);
            if (worker.getId() == tid) {
                return worker;
            }
        }
        return null;
    }

    /**
     * Active and total counts come from threadPool alone, so blocked workers appear only in the
     * blocked count; for example 5 running workers, 2 of them active, and 1 blocked give active 2,
     * all 5, blocked 1.
     */
    public ThreadPoolStatsImpl updateStats(ThreadPoolStatsImpl stats) {
        long _activeThreadCount = 0;
        Vector workers = new Vector(threadPool);
        int size = workers.size();
        for (int i = 0; i < size; i++) {
            RequestProcessor worker = (RequestProcessor) workers.elementAt(i);
            if (worker != null) {
                if (worker.active == true) {
                    _activeThreadCount++;
                }
            }
        }
        ((CountStatisticImpl) stats.getActiveThreadCount()).setValue(_activeThreadCount);
        ((CountStatisticImpl) stats.getBlockThreadCount()).setValue(blockedThreadPool.size());
        ((CountStatisticImpl) stats.getAllThreadCount()).setValue(size);
        ((CountStatisticImpl) stats.getMaxThreadCount()).setValue(connDesc.getThreadPoolDescriptor().getMaxThreadNum());
        if (connQueue == null)
            ((CountStatisticImpl) stats.getWaitQueueCount()).setValue(-1);
        else
            ((CountStatisticImpl) stats.getWaitQueueCount()).setValue(connQueue.getWaitQueueCount());
        return stats;
    }

    /**
     * Removes the given processor from the pool and re-checks the pool if it was found.
     *
     * @param processor the request processor to remove.
     */
    public synchronized void removeProcessorInThreadPool(RequestProcessor processor) {
        boolean found = false;

        // After destroy, ending workers must not make checkThreadPool start replacements.
        if (isDestroyed) {
            return;
        }

        int size = threadPool.size();
        if (size > 0) {
            try {
                for (int i = 0; i < size; i++) {
                    RequestProcessor worker = (RequestProcessor) threadPool.get(i);
                    if (worker == processor) {
                        threadPool.remove(worker);
                        found = true;
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }

        if (found) {
            checkThreadPool();
        }
    }


    /**
     * Orders infos by their thread ids; any other pair of objects counts as equal.
     */
    private class ThreadStateComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            if (o1 instanceof ThreadStateInfo && o2 instanceof ThreadStateInfo) {
                ThreadStateInfo threadStateInfo1 = (ThreadStateInfo) o1;
                ThreadStateInfo threadStateInfo2 = (ThreadStateInfo) o2;

                return threadStateInfo1.getThreadId().compareTo(threadStateInfo2.getThreadId());
            } else {
                return 0;
            }
        }
    }

    /**
     * The array is sorted in place before being copied, in order, into the returned vector.
     */
    private Vector getSortedThreadStateInfos(Object[] infos) {
        Arrays.sort(infos, threadStateComparator);

        Vector sortedInfos = new Vector();
        for (int i = 0; i < infos.length; i++)
            sortedInfos.addElement(infos[i]);

        return sortedInfos;
    }


    public int getPoolSize() {
        return threadPool.size();
    }

    public int getActiveThreadCount() {
        int _activeThreadCount = 0;
        Vector workers = new Vector(threadPool);
        int size = workers.size();
        for (int i = 0; i < size; i++) {
            RequestProcessor worker = (RequestProcessor) workers.elementAt(i);
            if (worker != null) {
                if (worker.active == true) {
                    _activeThreadCount++;
                }
            }
        }
        return _activeThreadCount;
    }

    /**
     * Sums each running worker's total request count in an int and returns it as a long; blocked
     * workers are not counted.
     */
    public long getTaskCount() {
        int totalRequestNums = 0;

        Vector workers = new Vector(threadPool);
        int size = workers.size();
        for (int i = 0; i < size; i++) {
            RequestProcessor worker = (RequestProcessor) workers.elementAt(i);
            if (worker != null) {
                totalRequestNums += worker.getTotalRequestNums();
            }
        }
        return totalRequestNums;
    }


    /**
     * Averages the per-worker averages rather than all requests: averages of 10, 20 and 40 give 70
     * / 3 = 23 by integer division; with no workers it returns 0.
     */
    public long getAvgProcTime() {
        int totalAvgProcTime = 0;

        Vector workers = new Vector(threadPool);
        int size = workers.size();
        for (int i = 0; i < size; i++) {
            RequestProcessor worker = (RequestProcessor) workers.elementAt(i);
            if (worker != null) {
                totalAvgProcTime += worker.getTotalAvgProcTime();
            }
        }
        if (size > 0) {
            totalAvgProcTime = totalAvgProcTime / size;
        }
        return totalAvgProcTime;
    }

    public long getMinProcTime() {
        // With no running workers the result stays Integer.MAX_VALUE.
        long minProcTime = Integer.MAX_VALUE;

        Vector workers = new Vector(threadPool);
        int size = workers.size();
        for (int i = 0; i < size; i++) {
            RequestProcessor worker = (RequestProcessor) workers.elementAt(i);
            if (worker != null) {
                if (worker.getMinProcTime() < minProcTime) {
                    minProcTime = worker.getMinProcTime();
                }
            }
        }
        return minProcTime;
    }

    public long getMaxProcTime() {
        // With no running workers the result is 0.
        long maxProcTime = 0;

        Vector workers = new Vector(threadPool);
        int size = workers.size();
        for (int i = 0; i < size; i++) {
            RequestProcessor worker = (RequestProcessor) workers.elementAt(i);
            if (worker != null) {
                if (worker.getMaxProcTime() > maxProcTime) {
                    maxProcTime = worker.getMaxProcTime();
                }
            }
        }
        return maxProcTime;
    }
}
