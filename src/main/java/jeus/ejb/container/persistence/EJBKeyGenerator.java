/*
 * Produces primary key values in one of three modes, chosen by `genKeyType`. `setUp` must run
 * before any key request: it builds the SQL, sets the `genKeyBeforeInsert` and `excludePKColumn`
 * flags, and for a user key table creates the table if missing. ORACLE reads a sequence's nextval
 * and hands out `cacheSize` consecutive values from it in memory. USER_KEY_TABLE raises a counter
 * column by `cacheSize` in its own transaction and hands out the block that begins at the new
 * value. MSSQL reads @@IDENTITY on each request. Connections come from a `DataSource` looked up by
 * JNDI name once and then reused.
 */
package jeus.ejb.container.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import jeus.descriptor.ejb.EJBDBInfo;
import jeus.ejb.ejbserver.ejbsqlgenerator.SQLTypeTable;
import jeus.jdbc.connectionpool.JeusSQLException;
import jeus.transaction.TransactionManagerImpl;

public class EJBKeyGenerator { 

    // -----------------------------------------------------
    // EJBTableHandler information
    // -----------------------------------------------------
    
    private String dbVendor = null;

    // ------------------------------------------------------
    // User defined key table information
    // ------------------------------------------------------
    
    private String genKeyQuerySQL = null;  
    private String genKeyUpdateSQL = null; 
    private String generatorName = null;
    private String userSequenceCol = null;
    /**
     * Number of keys handed out per database round trip. USER_KEY_TABLE replaces values of zero or
     * less with 10 in `setUp`; ORACLE uses the value as given, so zero or less makes every call
     * query.
     */
    private int cacheSize = 1;
    /**
     * Keys left in the current block. Shared by both synchronized generators and counted down on
     * each key.
     */
    private int currCacheSize = 0;
    private int currValue = 0;
    /**
     * Set to true for ORACLE and USER_KEY_TABLE, where the key is known before the row is
     * inserted.
     */
    private boolean genKeyBeforeInsert = false;
    /**
     * Set to true only for MSSQL, where the database assigns the key column itself.
     */
    private boolean excludePKColumn = false;
    // ------------------------------------------------------
    // Generator Key information
    // ------------------------------------------------------
    
    private String genKeyType = null; // ORACLE / MSSQL / USER_KEY_TABLE
    private String dataSourceName = null;    
    
    // ------------------------------------------------------
    // Misc for connection
    // ------------------------------------------------------

    private DataSource ds = null;
    

    public EJBKeyGenerator(EJBDBInfo dbInfo) {
	dbVendor = dbInfo.getDBVendor();
	dataSourceName = dbInfo.getDataSourceName();
	genKeyType = dbInfo.getGenKeyType();
	generatorName = dbInfo.getKeyGeneratorName();
	cacheSize = dbInfo.getCacheSize();
	if (genKeyType.equals("USER_KEY_TABLE"))
	    userSequenceCol = dbInfo.getSequenceColumn();
    } 
    
    public boolean isGenKeyBeforeInsert() {
	return genKeyBeforeInsert;
    }

    public boolean isExcludePKColumn() {
	return excludePKColumn;
    }

    public void setUp() throws SQLException {

	// The flags and SQL are built only here, so calling `getNextKey` before `setUp` runs with null
	// query strings.
	if (genKeyType.equals("ORACLE")) {
	    genKeyBeforeInsert = true;
	    genKeyQuerySQL = new StringBuffer().append("SELECT ").append(generatorName).append(".nextval FROM DUAL").toString();
	} else if (genKeyType.equals("MSSQL")) {
	    excludePKColumn = true;
	    genKeyQuerySQL = "SELECT @@IDENTITY";
	} else if (genKeyType.equals("USER_KEY_TABLE")) {
	    
	    genKeyBeforeInsert = true;
	    if (cacheSize <=0) 
		cacheSize = 10;
	    
	    // For example, with column SEQ, table KEYS and cache size 10, this builds "SELECT SEQ FROM
	    // KEYS" and "UPDATE KEYS SET SEQ = SEQ + 10".
	    genKeyQuerySQL = new StringBuffer().append("SELECT ").append(userSequenceCol)
		.append(" FROM ").append(generatorName).toString();
	    genKeyUpdateSQL = new StringBuffer().append("UPDATE ").append(generatorName).append(" SET ")
		.append(userSequenceCol).append(" = ").append(userSequenceCol).append(" + ").append(cacheSize).toString();
	    
	    
	    // create default sequence table if there is none
	    if (!checkExistSequenceTable()) {
		createDefaultSequenceTable();
	    } 
	} else {
	    // Any type other than the three names fails `setUp` right away.
	    throw new JeusSQLException("Only support follwing Generator Key Type : ORACLE , MSSQL , USER_KEY_TABLE"); 
	}
    }

