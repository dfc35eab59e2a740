/*
 * Finds a managed connection handler for one connection request by trying a fixed chain of sources
 * and stopping at the first that yields one. It first tries to share the handler already bound to
 * the current local transaction. Otherwise, in order, it creates one if the pool is below its
 * minimum size, takes one from this request's pool and then from the other pools without waiting
 * (only when reauthentication is supported), waits on its own pool, creates a new one, and finally
 * creates a disposable one. Each step writes the shared handler field, and a null value means no
 * step has succeeded yet. The search also updates the pool statistics: the waiting-thread count,
 * the wait time and the acquire-fail count.
 */
package jeus.connector;

import java.util.HashSet;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ResourceAllocationException;
import javax.resource.spi.SharingViolationException;
import javax.security.auth.Subject;

import jeus.transaction.TransactionImpl;
import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA1;

final class ConnectionHandlerAcquirer {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.connector");

    private final ManagedConnectionPool mcp;
    private final ConnectionPoolInfo poolInfo;
    private final ConnectionPoolStats poolStats;
    private final ConnectionPoolTable poolTable;
    private final ConnectionRequestInfo cxRequestInfo;
    private final Subject subject;
    private final boolean shareable;
    /**
     * Stays null until a step succeeds. Every later step checks it through isNotComputed, so a
     * step that leaves it null passes control to the next fallback.
     */
    private ManagedConnectionHandler handler;
    /**
     * Set by compute before any search step runs. Both compute and the shared-handler path read it
     * to record how long the acquisition took.
     */
    private long startTime;

    /**
     * Never returns null: compute either leaves a non-null handler or throws. Each call uses a
     * fresh instance, so no search state is shared between requests.
     */
    static ManagedConnectionHandler acquire(
            ManagedConnectionPool mcp,
            ConnectionRequestInfo cxRequestInfo,
            Subject subject,
            boolean shareable) throws ResourceException {
        ConnectionHandlerAcquirer acquirer =
                new ConnectionHandlerAcquirer(mcp, cxRequestInfo, subject, shareable);
        acquirer.compute();
        return acquirer.handler;
    }

    private ConnectionHandlerAcquirer(
            ManagedConnectionPool mcp,
            ConnectionRequestInfo cxRequestInfo,
            Subject subject,
            boolean shareable) {
        this.mcp = mcp;
        this.cxRequestInfo = cxRequestInfo;
        this.subject = subject;
        this.shareable = shareable;

        // Pool info, stats and table are read from mcp once per acquisition. Every step then works
        // against the same objects.
        poolInfo = mcp.getPoolInfo();
        poolStats = mcp.getPoolStats();
        poolTable = mcp.getPoolTable();
    }


    /**
     * True while no handler has been found, including after a step that found one and then dropped
     * it.
     */
    private boolean isNotComputed() {
        return handler == null;
    }

