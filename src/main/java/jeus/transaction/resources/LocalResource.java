/*
 * Pairs one XAResource with one Xid and runs each completion step for the transaction manager,
 * turning the XA outcome into a small numeric result. Each of prepare, commit, rollback and
 * onePhaseCommit locks the resource object around a single XA call, catches every Throwable from
 * it, and logs the outcome. XAER_RMFAIL or XAER_RMERR failures are handed to
 * TMServer.addFailedLocalResource with a byte that marks the step: 0 for prepare, 1 for commit, 2
 * for rollback and 3 for one-phase commit. A resource flagged as local-XA at construction skips
 * the XA prepare entirely.
 */
package jeus.transaction.resources;

import java.util.logging.Level;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.TMServer;
import jeus.transaction.util.XidToString;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM2;

public final class LocalResource {
    private static final transient JeusLogger logger =
            (JeusLogger) JeusLogger.getLogger("jeus.transaction");

    /**
     * Not final: setXAResource may replace it, and every later call, as well as the lock those
     * calls take, then uses the new object.
     */
    private XAResource resource;
    private final Xid xid;

    /**
     * When true, prepare returns 5 without calling the resource.
     */
    private final boolean isLocalXA;

    public LocalResource(XAResource resource, Xid xid, boolean isLocalXA) {
        if (logger.isLoggable(JeusMessage_TM2._4401_LEVEL))
            logger.logp(JeusMessage_TM2._4401_LEVEL, "LocalResource", "<init>",
                    JeusMessage_TM2._4401, new Object[]{resource, xid, isLocalXA ? "local transaction resource enlisted in xa context" : ""});

        this.resource = resource;
        this.xid = xid;
        this.isLocalXA = isLocalXA;
    }

    /**
     * The Xid stays the same, so the new resource is driven with the branch given at construction.
     */
    public void setXAResource(XAResource resource) {
        if (logger.isLoggable(JeusMessage_TM2._4402_LEVEL))
            logger.logp(JeusMessage_TM2._4402_LEVEL, "LocalResource", "setXAResource",
                    JeusMessage_TM2._4402, resource);

        this.resource = resource;
    }

    public XAResource getXAResource() {
        if (logger.isLoggable(JeusMessage_TM2._4403_LEVEL))
            logger.logp(JeusMessage_TM2._4403_LEVEL, "LocalResource", "getXAResource",
                    JeusMessage_TM2._4403, resource);

        return resource;
    }

    public void enforceEnd() {
        if (logger.isLoggable(JeusMessage_TM2._4404_LEVEL))
            logger.logp(JeusMessage_TM2._4404_LEVEL, "LocalResource", "enforceEnd",
                    JeusMessage_TM2._4404, resource);

        // Only a JeusXAResource has an enforceEnd to call; any other resource type only produces a
        // console warning.
        if (resource instanceof JeusXAResource) {
            try {
                ((JeusXAResource) resource).enforceEnd();
            } catch (XAException e) {
                // The resource logged the failed end and marked its branch to be rolled back;
                // its prepare answers for it.
            }
        } else {
            System.out.println("***** warning : other type is comming : " + resource.getClass());
        }
    }

