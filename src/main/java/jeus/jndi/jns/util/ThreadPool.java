/*
 * Pool of daemon worker threads. start opens min workers and a Monitor thread. execute hands a
 * Runnable to an idle Worker, growing by step up to max, or blocking while all max workers are
 * busy. A finished worker comes back through returnController, which re-pools it and wakes one
 * blocked caller. Every interval ms the Monitor calls check to end idle workers beyond min.
 * current counts live workers, busy counts those running tasks, and pool holds the idle ones, so
 * pool holds current - busy; all three are guarded by the pool's lock.
 */
package jeus.jndi.jns.util;

import java.util.Vector;

public class ThreadPool {
    public final static int MIN_DEFAULT = 2;

    public final static int MAX_DEFAULT = 10;

    public final static int STEP_DEFAULT = 1;

    public final static int INTERVAL_DEFAULT = 60000; // 1 min;

    /**
     * Static, so worker numbers in thread names continue across every pool in the process.
     */
    static int threadId = 0;

    protected java.util.Vector pool;

    protected Monitor monitor;

    protected String name;

    protected int min = MIN_DEFAULT;

    protected int max = MAX_DEFAULT;

    protected int step = STEP_DEFAULT;

    protected long interval = INTERVAL_DEFAULT;

    protected int current;

    protected int busy;

    protected boolean stopThePool;

    public ThreadPool() {
        this(MIN_DEFAULT, MAX_DEFAULT, STEP_DEFAULT, INTERVAL_DEFAULT, "");
    }

    /**
     * The pool starts immediately, so min worker threads and the Monitor thread are running when
     * the constructor returns.
     */
    public ThreadPool(final int _min, final int _max, final int _step, final long _interval, final String _name) {
        min = _min;
        max = _max;
        step = _step;
        interval = _interval;
        name = _name;

        current = 0;
        busy = 0;
        stopThePool = false;

        start();
    }

    public synchronized void start() {
        openThreads(min);

        monitor = new Monitor(this, interval);
    }

