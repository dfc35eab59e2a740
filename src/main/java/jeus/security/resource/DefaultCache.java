/*
 * Holds values under keys for a limited time and in limited number, with every public operation
 * synchronized on the cache. Each entry keeps its value together with the time it was put. get
 * drops an entry it finds timed out, and put evicts the earliest-inserted entry when the map is
 * full. start schedules a daemon timer that sweeps out timed-out entries every timeout
 * milliseconds until stop or destroy.
 */
package jeus.security.resource;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A cache whose entries time out: an entry is dropped timeout milliseconds after it was put.
 * It holds at most max entries; when full the oldest one goes. Once started, a timer sweeps out
 * timed out entries.
 */
public class DefaultCache implements SecurityCache {
    private final int max;

    private final long timeout;

    /** key -> {value, put time} */
    private final Map map = new LinkedHashMap();

    private Timer timer;

    public DefaultCache(int min, int max, long timeout) {
        // Capacity is the larger of max and min; for example, min 10 and max 5 gives 10. A
        // capacity of 0 or less means no limit.
        this.max = Math.max(max, min);
        this.timeout = timeout;
    }

    public void create() {
    }

    public synchronized void start() {
        // A timeout of 0 or less starts no timer, and expired then never drops an entry.
        if (timer != null || timeout <= 0) {
            return;
        }
        timer = new Timer("jeus.security.DefaultCache", true);
        timer.schedule(new TimerTask() {
            public void run() {
                sweep();
            }
        }, timeout, timeout);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public synchronized void destroy() {
        stop();
        map.clear();
    }

    private synchronized void sweep() {
        long now = System.currentTimeMillis();
        for (Iterator iter = map.values().iterator(); iter.hasNext();) {
            if (expired((Object[]) iter.next(), now)) {
                iter.remove();
            }
        }
    }

    private boolean expired(Object[] entry, long now) {
        // Example: with timeout 1000 and an entry put at time t, the entry is gone from time
        // t+1000 on.
        return timeout > 0 && now - ((Long) entry[1]).longValue() >= timeout;
    }

    public synchronized Object get(Object key) {
        Object[] entry = (Object[]) map.get(key);
        if (entry == null) {
            return null;
        }
        if (expired(entry, System.currentTimeMillis())) {
            map.remove(key);
            return null;
        }
        return entry[0];
    }

    public synchronized Object put(Object key, Object value) {
        // The old entry is removed first, so putting a key again moves it to the end of the
        // insertion order and does not count toward the size check.
        Object[] old = (Object[]) map.remove(key);
        if (max > 0 && map.size() >= max) {
            Iterator iter = map.keySet().iterator();
            // LinkedHashMap iterates in insertion order, so the first key is the one put longest
            // ago.
            iter.next();
            iter.remove();
        }
        map.put(key, new Object[]{value, new Long(System.currentTimeMillis())});
        return old == null ? null : old[0];
    }

    public synchronized Object remove(Object key) {
        Object[] old = (Object[]) map.remove(key);
        return old == null ? null : old[0];
    }

    public synchronized void clear() {
        map.clear();
    }
}
