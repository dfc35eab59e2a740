package jeus.ejb.util;

/**
 * A pool of bean (or other) instances: initSize made at start, up to maxSize in all; spare to
 * maxSpare idle instances are kept when the pool shrinks.
 */
public interface InstancePool<E> {
    void initialize(Class<E> type, int initSize, int spare, int maxSpare, int maxSize, long resizingPeriod,
            InstancePoolHandler<E> handler) throws IllegalStateException, InstanceCreateException, IllegalArgumentException;

    /** An idle instance, or a new one. */
    E fetch() throws InstanceCreateException, IllegalStateException;

    void putback(E obj) throws IllegalStateException;

    /** Gives an instance back, or removes it when it must not be used again. */
    void putback(E obj, boolean isToBeRemoved) throws IllegalStateException;

    void shrink() throws InstanceCreateException, IllegalStateException;

    void clear(boolean force);

    Class<E> getType();

    int getInitSize();

    int getSpare();

    int getMaxSpare();

    int getMaxSize();

    int size();

    int available();

    int actives();

    InstancePoolHandler<E> getHandler();
}
