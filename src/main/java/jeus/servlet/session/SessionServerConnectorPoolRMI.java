/*
 * Pool of session-manager stubs looked up by name through JNDI. Unlike the socket pools it is
 * bounded: an empty pool grows by `incrementRate` up to `maxCapacity`, and once full a borrower
 * waits on `lock`. `putConnector` wakes one waiter, and `internalDestroy` wakes all of them; those
 * waiters then see `active` false and get null. Stubs need no closing, so teardown only drops
 * them.
 */
package jeus.servlet.session;

import java.rmi.RemoteException;
import java.util.Vector;

import javax.naming.InitialContext;

import jeus.servlet.util.ErrorLogger;

final class SessionServerConnectorPoolRMI extends SessionServerConnectorPool {

    SessionServerConnectorPoolRMI(
        String engineName,
        ErrorLogger logger,
        long connectTimeout,
        long readTimeout) {
        super(engineName, logger, connectTimeout, readTimeout);
    }

    /**
     * A single `InitialContext` serves every lookup and is closed in `finally`. A failed lookup
     * ends creation early, but the pool is still marked active with whatever `capacity` was
     * reached.
     */
    void initConnectors(
        String svrname,
        int init,
        int max,
        int rate) {
        synchronized (lock) {
            poolId++;
            this.serverName = svrname;
            this.initCapacity = init;
            this.maxCapacity = max;
            this.incrementRate = rate;
            this.useCount = 0;
            this.capacity = 0;
            this.connectors = new Vector(maxCapacity);
            InitialContext ctx = null;
            try {
                ctx = new InitialContext();
                for (int i = 0; i < initCapacity; i++) {
                    SessionServerConnector connector =
                        new SessionServerConnectorRMI(ctx, serverName, poolId);
                    connectors.addElement(connector);
                    capacity++;
                }
            } catch (Exception e) {
                logger.log(
                		2772,
                    new String[] {
                        String.valueOf(poolId), serverName,
                        String.valueOf(capacity)},
                    e,
                    1,
                    mailSubject);
            } finally {
                logger.log(
                		2773,
                    new String[] {
                        String.valueOf(poolId), serverName,
                        String.valueOf(capacity)},
                    2);
                active = true;
                try {
                    if (ctx != null)
                        ctx.close();
                } catch (Exception e) { }
            }
        }
    }

    /**
     * Idle stubs are taken from the end of the vector (last in, first out). If none is idle, the
     * pool grows and the call recurses. When the pool is full, a timeout of zero or less logs and
     * returns null. Otherwise the call waits once, releasing `lock`, then retries with -1, so a
     * borrower never waits twice.
     */
    SessionServerConnector getConnector(long timeout) throws Exception {
        synchronized (lock) {
            SessionServerConnector connector = null;
            int size = connectors.size();
            if (size > 0) {
                connector =
                    (SessionServerConnector) connectors.lastElement();
                connectors.removeElementAt(size - 1);
            }
            if (connector != null) {
                useCount++;
                return connector;
            }
            if (incrementConnector() > 0)
                return getConnector(timeout);
            if (timeout <= 0) {
                logger.log(
                		2774,
                    new String[] { String.valueOf(poolId)},
                    2);
                return null;
            }
            try {
                lock.wait(timeout);
            } catch (InterruptedException ie) {
            }
            // Set when `internalDestroy` has run during the wait; the stubs it would hand out
            // belong to a discarded generation.
            if (!active)
                return null;
            return getConnector(-1);
        }
    }

    /**
     * Returns the number of stubs added, or -1 when full. The step is `incrementRate` capped by
     * the room left, but is raised to reach `initCapacity`. For max 10, capacity 4 and rate 3, the
     * step is 3; with init 8 it becomes 4. Must be called while holding `lock`.
     */
    private int incrementConnector() throws Exception {
        if (capacity >= maxCapacity)
            return -1;
        int diff = maxCapacity - capacity;
        int inc = diff > incrementRate ? incrementRate : diff;
        if (initCapacity > capacity + inc)
            inc = initCapacity - capacity;
        int i = 0;
        InitialContext ctx = null;
        SessionServerConnector connector = null;
        try {
            ctx = new InitialContext();
            for (i = 0; i < inc; i++) {
                connector =
                    new SessionServerConnectorRMI(ctx, serverName, poolId);
                connectors.addElement(connector);
                capacity++;
            }
        } catch (Exception e) {
            logger.log(
            		2775,
                new String[] { String.valueOf(poolId)},
                e,
                1);
            // While the pool is still at or below its initial size the failure propagates to the
            // borrower. Above it, the partial count `i` is returned, which can be 0 and sends
            // `getConnector` on to its waiting path.
            if (capacity <= initCapacity) {
                throw e;
            }
        } finally {
            try {
                if (ctx != null)
                    ctx.close();
            } catch (Exception e) { }
            logger.log(
            		2776,
                new String[] {
                    String.valueOf(poolId),
                    String.valueOf(capacity),
                    String.valueOf(useCount),
                    String.valueOf(i)},
                1);
        }
        return i;
    }

    /**
     * Stubs from an older generation are dropped. `notify` wakes one borrower waiting in
     * `getConnector`.
     */
    void putConnector(SessionServerConnector connector) {
        if (connector == null)
            return;
        synchronized (lock) {
            if (connector.getId() != poolId)
                return;
            useCount--;
            connectors.addElement(connector);
            lock.notify();
        }
    }

    /**
     * Only remote failures force a failover; other exceptions lead to a fresh health check first.
     */
    protected boolean isFatalError(Exception e) {
        return (e instanceof RemoteException);
    }

    /**
     * Looks up a fresh stub for `svrname` and pings it; any failure is logged and reported as
     * false.
     */
    boolean checkConnector(String svrname) {
        jeus.server.session.SessionManager conn = null;
        InitialContext ctx = null;
        try {
            ctx = new InitialContext();
            conn = (jeus.server.session.SessionManager) ctx.lookup(svrname);
            conn.alive();
        } catch (Exception e) {
            logger.log(
            		2779,
                new String[] { svrname },
                e,
                2);
            return false;
        } finally {
            try {
                if (ctx != null)
                    ctx.close();
            } catch (Exception e) { }
        }
        return true;
    }

    /**
     * Unlike the multi pool, a lookup or remote failure is rethrown after logging.
     */
    boolean checkReady(String svrname) throws Exception {
        jeus.server.session.SessionManager conn = null;
        InitialContext ctx = null;
        try {
            ctx = new InitialContext();
            conn = (jeus.server.session.SessionManager) ctx.lookup(svrname);
            return conn.isRecovery();
        } catch (Exception e) {
            logger.log(
            		2779,
                new String[] { svrname },
                e,
                2);
            throw e;
        } finally {
            try {
                if (ctx != null)
                    ctx.close();
            } catch (Exception e) { }
        }
    }

    /**
     * Stubs are discarded without calling `close`. `notifyAll` releases every waiting borrower,
     * and each then returns null because `active` is false.
     */
    protected void internalDestroy() {
        synchronized (lock) {
            try {
                connectors.removeAllElements();
                useCount = 0;
                capacity = 0;
                connectors = null;
                active = false;
                lock.notifyAll();
            } catch (Exception e) { }
        }
        logger.log(
        		2780,
            new String[] { serverName },
            2);
    }
}
