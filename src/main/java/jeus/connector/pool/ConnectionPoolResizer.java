package jeus.connector.pool;

/**
 * Decides how far a pool shrinks, from the idle sizes sampled since the last shrink.
 */
public interface ConnectionPoolResizer {
    /**
     * Starts sampling for the named pool.
     */
    void initialize(String poolName) throws ConnectionPoolException;

    /**
     * The number of idle connections to close now, or a negative number for none.
     */
    int getSizeToBeShrinked(int min, int max, int current);

    /**
     * Forgets the samples taken so far.
     */
    void refresh();

    /**
     * Stops sampling.
     */
    void destroy();
}
