package jeus.ejb.container;

/**
 * The owner of an InstantRecycler: it makes the pooled objects and is told when they are
 * removed; beforeShrink/afterShrink bracket removals (e.g. to run them outside the caller's
 * transaction).
 */
public interface InstantRecyclerControlable {
    Object createPoolElement() throws ContainerException;

    void beforeRemove(Object obj);

    Object beforeShrink();

    void afterShrink(Object shrinkState);

    /** An object given back after the pool was cleared. */
    void handleIncomingObjectAtCleared(Object obj);

    /** The exception to throw for a failure of the pool, or null to throw none. */
    Exception throwException(Throwable ex);
}