    /**
     * Results are 5 for a local-XA resource, 0 for XA_OK, 2 for XA_RDONLY, and 1 for any exception
     * or unknown return value.
     */
    public int prepare() {
        if (logger.isLoggable(JeusMessage_TM2._4405_LEVEL))
            logger.logp(JeusMessage_TM2._4405_LEVEL, "LocalResource", "prepare",
                    JeusMessage_TM2._4405, new Object[]{resource, xid});

        if (isLocalXA) {
            if (logger.isLoggable(JeusMessage_TM2._4406_LEVEL))
                logger.logp(JeusMessage_TM2._4406_LEVEL, "LocalResource", "prepare", JeusMessage_TM2._4406);

            return 5;
        }

        int response;
        try {
            // Locking the resource object keeps this call from interleaving with other calls that
            // lock the same XAResource.
            synchronized (resource) {
                response = resource.prepare(xid);
            }
        } catch (Throwable ex) {
            // Only XAER_RMFAIL and XAER_RMERR are registered as failed resources; a rollback code
            // such as XA_RBROLLBACK is only logged, though it still yields 1.
            if (ex instanceof XAException) {
                XAException xae = (XAException) ex;
                if ((xae.errorCode == XAException.XAER_RMFAIL) || (xae.errorCode == XAException.XAER_RMERR)) {
                    TMServer.addFailedLocalResource(this, (byte) 0);
                }
                if (logger.isLoggable(JeusMessage_TM2._4407_LEVEL))
                    logger.logp(JeusMessage_TM2._4407_LEVEL, "LocalResource", "prepare",
                            JeusMessage_TM2._4407, new Object[]{XidToString.getXAErrorCode(xae.errorCode), resource, xid}, xae);
            } else if (logger.isLoggable(JeusMessage_TM2._4408_LEVEL)) {
                logger.logp(JeusMessage_TM2._4408_LEVEL, "LocalResource", "prepare",
                        JeusMessage_TM2._4408, new Object[]{resource, xid}, ex);
            }
            return 1;
        }

        if (response == XAResource.XA_OK) {
            if (logger.isLoggable(JeusMessage_TM2._4409_LEVEL))
                logger.logp(JeusMessage_TM2._4409_LEVEL, "LocalResource", "prepare",
                        JeusMessage_TM2._4409, resource);

            return 0;
        } else if (response == XAResource.XA_RDONLY) {
            if (logger.isLoggable(JeusMessage_TM2._4410_LEVEL))
                logger.logp(JeusMessage_TM2._4410_LEVEL, "LocalResource", "prepare",
                        JeusMessage_TM2._4410, resource);

            return 2;
        } else {
            // Logged at SEVERE without a level check, because a value other than XA_OK or
            // XA_RDONLY breaks the XA contract.
            logger.log(Level.SEVERE, "Unknown return value for prepare : " + response);

            return 1;
        }
    }

    /**
     * Drives the second phase with onePhase false and returns 3 on success or 4 on any failure;
     * heuristic codes such as XA_HEURRB also give 4 but are not registered.
     */
    public byte commit() {
        if (logger.isLoggable(JeusMessage_TM2._4411_LEVEL))
            logger.logp(JeusMessage_TM2._4411_LEVEL, "LocalResource", "commit",
                    JeusMessage_TM2._4411, new Object[]{resource, xid});

        byte response;

        try {
            synchronized (resource) {
                resource.commit(xid, false);
            }

            response = 3;
            if (logger.isLoggable(JeusMessage_TM2._4412_LEVEL))
                logger.logp(JeusMessage_TM2._4412_LEVEL, "LocalResource", "commit",
                        JeusMessage_TM2._4412, resource);

            return response;
        } catch (Throwable ex) {
            if (ex instanceof XAException) {
                XAException xae = (XAException) ex;
                if ((xae.errorCode == XAException.XAER_RMFAIL) || (xae.errorCode == XAException.XAER_RMERR)) {
                    TMServer.addFailedLocalResource(this, (byte) 1);
                }
                if (logger.isLoggable(JeusMessage_TM2._4413_LEVEL))
                    logger.logp(JeusMessage_TM2._4413_LEVEL, "LocalResource", "commit",
                            JeusMessage_TM2._4413, new Object[]{XidToString.getXAErrorCode(xae.errorCode), resource, xid}, xae);
            } else if (logger.isLoggable(JeusMessage_TM2._4414_LEVEL)) {
                logger.logp(JeusMessage_TM2._4414_LEVEL, "LocalResource", "commit",
                        JeusMessage_TM2._4414, new Object[]{resource, xid}, ex);
            }

            response = 4;
        }

        return response;
    }

