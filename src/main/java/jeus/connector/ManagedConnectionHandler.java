/*
 * Wraps one resource-adapter ManagedConnection for a connection pool: it hands out connection
 * handles, keeps track of them, and enlists the connection in the calling thread's transaction.
 * Each handle is stored in the inherited sharedHandles map and registered with the pool. The
 * close, dissociate, share and teardown paths remove handles from both places. Transaction events
 * are passed to a txState object, and checkCurrentTransaction and spiLazyEnlist choose one of
 * three routes: enlist the local demarcator as last resource, share another handler's local
 * transaction, or enlist the XA resource. Teardown through destroy, shrink or invalidate first
 * marks the handler destroyed, and from then on getConnection, checkStatus and lazy enlistment
 * throw UnavailableException.
 */
package jeus.connector;

import java.lang.reflect.Proxy;
import java.util.Iterator;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.DissociatableManagedConnection;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ResourceAllocationException;
import javax.resource.spi.SharingViolationException;
import javax.resource.spi.UnavailableException;
import javax.security.auth.Subject;
import javax.transaction.xa.Xid;

import jeus.transaction.TransactionImpl;
import jeus.transaction.TransactionManagerImpl;
import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLevel;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_JCA1;

public final class ManagedConnectionHandler extends ManagedConnectionState {
    /**
     * Builds the handler around an already created managed connection and counts it as created in
     * the pool statistics.
     */
    public ManagedConnectionHandler(ManagedConnectionPool mcp, ManagedConnection manCon, boolean disposable, ConnectionRequestInfo reqInfo, Subject subject) throws ResourceException {
        super(mcp, manCon, disposable, reqInfo, subject);
        // txState must exist before anything calls the delegating transaction methods below, so it
        // is assigned first.
        txState = ManagedConnectionTxState.getInitialState(this);
        // The create count goes up before setResources runs. If getLocalTransaction or
        // getXAResource throws, the constructor fails after the count has already increased.
        mcp.getPoolStats().getCreateCount().increase();
        setResources();

        if (logger.isLoggable(JeusMessage_JCA0._1451_LEVEL))
            logger.logp(JeusMessage_JCA0._1451_LEVEL, "ManagedConnectionHandler", "<init>", JeusMessage_JCA0._1451, getIdentity());
    }

    // Creates the local demarcator and/or the XA resource depending on txSupport.
    void setResources() throws ResourceException {
        if (logger.isLoggable(JeusMessage_JCA0._1453_LEVEL))
            logger.logp(JeusMessage_JCA0._1453_LEVEL, "ManagedConnectionHandler", "setResources", JeusMessage_JCA0._1453, getIdentity());

        // A txSupport of 1 or 2 gets a local demarcator. With 0 no resource is created, and
        // checkStatus skips the transaction check entirely.
        if (txSupport == 1 || txSupport == 2) {
            localDemarcator = new ConnectorLocalDemarcator(this, manCon.getLocalTransaction());
        }

        // A txSupport of 2 gets both a local demarcator and an XA resource, so it can take either
        // enlistment route. A value of 3 gets only the XA resource.
        if (txSupport == 2 || txSupport == 3) {
            xaResource = new ConnectorXAResource(this, manCon.getXAResource());
        }
    }

    /**
     * These transaction callbacks only forward to txState. The object currently held there decides
     * what each event means, so their effect depends on earlier events.
     */
    public void rollbackLocalTx() {
        txState.rollbackLocalTx();
    }

    public void cciLocalTransactionStarted() {
        if (logger.isLoggable(JeusMessage_JCA0._1456_LEVEL))
            logger.logp(JeusMessage_JCA0._1456_LEVEL, "ManagedConnectionHandler", "cciLocalTransactionStarted", JeusMessage_JCA0._1456);

        txState.cciLocalTransactionStarted();
    }

    public void cciLocalTransactionCompleted() {
        txState.cciLocalTransactionCompleted();
    }

    public void spiLocalTransactionStarted(Xid xid) {
        txState.spiLocalTransactionStarted(xid);
    }

    public void spiLocalTransactionCompleted() {
        txState.spiLocalTransactionCompleted();
    }

    public void globalTransactionStarted(Xid xid) {
        txState.spiGlobalTransactionStarted(xid);
    }

    public void globalTransactionCompleted() {
        txState.globalTransactionCompleted();
    }

    public boolean lazyEnlist() throws ResourceException {
        return txState.lazyEnlist();
    }

    /*
     * Called when the application closes a connection handle: the handle is
     * removed from this managed connection and the transaction state is cleared.
     */
    public void closeByApplication(Object con) {
        // Closing one handle detaches only that handle and clears the transaction state. The
        // managed connection itself stays alive for reuse.
        if (logger.isLoggable(JeusMessage_JCA0._1464_LEVEL))
            logger.logp(JeusMessage_JCA0._1464_LEVEL, "ManagedConnectionHandler", "closeByApplication", JeusMessage_JCA0._1464,
                    new Object[] { con, getIdentity() });

        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.dev(new StringBuffer("---[NAVIS/ManagedConnectionHandler/closeByApplication] current shared : ")
                    .append(sharedHandles.size()).append(" from : ").append(manCon.hashCode()).toString());
        }

