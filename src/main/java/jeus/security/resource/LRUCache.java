/*
 * Backs SecurityCache with a LinkedHashMap that drops its eldest entry after a put pushes the size
 * past max. Every data method is synchronized on the cache because in access order even get
 * reorders the map.
 */
package jeus.security.resource;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of at most max entries that drops the least recently used (accessOrder) or the oldest
 * entry first.
 */
public class LRUCache implements SecurityCache {
    private final Map map;

    public LRUCache(int min, final int max, boolean accessOrder) {
        // min only raises the initial capacity above 16 and never bounds the size. With
        // accessOrder, each get moves an entry to the end, so eviction hits the least recently
        // read entry.
        map = new LinkedHashMap(Math.max(min, 16), 0.75f, accessOrder) {
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > max;
            }
        };
    }

    /**
     * The lifecycle methods do nothing here; destroy only empties the map.
     */
    public void create() {
    }

    public void start() {
    }

    public void stop() {
    }

    public synchronized void destroy() {
        map.clear();
    }

    public synchronized Object get(Object key) {
        return map.get(key);
    }

    public synchronized Object put(Object key, Object value) {
        return map.put(key, value);
    }

    public synchronized Object remove(Object key) {
        return map.remove(key);
    }

    public synchronized void clear() {
        map.clear();
    }
}
