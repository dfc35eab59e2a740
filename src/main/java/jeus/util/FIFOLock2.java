package jeus.util;

/**
 * Each lock() call queues a ThreadInfo linked after the previous one; only a caller that finds the
 * queue empty passes without waiting.
 */
public class FIFOLock2
{
    private Queue threadQueue;

    public FIFOLock2()
    {
        threadQueue = new Queue();
    }

    public FIFOLock2(int initSize)
    {
        threadQueue = new Queue(initSize);
    }

    public void lock()
    {
        ThreadInfo cur = enqueueNotifiable();
        cur.lock();
    }

    public void unlock()
    {
        // Releases the entry linked behind the queue front; if nothing was queued behind it,
        // nobody is woken.
        ThreadInfo next = checkNotifiable();
        if (next != null)
            next.unlock();
    }

    private synchronized ThreadInfo enqueueNotifiable()
    {
        ThreadInfo cur = new ThreadInfo();
        ThreadInfo rear = (ThreadInfo) threadQueue.peekRear();
        if (rear != null)
        {
            // Linked and marked blocked inside the synchronized enqueue, so unlock() cannot see
            // the successor before block is set.
            rear.next = cur;
            cur.block = true;
        }
        threadQueue.add(cur);

        return cur;
    }

    private synchronized ThreadInfo checkNotifiable()
    {
        ThreadInfo cur = (ThreadInfo) threadQueue.getFront();
        return (cur == null) ? null : cur.next;
    }

    private class ThreadInfo
    {
        private boolean block;
        private ThreadInfo next;

        private synchronized void lock()
        {
            // block is tested under the same monitor that unlock() holds, so a release that comes
            // before the wait clears block and the wait is skipped. An interrupt does not end the
            // wait; the interrupt status is restored once the lock is granted.
            boolean interrupted = false;
            while (block)
            {
                try
                {
                    this.wait();
                } catch (InterruptedException ex)
                {
                    interrupted = true;
                }
            }
            if (interrupted)
                Thread.currentThread().interrupt();
        }

        private synchronized void unlock()
        {
            block = false;
            this.notify();
        }
    }
}