    private void compute() throws ResourceException {
        if (logger.isLoggable(JeusMessage_JCA1._1651_LEVEL))
            logger.logp(JeusMessage_JCA1._1651_LEVEL, "ManagedConnectionPool", "getConnection",
                    JeusMessage_JCA1._1651, new Object[]{
                    cxRequestInfo, subject, (shareable ? "" : "non-")});

        if (!poolInfo.isWorking()) {
            if (logger.isLoggable(JeusMessage_JCA1._1652_LEVEL))
                logger.logp(JeusMessage_JCA1._1652_LEVEL, "ManagedConnectionPool", "getConnection",
                        JeusMessage_JCA1._1652);

            // Thrown before startTime is set and before the waiting count is raised. The finally
            // block below therefore has nothing to undo in this case.
            throw new ResourceAllocationException("connection pool is suspended");
        }

        startTime = System.currentTimeMillis();
        // Counts this thread as waiting for the whole search. The finally block lowers the count
        // again whether the search returns a handler or throws.
        poolStats.getWaitingThreadCount().increase();
        try {
            trySharingTransactedHandler();
            // A handler shared from the current transaction skips this whole block. As a result,
            // it gets no new event listener and no setShareable call, and its wait time was
            // already recorded during sharing.
            if (isNotComputed()) {
                if (logger.isLoggable(JeusMessage_JCA1._1684_LEVEL))
                    logger.logp(JeusMessage_JCA1._1684_LEVEL, "ManagedConnectionPool", "get",
                            JeusMessage_JCA1._1684);

                // The pool selected for this request's cxRequestInfo. Every later step except the
                // search of other pools works against it.
                ConnectionPool pool = poolTable.acquireConnectionPool(cxRequestInfo);
                getManagedConnectionHandlerBelowMinSize(pool);
                if (isNotComputed()) {
                    if (logger.isLoggable(JeusMessage_JCA1._1686_LEVEL))
                        logger.logp(JeusMessage_JCA1._1686_LEVEL, "ManagedConnectionPool", "get",
                                JeusMessage_JCA1._1686);

                    // The two non-blocking lookups run only when reauthentication is supported.
                    // Otherwise the search goes straight to the blocking wait on this pool.
                    if (poolInfo.isReauthenticationSupport()) {
                        if (logger.isLoggable(JeusMessage_JCA1._1687_LEVEL))
                            logger.logp(JeusMessage_JCA1._1687_LEVEL, "ManagedConnectionPool", "get",
                                    JeusMessage_JCA1._1687);

                        tryNonBlockingDesignatedMode(pool);
                        if (isNotComputed()) {
                            tryNonBlockingNonDesignatedMode(pool);
                        }
                    }

                    if (isNotComputed()) {
                        tryBlockingDesignatedMode(pool);
                        if (isNotComputed()) {
                            getManagedConnectionHandler(pool);
                        }
                        // Checked even when getManagedConnectionHandler was not called. Here a
                        // handler from the blocking wait already makes it false.
                        if (isNotComputed()) {
                            getDisposableManagedConnectionHandler();
                        }
                    }
                }

                if (!isNotComputed()) {
                    try {
                        // If adding the listener fails, the handler is destroyed and cleared. That
                        // turns the request into the fully occupied failure below rather than
                        // returning a handler with no listener.
                        ConnectionEventListener listener = new ManagedConnectionEventListener(handler);
                        handler.addConnectionEventListener(listener);
                    } catch (ResourceException re) {
                        re.printStackTrace();
                        handler.destroy();
                        handler = null;
                    }
                }

                if (isNotComputed()) {
                    if (logger.isLoggable(JeusLevel.DEV))
                        logger.dev("-----failed to get connection");

                    if (logger.isLoggable(JeusMessage_JCA1._1700_LEVEL))
                        logger.logp(JeusMessage_JCA1._1700_LEVEL, "ManagedConnectionPool", "get",
                                JeusMessage_JCA1._1700);

                    if (logger.isLoggable(JeusMessage_JCA1._1659_LEVEL))
                        logger.logp(JeusMessage_JCA1._1659_LEVEL, "ManagedConnectionPool", "getConnection",
                                JeusMessage_JCA1._1659);

                    if (logger.isLoggable(JeusMessage_JCA1._1608_LEVEL))
                        logger.logp(JeusMessage_JCA1._1608_LEVEL, "ManagedConnectionManager", "getConnection",
                                JeusMessage_JCA1._1608);

                    // Only reached when every fallback, including the disposable handler, left
                    // handler null or the listener could not be added.
                    poolStats.getAcquireFailCount().increase();
                    throw new ResourceAllocationException("resource is fully occupied");
                }

                if (logger.isLoggable(JeusMessage_JCA1._1658_LEVEL))
                    logger.logp(JeusMessage_JCA1._1658_LEVEL, "ManagedConnectionPool", "getConnection",
                            JeusMessage_JCA1._1658, handler.getIdentity());

                // Measured from startTime. The value covers all time spent in the fallbacks,
                // including any blocking wait.
                poolStats.getWaitTime().addData(System.currentTimeMillis() - startTime);

                handler.setShareable(shareable);
            }
        } finally {
            poolStats.getWaitingThreadCount().decrease();
        }
    }

    private void trySharingTransactedHandler() throws ResourceException {
        if (logger.isLoggable(JeusMessage_JCA1._1660_LEVEL))
            logger.logp(JeusMessage_JCA1._1660_LEVEL, "ManagedConnectionPool", "getTransaction",
                    JeusMessage_JCA1._1660);

        TransactionImpl curTx = ManagedConnectionHandler.getTransaction();
        if (curTx != null) {
            if (logger.isLoggable(JeusMessage_JCA1._1653_LEVEL))
                logger.logp(JeusMessage_JCA1._1653_LEVEL, "ManagedConnectionPool", "getConnection",
                        JeusMessage_JCA1._1653, curTx);

            // Sharing is tried only for the local transaction type and only when the transaction
            // already holds a local resource. In every other case handler stays null and the
            // normal search runs.
            if (poolInfo.getTxType() == ManagedConnectionState.LocalTransaction) {
                // Local transaction type: try to share the handler bound to the local resource
                LocalXAResourceWrapper rsc = curTx.getLocalXAResource();
                if (rsc != null) {
                    trySharingLocalTransactedHandler(rsc);
                }
            }
        }
    }

