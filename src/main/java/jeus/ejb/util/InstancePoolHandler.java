package jeus.ejb.util;

/**
 * The owner of an InstancePool: it makes the instances (null to let the pool use the type's
 * no-argument constructor) and is told when they are removed; beforeRemoveInstances returns a
 * value handed to afterRemoveInstances.
 */
public interface InstancePoolHandler<E> {
    E createInstance() throws Exception;

    void afterCreateInstance(E obj) throws Exception;

    Object beforeRemoveInstances();

    void beforeRemoveInstance(E obj);

    void afterRemoveInstances(Object userData);
}
