/*
 * Keeps a pool of database connections that request threads share, using two vectors:
 * connectionPool holds the free connections and activeConnPool holds the ones handed out. init
 * must run first. It builds both vectors, registers the JDBC driver, opens initCapacity
 * connections and registers the pool with poolManager. getConnection takes a free connection in
 * LIFO or FIFO order, grows the pool by incrementRate when none is free, and otherwise waits on
 * the free vector's monitor. afterGetConnection renews stale connections and binds them to the
 * calling request thread, and putConnection undoes that binding and wakes one waiter.
 * checkDBConnectionPool prunes idle and long-active connections and refills to initCapacity, and
 * release closes everything.
 */
package jeus.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.descriptor.DBConnectionPoolDescriptor;
import jeus.servlet.engine.RequestProcessor;
import jeus.util.ErrorMsgManager;

/**
 * Many fields used here, such as maxCapacity, initCapacity, driver, logger, dbInfo and
 * presentConnectionID, are inherited from DBConnectionPool.
 */
public class SharedDBConnectionPool extends DBConnectionPool {
    /**
     * LIFO reuses the most recently returned connection (the last element), and FIFO reuses the
     * oldest free one (the first element).
     */
    private static final int POOLING_RULE_LIFO = 1;
    private static final int POOLING_RULE_FIFO = 2;

    /**
     * Holds free DBConnections. Its monitor guards taking and growing, and waiting threads in
     * getConnection block on it.
     */
    private Vector connectionPool;
    /**
     * Connections move here from connectionPool in afterGetConnection and go back in
     * putConnection. The close paths remove them from here for good.
     */
    private Vector activeConnPool;
    /**
     * Set only by the three-argument constructor. release deregisters it from DriverManager.
     */
    private DummyDriver dummyDriver;

    /**
     * Counts connections that were created and not yet closed, free and active together.
     * genConnectionID raises it, decreasePoolSize lowers it, and both do so under the lock on
     * this. It is checked against maxCapacity when growing and against initCapacity when pruning
     * or refilling.
     */
    private int totalConnectionSize = 0;

    private int freeConnectionSize = 0;
    private int activeConnectionSize = 0;

    /**
     * Stays LIFO for the no-argument constructor, which reads no descriptor.
     */
    private int connectionPoolingRule = POOLING_RULE_LIFO;

    public SharedDBConnectionPool() {
        super();
        // Marks the reported pool info as shared. No pooling rule or descriptor values are read
        // here.
        dbInfo.setSharedType(true);
    }

    public SharedDBConnectionPool(DBConnectionPoolDescriptor poolDesc,
                                  WebContainerManager manager) {
        super(poolDesc, manager);
        dbInfo.setSharedType(true);

        // Only the exact string "queue" selects FIFO. Any other value, including a different
        // letter case, gives LIFO, and a null rule would throw NullPointerException here.
        String rule = dbPoolDesc.getPoolingRule();
        if (rule.equals("queue")) {
            connectionPoolingRule = POOLING_RULE_FIFO;
        } else {
            connectionPoolingRule = POOLING_RULE_LIFO;
        }
        // Copies the chosen rule into dbInfo so the pool info reports it.
        dbInfo.setConnectionPoolingRule(connectionPoolingRule);
    }

    public SharedDBConnectionPool(DBConnectionPoolDescriptor poolDesc,
                                  WebContainerManager manager, String dummyArgument) {
        super(poolDesc, manager);
        dbInfo.setSharedType(true);

        String rule = dbPoolDesc.getPoolingRule();
        if (rule.equals("queue")) {
            connectionPoolingRule = POOLING_RULE_FIFO;
        } else {
            connectionPoolingRule = POOLING_RULE_LIFO;
        }
        dbInfo.setConnectionPoolingRule(connectionPoolingRule);

        // The dummy driver is keyed by this pool's ID and deregistered alongside the real driver
        // in release.
        dummyDriver = new DummyDriver(connectionPoolID);
    }

