package jeus.transaction;

import static jeus.util.message.JeusMessage_TM3.*;

import java.util.Vector;

import javax.transaction.HeuristicMixedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.ejb.container.EJBSynchronization;
import jeus.jdbc.connectionpool.JDBCXAResourceWrapper;
import jeus.transaction.resources.LocalResource;
import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.transaction.resources.XAResourceWrapper;
import jeus.transaction.root.RootCoordinator;
import jeus.transaction.util.XidToString;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRootClassLoader;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;

import oracle.jdbc.xa.OracleXid;

/**
 * A default implementation of the javax.transaction.Transaction interface
 */
public final class TransactionImpl implements Transaction {
    private static final transient JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");

    /**
     * Oracle driver loaded in the system?..
     */
    private static boolean isOracleDriverLoaded;

    static {
        // Any Throwable, including a missing class or a linkage error, counts as "driver absent".
        // The flag decides whether new Xids are wrapped in OracleXid.
        try {
            JeusRootClassLoader.loader.loadClass("oracle.jdbc.xa.OracleXid");
            isOracleDriverLoaded = true;
        } catch (Throwable th) {
            isOracleDriverLoaded = false;
        }
    }

    /**
     * Coordinator Instance
     */
    private Coordinator coord;

    /**
     * The GTID of the transaction
     */
    private final GTID gtid;

    /**
     * The already used XAResources/Xids
     * The XA Resources used once will be recorded and
     * will be retrieved in case they are enlisted for the second time
     * 
     */
    private final Vector usedXARscs = new Vector(5);

    /**
     * The already used Xids
     * 
     */
    private final Vector usedXIDs = new Vector(5);

    /**
     * the hashCode of the transaction
     * 
     */
    private int hashcode = -2;

    /**
     * timeout for the transaction
     *
     */
    private final int timeout;

    /**
     * the local resource of the transaction
     * 
     */
    private LocalXAResourceWrapper resource = null;

    /**
     * Constructs a transaction with a specified coordinator corresponding to
     * the specified GTID.
     * 
     * @param gtid
     *            the global transaction ID of the transaction
     * @param coord
     *            the coordinator that will direct the transaction
     * @param timeout
     *            the transaction timeout in seconds
     */
    public TransactionImpl(Coordinator coord, GTID gtid, int timeout) {
        if (logger.isLoggable(_5901_LEVEL)) {
            logger.logp(_5901_LEVEL, "TransactionImpl", "<init>", _5901, new Object[] { gtid, String.valueOf(timeout) });
        }

        this.coord = coord;
        this.gtid = gtid;
        this.timeout = timeout;
    }

    /**
     * Returns the GTID corresponding to this transaction.
     * @return the GTID of the transaction
     */
    public final GTID getGTID() {
        if (logger.isLoggable(_5902_LEVEL)) {
            logger.logp(_5902_LEVEL, "TransactionImpl", "getGTID", _5902, gtid);
        }
        return gtid;
    }

    /**
     * Returns the coordinator that directed this transaction.
     * @return the coordinator that directed this transaction
     */
    final Coordinator getCoordinator() {
        if (logger.isLoggable(_5903_LEVEL)) {
            logger.logp(_5903_LEVEL, "TransactionImpl", "getCoordinator", _5903, coord);
        }
        return coord;
    }

    /**
     * The hashCode of the transaction, derived from its GTID.
     * 
     * @return the hashCode of the transaction
     */
    public final int hashCode() {
        // -2 marks "not computed yet", and a null gtid caches -1. Caching is sound because gtid is
        // final. If gtid.hashCode() itself returns -2, the value is simply recomputed on each
        // call.
        if (hashcode == -2) {
            if (gtid == null) {
                hashcode = -1;
            } else {
                hashcode = gtid.hashCode();
            }
        }
        return hashcode;
    }