    private void trySharingLocalTransactedHandler(LocalXAResourceWrapper rsc) throws ResourceException {
        if (logger.isLoggable(JeusMessage_JCA1._1654_LEVEL))
            logger.logp(JeusMessage_JCA1._1654_LEVEL, "ManagedConnectionPool", "getConnection",
                    JeusMessage_JCA1._1654);

        // Once a local transaction holds a resource, the request either shares that resource's
        // handler or fails. Each of the three failure branches counts a failed acquire and throws
        // SharingViolationException; none of them falls back to a new connection.
        if (rsc instanceof ConnectorLocalDemarcator) {
            handler = ((ConnectorLocalDemarcator) rsc).getManagedConnectionHandler();
            if (shareable && handler.canShareTransaction(cxRequestInfo, subject)) {
                // The factory is asked to match a one-element set holding the handler's real
                // connection. A non-null result means it accepts that connection for this subject
                // and request info.
                Set candidateSet = new HashSet(1);
                candidateSet.add(handler.getRealConnection());
                if (mcp.getManagedConnectionFactory().matchManagedConnections(candidateSet, subject, cxRequestInfo) != null) {
                    if (logger.isLoggable(JeusMessage_JCA1._1656_LEVEL))
                        logger.logp(JeusMessage_JCA1._1656_LEVEL, "ManagedConnectionPool", "getConnection",
                                JeusMessage_JCA1._1656);

                    if (logger.isLoggable(JeusLevel.DEV)) {
                        logger.dev("------ return Shared Connection---");
                    }
                    // Wait time is recorded here because compute skips its own recording when a
                    // shared handler is returned.
                    poolStats.getWaitTime().addData(System.currentTimeMillis() - startTime);
                    return;
                } else {
                    // Sharable type : Resource Adaptor must return proper result,
                    //   so exception should be thrown
                    poolStats.getAcquireFailCount().increase();
                    throw new SharingViolationException(ErrorMsgManager.getLocalizedString(14011));
                }
            } else {
                if (logger.isLoggable(JeusMessage_JCA1._1655_LEVEL))
                    logger.logp(JeusMessage_JCA1._1655_LEVEL, "ManagedConnectionPool", "getConnection",
                            JeusMessage_JCA1._1655);

                poolStats.getAcquireFailCount().increase();
                throw new SharingViolationException(ErrorMsgManager.getLocalizedString(14011));
            }
        } else {
            if (logger.isLoggable(JeusMessage_JCA1._1657_LEVEL))
                logger.logp(JeusMessage_JCA1._1657_LEVEL, "ManagedConnectionPool", "getConnection",
                        JeusMessage_JCA1._1657);

            poolStats.getAcquireFailCount().increase();
            throw new SharingViolationException(ErrorMsgManager.getLocalizedString(14011));
        }
    }

    private void getManagedConnectionHandlerBelowMinSize(ConnectionPool pool) throws ResourceException {
        // If current size is below min size, create a new connection handler.

        // If it is successed, sit down to cavity of pool,
        handler = mcp.createManagedConnectionHandlerBelowMinSize(cxRequestInfo, subject);
        if (handler != null) {
            if (logger.isLoggable(JeusMessage_JCA1._1685_LEVEL))
                logger.logp(JeusMessage_JCA1._1685_LEVEL, "ManagedConnectionPool", "get",
                        JeusMessage_JCA1._1685);

            // A new handler made below the minimum size is registered with the request's pool
            // before it is returned.
            pool.registerToCavity(handler);
        }
    }

    private void tryNonBlockingDesignatedMode(ConnectionPool pool) {
        // As the MCF support the Reauthentication, it first looks
        // into its own pool.

        // In non-blocking way,
        if (logger.isLoggable(JeusMessage_JCA1._1688_LEVEL))
            logger.logp(JeusMessage_JCA1._1688_LEVEL, "ManagedConnectionPool", "get",
                    JeusMessage_JCA1._1688);

        // Try to get a new instance.
        if (pool.size() > 0) {
            // The size check skips the lookup entirely when this pool holds nothing.
            handler = pool.getConnectionHandler(cxRequestInfo, subject);
            if (handler != null) {
                if (logger.isLoggable(JeusMessage_JCA1._1689_LEVEL))
                    logger.logp(JeusMessage_JCA1._1689_LEVEL, "ManagedConnectionPool", "get",
                            JeusMessage_JCA1._1689);

                return;
            }
        }
        if (logger.isLoggable(JeusMessage_JCA1._1690_LEVEL))
            logger.logp(JeusMessage_JCA1._1690_LEVEL, "ManagedConnectionPool", "get",
                    JeusMessage_JCA1._1690);

        // will try Non-Blocking Non-Designated Mode.
    }

