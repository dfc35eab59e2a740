package jeus.transaction;

import java.io.Serializable;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * The UserTransaction that web and EJB components look up in java:comp. Every call goes to the
 * server transaction manager for the current thread.
 */
public final class UserTransactionImpl implements UserTransaction, Serializable {
    public void begin() throws NotSupportedException, SystemException {
        TransactionManagerImpl.txManager.begin();
    }

    public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
            SecurityException, IllegalStateException, SystemException {
        TransactionManagerImpl.txManager.commit();
    }

    public void rollback() throws IllegalStateException, SecurityException, SystemException {
        TransactionManagerImpl.txManager.rollback();
    }

    public void setRollbackOnly() throws IllegalStateException, SystemException {
        TransactionManagerImpl.txManager.setRollbackOnly();
    }

    /**
     * @exception IllegalStateException if the current thread is associated with no transaction
     */
    public static boolean getRollbackOnly() throws IllegalStateException {
        return TransactionManagerImpl.txManager.getRollbackOnly();
    }

    public int getStatus() throws SystemException {
        return TransactionManagerImpl.txManager.getStatus();
    }

    public void setTransactionTimeout(int seconds) throws SystemException {
        TransactionManagerImpl.txManager.setTransactionTimeout(seconds);
    }
}
