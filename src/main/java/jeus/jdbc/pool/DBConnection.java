/*
 * Wraps one physical JDBC Connection handed out by DBConnectionPool and forwards each Connection
 * method to it. Each delegating method first calls validate(), which throws once the wrapper's
 * connection field has been cleared. This stops a wrapper from reaching the physical connection
 * after it has been detached. close() hands the wrapper back to the pool through putConnection,
 * while reallyClose closes the physical connection. invalidateOldWrapper moves the physical
 * connection and all bookkeeping into a fresh instance and disables the current one. The class
 * also tracks use counts, timestamps, a database session id and the attached RequestProcessor and
 * URI, and it runs liveness checks guarded by pingSync.
 */
package jeus.jdbc.pool;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import jeus.servlet.engine.RequestProcessor;
import jeus.servlet.util.ErrorLogger;

public class DBConnection implements Connection {
    /**
     * Supplies the error logger and pool id, and receives the wrapper in close() through
     * putConnection.
     */
    private DBConnectionPool dbPool;

    //actual jdbc's connection class
    protected Connection connection;
    /**
     * Both are milliseconds from System.currentTimeMillis. lastAccessTime changes only in the
     * constructors and setLastAccessTime. connectionStartupTime is reset by refreshConnection.
     */
    protected long lastAccessTime, connectionStartupTime;
    protected int connectionID;
    /**
     * Raised by addUseCount, reset to 0 by refreshConnection and carried into the new instance by
     * invalidateOldWrapper.
     */
    private int useCount = 0;
    /**
     * Filled by setSessionId from the first column of the first row its query returns.
     */
    private String sessionId;
    /**
     * Set by setRequestProcessor. reallyClose and reallyClose2 call closeSharedDBConnection on it
     * and then clear it.
     */
    private RequestProcessor rp;
    private String requestURI;
    private ErrorLogger logger;

    /**
     * A value of -1 or any other non-positive value leaves the driver's default. A positive value
     * is set on statements from createStatement, prepareStatement and prepareCall, but only the
     * overloads without holdability or key arguments.
     */
    private int fetchSize = -1;

    // guards outOfPool so that a ping is skipped once the connection has left the pool
    private Object pingSync = new Object();
    /**
     * When true, ping skips its check. It is read and written only while holding pingSync.
     */
    private boolean outOfPool = false;

    /**
     * Start and access times are taken from the same instant. useCount starts at 0, and sessionId,
     * rp and requestURI start null.
     */
    public DBConnection(DBConnectionPool pool, Connection connection,
                        int conID, int fetchSize) {
        this.dbPool = pool;
        this.connection = connection;
        connectionID = conID;
        logger = dbPool.getErrorLogger();
        lastAccessTime = System.currentTimeMillis();
        connectionStartupTime = lastAccessTime;

        this.fetchSize = fetchSize;
    }

    /**
     * Used by invalidateOldWrapper to build a copy that carries over the counters, timestamps,
     * session id, processor and URI unchanged.
     */
    private DBConnection(DBConnectionPool pool,
                         Connection connection,
                         int conID,
                         long lastAccessTime,
                         long startupTime,
                         int useCount,
                         String sid,
                         RequestProcessor rp,
                         String requestURI,
                         int fetchSize) {
        this.dbPool = pool;
        this.connection = connection;
        connectionID = conID;
        logger = dbPool.getErrorLogger();
        this.lastAccessTime = lastAccessTime;
        connectionStartupTime = startupTime;
        this.useCount = useCount;
        this.sessionId = sid;
        this.rp = rp;
        this.requestURI = requestURI;

        this.fetchSize = fetchSize;
    }

    /**
     * The returned instance holds the physical connection and all bookkeeping. This instance's
     * connection is set to null, so every later delegating call on it fails in validate. The
     * method is synchronized like validate, so a concurrent validate sees either the old state or
     * the cleared state. The new instance gets its own pingSync and starts with outOfPool false.
     */
    synchronized DBConnection invalidateOldWrapper() {
        DBConnection oldWrapper = new DBConnection(dbPool,
                                                   connection,
                                                   connectionID,
                                                   lastAccessTime,
                                                   connectionStartupTime,
                                                   useCount,
                                                   sessionId,
                                                   rp,
                                                   requestURI,
                                                   fetchSize);
        connection = null;
        return oldWrapper;
    }

