/*
 * Forwards completion requests for one transaction to a single remote transaction manager, through
 * a link that the link manager hands out on every call. Each method that takes a long id logs its
 * entry with the target server and the GTID, calls the link operation of the same name, and turns
 * a ConnectorException into a TMException. The XAResource commit and rollback send
 * resourceCompletion over the same link and turn any vote other than XA_OK into an XAException.
 * recover asks the link for its Xids. The remaining XA methods do nothing or return fixed values.
 * The only state is the two final fields set by the constructor.
 */
package jeus.transaction.root;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.net.ConnectorException;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.comm.TMLinkManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM2;

/**
 * This class represents a local resource to be committed with this local
 * coordinator, and forwards the completion requests to the remote coordinator
 * over the link provided by the link manager.
 *
 * @see javax.transaction.xa.XAResource
 */
public final class CoordinatorResource implements XAResource {
    /**
     * Shared by all instances. Every call is guarded by isLoggable, so the argument arrays and the
     * getGTID lookups are built only when that level is enabled.
     */
    private static final transient JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");

    /**
     * Used for two things: to get the link to tmServer on every request, and to map an ltid to its
     * GTID for log messages.
     */
    private final TMLinkManager manager;
    /**
     * Every forwarded request goes to this server, and toString prints it.
     */
    private final TMInfo tmServer;

    /**
     * Neither argument is checked here. A null manager or tmServer only surfaces when a method
     * first uses it.
     */
    public CoordinatorResource(TMLinkManager manager, TMInfo tmServer) {
        this.manager = manager;
        this.tmServer = tmServer;
    }

    // ////////////////////////////////////////////////////////////////
    // methods for set up
    // ////////////////////////////////////////////////////////////////

    /** @return the id of coordinator */
    public final TMInfo getTMServer() {
        // Logs the lookup, then returns the same instance that was passed to the constructor.
        if (logger.isLoggable(JeusMessage_TM2._4002_LEVEL)) {
            logger.logp(JeusMessage_TM2._4002_LEVEL, "CoordinatorResource", "getTMServer", JeusMessage_TM2._4002,
                    tmServer);
        }

        return tmServer;
    }

    // ////////////////////////////////////////////////////////////////
    // methods for execution
    // ////////////////////////////////////////////////////////////////

    /**
     * requests the prepare for the GTID specified by <code>ltid</code>.
     *
     * @param ltid a Local Transaction Identifier of the Local Transaction
     *             Manager
     */
    public final void prepare(long ltid) throws TMException {
        if (logger.isLoggable(JeusMessage_TM2._4003_LEVEL)) {
            logger.logp(JeusMessage_TM2._4003_LEVEL, "CoordinatorResource", "prepare", JeusMessage_TM2._4003, new Object[]{tmServer, manager.getGTID(ltid)});
        }

        // The link is fetched on each request rather than kept in a field, so whatever link the
        // manager returns at call time is the one used.
        try {
            manager.getLink(tmServer).prepare(ltid);
        } catch (ConnectorException e) {
            // Callers see only TMException, with the connector failure as its cause. Because the
            // throw leaves the method, the exit log below is skipped on failure.
            throw new TMException(e);
        }

        // Reached only when the remote prepare returned normally.
        if (logger.isLoggable(JeusMessage_TM2._4004_LEVEL)) {
            logger.logp(JeusMessage_TM2._4004_LEVEL, "CoordinatorResource", "prepare", JeusMessage_TM2._4004);
        }
    }

    /**
     * requests the commit for the GTID specified by <code>ltid</code>.
     *
     * @param ltid a Local Transaction Identifier of the Local Transaction
     *             Manager
     */
    public final void commit(long ltid) throws TMException {
        if (logger.isLoggable(JeusMessage_TM2._4005_LEVEL)) {
            logger.logp(JeusMessage_TM2._4005_LEVEL, "CoordinatorResource", "commit", JeusMessage_TM2._4005, new Object[]{tmServer, manager.getGTID(ltid)});
        }
        // Follows the same pattern as prepare. Nothing here checks that prepare ran first, so the
        // order of calls is left to the caller and the remote side.
        try {
            manager.getLink(tmServer).commit(ltid);
        } catch (ConnectorException e) {
            throw new TMException(e);
        }

        if (logger.isLoggable(JeusMessage_TM2._4006_LEVEL)) {
            logger.logp(JeusMessage_TM2._4006_LEVEL, "CoordinatorResource", "commit", JeusMessage_TM2._4006);
        }
    }

