/*
 * Keeps a pool of objects that an owner makes and disposes of. getObject hands out idle objects
 * last-in first-out, makes a new one while the count is below max, and otherwise blocks until
 * putObject returns one. tryShrink and clear drop idle objects and pass them to the owner outside
 * the lock; after clear, getObject fails and returned objects go back to the owner.
 */
package jeus.ejb.container;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * A pool whose objects are made on demand by its owner, up to max at a time; idle objects above
 * the initial size are removed by tryShrink once the resizing period has passed.
 */
public class InstantRecycler {
    private final List idle = new ArrayList();
    private final int min;
    private final int max;
    private final long resizingPeriod;
    private long lastResizingTime = System.currentTimeMillis();
    /**
     * Counts objects made and not yet removed, both idle and in use, so it never exceeds max.
     */
    private int size;
    private boolean cleared;
    protected final InstantRecyclerControlable owner;

    public InstantRecycler(int size, int max, long resizingPeriod, InstantRecyclerControlable owner)
            throws ContainerException {
        this.min = Math.max(size, 0);
        // Max is at least 1 and at least the initial size: size 5 with max 2 gives max 5.
        this.max = Math.max(max, Math.max(size, 1));
        this.resizingPeriod = resizingPeriod;
        this.owner = owner;
        for (int i = 0; i < min; i++) {
            idle.add(owner.createPoolElement());
            this.size++;
        }
    }

    /** An idle object, or a new one while the pool is below max; otherwise waits for one. */
    public Object getObject() throws ContainerException {
        synchronized (idle) {
            while (true) {
                if (cleared)
                    throw new ContainerException(3298);
                if (!idle.isEmpty())
                    return idle.remove(idle.size() - 1);
                if (size < max) {
                    // Reserves the slot under the lock, so the owner can build the object outside
                    // it without other callers going past max.
                    size++;
                    break;
                }
                try {
                    idle.wait();
                } catch (InterruptedException e) {
                    throw new ContainerException(3299, e);
                }
            }
        }
        try {
            return owner.createPoolElement();
        } catch (ContainerException e) {
            // A failed creation gives its slot back and wakes one waiter, which may then try to
            // create instead.
            synchronized (idle) {
                size--;
                idle.notify();
            }
            throw e;
        }
    }

    public void putObject(Object obj) throws RemoteException {
        synchronized (idle) {
            if (!cleared) {
                idle.add(obj);
                idle.notify();
                return;
            }
            // An object in use when clear ran is counted out only now, as it comes back.
            size--;
        }
        owner.handleIncomingObjectAtCleared(obj);
    }

    public void tryShrink() {
        if (System.currentTimeMillis() - lastResizingTime < resizingPeriod)
            return;
        List removed = new ArrayList();
        synchronized (idle) {
            // Only idle objects above min are dropped, so with 8 made, 3 idle and min 6, two are
            // removed.
            while (size > min && !idle.isEmpty()) {
                removed.add(idle.remove(idle.size() - 1));
                size--;
            }
        }
        remove(removed);
        lastResizingTime = System.currentTimeMillis();
    }

    private void remove(List objects) {
        if (objects.isEmpty())
            return;
        Object state = owner.beforeShrink();
        try {
            for (int i = 0; i < objects.size(); i++)
                owner.beforeRemove(objects.get(i));
        } finally {
            // Runs even if beforeRemove throws, so each beforeShrink is matched.
            owner.afterShrink(state);
        }
    }

    /** Removes the idle objects; objects in use are removed when they come back. */
    public void clear() {
        List removed;
        synchronized (idle) {
            cleared = true;
            removed = new ArrayList(idle);
            size -= idle.size();
            idle.clear();
            // Wakes all waiters, and each then throws because cleared is set.
            idle.notifyAll();
        }
        remove(removed);
    }

    public int size() {
        return size;
    }

    public int available() {
        synchronized (idle) {
            return idle.size();
        }
    }
}