    /**
     * Initializes this pool, registers the driver and creates the initial
     * connections.
     */
    public boolean init() throws Exception {

        // Locks on this, the same lock genConnectionID and decreasePoolSize use, so the counters
        // are reset without interleaving with those methods.
        synchronized (this) {
            logger = containerManager.getDefaultLogger();

            // maxCapacity only sets the initial capacity of the vector; the vectors can still grow
            // past it.
            connectionPool = new Vector(maxCapacity);

            activeConnPool = new Vector(maxCapacity);

            activeConnectionSize = 0;
            freeConnectionSize = 0;
            totalConnectionSize = 0;

            // driverClassName must name a class with a public no-argument constructor that
            // implements java.sql.Driver. Any reflection or cast failure escapes init as an
            // exception.
            driver = (java.sql.Driver) Class.forName(driverClassName).newInstance();

            // The same driver instance is later used directly for connect calls and is
            // deregistered in release.
            DriverManager.registerDriver(driver);

            int createdConnections = 0;

            // Creating connections upto initial Capacity.
            if (initCapacity > 0)
                incrementConnection(initCapacity);

            // Forced-close mode needs the notClosedConnections table and a separate DBA
            // connection, which closeConnection uses to end sessions. If initDBAConnection throws,
            // init exits before the pool is registered with poolManager.
            if (isForcedClose) {
                notClosedConnections = new Hashtable();
                initDBAConnection();
            }

            // The pool becomes visible to poolManager only after its initial connections exist.
            poolManager.addDBConnectionPool(connectionPoolID, this);
        }

        // Returns true whenever no exception escaped; failures are reported by throwing.
        return true;
    }

    /**
     * Opens the administrative connection with dbaConnectionURL and dbaConnectionArgs. A failure
     * is logged and rethrown to the caller.
     */
    protected void initDBAConnection() throws SQLException {

        try {
            // The read timeout is placed in dbOperationTO only for the connect call. The finally
            // block clears it so later operations on this thread do not inherit it.
            ConnectionPoolManager.dbOperationTO.set(readTimeout);

            Connection conn = driver.connect(dbaConnectionURL, dbaConnectionArgs);
            dbaConn = new DBAConnection(this, conn);
            logger.log(9743, connectionPoolID, 1);
        } catch (SQLException se) {
            logger.log(9717, connectionPoolID, se, 1);
            throw se;
        } finally {
            ConnectionPoolManager.dbOperationTO.set(null);
        }
    }

    /**
     * Counts the new connection and hands out the next ID. IDs are never reused because
     * decreasePoolSize lowers only the count. For example, with presentConnectionID 3 and a count
     * of 2, it returns 3 and leaves 4 and 3.
     */
    private int genConnectionID() {
        int i;
        synchronized (this) {
            totalConnectionSize++;
            i = presentConnectionID++;
        }
        return i;

    }

    /**
     * Reads the count under the same lock that guards its updates.
     */
    private int getPoolSize() {
        int i;
        synchronized (this) {
            i = totalConnectionSize;
        }
        return i;
    }

    private void decreasePoolSize() {
        synchronized (this) {
            totalConnectionSize--;
        }
    }

    /**
     * Opens one physical connection, wraps it, and appends it to the free vector. It returns false
     * when driver.connect returns null, which under JDBC means the driver does not accept the URL.
     * SQLExceptions propagate to incrementConnection.
     */
    private boolean createConnection() throws SQLException {
        Connection conn = null;

        try {
            ConnectionPoolManager.dbOperationTO.set(readTimeout);
            conn = driver.connect(connectionURL, connectionArgs);
        } finally {
            ConnectionPoolManager.dbOperationTO.set(null);
        }

        if (conn == null) return false;

        // The count is raised here, after a successful connect and before the connection is added
        // to the vector.
        DBConnection dbConn = new DBConnection(this, conn, genConnectionID(), fetchSize);

        // The only caller, incrementConnection, already holds the connectionPool monitor.
        connectionPool.addElement(dbConn);

        if (isForcedClose) {
            // In forced-close mode, the session ID queried with GET_SESSION_ID_SQL is stored on
            // the connection so closeConnection can later ask the DBA connection to end that
            // session.
            String strSessionId = dbConn.setSessionId(dbConstants.GET_SESSION_ID_SQL);

            logger.log(9718,
                    new String[]{connectionPoolID, String.valueOf(totalConnectionSize),
                            String.valueOf(activeConnPool.size()),
                            String.valueOf(dbConn.getConnectionID()), strSessionId},
                    2);
        } else {
            logger.log(9719,
                    new String[]{connectionPoolID, String.valueOf(totalConnectionSize),
                            String.valueOf(activeConnPool.size()),
                            String.valueOf(dbConn.getConnectionID())},
                    2);
        }

        return (dbConn != null);
    }