    /**
     * Any type other than ORACLE or MSSQL is treated as USER_KEY_TABLE here; `setUp` has already
     * rejected the others.
     */
    public Object getNextKey() throws SQLException {
	if (genKeyType.equals("ORACLE")) {
	    return getOracleNextKey();
	} else if (genKeyType.equals("MSSQL")) {
	    return getKeyQuery();
	} else {
	    return getUserSequenceNextKey();
	}
    }

    /**
     * Synchronized so that concurrent callers never receive the same value. With `cacheSize` 3 and
     * a nextval of 10, calls return 10, 11 and 12, and the fourth call queries again.
     */
    public synchronized Object getOracleNextKey() throws SQLException {
	if (currCacheSize <= 0) { 
	    currValue = ((Integer) getKeyQuery()).intValue();
	    currCacheSize = cacheSize;
	} 
	currCacheSize--;

	return new Integer(currValue++);
    }


    /**
     * With the table at 0 and `cacheSize` 10, the update sets it to 10, and calls return 10
     * through 19. The next update sets it to 20 and hands out 20 through 29, so blocks never
     * overlap.
     */
    public synchronized Object getUserSequenceNextKey() throws SQLException {
	if (currCacheSize <= 0) {     
	    currValue = ((Integer) getKeyUpdateAndQuery()).intValue();
	    currCacheSize = cacheSize;
	}

	currCacheSize--;
	return new Integer(currValue++);
    }

    /**
     * Suspends any caller transaction and runs the update and the read in a new transaction at
     * serializable isolation, so the increment and the value read commit together, apart from the
     * caller's work.
     */
    public Object getKeyUpdateAndQuery() 
	throws SQLException {

	Connection con = null;
	Statement st = null;
	ResultSet rs = null;

	TransactionManager txManager = new TransactionManagerImpl();
	Transaction callerTx = null;
	Transaction tx = null;

	try {
	    callerTx = txManager.getTransaction();
	    if (callerTx != null)
		txManager.suspend();

	    txManager.begin();
	    tx = txManager.getTransaction();

	    con = getConnection();
	    con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
	    st = con.createStatement();
	    int updateCount = st.executeUpdate(genKeyUpdateSQL); 

	    // An update count below 1 means the key table has no row to increment.
	    if (updateCount < 1) {
		throw new JeusSQLException(new StringBuffer().append("fail to update auto key table : ").append(genKeyUpdateSQL).toString());
	    }

	    rs = st.executeQuery(genKeyQuerySQL);
	    if (!rs.next()) {
		throw new JeusSQLException(new StringBuffer().append("fail to get key value from auto key table : ").append(genKeyQuerySQL).toString()); 
	    }
	    int keyValue = rs.getInt(1);
	    // Connection resources are released before the commit.
	    releaseResource(con, st, rs);

	    txManager.commit();
	    return  new Integer(keyValue);

	} catch (SQLException sqle) {
	    releaseResource(con, st, rs);
	    if (tx != null) {
		try {
		    tx.rollback();
		} catch(Throwable e) {
		    // ignore 
		}
	    }
	    throw sqle;
	} catch (Throwable t) {
	    releaseResource(con, st, rs);
	    if (tx != null) {
		try {
		    tx.rollback();
		} catch (Throwable e) {
		    // ignore
		}
	    }
	    throw new JeusSQLException("fail to update and query in user defined squence table");
	} finally {
	    // The caller's transaction is resumed only when there was one and a new transaction had
	    // begun. A resume failure is thrown from here.
	    if (callerTx != null && tx != null) {
		try {
		    txManager.resume(callerTx);
		} catch (Throwable t) {
		    throw new JeusSQLException("fail to resume transaction",t);
		}
	    }
	}
    }
    
