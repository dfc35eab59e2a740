package jeus.connector.pool;

/**
 * The pool of physical connections a ConnectionPoolResizer works for.
 */
public interface PhysicalConnectionPool {
    /**
     * The number of idle connections in the pool now.
     */
    int getNumOfIdleConnections();
}
