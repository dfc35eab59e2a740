package jeus.util;

/**
 * FIFOLock to implement FIFO ordering of waiters.
 * This class can be used in cases for order sensitive operations like providing
 * FIFO dispatch order for message.
 *
 * This requires that notifyLock should be always called whenever next waiting
 * thread should be serviced. So this class cannot be used when ordering should be
 * by-passed for certain threads.
 */

public class FIFOLock {
    /**
     * Set only by the constructors that take it; the waitLockWithCondition methods call it on
     * every wake-up.
     */
    private FIFOLockEnable condition;
    private Queue threadQueue;
    /**
     * The thread that the last notifyLock took from the queue front; only that thread may leave
     * its wait loop.
     */
    private Object frontObject = null;
    private boolean isWaiting;

    public FIFOLock() {
        threadQueue = new Queue();
    }



    public FIFOLock(int initSizeThreads) {
        threadQueue = new Queue(initSizeThreads);
    }



    public FIFOLock(FIFOLockEnable condition) {
        this.condition = condition;
        threadQueue = new Queue();
    }



    public FIFOLock(FIFOLockEnable condition, int initSizeThreads) {
        this.condition = condition;
        threadQueue = new Queue(initSizeThreads);
    }



    /**
     * Should be called from a block synchronized on this object.
     */

    public void waitLockWithCondition() throws InterruptedException {
        // Set before queueing so isWaiting() reports true as soon as this thread has committed to
        // wait.
        isWaiting = true;

        // add to queue
        threadQueue.add(Thread.currentThread());

        // notifyAll wakes every waiter, so the loop sends back to waiting each thread that is not
        // frontObject; a front thread that the condition holds back goes back to the queue front,
        // so the next notifyLock picks it again.
        do {
            this.wait();
            if (Thread.currentThread().equals(frontObject) && !condition.isRunnable()) {
                frontObject = null;
                threadQueue.addFront(Thread.currentThread());
            }
        } while (!Thread.currentThread().equals(frontObject)) ;

        // Cleared only when nobody else is queued, so a newcomer checking isWaiting() still sees
        // true while earlier waiters remain.
        if (threadQueue.isEmpty())
            isWaiting = false;
    }



    /**
     * Should be called from a block synchronized on lockObj.
     */

    public void waitLockWithCondition(Object lockObj) throws InterruptedException {
        isWaiting = true;

        // add to queue
        threadQueue.add(Thread.currentThread());

        do {
            lockObj.wait();
            if (Thread.currentThread().equals(frontObject) && !condition.isRunnable()) {
                frontObject = null;
                threadQueue.addFront(Thread.currentThread());
            }
        } while (!Thread.currentThread().equals(frontObject)) ;

        if (threadQueue.isEmpty())
            isWaiting = false;
    }



    /**
     * Should be called from synchronized block.
     */

    public void waitLock() throws InterruptedException {
        // mark as waiting
        isWaiting = true;

        // add to queue
        threadQueue.add(Thread.currentThread());

        do {
            this.wait();
        } while (!Thread.currentThread().equals(frontObject)) ;

        if (threadQueue.isEmpty())
            isWaiting = false;
    }



    /**
     * Should be called from synchronized block
     */

    public void waitLock(Object lockObj) throws InterruptedException {
        // mark as waiting
        isWaiting = true;

        // add to queue
        threadQueue.add(Thread.currentThread());

        do {
            lockObj.wait();
        } while (!Thread.currentThread().equals(frontObject)) ;

        if (threadQueue.isEmpty())
            isWaiting = false;
    }



    /**
     * Should be called to check if earlier waiting thread has been serviced
     * and so it is safe to enter synchronized block so new threads maintains
     * FIFO order.
     */

    public boolean isWaiting() {
        return isWaiting;
    }



    /**
     * Should be called when this thread knows it can service next waiting thread
     */

    public void notifyLock() {
        // Takes the thread at the queue front as the one allowed to proceed; an empty queue leaves
        // frontObject null and wakes nobody.
        this.frontObject = threadQueue.getFront();
        if (frontObject != null)
            this.notifyAll();
    }



    /**
     * Should be called when this thread knows it can service next waiting thread
     */

    public void notifyLock(Object lockObj) {
        // lockObj must be the same monitor the waiters passed to their wait call, or they are
        // never woken.
        this.frontObject = threadQueue.getFront();
        if (frontObject != null)
            lockObj.notifyAll();
    }

}
