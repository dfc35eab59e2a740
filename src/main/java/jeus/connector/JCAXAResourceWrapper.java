/*
 * Wraps a connector XAResource so that the transaction can finish after the branch has left it.
 * enforceEnd either ends a branch still in the transaction with TMSUCCESS or sets
 * usingControlConnection. While that flag is set, prepare, commit and rollback take a control
 * connection from conMan and use its XAResource in place of the original. That connection is held
 * from prepare until commit or rollback and is returned in their finally blocks, or at once when
 * prepare votes read-only.
 */
package jeus.connector;

import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.security.auth.Subject;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.JeusXAException;
import jeus.transaction.resources.XAResourceWrapper;
import jeus.util.Logger;

/**
 * This class is a subclass of XAResourceWrapper. Once the wrapped
 * resource has left the transaction, prepare, commit and rollback
 * are done through a control connection of the connection manager.
 *
 */
public class JCAXAResourceWrapper extends XAResourceWrapper {
    /**
     * Set only by enforceEnd and cleared each time the control connection is handed back.
     */
    private boolean usingControlConnection = false;
    private ConnectionManagerImpl conMan;
    private ManagedConnection manCon;
    private Subject sub;
    private ConnectionRequestInfo cxRequestInfo;

    /**
     * The constructor.
     *
     * @param resource the underlying XAResource object.
     */
    public JCAXAResourceWrapper(XAResource resource, ConnectionManagerImpl conMan,
                                Subject sub, ConnectionRequestInfo cxRequestInfo) {
        super(resource);
        this.conMan = conMan;
        this.sub = sub;
        this.cxRequestInfo = cxRequestInfo;
    }

    public void commit(Xid xid, boolean onePhase) throws XAException {
        try {
            // A one-phase commit has no prior prepare, so it fetches the control connection
            // itself; a two-phase commit uses the one that prepare obtained.
            if (onePhase && usingControlConnection) {
                manCon = conMan.getControlConnection(cxRequestInfo, sub);
                resource = manCon.getXAResource();
            }

            resource.commit(xid, onePhase);
        } catch (XAException ex) {
            // XAException is rethrown unchanged so that its error code reaches the transaction
            // manager; other failures become 14040.
            throw ex;
        } catch (Throwable t) {
            throw new JeusXAException(14040, t);
        } finally {
            if (usingControlConnection) {
                usingControlConnection = false;
                conMan.closeControlConnection(manCon);
                manCon = null;
            }
        }
    }

    public void enforceEnd() {
        try {
            if (inTx) {
                end(xid, XAResource.TMSUCCESS);
            } else {
                usingControlConnection = true;
            }
        } catch (Throwable t) {
            Logger.log(14041, t, 3);
        }
    }

    public int prepare(Xid xid) throws XAException {
        // -100 is neither XA_OK nor XA_RDONLY, so if prepare throws, the finally block keeps the
        // control connection.
        int result = -100;

        try {
            if (usingControlConnection) {
                manCon = conMan.getControlConnection(cxRequestInfo, sub);
                resource = manCon.getXAResource();
            }

            result = resource.prepare(xid);

            return result;
        } catch (XAException ex) {
            throw ex;
        } catch (Throwable t) {
            throw new JeusXAException(14042, t);
        } finally {
            // A read-only vote ends the branch with no commit or rollback to follow, so the
            // control connection is returned here; otherwise it is kept for the second phase.
            if (result == XAResource.XA_RDONLY && usingControlConnection) {
                usingControlConnection = false;
                conMan.closeControlConnection(manCon);
                manCon = null;
            }
        }
    }

    public void rollback(Xid xid) throws XAException {
        try {
            // Reuses the connection held since prepare and fetches a new one only if none is held.
            if (usingControlConnection && manCon == null) {
                manCon = conMan.getControlConnection(cxRequestInfo, sub);
                resource = manCon.getXAResource();
            }

            resource.rollback(xid);
        } catch (XAException ex) {
            throw ex;
        } catch (Throwable t) {
            throw new JeusXAException(14043, t);
        } finally {
            if (usingControlConnection) {
                usingControlConnection = false;
                conMan.closeControlConnection(manCon);
                manCon = null;
            }
        }
    }
}
