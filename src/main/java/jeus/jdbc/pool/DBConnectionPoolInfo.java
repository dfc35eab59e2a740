package jeus.jdbc.pool;

import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

/**
 * DBConnectionPoolInfo is an informational bean to get DBconnectionPool
 * information.
 */
public class DBConnectionPoolInfo implements Serializable {
    /**
     * Value snapshot of a pool's settings and counters. Setters store the given references, so the
     * Vector and Properties are shared with the caller, not copied. Serializing this bean also
     * needs the connInfos elements to be serializable.
     */
    private int currentPoolSize;

    private int freeConnectionNum;

    /**
     * Defaults to false, and DBConnectionPool's no-arg constructor also sets false explicitly.
     */
    private boolean sharedType;

    private Vector connInfos;

    private String connectionPoolID;

    private String connectionURL;

    private String driverClassName;

    private Properties connectionArgs;

    /**
     * DBConnectionPool never sets this, so it stays 0 unless another caller sets it.
     */
    private int connectionPoolingRule;

    private int initCapacity;

    private int maxCapacity;

    private int incrementRate;

    private long maxIdleTime;

    private long maxAliveTimeWhenRequest;

    /**
     * Defaults to true, unlike DBConnectionPool's false. The pool overwrites it only through
     * initParameters or a setter.
     */
    private boolean dynamicIncrement = true;

    /**
     * 10 * 1000 = 10000, the same default DBConnectionPool uses.
     */
    private long defaultConnectionTimeOut = 10 * 1000;

    private long loginDelay = -1;

    private long closeDelay = -1;

    private boolean closeLongActiveConnection;

    private long maxActiveTime;

    private int maxUseCount;

    private String checkQuery;

    /**
     * Set connection pool shared type
     */
    public void setSharedType(boolean b) {
        this.sharedType = b;
    }

    /**
     * Set connection information
     *
     * @param vec
     * 		connection information objects
     */
    public void setDBConnectionInfo(Vector vec) {
        // Stores the Vector itself, so later changes by the caller show through
        // getDBConnectionInfo.
        connInfos = vec;
    }

    /**
     * Set current pool size
     *
     * @param i
     * 		current pool size
     */
    public void setCurrentPoolSize(int i) {
        this.currentPoolSize = i;
    }

    /**
     * Set free connection number
     *
     * @param i
     * 		free connection number
     */
    public void setFreeConnectionNum(int i) {
        this.freeConnectionNum = i;
    }

    /**
     * Set connection pool id
     *
     * @param connectionPoolID
     * 		connection pool id
     */
    public void setConnectionPoolID(String connectionPoolID) {
        this.connectionPoolID = connectionPoolID;
    }

    /**
     * Set connection pool rule
     *
     * @param i
     * 		connection pool rule
     */
    public void setConnectionPoolingRule(int i) {
        this.connectionPoolingRule = i;
    }

    /**
     * Set connection url string
     *
     * @param conUrl
     * 		connection url string
     */
    public void setConnectionUrl(String conUrl) {
        this.connectionURL = conUrl;
    }

    /**
     * Set driver name
     *
     * @param dcName
     * 		driver name
     */
    public void setDriverClassName(String dcName) {
        this.driverClassName = dcName;
    }

    /**
     * Set connection arguments
     *
     * @param connArgs
     * 		connection arguments
     */
    public void setConnectionArgs(Properties connArgs) {
        // The pool passes its own arguments here, after any password decoding.
        this.connectionArgs = connArgs;
    }

    /**
     * Set initial capacity
     *
     * @param initCapacity
     * 		initial capacity
     */
    public void setInitCapacity(int initCapacity) {
        this.initCapacity = initCapacity;
    }

