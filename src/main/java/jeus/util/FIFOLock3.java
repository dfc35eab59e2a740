/*
 * Grants a lock in arrival order. Each lock call queues a node, and every node that arrives behind
 * another waits until the holder's unlock releases it. Waiting and waking happen on the object the
 * caller passes in, and the node's block flag is read and cleared under that object's monitor.
 * Each holder calls lock first and then unlock, since unlock takes the queue front and wakes the
 * node linked behind it.
 */
package jeus.util;

public class FIFOLock3
{
    private Queue threadQueue;

    public FIFOLock3()
    {
        threadQueue = new Queue();
    }

    public FIFOLock3(int initSize)
    {
        threadQueue = new Queue(initSize);
    }

    public void lock(Object lock)
    {
        ThreadInfo cur = enqueueNotifiable(lock);
        cur.lock();
    }

    public void unlock()
    {
        ThreadInfo next = checkNotifiable();
        if (next != null)
            next.unlock();
    }

    private synchronized ThreadInfo enqueueNotifiable(Object lock)
    {
        ThreadInfo cur = new ThreadInfo(lock);
        ThreadInfo rear = (ThreadInfo) threadQueue.peekRear();
        if (rear != null)
        {
            rear.next = cur;
            // The first caller finds no rear node, keeps block false and goes straight through; a
            // later caller is linked behind the rear so unlock can find it.
            cur.block = true;
        }
        threadQueue.add(cur);

        return cur;
    }

    private synchronized ThreadInfo checkNotifiable()
    {
        ThreadInfo cur = (ThreadInfo) threadQueue.getFront();
        // Takes the releasing holder's node from the front and returns its successor, or null when
        // no one is waiting.
        return (cur == null) ? null : cur.next;
    }

    private class ThreadInfo
    {
        private boolean block;
        private ThreadInfo next;
        private final Object lock;
        public ThreadInfo(Object lock)
        {
            this.lock = lock;
        }

        private void lock()
        {
            synchronized (lock) {
                boolean interrupted = false;
                // Waits until unlock clears block under the same monitor; an interrupt does not
                // end the wait, and the interrupt status is set again once the lock is granted.
                while (block)
                {
                    try
                    {
                        lock.wait();
                    } catch (InterruptedException ex)
                    {
                        interrupted = true;
                    }
                }
                if (interrupted)
                    Thread.currentThread().interrupt();
            }
        }

        private void unlock()
        {
            synchronized (lock) {
                block = false;
                // notifyAll, because several nodes can wait on the same caller-supplied object and
                // each must re-check its own block flag.
                lock.notifyAll();
            }
        }
    }
}
