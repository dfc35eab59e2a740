package jeus.transaction.client;

import java.util.Hashtable;
import java.util.Map;

import javax.transaction.HeuristicMixedException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.xa.Xid;

import jeus.transaction.GTID;
import jeus.transaction.TMConfig;
import jeus.transaction.TMServer;
import jeus.transaction.ThreadContexts;
import jeus.transaction.comm.TMLinkManager;
import jeus.util.properties.JeusNetPropertyValues;
import jeus.util.properties.JeusTMProperties;

/**
 * The transaction manager of a client VM. A client transaction is a RemoteGTID on the thread
 * that began it; it is unspecified until the first remote call makes a server begin it and the
 * reply brings the server's propagation context. Commit and rollback ask that server, the root
 * of the transaction, over a TMLink to complete it.
 */
public final class TMClient {
    /** Whether the client transaction manager has started. */
    public static volatile boolean initialized;

    private static TMLinkManager linkManager;

    /** Transactions waiting for the answer of their root to a remote commit or rollback. */
    private static final Map pending = new Hashtable();

    private TMClient() {
    }

    private static synchronized void init() throws SystemException {
        if (initialized)
            return;
        try {
            if (!TMServer.isInitialized())
                ThreadContexts.initContexts(JeusTMProperties.tmCapacity);
            TMLinkManager manager = new TMLinkManager(TMConfig.nonBlocking, false);
            manager.init(JeusNetPropertyValues.getLocalInetAddress().getAddress(), 0,
                    (int) (System.currentTimeMillis() % Integer.MAX_VALUE), -1, JeusTMProperties.tmMin,
                    JeusTMProperties.tmMax, JeusTMProperties.tmResizingPeriod);
            linkManager = manager;
            initialized = true;
        } catch (Exception e) {
            SystemException se = new SystemException("cannot start the client transaction manager : " + e);
            se.initCause(e);
            throw se;
        }
    }

    /**
     * Begins a transaction on the current thread.
     * 
     * @param xid the Xid of an outside transaction manager's transaction, or null
     * @param timeout in milliseconds
     */
    public static RemoteGTID create(Xid xid, long timeout) throws NotSupportedException, SystemException {
        init();
        RemoteGTID current = getRemoteGTID();
        if (current != null && !current.isInvalid())
            throw new NotSupportedException("nested transactions are not supported");
        RemoteGTID rgtid = new RemoteGTID(xid, timeout);
        ThreadContexts.associateTransactionID(rgtid);
        return rgtid;
    }

    /**
     * The transaction of the current thread, or null.
     */
    public static RemoteGTID getRemoteGTID() {
        GTID gtid = ThreadContexts.getAssociatedTransactionID();
        return gtid instanceof RemoteGTID ? (RemoteGTID) gtid : null;
    }

    /**
     * Takes the propagation context a server replied with: the transaction of the current thread
     * is now the one that server began. Null and unspecified contexts, and contexts for a
     * transaction already specified, change nothing.
     */
    public static void specifyGTID(byte[] ctx) {
        RemoteGTID rgtid = getRemoteGTID();
        if (rgtid == null || rgtid.isInvalid() || !rgtid.isUnspecified())
            return;
        if (ctx == null || ctx.length < 2 || ctx[0] < 0)
            return;
        rgtid.specifyGTID(ctx);
    }

    public static void commit() throws RollbackException, HeuristicMixedException, IllegalStateException,
            SystemException {
        RemoteGTID rgtid = currentTransaction();
        try {
            if (rgtid.isRollbackOnly()) {
                complete(rgtid, false);
                throw new RollbackException("the transaction is marked for rollback");
            }
            switch (complete(rgtid, true)) {
            case 1:
                throw new RollbackException("the transaction is rolled back");
            case 4:
                throw new HeuristicMixedException("the transaction is not completed on every resource");
            default:
                return;
            }
        } finally {
            rgtid.invalidate();
        }
    }

    /**
     * Rolls back rgtid, or the transaction of the current thread when it is null.
     */
    public static void rollback(RemoteGTID rgtid) throws IllegalStateException, SystemException {
        if (rgtid == null)
            rgtid = currentTransaction();
        try {
            complete(rgtid, false);
        } finally {
            rgtid.invalidate();
        }
    }

    /**
     * The answer of a root to a remote commit or rollback.
     */
    public static void remoteCommitResponse(GTID gtid, byte response) {
        RemoteGTID rgtid = (RemoteGTID) pending.get(gtid);
        if (rgtid != null)
            rgtid.collector.received(response);
    }

    private static RemoteGTID currentTransaction() throws IllegalStateException {
        RemoteGTID rgtid = getRemoteGTID();
        if (rgtid == null || rgtid.isInvalid())
            throw new IllegalStateException("the current thread is associated with no transaction");
        return rgtid;
    }

    /**
     * Asks the root of rgtid to commit or roll back and returns its answer: 0 committed, 1 rolled
     * back, 4 not completed everywhere. A transaction no server has begun has nothing to
     * complete.
     */
    private static byte complete(RemoteGTID rgtid, boolean commit) throws SystemException {
        if (rgtid.isUnspecified())
            return (byte) (commit ? 0 : 1);
        rgtid.collector.setTotalNum(1);
        pending.put(rgtid, rgtid);
        try {
            linkManager.getLink(rgtid.getTMInfo()).remoteCommit(rgtid.getLTID(), commit);
            return rgtid.collector.waiting(TMConfig.prepareTO + TMConfig.commitTO);
        } catch (Exception e) {
            SystemException se = new SystemException("cannot complete transaction " + rgtid + " : " + e);
            se.initCause(e);
            throw se;
        } finally {
            pending.remove(rgtid);
        }
    }
}
