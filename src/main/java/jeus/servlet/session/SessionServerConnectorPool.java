/*
 * Abstract pool of connectors to a session server. It supplies the shared counters, the `lock`
 * monitor and the failover logic, and leaves connector creation, lending and teardown to
 * subclasses. The static factory picks the socket or RMI subclass once per class load. A takeover
 * mails a notice, destroys the pool and rebuilds it against another server with the same
 * capacities. The shown `initConnectors` overrides bump `poolId` on each rebuild, so connectors
 * returned from an earlier generation are dropped by `putConnector`.
 */
package jeus.servlet.session;

import java.util.Vector;

import jeus.servlet.util.ErrorLogger;

public abstract class SessionServerConnectorPool {
    protected int poolId;
    protected String serverName;
    protected ErrorLogger logger;
    protected boolean active;
    protected int initCapacity;
    protected int maxCapacity;
    protected int incrementRate;
    /**
     * Number of connectors currently lent out; it rises in `getConnector` and falls in
     * `putConnector`.
     */
    protected int useCount;
    /**
     * Number of connectors created in the current generation, whether idle or lent out.
     */
    protected int capacity;
    protected String mailSubject;
    /**
     * These defaults are replaced by the constructor's arguments, and subclasses cast both to int
     * before use.
     */
    protected long connectTimeout = 60000;
    protected long readTimeout = 120000;
    /**
     * Holds the idle connectors. `internalDestroy` sets it to null and `initConnectors` builds a
     * new one.
     */
    protected Vector connectors;
    /**
     * Guards all pool state, and the RMI pool also waits and notifies on it, so every change to
     * counters or `connectors` belongs inside `synchronized (lock)`.
     */
    protected Object lock = new Object();
    
    private static boolean isSocket = true;
    // The "jeus.session.version" property selects the socket or RMI pool implementation
    static {
        String version = System.getProperty("jeus.session.version", "socket");
        if (version.equalsIgnoreCase("socket"))
            isSocket = true;
        else
            isSocket = false;
    }
    
    /**
     * Returns an uninitialised pool; `initConnectors` must be called before any connector can be
     * borrowed.
     */
    public static SessionServerConnectorPool createPool(
        String engineName,
        ErrorLogger logger,
        long connectTimeout,
        long readTimeout) {
        if (isSocket)
            return 
                new SessionServerConnectorPoolSocket(
                    engineName, logger, connectTimeout, readTimeout);
        else
            return 
                new SessionServerConnectorPoolRMI(
                    engineName, logger, connectTimeout, readTimeout);
    }
        
    /**
     * `poolId` starts at 0, so the first `initConnectors` in a subclass makes it 1. For engine
     * "web1" the subject becomes "[FATAL] [web1] Session Clustering Error Notify".
     */
    protected SessionServerConnectorPool(
        String engineName,
        ErrorLogger logger,
        long connectTimeout,
        long readTimeout) {
        this.logger = logger;
        active = false;
        poolId = 0;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.mailSubject =
            new StringBuffer().append("[FATAL] [").append(engineName).append(
                "] Session Clustering Error Notify").toString();
    }
    
    /**
     * With a null `altServer` the pool is rebuilt against its current server. Nothing changes
     * unless `forced` is set or the health check fails, and the rebuild reuses the present init,
     * max and rate values.
     */
    void takeover(
        String altServer,
        boolean forced,
        String cause) {
        if (altServer == null)
            altServer = serverName;
        synchronized (lock) {
            if (forced || !checkConnector()) {
                emailNotify(altServer, cause);
                internalDestroy();
                initConnectors(altServer, initCapacity, maxCapacity, incrementRate);
            }
        }
    }
    
    /**
     * Ignores failures reported by connectors from an older generation, because the pool has
     * already been rebuilt. The alternate is whichever of the pair is not current: with current
     * "A", (A, B) gives B, while (B, C) gives B as well, since only `server1` is matched.
     */
    void takeover(
        String server1,
        String server2,
        SessionServerConnector connector,
        String cause,
        Exception e,
        int msgId) {
        synchronized (lock) {
            if (connector != null && connector.getId() != poolId)
                return;
            logger.log(msgId, serverName, e, 1);
            String altServer = null;
            if (serverName.equals(server1))
                altServer = server2;
            else
                altServer = server1;
            if (altServer == null)
                return;
            // A fatal exception forces the switch; otherwise the switch happens only when a fresh
            // health check fails.
            boolean isFatal = isFatalError(e);
            if (isFatal || !checkConnector()) {
                emailNotify(altServer, cause);
                internalDestroy();
                initConnectors(altServer, initCapacity, maxCapacity, incrementRate);
            }
        }
    }
    
    /**
     * Mail is sent on a daemon thread so that a caller holding `lock` is not delayed by it, and
     * any mail failure is swallowed.
     */
    final protected void emailNotify(
        final String altServer,
        final String cause) {
        Runnable runner = new Runnable() {
            public void run() {
                try {
                    logger.mailLog(
                            2777,
                            new String[] {
                                altServer,
                                serverName,
                    cause },
                            null,
                            0,
                            mailSubject);
                } catch (Exception e) {
                }
            }
        };
        Thread email = new Thread(runner);
        email.setDaemon(true);
        email.start();
    }
    
    String getServerName() {
        return serverName;
    }
    
    int getTotalConnections() {
        return capacity;
    }
    
    int getUsedConnections() {
        return useCount;
    }
    
    /**
     * Borrows without waiting (timeout -1), pings the connector and gives it back in `finally`. A
     * zero capacity reports false. When the pool yields nothing, a separate check by server name
     * decides instead, and the `finally` then passes null, which the shown `putConnector`
     * overrides ignore.
     */
    boolean checkConnector() {
        SessionServerConnector conn = null;
        boolean result = false;
        try {
            if (capacity <= 0)
                return false;
            conn = getConnector(-1);
            if (conn == null) {
                return checkConnector(serverName);
            }
            conn.alive();
            result = true;
        } catch (Exception e) {
        } finally {
            putConnector(conn);
        }
        return result;
    }
    
    void destroy() {
        internalDestroy();
    }
    
    abstract void initConnectors(
        String svrname,
        int init,
        int max,
        int rate);
    
    /**
     * A timeout of zero or less asks the pool not to wait.
     */
    abstract SessionServerConnector getConnector(long timeout) throws Exception;

    abstract void putConnector(SessionServerConnector connector);

    protected abstract boolean isFatalError(Exception e);

    /**
     * Opens a separate connection to `svrname` rather than using a pooled one.
     */
    abstract boolean checkConnector(String svrname);

    abstract boolean checkReady(String svrname) throws Exception;

    protected abstract void internalDestroy();
}