    /**
     * Gate for the delegating methods. A cleared wrapper logs "[id] " plus the message under the
     * pool id, then throws an SQLException with the same text.
     */
    synchronized Connection validate() throws SQLException {
        if (connection == null) {
            logger.log(dbPool.getConnectionPoolID(), new StringBuffer()
                                                     .append('[')
                                                     .append(connectionID)
                                                     .append("] ")
                                                     .append("connection is already released to pool or destroyed")
                                                     .toString());
            throw new SQLException("connection is already released to pool or destroyed");
        }
        return connection;
    }


    /**
     * Synchronized like validate and invalidateOldWrapper, so clearing the field is seen
     * consistently by later validate calls.
     */
    private synchronized void invalidate() {
        connection = null;
    }

    /**
     * Takes pingSync, so a change waits for a ping already in progress. Any ping that starts
     * afterwards sees the new value.
     */
    void setOutOfPool(boolean outOfPool) {
        synchronized(pingSync) {
            this.outOfPool = outOfPool;
        }
    }

    public int getConnectionID() {
        return connectionID;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime() {
        lastAccessTime = System.currentTimeMillis();
    }

    public long getConnectionStartupTime() {
        return connectionStartupTime;
    }

    /**
     * Pre-increment returns the new count; a count of 0 returns 1.
     */
    public int addUseCount() {
        return ++useCount;
    }

    /**
     * Detaches from the processor first, then closes the physical connection, then clears the
     * field so the wrapper stops working. If innerClose throws, the exception propagates before
     * invalidate runs, and the field stays set.
     */
    public void reallyClose()
    throws SQLException {
        if (rp != null) {
            rp.closeSharedDBConnection(this);
            rp = null;
        }
        innerClose();
        invalidate();
    }


    /**
     * Does the same detach and invalidation as reallyClose but leaves the physical connection
     * open.
     */
    public void reallyClose2()
        throws SQLException {
        if (rp != null) {
            rp.closeSharedDBConnection(this);
            rp = null;
        }
        invalidate();
    }


    /**
     * Closes the physical connection but leaves the field set. Later calls therefore still pass
     * validate and reach the closed driver connection.
     */
    public void innerClose() throws SQLException {
        if (connection != null) {
            connection.close();
        }

    }

    /**
     * Failures while closing the old connection are ignored so the swap always happens. The use
     * count and startup time restart; lastAccessTime is left as it was.
     */
    void refreshConnection(Connection newConnection) throws SQLException {
        try {
            innerClose();
        } catch (Exception ignoreEX) {
        }
        connection = newConnection;
        useCount = 0;
        connectionStartupTime = System.currentTimeMillis();
    }

    /**
     * A null query returns null without touching sessionId. If the query returns no row, the
     * previous sessionId stays. Errors, including a failed validate inside createStatement, are
     * logged with message 9739 and swallowed. In every case where a query is given, the method
     * returns the current sessionId.
     */
    String setSessionId(String queryStr) {
        if (queryStr == null) {
            return null;
        }

        Statement stmt = null;
        ResultSet rs = null;
        try {
            // Goes through this wrapper's createStatement, so validate applies and a positive
            // fetchSize is set.
            stmt = createStatement();
            rs = stmt.executeQuery(queryStr);
            if (rs.next()) {
                sessionId = rs.getString(1);
            }
        }
        catch (Exception e) {
            logger.log(9739, new String[]{dbPool.getConnectionPoolID(), String.valueOf(connectionID)}, e, 1);
        }
        finally {
            // Close failures are swallowed so they cannot replace the returned session id.
            if (rs != null) {
                try {
                    rs.close();
                } catch(SQLException sqle) {}
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch(SQLException sqle) {}
            }
        }

        return sessionId;
    }

    String getSessionId() {
        return sessionId;
    }

    RequestProcessor getRequestProcessor() {
        return rp;
    }

    /**
     * A non-null processor overwrites requestURI with its current URI.
     */
    void setRequestProcessor(RequestProcessor rp) {
        this.rp = rp;
        if (rp != null) {
            this.requestURI = rp.getRequestURI();
        }
    }

    String getRequestURI() {
        // Returns the stored requestURI, which is kept when the processor is cleared.
        return requestURI;
    }

    void setRequestURI(String requestURI) {
        this.requestURI = requestURI;
    }

    /**
     * Returns the processor's thread id when one is attached, otherwise the name of the calling
     * thread.
     */
    String getCurrentThreadId() {
        return (rp != null) ? rp.getThreadId() : Thread.currentThread().getName();
    }

    public String getConnectionPoolID() {
        return dbPool.getConnectionPoolID();
    }


    public void clearWarnings()
        throws SQLException {
        Connection conn = validate();
        conn.clearWarnings();
    }


    /**
     * Hands this wrapper back to the pool instead of closing the physical connection. When
     * validate fails, it returns without calling the pool.
     */
    public void close() throws SQLException {
        try {
            validate();
        } catch (SQLException ingored) {
            // return quickly.
            return;
        }

        dbPool.putConnection(this);
    }


    public void commit()
        throws SQLException {
        Connection conn = validate();
        conn.commit();
    }


    public Statement createStatement()
        throws SQLException {
        Connection conn = validate();

        Statement stmt = conn.createStatement();

        // Same fetch-size rule as the other statement factories: only a positive value is applied.
        if (fetchSize > 0) {
            stmt.setFetchSize(fetchSize);
        }

        return stmt;
    }


    public Statement createStatement(int resultSetType, int resultSetConcurrency)
        throws SQLException {
        Connection conn = validate();

        Statement stmt = conn.createStatement(resultSetType, resultSetConcurrency);

        if (fetchSize > 0) {
            stmt.setFetchSize(fetchSize);
        }

        return stmt;
    }


    public boolean getAutoCommit()
        throws SQLException {
        Connection conn = validate();
        return conn.getAutoCommit();
    }


    public String getCatalog()
        throws SQLException {
        Connection conn = validate();
        return conn.getCatalog();
    }


    public DatabaseMetaData getMetaData()
        throws SQLException {
        Connection conn = validate();
        return conn.getMetaData();
    }


    public int getTransactionIsolation()
        throws SQLException {
        Connection conn = validate();
        return conn.getTransactionIsolation();
    }


    public Map getTypeMap()
        throws SQLException {
        Connection conn = validate();
        return conn.getTypeMap();
    }


    public SQLWarning getWarnings()
        throws SQLException {
        Connection conn = validate();
        return conn.getWarnings();
    }


    /**
     * A cleared wrapper reports true without asking the driver.
     */
    public boolean isClosed()
        throws SQLException {
        Connection conn = null;
        try {
            conn = validate();
        } catch (SQLException sqle) {
            // return quickly.
            return true;
        }
        return conn.isClosed();
    }


    public boolean isReadOnly()
        throws SQLException {
        Connection conn = validate();
        return conn.isReadOnly();
    }


    public String nativeSQL(String sql)
        throws SQLException {
        Connection conn = validate();
        return conn.nativeSQL(sql);
    }


    public CallableStatement prepareCall(String sql)
        throws SQLException {
        Connection conn = validate();
        CallableStatement stmt = conn.prepareCall(sql);

        if (fetchSize > 0) {
            stmt.setFetchSize(fetchSize);
        }

        return stmt;
    }


    public CallableStatement prepareCall(String sql,
                                         int resultSetType,
                                         int resultSetConcurrency)
        throws SQLException {
        Connection conn = validate();
        CallableStatement stmt = conn.prepareCall(sql,
                                                  resultSetType,
                                                  resultSetConcurrency);

        if (fetchSize > 0) {
            stmt.setFetchSize(fetchSize);
        }

        return stmt;
    }


    public PreparedStatement prepareStatement(String sql)
        throws SQLException {
        Connection conn = validate();
        PreparedStatement stmt = conn.prepareStatement(sql);

        if (fetchSize > 0) {
            stmt.setFetchSize(fetchSize);
        }

        return stmt;
    }


    public PreparedStatement prepareStatement(String sql,
                                              int resultSetType,
                                              int resultSetConcurrency)
        throws SQLException {
        Connection conn = validate();
        PreparedStatement stmt = conn.prepareStatement(sql,
                                                       resultSetType,
                                                       resultSetConcurrency);
        if (fetchSize > 0) {
            stmt.setFetchSize(fetchSize);
        }

        return stmt;
    }


    public void rollback()
        throws SQLException {
        Connection conn = validate();
        conn.rollback();
    }

    /**
     * Validates and then runs the check with no outOfPool test, unlike ping.
     */
    public void checkAlive(String query, boolean autoCommit)
        throws SQLException {

        Connection conn = validate();

        checkAlive(conn, query, autoCommit);
    }

    /**
     * validate runs outside the lock. The check itself runs while holding pingSync, so
     * setOutOfPool blocks until an ongoing check ends.
     */
    public void ping(String query, boolean autoCommit)
        throws SQLException {

        Connection conn = validate();

        synchronized(pingSync) {
            if (!outOfPool) {
                checkAlive(conn, query, autoCommit);
            }
        }
    }

    /**
     * With a null query, liveness is tested by calling setAutoCommit(autoCommit). Otherwise the
     * query is executed and its result discarded, and autoCommit is unused. Exceptions other than
     * SQLException are rethrown as an SQLException with the same message. The result set and
     * statement are closed in finally.
     */
    public static void checkAlive(Connection conn, String query, boolean autoCommit)
        throws SQLException {

        Statement stmt = null;
        ResultSet rs = null;

        try {
            if (query == null) {
                conn.setAutoCommit(autoCommit);
            }
            else {
                stmt = conn.createStatement();
                rs = stmt.executeQuery(query);
            }
        }
        catch (SQLException sqle) {
            throw sqle;
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        } finally {
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();
        }
    }


    /**
     * Unlike the other setters, a cleared wrapper makes this return silently instead of throwing.
     */
    public void setAutoCommit(boolean autoCommit)
        throws SQLException {
        Connection conn = null;
        try {
            conn = validate();
        } catch (SQLException sqle) {
            // return quickly.
            return;
        }
        conn.setAutoCommit(autoCommit);
    }


    public void setCatalog(String catalog)
        throws SQLException {
        Connection conn = validate();
        conn.setCatalog(catalog);
    }


    public void setReadOnly(boolean readOnly)
        throws SQLException {
        Connection conn = validate();
        conn.setReadOnly(readOnly);
    }


    public void setTransactionIsolation(int level)
        throws SQLException {
        Connection conn = validate();
        conn.setTransactionIsolation(level);
    }


    public void setTypeMap(Map map)
        throws SQLException {
        Connection conn = validate();
        conn.setTypeMap(map);
    }


    /**
     * Skips validate, so it returns null after invalidation. Otherwise it gives direct access to
     * the physical connection, bypassing the wrapper's checks and pooling close.
     */
    public Connection getRealConnection() {
        return connection;
    }

    public void setHoldability(int holdability) 
            throws SQLException {
        Connection conn = validate();
        conn.setHoldability(holdability);
    }
    
    public int getHoldability()
            throws SQLException {
        Connection conn = validate();
        return conn.getHoldability();
    }
    
    public Savepoint setSavepoint() 
            throws SQLException {
        Connection conn = validate();
        return conn.setSavepoint();
    }
    
    public Savepoint setSavepoint(String name) 
            throws SQLException {
        Connection conn = validate();
        return conn.setSavepoint(name);
    }
    
    public void rollback(Savepoint savepoint) 
            throws SQLException {
        Connection conn = validate();
        conn.rollback(savepoint);
    }
    
    public void releaseSavepoint(Savepoint savepoint) 
            throws SQLException {
        Connection conn = validate();
        conn.releaseSavepoint(savepoint);
    }
    
    /**
     * This overload and the holdability and generated-key overloads below return the driver's
     * statement without setting fetchSize.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) 
            throws SQLException {
        Connection conn = validate();
        return conn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }
    
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) 
            throws SQLException {
        Connection conn = validate();
        return conn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
    
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) 
            throws SQLException {
        Connection conn = validate();
        return conn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
    
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) 
            throws SQLException {
        Connection conn = validate();
        return conn.prepareStatement(sql, autoGeneratedKeys);
    }
    
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) 
            throws SQLException {
        Connection conn = validate();
        return conn.prepareStatement(sql, columnIndexes);
    }
    
    public PreparedStatement prepareStatement(String sql, String[] columnNames) 
            throws SQLException {
        Connection conn = validate();
        return conn.prepareStatement(sql, columnNames);
    }
    
    public Clob createClob() 
        throws SQLException {
        Connection conn = validate();
        return conn.createClob();
    }
    
    public Blob createBlob() 
        throws SQLException {
        Connection conn = validate();
        return conn.createBlob();
    }
    
    public NClob createNClob() 
        throws SQLException {
        Connection conn = validate();
        return conn.createNClob();
    }
    
    public SQLXML createSQLXML() 
        throws SQLException {
        Connection conn = validate();
        return conn.createSQLXML();
    }
    
    public boolean isValid(int timeout ) 
        throws SQLException {
        Connection conn = validate();
        return conn.isValid(timeout);
    }
    
    /**
     * Any SQLException, including a failed validate, is replaced by a new SQLClientInfoException
     * carrying no message or cause.
     */
    public void setClientInfo( String name,  String value ) 
        throws SQLClientInfoException {
        try
        {
            Connection conn = validate();
            conn.setClientInfo(name, value);
        }
        catch (SQLException sqle)
        {
            throw new SQLClientInfoException();
        }
        
    }
    
    public void setClientInfo( Properties properties )
        throws SQLClientInfoException {
        try
        {
            Connection conn = validate();
            conn.setClientInfo(properties);
        }
        catch (SQLException sqle)
        {
            throw new SQLClientInfoException();
        }
        
    }
    
    public String getClientInfo( String name )
        throws SQLException {
        Connection conn = validate();
        return conn.getClientInfo(name);
    }
    
    public Properties getClientInfo() 
        throws SQLException {
        Connection conn = validate();
        return conn.getClientInfo();
    }
    
    public Array createArrayOf( String typeName, Object[] elements )
        throws SQLException {
        Connection conn = validate();
        return conn.createArrayOf(typeName, elements);
    }
    
    public Struct createStruct( String typeName, Object[] attributes )
        throws SQLException {
        Connection conn = validate();
        return conn.createStruct(typeName, attributes);
        
    }
    
    public void setSchema( String schema )
        throws SQLException {
        Connection conn = validate();
        conn.setSchema(schema);
    }
    
    public String getSchema()
        throws SQLException {
        Connection conn = validate();
        return conn.getSchema();
    }
    
    public void abort( Executor executor )
        throws SQLException {
        Connection conn = validate();
        conn.abort(executor);
    }
    
    public void setNetworkTimeout( Executor executor, int milliseconds )
        throws SQLException {
        Connection conn = validate();
        conn.setNetworkTimeout(executor, milliseconds);
    }
    
    public int getNetworkTimeout()
        throws SQLException {
        Connection conn = validate();
        return conn.getNetworkTimeout();
    }
    
    /**
     * Both wrapper queries are answered by the physical connection after validate.
     */
    public <T> T unwrap( Class<T> iface )
        throws SQLException {
        Connection conn = validate();
        return conn.unwrap(iface);
    }
    
    public boolean isWrapperFor( Class<?> iface )
        throws SQLException {
        Connection conn = validate();
        return conn.isWrapperFor(iface);
    }
    
}
