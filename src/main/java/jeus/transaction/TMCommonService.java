package jeus.transaction;

import javax.naming.Reference;
import javax.transaction.Transaction;
import javax.transaction.xa.Xid;

import jeus.transaction.logging.JEUSXAResourceFactory;
import jeus.transaction.logging.XAResourceFactory;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM3;

/**
 * Transaction Manager service functions for resource managers and other service providers.
 */
public class TMCommonService {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");

    /**
     * Registers the resource pointed by the given reference under the given export name.
     * 
     * @param ref A ConnectionFactory reference.
     * @param exportName The name under which the resource is registered.
     */
    public static void registerDataSource(Reference ref, String exportName) throws TMException {
        if (logger.isLoggable(JeusMessage_TM3._5705_LEVEL)) {
            logger.logp(JeusMessage_TM3._5705_LEVEL, "TMService", "registerDataSource", JeusMessage_TM3._5705, exportName);
        }

        // Wraps the reference in a JEUSXAResourceFactory, then registers it through the same path
        // as the factory overload.
        XAResourceFactory factory = new JEUSXAResourceFactory(ref);
        TMServer.registerXAResourceReference(factory, exportName);

        if (logger.isLoggable(JeusMessage_TM3._5706_LEVEL)) {
            logger.logp(JeusMessage_TM3._5706_LEVEL, "TMService", "registerDataSource", JeusMessage_TM3._5706);
        }
    }

    /**
     * Registers a <tt>XAResourceFactory</tt> under the given <tt>exportName</tt>.
     * 
     * @param factory A factory for creating <tt>XAResource</tt>s
     * @param exportName the name under which the factory is registered
     * @exception TMException When <tt>TransactionManager</tt> encounters any problems
     */
    public static void registerDataSource(XAResourceFactory factory, String exportName) throws TMException {
        if (logger.isLoggable(JeusMessage_TM3._5705_LEVEL)) {
            logger.logp(JeusMessage_TM3._5705_LEVEL, "TMService", "registerDataSource", JeusMessage_TM3._5705, exportName);

        }
        TMServer.registerXAResourceReference(factory, exportName);
        if (logger.isLoggable(JeusMessage_TM3._5706_LEVEL)) {
            logger.logp(JeusMessage_TM3._5706_LEVEL, "TMService", "registerDataSource", JeusMessage_TM3._5706);
        }
    }

    /**
     * Disassociates current thread from transaction context.
     */
    public static void associateNullTransaction() {
        if (logger.isLoggable(JeusMessage_TM3._5707_LEVEL)) {
            logger.logp(JeusMessage_TM3._5707_LEVEL, "TMService", "associateNullTransaction", JeusMessage_TM3._5707);
        }
        ThreadContexts.dissociateTransactionID();
    }

    /**
     * Associates current thread to the given <tt>Transaction</tt>.
     * 
     * @param tx The Transaction context to associate current thread to.
     */
    public static void associateTransactionContext(Transaction tx) {
        if (logger.isLoggable(JeusMessage_TM3._5708_LEVEL)) {
            logger.logp(JeusMessage_TM3._5708_LEVEL, "TMService", "associateTransactionContext", JeusMessage_TM3._5708, tx);
        }
        // Precondition: tx must be a TransactionImpl. Any other Transaction type fails the cast
        // with ClassCastException.
        TMServer.associateThread(((TransactionImpl) tx).getGTID());
    }

    /**
     * Get the <tt>GTID</tt> associated with current thread and disassociate it.
     * 
     * @return The <tt>GTID</tt> associated with current thread.
     */
    public static GTID suspendCurrentTransaction() {
        if (logger.isLoggable(JeusMessage_TM3._5709_LEVEL)) {
            logger.logp(JeusMessage_TM3._5709_LEVEL, "TMService", "suspendCurrentTransaction", JeusMessage_TM3._5709);
        }

        // Reads the GTID before dissociating it, because afterwards the thread no longer holds it.
        // Returns null when no transaction was associated.
        GTID id = ThreadContexts.getAssociatedTransactionID();
        ThreadContexts.dissociateTransactionID();
        return id;
    }

