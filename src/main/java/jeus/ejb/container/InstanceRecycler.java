/*
 * Pools arbitrary objects in a fixed-size array used as a stack, synchronizing on that array:
 * putObject pushes while below max, and getObject pops the newest or returns null. tryShrink, at
 * most once per resizingPeriod, nulls idle slots until only min remain. clear nulls all of them
 * and sets cleared, after which putObject drops every object.
 */
package jeus.ejb.container;

public class InstanceRecycler {
    protected Object[] objects;
    private int available;
    private int min;
    private int max;
    private long resizingPeriod;
    private long lastResizingTime;
    private boolean cleared = false;

    public InstanceRecycler(int a_min, int a_max, long period) {
        objects = new Object[a_max];
        min = a_min;
        available = 0;
        max = a_max;
        resizingPeriod = period;
        lastResizingTime = System.currentTimeMillis();
    }

    /**
     * Objects offered when the pool already holds max entries are not kept.
     */
    public void putObject(Object object) {
        if (!cleared) {
            synchronized (objects) {
                if (available < max) {
                    objects[available] = object;
                    available++;
                }
            }
        }
    }

    public Object getObject() {
        synchronized (objects) {
            if (available > 0) {
                available--;
                return objects[available];
            } else {
                return null;
            }
        }
    }

    public void tryShrink() {
        if (System.currentTimeMillis() - lastResizingTime < resizingPeriod) {
            return;
        }
        synchronized (objects) {
            int using = available - min;
            if (using > 0) {
                while (available > min) {
                    available--;
                    objects[available] = null;
                }
            }
        }
        // The timestamp advances even when nothing was trimmed, so the next attempt waits a full
        // period.
        lastResizingTime = System.currentTimeMillis();
    }

    public int size() {
        return max;
    }

    public int available() {
        return available;
    }

    public void clear() {
        synchronized (objects) {
            cleared = true;
            while (available > 0) {
                available--;
                objects[available] = null;
            }
        }
    }
}
