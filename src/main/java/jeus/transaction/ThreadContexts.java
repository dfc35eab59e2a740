/*
 * Keeps the current thread's transaction state and two process-wide coordinator registries. Three
 * ThreadLocals hold the thread's GTID, its list of local transactions and a pending timeout for
 * its next transaction. Two Hashtables map global GTIDs, and local LTIDs boxed as Long, to
 * coordinators. initContexts must run before any table access, because both tables stay null until
 * then. Lookups from the thread's GTID go to the local table when the GTID is local and to the
 * global table otherwise. Removals wake threads blocked in waitForActiveCoordinator once a table
 * empties.
 */
package jeus.transaction;

import static jeus.util.message.JeusMessage_TM3.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.transaction.InvalidTransactionException;

import jeus.transaction.root.RootCoordinator;
import jeus.util.logging.JeusLogger;

public final class ThreadContexts {
    ////////////////////////////////////////
    // register the active transactions 
    // in the current thread
    private static ThreadLocal contexts = new ThreadLocal();

    ////////////////////////////////////////
    // register the local transactions (SimpleTransaction)
    // in the current thread
    private static final ThreadLocal localTxList = new ThreadLocal();

    ////////////////////////////////////////
    // the timeout (msec) of the next transaction
    // the current thread begins, if it was set
    private static final ThreadLocal nextTimeout = new ThreadLocal();

    /////////////////////////////////////////////////////////////
    // (GTIDImpl, RootCoordinator instance):Pair            - mapping table
    // E.g., <(GTIDImpl1, RootCoordinator instance1)>
    //          <(GTIDImpl2, RootCoordinator instance2)>
    //        e.g.,
    //        <(GTIDImpl 128/129/345, RootCoordinator (128;129;345))>
    //        <(GTIDImpl 128/130/345, RootCoordinator (128;130;345))>
    //        <(GTIDImpl 129/130/345, RootCoordinator (129;130;345))>
    private static Hashtable coordTable; //<GTIDImpl, Coordinator>

    ////////////////////////////////////////////////////////////////
    // (LocalGTIDImpl, RootCoordinator instance):Pair        - mapping table
    //        e.g.,
    //        <(LocalGTIDImpl 128, RootCoordinator (128))> 
    //        <(LocalGTIDImpl 129, RootCoordinator (129))> 
    //        <(LocalGTIDImpl 130, RootCoordinator (130))>
    private static Hashtable localCoordTable;   //<Long (localTID), Coordinator>

    private final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");

    /**
     * The object used for waiting until there is no living coordinator.
     */
    private static final Object sync = new Object();

    /**
     * Replaces the contexts ThreadLocal, so every thread's GTID association is dropped, while the
     * local-transaction and timeout ThreadLocals keep their values. The index is the initial
     * capacity of both tables, and calling this again discards every registered coordinator.
     */
    public static void initContexts(int index) {
        // create a thread local holding the association
        contexts = new ThreadLocal();

        coordTable = new Hashtable(index);
        localCoordTable = new Hashtable(index);
    }

    public static GTID getAssociatedTransactionID() {
        return (GTID) contexts.get();
    }

    /**
     * A null gtid simply clears the association. For a non-null gtid that has no external Xid, the
     * Xid is copied from the root coordinator registered under its LTID, and the gtid is left
     * unchanged when none is found.
     */
    public static void associateTransactionID(GTID gtid) {
        if (logger.isLoggable(_5532_LEVEL))
            logger.logp(_5532_LEVEL, "TMServer", "associateThread", _5532,
                        new Object[] { Thread.currentThread(), gtid });

        // if the gtid doesn't have the external Xid
        // set the external Xid of the corresponding coordinator
        if (gtid != null && gtid.getExternalXid() == null) {
            // Looks in the local table by LTID whether or not the gtid is local.
            RootCoordinator coord = getCoordinator(gtid.getLTID());

            if (coord != null) {
                gtid.setExternalXid(coord.getExternalXid());
            }
        }

        contexts.set(gtid);
    }

    public static void dissociateTransactionID() {
        // set the current thread's association to null
        contexts.set(null);
    }


    /**
     * Sets the timeout, in milliseconds, of the transactions the current thread begins from now on.
     */
    public static void setNextTimeout(long timeout) {
        // Boxing the value lets getNextTimeout tell "never set" (null) apart from a set value,
        // though an explicit -1 then reads the same as none.
        nextTimeout.set(new Long(timeout));
    }

    /**
     * The timeout set for the current thread, or -1 when none is set.
     */
    public static long getNextTimeout() {
        Long timeout = (Long) nextTimeout.get();
        return timeout == null ? -1 : timeout.longValue();
    }

    /**
     * Drops the timeout set for the current thread, e.g. when a pooled thread takes a new request.
     */
    public static void initNextTimeout() {
        nextTimeout.set(null);
    }