    /**
     * On success the caller's own response comes back unchanged, so the caller decides the success
     * code; for example, rollback((byte) 2) returns 2, but returns 4 if the rollback throws.
     */
    public byte rollback(byte response) {
        if (logger.isLoggable(JeusMessage_TM2._4415_LEVEL))
            logger.logp(JeusMessage_TM2._4415_LEVEL, "LocalResource", "rollback",
                    JeusMessage_TM2._4415, new Object[]{resource, xid});

        try {
            synchronized (resource) {
                resource.rollback(xid);
            }
            if (logger.isLoggable(JeusMessage_TM2._4416_LEVEL))
                logger.logp(JeusMessage_TM2._4416_LEVEL, "LocalResource", "rollback",
                        JeusMessage_TM2._4416, resource);
        } catch (Throwable ex) {
            if (ex instanceof XAException) {
                XAException xae = (XAException) ex;
                if ((xae.errorCode == XAException.XAER_RMFAIL) || (xae.errorCode == XAException.XAER_RMERR)) {
                    TMServer.addFailedLocalResource(this, (byte) 2);
                }
                if (logger.isLoggable(JeusMessage_TM2._4417_LEVEL))
                    logger.logp(JeusMessage_TM2._4417_LEVEL, "LocalResource", "rollback",
                            JeusMessage_TM2._4417, new Object[]{XidToString.getXAErrorCode(xae.errorCode), resource, xid}, xae);
            } else if (logger.isLoggable(JeusMessage_TM2._4418_LEVEL)) {
                logger.logp(JeusMessage_TM2._4418_LEVEL, "LocalResource", "rollback",
                        JeusMessage_TM2._4418, new Object[]{resource, xid}, ex);
            }

            response = 4;
        }

        return response;
    }

    /**
     * Returns 0 on success, 1 when the resource reports any XA_RB* rollback code, and 4 for every
     * other failure. For example, XA_RBTIMEOUT gives 1, while XAER_RMFAIL is registered with byte
     * 3 and gives 4.
     */
    public byte onePhaseCommit() {
        if (logger.isLoggable(JeusMessage_TM2._4419_LEVEL))
            logger.logp(JeusMessage_TM2._4419_LEVEL, "LocalResource", "onePhaseCommit",
                    JeusMessage_TM2._4419, new Object[]{resource, xid});

        try {
            synchronized (resource) {
                resource.commit(xid, true);
            }

            if (logger.isLoggable(JeusMessage_TM2._4420_LEVEL))
                logger.logp(JeusMessage_TM2._4420_LEVEL, "LocalResource", "onePhaseCommit",
                        JeusMessage_TM2._4420, resource);
        } catch (Throwable ex) {
            if (ex instanceof XAException) {
                XAException xae = (XAException) ex;
                if ((xae.errorCode == XAException.XAER_RMFAIL) || (xae.errorCode == XAException.XAER_RMERR))
                    TMServer.addFailedLocalResource(this, (byte) 3);
                if (logger.isLoggable(JeusMessage_TM2._4421_LEVEL))
                    logger.logp(JeusMessage_TM2._4421_LEVEL, "LocalResource", "onePhaseCommit",
                            JeusMessage_TM2._4421, new Object[]{XidToString.getXAErrorCode(xae.errorCode), resource, xid}, xae);

                int code = ((XAException) ex).errorCode;

                // any rollback code means the resource rolled the work back
                if (code == XAException.XA_RBOTHER || code == XAException.XA_RBPROTO
                        || code == XAException.XA_RBTIMEOUT || code == XAException.XA_RBROLLBACK
                        || code == XAException.XA_RBCOMMFAIL || code == XAException.XA_RBDEADLOCK
                        || code == XAException.XA_RBINTEGRITY || code == XAException.XA_RBTRANSIENT)
                    return 1;
            } else if (logger.isLoggable(JeusMessage_TM2._4422_LEVEL)) {
                logger.logp(JeusMessage_TM2._4422_LEVEL, "LocalResource", "onePhaseCommit",
                        JeusMessage_TM2._4422, new Object[]{resource, xid}, ex);
            }
            // Reached for non-XA exceptions and for XA codes outside the rollback range, heuristic
            // ones included.
            return 4;
        }

        return 0;
    }

    /**
     * Delegates to the current resource, so the text changes after setXAResource.
     */
    public String toString() {
        return resource.toString();
    }

    public Xid getXid() {
        return xid;
    }

    public boolean isLocalXA() {
        return isLocalXA;
    }
}
