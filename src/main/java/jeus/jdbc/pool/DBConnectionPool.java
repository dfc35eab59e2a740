/*
 * Holds the settings of a JDBC connection pool, read from a descriptor, and copies each one into a
 * DBConnectionPoolInfo snapshot. It also declares the abstract operations that subclasses
 * implement to hand out, return, close and check pooled connections. initParameters copies
 * descriptor values into fields, Base64-decodes passwords when the encryption flag is set, and
 * derives the auto-commit policy and the database-kind SQL from the driver class name. Shared
 * helpers open physical connections through the driver field and test whether connections are
 * alive. registerMBean must run before refreshStats, because refreshStats reads the management
 * object and counters that registerMBean stores.
 */
package jeus.jdbc.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.servlet.DBConnectionPoolMo;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.security.Base64;
import jeus.servlet.common.WebContainerControlException;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.descriptor.DBConnectionPoolDescriptor;
import jeus.servlet.util.ErrorLogger;
import jeus.util.ErrorMsgManager;

/**
 * Base class for database connection pools.
 */
public abstract class DBConnectionPool {
    protected static final int MAX_CONNECTION_TRIAL = 5;

    /**
     * A stream that logs an occured error
     */
    protected PrintWriter logWriter;

    /**
     * Assigned only through setDBPoolManager; neither constructor sets it.
     */
    protected DBPoolManager poolManager;

    // Database driver object
    protected java.sql.Driver driver;

    // Current count of connections established now
    protected int currentPoolSize;

    protected int presentConnectionID;

    /**
     * Snapshot that every setter updates together with its field, so anyone adding a setting must
     * update both to keep them in step.
     */
    protected DBConnectionPoolInfo dbInfo;

    /**
     * Parent Logger
     */
    protected ErrorLogger logger;

    protected Hashtable notClosedConnections;

    /**
     * Both constructors leave this null.
     */
    protected DBAConnection dbaConn = null;

    protected DBConnectionPoolDescriptor dbPoolDesc;

    protected String connectionPoolID;

    protected String connectionURL;

    protected String driverClassName;

    protected Properties connectionArgs;

    protected int initCapacity = 1;

    protected int maxCapacity;

    protected int incrementRate = 1;

    protected long maxIdleTime = -1;

    protected long maxAliveTimeWhenRequest = -1;

    protected boolean dynamicIncrement = false;

    protected long defaultConnectionTimeOut = 10 * 1000;

    protected long loginDelay = -1;

    protected long closeDelay = -1;

    protected boolean closeLongActiveConnection;

    protected long maxActiveTime = -1;

    protected int fetchSize = -1;

    protected int maxUseCount = -1;

    protected boolean isForcedClose = false;

    protected String dbaConnectionURL;

    protected Properties dbaConnectionArgs;

    protected DBConstants dbConstants;

    /**
     * When null, the liveness checks fall back to isClosed on Sybase or to a setAutoCommit call on
     * other databases.
     */
    protected String checkQuery = null;

    /**
     * Null unless the descriptor gives a positive read timeout.
     */
    protected Integer readTimeout = null;

    /**
     * True only when the connection argument jeus.servlet.jdbc.setAutoCommit is "true" or "false",
     * in any letter case.
     */
    private boolean checkAutoCommit = false;

    /**
     * Passed to the liveness checks and applied to connections; it stays true unless the argument
     * says "false".
     */
    private boolean autoCommitValue = true;

    protected WebContainerManager containerManager;

    protected DBConnectionPoolMo dbPoolMo;

    /**
     * These counters stay null until registerMBean succeeds.
     */
    protected CountStatisticImpl activeThreadCount;
    protected CountStatisticImpl blockThreadCount;
    protected CountStatisticImpl allThreadCount;

    /**
     * With no descriptor, initParameters does not run, so the fields keep their defaults and
     * dbPoolDesc stays null; the String setters would then throw NullPointerException.
     */
    public DBConnectionPool() {
        this.dbInfo = new DBConnectionPoolInfo();
        this.dbInfo.setSharedType(false);
        dbaConn = null;
    }

    /**
     * dbInfo must exist before initParameters runs, because initParameters writes every setting
     * into it.
     */
    public DBConnectionPool(DBConnectionPoolDescriptor poolDesc,
            WebContainerManager manager) {
        this.dbInfo = new DBConnectionPoolInfo();

        this.containerManager = manager;
        this.dbPoolDesc = poolDesc;
        dbaConn = null;

        initParameters();
    }