    /**
     * Returns null until associateLocalTransaction first runs on this thread, so callers must
     * handle null as well as an empty list.
     */
    public static List getAssociatedLocalTransactions() {
        return (List) localTxList.get();
    }

    public static void associateLocalTransaction(Object localTx) {
        if (logger.isLoggable(_5539_LEVEL))
            logger.logp(_5539_LEVEL, "TMServer", "enlistLocalTransaction", _5539, Thread.currentThread());

        List list = getAssociatedLocalTransactions();

        if (list == null) {
            // The list is created lazily and belongs to one thread only, so a plain ArrayList
            // needs no locking.
            list = new ArrayList();
            localTxList.set(list);
        }

        // Duplicates are kept, so the same object added twice needs two dissociate calls before
        // getOnGoingLocalTxNum drops by two.
        list.add(localTx);
    }

    public static void dissociateLocalTransaction(Object localTx) {
        if (logger.isLoggable(_5540_LEVEL))
            logger.logp(_5540_LEVEL, "TMServer", "delistLocalTransaction", _5540, Thread.currentThread());
        
        List list = getAssociatedLocalTransactions();

        if (list != null) {
        	// List.remove(Object) drops only the first equal element and does nothing when the
        	// element is absent.
        	list.remove(localTx);
        }
    }

    public static int getOnGoingLocalTxNum() {
        List list = getAssociatedLocalTransactions();
        return (list == null) ? 0 : list.size();
    }

    /**
     * Returns null when the thread has no GTID or an invalid one. It throws
     * InvalidTransactionException when the GTID is valid but no coordinator is registered for it,
     * for example after removeCoordinator ran.
     */
    public static Coordinator getCurrentCoordinator()
        throws InvalidTransactionException {
        if (logger.isLoggable(_5527_LEVEL))
            logger.logp(_5527_LEVEL, "TMServer", "getCoordinator", _5527, Thread.currentThread());

        GTID gtid = getAssociatedTransactionID();

        if (gtid == null || gtid.isInvalid()) {
            if (logger.isLoggable(_5528_LEVEL))
                logger.logp(_5528_LEVEL, "TMServer", "getCoordinator", _5528, Thread.currentThread());

            return null;
        } else {
            Coordinator coord = null;

            if (gtid.isLocal()) {
                if (logger.isLoggable(_5529_LEVEL)) {
                    logger.logp(_5529_LEVEL, "TMServer", "getCoordinator", _5529,
                                new Object[] { Thread.currentThread(), gtid });
                }

                // Local GTIDs are keyed by a Long built from the LTID, which matches the key used
                // by putCoordinator(long, ...).
                coord = (Coordinator) localCoordTable.get(new Long(gtid.getLTID()));
            } else {
                if (logger.isLoggable(_5530_LEVEL)) {
                    logger.logp(_5530_LEVEL, "TMServer", "getCoordinator", _5530,
                                new Object[] { Thread.currentThread(), gtid });
                }

                coord = getCoordinator(gtid);
            }

            if (coord == null) {
                if (logger.isLoggable(_5531_LEVEL))
                    logger.logp(_5531_LEVEL, "TMServer", "getCoordinator", _5531, Thread.currentThread());

                if (logger.isLoggable(_5556_LEVEL))
                    logger.logp(_5556_LEVEL, "TMServer", "getCoordinator", _5556, Thread.currentThread());

                // Clearing the stale association first means that a later call on this thread
                // returns null instead of throwing again.
                dissociateTransactionID();
                throw new InvalidTransactionException();
            }

            return coord;
        }
    }

