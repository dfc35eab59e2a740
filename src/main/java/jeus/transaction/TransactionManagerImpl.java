/*
 * Implements the server's JTA TransactionManager and TransactionSynchronizationRegistry by looking
 * up the current thread's coordinator through TMServer on every call. A manager that has not
 * started and an InvalidTransactionException both count as "no transaction", so status queries
 * answer STATUS_NO_TRANSACTION, while calls that need a transaction throw IllegalStateException.
 * Suspend and resume only move a GTID on and off the thread through ThreadContexts. Resources put
 * per transaction live in a TransactionLocal, which drops them once the transaction completes.
 */
package jeus.transaction;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionSynchronizationRegistry;

import jeus.transaction.logging.XAResourceFactory;
import jeus.transaction.root.RootCoordinator;

/**
 * The server's JTA TransactionManager and TransactionSynchronizationRegistry. Transactions are
 * bound to threads: begin creates a root coordinator for the current thread, and commit and
 * rollback end the transaction the thread is associated with.
 */
public final class TransactionManagerImpl implements TransactionManager, TransactionSynchronizationRegistry {
    /**
     * The single instance through which UserTransactionImpl, TxHelper and TransactionLocal all
     * reach the thread's transaction.
     */
    public static final TransactionManagerImpl txManager = new TransactionManagerImpl();

    /** Resources of putResource, kept per transaction until it completes. */
    private static final TransactionLocal resources = new TransactionLocal() {
        // A fresh map per transaction, made on its first putResource or getResource;
        // TransactionLocal registers a synchronization that discards it after completion.
        public Object initialValue() {
            return new HashMap();
        }
    };

    public void begin() throws NotSupportedException, SystemException {
        if (!TMServer.isInitialized())
            throw new SystemException("the transaction manager is not started");
        // The per-thread timeout is in milliseconds and negative when none is set, which falls
        // back to TMConfig.activeTO; after setTransactionTimeout(30) it is 30000, and the
        // coordinator is created with that.
        long timeout = ThreadContexts.getNextTimeout();
        try {
            TMServer.create(timeout < 0 ? TMConfig.activeTO : timeout);
        } catch (TMNotAvailableException e) {
            // JTA begin may only throw SystemException here, so the suspension reason travels as
            // its cause.
            SystemException se = new SystemException(e.getMessage());
            se.initCause(e);
            throw se;
        }
    }

    public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
            SecurityException, IllegalStateException, SystemException {
        // A transaction already rolled back by its timeout is only dissociated and reported,
        // without going through Terminator.
        if (endTimedOut())
            throw new SystemRollbackException("the transaction is rolled back by its timeout");
        // getRootCoordinator throws IllegalStateException unless this manager began the
        // transaction. Answer 1 means rolled back, 4 means heuristic mixed, and any other answer
        // counts as committed.
        switch (Terminator.commit(getRootCoordinator())) {
        case 1:
            throw new RollbackException("the transaction is rolled back");
        case 4:
            throw new HeuristicMixedException("the transaction is not completed on every resource");
        default:
            return;
        }
    }

    public void rollback() throws IllegalStateException, SecurityException, SystemException {
        // Unlike commit, a timed-out transaction makes rollback return quietly, since the outcome
        // already matches; and any coordinator, root or not, may be rolled back.
        if (endTimedOut())
            return;
        Terminator.rollback(getCoordinator());
    }

    public int getStatus() throws SystemException {
        Coordinator coord = getCoordinatorOrNull();
        return coord == null ? Status.STATUS_NO_TRANSACTION : coord.getStatus();
    }

    public Transaction getTransaction() throws SystemException {
        Coordinator coord = getCoordinatorOrNull();
        return coord == null ? null : coord.getTransaction();
    }