    /**
     * Initalize datamember of the class using descriptor information
     */
    public void initParameters() {
        // Reads every pool setting from dbPoolDesc, which must be non-null.
        this.connectionPoolID = dbPoolDesc.getConnectionPoolId();
        this.connectionURL = dbPoolDesc.getConnectionUrl();
        this.driverClassName = dbPoolDesc.getDriverClassName();
        connectionArgs = dbPoolDesc.getConnectionArguments();
        this.checkQuery = dbPoolDesc.getCheckQuery();

        // With encryption on, the password property is read, Base64-decoded and written back into
        // the same Properties object; a missing password or a null argument set is left alone.
        if (dbPoolDesc.isEncryption()) {
            if (connectionArgs != null) {
                String pwd = connectionArgs.getProperty("password");
                if (pwd != null)
                    this.connectionArgs.setProperty("password", Base64.decode(pwd));
            }
        }

        // A zero or negative timeout means none is set: a value of 30 becomes Integer 30, while 0
        // or -5 gives null.
        int t = dbPoolDesc.getReadTimeout();
        if (t > 0)
            readTimeout = new Integer(t);
        else
            readTimeout = null;

        // For example, "FALSE" gives checkAutoCommit true and autoCommitValue false. Any other
        // text, such as "yes", or a missing argument, turns checking off and leaves the value
        // true.
        String ac = connectionArgs != null
                ? connectionArgs.getProperty("jeus.servlet.jdbc.setAutoCommit")
                : null;
        if (ac != null) {
            if (ac.equalsIgnoreCase("true")) {
                checkAutoCommit = true;
                autoCommitValue = true;
            } else if (ac.equalsIgnoreCase("false")) {
                checkAutoCommit = true;
                autoCommitValue = false;
            } else {
                checkAutoCommit = false;
                autoCommitValue = true;
            }
        } else {
            checkAutoCommit = false;
            autoCommitValue = true;
        }

        // These values are copied without validation; any range checks belong to the descriptor.
        this.initCapacity = dbPoolDesc.getInitCapacity();
        this.maxCapacity = dbPoolDesc.getMaxCapacity();
        this.incrementRate = dbPoolDesc.getIncrementRate();
        this.maxIdleTime = dbPoolDesc.getMaxIdleTime();
        this.maxAliveTimeWhenRequest = dbPoolDesc.getMaxAliveTimeWhenRequest();
        this.dynamicIncrement = dbPoolDesc.isDynamicIncrement();
        this.defaultConnectionTimeOut = dbPoolDesc.getConnectionTimeOut();
        this.closeLongActiveConnection = dbPoolDesc.isCloseLongActiveConnection();
        this.maxActiveTime = dbPoolDesc.getMaxActiveTime();

        this.loginDelay =  dbPoolDesc.getLoginDelay();
        this.closeDelay = dbPoolDesc.getCloseDelay();
        this.maxUseCount = dbPoolDesc.getMaxUseCount();

        this.fetchSize = dbPoolDesc.getFetchSize();

        this.isForcedClose = dbPoolDesc.isForcedClose();
        this.dbaConnectionURL = dbPoolDesc.getDBAConnectionUrl();
        this.dbaConnectionArgs = dbPoolDesc.getDBAConnectionArguments();

        if (dbPoolDesc.isEncryption()) {
            if (dbaConnectionArgs != null) {
                String pwd = dbaConnectionArgs.getProperty("password");
                if (pwd != null)
                    dbaConnectionArgs.setProperty("password", Base64.decode(pwd));
            }
        }

        // Fetch size, read timeout, forced close and the DBA settings are kept only in fields and
        // are not mirrored into dbInfo.
        dbInfo.setConnectionPoolID(this.connectionPoolID);
        dbInfo.setConnectionUrl(this.connectionURL);
        dbInfo.setDriverClassName(this.driverClassName);
        dbInfo.setConnectionArgs(connectionArgs);
        dbInfo.setCheckQuery(this.checkQuery);
        dbInfo.setInitCapacity(this.initCapacity);
        dbInfo.setMaxCapacity(this.maxCapacity);
        dbInfo.setIncrementRate(this.incrementRate);
        dbInfo.setMaxIdleTime(this.maxIdleTime);
        dbInfo.setMaxAliveTimeWhenRequest(this.maxAliveTimeWhenRequest);
        dbInfo.setDynamicIncrement(this.dynamicIncrement);
        dbInfo.setConnectionTimeOut(this.defaultConnectionTimeOut);
        dbInfo.setLoginDelay(this.loginDelay);
        dbInfo.setCloseDelay(this.closeDelay);
        dbInfo.setCloseLongActiveConnection(this.closeLongActiveConnection);
        dbInfo.setMaxActiveTime(this.maxActiveTime);
        dbInfo.setMaxUseCount(maxUseCount);

        // This must come after driverClassName is assigned, since the database kind and its SQL
        // are chosen from that name.
        dbConstants = new DBConstants(driverClassName);
    }

