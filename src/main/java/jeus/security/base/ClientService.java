package jeus.security.base;

/**
 * A client side service that caches what a node answered; the cache of a node is dropped when
 * its connection goes.
 */
public interface ClientService {
    /** Drops what is cached for the node "host:port". */
    void removeCache(String node);
}
