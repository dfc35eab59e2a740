/*
 * Delegates every XAResource call to a wrapped resource and tracks whether a branch is open, so
 * enforceEnd can close it. start records the Xid and sets inTx only after the delegate's start
 * returns. end clears inTx whether or not the delegate's end throws. enforceEnd calls end with
 * TMSUCCESS on the recorded Xid only while inTx is set. The administrative calls are final and
 * logged, while commit, prepare, rollback, start and enforceEnd stay overridable.
 */
package jeus.transaction.resources;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM4;

public class XAResourceWrapper implements JeusXAResource {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");
    protected XAResource resource;
    /**
     * Set by start and cleared by end; enforceEnd reads it to decide whether a branch still needs
     * ending.
     */
    protected boolean inTx;
    /**
     * The last Xid passed to a successful start; end does not clear it, so getXID still returns it
     * afterwards.
     */
    protected Xid xid;

    public XAResourceWrapper(XAResource resource) {
        if (logger.isLoggable(JeusMessage_TM4._6201_LEVEL))
            logger.logp(JeusMessage_TM4._6201_LEVEL, "XAResourceWrapper", "<init>",
                    JeusMessage_TM4._6201, resource);

        this.resource = resource;
    }

    /**
     * Every Throwable from end is caught and logged without a level check, so callers never see an
     * XAException even though the signature allows one.
     */
    public void enforceEnd() throws XAException {
        if (logger.isLoggable(JeusMessage_TM4._6202_LEVEL))
            logger.logp(JeusMessage_TM4._6202_LEVEL, "XAResourceWrapper", "enforceEnd", JeusMessage_TM4._6202);

        try {
            // Uses the recorded Xid, not one supplied by the caller.
            if (inTx)
                end(xid, TMSUCCESS);
        } catch (Throwable t) {
            logger.logp(JeusMessage_TM4._6203_LEVEL, "XAResourceWrapper", "enforceEnd",
                    JeusMessage_TM4._6203, t);
        }
    }

    /**
     * Plain pass-through that neither logs nor changes inTx; prepare and rollback behave the same
     * way.
     */
    public void commit(Xid xid, boolean onePhase) throws XAException {
        resource.commit(xid, onePhase);
    }

    public final void end(Xid xid, int flags) throws XAException {
        if (logger.isLoggable(JeusMessage_TM4._6204_LEVEL))
            logger.logp(JeusMessage_TM4._6204_LEVEL, "XAResourceWrapper", "end",
                    JeusMessage_TM4._6204, new Object[]{xid, String.valueOf(flags)});

        // The finally clears inTx even when the delegate's end throws, so a failed end is not
        // retried by a later enforceEnd.
        try {
            resource.end(xid, flags);
        } finally {
            inTx = false;
        }

        if (logger.isLoggable(JeusMessage_TM4._6205_LEVEL))
            logger.logp(JeusMessage_TM4._6205_LEVEL, "XAResourceWrapper", "end", JeusMessage_TM4._6205);
    }

    public final void forget(Xid xid) throws XAException {
        if (logger.isLoggable(JeusMessage_TM4._6206_LEVEL))
            logger.logp(JeusMessage_TM4._6206_LEVEL, "XAResourceWrapper", "forget",
                    JeusMessage_TM4._6206, xid);

        resource.forget(xid);
    }

    public final int getTransactionTimeout() throws XAException {
        if (logger.isLoggable(JeusMessage_TM4._6207_LEVEL))
            logger.logp(JeusMessage_TM4._6207_LEVEL, "XAResourceWrapper", "getTransactionTimeout", JeusMessage_TM4._6207);

        int timeout = resource.getTransactionTimeout();
        if (logger.isLoggable(JeusMessage_TM4._6208_LEVEL))
            logger.logp(JeusMessage_TM4._6208_LEVEL, "XAResourceWrapper", "getTransactionTimeout",
                    JeusMessage_TM4._6208, String.valueOf(timeout));

        return timeout;
    }