    public void setDBPoolManager(DBPoolManager poolManager) {
        this.poolManager = poolManager;
    }

    // ************* setters *************//
    public void setInitCapacity(String ic)
    throws WebContainerControlException {
        this.dbPoolDesc.setInitCapacity(ic);
        this.initCapacity = dbPoolDesc.getInitCapacity();
        dbInfo.setInitCapacity(this.initCapacity);
    }

    public void setMaxCapacity(String mc)
    throws WebContainerControlException {
        // Any exception from the descriptor is wrapped in a WebContainerControlException with a
        // localized message; the field and dbInfo then keep their old values.
        try {
            this.dbPoolDesc.setMaxCapacity(mc);
        } catch (Exception e) {
            throw new WebContainerControlException(ErrorMsgManager.getLocalizedString(e));
        }
        this.maxCapacity = dbPoolDesc.getMaxCapacity();
        dbInfo.setMaxCapacity(this.maxCapacity);
    }

    public void setIncrementRate(String ir)
    throws WebContainerControlException {
        this.dbPoolDesc.setIncrementRate(ir);
        this.incrementRate = dbPoolDesc.getIncrementRate();
        dbInfo.setIncrementRate(this.incrementRate);
    }

    public void setMaxIdleTime(String mt)
    throws WebContainerControlException {
        this.dbPoolDesc.setMaxIdleTime(mt);
        this.maxIdleTime = dbPoolDesc.getMaxIdleTime();
        dbInfo.setMaxIdleTime(this.maxIdleTime);
    }

    public void setMaxAliveTimeWhenRequest(String mat)
    throws WebContainerControlException {
        this.dbPoolDesc.setMaxAliveTimeWhenRequest(mat);
        this.maxAliveTimeWhenRequest = dbPoolDesc.getMaxAliveTimeWhenRequest();
        dbInfo.setMaxAliveTimeWhenRequest(this.maxAliveTimeWhenRequest);
    }

    public void setDynamicIncrement(String di)
    throws WebContainerControlException {
        this.dbPoolDesc.setDynamicIncrement(di);
        this.dynamicIncrement = dbPoolDesc.isDynamicIncrement();
        dbInfo.setDynamicIncrement(this.dynamicIncrement);
    }

    public void setConnectionTimeOut(String cto)
    throws WebContainerControlException {
        this.dbPoolDesc.setConnectionTimeOut(cto);
        this.defaultConnectionTimeOut = dbPoolDesc.getConnectionTimeOut();
        dbInfo.setConnectionTimeOut(this.defaultConnectionTimeOut);
    }

    public void setCloseLongActiveConnection(String cA)
    throws WebContainerControlException {
        this.dbPoolDesc.setCloseLongActiveConnection(cA);
        this.closeLongActiveConnection = dbPoolDesc.isCloseLongActiveConnection();
        dbInfo.setCloseLongActiveConnection(this.closeLongActiveConnection);
    }

    public void setMaxActiveTime(String mat)
    throws WebContainerControlException {
        this.dbPoolDesc.setMaxActiveTime(mat);
        this.maxActiveTime = dbPoolDesc.getMaxActiveTime();
        dbInfo.setMaxActiveTime(this.maxActiveTime);
    }

    public void setMaxUseCount(String muc)
    throws WebContainerControlException {
        this.dbPoolDesc.setMaxUseCount(muc);
        this.maxUseCount = dbPoolDesc.getMaxUseCount();
        dbInfo.setMaxUseCount(this.maxUseCount);
    }

    /**
     * The typed setters skip the descriptor, so it keeps the old value, and a later initParameters
     * call would restore that value.
     */
    public void setInitCapacity(int i) {
        this.initCapacity = i;
        dbInfo.setInitCapacity(this.initCapacity);
    }

