/*
 * Adds Oracle statement-caching settings to the generic connection pool. The settings are read
 * from the Oracle data source when the pool is set up, or from a Reference when the pool is
 * rebuilt, and postGetReference writes them back. isOracle9i records whether the caching calls
 * worked; when it is false, only that flag is stored. Connections get the pool's fetch size as
 * their Oracle row prefetch before they are handed out.
 */
package jeus.jdbc.driver.oracle;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.PooledConnection;

import jeus.jdbc.connectionpool.ConnectionPool;
import jeus.jdbc.connectionpool.ConnectionPoolException;
import jeus.jdbc.datasource.DBDSBindInfo;

import oracle.jdbc.driver.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;

public class OracleConnectionPool extends ConnectionPool {
	
	private boolean implicitCahingEnabled = false;
	private int maxStatements = 0;
	private boolean isOracle9i = false;
	
	/**
	 * These are slot positions in the Reference built by postGetReference, and
	 * setExternalFunction(Reference, Hashtable) reads the same positions, so both must stay in
	 * step.
	 */
	private static final int ISORACLE9i = 0;
	private static final int IMPLICITCAHINGENABLED = 1;
	private static final int MAXSTATEMETS = 2;
		
	public OracleConnectionPool(DBDSBindInfo dbInfo) throws ConnectionPoolException {
		super(dbInfo);
	}

	public OracleConnectionPool() { 
		super();
	}

	protected void setExternalFunction(DBDSBindInfo info) throws ConnectionPoolException {
		try {
			// Any failure, including a datasrc that is not an OracleDataSource, sets isOracle9i
			// false and leaves both settings at their defaults.
			implicitCahingEnabled = ((OracleDataSource)datasrc).getImplicitCachingEnabled();
			maxStatements = ((OracleDataSource)datasrc).getMaxStatements();
			isOracle9i = true;
		}	catch (Throwable t) {
			isOracle9i = false;
		}
	}
 
	protected void setExternalFunction(Reference ref, Hashtable env) throws ConnectionPoolException {
		try {
			// "true" in any letter case gives true, and any other text gives false; a missing slot
			// throws, and the catch turns the flag false.
			isOracle9i = new Boolean((String)ref.get(ISORACLE9i).getContent()).booleanValue();
			if (isOracle9i) {
				implicitCahingEnabled = new Boolean((String)ref.get(IMPLICITCAHINGENABLED).getContent()).booleanValue();
				// For example, "20" gives 20. A non-numeric value throws NumberFormatException,
				// which leaves isOracle9i false while implicitCahingEnabled keeps the value just
				// read.
				maxStatements = Integer.parseInt((String)ref.get(MAXSTATEMETS).getContent());
				
				((OracleDataSource)datasrc).setImplicitCachingEnabled(implicitCahingEnabled);
				((OracleDataSource)datasrc).setMaxStatements(maxStatements);
			}
		} catch (Throwable t) {
			isOracle9i = false;
    }
  }
  
  protected Reference postGetReference() {
    // No factory is named, and getClass records a subclass's own name.
    Reference ref = new Reference(getClass().getName(), null, null);
    ref.add(ISORACLE9i, new StringRefAddr("ISORACLE9i",
			new Boolean(isOracle9i).toString()));
    if (isOracle9i) {
      ref.add(IMPLICITCAHINGENABLED, new StringRefAddr("IMPLICITCAHINGENABLED",
				new Boolean(implicitCahingEnabled).toString()));
      ref.add(MAXSTATEMETS, new StringRefAddr("MAXSTATEMETS",
				Integer.toString(maxStatements)));
    }
    return ref;
	}
	
 	protected Connection beforeReturnConnection(Connection con) throws SQLException {
  	// fetchSize is applied only when enableFetchSize is set, and the cast requires an
  	// OracleConnection.
  	if (enableFetchSize)
		((OracleConnection)con).setDefaultRowPrefetch(fetchSize);

  	return con;
	}
	
  protected PooledConnection beforeReturnPooledConnection(PooledConnection pcon) throws SQLException {
  	return pcon;
	}
}
