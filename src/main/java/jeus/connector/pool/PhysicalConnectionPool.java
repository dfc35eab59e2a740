package jeus.connector.pool;

/**
 * The pool of physical connections a ConnectionPoolResizer works for.
 */
public interface PhysicalConnectionPool {
}
