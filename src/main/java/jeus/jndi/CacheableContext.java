package jeus.jndi;

import javax.naming.directory.DirContext;

/**
 * A context whose client keeps looked-up objects in a cache.
 */
public interface CacheableContext extends DirContext {
    /**
     * Drops the name from the cache, so that the next lookup asks the server.
     */
    void removeCache(String name);

    /**
     * Drops the name from the cache only while it still holds the given object.
     *
     * @return the object dropped, or null when the cache held another one (or none)
     */
    Object removeCache(String name, Object cached);
}