    /**
     * Associates the current thread with the given <tt>GTID</tt>.
     * 
     * @param id The <tt>GTID</tt> to associate current thread to.
     */
    public static void resumeCurrentTransaction(GTID id) {
        if (logger.isLoggable(JeusMessage_TM3._5710_LEVEL)) {
            logger.logp(JeusMessage_TM3._5710_LEVEL, "TMService", "resumeCurrentTransaction", JeusMessage_TM3._5710, id);
        }
        // Passing the GTID returned by suspendCurrentTransaction restores the earlier association.
        ThreadContexts.associateTransactionID(id);
    }

    /**
     * This method tests whether the current thread has no valid transaction associated.
     * 
     * @return true if no valid transaction context is associated with the current thread.
     */
    public static boolean isAssociatedWithNullTransaction() {
        GTID gtid = ThreadContexts.getAssociatedTransactionID();
        // A missing GTID and an invalid GTID both count as "no transaction". This is the exact
        // negation of isAssociatedWithTransaction.
        boolean associated = (gtid == null) || gtid.isInvalid();

        if (logger.isLoggable(JeusMessage_TM3._5711_LEVEL)) {
            logger.logp(JeusMessage_TM3._5711_LEVEL, "TMService", "isAssociatedWithNullTransaction", JeusMessage_TM3._5711, Boolean.valueOf(associated));
        }
        return associated;
    }

    /**
     * This method tests whether the current thread is associated with <tt>Transaction</tt> context.
     * 
     * @return true if current thread is associated with <tt>Transaction</tt> context, otherwise false.
     */
    public static boolean isAssociatedWithTransaction() {
        GTID gtid = ThreadContexts.getAssociatedTransactionID();
        return (gtid != null) && !gtid.isInvalid();
    }

    /**
     * This method waits for TM recovery finished
     */
    public static void waitForRecovery() {
        TMServer.waitForRecovery();
    }

    /**
     * This method tests whether the current thread's transaction is timedout or not .
     * 
     * @return true if current thread is associated with a timedout transaction context, otherwise false.
     */
    public static boolean isTxTimeout() {
        GTID gtid = ThreadContexts.getAssociatedTransactionID();
        return (gtid != null) && gtid.isActiveTimedOut();
    }

    /**
     * This method tests whether the transaction is timedout or not .
     * 
     * @return true if the transaction is timedout, otherwise false.
     */
    public static boolean isTxTimeout(Transaction tx) {
        // Returns false for null and for any Transaction that is not a TransactionImpl, since
        // instanceof is false in both cases.
        return (tx instanceof TransactionImpl) ? ((TransactionImpl) tx).isTimedOut() : false;
    }

    /**
     * How long, in milliseconds, the given transaction has run past its timeout; 0 or less if it
     * has not.
     */
    public static long getAfterTxTimeout(Transaction tx) {
        if (!(tx instanceof TransactionImpl))
            return 0;
        Coordinator coord = ((TransactionImpl) tx).getCoordinator();
        return coord == null ? 0 : coord.getElapseSinceBegin() - coord.getTimeout();
    }

    /**
     * This method tests whether the given transaction is timedout or not.
     * 
     * @return true if the given transaction is timedout, otherwise false.
     */
    public static boolean isTxTimeout(GTID gtid) {
        return (gtid != null) && gtid.isActiveTimedOut();
    }

    /**
     * This method tests whether the given gtid is valid or not.
     * 
     * @return true if the given gtid is valid, otherwise false.
     */
    public static boolean isTxAlive(GTID gtid) {
        return (gtid != null) && !gtid.isInvalid();
    }

    /**
     * Returns false instead of throwing when the xid, its global transaction id, or the TM info is
     * missing.
     */
    public static boolean isGeneratedAtThisTM(Xid xid) {
        if (xid == null)
            return false;

        byte[] gtidBytes = xid.getGlobalTransactionId();

        if (gtidBytes == null)
            return false;

        TMInfo tmInfo = TMServer.getTMInfo();

        if (tmInfo == null)
            return false;

        // Rebuilds a GTID from the raw global transaction id bytes, so that TMInfo can decide
        // whether this TM issued it.
        GTID jeusGtid = new GTID(gtidBytes);

        return tmInfo.isGeneratedAtThisTM(jeusGtid);
    }
}