    public final boolean isSameRM(XAResource xares) throws XAException {
        if (logger.isLoggable(JeusMessage_TM4._6209_LEVEL))
            logger.logp(JeusMessage_TM4._6209_LEVEL, "XAResourceWrapper", "isSameRM", JeusMessage_TM4._6209, xares);

        // A raw XAResource never matches, even one over the same manager, because only another
        // wrapper's delegate can be compared.
        if (!(xares instanceof XAResourceWrapper)) return false;

        // Compares the two delegates, so two wrappers around the same resource manager match.
        boolean equal = resource.isSameRM(((XAResourceWrapper) xares).resource);

        if (logger.isLoggable(JeusMessage_TM4._6210_LEVEL))
            logger.logp(JeusMessage_TM4._6210_LEVEL, "XAResourceWrapper", "isSameRM", JeusMessage_TM4._6210,
                    new Object[]{equal ? "" : "not ", xares});

        return equal;
    }

    public int prepare(Xid xid) throws XAException {
        return resource.prepare(xid);
    }

    public final Xid[] recover(int flag) throws XAException {
        if (logger.isLoggable(JeusMessage_TM4._6211_LEVEL))
            logger.logp(JeusMessage_TM4._6211_LEVEL, "XAResourceWrapper", "recover",
                    JeusMessage_TM4._6211, String.valueOf(flag));

        // The flag passes through unchanged; the count logged next is the length of the delegate's
        // array.
        Xid[] xids = resource.recover(flag);

        if (logger.isLoggable(JeusMessage_TM4._6212_LEVEL))
            logger.logp(JeusMessage_TM4._6212_LEVEL, "XAResourceWrapper", "recover",
                    JeusMessage_TM4._6212, String.valueOf(xids.length));

        return xids;
    }

    public void rollback(Xid xid) throws XAException {
        resource.rollback(xid);
    }

    public final boolean setTransactionTimeout(int seconds) throws XAException {
        if (logger.isLoggable(JeusMessage_TM4._6213_LEVEL))
            logger.logp(JeusMessage_TM4._6213_LEVEL, "XAResourceWrapper", "setTransactionTimeout",
                    JeusMessage_TM4._6213, String.valueOf(seconds));

        boolean set = resource.setTransactionTimeout(seconds);

        if (logger.isLoggable(JeusMessage_TM4._6214_LEVEL))
            logger.logp(JeusMessage_TM4._6214_LEVEL, "XAResourceWrapper", "setTransactionTimeout",
                    JeusMessage_TM4._6214, new Object[]{set ? "" : "not ", String.valueOf(seconds)});

        return set;
    }

    public void start(Xid xid, int flags) throws XAException {
        if (logger.isLoggable(JeusMessage_TM4._6215_LEVEL))
            logger.logp(JeusMessage_TM4._6215_LEVEL, "XAResourceWrapper", "start",
                    JeusMessage_TM4._6215, new Object[]{xid, String.valueOf(flags)});

        // If the delegate's start throws, inTx and xid keep their previous values.
        resource.start(xid, flags);
        inTx = true;
        this.xid = xid;

        if (logger.isLoggable(JeusMessage_TM4._6216_LEVEL))
            logger.logp(JeusMessage_TM4._6216_LEVEL, "XAResourceWrapper", "start", JeusMessage_TM4._6216);
    }

    /**
     * Gives callers the unwrapped resource, which bypasses the inTx tracking.
     */
    public XAResource getDelegate() {
        return resource;
    }

    public final boolean inTx() {
        if (logger.isLoggable(JeusMessage_TM4._6217_LEVEL))
            logger.logp(JeusMessage_TM4._6217_LEVEL, "XAResourceWrapper", "inTx",
                    JeusMessage_TM4._6217, inTx ? "" : "not ");
        return inTx;
    }

    public Xid getXID() {
        if (logger.isLoggable(JeusMessage_TM4._6218_LEVEL))
            logger.logp(JeusMessage_TM4._6218_LEVEL, "XAResourceWrapper", "getXID",
                    JeusMessage_TM4._6218, xid);
        return xid;
    }

    /**
     * Delegates to the wrapped resource, so the wrapper prints the same as its delegate.
     */
    public String toString() {
        return resource.toString();
    }
}
