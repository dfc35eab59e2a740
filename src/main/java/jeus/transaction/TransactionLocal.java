package jeus.transaction;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

/**
 * Like a ThreadLocal, but holding one value per transaction: every thread working in the same
 * transaction sees the same value, and the value is dropped when the transaction completes.
 */
public class TransactionLocal<T> {
    private final Map<Transaction, T> values = new HashMap<Transaction, T>();

    /**
     * The value a transaction starts with; null unless a subclass says otherwise.
     */
    public T initialValue() {
        return null;
    }

    /**
     * The value of the current transaction, or null when the thread runs in no transaction.
     */
    public T get() {
        Transaction tx = currentTransaction();
        if (tx == null)
            return null;
        synchronized (values) {
            if (values.containsKey(tx))
                return values.get(tx);
        }
        T value = initialValue();
        synchronized (values) {
            if (values.containsKey(tx))
                return values.get(tx);
            values.put(tx, value);
        }
        register(tx);
        return value;
    }

    /**
     * @exception IllegalStateException if the thread runs in no transaction
     */
    public void set(T value) {
        Transaction tx = currentTransaction();
        if (tx == null)
            throw new IllegalStateException("the current thread is associated with no transaction");
        put(tx, value);
    }

    public void remove() {
        Transaction tx = currentTransaction();
        if (tx != null) {
            synchronized (values) {
                values.remove(tx);
            }
        }
    }

    private void put(final Transaction tx, T value) {
        boolean first;
        synchronized (values) {
            first = !values.containsKey(tx);
            values.put(tx, value);
        }
        if (first)
            register(tx);
    }

    private void register(final Transaction tx) {
        try {
            tx.registerSynchronization(new Synchronization() {
                public void beforeCompletion() {
                }

                public void afterCompletion(int status) {
                    synchronized (values) {
                        values.remove(tx);
                    }
                }
            });
        } catch (Exception e) {
            synchronized (values) {
                values.remove(tx);
            }
            throw new IllegalStateException("the transaction is not active : " + tx);
        }
    }

    private static Transaction currentTransaction() {
        try {
            Transaction tx = TransactionManagerImpl.txManager.getTransaction();
            return tx == TMService.nullTransaction ? null : tx;
        } catch (SystemException e) {
            return null;
        }
    }
}
