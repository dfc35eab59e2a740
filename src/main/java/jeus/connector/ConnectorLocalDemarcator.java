/*
 * Adapts a connector's LocalTransaction to the XAResource calls a transaction manager makes, so a
 * managed connection without XA support can still be enlisted. start begins the local transaction
 * and only then tells the handler it started under the given Xid. commit accepts only one-phase
 * commits. Once the local call has been tried, commit and rollback report completion to the
 * handler from a finally block, whether it succeeded or failed. Local failures are wrapped in
 * JeusXAException with a numeric code and the original cause, except in rollbackForced, which only
 * logs them.
 */
package jeus.connector;

import javax.resource.spi.LocalTransaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.transaction.JeusXAException;
import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA0;

/**
 * ConnectorLocalDemarcator is XAResource used for demarcation of the connector
 * local transaction
 */
public final class ConnectorLocalDemarcator extends LocalXAResourceWrapper {
    private JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.connector");

    // the local transaction demarcator of the connector
    private LocalTransaction demarcator;

    // mch which is enlisted to transaction by this demarcator
    private ManagedConnectionHandler mch;

    public ConnectorLocalDemarcator(ManagedConnectionHandler mch, LocalTransaction demarcator) {
        this.mch = mch;
        this.demarcator = demarcator;

        if (logger.isLoggable(JeusMessage_JCA0._1251_LEVEL))
            logger.logp(JeusMessage_JCA0._1251_LEVEL, "ConnectorLocalDemarcator", "<init>", JeusMessage_JCA0._1251,
                    mch.getIdentity());
    }

    public void start(Xid xid, int flags) throws XAException {
        if (logger.isLoggable(JeusMessage_JCA0._1252_LEVEL))
            logger.logp(JeusMessage_JCA0._1252_LEVEL, "ConnectorLocalDemarcator", "start", JeusMessage_JCA0._1252,
                    mch.getIdentity());

        // create local transaction
        try {
            // If begin fails, 14036 is thrown and the handler is never told that a transaction
            // started.
            demarcator.begin();
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JCA0._1253_LEVEL))
                logger.logp(JeusMessage_JCA0._1253_LEVEL, "ConnectorLocalDemarcator", "start", JeusMessage_JCA0._1253,
                        mch.getIdentity());

            throw new JeusXAException(14036, t);
        }

        // Reports that a local transaction was started on a
        // ManagedConnection.
        mch.spiLocalTransactionStarted(xid);

        if (logger.isLoggable(JeusMessage_JCA0._1254_LEVEL))
            logger.logp(JeusMessage_JCA0._1254_LEVEL, "ConnectorLocalDemarcator", "start", JeusMessage_JCA0._1254);
    }

    public void enforceEnd() {
    }

    public void commit(Xid xid, boolean onePhase) throws XAException {
        if (logger.isLoggable(JeusMessage_JCA0._1255_LEVEL))
            logger.logp(JeusMessage_JCA0._1255_LEVEL, "ConnectorLocalDemarcator", "commit", JeusMessage_JCA0._1255,
                    mch.getIdentity());

        // A local transaction has no prepare phase, so two-phase commit is refused with 14037
        // before anything runs, and the handler is not told of completion.
        if (!onePhase) {
            if (logger.isLoggable(JeusMessage_JCA0._1256_LEVEL))
                logger.logp(JeusMessage_JCA0._1256_LEVEL, "ConnectorLocalDemarcator", "commit",
                        JeusMessage_JCA0._1256);

            throw new JeusXAException(14037);
        }

        try {
            demarcator.commit();
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JCA0._1257_LEVEL))
                logger.logp(JeusMessage_JCA0._1257_LEVEL, "ConnectorLocalDemarcator", "commit",
                        JeusMessage_JCA0._1257, mch.getIdentity());

            // The handler is still told of completion by the finally block, even though the commit
            // failed.
            throw new JeusXAException(14038, t);
        } finally {
            // Reports that the transaction has ended on a ManagedConnection.
            mch.spiLocalTransactionCompleted();
        }

        if (logger.isLoggable(JeusMessage_JCA0._1258_LEVEL))
            logger.logp(JeusMessage_JCA0._1258_LEVEL, "ConnectorLocalDemarcator", "commit", JeusMessage_JCA0._1258);
    }

    public void rollback(Xid xid) throws XAException {
        if (logger.isLoggable(JeusMessage_JCA0._1259_LEVEL))
            logger.logp(JeusMessage_JCA0._1259_LEVEL, "ConnectorLocalDemarcator", "rollback", JeusMessage_JCA0._1259,
                    mch.getIdentity());

        try {
            demarcator.rollback();
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JCA0._1260_LEVEL))
                logger.logp(JeusMessage_JCA0._1260_LEVEL, "ConnectorLocalDemarcator", "rollback",
                        JeusMessage_JCA0._1260, mch.getIdentity());

            // As in commit, spiLocalTransactionCompleted runs in the finally block before this
            // exception leaves the method.
            throw new JeusXAException(14039, t);
        } finally {
            // Reports that the transaction has ended on a ManagedConnection.
            mch.spiLocalTransactionCompleted();
        }

        if (logger.isLoggable(JeusMessage_JCA0._1261_LEVEL))
            logger.logp(JeusMessage_JCA0._1261_LEVEL, "ConnectorLocalDemarcator", "rollback", JeusMessage_JCA0._1261);
    }

    /**
     * Rolls back the local transaction, only logging a failure.
     */
    public void rollbackForced(Xid xid) {
        if (logger.isLoggable(JeusMessage_JCA0._1262_LEVEL))
            logger.logp(JeusMessage_JCA0._1262_LEVEL, "ConnectorLocalDemarcator", "rollbackForced",
                    JeusMessage_JCA0._1262, mch.getIdentity());

        // Unlike rollback, this path never calls spiLocalTransactionCompleted, and a failed
        // rollback just returns after logging.
        try {
            demarcator.rollback();
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JCA0._1263_LEVEL))
                logger.logp(JeusMessage_JCA0._1263_LEVEL, "ConnectorLocalDemarcator", "rollbackForced",
                        JeusMessage_JCA0._1263, mch.getIdentity());

            return;
        }
        if (logger.isLoggable(JeusMessage_JCA0._1264_LEVEL))
            logger.logp(JeusMessage_JCA0._1264_LEVEL, "ConnectorLocalDemarcator", "rollbackForced",
                    JeusMessage_JCA0._1264);
    }

    /**
     * The handler given to the constructor, which this demarcator enlists.
     */
    public ManagedConnectionHandler getManagedConnectionHandler() {
        return mch;
    }
}
