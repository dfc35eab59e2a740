/*
 * Provides a JDBC connection handle that reuses prepared statements instead of preparing them anew
 * on each call. It runs in one of two modes fixed by the constructor: built on a
 * JeusPooledConnection, it keeps JeusPreparedStatements in that pooled connection's CacheHashtable
 * and reports close to it; built on a JDBCPhysicalConnection, it uses the physical connection's
 * LRU cache of PreparedStatementWrappers. Every prepareStatement overload takes the same path:
 * check status, build a key from the SQL and its options, then return the cached statement or
 * prepare, cache and return a new one. Cached wrappers are rebound to the handle that takes them,
 * since the cache outlives each handle.
 */
package jeus.jdbc.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import jeus.jdbc.connectionpool.JDBCPhysicalConnection;
import jeus.jdbc.stmt.PreparedStatementWrapper;
import jeus.jdbc.util.CacheHashtable;
import jeus.jdbc.util.SimpleLRUCache;

public class JeusCacheConnection extends JeusConnectionImpl {
	/**
	 * LRU statement cache owned by the physical connection, keyed by SQL plus option suffixes;
	 * only the physical-connection constructor sets it, and close sets it to null.
	 */
	private SimpleLRUCache<String, PreparedStatementWrapper> cache;

	/**
	 * Set instead of cache when this handle serves a JeusPooledConnection: its statements are
	 * JeusPreparedStatements kept in that pooled connection's table, and closing the handle tells
	 * the pooled connection instead of closing the shared physical connection.
	 */
	private CacheHashtable stmtCache;
	/**
	 * Null unless the pooled constructor was used; close takes the pooled path exactly when this
	 * is set.
	 */
	private JeusPooledConnection pooled;

    /**
     * Sets stmtCache and pooled but leaves cache null, so each prepareStatement must take the
     * stmtCache branch before it would touch cache.
     */
    public JeusCacheConnection(Connection actual, CacheHashtable stmtCache, JeusPooledConnection pooled) throws SQLException {
        super(actual);
        this.stmtCache = stmtCache;
        this.pooled = pooled;
        // Label such as JeusCacheConnection@ followed by this object's hashCode in hex and the
        // actual connection, used to tell handles apart.
        handleName = "JeusCacheConnection@" + Integer.toHexString(hashCode()) + "[actual=" + actualConn + "]";
    }

    /**
     * Takes the statement under key from the pooled connection's table, or prepares it with
     * the driver and keeps it there.
     */
    private PreparedStatement fromStmtCache(String key, PreparedStatementCreator creator) throws SQLException {
        // A hit returns the very JeusPreparedStatement earlier callers received, so the key must
        // capture every argument that changes the driver statement.
        JeusPreparedStatement jps = (JeusPreparedStatement) stmtCache.get(key);
        if (jps == null) {
            // The driver is called only on a miss; the creator supplies the matching
            // actualConn.prepareStatement overload.
            jps = new JeusPreparedStatement(creator.create());
            stmtCache.put(key, jps);
        }
        return jps;
    }

    /**
     * Lets each overload hand its own driver call to fromStmtCache; the anonymous creators read
     * the overloads' parameters, which is why those parameters are final.
     */
    private interface PreparedStatementCreator {
        PreparedStatement create() throws SQLException;
    }

    /**
     * Sets cache and leaves stmtCache and pooled null, so every overload uses the LRU branch and
     * close delegates to the superclass.
     */
    public JeusCacheConnection(Connection actual, JDBCPhysicalConnection phyConn) throws SQLException {
        super(actual, phyConn);
        shouldUseStatementWrapper = true;
        // The cache belongs to phyConn and is shared by every handle created on that physical
        // connection, so statements survive this handle's close.
        cache = phyConn.getStatementCache();
        handleName = "JeusCacheConnection@" + Integer.toHexString(hashCode()) + "[PHY_ID=" + getConnectionId() + ",actual=" + actualConn + "]";
    }

