/*
 * Fixed-capacity store of idle WebtXAConnection objects for one WebtDataSourceImpl, with the
 * objects array as the monitor for all state. putObject appends at the end, and getObject takes
 * from index 0 and shifts the rest down, so idle connections are reused in the order they came
 * back. getObject blocks for up to waitingTime when the store is empty, and putObject wakes one
 * waiter. The removal paths drop each connection from the data source's ageTable before closing
 * it.
 */
package jeus.external.tmax;

import jeus.external.ExternalResourceException;

import tmax.webt.jeus.WebtXAConnection;

public class WebtConnectionPool {
    private Object[] objects;
    private int available = 0;
    private long waitingTime;
    private ThreadLocal startTime = new ThreadLocal();
    private boolean destroyed;
    private WebtDataSourceImpl webtDS;

    public WebtConnectionPool(int max, long time, WebtDataSourceImpl webtDS) {
        // max fixes the capacity; waitingTime is in milliseconds, since it is compared with
        // System.currentTimeMillis and passed to wait.
        objects = new Object[max];
        waitingTime = time;
        this.webtDS = webtDS;
    }

    public boolean putObject(WebtXAConnection con) {
        synchronized(objects) {
            // After destroy, a returned connection is closed instead of stored, and true is still
            // returned.
            if (destroyed) {
                try {
                    con.close();
                }
                catch (Exception ex) { }
            }
            else {
                // A connection isYoung rejects is neither stored nor closed here, and no waiter is
                // woken.
                if (!webtDS.isYoung(con))
                    return false;
                con.clearAcallQueue();
                objects[available] = con;
                available++;
            }
            objects.notify();
            return true;
        }
    }

    public WebtXAConnection getObject() throws ExternalResourceException {
        // The start time is kept per thread in a ThreadLocal, so each waiter's deadline runs from
        // its own call.
        startTime.set(new Long(System.currentTimeMillis()));
        synchronized (objects) {
            for (;;) {
                if (destroyed)
                    throw new ExternalResourceException(9020);
                try {
                    synchronized (objects) {
                        if (available > 0) {
                            available--;
                            WebtXAConnection o = (WebtXAConnection)objects[0];
                            if (available == 0)
                                objects[0] = null;
                            else
                                System.arraycopy(objects, 1, objects, 0, available);
                            return o;
                        }
                    }

                    // A timeout thrown here is caught below, where the same check, with a later
                    // clock, throws it again.
                    if ((Long)startTime.get() + waitingTime < System.currentTimeMillis())
                        throw new ExternalResourceException(9021);
                    // wait may return early on notify or spuriously; the loop retries and rechecks
                    // destroyed and the deadline, so the total wait stays near waitingTime.
                    objects.wait(waitingTime);
                }
                catch (Throwable exc) {
                    // Interruptions and other failures are swallowed unless the deadline has
                    // passed, so an interrupted thread keeps waiting.
                    if ((Long)startTime.get() + waitingTime < System.currentTimeMillis())
                        throw new ExternalResourceException(9021);
                }
            }
        }
    }

    /**
     * Return null if there is no connection in pool.
     */
    public WebtXAConnection nb_getObject() {
        synchronized (objects) {
            if (available > 0) {
                available--;
                WebtXAConnection o = (WebtXAConnection)objects[0];
                if (available == 0)
                    objects[0] = null;
                else
                    System.arraycopy(objects, 1, objects, 0, available);
                return o;
            }
        }
        return null;
    }

    public void wakeupAllBlockedThreads() {
        synchronized (objects) {
            objects.notifyAll();
        }
    }

    /**
     * Closes and forgets every idle connection, ignoring close failures, and returns how many were
     * dropped; connections currently lent out are untouched. Afterwards it calls aging on the data
     * source.
     */
    public int clearForUpdate() {
        synchronized(objects) {
            for (int i = 0; i < available; i++) {
                try {
                    WebtXAConnection con = (WebtXAConnection)objects[i];
                    webtDS.ageTable.remove(con);
                    con.close();
                }
                catch(Throwable t) {
                }
                finally {
                    objects[i] = null;
                }
            }
            int numRemoved = available;
            available = 0;
            webtDS.aging(); // increase generation age
            return numRemoved;
        }
    }

    /**
     * Closes up to target idle connections from the end, where the most recently returned ones
     * sit. With 5 idle and target 2 it closes slots 4 and 3 and returns 2; with 1 idle and target
     * 3 it returns 1.
     */
    public int tryShrink(int target) {
        synchronized(objects) {
            if (destroyed) return 0;
            int reduce;
            if (available > target)
                reduce = target;
            else
                reduce = available;
            int index = available - reduce;

            while (available > index) {
                available--;
                WebtXAConnection con = (WebtXAConnection)objects[available];
                try {
                    webtDS.ageTable.remove(con);
                    con.close();
                }
                catch(Throwable ex) {}
                objects[available] = null;
            }
            return reduce;
        }
    }

    public int size() {
        // Read without the lock, so the count may already be stale.
        return available;
    }

    public void destroy() {
        synchronized (objects) {
            while (available > 0) {
                try {
                    available--;
                    ((WebtXAConnection)objects[available]).close();
                }
                catch(Throwable ex) {}
                objects[available] = null;
            }
            destroyed = true;
            // notifyAll wakes every waiter, so each one sees destroyed and throws.
            objects.notifyAll();
        }
        // Clears only the calling thread's start time.
        startTime.remove();
    }
}