    /**
     * requests the rollback for the GTID specified by <code>ltid</code>.
     *
     * @param ltid a Local Transaction Identifier of the Local Transaction
     *             Manager
     */
    public final void rollback(long ltid) throws TMException {
        if (logger.isLoggable(JeusMessage_TM2._4007_LEVEL)) {
            logger.logp(JeusMessage_TM2._4007_LEVEL, "CoordinatorResource", "rollback", JeusMessage_TM2._4007, new Object[]{tmServer, manager.getGTID(ltid)});
        }

        try {
            manager.getLink(tmServer).rollback(ltid);
        } catch (ConnectorException e) {
            throw new TMException(e);
        }

        if (logger.isLoggable(JeusMessage_TM2._4008_LEVEL)) {
            logger.logp(JeusMessage_TM2._4008_LEVEL, "CoordinatorResource", "rollback", JeusMessage_TM2._4008);
        }
    }

    /**
     * requests the one phase commit for the GTID specified by <code>ltid</code>.
     *
     * @param ltid a Local Transaction Identifier of the Local Transaction
     *             Manager
     */
    public final void onePhaseCommit(long ltid) throws TMException {
        if (logger.isLoggable(JeusMessage_TM2._4009_LEVEL)) {
            logger.logp(JeusMessage_TM2._4009_LEVEL, "CoordinatorResource", "onePhaseCommit", JeusMessage_TM2._4009, new Object[]{tmServer, manager.getGTID(ltid)});
        }

        try {
            // The remote side receives a single commit request, with no separate prepare sent from
            // this class.
            manager.getLink(tmServer).onePhaseCommit(ltid);
        } catch (ConnectorException e) {
            throw new TMException(e);
        }

        if (logger.isLoggable(JeusMessage_TM2._4010_LEVEL)) {
            logger.logp(JeusMessage_TM2._4010_LEVEL, "CoordinatorResource", "onePhaseCommit", JeusMessage_TM2._4010);
        }
    }

    /**
     * notifies the remote coordinator of the registration result for the
     * transaction specified by <code>ltid</code>.
     *
     * @param ltid         a Local Transaction Identifier of the Local Transaction
     *                     Manager
     * @param activateFlag the registration result passed to the remote side
     * @throws TMException if the link to the remote coordinator fails
     */
    public final void registered(long ltid, boolean activateFlag) throws TMException {
        if (logger.isLoggable(JeusMessage_TM2._4011_LEVEL)) {
            logger.logp(JeusMessage_TM2._4011_LEVEL, "CoordinatorResource", "registered", JeusMessage_TM2._4011, new Object[]{tmServer, manager.getGTID(ltid)});
        }

        try {
            // activateFlag is passed through unchanged. This class neither reads nor stores it.
            manager.getLink(tmServer).registered(ltid, activateFlag);
        } catch (ConnectorException e) {
            throw new TMException(e);
        }

        if (logger.isLoggable(JeusMessage_TM2._4012_LEVEL)) {
            logger.logp(JeusMessage_TM2._4012_LEVEL, "CoordinatorResource", "registered", JeusMessage_TM2._4012);
        }
    }

    public final void commitLocalXAResource(long ltid) throws TMException {
        if (logger.isLoggable(JeusMessage_TM2._4013_LEVEL)) {
            logger.logp(JeusMessage_TM2._4013_LEVEL, "CoordinatorResource", "commitLocalXAResource", JeusMessage_TM2._4013, new Object[]{tmServer, manager.getGTID(ltid)});
        }

        // Forwards to the link operation of the same name and wraps failures in the same way as
        // the other long-id methods.
        try {
            manager.getLink(tmServer).commitLocalXAResource(ltid);
        } catch (ConnectorException e) {
            throw new TMException(e);
        }

        if (logger.isLoggable(JeusMessage_TM2._4014_LEVEL)) {
            logger.logp(JeusMessage_TM2._4014_LEVEL, "CoordinatorResource", "commitLocalXAResource", JeusMessage_TM2._4014);
        }
    }