    public void execute(final Runnable r) {
        if (null == r)
            throw new NullPointerException();

        // current is 0 only before start or after destroy, so both cases reject new work.
        if (0 == current || stopThePool)
            throw new IllegalStateException();

        Worker worker = null;

        synchronized (this) {
            // When every worker is busy, openThreads receives a target total rather than an amount
            // to add. For example, with current 4, step 1 and max 10, the pool grows to 5.
            if (busy == current) {
                if (current < max) {
                    // open threads.
                    int toOpen = current + step;
                    openThreads(toOpen);
                } else {
                    // Waits for returnController's notify. destroy's notifyAll also wakes this
                    // loop, and since it sets current to 0, the caller then gets
                    // IllegalStateException.
                    while (busy == current) {
                        try {
                            wait();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                        if (0 == current || stopThePool)
                            throw new IllegalStateException();
                    }
                }
            }

            // Takes the most recently returned or opened worker from the end, while check frees
            // from the front, so the longest-idle workers are the ones ended.
            worker = (Worker) pool.lastElement();
            pool.removeElement(worker);
            busy++;
        }

        // The worker is already out of pool and counted as busy, so no other caller can pick it
        // while it is handed the task outside the pool lock.
        worker.runIt(r);
    }

    public synchronized void destroy() {
        // A second destroy returns at once.
        if (!stopThePool) {
            stopThePool = true;
        } else {
            return;
        }

        monitor.terminate();
        monitor = null;

        // Only idle workers are ended here. Busy ones end when they finish their task and reach
        // returnController, which sees stopThePool.
        for (int i = 0; i < current - busy; i++) {
            try {
                ((Worker) pool.elementAt(i)).terminate();
            } catch (Throwable t) {
            }
        }

        current = 0;
        busy = 0;
        pool = null;
        notifyAll();
    }

    protected synchronized void check() {
        if (stopThePool) return;

        int available = pool.size();
        // For example, with current 8, min 2 and busy 3, toFree is 3. Since pool holds current -
        // busy = 5, three idle workers can always be taken.
        int toFree = current - min - busy;

        if (toFree > 0) {
            for (int i = 0; i < toFree; i++) {
                Worker c = (Worker) pool.firstElement();
                pool.removeElement(c);
                c.terminate();
                current--;
            }
        }
    }

    protected synchronized void returnController(final Worker c) {
        // After destroy, a returning worker is told to end instead of being pooled, and busy is
        // left alone.
        if (0 == current || stopThePool) {
            c.terminate();

            return;
        }

        busy--;
        pool.addElement(c);
        notify();
    }

    /**
     * Called under the pool lock from start and execute. The Vector is allocated only when no
     * workers exist yet.
     */
    protected void openThreads(int toOpen) {
        if (toOpen > max) toOpen = max;

        if (0 == current)
            pool = new java.util.Vector(toOpen);

        for (int i = current; i < toOpen; i++)
            pool.addElement(new Worker(this));

        current = toOpen;
    }

    // Monitor class;
    // It has a role to GC the threads;
    class Monitor implements Runnable {
        ThreadPool threadPool;

        Thread thread;

        boolean shouldTerminate;

        long interval;

        Monitor(ThreadPool threadPool, long _interval) {
            interval = _interval;
            shouldTerminate = false;
            this.threadPool = threadPool;

            thread = new Thread(this);
            thread.setDaemon(true);
            thread.setName(name + ".ThreadPool.Monitor");
            thread.start();
        }

        /**
         * wait(interval) ends early only through terminate, and shouldTerminate is then checked
         * before check runs. Exceptions are printed and the loop continues.
         */
        public void run() {
            while (true) {
                try {
                    synchronized (this) {
                        wait(interval);
                    }

                    if (shouldTerminate) return;

                    threadPool.check();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }// end while
        }

        public synchronized void terminate() {
            shouldTerminate = true;
            notify();
        }
    }// end Monitor class

    class Worker implements Runnable {
        ThreadPool threadPool;

        Thread thread;

        Runnable toRun = null;

        boolean shouldTerminate = false;

        boolean shouldRun = false;

        Worker(ThreadPool threadPool) {
            this.threadPool = threadPool;

            thread = new Thread(this);
            thread.setDaemon(true);
            thread.setName(name + ".ThreadPool.Worker" + (threadId++));
            thread.start();
        }

        public void run() {
            while (true) {
                try {
                    synchronized (this) {
                        // The flags are tested under the worker's lock before waiting, so a runIt
                        // or terminate that arrives before the wait is not lost.
                        if (shouldRun || shouldTerminate) {
                        } else {
                            wait();
                        }
                    }

                    try {
                        // The task runs without any lock. The finally block returns the worker
                        // even if the task throws; the exception is then printed by the outer
                        // catch and the loop goes on.
                        if (shouldRun) toRun.run();
                    } finally {
                        if (shouldRun) {
                            shouldRun = false;
                            threadPool.returnController(this);
                        }
                    }

                    // An idle worker told to terminate wakes with shouldRun false and ends here
                    // without running anything.
                    if (shouldTerminate) return;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        public synchronized void runIt(final Runnable toRun) {
            this.toRun = toRun;
            shouldRun = true;
            notify();
        }

        public synchronized void terminate() {
            shouldTerminate = true;
            notify();
        }
    }// end Worker class

    /**
     * Test driver that submits one shared Runnable 1000 times and pauses 100 ms after each index
     * divisible by 13, starting with index 0. Each task sleeps 100 ms and the default maximum is
     * 10 workers, so execute blocks when ten tasks are running. It ends by destroying the pool and
     * printing the elapsed milliseconds.
     */
    public static void main(String[] args) {
        // TEST
        ThreadPool tp = new ThreadPool();

        Runnable r = new Runnable() {
            int id = 0;

            public void run() {
                synchronized (this) {
                    id++;
                }

                System.out.println(Thread.currentThread().getName() + " : -------------> " + id);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        };

        long startTime = System.currentTimeMillis();

        for (int i = 0; i < 1000; i++) {
            tp.execute(r);

            if (i % 13 == 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }

        tp.destroy();

        System.out.println("elapased : " + (System.currentTimeMillis() - startTime));
    }
}