    public void setMaxCapacity(int i) {
        this.maxCapacity = i;
        dbInfo.setMaxCapacity(this.maxCapacity);
    }

    public void setIncrementRate(int i) {
        this.incrementRate = i;
        dbInfo.setIncrementRate(this.incrementRate);
    }

    public void setMaxIdleTime(long l) {
        this.maxIdleTime = l;
        dbInfo.setMaxIdleTime(this.maxIdleTime);
    }

    /**
     * This takes an int and widens it into the long field.
     */
    public void setMaxAliveTimeWhenRequest(int l) {
        this.maxAliveTimeWhenRequest = l;
        dbInfo.setMaxAliveTimeWhenRequest(this.maxAliveTimeWhenRequest);

    }

    public void setDynamicIncrement(boolean b) {
        this.dynamicIncrement = b;
        dbInfo.setDynamicIncrement(this.dynamicIncrement);
    }

    public void setConnectionTimeOut(long l) {
        this.defaultConnectionTimeOut = l;
        dbInfo.setConnectionTimeOut(this.defaultConnectionTimeOut);
    }

    public void setCloseLongActiveConnection(boolean b) {
        this.closeLongActiveConnection = b;
        dbInfo.setCloseLongActiveConnection(this.closeLongActiveConnection);
    }

    public void setMaxActiveTime(long l) {
        this.maxActiveTime = l;
        dbInfo.setMaxActiveTime(this.maxActiveTime);
    }

    /**
     * The login and close delays have no String variant, so they change only here and in
     * initParameters.
     */
    public void setLoginDelay(long l) {
        this.loginDelay = l;
        dbInfo.setLoginDelay(this.loginDelay);
    }

    public void setCloseDelay(long l) {
        this.closeDelay = l;
        dbInfo.setCloseDelay(this.closeDelay);
    }

    public long getDefaultConnectionTimeOut() {
        return defaultConnectionTimeOut;
    }

   /**
     * Opens a new physical connection through the driver.
     *
     * @return the new connection, or null if it could not be opened
     */
    public Connection getPhysicalConnection() {
        // The driver field must be set before this runs. An SQLException is logged with code 9740
        // and swallowed, so callers must check for null.
        Connection conn = null;

        try {
            conn = driver.connect(connectionURL, connectionArgs);
        } catch (SQLException e) {
            logger.log(9740, connectionPoolID, e, 3);
        }

        return conn;
    }

    /**
     * Replaces the physical connection wrapped by the given pooled
     * connection with a newly opened one.
     *
     * @param conn
     * 		the pooled connection to refresh
     */
    void refreshConnection(DBConnection conn)
    throws SQLException {
        // Elapsed time is measured from before the connect attempt, so the logged duration
        // includes opening the connection and reading the session id.
        long startTime = System.currentTimeMillis();
        String sessId = null;

        Connection newConn = getPhysicalConnection();

        // If the open fails, the pooled connection keeps its old physical connection, and the
        // failure is only logged (9742), not thrown.
        if (newConn != null) {
            conn.refreshConnection(newConn);
            // GET_SESSION_ID_SQL is null for drivers that are neither Oracle nor Sybase, and it is
            // passed as is.
            sessId = conn.setSessionId(dbConstants.GET_SESSION_ID_SQL);

            long endTime = System.currentTimeMillis();
            logger.log(9741,
                    new String[]{connectionPoolID,
                            String.valueOf(conn.getConnectionID()),
                            String.valueOf(endTime - startTime),
                            sessId}, 3);
        } else {
            logger.log(9742,
                    new String[]{connectionPoolID,
                            String.valueOf(conn.getConnectionID())}, 3);
        }

    }

    public ErrorLogger getErrorLogger() {
        return logger;
    }

    public String getConnectionPoolID() {
        return connectionPoolID;
    }

    /**
     * Initialize a database connection pool.
     *
     * @throws Exception
     * 		if any exception occurs
     */
    public abstract boolean init() throws Exception;

    /**
     * This method is a Worker method which actually allocates a database
     * connection.
     *
     *
     * @return Connection
     * @throws SQLException
     */
    public abstract Connection getConnection()
    throws SQLException;

    public abstract Connection getConnection(long startTime)
    throws SQLException;

    /**
     * This method is a Worker method which actually put a certain free
     * database connection(already established) into this connection pool.
     *
     * @param conn
     * 		a database connection to put
     * @return boolean
     * 		true or false
     */

    public abstract boolean putConnection(DBConnection conn);

