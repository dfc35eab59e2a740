package jeus.ejb.container;

import javax.transaction.Synchronization;

/**
 * A synchronization an EJB container registers with a transaction for a bean. Besides the JTA
 * callbacks, the transaction manager flushes the bean's state before a distributed flush, tells
 * it when the transaction timed out, and resets its transaction when the registration is
 * refused.
 */
public interface EJBSynchronization extends Synchronization {
    /**
     * Writes the bean's pending changes to its resources.
     */
    void flush() throws Exception;

    /**
     * The transaction timed out and will be rolled back; status is the transaction status.
     */
    void timeOut(int status);

    /**
     * The transaction refused this synchronization, so the bean is no longer bound to it.
     */
    void resetTransaction();
}