    /**
     * Two transactions are equal when their GTIDs are equal.
     * 
     * @param o object to compare 
     */
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof TransactionImpl) {
            // Two transactions with null GTIDs are equal. This matches hashCode, which gives both
            // -1.
            if (this.gtid == null) {
                return ((TransactionImpl) o).gtid == null;
            } else {
                return (this.gtid.equals(((TransactionImpl) o).gtid));
            }
        } else
            return false;
    }

    /**
     * commit the transaction.
     * 
     * @exception JeusSystemException 
     *                if the transaction has no coordinator
     * See javax.transaction.Transaction.commit
     */
    public final void commit() throws RollbackException, HeuristicMixedException, SecurityException, SystemException {

        if (logger.isLoggable(_5904_LEVEL)) {
            logger.logp(_5904_LEVEL, "TransactionImpl", "commit", _5904, this);
        }

        if (coord == null) {
            logger.logp(_5905_LEVEL, "TransactionImpl", "commit", _5905);
            throw new JeusSystemException(_5905);
        }

        // Requires the coordinator to be a RootCoordinator. Result 0 returns normally, 1 maps to
        // RollbackException and 4 maps to HeuristicMixedException.
        switch (Terminator.commit((RootCoordinator) coord)) {
        case 0:
            if (logger.isLoggable(_5906_LEVEL)) {
                logger.logp(_5906_LEVEL, "TransactionImpl", "commit", _5906);
            }
            return;
        case 1:
            if (logger.isLoggable(_5907_LEVEL)) {
                logger.logp(_5907_LEVEL, "TransactionImpl", "commit", _5907);
            }
            throw new RollbackException();
        case 4:
            if (logger.isLoggable(_5908_LEVEL)) {
                logger.logp(_5908_LEVEL, "TransactionImpl", "commit", _5908);
            }
            throw new HeuristicMixedException();
        }
    }

    /**
     * delist a resource corresponding to a transaction branch.
     * 
     * @param xaRsc the resource to delist
     * @param flag specifies the desired completion status of the
     *  resource
     * @return if the resource was delisted successfully
     * @exception JeusSystemException if the resource was not delisted successfully
     * See javax.transaction.Transaction.delistResource, {@link #enlistResource}
     */
    public final boolean delistResource(XAResource xaRsc, int flag) throws IllegalStateException, SystemException {

        if (logger.isLoggable(_5909_LEVEL))
            logger.logp(_5909_LEVEL, "TransactionImpl", "delistResource", _5909, new Object[] { xaRsc, this });

        if (coord == null) {
            logger.logp(_5910_LEVEL, "TransactionImpl", "delistResource", _5910);
            throw new JeusSystemException(_5910);
        }

        // The resource must be an XAResourceWrapper that was started on a branch. Any other type
        // fails with a ClassCastException, and a wrapper with no Xid is rejected before end is
        // called.
        Xid xid = ((XAResourceWrapper) xaRsc).getXID();
        if (xid == null) {
            logger.logp(_5911_LEVEL, "TransactionImpl", "delistResource", _5911, xaRsc);
            throw new JeusSystemException(_5911, xaRsc.toString());
        }

        try {
            // Locks the resource so end cannot interleave with setTransactionTimeout and start
            // from enlistResource on the same handle.
            synchronized (xaRsc) {
                if (logger.isLoggable(_5912_LEVEL)) {
                    logger.logp(_5912_LEVEL, "TransactionImpl", "delistResource", _5912, xaRsc);
                }
                xaRsc.end(xid, flag);
            }
        } catch (XAException xae) {
            logger.logp(_5913_LEVEL, "TransactionImpl", "delistResource", _5913, new Object[] { xaRsc, XidToString.getXAErrorCode(xae.errorCode) }, xae);
            throw new JeusSystemException(_5913, xaRsc.toString(), xae);
        }

        boolean suspend = false;
        if (flag == XAResource.TMSUSPEND) {
            suspend = true;
        }

        synchronized (usedXARscs) {
            if (logger.isLoggable(_5914_LEVEL)) {
                logger.logp(_5914_LEVEL, "TransactionImpl", "delistResource", _5914, new Object[] { xaRsc, xid });
            }
            // The resource and its XIDInfo go in at the same index of the two parallel vectors.
            // enlistResource relies on this pairing. A failed end records nothing, so that
            // resource can only be enlisted later as a new branch.
            usedXARscs.add(xaRsc);
            usedXIDs.add(new XIDInfo(xid, suspend));
        }

        return true;
    }

    /**
     * Enlists the resource specified with the transaction.
     * 
     * @param xaRsc the resource to be enlisted
     * @return if the resource was enlisted successfully
     * @exception RollbackException if <code>setRollbackOnly ()</code> was invoked on 
     *  target transaction.
     * @exception IllegalStateException if target transaction is invalid state.
     * @exception JeusSystemException if the resource was not enlisted successfully
     * See javax.transaction.Transaction.enlistResource, {@link #delistResource}
     */
    public final boolean enlistResource(XAResource xaRsc) throws RollbackException, IllegalStateException, SystemException {
        Object xid = null;
        if (logger.isLoggable(_5915_LEVEL)) {
            logger.logp(_5915_LEVEL, "TransactionImpl", "enlistResource", _5915, new Object[] { xaRsc, this });
        }

        if (coord == null) {
            logger.logp(_5916_LEVEL, "TransactionImpl", "enlistResource", _5916);
            throw new JeusSystemException(_5916);
        }

        // A rollback-only transaction takes no new work. The check comes before any Xid is created
        // or any resource is started.
        if (coord.isRollbackOnly()) {
            logger.logp(_5917_LEVEL, "TransactionImpl", "enlistResource", _5917, coord);
            throw new RollbackException(ErrorMsgManager.getLocalizedString(_5917, coord));
        }

        int flag = 0;
        XAResource reusedRsc = null;

        synchronized (usedXARscs) {
            int len = usedXARscs.size();

            for (int i = 0; i < len; i++) {
                if (logger.isLoggable(_5918_LEVEL)) {
                    logger.logp(_5918_LEVEL, "TransactionImpl", "enlistResource", _5918);
                }

                XAResource xa = (XAResource) usedXARscs.elementAt(i);
                try {
                    // Looks for a delisted resource of the same resource manager so the new handle
                    // can rejoin or resume that branch's Xid instead of opening a new branch. If
                    // isSameRM throws, the entry is only logged and the search moves on to the
                    // next one.
                    if (xa.isSameRM(xaRsc)) {
                        XIDInfo info = (XIDInfo) usedXIDs.elementAt(i);
                        xid = info.xid; // setting xid

                        if (xaRsc instanceof JDBCXAResourceWrapper && xa instanceof JDBCXAResourceWrapper) {
                            String newUserName = ((JDBCXAResourceWrapper) xaRsc).getPoolUserName();
                            String curUserName = ((JDBCXAResourceWrapper) xa).getPoolUserName();
                            // Same resource manager but a different pool user name is never
                            // merged. The Xid is dropped and the old entry stays listed, so a
                            // fresh branch with a new Xid is created and registered below.
                            if (!newUserName.equals(curUserName)) {
                                if (logger.isLoggable(_5957_LEVEL)) {
                                    logger.logp(_5957_LEVEL, "TransactionImpl", "enlistResource", _5957, new Object[] { xa, xaRsc });
                                }

                                xid = null;
                                break;
                            }
                        }

                        if (logger.isLoggable(_5919_LEVEL)) {
                            logger.logp(_5919_LEVEL, "TransactionImpl", "enlistResource", _5919, new Object[] { xa, xid });
                        }

                        // A branch that ended with TMSUSPEND must be restarted with TMRESUME. One
                        // that ended any other way is re-entered with TMJOIN.
                        if (info.suspend) {
                            if (logger.isLoggable(_5920_LEVEL)) {
                                logger.logp(_5920_LEVEL, "TransactionImpl", "enlistResource", _5920);
                            }
                            flag = XAResource.TMRESUME;
                        } else {
                            if (logger.isLoggable(_5921_LEVEL)) {
                                logger.logp(_5921_LEVEL, "TransactionImpl", "enlistResource", _5921);
                            }
                            flag = XAResource.TMJOIN;
                        }
                        // The entry is removed from both vectors at the same index to keep them
                        // aligned. The next delist records this resource again. Breaking right
                        // after the removal keeps the cached len from going past the shortened
                        // list.
                        usedXARscs.remove(i); // remove the old XAResource
                                              // after retrieved
                        usedXIDs.remove(i); // remove the old XAResource after
                                            // retrieved
                        reusedRsc = xa;
                        break;
                    }
                } catch (Throwable th) {
                    logger.logp(_5922_LEVEL, "TransactionImpl", "enlistResource", _5922, th);
                }
            }


            if (xid == null) {
                if (logger.isLoggable(_5923_LEVEL)) {
                    logger.logp(_5923_LEVEL, "TransactionImpl", "enlistResource", _5923, xaRsc);
                }

                xid = coord.createXID();

                // wrap the Xid in an OracleXid when the Oracle driver is available
                if (isOracleDriverLoaded) {
                    if (logger.isLoggable(_5924_LEVEL)) {
                        logger.logp(_5924_LEVEL, "TransactionImpl", "enlistResource", _5924);
                    }
                    try {

                        // Copies the format id, global transaction id and branch qualifier into an
                        // OracleXid. A failure aborts the enlistment before start, and nothing is
                        // registered.
                        xid = new OracleXid(((Xid) xid).getFormatId(), ((Xid) xid).getGlobalTransactionId(), ((Xid) xid).getBranchQualifier());
                    } catch (Throwable th) {
                        logger.logp(_5925_LEVEL, "TransactionImpl", "enlistResource", _5925, th);
                        throw new JeusSystemException(_5925, th);
                    }
                }
            }
        }

        // Start xaRsc on the Xid with the transaction timeout
        if (logger.isLoggable(_5926_LEVEL)) {
            logger.logp(_5926_LEVEL, "TransactionImpl", "enlistResource", _5926, xaRsc);
        }

        try {
            // The timeout is set in the same locked block as start, so it applies to the branch
            // being started. flag is still 0 (TMNOFLAGS) for a new Xid.
            synchronized (xaRsc) {
                xaRsc.setTransactionTimeout(timeout);
                xaRsc.start((Xid)xid, flag);
            }
        } catch (XAException xae) {

            String[] params = { xaRsc.toString(), XidToString.getXAErrorCode(xae.errorCode) };

            logger.logp(_5927_LEVEL, "TransactionImpl", "enlistResource", _5927, params, xae);

            throw new JeusSystemException(_5927, params, xae);
        }

        if (reusedRsc == null) {
            if (logger.isLoggable(_5928_LEVEL)) {
                logger.logp(_5928_LEVEL, "TransactionImpl", "enlistResource", _5928, xaRsc);
            }

            // Only branches that are new to this transaction are registered. If start failed
            // above, nothing is registered.
            coord.registerResource(new LocalResource(xaRsc, (Xid) xid, false));
        } else {
            if (logger.isLoggable(_5929_LEVEL)) {
                logger.logp(_5929_LEVEL, "TransactionImpl", "enlistResource", _5929);
            }

            // For a reused branch, the coordinator's existing LocalResource is found by the old
            // handle and pointed at the new one. Completion then drives the resource that was last
            // started, and the branch is not registered twice.
            LocalResource rsc = coord.getLocalResource(reusedRsc);
            rsc.setXAResource(xaRsc);
        }

        return true;
    }

    /**
     * Returns the status of the transaction.
     * @return the status of the transaction, or NO_TRANSACTION if it has no coordinator
     */

    public final int getStatus() {
        // With no coordinator, for example after clear(), this reports NO_TRANSACTION instead of
        // throwing.
        if (coord == null) {
            return Status.STATUS_NO_TRANSACTION;
        }

        return coord.getStatus();
    }

    /**
     * Registers to a transaction object a synchronization object.
     * @param sync the synchronization object to register
     * @exception JeusSystemException if the transaction has no coordinator
     * See javax.transaction.Synchronization
     */
    public final void registerSynchronization(Synchronization sync) throws IllegalStateException, SystemException {
        if (logger.isLoggable(_5933_LEVEL)) {
            logger.logp(_5933_LEVEL, "TransactionImpl", "registerSynchronization", _5933, new Object[] { sync, this });
        }

        if (coord == null) {
            logger.logp(_5934_LEVEL, "TransactionImpl", "registerSynchronization", _5934);

            // Before failing, an EJB synchronization is told to reset its transaction, so it is
            // not left bound to one that cannot run it.
            if (sync instanceof EJBSynchronization) {
                logger.logp(_5935_LEVEL, "TransactionImpl", "registerSynchronization", _5935);
                ((EJBSynchronization) sync).resetTransaction();
            }

            throw new JeusSystemException(_5934);
        }

        coord.registerSynchronization(sync);
        if (logger.isLoggable(_5936_LEVEL)) {
            logger.logp(_5936_LEVEL, "TransactionImpl", "registerSynchronization", _5936, this);
        }
    }

    /**
     * Rolls back target transaction.
     * 
     * @see Transaction#rollback()
     * @exception JeusSystemException 
     *                if the transaction has no coordinator
     */
    public final void rollback() throws IllegalStateException, SystemException {
        if (logger.isLoggable(_5937_LEVEL)) {
            logger.logp(_5937_LEVEL, "TransactionImpl", "rollback", _5937, this);
        }
        if (coord == null) {
            logger.logp(_5938_LEVEL, "TransactionImpl", "rollback", _5938);
            throw new JeusSystemException(_5938);
        }

        Terminator.rollback(coord);

        if (logger.isLoggable(_5939_LEVEL)) {
            logger.logp(_5939_LEVEL, "TransactionImpl", "rollback", _5939, this);
        }
    }

    /**
     * Sets the transaction for being rolled back.
     * @exception JeusSystemException if the transaction has no coordinator
     */
    public final void setRollbackOnly() throws IllegalStateException, SystemException {
        if (logger.isLoggable(_5940_LEVEL)) {
            logger.logp(_5940_LEVEL, "TransactionImpl", "setRollbackOnly", _5940, this);
        }

        if (coord == null) {
            logger.logp(_5941_LEVEL, "TransactionImpl", "setRollbackOnly", _5941);
            throw new JeusSystemException(_5941);
        }

        coord.setRollbackOnly();
        if (logger.isLoggable(_5942_LEVEL)) {
            logger.logp(_5942_LEVEL, "TransactionImpl", "setRollbackOnly", _5942, this);
        }
    }

    /**
     * clear transaction information.
     */
    public final void clear() {
        if (logger.isLoggable(_5943_LEVEL)) {
            logger.logp(_5943_LEVEL, "TransactionImpl", "clear", _5943);
        }

        // After this, commit, rollback, enlist, delist, setRollbackOnly and
        // registerSynchronization all throw JeusSystemException. The recorded branches are
        // forgotten.
        coord = null;
        usedXARscs.clear();
        usedXIDs.clear();
        if (logger.isLoggable(_5944_LEVEL)) {
            logger.logp(_5944_LEVEL, "TransactionImpl", "clear", _5944);
        }
    }

    /**
     * An Xid used by a delisted resource and whether it was suspended.
     */
    public static final class XIDInfo {
        /**
         * xid
         * 
         */
        public final Xid xid;

        /**
         * is the transaction suspended..
         * 
         */
        public final boolean suspend;

        /**
         * construct XIDInfo with xid and suspend..
         * 
         * @param xid transaction id
         * @param suspend if the transaction was suspended
         */
        public XIDInfo(Xid xid, boolean suspend) {
            this.xid = xid;
            this.suspend = suspend;
        }
    }

    /**
     * * set the local xa resource of the transaction..
     * @param xaRsc the XAResource of the transaction
     * @exception JeusRuntimeException, if transaction have more than one local resource.
     */
    public final void setLocalXAResource(LocalXAResourceWrapper xaRsc) {
        if (logger.isLoggable(_5945_LEVEL)) {
            logger.log(_5945_LEVEL, _5945, this);
        }

        // At most one local resource per transaction. A second call throws before anything is
        // registered with the coordinator.
        if (resource != null) {
            logger.log(_5946_LEVEL, _5946);
            throw new JeusRuntimeException(_5946);
        }

        resource = xaRsc;

        if (logger.isLoggable(_5947_LEVEL)) {
            logger.log(_5947_LEVEL, _5947, new Object[] { xaRsc, coord });
        }

        // register the local xa resource to the Coordinator
        coord.registerResource(new LocalResource(xaRsc, null, true));

        if (logger.isLoggable(_5948_LEVEL)) {
            logger.log(_5948_LEVEL, _5948, coord);
        }
    }

    /**
	 * return local xa resource of the tranasaction.
	 * @return LocalXAResourceWrapper XAResource wrapper.
     */
    public final LocalXAResourceWrapper getLocalXAResource() {
        if (logger.isLoggable(_5949_LEVEL))
            logger.log(_5949_LEVEL, _5949, new Object[] { resource, this });
        return resource;
    }

    /**
	 * Enlist local xa resource of transaction specified.
     * Precondition is that target transaction doesn't have local xa resource,
     * specified xa resource will be the resource of the transaction.
     * @param resource XA resource
     * @exception XAException if the resource was not able to enlisted.
     */
    public final void enlistLocalXAResource(LocalXAResourceWrapper resource) throws XAException {

        if (logger.isLoggable(_5952_LEVEL)) {
            logger.log(_5952_LEVEL, _5952, new Object[] { resource, this });
        }

        // If this throws because a local resource is already set, the new resource is never
        // started.
        setLocalXAResource(resource);

        // start the non-XA resource without an Xid
        resource.start(null, 0);
    }

    /**
	 * get the string representation of the transaction.
	 * @return String representation of transaction..
     */
    public final boolean isTimedOut() {
        return gtid != null && gtid.isActiveTimedOut();
    }

    public final String toString() {
        if (gtid == null)
            return "null transaction";
        // The GTID is appended right after "Transaction" with no separator.
        return new StringBuffer().append("Transaction").append(gtid).toString();
    }

    /**
	 * Flush all the data.
	 * @exception TMException if the coordinator flush was not succeeded
     */
    public final void flush() throws TMException {
        if (logger.isLoggable(_5954_LEVEL)) {
            logger.logp(_5954_LEVEL, "TransactionImpl", "flush", _5954, coord);
        }

        // flush coordinator
        coord.flush();

        if (logger.isLoggable(_5955_LEVEL)) {
            logger.logp(_5955_LEVEL, "TransactionImpl", "flush", _5955, coord);
        }
    }
}