	/*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#prepareStatement(java.lang.String)
     */
    public PreparedStatement prepareStatement(final String sql) throws SQLException {
    	checkStatus(true, true);
        // Only the pooled constructor sets stmtCache, so this test selects the mode for the whole
        // call.
        if (stmtCache != null)
            return fromStmtCache(sql, new PreparedStatementCreator() {
                public PreparedStatement create() throws SQLException { return actualConn.prepareStatement(sql); }
            });
        // The plain SQL text is the key here; the other overloads append option values so that one
        // SQL string prepared with different options gets separate entries.
        PreparedStatementWrapper jps = cache.getCacheValue(sql);
        if (jps == null) {
            // The cast relies on super.prepareStatement returning a PreparedStatementWrapper; the
            // new wrapper is flagged as cached and then stored under the key.
            jps = (PreparedStatementWrapper) super.prepareStatement(sql);
            jps.setCacheEnabled(true);
            cache.addCacheEntry(sql, jps);            
        } else {
            // A reused wrapper may have been created under an earlier handle, so it is rebound to
            // this handle, marked open again and given the transaction timeout still remaining.
            jps.setJeusConnection(this);
            jps.setIsClosed(false);            
            checkAndApplyRemainingTXTimeout(jps);
        }
        
        return jps;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#prepareStatement(java.lang.String, int, int)
     */
    public PreparedStatement prepareStatement(final String sql, final int resultSetType, final int resultSetConcurrency) throws SQLException {
    	checkStatus(true, true);
        // Example: sql SELECT 1 with TYPE_FORWARD_ONLY (1003) and CONCUR_READ_ONLY (1007) gives
        // the key SELECT 1$$1003$$1007.
        String key = sql + "$$" + resultSetType + "$$" + resultSetConcurrency;
        if (stmtCache != null)
            return fromStmtCache(key, new PreparedStatementCreator() {
                public PreparedStatement create() throws SQLException { return actualConn.prepareStatement(sql, resultSetType, resultSetConcurrency); }
            });
        PreparedStatementWrapper jps = cache.getCacheValue(key);

        if (jps == null) {
            jps = (PreparedStatementWrapper) super.prepareStatement(sql, resultSetType, resultSetConcurrency);
            jps.setCacheEnabled(true);
            cache.addCacheEntry(key, jps);
        } else {
            jps.setJeusConnection(this);
            jps.setIsClosed(false);
            checkAndApplyRemainingTXTimeout(jps);
        }

        return jps;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#prepareStatement(java.lang.String, int)
     */
    public PreparedStatement prepareStatement(final String sql, final int autoGeneratedKeys) throws SQLException {
        checkStatus(true, true);
        String key = sql + "$$" + autoGeneratedKeys;
        if (stmtCache != null)
            return fromStmtCache(key, new PreparedStatementCreator() {
                public PreparedStatement create() throws SQLException { return actualConn.prepareStatement(sql, autoGeneratedKeys); }
            });
        PreparedStatementWrapper jps = cache.getCacheValue(key);

        if (jps == null) {
            jps = (PreparedStatementWrapper) super.prepareStatement(sql, autoGeneratedKeys);
            jps.setCacheEnabled(true);
            cache.addCacheEntry(key, jps);
        } else {
            jps.setJeusConnection(this);
            jps.setIsClosed(false);
            checkAndApplyRemainingTXTimeout(jps);
        }

        return jps;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#prepareStatement(java.lang.String,
     * java.lang.String[])
     */
    public PreparedStatement prepareStatement(final String sql, final String[] columnNames) throws SQLException {
        checkStatus(true, true);
        // Example: column names id and name give the key sql$$id$$name.
        String key = sql + getArrayKey(columnNames); 
        if (stmtCache != null)
            return fromStmtCache(key, new PreparedStatementCreator() {
                public PreparedStatement create() throws SQLException { return actualConn.prepareStatement(sql, columnNames); }
            });
        PreparedStatementWrapper jps = cache.getCacheValue(key);
        if (jps == null) {
            jps = (PreparedStatementWrapper) super.prepareStatement(sql, columnNames);
            jps.setCacheEnabled(true);
            cache.addCacheEntry(key, jps);
        } else {
            jps.setJeusConnection(this);
            jps.setIsClosed(false);
            checkAndApplyRemainingTXTimeout(jps);
        }

        return jps;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#prepareStatement(java.lang.String, int, int,
     * int)
     */
    public PreparedStatement prepareStatement(final String sql, final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws SQLException {
        checkStatus(true, true);
        // Holdability is added as a third suffix, e.g. sql$$1003$$1007$$1 with holdability 1.
        String key = sql + "$$" + resultSetType + "$$" + resultSetConcurrency + "$$" + resultSetHoldability;
        if (stmtCache != null)
            return fromStmtCache(key, new PreparedStatementCreator() {
                public PreparedStatement create() throws SQLException { return actualConn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability); }
            });
        PreparedStatementWrapper jps = cache.getCacheValue(key);

        if (jps == null) {
            jps = (PreparedStatementWrapper) super.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
            jps.setCacheEnabled(true);
            cache.addCacheEntry(key, jps);
        } else {
            jps.setJeusConnection(this);
            jps.setIsClosed(false);
            checkAndApplyRemainingTXTimeout(jps);
        }

        return jps;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#prepareStatement(java.lang.String, int[])
     */
    public PreparedStatement prepareStatement(final String sql, final int[] columnIndexes) throws SQLException {
        checkStatus(true, true);
        // The columnIndexes marker keeps these keys apart from column-name keys: indexes {1,3}
        // give sql$$columnIndexes$$1$$3, while names {"1","3"} give sql$$1$$3.
        String key = sql + "$$columnIndexes" + getArrayKey(columnIndexes); 
        if (stmtCache != null)
            return fromStmtCache(key, new PreparedStatementCreator() {
                public PreparedStatement create() throws SQLException { return actualConn.prepareStatement(sql, columnIndexes); }
            });
        PreparedStatementWrapper jps = cache.getCacheValue(key);

        if (jps == null) {
            jps = (PreparedStatementWrapper) super.prepareStatement(sql, columnIndexes);
            jps.setCacheEnabled(true);
            cache.addCacheEntry(key, jps);
        } else {
            jps.setJeusConnection(this);
            jps.setIsClosed(false);
            checkAndApplyRemainingTXTimeout(jps);
        }

        return jps;
    }

    /**
     * Prefixes each element with $$, e.g. {2,5} becomes $$2$$5; an empty array returns the empty
     * string and a null array throws NullPointerException.
     */
    private String getArrayKey(int[] values) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            result.append("$$");
            result.append(values[i]);
        }

        return result.toString();
    }

    /**
     * Same layout as the int version, appending each name's string form, so a null element adds
     * the text null.
     */
    private String getArrayKey(String[] values) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            result.append("$$");
            result.append(values[i]);
        }

        return result.toString();
    }
    
	public void close() throws SQLException {
		// Clears only this handle's reference, so the physical connection keeps its cache for the
		// next handle. Later prepareStatement calls on this handle depend on checkStatus rejecting
		// them. A handle of a JeusPooledConnection tells that pooled connection's listener instead
		// of closing the shared physical connection.
		cache = null;
		if (pooled != null) {
			// A repeated close returns early, so innerClosed is sent to the pooled connection at
			// most once per handle.
			if (closed)
				return;
			closed = true;
			pooled.innerClosed();
			return;
		}
		// Only a handle without a pooled connection reaches the superclass close.
		super.close();
	}

}
