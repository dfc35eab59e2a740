package jeus.servlet.cache.base;

/**
 * A cache key or scope that cannot be resolved.
 */
public class CacheException extends Exception {
    public CacheException(String message) {
        super(message);
    }
}