    private void tryNonBlockingNonDesignatedMode(ConnectionPool pool) throws ResourceException {
        // No instance is returned from its own pool,
        // try reauthentication for other pools

        // In non-blocking way,
        if (logger.isLoggable(JeusMessage_JCA1._1691_LEVEL))
            logger.logp(JeusMessage_JCA1._1691_LEVEL, "ManagedConnectionPool", "get",
                    JeusMessage_JCA1._1691);

        // Check other pools
        ConnectionPool[] pools = poolTable.getConnectionPools();
        // The loop skips this request's own pool and any empty pool, and the first pool that
        // returns a handler wins. Because handler is reassigned on every pass, it is null again
        // when no pool matches.
        for (int i = 0; i < pools.length; i++) {
            ConnectionPool otherPool = pools[i];

            // If the target pool is itself or empty, skip the pool!
            if (pool.equals(otherPool) || otherPool.size() == 0)
                continue;

            // Try to get an instance from the other pool
            handler = otherPool.getConnectionHandler(cxRequestInfo, subject);
            if (handler != null) {
                if (logger.isLoggable(JeusMessage_JCA1._1692_LEVEL))
                    logger.logp(JeusMessage_JCA1._1692_LEVEL, "ManagedConnectionPool", "get",
                            JeusMessage_JCA1._1692);

                // Only a handler taken from another pool gets setResources. Handlers from this
                // request's own pool skip it.
                handler.setResources();
                return;
            }
        }
        if (logger.isLoggable(JeusMessage_JCA1._1693_LEVEL))
            logger.logp(JeusMessage_JCA1._1693_LEVEL, "ManagedConnectionPool", "get",
                    JeusMessage_JCA1._1693);

        // will try Blocking Designated Mode
    }

    private void tryBlockingDesignatedMode(ConnectionPool pool) {
        if (logger.isLoggable(JeusMessage_JCA1._1694_LEVEL))
            logger.logp(JeusMessage_JCA1._1694_LEVEL, "ManagedConnectionPool", "get",
                    JeusMessage_JCA1._1694);

        try {
            // The timed wait runs only when both settings are positive. For example, a waiting
            // time of 0 falls through to a single immediate getConnectionHandler call, however
            // many trials are configured.
            if (poolInfo.getWaitingTime() > 0 && poolInfo.getWaitTrial() > 0) {
                // Try to get a new instance.
                handler = pool.forcedGetConnectionHandler(
                        poolInfo.getWaitingTime(), poolInfo.getWaitTrial(), cxRequestInfo, subject);
            } else {
                // Try to get a new instance.
                handler = pool.getConnectionHandler(cxRequestInfo, subject);
            }
            if (handler == null) {
                if (logger.isLoggable(JeusMessage_JCA1._1696_LEVEL))
                    logger.logp(JeusMessage_JCA1._1696_LEVEL, "ManagedConnectionPool", "get",
                            JeusMessage_JCA1._1696);
            } else {
                if (logger.isLoggable(JeusMessage_JCA1._1695_LEVEL))
                    logger.logp(JeusMessage_JCA1._1695_LEVEL, "ManagedConnectionPool", "get",
                            JeusMessage_JCA1._1695);
            }
        } catch (ConnectionWaitTimeoutException wte) {
            // A wait timeout is logged and swallowed. Since the assignment never completed,
            // handler stays null and compute goes on to create a new handler.
            if (logger.isLoggable(JeusMessage_JCA1._1698_LEVEL))
                logger.logp(JeusMessage_JCA1._1698_LEVEL, "ManagedConnectionPool", "get",
                        JeusMessage_JCA1._1698);
        } catch (MaximumWaitingQueueException mqe) {
            // A full waiting queue is handled the same way as a timeout: it is logged only, and
            // the creation fallbacks follow.
            if (logger.isLoggable(JeusMessage_JCA1._1699_LEVEL))
                logger.logp(JeusMessage_JCA1._1699_LEVEL, "ManagedConnectionPool", "get",
                        JeusMessage_JCA1._1699);
        }
    }

    /**
     * A null result leaves handler null, so compute moves on to the disposable fallback.
     */
    private void getManagedConnectionHandler(ConnectionPool pool) throws ResourceException {
        // If every effort is failed, create a new connection handler.
        handler = mcp.createManagedConnectionHandler(cxRequestInfo, subject);

        // If it is successed, sit down to cavity of pool.
        // If it is failed, too many connections exist.
        if (handler != null) {
            // Like the below-minimum case, a newly created handler is registered with the
            // request's pool before it is returned.
            pool.registerToCavity(handler);
        }
    }

    /**
     * The disposable handler is not registered with any pool. If creation returns null, compute
     * reports the pool as fully occupied.
     */
    private void getDisposableManagedConnectionHandler() {
        // Last resort: create a disposable connection handler.
        handler = mcp.createDisposableManagedConnectionHandler(cxRequestInfo, subject);
    }

}
