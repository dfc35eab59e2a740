package jeus.security.resource;

/**
 * A cache of what the security system has checked, such as authenticated subjects and granted
 * permissions.
 */
public interface SecurityCache {
    void create();

    void start();

    void stop();

    void destroy();

    Object get(Object key);

    Object put(Object key, Object value);

    Object remove(Object key);

    void clear();
}