    public Object getKeyQuery() 
	throws SQLException {

	Connection con = null;
	Statement stat = null;
	ResultSet rs = null;

	try {
	    con = getConnection();
	    stat = con.createStatement();
	    rs = stat.executeQuery(genKeyQuerySQL); 
	    if (!rs.next()) {
		throw new JeusSQLException(new StringBuffer().append("fail to generate key : ").append(genKeyQuerySQL).toString()); 
	    }
	    int keyValue = rs.getInt(1);
	    return  new Integer(keyValue);

	} catch (SQLException sqle) {
	    throw sqle;
	} finally {
	    releaseResource(con, stat, rs);
	}
	
    }


    /**
     * Runs the same query on a connection the caller owns; only the statement and result set are
     * closed, and the connection stays open.
     */
    public Object getKeyQuery(Connection con) 
	throws SQLException {

	Statement stat = null;
	ResultSet rs = null;

	try {
	    stat = con.createStatement();
	    rs = stat.executeQuery(genKeyQuerySQL); 
	    if (!rs.next()) {
		throw new JeusSQLException(new StringBuffer().append("fail to generate key : ").append(genKeyQuerySQL).toString()); 
	    }
	    int keyValue = rs.getInt(1);
	    return  new Integer(keyValue);

	} catch (SQLException sqle) {
	    throw sqle;
	} finally {
	    releaseResource(null, stat, rs);
	}
	
    }

    /**
     * The counter column's SQL type comes from `SQLTypeTable` for `Integer` and the configured
     * vendor. The table is seeded with one row holding 0, and the commit is explicit only when
     * auto-commit is off.
     */
    private boolean createDefaultSequenceTable() throws SQLException {

	Connection con = null;
	Statement stat = null;

	StringBuffer createSQL = new StringBuffer(new StringBuffer().append("CREATE TABLE ").append(generatorName).append("(").toString());

	try {
	    createSQL.append(new StringBuffer().append(userSequenceCol).append(" ").toString())
		.append(SQLTypeTable.convert(Class.forName("java.lang.Integer"), dbVendor)).append(")");

	    con = getConnection();
	    stat = con.createStatement();

	    stat.executeUpdate(createSQL.toString());
	    stat.executeUpdate(new StringBuffer().append("INSERT INTO ").append(generatorName).append(" VALUES(0)").toString());

	    if (!con.getAutoCommit())
		con.commit();

	    return true;
	} catch (SQLException t) {
	    throw t;
	} catch (Throwable t) {
	    throw new JeusSQLException(new StringBuffer().append("fail to create Default Sequence Table : ").append(createSQL.toString()).toString());
	} finally {
	    releaseResource(con, stat, null); 
	}
    }


    /**
     * "WHERE 1 = 0" returns no rows but still fails if the table or column is missing. Any
     * `SQLException`, including a connection failure, is read as "table absent".
     */
    private boolean checkExistSequenceTable() {
	
	Connection con = null;
	PreparedStatement ps = null;

	String checkSQL = new String(new StringBuffer().append("SELECT ").append(userSequenceCol)
				     .append(" FROM ").append(generatorName)
				     .append(" WHERE 1 = 0").toString());

	try {
	    con = getConnection();
	    ps = con.prepareStatement(checkSQL);
	    

	    ps.executeQuery();    
	    return true;
	} catch (SQLException sqle) {
	    return false;
	} finally {
	    releaseResource(con, ps, null);
        }
    }

    /**
     * The `DataSource` is looked up on the first call and kept for later calls. Lookup failures
     * other than SQL errors become a `JeusSQLException`.
     */
    private Connection getConnection() throws SQLException {
	try {
	    if (ds == null) {
		InitialContext ctx = new InitialContext();
		ds = (DataSource) ctx.lookup(dataSourceName);
	    }
	    return ds.getConnection();
	} catch (SQLException t) {
	    throw t;
	} catch (Throwable t) {
	    throw new JeusSQLException("fail to getConnection");
	}
    }

    /**
     * Null arguments are skipped and close errors are ignored, so callers can pass whatever they
     * managed to open.
     */
    private void releaseResource(Connection con, Statement st, ResultSet rs) {
	if (st != null) {
	    try { st.close(); } catch (Throwable t) {}
	}
	if (rs != null) {
	    try { rs.close(); } catch (Throwable t) {}
	}
	if (con != null) {
	    try { con.close(); } catch (Throwable t) {}
	}
    }


}