    public final void beforeCompletion(long ltid) throws TMException {
        if (logger.isLoggable(JeusMessage_TM2._4015_LEVEL)) {
            logger.logp(JeusMessage_TM2._4015_LEVEL, "CoordinatorResource", "beforeCompletion", JeusMessage_TM2._4015, new Object[]{tmServer, manager.getGTID(ltid)});
        }

        // Follows the same pattern: log, forward the ltid, and turn a connector failure into
        // TMException.
        try {
            manager.getLink(tmServer).beforeCompletion(ltid);
        } catch (ConnectorException e) {
            throw new TMException(e);
        }

        if (logger.isLoggable(JeusMessage_TM2._4016_LEVEL)) {
            logger.logp(JeusMessage_TM2._4016_LEVEL, "CoordinatorResource", "beforeCompletion", JeusMessage_TM2._4016);
        }
    }

    public final void flush(long ltid) throws TMException {
        if (logger.isLoggable(JeusMessage_TM2._4017_LEVEL)) {
            logger.logp(JeusMessage_TM2._4017_LEVEL, "CoordinatorResource", "flush", JeusMessage_TM2._4017, new Object[]{tmServer, manager.getGTID(ltid)});
        }
        // The same forwarding pattern, applied to the link's flush operation.
        try {
            manager.getLink(tmServer).flush(ltid);
        } catch (ConnectorException e) {
            throw new TMException(e);
        }

        if (logger.isLoggable(JeusMessage_TM2._4018_LEVEL)) {
            logger.logp(JeusMessage_TM2._4018_LEVEL, "CoordinatorResource", "flush", JeusMessage_TM2._4018);
        }
    }

    public final String toString() {
        // Delegates entirely to tmServer, so a null server makes this throw.
        return tmServer.toString();
    }

    // ////////////////////////////////////////////////////////////////
    // implementations for XAResource
    // ////////////////////////////////////////////////////////////////

    public final void commit(Xid xid, boolean onePhase) throws XAException {
        // onePhase is ignored, and true is always sent as the completion flag. If the link returns
        // XA_OK, the method returns normally. Any other code, such as XA_RDONLY, is thrown as an
        // XAException carrying that code.
        try {
            int vote = manager.getLink(tmServer).resourceCompletion(xid, true);

            if (vote != XAResource.XA_OK) {
                throw new XAException(vote);
            }
        } catch (TMException e) {
            // A TMException and a ConnectorException both become XAER_RMERR, and the original
            // exception is not attached.
            throw new XAException(XAException.XAER_RMERR);
        } catch (ConnectorException e) {
            throw new XAException(XAException.XAER_RMERR);
        }

    }

    /**
     * No branch association is tracked, so end has nothing to do.
     */
    public final void end(Xid xid, int flag) throws XAException {
    }

    public final void forget(Xid xid) throws XAException {
    }

    /**
     * Returns 0, and setTransactionTimeout below never accepts a value, so this stays fixed.
     */
    public final int getTransactionTimeout() throws XAException {
        return 0;
    }

    /**
     * Always false, so a transaction manager never treats this resource as the same resource
     * manager as another XAResource.
     */
    public final boolean isSameRM(XAResource xares) throws XAException {
        return false;
    }

    /**
     * Returns 0, which equals XA_OK, without contacting the remote side. The link's prepare is
     * reached only through prepare(long).
     */
    public final int prepare(Xid xid) throws XAException {
        return 0;
    }

    public final Xid[] recover(int flag) throws XAException {
        // The flag argument is ignored. The link's Xid array is returned as given.
        try {
            return manager.getLink(tmServer).recover();
        } catch (ConnectorException e) {
            // Only a connector failure is mapped here, and it becomes XAER_RMERR.
            throw new XAException(XAException.XAER_RMERR);
        }
    }

    public final void rollback(Xid xid) throws XAException {
        try {
            // Mirrors commit(Xid, boolean) but sends false as the completion flag. A non-XA_OK
            // vote is rethrown with its own code.
            int vote = manager.getLink(tmServer).resourceCompletion(xid, false);

            if (vote != XAResource.XA_OK) {
                throw new XAException(vote);
            }
        } catch (ConnectorException e) {
            throw new XAException(XAException.XAER_RMERR);
        } catch (TMException e) {
            throw new XAException(XAException.XAER_RMERR);
        }
    }

    public final boolean setTransactionTimeout(int seconds) {
        // Returning false tells the caller that the timeout was not set.
        return false;
    }

    /**
     * No per-branch state is kept, so start is a no-op.
     */
    public final void start(Xid xid, int flag) {
    }
}
