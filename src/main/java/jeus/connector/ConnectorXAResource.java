/*
 * Wraps one managed connection's XAResource so that the transaction manager's calls reach the
 * resource while the owning ManagedConnectionHandler hears when a global transaction begins and
 * ends. start runs the superclass and then notifies the handler. commit and rollback call the
 * wrapped resource directly and report completion whether or not they succeed, while prepare only
 * delegates. Any failure is logged with the handler's identity and rethrown as a JeusXAException
 * carrying the original as cause.
 */
package jeus.connector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.JeusXAException;
import jeus.transaction.resources.XAResourceWrapper;
import jeus.util.logging.JeusLogger;

import static jeus.util.message.JeusMessage_JCA0.*;

/**
 *
 * This class is subclass of XAResourceWrapper
 * wrapping the XAResource from ManagedConnection.
 *
 * When commit or rollback method is called, internally it invokes
 * ManagedConnectionHandler.globalTransactionCompleted method.
 *
 */
public class ConnectorXAResource extends XAResourceWrapper {
    /**
     * Handler told of start and completion; it also supplies the identity written to each log
     * entry.
     */
    private ManagedConnectionHandler mch;
    private JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.connector");

    public ConnectorXAResource(ManagedConnectionHandler mch, XAResource xaResource) {
        super(xaResource);
        this.mch = mch;
        if (logger.isLoggable(_1351_LEVEL)) {
            logger.logp(_1351_LEVEL, "ConnectorXAResource", "<init>", _1351, mch.getIdentity());
        }
    }

    public void start(Xid xid, int flags) throws XAException {
        if (logger.isLoggable(_1352_LEVEL)) {
            logger.logp(_1352_LEVEL, "ConnectorXAResource", "start", _1352, mch.getIdentity());
        }

        // The superclass call comes first, so if it throws, the handler is never told the
        // transaction started.
        super.start(xid, flags);
        mch.globalTransactionStarted(xid);
        if (logger.isLoggable(_1353_LEVEL)) {
            logger.logp(_1353_LEVEL, "ConnectorXAResource", "start", _1353);
        }
    }

    public void commit(Xid xid, boolean onePhase) throws XAException {
        if (logger.isLoggable(_1354_LEVEL)) {
            logger.logp(_1354_LEVEL, "ConnectorXAResource", "commit", _1354, mch.getIdentity());
        }

        // Any Throwable from the resource, including an XAException, becomes a new JeusXAException
        // with the original as cause, and the finally block reports completion to the handler on
        // both the success and the failure path.
        try {
            resource.commit(xid, onePhase);
        } catch (Throwable t) {
            logger.log(_1365_LEVEL, _1365, mch.getIdentity(), t);
            throw new JeusXAException(14040, t);
        } finally {
            mch.globalTransactionCompleted();
        }

        if (logger.isLoggable(_1355_LEVEL)) {
            logger.logp(_1355_LEVEL, "ConnectorXAResource", "commit", _1355);
        }
    }

	public void rollback(Xid xid) throws XAException {
        if (logger.isLoggable(_1360_LEVEL)) {
            logger.logp(_1360_LEVEL, "ConnectorXAResource", "rollback", _1360, mch.getIdentity());
        }

        // Same wrapping and always-run completion as commit, with a different number passed to
        // JeusXAException.
        try {
            resource.rollback(xid);
        } catch (Throwable t) {
            logger.log(_1364_LEVEL, _1364, mch.getIdentity(), t);
            throw new JeusXAException(14043, t);
        } finally {
            mch.globalTransactionCompleted();
        }

        if (logger.isLoggable(_1361_LEVEL)) {
            logger.logp(_1361_LEVEL, "ConnectorXAResource", "rollback", _1361);
        }
	}

    /**
     * If the current global transaction hasn't called end method,
     * this method ends it with TMSUCCESS.
     */
    public void enforceEnd() {
        // inTx and xid are inherited state; with no open association there is nothing to end.
        if (!this.inTx) {
            return;
        }

        try{
            if (logger.isLoggable(_1356_LEVEL)) {
                logger.logp(_1356_LEVEL, "ConnectorXAResource", "enforceEnd", _1356, mch.getIdentity());
            }

            end(xid, XAResource.TMSUCCESS);

            if (logger.isLoggable(_1357_LEVEL)) {
                logger.logp(_1357_LEVEL, "ConnectorXAResource", "enforceEnd", _1357);
            }

        }catch(Throwable t){ //just regard success
            logger.log(_1362_LEVEL, _1362, mch.getIdentity(), t);
        }
    }

    /**
     * Unlike commit and rollback, prepare does not report completion, because a prepared branch
     * still awaits commit or rollback.
     */
    public int prepare(Xid xid) throws XAException {
        if (logger.isLoggable(_1358_LEVEL)) {
            logger.logp(_1358_LEVEL, "ConnectorXAResource", "prepare", _1358, mch.getIdentity());
        }

        try {
            int result = resource.prepare(xid);
            if (logger.isLoggable(_1359_LEVEL)) {
                logger.logp(_1359_LEVEL, "ConnectorXAResource", "prepare", _1359);
            }

            return result;
        } catch (Throwable t) {
            logger.log(_1363_LEVEL, _1363, mch.getIdentity(), t);
            throw new JeusXAException(14042, t);
        }
    }

}
