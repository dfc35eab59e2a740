package jeus.transaction;

import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionSynchronizationRegistry;
import javax.transaction.UserTransaction;

/**
 * Access to the server transaction manager for the containers.
 */
public final class TxHelper {
    private static final UserTransaction userTransaction = new UserTransactionImpl();

    private TxHelper() {
    }

    public static TransactionManagerImpl getTransactionManager() {
        return TransactionManagerImpl.txManager;
    }

    public static UserTransaction getUserTransaction() {
        return userTransaction;
    }

    public static TransactionSynchronizationRegistry getTransactionSynchronizationRegistry() {
        return TransactionManagerImpl.txManager;
    }

    /**
     * Whether the current thread runs in an active transaction (not marked for rollback and not
     * completing).
     */
    public static boolean isTransactionActive() {
        try {
            return TransactionManagerImpl.txManager.getStatus() == Status.STATUS_ACTIVE;
        } catch (SystemException e) {
            return false;
        }
    }
}