    /**
     * Unlike getCurrentCoordinator, this clears the association before the lookup and never
     * throws; it returns null when nothing is registered for the GTID.
     */
    static Coordinator dissociateFromThread() {
        if (logger.isLoggable(_5533_LEVEL))
            logger.logp(_5533_LEVEL, "TMServer", "dissociateThread", _5533, Thread.currentThread());

        GTID gtid = getAssociatedTransactionID();

        if (gtid == null || gtid.isInvalid()) {
            if (logger.isLoggable(_5534_LEVEL))
                logger.logp(_5534_LEVEL, "TMServer", "dissociateThread", _5534, Thread.currentThread());

            return null;
        } else {
            dissociateTransactionID();

            if (gtid.isLocal()) {
                if (logger.isLoggable(_5535_LEVEL))
                    logger.logp(_5535_LEVEL, "TMServer", "dissociateThread", _5535,
                                new Object[] { Thread.currentThread(), gtid });

                return (Coordinator) localCoordTable.get(new Long(gtid.getLTID()));
            } else {
                if (logger.isLoggable(_5536_LEVEL))
                    logger.logp(_5536_LEVEL, "TMServer", "dissociateThread", _5536,
                                new Object[] { Thread.currentThread(), gtid });

                return getCoordinator(gtid);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Admin Facility Methods
    ///////////////////////////////////////////////////////////////////////////

    //admin facility
    static Vector getLocalCoordinatorList() {
        if (logger.isLoggable(_5520_LEVEL))
            logger.logp(_5520_LEVEL, "TMServer", "getLocalCoordinatorList", _5520);

        // Copies the values into a new Vector, so later changes to the table do not alter the
        // returned list.
        Vector vec = new Vector(localCoordTable.values());

        return vec;
    }

    static Vector getSubCoordinatorList() {
        return new Vector(coordTable.values());
    }

    /**
     * Only this table is checked for emptiness, but the waiter's loop tests both tables, so it
     * keeps waiting while local coordinators remain.
     */
    static void removeCoordinator(GTID gtid) {
        if (logger.isLoggable(_5523_LEVEL))
            logger.logp(_5523_LEVEL, "TMServer", "removeCoordinator", _5523, gtid);

        // wake up waiters once no coordinator remains
        coordTable.remove(gtid);
        if (coordTable.size() == 0) {
            synchronized (sync) {
                sync.notifyAll();
            }
        }
    }

    /**
     * A remove of an LTID that is not in the table still triggers the notify if the table is
     * already empty.
     */
    static void removeCoordinator(long ltid) {
        if (logger.isLoggable(_5524_LEVEL))
            logger.logp(_5524_LEVEL, "TMServer", "removeCoordinator", _5524, String.valueOf(ltid));

        // wake up waiters once no local coordinator remains
        localCoordTable.remove(new Long(ltid));
        if (localCoordTable.size() == 0) {
            synchronized (sync) {
                sync.notifyAll();
            }
        }
    }

    /**
     * A local GTID is sent to the LTID lookup, so a local coordinator is found even when it is
     * passed as a GTID.
     */
    public static Coordinator getCoordinator(GTID gtid) {
        if (gtid.isLocal()) {
            return getCoordinator(gtid.getLTID());
        }

        if (logger.isLoggable(_5525_LEVEL))
            logger.logp(_5525_LEVEL, "TMServer", "getCoordinator", _5525, gtid);

        return (Coordinator) coordTable.get(gtid);
    }

    /**
     * Returns null for an unregistered LTID.
     */
    public static RootCoordinator getCoordinator(long ltid) {
        if (logger.isLoggable(_5526_LEVEL))
            logger.logp(_5526_LEVEL, "TMServer", "getCoordinator", _5526, String.valueOf(ltid));

        return (RootCoordinator) localCoordTable.get(new Long(ltid));
    }

    /**
     * Hashtable throws NullPointerException for a null key or value, so gtid and coord must both
     * be non-null. A second put with an equal GTID replaces the earlier coordinator.
     */
    public static void putCoordinator(GTID gtid, Coordinator coord) {
        coordTable.put(gtid, coord);
    }

    public static void putCoordinator(long ltid, Coordinator coord) {
        localCoordTable.put(new Long(ltid), coord);
    }

    /**
     * Reads the two sizes separately without locking, so the answer is only a snapshot of the
     * tables.
     */
    public static boolean hasActiveCoordinator() {
        return coordTable.size() > 0 || localCoordTable.size() > 0;
    }

    /**
     * Blocks until both tables are empty and logs the remaining keys at WARNING on each wake-up.
     * If the thread is interrupted, the method returns even though coordinators may remain.
     */
    public static void waitForActiveCoordinator() {
        try {
            synchronized (sync) {
                while (coordTable.size() > 0 || localCoordTable.size() > 0) {

                    if (logger.isLoggable(Level.WARNING)) {
                        /* for log */
                        StringBuffer ltids = new StringBuffer();
                        Long aLong = null;

                        // Copying the key set into an ArrayList before iterating keeps concurrent
                        // puts and removes from breaking the fail-fast Hashtable iterator while
                        // the log line is built.
                        for (Iterator i = new ArrayList(localCoordTable.keySet()).iterator(); i.hasNext(); ) {
                            aLong = (Long) i.next();
                            ltids.append(aLong).append(", ");
                        }

                        StringBuffer gtids = new StringBuffer();
                        GTID aLong2 = null;

                        for (Iterator i = new ArrayList(coordTable.keySet()).iterator(); i.hasNext(); ) {
                            aLong2 = (GTID) i.next();
                            gtids.append(aLong2.toString()).append(", ");
                        }

                        logger.log(Level.WARNING, "wait for active transactions, ltid : " +
                        		ltids.toString() + ", gtid : " + gtids.toString());
                    }

                    // wait releases the sync monitor, so removeCoordinator can take it and call
                    // notifyAll. The loop re-checks both tables after every wake-up, including
                    // spurious ones.
                    sync.wait();
                }
            }
        } catch (java.lang.InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that wait cleared, so callers further up can still see
            // the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
