/*
 * Socket pool variant addressed by a `MultiSessionInfo` instead of a server name. The string-based
 * `initConnectors`, `checkReady` and `takeover` overloads throw `IllegalStateException`, so
 * callers must use the `MultiSessionInfo` overloads. Init and max capacity are set equal, and
 * failover moves between an info and its backup from `getBackup()`. Connector tracking, locking
 * and teardown follow the socket parent, with `orgConnectors` shared through inheritance.
 */
package jeus.servlet.session;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.tool.MultiSessionInfo;
import jeus.servlet.common.EngineProperties;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.util.ErrorLogger;

final class SessionServerConnectorPoolMulti 
    extends SessionServerConnectorPoolSocket {
    /**
     * Target of the current generation, replaced on each `initConnectors` and compared against the
     * failing server in `takeover`.
     */
    private MultiSessionInfo info;
    
    SessionServerConnectorPoolMulti(
        String engineName,
        ErrorLogger logger,
        long connectTimeout,
        long readTimeout) {
        super(engineName, logger, connectTimeout, readTimeout);
    }
    
    void initConnectors(
        String svrname,
        int init,
        int max,
        int rate) {
        throw new IllegalStateException();
    }
    
    /**
     * On a dedicated setup where the info names the local node, `max` is raised to the update
     * thread count (for example 5 with 8 threads becomes 8). Creation stops at the first failure,
     * leaving `capacity` at the number built, yet `active` is still set true in `finally`.
     */
    void initConnectors(
        MultiSessionInfo info,
        int max) {
        if (EngineProperties.MULTISESSION_DEDICATED
            && info.getNodeName().equals(WebContainerManager.NODE_NAME)
            && EngineProperties.SESSION_UPDATE_THREADCOUNT > max)
            max = EngineProperties.SESSION_UPDATE_THREADCOUNT;
        synchronized (lock) {
            // A new generation number makes `putConnector` reject connectors built for the
            // previous target.
            poolId++;
            this.info = info;
            this.serverName = info.getManagerName();
            this.initCapacity = max;
            this.maxCapacity = max;
            // Set to 1 here; it is not read in this class.
            this.incrementRate = 1;
            this.useCount = 0;
            this.capacity = 0;
            this.connectors = new Vector(maxCapacity);
            int i = 0;
            try {
                for (; i < initCapacity; i++) {
                    SessionServerConnector connector =
                        new SessionServerConnectorSocket(
                            info,
                            poolId,
                            connectTimeout,
                            readTimeout,
                            maxCapacity);
                    connectors.addElement(connector);
                    // Every connector created is also recorded in `orgConnectors`, so teardown can
                    // close ones that are lent out.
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
     * Returns null after teardown until the next `initConnectors`. The timeout is ignored and the
     * call never waits: an empty pool builds a new connector even beyond `maxCapacity`, growing
     * `capacity`.
     */
    SessionServerConnector getConnector(long timeout) throws Exception {
        SessionServerConnector connector = null;
        synchronized (lock) {
            if (connectors == null)
                return null;
            int size = connectors.size();
            if (size > 0) {
                connector =
                    (SessionServerConnector) connectors.lastElement();
                connectors.removeElementAt(size - 1);
            } else {
                connector =
                    new SessionServerConnectorSocket(
                        info,
                        poolId,
                        connectTimeout,
                        readTimeout,
                        maxCapacity);
                orgConnectors.addElement(connector);
                capacity++;
            }
            useCount++;
            return connector;
        }
    }

    /**
     * A connector from an older generation is dropped here; it was closed when that generation's
     * `orgConnectors` were closed in `internalDestroy`.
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
     * Both I/O and RMI remote failures count as fatal and force a failover.
     */
    protected boolean isFatalError(Exception e) {
        return (
            e instanceof IOException || e instanceof RemoteException);
    }

    /**
     * Checks the current target by opening a fresh connection, not by borrowing from the pool as
     * the base class does.
     */
    boolean checkConnector() {
        return checkConnector(info.getManagerName());
    }
    
    /**
     * The connection goes to the current `info`; `svrname` only appears in the log message.
     */
    boolean checkConnector(String svrname) {
        jeus.server.sessionmgr.SessionManager conn = null;
        try {
            conn =
                new jeus.server.sessionmgr.SessionManager(
                    info,
                    (int) connectTimeout,
                    (int) readTimeout,
                    maxCapacity);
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

    boolean checkReady(String svrname) {
        throw new IllegalStateException();
    }
    
    /**
     * Reports whether the given server is in recovery and returns false on any failure instead of
     * throwing.
     */
    boolean checkReady(MultiSessionInfo sinfo) {
        jeus.server.sessionmgr.SessionManager conn = null;
        try {
            conn =
                new jeus.server.sessionmgr.SessionManager(
                    sinfo,
                    (int) connectTimeout,
                    (int) readTimeout,
                    maxCapacity);
            return conn.isRecovery();
        } catch (Exception e) {
            logger.log(
            		2779,
                new String[] { sinfo.getManagerName() },
                e,
                2);
            return false;
        }
    }

    void takeover(
        String altServer,
        boolean forced,
        String cause) {
        throw new IllegalStateException();
    }
    
    void takeover(
        String server1,
        String server2,
        SessionServerConnector connector,
        String cause,
        Exception e,
        int msgId) {
        throw new IllegalStateException();
    }
    
    /**
     * Unlike the base class, a null alternate causes an immediate return with nothing changed. The
     * rebuild passes the current `maxCapacity`, which may already have been raised for a dedicated
     * node.
     */
    void takeover(
        MultiSessionInfo altServer,
        boolean forced,
        String cause) {
        if (altServer == null)
            return;
        synchronized (lock) {
            if (forced || !checkConnector()) {
                emailNotify(altServer.toString(), cause);
                internalDestroy();
                initConnectors(altServer, maxCapacity);
            }
        }
    }
    
    /**
     * When the current info equals `server1`, the pool moves to `server1`'s backup; otherwise it
     * moves to `server1`. With no backup the pool is left as it is.
     */
    void takeover(
        MultiSessionInfo server1,
        SessionServerConnector connector,
        String cause,
        Exception e,
        int msgId) {
        if (server1 == null)
            return;
        MultiSessionInfo server2 = server1.getBackup();
        synchronized (lock) {
            if (connector != null && connector.getId() != poolId)
                return;
            logger.log(msgId, serverName, e, 1);
            MultiSessionInfo altServer = null;
            if (info.equals(server1))
                altServer = server2;
            else
                altServer = server1;
            if (altServer == null)
                return;
            boolean isFatal = isFatalError(e);
            if (isFatal || !checkConnector()) {
                emailNotify(altServer.toString(), cause);
                internalDestroy();
                initConnectors(altServer, maxCapacity);
            }
        }
    }
    
    /**
     * Closes every connector of this generation, including those lent out, and logs close failures
     * before continuing. Nulling `connectors` makes `getConnector` return null until
     * reinitialised. The log call runs after the lock is released.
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
