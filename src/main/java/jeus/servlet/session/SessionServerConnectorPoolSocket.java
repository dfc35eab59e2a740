/*
 * Pool of socket connections to a named session server. It never blocks or refuses: an empty pool
 * opens a new connection regardless of `maxCapacity`. `connectors` holds the idle connections,
 * while `orgConnectors` holds every connection created in the current generation, so
 * `internalDestroy` can close ones still lent out. The multi-server subclass reuses this tracking,
 * the locking and the fatal-error rule.
 */
package jeus.servlet.session;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import jeus.servlet.util.ErrorLogger;

class SessionServerConnectorPoolSocket extends SessionServerConnectorPool {
    
    /**
     * Created once per pool and emptied by `internalDestroy`, not replaced by `initConnectors`.
     */
    protected Vector orgConnectors = new Vector();
    
    SessionServerConnectorPoolSocket(
        String engineName,
        ErrorLogger logger,
        long connectTimeout,
        long readTimeout) {
        super(engineName, logger, connectTimeout, readTimeout);   
    }
    
    /**
     * Creation stops at the first failed connection, which is logged with the count reached.
     * `active` becomes true in `finally` even when no connection was made.
     */
    void initConnectors(
        String svrname,
        int init,
        int max,
        int rate) {
        synchronized (lock) {
            // Bumping the generation lets `putConnector` recognise connections from before a
            // rebuild.
            poolId++;
            this.serverName = svrname;
            this.initCapacity = init;
            this.maxCapacity = max;
            this.incrementRate = rate;
            this.useCount = 0;
            this.capacity = 0;
            this.connectors = new Vector(maxCapacity);
            int i = 0;
            try {
                for (; i < initCapacity; i++) {
                    SessionServerConnector connector =
                        new SessionServerConnectorSocket(
                            serverName,
                            poolId,
                            connectTimeout,
                            readTimeout);
                    connectors.addElement(connector);
                    orgConnectors.addElement(connector);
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
            }
        }
    }
    
    /**
     * The timeout is ignored. A connection from the end of the idle list is reused; otherwise a
     * new one is opened and tracked, and `capacity` can exceed `maxCapacity`. A failure to open
     * propagates to the caller.
     */
    SessionServerConnector getConnector(long timeout) throws Exception {
        SessionServerConnector connector = null;
        synchronized (lock) {
            int size = connectors.size();
            if (size > 0) {
                connector =
                    (SessionServerConnector) connectors.lastElement();
                connectors.removeElementAt(size - 1);
            } else {
                connector =
                    new SessionServerConnectorSocket(
                        serverName,
                        poolId,
                        connectTimeout,
                        readTimeout);
                orgConnectors.addElement(connector);
                capacity++;
            }
            useCount++;
            return connector;
        }
    }
    
    /**
     * Connections from an older generation are not re-pooled, since `internalDestroy` already
     * closed them.
     */
    void putConnector(SessionServerConnector connector) {
        synchronized (lock) {
            if (connector == null)
                return;
            if (connector.getId() != poolId)
                return;
            useCount--;
            connectors.addElement(connector);
        }
    }
    
    /**
     * I/O or remote failures trigger an immediate failover in the base `takeover`.
     */
    protected boolean isFatalError(Exception e) {
        return (
            e instanceof IOException || e instanceof RemoteException);
    }
    
    /**
     * Uses a separate connection rather than a pooled one, and reports false on any failure after
     * logging it.
     */
    boolean checkConnector(String svrname) {
        jeus.server.sessionmgr.SessionManager conn = null;
        try {
            conn =
                new jeus.server.sessionmgr.SessionManager(
                    svrname,
                    (int) connectTimeout,
                    (int) readTimeout);
            conn.alive();
        } catch (Exception e) {
            logger.log(
            		2779,
                new String[] { svrname },
                e,
                2);
            return false;
        }
        return true;
    }
    
    /**
     * Returns the server's recovery flag from a fresh connection; failures are logged and
     * rethrown.
     */
    boolean checkReady(String svrname) throws Exception {
        jeus.server.sessionmgr.SessionManager conn = null;
        try {
            conn =
                new jeus.server.sessionmgr.SessionManager(
                    svrname,
                    (int) connectTimeout,
                    (int) readTimeout);
            return conn.isRecovery();
        } catch (Exception e) {
            logger.log(
            		2779,
                new String[] { svrname },
                e,
                2);
            throw e;
        }
    }
    
    /**
     * Each tracked connection is closed independently, so one failure does not stop the rest. The
     * log call runs outside the lock.
     */
    protected void internalDestroy() {
        synchronized (lock) {
            for (Enumeration enumeration = orgConnectors.elements();
                enumeration.hasMoreElements();
                ) {
                try {
                    SessionServerConnector c =
                        (SessionServerConnector) enumeration.nextElement();
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            orgConnectors.removeAllElements();
            connectors.removeAllElements();
            useCount = 0;
            capacity = 0;
            connectors = null;
            active = false;
        }
        logger.log(
        		2780,
            new String[] { serverName },
            2);
    }
}
