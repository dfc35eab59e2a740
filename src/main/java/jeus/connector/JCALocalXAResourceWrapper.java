/*
 * Presents a connector's LocalTransaction as an XA resource: start begins the local transaction,
 * commit accepts only one-phase requests, and rollback delegates. After a commit or rollback, the
 * registered ConnectionHelper listeners are told through globalTxCommitted. The wrapper also hands
 * out further connection handles from the same ManagedConnection.
 */
package jeus.connector;

import java.util.Enumeration;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.security.auth.Subject;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.transaction.JeusXAException;
import jeus.transaction.resources.LocalXAResourceWrapper;

/**
 * The class is a subclass of LocalXAResourceWrapper. 
 * It implements XAResource for Java Connector Architecture.
 *
 */
public final class JCALocalXAResourceWrapper extends LocalXAResourceWrapper {
    private LocalTransaction demarcator;
    private ConnectionHelper helper;
    private Object con;
    /**
     * Starts with the helper given to the constructor. addCommitListener does not filter
     * duplicates, so a helper added twice is notified twice.
     */
    private Vector listeners = new Vector();
    private ManagedConnection manCon;
    private Subject sub;
    private ConnectionRequestInfo cxRequestInfo;

    /**
     * @param demarcator LocalTransaction object from javax.resource.spi package.
     * @param helper ConnectionHelper notified when the transaction completes.
     * @param con the underlying connection object.
     * @param manCon ManagedConnection object from javax.resource.spi package.
     * @param sub Security information for the given datasource.
     * @param cxRequestInfo ConnectionRequestInfo object from 
     * 						javax.resource.spi package.
     */
    public JCALocalXAResourceWrapper(LocalTransaction demarcator, ConnectionHelper helper,
                                     Object con, ManagedConnection manCon, Subject sub, ConnectionRequestInfo cxRequestInfo) {
        this.demarcator = demarcator;
        this.helper = helper;
        this.con = con;
        this.manCon = manCon;
        this.sub = sub;
        this.cxRequestInfo = cxRequestInfo;
        listeners.add(helper);
    }

    /**
     * Asks the same ManagedConnection for another handle with the stored subject and request info.
     * On each call it registers a new event listener that binds that handle to delegator.
     */
    public Object getConnection(ConnectionHelper delegator) throws ResourceException {
        Object conForDelegate = manCon.getConnection(sub, cxRequestInfo);
        manCon.addConnectionEventListener(new ConnectionEventListenerImpl(delegator, manCon, conForDelegate));
        return conForDelegate;
    }

    public ConnectionRequestInfo getConnectionRequestInfo() {
        return cxRequestInfo;
    }

    /**
     * The xid and flags are ignored; every start begins a new local transaction.
     */
    public void start(Xid xid, int flags) throws XAException {
        try {
            demarcator.begin();
        } catch (Throwable t) {
            throw new JeusXAException(14036, t);
        }
    }

    public void commit(Xid xid, boolean onePhase) throws XAException {
        // Two-phase commit is refused before the try block, so the listeners are not notified in
        // that case.
        if (!onePhase)
            throw new JeusXAException(14037);

        try {
            demarcator.commit();
        } catch (Throwable t) {
            throw new JeusXAException(14038, t);
        } finally {
            // Runs even when the commit failed, so the listeners are told whether or not it
            // succeeded.
            propagateCommitEvent();
        }
    }

    public void rollback(Xid xid) throws XAException {
        try {
            demarcator.rollback();
        } catch (Throwable t) {
            throw new JeusXAException(14039, t);
        } finally {
            propagateCommitEvent();
        }
    }

    /**
     * Does nothing, so the local transaction stays open until commit or rollback.
     */
    public void enforceEnd() {
        //do nothing.
    }

    public void addCommitListener(ConnectionHelper listener) {
        listeners.add(listener);
    }

    /**
     * Called after rollback as well as commit. A failing listener is skipped so that the rest are
     * still notified.
     */
    public void propagateCommitEvent() {
        Enumeration e = listeners.elements();
        while (e.hasMoreElements()) {
            try {
                ((ConnectionHelper) e.nextElement()).globalTxCommitted();
            } catch (Throwable t) {
                // do nothing.
            }
        }
    }
}