    /**
     * This method is a Worker method to close a certaion established database
     * connection
     *
     * @param conn
     * 		a database connction to close
     * @param forcedClose
     * 		whether the close is forced
     */

    abstract void closeConnection(DBConnection conn,
            boolean forcedClose)
    throws SQLException;

    //Process the connection pool test
    public abstract void checkDBConnectionPool();

    public abstract DBConnectionPoolInfo getDBConnectionPoolInfo();

    public abstract void release();

    /**
     * Returns true only on Sybase with no check query, when the driver reports the connection
     * closed. In every other path a dead connection shows up as an SQLException thrown by
     * checkAlive or setAutoCommit.
     */
    protected boolean isClosed(DBConnection conn)
    throws SQLException {
        if (checkQuery != null) {
            // Runs before the auto-commit change, so a failed check propagates without touching
            // the auto-commit mode.
            conn.checkAlive(checkQuery, autoCommitValue);
            try {
                // The mode is reapplied only when the configuration asked for a specific value.
                if(checkAutoCommit)
                    conn.setAutoCommit(autoCommitValue);
            } catch (SQLException ex2) {
                // Sybase needs a commit before the auto-commit mode can change;
                // otherwise the exception is suppressed.
                if(dbConstants.DB_KIND == DBConstants.DB_SYBASE) {
                    conn.commit();
                    conn.setAutoCommit(autoCommitValue);
                }
            }
        } else {
            if(dbConstants.DB_KIND == DBConstants.DB_SYBASE) {
                return conn.isClosed();
            }else {
                // Without a check query, this call serves as the liveness probe: an SQLException
                // propagates to the caller.
                conn.setAutoCommit(autoCommitValue);
            }
        }
        return false;
    }

    /**
     * Creates the management object and caches its three counters. If an MBean is already
     * registered under this ID, the stack trace is printed and the counters stay null.
     */
    public void registerMBean(ObjectName parent) {
        try {
            dbPoolMo = (DBConnectionPoolMo) DBConnectionPoolMo.createMBean(connectionPoolID, parent, this);
            activeThreadCount = dbPoolMo.getActiveThreadCount();
            blockThreadCount = dbPoolMo.getBlockThreadCount();
            allThreadCount = dbPoolMo.getAllThreadCount();
        } catch (InstanceAlreadyExistsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets all-thread count to the pool size, active count to size minus free, and blocked count
     * to entries whose elapsed time is strictly greater than the block duration. For example, size
     * 10 with 4 free gives active 6; with a duration of 5000 and elapsed times 7000 and 3000,
     * blocked is 1.
     */
    public void refreshStats() {
        DBConnectionPoolInfo poolInfo = getDBConnectionPoolInfo();
        int _poolSize = poolInfo.getCurrentPoolSize();
        int _blockedCount = 0;
        allThreadCount.setValue(_poolSize);
        long _blockDuration = dbPoolMo.getBlockDuration();

        Vector infos = poolInfo.getDBConnectionInfo();
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                DBConnectionInfo dbConnectionInfo =
                    (DBConnectionInfo) infos.elementAt(i);
                if (dbConnectionInfo != null) {
                    if (dbConnectionInfo.getElapsedTime() > _blockDuration) {
                        _blockedCount++;
                    }
                }
            }
        }
        activeThreadCount.setValue(poolInfo.getActiveConnectionNum());
        blockThreadCount.setValue(_blockedCount);
    }

    /**
     * Same pattern for a DBA connection, but the fallback always sets auto-commit to true rather
     * than to the configured value, and the mode is not reapplied after the check query.
     */
    protected boolean isClosed(DBAConnection conn)
    throws SQLException {
        if (checkQuery != null) {
            DBConnection.checkAlive(conn.getConnection(), checkQuery, autoCommitValue);
        } else {
            if(dbConstants.DB_KIND == DBConstants.DB_SYBASE) {
                return conn.getConnection().isClosed();
            }else {
                conn.setAutoCommit(true);
            }
        }
        return false;
    }

    /**
     * Pings with the check query when there is one. Otherwise it pings with null, except on
     * Sybase, where nothing is done.
     */
    protected void ping(DBConnection conn) throws SQLException {
        if (checkQuery != null) {
            conn.ping(checkQuery, autoCommitValue);
        } else if (dbConstants.DB_KIND != DBConstants.DB_SYBASE) {
            conn.ping(null, autoCommitValue);
        }
    }
}
