package jeus.connector;

import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.transaction.xa.XAResource;

import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.transaction.TMService;
import jeus.transaction.TransactionImpl;
import jeus.transaction.TransactionManagerImpl;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.Logger;

/**
 * The proxy of the actual connection
 */
public class ConnectionHelper {

    /**
     * Connection delegate is getConnection() of
     * ManagedConnection, it can be a
     * javax.sql.Connection, or a
     * javax.resource.cci.Connection, or ...
     */
    public Object delegate = null;
    private ManagedConnection manCon = null;

    /**
     * if a local resource is already enlisted in the current transaction,
     * and this Connection shares it, the following assignment
     * will happen:
     * <pre>
     *
     *     originDelegate = delegate;
     *     delegate = ((JCALocalXAResourceWrapper)rsc).getConnection(this);
     *
     * when TX commited/rollbacked, the delegate will be reset
     * <pre>
     *
     *     delegate = originDelegate;
     *
     * </pre>
     *
     */
    private Object originDelegate = null;

    private TransactionImpl tx = null; // associated <code>TransactionImpl</code>
    private boolean isClosed = false;

    private int txSupport;
    public ConnectionRequestInfo requestInfo = null; // based on who allocated

    private XAResource rscWrapper = null;

    private ConnectionManagerImpl conManager = null; // the <code>ConnectionManagerImpl</code>, this connection comes from

    /**
     * <pre>
     *     false
     *
     *     the close() method should free this ConnectionHelper and it's delegate
     *     to connection manager.
     * </pre>
     *
     * <pre>
     *     true
     *
     *     the close() method should destroy this ConnectionHelper and it's delegate ;
     * </pre>
     *
     */
    private boolean isDisposable = false;

    /**
     * Values for txSupport, as passed to the constructor.
     */
    public final static int NoTransaction = 0;
    public final static int LocalTransaction = 1;
    public final static int XATransaction = 2;

    public ConnectionHelper(Object conn, ManagedConnection manCon,
                            ConnectionRequestInfo requestInfo,
                            ConnectionManagerImpl conManager,
                            int transactionSupport,
                            boolean isDisposable)
            throws ConnectorManagerException {
        try {
            this.delegate = conn;
            this.manCon = manCon;
            this.requestInfo = requestInfo;
            this.conManager = conManager;
            this.txSupport = transactionSupport;
            this.isDisposable = isDisposable;
        } catch (Throwable thr) {
            throw new ConnectorManagerException(14048, thr);
        }
    }

    public void setXAResource(XAResource rsc) {

        rscWrapper = rsc;
    }

    /**
     * Local transaction asked local resource to commit
     *
     */
    public void commitLocalTx() {

        try {
            manCon.getLocalTransaction().commit();
        } catch (Throwable thr) {
            Logger.log(14052, thr, 3);
            throw new JeusRuntimeException(14052, thr);
        }
    }

    public void globalTxCommitted() {

        // When the transaction ends, the original delegate is restored. A handle the application
        // closed during the transaction is released only now.
        tx = null;
        if (originDelegate != null) {
            delegate = originDelegate;
            originDelegate = null;
        }
        if (isClosed) {
            clearupAllResources();
        }
    }

    public void closeByApplication() {

        isClosed = true;
        // With no transaction the connection is released at once. Otherwise release waits for
        // globalTxCommitted. For a local transaction only the flag is set here.
        if (tx == null) {
            clearupAllResources();
        } else if (txSupport == XATransaction) {
            // will reset this.delegate when the transaction completed
            try {
                tx.delistResource(rscWrapper, XAResource.TMSUCCESS);
            } catch (Throwable thr) {
                Logger.log(14055, thr, 3);
            }
        }
    }

    /**
     *
     * destory the connection directly
     *
     */
    public void destroy() {

        // The XA branch is delisted with TMFAIL before the physical connection goes away.
        if (tx != null && txSupport == XATransaction) {
            try {
                tx.delistResource(rscWrapper, XAResource.TMFAIL);
            } catch (Throwable thr) {
                Logger.log(14055, thr, 3);
            }
        }
        isClosed = true;
        // A failure to destroy is ignored, and the connection is still removed from its manager.
        try {
            manCon.destroy();
        } catch (Throwable thr) {
        }
        conManager.removeConnection(requestInfo, manCon);
        manCon = null;
        tx = null;
        requestInfo = null;
        rscWrapper = null;
        conManager = null;
    }

    /**
     * Disposable connections are destroyed. Others are cleaned up and returned to the pool, and if
     * either step fails they are removed and destroyed instead. All references are nulled at the
     * end, so this runs at most once per helper.
     */
    private void clearupAllResources() {

        if (isDisposable) {
            try {
                manCon.destroy();
            } catch (Throwable thr) {
            }
        } else {
            try {
                manCon.cleanup();
                conManager.returnConnection(requestInfo, manCon);
            } catch (Throwable thr) {
                conManager.removeConnection(requestInfo, manCon);
                try {
                    manCon.destroy();
                } catch (Throwable thr1) {
                }
            }
        }
        TMService.delistLocalTransaction(this);
        manCon = null;
        tx = null;
        requestInfo = null;
        rscWrapper = null;
        conManager = null;
    }

    /**
     * check myself status, if there IS already a transaction started,
     * and this connection can be enlisted, do enlist here
     *
     */
    public void checkStatus() {

        // Enlists at most once. tx stays set until globalTxCommitted, clearupAllResources or
        // destroy clears it.
        if (txSupport != NoTransaction && tx == null) {
            try {
                TransactionImpl currTx =
                    (TransactionImpl) TransactionManagerImpl.txManager.getTransaction();
                if (currTx != null) {
                    if (txSupport == XATransaction) {
                        currTx.enlistResource(rscWrapper);
                    } else {
                        LocalXAResourceWrapper rsc = currTx.getLocalXAResource();
                        if (rsc == null) {
                            currTx.enlistLocalXAResource((LocalXAResourceWrapper) rscWrapper);
                        } else {
                            // A second local resource can join only by sharing the one already
                            // enlisted with equal request info. The delegate is then swapped to
                            // that shared connection until the transaction completes.
                            if (rsc instanceof JCALocalXAResourceWrapper &&
                                ((JCALocalXAResourceWrapper) rsc).getConnectionRequestInfo().equals(requestInfo)) {
                                originDelegate = delegate;
                                delegate = ((JCALocalXAResourceWrapper) rsc).getConnection(this);
                                ((JCALocalXAResourceWrapper) rsc).addCommitListener(this);
                            } else {
                                throw new JeusRuntimeException(ErrorMsgManager.getLocalizedString(14011));
                            }
                        }
                    }
                    // Set only after enlistment succeeded.
                    tx = currTx;
                }
            } catch (Throwable thr) {
                // Every failure, including the 14011 rejection above, reaches the caller wrapped
                // as error 14012.
                throw new JeusRuntimeException(14012, thr);
            }
        }
    }
}
