/*
 * Releases one pooled element when it leaves the pool; failures surface as exceptions.
 */
package jeus.jdbc.queue;

public interface ElementFinalizeService<E> {
    void destroyElement(E element) throws Exception;
}