    /**
     * Creates up to incCapacity connections without letting the count pass maxCapacity. It holds
     * the connectionPool monitor throughout, so takers wait until it finishes. A null connect and
     * an SQLException both count as failed trials. The trial counter is never reset, and the sixth
     * failure ends the loop. For example, with maxCapacity 10, a count of 8 and incCapacity 5, it
     * stops after 2 successes and returns 2.
     */
    private int incrementConnection(int incCapacity) throws SQLException {
        DBConnection conn = null;

        SQLException sqlEx = null;

        int createdConns = 0, trial = 0;

        // A zero or negative request returns 0 without taking the monitor.
        if (incCapacity <= 0) return 0;

        synchronized (connectionPool) {
            // The count is re-read on each pass because other threads can close connections and
            // change it.
            while ((getPoolSize() < maxCapacity) && (createdConns < incCapacity)) {
                try {
                    if (!createConnection()) {
                        if (trial >= 5) {
                            logger.log(9720,
                                    new String[]{connectionPoolID,
                                            String.valueOf(totalConnectionSize),
                                            String.valueOf(activeConnPool.size()),
                                            String.valueOf(createdConns)},
                                    2);

                            break;
                        }
                        trial++;
                    } else {
                        createdConns++;
                    }
                } catch (SQLException sqle) {
                    // Only the most recent exception is kept for the final throw.
                    sqlEx = sqle;
                    if (trial >= 5) {
                        logger.log(9720,
                                new String[]{connectionPoolID,
                                        String.valueOf(totalConnectionSize),
                                        String.valueOf(activeConnPool.size()),
                                        String.valueOf(createdConns)},
                                sqle, 2);

                        break;
                    }
                    trial++;
                }
                // The loginDelay pause follows every attempt, whether it succeeded or failed,
                // while the monitor is still held. An interrupt is swallowed and the loop goes on.
                if (loginDelay > 0) {
                    try {
                        Thread.sleep(loginDelay);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }

        // Throws only when nothing was created and an exception occurred. Partial success returns
        // the count and drops the exception, and repeated null connects return 0 without throwing.
        if (createdConns == 0 && sqlEx != null) throw sqlEx;

        return createdConns;
    }

    /**
     * Takes one free connection, or returns null when none can be had. If the free vector is empty
     * it first grows the pool by incrementRate, relying on the reentrant monitor because
     * incrementConnection locks connectionPool again. SQLExceptions from growing propagate to the
     * caller.
     */
    private DBConnection getConnection0() throws SQLException {
        DBConnection conn = null;

        boolean increased = false;

        synchronized (connectionPool) {
            if (connectionPool.size() <= 0)
                increased = (incrementConnection(incrementRate) > 0);


            if (connectionPool.size() > 0) {
                // putConnection appends returned connections at the end, so lastElement gives the
                // most recently returned connection and firstElement the one free the longest.
                if (connectionPoolingRule == POOLING_RULE_LIFO)
                    conn = (DBConnection) connectionPool.lastElement();
                else
                    conn = (DBConnection) connectionPool.firstElement();

                connectionPool.removeElement(conn);
            }

            // If growing produced more connections than the one just taken, one waiting thread is
            // woken to take the surplus.
            if (increased && connectionPool.size() > 0)
                connectionPool.notify();

        }

        if (conn != null)
            conn.setOutOfPool(true);

        return conn;
    }

    /**
     * Checks a freshly taken connection and passes it to refreshConnection when it is closed, too
     * old, or used more than maxUseCount times. It then records the connection as active and binds
     * it to the current request thread. The same DBConnection object is what gets registered and
     * returned.
     */
    private Connection afterGetConnection(DBConnection conn) throws SQLException {

        if (conn == null) return null;

        boolean closed = false;

        try {
            // A failure while checking is treated the same as a closed connection.
            closed = isClosed(conn);
        } catch (SQLException sqle) {
            closed = true;
            logger.log(9745,
                    new String[]{connectionPoolID, String.valueOf(totalConnectionSize),
                            String.valueOf(activeConnPool.size()),
                            String.valueOf(conn.getConnectionID())},
                    sqle, 2);
        }

        if (closed)
            refreshConnection(conn);
        else {
            // Age is measured from the connection's startup time. For example, with
            // maxAliveTimeWhenRequest 60000 and a connection opened 90000 ms ago, the connection
            // is refreshed.
            long aliveTime = System.currentTimeMillis() - conn.getConnectionStartupTime();

            if (maxAliveTimeWhenRequest > 0 &&
                    aliveTime > maxAliveTimeWhenRequest) {
                logger.log(9721,
                        new String[]{connectionPoolID, String.valueOf(totalConnectionSize),
                                String.valueOf(activeConnPool.size()),
                                String.valueOf(conn.getConnectionID())},
                        2);

                refreshConnection(conn);
            } else if (maxUseCount > 0 && conn.addUseCount() > maxUseCount) {
                refreshConnection(conn);
            }
        }

        // If the connection is already active, the binding step is skipped; the event is logged
        // and the connection is still returned.
        if (!activeConnPool.contains(conn)) {
            activeConnPool.addElement(conn);
            conn.setLastAccessTime();

            try {
                // The cast succeeds only on a RequestProcessor thread. On any other thread, the
                // ClassCastException or any failure from the binding calls lands in the catch,
                // leaving the connection unbound with the request URI "_none_".
                RequestProcessor rp = (RequestProcessor) Thread.currentThread();
                rp.setSharedDBConnection(conn);
                conn.setRequestProcessor(rp);
            } catch (Exception ex) {
                conn.setRequestProcessor(null);
                conn.setRequestURI("_none_");
            }

            return conn;
        }

        logger.log(9722,
                new String[]{connectionPoolID, String.valueOf(totalConnectionSize),
                        String.valueOf(activeConnPool.size()),
                        String.valueOf(conn.getConnectionID()),
                        conn.getRequestURI()},
                3);

        return conn;
    }

    /**
     * Uses defaultConnectionTimeOut, so the waiting rules of getConnection(long) apply with that
     * value.
     */
    public Connection getConnection() throws SQLException {
        return getConnection(defaultConnectionTimeOut);
    }

    /**
     * Tries to take a connection at once. If none is available and dynamicIncrement is set, it
     * returns getPhysicalConnection. Otherwise a positive timeOut waits at most that long in total
     * and returns null on expiry, a negative one waits indefinitely, and zero throws SQLException.
     */
    public Connection getConnection(long timeOut) throws SQLException {
        DBConnection conn = getConnection0();

        if (conn != null) {
            Connection conn2 = afterGetConnection(conn);
            logger.log(connectionPoolID + ":" + totalConnectionSize + ":" + activeConnPool.size(),
                    "[" + ((DBConnection) conn2).getConnectionID() + "] [" +
                            ((DBConnection) conn2).getCurrentThreadId() + "] get1 [" +
                            ((DBConnection) conn2).getRequestURI() + "]", 3);
            return conn2;
        }

        if (dynamicIncrement)
            return getPhysicalConnection();

        // the Conn. Pool is not  available, wait
        long currentTimeout = timeOut;
        if (timeOut > 0) {
            long start = System.currentTimeMillis();

            while (true) {
                synchronized (connectionPool) {
                    try {
                        // wait releases the monitor until putConnection or getConnection0 calls
                        // notify, or the time runs out. Interrupts and spurious wakeups just lead
                        // to another attempt, and a swallowed InterruptedException leaves the
                        // thread's interrupt status cleared.
                        connectionPool.wait(currentTimeout);
                    } catch (InterruptedException ie) {
                    }
                    // Runs while still holding the monitor, so the attempt may also grow the pool.
                    conn = getConnection0();
                }
                if (conn != null) {
                    Connection conn2 = afterGetConnection(conn);
                    logger.log(connectionPoolID + ":" + totalConnectionSize + ":" + activeConnPool.size(),
                            "[" + ((DBConnection) conn2).getConnectionID() + "] [" + ((DBConnection) conn2).getCurrentThreadId() + "] get3 [" + ((DBConnection) conn2).getRequestURI() + "]", 3);
                    return conn2;
                }
                long now = System.currentTimeMillis();
                // The remaining time shrinks by the elapsed time on each round. For example, with
                // timeOut 5000 and a fruitless wakeup after 2000 ms, 3000 remain; another 3000 ms
                // with nothing leaves 0 and returns null.
                currentTimeout = currentTimeout - (now - start);
                if (currentTimeout <= 0) return null;
                start = now;
            }
        } else if (timeOut < 0) {
            while (true) {
                synchronized (connectionPool) {
                    try {
                        // Has no deadline and loops until a connection is obtained.
                        connectionPool.wait();
                    } catch (InterruptedException e) {
                    }

                    conn = getConnection0();
                }

                if (conn != null) {
                    Connection conn2 = afterGetConnection(conn);
                    logger.log(connectionPoolID + ":" + totalConnectionSize + ":" + activeConnPool.size(),
                            "[" + ((DBConnection) conn2).getConnectionID() + "] [" + ((DBConnection) conn2).getCurrentThreadId() + "] get3 [" + ((DBConnection) conn2).getRequestURI() + "]", 3);

                    return conn2;
                }
            }
        } else {
            // A timeout of exactly zero means no waiting at all.
            throw new SQLException(ErrorMsgManager.getLocalizedString(9736));
        }

    }

    /**
     * Returns a connection that was handed out and reports whether it was accepted. It returns
     * false when the connection is not in the active vector, for example on a second return.
     * Otherwise it unbinds the request processor, refreshes the last access time that the idle
     * check reads, and appends the connection to the free vector.
     */
    public boolean putConnection(DBConnection conn) {
        String uri = conn.getRequestURI();
        String threadId = conn.getCurrentThreadId();
        if (!activeConnPool.removeElement(conn)) {
            logger.log(9746,
                    new String[]{connectionPoolID, String.valueOf(totalConnectionSize),
                            String.valueOf(activeConnPool.size()),
                            String.valueOf(conn.getConnectionID()), threadId, uri},
                    3);

            return false;
        }

        RequestProcessor rp = conn.getRequestProcessor();

        if (rp != null) {
            rp.closeSharedDBConnection(conn);
            conn.setRequestProcessor(null);
        }

        conn.setLastAccessTime();

        synchronized (connectionPool) {
            if (!connectionPool.contains(conn)) {
                // The object returned by invalidateOldWrapper is what goes into the free vector.
                connectionPool.addElement(conn.invalidateOldWrapper());
                logger.log(9725,
                        new String[]{connectionPoolID, String.valueOf(totalConnectionSize),
                                String.valueOf(activeConnPool.size()),
                                String.valueOf(conn.getConnectionID()), threadId, uri},
                        3);
            } else {
                logger.log(9724,
                        new String[]{connectionPoolID, String.valueOf(totalConnectionSize),
                                String.valueOf(activeConnPool.size()),
                                String.valueOf(conn.getConnectionID()),
                                conn.getRequestURI()},
                        3);
            }

            // notify runs on both branches and wakes a single thread waiting in getConnection.
            connectionPool.notify();
        }

        return true;
    }

    /**
     * In forced-close mode with a DBA connection, it calls reallyClose2 and then asks the DBA
     * connection to end the stored session. If that fails while the DBA connection is still open,
     * the error is rethrown. If the DBA connection itself is closed or unreadable, it is reopened,
     * and the session is not retried. The parameter shadows the field of the same name.
     */
    void closeConnection(DBConnection conn, boolean isForcedClose)
            throws SQLException {

        if (isForcedClose && dbaConn != null) {
            conn.reallyClose2();
            try {
                dbaConn.forcedClose(conn.getSessionId());
            } catch (SQLException se) {
                boolean dbaClosed = false;
                try {
                    dbaClosed = isClosed(dbaConn);
                } catch (SQLException se2) {
                    dbaClosed = true;
                }
                if (!dbaClosed) throw se;

                // it was error because dbaConn was closed
                try {
                    dbaConn.close();
                } catch (Exception ex) {
                }
                initDBAConnection();
            }
        } else
            conn.reallyClose();
    }

    /**
     * Closes a connection only if it is still in the free vector, and returns false if it is not,
     * for example when another thread took it first. Vector.removeElement is synchronized, so the
     * removal is atomic with respect to other operations on the vector. The count drops even when
     * closing throws.
     */
    private boolean closeFreeConnection(DBConnection conn) {

        if (!connectionPool.removeElement(conn))
            return false;

        try {
            closeConnection(conn, false) ;
            logger.log(9726,
                    new String[]{connectionPoolID, String.valueOf(totalConnectionSize),
                            String.valueOf(activeConnPool.size()),
                            String.valueOf(conn.getConnectionID())},
                    2);
        } catch (SQLException se) {
            logger.log(9727,
                    new String[]{connectionPoolID, String.valueOf(totalConnectionSize),
                            String.valueOf(activeConnPool.size()),
                            String.valueOf(conn.getConnectionID())},
                    se, 2);
        }

        decreasePoolSize();
        return true;
    }

    /**
     * Removes the connection from the active vector and lowers the count at once. The actual
     * forced close runs on a new thread, so a slow session kill does not block the caller. It
     * returns false if the connection is not active.
     */
    private boolean closeActiveConnection(DBConnection conn, String msg) {

        if (!activeConnPool.removeElement(conn))
            return false;

        decreasePoolSize();

        final DBConnection closeConn = conn;
        final String logMsg = msg;

        logger.log(9728,
                new String[]{connectionPoolID, String.valueOf(totalConnectionSize),
                        String.valueOf(activeConnPool.size()),
                        String.valueOf(closeConn.getConnectionID()),
                        conn.getRequestURI()},
                2);

        // the connection is closed in a separate thread
        Runnable runner = new Runnable() {
            public void run() {
                String uri = closeConn.getRequestURI();
                String sid = closeConn.getSessionId();
                try {
                    closeConnection(closeConn, true);
                    logger.log(9729,
                            new String[]{connectionPoolID, String.valueOf(totalConnectionSize),
                                    String.valueOf(activeConnPool.size()),
                                    String.valueOf(closeConn.getConnectionID()),
                                    sid, uri},
                            2);
                } catch (SQLException se) {
                    logger.log(9730,
                            new String[]{connectionPoolID, String.valueOf(totalConnectionSize),
                                    String.valueOf(activeConnPool.size()),
                                    String.valueOf(closeConn.getConnectionID()),
                                    sid, uri},
                            se, 1);
                }
            }
        };

        Thread closeThread = new Thread(runner);
        closeThread.start();

        return true;
    }

    /**
     * Works on a clone of the free vector so closing connections does not disturb the iteration.
     * Idle connections are closed only while the locally tracked count stays above initCapacity.
     * For example, with initCapacity 5, a count of 7 and three idle connections, two are closed
     * and the third is kept. Free connections that stay are pinged, and ping failures are ignored.
     */
    public void checkDBConnectionPool() {
        int currentConnectionNum = totalConnectionSize;
        int deletedConnectionNum = 0;
        try {
            // Logic for Free Connection Checking
            if (maxIdleTime > 0) {
                Enumeration conns = ((Vector) connectionPool.clone()).elements();
                DBConnection conn;
                boolean removed = false;
                while (conns.hasMoreElements()) {
                    removed = false;
                    conn = (DBConnection) conns.nextElement();

                    if (currentConnectionNum > initCapacity) {
                        long presentTime = System.currentTimeMillis();
                        long lastAccessTime = conn.getLastAccessTime();
                        if (presentTime - lastAccessTime > maxIdleTime) {
                            // If another thread took the connection meanwhile, closeFreeConnection
                            // returns false. removed is still set, so that connection is not
                            // pinged.
                            if (closeFreeConnection(conn)) {
                                currentConnectionNum--;
                                deletedConnectionNum++;
                            }
                            removed = true;
                            logger.log(9732,
                                    new String[]{connectionPoolID, String.valueOf(totalConnectionSize),
                                            String.valueOf(activeConnPool.size()),
                                            String.valueOf(conn.getConnectionID())},
                                    2);
                        }
                    }
                    try {
                        if (!removed) ping(conn);
                    } catch (SQLException sqle) {
                    }
                }
            }


            // Logic for Active Connection Checking
            int forcedDeletedConnectionNum = 0;

            // Walking the active vector from the end keeps the lower indexes valid after
            // closeActiveConnection removes an element.
            int activeConnNum = activeConnPool.size();

            if (closeLongActiveConnection) {
                for (int i = activeConnNum - 1; i >= 0; i--) {
                    DBConnection conn = (DBConnection) activeConnPool.elementAt(i);

                    String msg = null;

                    try {
                        // A validation failure is only logged; the age check below still applies.
                        conn.validate();
                    } catch (SQLException e) {

                        logger.log(9733,
                                new String[]{connectionPoolID, String.valueOf(conn.getConnectionID()),
                                        conn.getRequestURI()},
                                2);
                    }

                    if (maxActiveTime > 0) {
                        long presentTime = System.currentTimeMillis();
                        long lastAccessTime = conn.getLastAccessTime();
                        // For example, with maxActiveTime 30000, a connection last accessed 45000
                        // ms ago is removed and closed in the background.
                        if (presentTime - lastAccessTime > maxActiveTime) {
                            msg = "closing long active connection";
                            if (closeActiveConnection(conn, msg))
                                forcedDeletedConnectionNum++;
                        }
                    }
                }
            }

            // refill the pool up to the initial capacity
            if (totalConnectionSize < initCapacity) {
                // For example, with initCapacity 5 and a count of 3, it asks for 2 new
                // connections. A failure is logged and does not end the check.
                int diff = initCapacity - totalConnectionSize;
                try {
                    incrementConnection(diff);
                } catch (SQLException sqle2) {
                    logger.log(9747, connectionPoolID, sqle2, 1);
                }
            }

            logger.log(9734,
                    new String[]{connectionPoolID, String.valueOf(forcedDeletedConnectionNum),
                            String.valueOf(deletedConnectionNum)},
                    2);

            int activeSize = activeConnPool.size();
            logger.log(9735,
                    new String[]{connectionPoolID, String.valueOf(totalConnectionSize),
                            String.valueOf(activeSize),
                            String.valueOf(totalConnectionSize - activeSize)},
                    2);
        } catch (Throwable t) {
            // It prevents this check thread being killed.
        }
    }

    /**
     * Fills dbInfo with counts and one entry per active and free connection. Vector iterators are
     * fail-fast, so a concurrent change throws inside the try. The exception is swallowed, and the
     * connection list dbInfo held before is left in place.
     */
    public DBConnectionPoolInfo getDBConnectionPoolInfo() {
        dbInfo.setCurrentPoolSize(totalConnectionSize);
        dbInfo.setFreeConnectionNum(connectionPool.size());

        Iterator it;
        DBConnection con;
        long curTime = System.currentTimeMillis();
        try {
            Vector infos = new Vector();

            it = activeConnPool.iterator();
            while (it.hasNext()) {
                con = (DBConnection) it.next();

                DBConnectionInfo info = new DBConnectionInfo();
                info.setActive(true);
                info.setConnectionId(con.getConnectionID());
                info.setSessionId(con.getSessionId());
                info.setRequestURI(con.getRequestURI());
                info.setElapsedTime(curTime - con.getLastAccessTime());
                infos.add(info);
            }
            // Entries for free connections carry no request URI.
            it = connectionPool.iterator();
            while (it.hasNext()) {
                con = (DBConnection) it.next();

                DBConnectionInfo info = new DBConnectionInfo();
                info.setActive(false);
                info.setConnectionId(con.getConnectionID());
                info.setSessionId(con.getSessionId());
                info.setElapsedTime(curTime - con.getLastAccessTime());
                infos.add(info);
            }

            dbInfo.setDBConnectionInfo(infos);
        } catch (Exception e) {
        }

        return dbInfo;
    }

    /**
     * Closes all free connections while holding the free vector's monitor, so no taker can
     * interleave. It then waits closeDelay to give in-use connections a chance to come back,
     * closes the remaining active ones on background threads, and finally deregisters both
     * drivers.
     */
    public void release() {
        synchronized (connectionPool) {
            while (connectionPool.size() > 0) {
                DBConnection conn = (DBConnection) connectionPool.elementAt(0);
                if (conn != null) closeFreeConnection(conn);
            }
        }

        if (closeDelay > 0) {
            try {
                Thread.sleep(closeDelay);
            } catch (InterruptedException ie) {
            }
        }

        synchronized (activeConnPool) {
            while (activeConnPool.size() > 0) {
                DBConnection conn = (DBConnection) activeConnPool.elementAt(0);
                if (conn != null)
                    closeActiveConnection(conn, "release active connection");
            }
        }

        // Exceptions are ignored. If the first deregistration throws, the dummy driver is not
        // deregistered.
        try {
            DriverManager.deregisterDriver(driver);
            DriverManager.deregisterDriver(dummyDriver);
        } catch (SQLException se) {
        }

        logger.log(9748, connectionPoolID, 0);
    }

}
