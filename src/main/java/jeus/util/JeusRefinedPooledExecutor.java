/*
 * Thread pool over the superclass's PooledExecutor machinery that wraps each task in JeusRunnable,
 * tracks how many threads are busy in workingThread, and keeps an initial group of threads waiting
 * without timeout. execute picks between starting a thread and handing the task to the queue;
 * getTask increments the busy count when a thread receives a task and endRunnable decrements it
 * afterwards. setInitPoolSize records the initial size and starts that many threads at once.
 */
package jeus.util;

import javax.management.ObjectName;

import EDU.oswego.cs.dl.util.concurrent.Channel;
import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

/**
 * Modified PooledExecutor Class.
 * See superclass and methods for a description of this design and
 * constructors.
 */
public class JeusRefinedPooledExecutor extends NamedPooledExecutor {

    /**
     * A null queue selects the constructors that take no queue; otherwise the given channel is
     * passed on.
     */
    public static PooledExecutor createPooledExecutor(String name, Channel queue) {
        PooledExecutor executor;
        if (queue == null) {
            executor = new JeusRefinedPooledExecutor(name);
        } else {
            executor = new JeusRefinedPooledExecutor(name, queue);
        }
        return executor;
    }

    public static PooledExecutor createPooledExecutor(String name, Channel queue, ObjectName classLoaderMBeanName) {
        PooledExecutor executor;
        if (queue == null) {
            executor = new JeusRefinedPooledExecutor(name);
        } else {
            executor = new JeusRefinedPooledExecutor(name, queue);
        }
        return executor;
    }

    /**
     * Create a new pool with the given queue and maximum value.
     * @param name for display
     * @param queue the queue to use for holding tasks before they
     * are executed; a default queue is used if null.
     * @param maxActive the target maximum number of threads allowed in pool.
     */

    public static PooledExecutor createPooledExecutor(String name,
                                                      Channel queue,
                                                      int maxActive, ObjectName poolModuleMBeanName) {
        PooledExecutor executor;
        if (queue == null) {
            executor = new JeusRefinedPooledExecutor(name, maxActive);
        } else {
            executor = new JeusRefinedPooledExecutor(name, queue, maxActive);
        }
        return executor;
    }

    public JeusRefinedPooledExecutor(String poolName, int maxActive) {
        super(poolName, maxActive);
    }

    public JeusRefinedPooledExecutor(String poolName, Channel queue, int maxActive) {
        super(poolName, queue, maxActive);
    }

    /**
     * Create a new pool with all default settings.
     */
    public JeusRefinedPooledExecutor(String poolName) {
        super(poolName);
    }

    public JeusRefinedPooledExecutor(String poolName, Channel queue) {
        super(poolName, queue);
    }

    /**
     * The size is stored before the threads are started, since getTask compares each JeusThread's
     * sequence with it.
     */
    public void setInitPoolSize(int size) {
        initPoolSize_ = size;
        createThreads(size);
    }

    protected Runnable getTask() throws InterruptedException {

        long waitTime = -1;

        synchronized (this) {

            // Returning null lets a surplus worker end after the maximum was lowered.
            if ( poolSize_ > maximumPoolSize_ ) { // Must have just reduced maximum size
                return null;
            } else if(shutdown_) {
                // After shutdown a worker polls with zero wait, taking only a task already queued.
                waitTime = 0L;
            } else {
                Thread t = Thread.currentThread();
                if(t instanceof JeusThread) {
                    JeusThread jt = (JeusThread)t;
                    // threads of the initial pool wait without timeout
                    if(jt.getSequence() < initPoolSize_) {
                        waitTime = -1L;
                    } else {
                        waitTime = keepAliveTime_;
                    }
                } else {
                    waitTime = keepAliveTime_;
                }
            }
        }

        Runnable task;
        // A negative waitTime means a blocking take; otherwise poll, which yields null when the
        // wait runs out.
        if ( waitTime >= 0  )
            task = (Runnable)(handOff_.poll(waitTime));
        else
            task = (Runnable)(handOff_.take());

        // Only a received task counts as work; endRunnable undoes this increment once the task is
        // done.
        if(task != null) {
            synchronized(this) {
                ++workingThread;
            }
        }

        return task;
    }

    protected void endRunnable(boolean jeusRunnable) {
        if(jeusRunnable) {

            JeusThread jt = (JeusThread)Thread.currentThread();
            jt.endRunnable();

        }

        synchronized(this) {
            --workingThread;
        }
    }

    /**
     * No lock is taken here; execute calls this inside its synchronized block, and a null command
     * starts an idle thread without counting it.
     */
    protected void addThread(Runnable command) {
        if(command != null) {
            ++workingThread;
        }
        super.addThread(command);
    }

    public void execute(Runnable command) throws InterruptedException {

        // Wrapping comes first so that both direct and queued tasks get the begin and end calls on
        // a JeusThread.
        command = new JeusRunnable(command);

        for (;;) {
            synchronized (this) {
                if (!shutdown_) {
                    int size = poolSize_;
                    // Below the minimum with every thread busy, a new thread is started even if
                    // the queue would accept; e.g. minimum 5 and three threads all working gives a
                    // fourth thread.
                    if ( workingThread == size && size < minimumPoolSize_) {
                        addThread(command);
                        return;
                    } else {


                        // Otherwise a zero-wait offer is tried, and only if it is refused and the
                        // pool is under its maximum does a new thread take the task.
                        if (handOff_.offer(command, 0)) { // no need to block, direct handoff
                            return;
                        } else if (size < maximumPoolSize_) { // idle thread unavailable
                            addThread(command);
                            return;
                        }
                    }
                }
            }


            // Reached after shutdown or when the pool is full and the offer failed; the handler
            // runs outside the lock, and a false result repeats the loop.
            if (getBlockedExecutionHandler().blockedAction(command)) {
                return;
            }
        }
    }

    /**
     * Demo: five one-second tasks on a pool with minimum 5 and a 5 s keep-alive, submitted again
     * after ten seconds, by which time idle workers have passed the keep-alive time.
     */
    public static void main(String[] args) {

        try {

            int numThreads = 5;
            Runnable [] runnables = new Runnable[numThreads];

            for(int i = 0; i < runnables.length; ++i) {
                final int index = i;
                runnables[i] = new Runnable() {
                        public void run() {
                            System.out.println("***** runnable : " + index);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            System.out.println("***** runnable ended : " + index);
                        }
                    };
            }

            JeusRefinedPooledExecutor executor = (JeusRefinedPooledExecutor)createPooledExecutor("Haha",
                                                                                                 new LinkedQueue(),
                                                                                                 null);
            executor.setKeepAliveTime(5000);
            executor.setMinimumPoolSize(5);


            for(int i = 0; i < runnables.length; ++i) {
                Runnable runnable = runnables[i];
                executor.execute(runnable);
            }

            Thread.sleep(10000);
            System.out.println("***** after sleep");

            for(int i = 0; i < runnables.length; ++i) {
                Runnable runnable = runnables[i];
                executor.execute(runnable);
            }

            System.out.println("***** execute ended");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(32);
        buf.append("Executor[name").append(poolName).append("/min:").append(minimumPoolSize_)
            .append("/max:").append(maximumPoolSize_).append("/init:")
            .append(initPoolSize_).append("/keep:")
            .append(keepAliveTime_).append("msec]");
        return buf.toString();

    }

    public int getWorkingSize() {
        return workingThread;
    }

    /**
     * Threads currently given a task, counted from the handoff or thread start until endRunnable.
     */
    private int workingThread;
    private int initPoolSize_;
}