    public void resume(Transaction tx) throws InvalidTransactionException, IllegalStateException, SystemException {
        // nullTransaction only clears the thread. Stale or foreign Transactions are rejected
        // before the thread's own state is checked.
        if (tx == nullTransaction()) {
            ThreadContexts.dissociateTransactionID();
            return;
        }
        if (!(tx instanceof TransactionImpl) || ((TransactionImpl) tx).getGTID().isInvalid())
            throw new InvalidTransactionException("invalid transaction : " + tx);
        if (getCoordinatorOrNull() != null)
            throw new IllegalStateException("the thread is already associated with a transaction");
        ThreadContexts.associateTransactionID(((TransactionImpl) tx).getGTID());
    }

    public Transaction suspend() throws SystemException {
        // With no transaction this returns null and still clears any GTID left on the thread.
        Transaction tx = getTransaction();
        ThreadContexts.dissociateTransactionID();
        return tx;
    }

    public void setRollbackOnly() throws IllegalStateException {
        getCoordinator().setRollbackOnly();
    }

    public boolean getRollbackOnly() throws IllegalStateException {
        return getCoordinator().isRollbackOnly();
    }

    /**
     * Sets the timeout of transactions the current thread begins from now on; 0 restores the
     * default.
     */
    public void setTransactionTimeout(int seconds) throws SystemException {
        if (seconds < 0)
            throw new SystemException("timeout must be 0 or positive : " + seconds);
        // 0 resets to the default; a positive value is stored in milliseconds, so 45 becomes
        // 45000.
        if (seconds == 0)
            ThreadContexts.initNextTimeout();
        else
            ThreadContexts.setNextTimeout(seconds * 1000L);
    }

    public void registerResource(String className, XAResourceFactory xaResource) throws TMException {
        TMServer.registerXAResourceReference(xaResource, className);
    }

    // TransactionSynchronizationRegistry

    public Object getTransactionKey() {
        Coordinator coord = getCoordinatorOrNull();
        // The GTID serves as the transaction key, and it is null outside a transaction.
        return coord == null ? null : coord.getGTID();
    }

    public void putResource(Object key, Object value) {
        // Called only for its check: outside a transaction resources.get() returns null, so this
        // throws IllegalStateException before the map is touched.
        getCoordinator();
        ((Map) resources.get()).put(key, value);
    }

    public Object getResource(Object key) {
        getCoordinator();
        return ((Map) resources.get()).get(key);
    }

    public void registerInterposedSynchronization(Synchronization sync) {
        getCoordinator().registerSynchronization(sync);
    }

    public int getTransactionStatus() {
        Coordinator coord = getCoordinatorOrNull();
        return coord == null ? Status.STATUS_NO_TRANSACTION : coord.getStatus();
    }

    /**
     * Drops the association of a thread whose transaction was rolled back by its timeout and
     * tells whether it was.
     */
    private static boolean endTimedOut() {
        GTID gtid = ThreadContexts.getAssociatedTransactionID();
        // Only a GTID that reports isActiveTimedOut is dropped; any other association stays on the
        // thread.
        if (gtid == null || !gtid.isActiveTimedOut())
            return false;
        ThreadContexts.dissociateTransactionID();
        return true;
    }

    private static Transaction nullTransaction() {
        return TMService.nullTransaction;
    }

    /**
     * The coordinator of the current thread, or null when the thread has none or its
     * transaction has already ended.
     */
    private static Coordinator getCoordinatorOrNull() {
        // Before the manager starts, every thread reads as having no transaction rather than
        // failing.
        if (!TMServer.isInitialized())
            return null;
        try {
            return TMServer.getCoordinator();
        } catch (InvalidTransactionException e) {
            return null;
        }
    }

    private static Coordinator getCoordinator() throws IllegalStateException {
        Coordinator coord = getCoordinatorOrNull();
        if (coord == null)
            throw new IllegalStateException("the current thread is associated with no transaction");
        return coord;
    }

    private static RootCoordinator getRootCoordinator() throws IllegalStateException {
        Coordinator coord = getCoordinator();
        // A coordinator that is not a RootCoordinator belongs to a transaction begun elsewhere,
        // which this manager may not commit.
        if (!(coord instanceof RootCoordinator))
            throw new IllegalStateException("only the transaction manager that began the transaction can commit it : "
                    + coord);
        return (RootCoordinator) coord;
    }
}