        // A handler that is already torn down has had its handles unregistered by forcedClear, so
        // this returns without touching the pool.
        if (isDestroyed()) {
            if (logger.isLoggable(JeusMessage_JCA0._1465_LEVEL))
                logger.logp(JeusMessage_JCA0._1465_LEVEL, "ManagedConnectionHandler", "closeByApplication", JeusMessage_JCA0._1465, getIdentity());
            return;
        }

        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.dev(new StringBuffer("------ close con : ").append(con.getClass().getName()).append(" : ")
                    .append(con.hashCode()).toString());
        }
        try {
            if (logger.isLoggable(JeusMessage_JCA0._1466_LEVEL))
                logger.logp(JeusMessage_JCA0._1466_LEVEL, "ManagedConnectionHandler", "closeByApplication", JeusMessage_JCA0._1466);

            // The handle is unregistered from the pool and txState is cleared even when the handle
            // is not in this handler's map.
            Object handler = sharedHandles.remove(con);
            if (handler == null) {
                if (logger.isLoggable(JeusLevel.DEV)) {
                    logger.dev("------ requested connetion is not assigned to current managed connection handler");
                }
            } else if (logger.isLoggable(JeusLevel.DEV)) {
                logger.dev(new StringBuffer("------ connection warpper : ").append(handler.getClass().getName())
                        .append(" : ").append(handler.hashCode()).toString());
            }
            mcp.unregisterConnection(con);

            // txState is cleared only after the handle is gone from both the map and the pool
            // registry.
            clear();

            if (logger.isLoggable(JeusMessage_JCA0._1467_LEVEL))
                logger.logp(JeusMessage_JCA0._1467_LEVEL, "ManagedConnectionHandler", "closeByApplication", JeusMessage_JCA0._1467);

        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JCA0._1468_LEVEL))
                logger.logp(JeusMessage_JCA0._1468_LEVEL, "ManagedConnectionHandler", "closeByApplication", JeusMessage_JCA0._1468);

            // Any failure while detaching turns into a full destroy, so a handler in an unknown
            // state is not reused.
            t.printStackTrace();
            destroy();
        }
    }

    /**
     * Clears all handles and transactions, removes this handler from the pool
     * and destroys the underlying managed connection.
     */
    public synchronized void destroy() {
        // Unlike shrink and invalidate, this also removes the handler from the pool, but it leaves
        // the registered event listener attached.
        if (logger.isLoggable(JeusMessage_JCA0._1469_LEVEL))
            logger.logp(JeusMessage_JCA0._1469_LEVEL, "ManagedConnectionHandler", "destroy", JeusMessage_JCA0._1469, getIdentity());

        // forcedClear runs first so the handler is already marked destroyed, and its transactions
        // rolled back, before the managed connection is closed.
        forcedClear();

        mcp.removeConnection(this);
        innerDestroy();

        if (logger.isLoggable(JeusMessage_JCA0._1470_LEVEL))
            logger.logp(JeusMessage_JCA0._1470_LEVEL, "ManagedConnectionHandler", "destroy", JeusMessage_JCA0._1470);
    }

    /**
     * Tears down the managed connection like destroy but does not call mcp.removeConnection. It
     * also detaches the listener, so no further events from this connection reach the pool.
     */
    synchronized void shrink() {
        if (logger.isLoggable(JeusMessage_JCA0._1471_LEVEL))
            logger.logp(JeusMessage_JCA0._1471_LEVEL, "ManagedConnectionHandler", "shrinked", JeusMessage_JCA0._1471, getIdentity());

        forcedClear();
        manCon.removeConnectionEventListener(listener);

        innerDestroy();

        if (logger.isLoggable(JeusMessage_JCA0._1472_LEVEL))
            logger.logp(JeusMessage_JCA0._1472_LEVEL, "ManagedConnectionHandler", "shrinked", JeusMessage_JCA0._1472);
    }

    /**
     * Follows the same steps as shrink: forced clear, listener removal, then physical destroy,
     * while leaving pool membership to the caller.
     */
    synchronized void invalidate() {
        if (logger.isLoggable(JeusMessage_JCA0._1473_LEVEL))
            logger.logp(JeusMessage_JCA0._1473_LEVEL, "ManagedConnectionHandler", "invalidated", JeusMessage_JCA0._1473, getIdentity());

        forcedClear();
        manCon.removeConnectionEventListener(listener);

        innerDestroy();

        if (logger.isLoggable(JeusMessage_JCA0._1474_LEVEL))
            logger.logp(JeusMessage_JCA0._1474_LEVEL, "ManagedConnectionHandler", "invalidated", JeusMessage_JCA0._1474);
    }

    /**
     * Marks this handler destroyed, forcibly rolls back local and global
     * transactions and unregisters all connection handles from the pool.
     */
    private void forcedClear() {
        if (logger.isLoggable(JeusMessage_JCA0._1475_LEVEL))
            logger.logp(JeusMessage_JCA0._1475_LEVEL, "ManagedConnectionHandler", "forcedClear", JeusMessage_JCA0._1475, getIdentity());

        // The destroyed flag is set before the rollbacks, so concurrent getConnection or
        // checkStatus calls fail with UnavailableException instead of using a connection being
        // torn down.
        setDestroyed();
        txState.rollbackLocalTxForced();
        txState.rollbackGlobalTxForced();

        // Every handle still open on this connection is unregistered in one call before the map is
        // emptied.
        mcp.unregisterConnection(sharedHandles.keySet());

        sharedHandles.clear();

        if (logger.isLoggable(JeusMessage_JCA0._1477_LEVEL))
            logger.logp(JeusMessage_JCA0._1477_LEVEL, "ManagedConnectionHandler", "forcedClear", JeusMessage_JCA0._1477);
    }

    /**
     * Every throwable from manCon.destroy is swallowed, so the destroy count is increased whether
     * or not the physical close succeeded.
     */
    private void innerDestroy() {
        try {
            manCon.destroy();
        } catch (Throwable t) {
        }

        mcp.getPoolStats().getDestroyCount().increase();
    }

    /**
     * Resets only the transaction state. Handles and enlistedTx are left to the caller.
     */
    void clear() {
        if (logger.isLoggable(JeusMessage_JCA0._1478_LEVEL))
            logger.logp(JeusMessage_JCA0._1478_LEVEL, "ManagedConnectionHandler", "clear", JeusMessage_JCA0._1478, getIdentity());

        txState.clear();
    }

    // check transaction context
    public void checkStatus(Object handle) throws ResourceException {
        if (logger.isLoggable(JeusMessage_JCA0._1484_LEVEL))
            logger.logp(JeusMessage_JCA0._1484_LEVEL, "ManagedConnectionHandler", "checkStatus", JeusMessage_JCA0._1484, handle);

        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.dev(new StringBuffer("---[NAVIS/ManagedConnectionHandler/checkStatus] handle : ").append(handle)
                    .toString());
        }

        // A destroyed handler rejects every use with UnavailableException.
        if (isDestroyed()) {
            if (logger.isLoggable(JeusMessage_JCA0._1485_LEVEL))
                logger.logp(JeusMessage_JCA0._1485_LEVEL, "ManagedConnectionHandler", "checkStatus", JeusMessage_JCA0._1485, getIdentity());
            throw new UnavailableException();
        }
        // The access mark is set only for handlers that are still live, before the transaction
        // check runs.
        setAccessed();

        // With txSupport 0 no transaction resource exists, so the check is only logged.
        if (txSupport != 0) {
            txState.checkStatus(handle);
        } else {
            if (logger.isLoggable(JeusMessage_JCA0._1486_LEVEL))
                logger.logp(JeusMessage_JCA0._1486_LEVEL, "ManagedConnectionHandler", "checkStatus", JeusMessage_JCA0._1486);
        }
    }

    // Enlists the local transaction as the last resource when the transaction has none yet.
    private boolean tryLastResource(TransactionImpl threadTx) throws ResourceException {
        // Applies when txSupport is not 3 and the transaction holds no local resource yet. For
        // example, with txSupport 2 and an empty transaction, the local demarcator is enlisted
        // instead of the XA resource and this returns true.
        if ((txSupport != 3) && (threadTx.getLocalXAResource() == null)) {
            enlistLocalTransaction(threadTx);
            return true;
        }
        return false;
    }

    /**
     * Handles a transaction whose local resource is already taken. Returns true when this
     * connection can use it, and otherwise returns false or throws SharingViolationException,
     * depending on throwex.
     */
    private boolean tryShareLocalTransaction(TransactionImpl threadTx, Object handle, boolean throwex)
            throws SharingViolationException {
        if (logger.isLoggable(JeusMessage_JCA0._1489_LEVEL))
            logger.logp(JeusMessage_JCA0._1489_LEVEL, "ManagedConnectionHandler", "tryShareLocalTransaction", JeusMessage_JCA0._1489);

        LocalXAResourceWrapper rsc = threadTx.getLocalXAResource();
        if (rsc instanceof ConnectorLocalDemarcator) {
            ManagedConnectionHandler mch = ((ConnectorLocalDemarcator) rsc).getManagedConnectionHandler();

            // The transaction's local resource already belongs to this same managed connection, so
            // nothing has to move.
            if (manCon.equals(mch.manCon)) {
                if (logger.isLoggable(JeusMessage_JCA0._1490_LEVEL))
                    logger.logp(JeusMessage_JCA0._1490_LEVEL, "ManagedConnectionHandler", "tryShareLocalTransaction", JeusMessage_JCA0._1490);
                return true;
            }

            // The local resource belongs to a different handler. If canShareTransaction allows it,
            // the handle is moved onto that handler's connection instead of failing.
            if (canShareTransaction(mch)) {
                if (logger.isLoggable(JeusMessage_JCA0._1491_LEVEL))
                    logger.logp(JeusMessage_JCA0._1491_LEVEL, "ManagedConnectionHandler", "tryShareLocalTransaction", JeusMessage_JCA0._1491);
                return shareLocalTransaction(mch, handle, throwex);
            } else {
                if (logger.isLoggable(JeusLevel.DEV)) {
                    logger.dev("------[NAVIS/ManagedConnectionHandler/tryShareLocalTransaction] "
                            + "unable to associate from : " + manCon.hashCode());
                }
                if (logger.isLoggable(JeusMessage_JCA0._1492_LEVEL))
                    logger.logp(JeusMessage_JCA0._1492_LEVEL, "ManagedConnectionHandler", "tryShareLocalTransaction", JeusMessage_JCA0._1492);
                // With throwex set, a handler that cannot be shared stops the caller with
                // SharingViolationException. Otherwise the caller gets false.
                if (throwex) {
                    throw new SharingViolationException(ErrorMsgManager.getLocalizedString(14011));
                }
            }
        } else {
            // The local resource is not a ConnectorLocalDemarcator, so it cannot be shared and the
            // same throw-or-false rule applies.
            if (logger.isLoggable(JeusMessage_JCA0._1493_LEVEL))
                logger.logp(JeusMessage_JCA0._1493_LEVEL, "ManagedConnectionHandler", "tryShareLocalTransaction", JeusMessage_JCA0._1493);
            if (logger.isLoggable(JeusLevel.DEV)) {
                logger.dev("------[NAVIS/ManagedConnectionHandler/tryShareLocalTransaction] "
                        + "current local transaction is associated with jdbc connection from : " + manCon.hashCode());
            }
            if (throwex) {
                throw new SharingViolationException(ErrorMsgManager.getLocalizedString(14011));
            }
        }
        return false;
    }

    /**
     * Moves the handle onto mch's managed connection, which is already in the local transaction,
     * then empties this handler.
     */
    private boolean shareLocalTransaction(ManagedConnectionHandler mch, Object handle, boolean throwex)
            throws SharingViolationException {
        if (logger.isLoggable(JeusMessage_JCA0._1494_LEVEL))
            logger.logp(JeusMessage_JCA0._1494_LEVEL, "ManagedConnectionHandler", "shareLocalTransaction", JeusMessage_JCA0._1494);

        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.dev("------[NAVIS/ManagedConnectionHandler/tryShareLocalTransaction] "
                    + "try to associate to managed connection in local transaction from : " + manCon.hashCode());
        }
        try {
            // If mch is destroyed or its connection refuses the handle, this throws
            // ResourceException before anything is removed here, and this handler keeps all its
            // handles.
            mch.associateWithEnlistedConnection(handle);
            // After the move, none of the old handles belong to this managed connection. The moved
            // handle is now registered to the other handler, so only the rest are dropped from the
            // pool registry.
            sharedHandles.remove(isUseWrapper() ? ((ConnectionHandler) handle).getRealConnection() : handle);
            mcp.unregisterConnection(sharedHandles.keySet());
            sharedHandles.clear();

            clear();

            if (logger.isLoggable(JeusMessage_JCA0._1495_LEVEL))
                logger.logp(JeusMessage_JCA0._1495_LEVEL, "ManagedConnectionHandler", "shareLocalTransaction", JeusMessage_JCA0._1495);
            return true;

        } catch (ResourceException re) {
            if (logger.isLoggable(JeusMessage_JCA0._1496_LEVEL))
                logger.logp(JeusMessage_JCA0._1496_LEVEL, "ManagedConnectionHandler", "shareLocalTransaction", JeusMessage_JCA0._1496);

            if (logger.isLoggable(JeusLevel.DEV)) {
                logger.dev(new StringBuffer(
                                "------[NAVIS/ManagedConnectionHandler/tryShareLocalTransaction] exception in associating from : ")
                        .append(manCon.hashCode()).toString());
            }

            re.printStackTrace();
            if (throwex) {
                throw new SharingViolationException(ErrorMsgManager.getLocalizedString(14011));
            }
        }
        return false;
    }

    /**
     * Enlists the local demarcator in curTx and records curTx as the transaction this connection
     * belongs to.
     */
    private void enlistLocalTransaction(TransactionImpl curTx) throws ResourceException {
        if (logger.isLoggable(JeusMessage_JCA0._1497_LEVEL))
            logger.logp(JeusMessage_JCA0._1497_LEVEL, "ManagedConnectionHandler", "enlistLocalTransaction", JeusMessage_JCA0._1497);

        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.dev(
                    new StringBuffer("------[NAVIS/ManagedConnectionHandler/enlistLocalTransaction] enlist "
                            + "to current transaction from : ").append(manCon.hashCode()).toString());
        }
        try {
            // Any failure from the transaction, checked or not, is rethrown as
            // SharingViolationException with the original as cause.
            curTx.enlistLocalXAResource(localDemarcator);
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JCA0._1498_LEVEL))
                logger.logp(JeusMessage_JCA0._1498_LEVEL, "ManagedConnectionHandler", "enlistLocalTransaction", JeusMessage_JCA0._1498);
            throw new SharingViolationException("impossible", t);
        }

        if (logger.isLoggable(JeusMessage_JCA0._1499_LEVEL))
            logger.logp(JeusMessage_JCA0._1499_LEVEL, "ManagedConnectionHandler", "enlistLocalTransaction", JeusMessage_JCA0._1499);

        // enlistedTx is set only after enlistment succeeds, so later calls in the same transaction
        // return early in checkCurrentTransaction.
        enlistedTx = curTx;
    }

    /**
     * The XA route: the XA resource is enlisted in curTx. Failures are wrapped in
     * SharingViolationException, and enlistedTx is recorded only on success.
     */
    private void enlistXAResource(TransactionImpl curTx) throws SharingViolationException {
        if (logger.isLoggable(JeusMessage_JCA1._1500_LEVEL))
            logger.logp(JeusMessage_JCA1._1500_LEVEL, "ManagedConnectionHandler", "enlistXAResource", JeusMessage_JCA1._1500);

        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.dev(new StringBuffer("------[NAVIS/ManagedConnectionHandler/enlistXAResource]--- from : ")
                    .append(manCon.hashCode()).toString());
        }
        try {
            curTx.enlistResource(xaResource);
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JCA1._1501_LEVEL))
                logger.logp(JeusMessage_JCA1._1501_LEVEL, "ManagedConnectionHandler", "enlistXAResource", JeusMessage_JCA1._1501);
            throw new SharingViolationException("", t);
        }

        if (logger.isLoggable(JeusMessage_JCA1._1502_LEVEL))
            logger.logp(JeusMessage_JCA1._1502_LEVEL, "ManagedConnectionHandler", "enlistXAResource", JeusMessage_JCA1._1502);
        enlistedTx = curTx;
    }

    /**
     * Returns the thread's transaction from the server's transaction manager. Any exception,
     * including a failed cast, gives null, which callers treat as no transaction.
     */
    static TransactionImpl getTransaction() {
        try {
            return (TransactionImpl) TransactionManagerImpl.txManager.getTransaction();
        } catch (Exception se) {
            return null;
        }
    }

    /*
     * Returns a new connection handle, wrapped in a proxy when the pool uses
     * wrappers, otherwise the raw handle.
     */
    public Object getConnection() throws ResourceException {
        // A destroyed handler hands out no new handles.
        if (isDestroyed()) {
            if (logger.isLoggable(JeusMessage_JCA1._1503_LEVEL))
                logger.logp(JeusMessage_JCA1._1503_LEVEL, "ManagedConnectionHandler", "getConnection", JeusMessage_JCA1._1503, getIdentity());
            throw new UnavailableException();
        }

        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.dev(new StringBuffer("---[NAVIS/ManagedConnectionHandler/getConnection] current shared : ")
                    .append(sharedHandles.size()).append(" from : ").append(manCon.hashCode()).toString());
        }
        if (logger.isLoggable(JeusMessage_JCA1._1504_LEVEL))
            logger.logp(JeusMessage_JCA1._1504_LEVEL, "ManagedConnectionHandler", "getConnection", JeusMessage_JCA1._1504, getIdentity());

        // The adapter creates a fresh handle for each call, using the subject and request info
        // this handler was built with.
        Object con = manCon.getConnection(subject, reqInfo);
        if (logger.isLoggable(JeusMessage_JCA1._1505_LEVEL))
            logger.logp(JeusMessage_JCA1._1505_LEVEL, "ManagedConnectionHandler", "getConnection", JeusMessage_JCA1._1505, con);

        return isUseWrapper() ? getWrappedConnection(con) : getRawConnection(con);
    }

    /**
     * Wraps the raw handle in a dynamic proxy whose InvocationHandler holds this handler and the
     * raw handle. The map keeps raw handle to proxy so later lookups by raw handle work.
     */
    private Object getWrappedConnection(Object con) throws ResourceAllocationException {
        InvocationHandler handler = new InvocationHandler(this, con);
        // The proxy class is defined in the calling thread's context class loader and implements
        // the interfaces the pool reports.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (logger.isLoggable(JeusMessage_JCA1._1506_LEVEL))
            logger.logp(JeusMessage_JCA1._1506_LEVEL, "ManagedConnectionHandler", "getConnection", JeusMessage_JCA1._1506);

        try {
            Object proxy = Proxy.newProxyInstance(loader, mcp.getInterfaces(), handler);
            // The handle is stored and registered only after the proxy has been created. Unlike
            // the raw path, no checkStatus runs here.
            sharedHandles.put(con, proxy);
            mcp.registerConnection(con, this);
            return proxy;
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_JCA1._1507_LEVEL))
                logger.logp(JeusMessage_JCA1._1507_LEVEL, "ManagedConnectionHandler", "getConnection", JeusMessage_JCA1._1507);

            // Undoing both entries on failure leaves no half-registered handle, and the error
            // becomes a ResourceAllocationException carrying the original message.
            sharedHandles.remove(con);
            mcp.unregisterConnection(con);
            throw new ResourceAllocationException(e.getMessage());
        }
    }

    /**
     * The raw path maps the handle to itself and registers it before checking transactions, so
     * checkStatus sees it as a handle of this connection.
     */
    private Object getRawConnection(Object con) throws ResourceException {
        sharedHandles.put(con, con);
        mcp.registerConnection(con, this);

        // Lazy enlistable connections skip the initial enlistment check.
        if (!isLazyEnlistable()) {
            if (logger.isLoggable(JeusMessage_JCA1._1508_LEVEL))
                logger.logp(JeusMessage_JCA1._1508_LEVEL, "ManagedConnectionHandler", "getConnection", JeusMessage_JCA1._1508);
            if (logger.isLoggable(JeusLevel.DEV)) {
                logger.dev("--------- try to enlist managed connection");
            }
            // If checkStatus throws, the handle stays in the map and the pool registry even though
            // the caller receives the exception.
            checkStatus(con);
        } else {
            if (logger.isLoggable(JeusMessage_JCA1._1509_LEVEL))
                logger.logp(JeusMessage_JCA1._1509_LEVEL, "ManagedConnectionHandler", "checkStatus", JeusMessage_JCA1._1509);

            if (logger.isLoggable(JeusLevel.DEV)) {
                logger.dev("--------- skip enlisment for lazy enlistable managed connection");
            }
        }
        if (logger.isLoggable(JeusMessage_JCA1._1510_LEVEL))
            logger.logp(JeusMessage_JCA1._1510_LEVEL, "ManagedConnectionHandler", "checkStatus", JeusMessage_JCA1._1510, con);
        return con;
    }

    // Moves the given handle onto this managed connection, which is already enlisted.
    private void associateWithEnlistedConnection(Object handler) throws ResourceException {
        if (logger.isLoggable(JeusMessage_JCA1._1511_LEVEL))
            logger.logp(JeusMessage_JCA1._1511_LEVEL, "ManagedConnectionHandler", "associateWithEnlistedConnection", JeusMessage_JCA1._1511,
                    new Object[] { handler, getIdentity() });

        // Called on the target handler during sharing, so the target must still be alive to take
        // the handle.
        if (isDestroyed()) {
            if (logger.isLoggable(JeusMessage_JCA1._1512_LEVEL))
                logger.logp(JeusMessage_JCA1._1512_LEVEL, "ManagedConnectionHandler", "associateWithEnlistedConnection", JeusMessage_JCA1._1512,
                        getIdentity());
            throw new UnavailableException();
        }

        // In wrapper mode the proxy handler is unwrapped. The real connection is what the adapter
        // re-associates and what is stored as key and value.
        if (isUseWrapper()) {
            ConnectionHandler wrapper = (ConnectionHandler) handler;
            handler = wrapper.getRealConnection();
        }
        // The managed connection takes the handle first. If it refuses, nothing is recorded in the
        // map or the pool.
        manCon.associateConnection(handler);
        sharedHandles.put(handler, handler);
        mcp.registerConnection(handler, this);
        if (logger.isLoggable(JeusMessage_JCA1._1513_LEVEL))
            logger.logp(JeusMessage_JCA1._1513_LEVEL, "ManagedConnectionHandler", "associateWithEnlistedConnection", JeusMessage_JCA1._1513);
    }

    /*
     * Replaces any previously registered listener with the given one.
     */
    public void addConnectionEventListener(ConnectionEventListener listener) throws ResourceException {
        if (logger.isLoggable(JeusMessage_JCA1._1514_LEVEL))
            logger.logp(JeusMessage_JCA1._1514_LEVEL, "ManagedConnectionHandler", "addConnectionEventListener", JeusMessage_JCA1._1514, getIdentity());

        if (isDestroyed()) {
            if (logger.isLoggable(JeusMessage_JCA1._1515_LEVEL))
                logger.logp(JeusMessage_JCA1._1515_LEVEL, "ManagedConnectionHandler", "addConnectionEventListener", JeusMessage_JCA1._1515, getIdentity());
            throw new UnavailableException();
        }

        // Only one listener is tracked. The previous one is detached from the managed connection
        // so events are not delivered twice, and the field is what shrink and invalidate later
        // remove.
        if (this.listener != null) {
            if (logger.isLoggable(JeusMessage_JCA1._1516_LEVEL))
                logger.logp(JeusMessage_JCA1._1516_LEVEL, "ManagedConnectionHandler", "addConnectionEventListener", JeusMessage_JCA1._1516);
            manCon.removeConnectionEventListener(this.listener);
        }
        this.listener = listener;

        manCon.addConnectionEventListener(listener);

        if (logger.isLoggable(JeusMessage_JCA1._1517_LEVEL))
            logger.logp(JeusMessage_JCA1._1517_LEVEL, "ManagedConnectionHandler", "addConnectionEventListener", JeusMessage_JCA1._1517, getIdentity());
    }

    /**
     * The lazy-enlistment variant of sharing. It succeeds only when the local resource already
     * belongs to this same managed connection and never moves handles to another handler.
     */
    private boolean tryShareLocalTransaction(LocalXAResourceWrapper rsc, boolean throwex)
            throws SharingViolationException {
        if (logger.isLoggable(JeusMessage_JCA1._1524_LEVEL))
            logger.logp(JeusMessage_JCA1._1524_LEVEL, "ManagedConnectionHandler", "tryShareLocalTransaction", JeusMessage_JCA1._1524);

        if (rsc instanceof ConnectorLocalDemarcator) {
            ManagedConnectionHandler mch = ((ConnectorLocalDemarcator) rsc).getManagedConnectionHandler();
            // Connections are compared with equals on the managed connections, not on the handler
            // objects.
            if (manCon.equals(mch.manCon)) {
                return true;
            } else {
                if (logger.isLoggable(JeusMessage_JCA1._1525_LEVEL))
                    logger.logp(JeusMessage_JCA1._1525_LEVEL, "ManagedConnectionHandler", "tryShareLocalTransaction", JeusMessage_JCA1._1525);
                if (throwex) {
                    throw new SharingViolationException(ErrorMsgManager.getLocalizedString(14011));
                }
            }
        } else {
            if (logger.isLoggable(JeusMessage_JCA1._1526_LEVEL))
                logger.logp(JeusMessage_JCA1._1526_LEVEL, "ManagedConnectionHandler", "tryShareLocalTransaction", JeusMessage_JCA1._1526);
            if (throwex) {
                throw new SharingViolationException(ErrorMsgManager.getLocalizedString(14011));
            }
        }
        return false;
    }

    /**
     * Asks the adapter to detach every handle from the connection, then drops them here while
     * leaving the handler live. Returns false if the handler had to be destroyed instead.
     */
    public boolean dissociateConnections() {
        if (logger.isLoggable(JeusMessage_JCA1._1527_LEVEL))
            logger.logp(JeusMessage_JCA1._1527_LEVEL, "ManagedConnectionHandler", "dissociateConnections", JeusMessage_JCA1._1527, getIdentity());

        // If manCon does not implement DissociatableManagedConnection, the cast fails inside this
        // try, and like any adapter failure it leads to destroy and false.
        try {
            ((DissociatableManagedConnection) manCon).dissociateConnections();

        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JCA1._1528_LEVEL))
                logger.logp(JeusMessage_JCA1._1528_LEVEL, "ManagedConnectionHandler", "dissociateConnections", JeusMessage_JCA1._1528, getIdentity(),
                        t);

            destroy();
            return false;
        }

        // same cleanup as closeByApplication()
        for (Iterator it = sharedHandles.keySet().iterator(); it.hasNext();) {
            Object con = it.next();
            mcp.unregisterConnection(con);
        }

        // All handles are unregistered one by one before the map is emptied, so none stays mapped
        // to this handler in the pool.
        sharedHandles.clear();

        // enlistedTx is reset as well as txState, so the next use checks the current transaction
        // again rather than trusting the old one.
        enlistedTx = null;
        clear();

        if (logger.isLoggable(JeusMessage_JCA1._1529_LEVEL))
            logger.logp(JeusMessage_JCA1._1529_LEVEL, "ManagedConnectionHandler", "dissociateConnections", JeusMessage_JCA1._1529, getIdentity());

        return true;
    }

    /**
     * Returns the value stored for the raw handle, which in wrapper mode is the proxy. Returns
     * null if the handle is not held here.
     */
    public ConnectionHandler checkRegisteredConnection(Object con) {
        return (ConnectionHandler) sharedHandles.get(con);
    }

    /**
     * Adopts an existing handle onto this managed connection, typically one moved from another
     * handler.
     */
    public void associateConnection(Object con) throws ResourceException {
        sharedHandles.put(con, con);
        // Any earlier registration of the handle is dropped before it is registered with this
        // handler.
        mcp.unregisterConnection(con);
        mcp.registerConnection(con, this);

        // The map and pool registry are updated before the adapter call, so they already point
        // here if the adapter throws.
        manCon.associateConnection(con);
    }

    /**
     * Makes sure this connection takes part in the calling thread's transaction. For example, with
     * txSupport 1 and a transaction whose local resource belongs to another shareable handler, the
     * handle is moved there and enlistedTx is set here.
     */
    final void checkCurrentTransaction(Object handle) throws ResourceException {

        TransactionImpl threadTx = getTransaction();
        // Without a thread transaction there is nothing to enlist in.
        if (threadTx == null) {
            if (logger.isLoggable(JeusMessage_JCA0._1488_LEVEL))
                logger.logp(JeusMessage_JCA0._1488_LEVEL, "ManagedConnectionHandler", "checkStatus", JeusMessage_JCA0._1488);
            return;
        } else if (threadTx.equals(enlistedTx)) {
            return;
        }

        // The last-resource route is tried first, so an empty transaction takes the local
        // demarcator even when XA is available.
        if (tryLastResource(threadTx)) {
            return;
        }
        // With txSupport 2 or 3 and the local slot already taken, the XA resource is enlisted. For
        // example, txSupport 2 when another connection already holds the local slot.
        if ((txSupport == 2) || (txSupport == 3)) {
            enlistXAResource(threadTx);
        } else if (txSupport == 1) {
            // With txSupport 1, throwex is true, so a failed share surfaces as
            // SharingViolationException and enlistedTx stays unchanged.
            if (tryShareLocalTransaction(threadTx, handle, true)) {
                enlistedTx = threadTx;
            }
        }
    }

    /**
     * Enlists this managed connection in the current transaction on demand.
     *
     * @return true if the local transaction was enlisted or shared
     */
    final boolean spiLazyEnlist() throws ResourceException {
        // Only lazily enlistable connections may be enlisted on demand. Any other connection is
        // refused with SharingViolationException.
        if (!isLazyEnlistable()) {
            if (logger.isLoggable(JeusMessage_JCA1._1518_LEVEL))
                logger.logp(JeusMessage_JCA1._1518_LEVEL, "ManagedConnectionHandler", "lazyEnlist", JeusMessage_JCA1._1518, getIdentity());
            throw new SharingViolationException();
        }

        if (isDestroyed()) {
            if (logger.isLoggable(JeusMessage_JCA1._1519_LEVEL))
                logger.logp(JeusMessage_JCA1._1519_LEVEL, "ManagedConnectionHandler", "lazyEnlist", JeusMessage_JCA1._1519, getIdentity());
            throw new UnavailableException();
        }

        // A connection without transaction support cannot be enlisted, so it is refused after the
        // destroyed check.
        if (txSupport == 0) {
            if (logger.isLoggable(JeusMessage_JCA1._1520_LEVEL))
                logger.logp(JeusMessage_JCA1._1520_LEVEL, "ManagedConnectionHandler", "lazyEnlist", JeusMessage_JCA1._1520, getIdentity());

            if (logger.isLoggable(JeusMessage_JCA1._1521_LEVEL))
                logger.logp(JeusMessage_JCA1._1521_LEVEL, "ManagedConnectionHandler", "lazyEnlist", JeusMessage_JCA1._1521);

            throw new SharingViolationException();
        }
        TransactionImpl curTx = getTransaction();

        // With no thread transaction this enlists nothing and returns false.
        if (curTx == null) {
            if (logger.isLoggable(JeusMessage_JCA1._1523_LEVEL))
                logger.logp(JeusMessage_JCA1._1523_LEVEL, "ManagedConnectionHandler", "lazyEnlist", JeusMessage_JCA1._1523);
            return false;
        }

        // If the transaction's local slot is free and XA-only support is not set, the local
        // demarcator takes that slot and this returns true.
        LocalXAResourceWrapper rsc = curTx.getLocalXAResource();
        if ((rsc == null) && (txSupport != 3)) {
            enlistLocalTransaction(curTx);
            return true;
        }

        // Here the local slot is taken, or txSupport is 3. With 1 a failed share throws. With 2 a
        // failed share falls through to XA. With 3 XA is enlisted directly, and this returns
        // false.
        boolean shared = false;
        switch (txSupport) {
            case 1:
                shared = tryShareLocalTransaction(rsc, true);
                break;
            // For txSupport 2, throwex is false, so failing to share leaves shared false and case
            // 3 then enlists the XA resource. For example, another connection owning the local
            // slot ends in XA enlistment and a false result.
            case 2:
                shared = tryShareLocalTransaction(rsc, false);
                // falls through: enlist as XA resource when sharing failed
            case 3:
                if (!shared) {
                    enlistXAResource(curTx);
                }
                break;
        }
        return shared;
    }

    // Marks the current SPI transaction rollback-only and rejects the CCI local transaction.
    void arrangeSpiTxRollback() {
        // A failure to mark rollback-only is only logged, so the exception below is still thrown.
        try {
            TransactionImpl curTx = getTransaction();
            if (curTx != null) {
                curTx.setRollbackOnly();
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JCA0._1457_LEVEL))
                logger.logp(JeusMessage_JCA0._1457_LEVEL, "ManagedConnectionHandler", "cciLocalTransactionStarted", JeusMessage_JCA0._1457, t);
        }
        if (logger.isLoggable(JeusMessage_JCA0._1458_LEVEL))
            logger.logp(JeusMessage_JCA0._1458_LEVEL, "ManagedConnectionHandler", "cciLocalTransactionStarted", JeusMessage_JCA0._1458);

        // This method never returns normally. It always ends by throwing JeusRuntimeException,
        // whether or not a transaction was found.
        throw new JeusRuntimeException("current managed connection is participated in spi transaction");
    }
}