    /**
     * Set max capacity
     *
     * @param maxCapacity
     * 		max capacity
     */
    public void setMaxCapacity(int maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    /**
     * Set increment rate
     *
     * @param incrementRate
     * 		increment rate
     */
    public void setIncrementRate(int incrementRate) {
        this.incrementRate = incrementRate;
    }

    /**
     * Set max idle time
     *
     * @param maxIdleTime
     * 		max idle time
     */
    public void setMaxIdleTime(long maxIdleTime) {
        this.maxIdleTime = maxIdleTime;
    }

    /**
     * Set max alive time
     *
     * @param maxAliveTime
     * 		max alive time
     */
    public void setMaxAliveTimeWhenRequest(long maxAliveTime) {
        this.maxAliveTimeWhenRequest = maxAliveTime;
    }

    /**
     * Set dynamic increment
     *
     * @param dynamicIncrement
     * 		dynamic increment
     */
    public void setDynamicIncrement(boolean dynamicIncrement) {
        this.dynamicIncrement = dynamicIncrement;
    }

    /**
     * connection time out
     *
     * @param connTimeOut
     * 		connection time out
     */
    public void setConnectionTimeOut(long connTimeOut) {
        this.defaultConnectionTimeOut = connTimeOut;
    }

    /**
     * Set login delay
     * @param delay
     * login delay
     */
    public void setLoginDelay(long delay) {
        this.loginDelay = delay;
    }

    /**
     * Set close delay
     * @param delay
     * close delay
     */
    public void setCloseDelay(long delay) {
        this.closeDelay = delay;
    }

    /**
     * close long active connection
     *
     * @param closeLongActiveConnection
     * 		close long active connection
     */
    public void setCloseLongActiveConnection(boolean closeLongActiveConnection) {
        this.closeLongActiveConnection = closeLongActiveConnection;
    }

    /**
     * max active time
     *
     * @param maxActiveTime
     * 		max active time
     */
    public void setMaxActiveTime(long maxActiveTime) {
        this.maxActiveTime = maxActiveTime;
    }

    /**
     * max number of connection usage
     *
     * @param usage
     * 		max number of connection usage
     */
    public void setMaxUseCount(int usage) {
        this.maxUseCount = usage;
    }

    /**
     * Set the query used to check connections
     *
     * @param query
     * 		check query
     */
    public void setCheckQuery(String query) {
        checkQuery = query;
    }

    /**
     * Return the boolean value for whether connection pool shared type
     *
     * @return boolean
     * 		whether the pool is shared
     */
    public boolean isSharedType() {
        return this.sharedType;
    }

    /**
     * Return information for connections pointed by connection pool. It will
     * give the DBConnectionInfo objects
     *
     * @return connInfos
     * 		Object array
     */

    public Vector getDBConnectionInfo() {
        // Null until setDBConnectionInfo is called; refreshStats checks for that.
        return this.connInfos;
    }

    /**
     * Return the current pool size
     *
     * @return currentPoolSize
     * 		the current pool size
     */
    public int getCurrentPoolSize() {
        return this.currentPoolSize;
    }

    /**
     * Return the free connection number
     *
     * @return freeConnectionNum
     * 		free connection number
     */
    public int getFreeConnectionNum() {
        return this.freeConnectionNum;
    }

    /**
     * Return the active connection number
     *
     * @return activeConnectionNum
     * 		an active connection number
     */
    public int getActiveConnectionNum() {
        // Derived, not stored: pool size 10 with 4 free gives 6. Both counts must come from the
        // same snapshot, or the result can go negative.
        return this.currentPoolSize - this.freeConnectionNum;
    }

    /**
     * Return the connection pool id
     *
     * @return connectionPoolID
     * 		a string for connection pool id
     */
    public String getConnectionPoolID() {
        return this.connectionPoolID;
    }

    /**
     * Return the connection pool rule
     *
     * @return connectionPoolingRule
     * 		a connection pool rule
     */
    public int getConnectionPoolingRule() {
        return this.connectionPoolingRule;
    }

    /**
     * Return the connectin url string
     *
     * @return connectionURL
     * 		a string for connection url
     */
    public String getConnectionUrl() {
        return this.connectionURL;
    }

    /**
     * Return the driver name
     *
     * @return driverClassName
     * 		a string for driver name
     */
    public String getDriverClassName() {
        return this.driverClassName;
    }

    /**
     * Return the connection arguments
     *
     * @return connectionArgs
     * 		the connection arguments
     */
    public Properties getConnectionArgs() {
        return this.connectionArgs;
    }

    /**
     * Return the initial capacity
     *
     * @return initCapacity
     * 		the initial capacity
     */
    public int getInitCapacity() {
        return initCapacity;
    }

    /**
     * Return the max capacity
     *
     * @return maxCapacity
     * 		the max capacity
     */
    public int getMaxCapacity() {
        return maxCapacity;
    }

    /**
     * Return the increment rate
     *
     * @return incrementRate
     * 		the increment rate
     */
    public int getIncrementRate() {
        return incrementRate;
    }

    /**
     * Return max idle time
     *
     * @return maxIdleTime
     * 		the max idle time
     */
    public long getMaxIdleTime() {
        return maxIdleTime;
    }

    /**
     * Return max alive time
     *
     * @return maxAliveTimeWhenRequest
     * 		the max alive time
     */
    public long getMaxAliveTimeWhenRequest() {
        return maxAliveTimeWhenRequest;
    }

    /**
     * Return dinamic incerment
     *
     * @return dynamicIncrement
     * 		the dyanamic increment
     */
    public boolean getDynamicIncrement() {
        return dynamicIncrement;
    }

    /**
     * Return connection time out
     *
     * @return defaultConnectionTimeOut
     * 		connection time out
     */
    public long getConnectionTimeOut() {
        return defaultConnectionTimeOut;
    }

    /**
     * Return login delay
     * @return loginDelay
     * login Delay
     */
    public long getLoginDelay() {
        return loginDelay;
    }

    /**
     * Return close delay
     * @return closeDelay
     * close delay
     */
    public long getCloseDelay() {
        return closeDelay;
    }

    /**
     * Return close long active connection
     *
     * @return closeLongActiveConnection
     * 		close long active connection
     */
    public boolean getCloseLongActiveConnection() {
        return closeLongActiveConnection;
    }

    /**
     * Return max active time
     *
     * @return maxActiveTime
     * 		max active time
     */
    public long getMaxActiveTime() {
        return maxActiveTime;
    }

    /**
     * Return max count of connection usage
     *
     * @return maxUseCount
     * 		count of connection usage
     */
    public int getMaxUseCount() {
        return maxUseCount;
    }

    public String getCheckQuery() {
        return this.checkQuery;
    }
}
